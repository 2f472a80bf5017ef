/*
 * Sends the world's misc-cue and armor tables from server to client, together with their built-in
 * defaults, to open the editor there. of takes the tables from a WorldVehicleClasses and the
 * defaults from the built-in presets. encode writes four tables in a fixed sequence: cues, cue
 * defaults, armor, armor defaults. The buffer constructor reads them back in the same sequence.
 * Each table is walked in enum order with PacketOpenPoolEditor's string-list codec, so no keys go
 * on the wire.
 */
package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.client.editor.MiscEditorClient;
import com.ralreza.tacz_sewv.spawn.TankSpawner;
import com.ralreza.tacz_sewv.util.MiscPackPresets;
import com.ralreza.tacz_sewv.util.WorldVehicleClasses;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Opens the Misc Cues / Advanced Armor editor on the client: the world's tables and their defaults.
 * Each table is laid out as in {@link PacketUpdateVehicleClasses}: one string list per CueKind in
 * enum order, then one per TankFaction.
 */
public class PacketOpenMiscEditor {

    /**
     * Each map holds one string list per enum constant once read from a buffer, since the reader
     * fills every constant.
     */
    private final Map<WorldVehicleClasses.CueKind, List<String>> cues;
    private final Map<WorldVehicleClasses.CueKind, List<String>> cueDefaults;
    private final Map<TankSpawner.TankFaction, List<String>> armor;
    private final Map<TankSpawner.TankFaction, List<String>> armorDefaults;

    public PacketOpenMiscEditor(Map<WorldVehicleClasses.CueKind, List<String>> cues,
                                Map<WorldVehicleClasses.CueKind, List<String>> cueDefaults,
                                Map<TankSpawner.TankFaction, List<String>> armor,
                                Map<TankSpawner.TankFaction, List<String>> armorDefaults) {
        this.cues = cues;
        this.cueDefaults = cueDefaults;
        this.armor = armor;
        this.armorDefaults = armorDefaults;
    }

    /** The world's tables, with the tables a new world starts with as the defaults. */
    public static PacketOpenMiscEditor of(WorldVehicleClasses data) {
        // The defaults come from the built-in tables, not from the world, so they stay the same
        // whatever the world has stored.
        MiscPackPresets.Tables defaults = WorldVehicleClasses.builtInDefault();
        return new PacketOpenMiscEditor(data.cues(), defaults.cues(), data.armor(), defaults.armor());
    }

    /** Reads the four tables in the order encode writes them. */
    public PacketOpenMiscEditor(FriendlyByteBuf buf) {
        // The sequence cues, cue defaults, armor, armor defaults must match encode; swapping two
        // calls would hand one table's lists to another.
        this.cues = readCues(buf);
        this.cueDefaults = readCues(buf);
        this.armor = readArmor(buf);
        this.armorDefaults = readArmor(buf);
    }

    public void encode(FriendlyByteBuf buf) {
        writeCues(buf, cues);
        writeCues(buf, cueDefaults);
        writeArmor(buf, armor);
        writeArmor(buf, armorDefaults);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // All four maps go to MiscEditorClient.openScreen inside the client-only guard.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> MiscEditorClient.openScreen(cues, cueDefaults, armor, armorDefaults)));
        ctx.get().setPacketHandled(true);
    }

    private static Map<WorldVehicleClasses.CueKind, List<String>> readCues(FriendlyByteBuf buf) {
        Map<WorldVehicleClasses.CueKind, List<String>> map = new EnumMap<>(WorldVehicleClasses.CueKind.class);
        // One list per constant in declaration order with no key written, so adding or reordering
        // a CueKind changes the layout on both sides.
        for (WorldVehicleClasses.CueKind k : WorldVehicleClasses.CueKind.values()) {
            map.put(k, PacketOpenPoolEditor.readStringList(buf));
        }
        return map;
    }

    private static void writeCues(FriendlyByteBuf buf, Map<WorldVehicleClasses.CueKind, List<String>> map) {
        // Iterates the enum rather than the map, so entries are written in enum order whatever
        // order the map holds. A missing key passes null to writeStringList.
        for (WorldVehicleClasses.CueKind k : WorldVehicleClasses.CueKind.values()) {
            PacketOpenPoolEditor.writeStringList(buf, map.get(k));
        }
    }

    private static Map<TankSpawner.TankFaction, List<String>> readArmor(FriendlyByteBuf buf) {
        Map<TankSpawner.TankFaction, List<String>> map = new EnumMap<>(TankSpawner.TankFaction.class);
        // Same scheme for armor: one list per TankFaction in declaration order, read into an
        // EnumMap.
        for (TankSpawner.TankFaction f : TankSpawner.TankFaction.values()) {
            map.put(f, PacketOpenPoolEditor.readStringList(buf));
        }
        return map;
    }

    private static void writeArmor(FriendlyByteBuf buf, Map<TankSpawner.TankFaction, List<String>> map) {
        // Writes armor lists in TankFaction order, mirroring readArmor.
        for (TankSpawner.TankFaction f : TankSpawner.TankFaction.values()) {
            PacketOpenPoolEditor.writeStringList(buf, map.get(f));
        }
    }
}
