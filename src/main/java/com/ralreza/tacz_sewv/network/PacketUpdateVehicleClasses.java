/*
 * Carries edited vehicle-class lists from the editor to the server: one string list per CueKind,
 * then one per TankFaction, each in enum declaration order. On the server thread, a sender allowed
 * by PoolEditorAccess gets each list cleaned by dedupe and stored in the level's
 * WorldVehicleClasses, then sees a saved message.
 */
package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.spawn.TankSpawner;
import com.ralreza.tacz_sewv.util.PoolEditorAccess;
import com.ralreza.tacz_sewv.util.WorldVehicleClasses;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Сохранение классов техники из редактора: клиент → сервер.
 * cues/armor.
 */
public class PacketUpdateVehicleClasses {
    private final Map<WorldVehicleClasses.CueKind, List<String>> cues;
    private final Map<TankSpawner.TankFaction, List<String>> armor;

    public PacketUpdateVehicleClasses(Map<WorldVehicleClasses.CueKind, List<String>> cues, Map<TankSpawner.TankFaction, List<String>> armor) {
        this.cues = cues;
        this.armor = armor;
    }

    public PacketUpdateVehicleClasses(FriendlyByteBuf buf) {
        // Every CueKind and then every faction receives a list, read in the same order encode
        // writes them. Adding or reordering enum constants changes the wire layout on both sides.
        this.cues = new EnumMap<>(WorldVehicleClasses.CueKind.class);
        for (WorldVehicleClasses.CueKind kind : WorldVehicleClasses.CueKind.values()) {
            this.cues.put(kind, PacketOpenPoolEditor.readStringList(buf));
        }
        this.armor = new EnumMap<>(TankSpawner.TankFaction.class);
        for (TankSpawner.TankFaction f : TankSpawner.TankFaction.values()) {
            this.armor.put(f, PacketOpenPoolEditor.readStringList(buf));
        }
    }

    public void encode(FriendlyByteBuf buf) {
        for (WorldVehicleClasses.CueKind kind : WorldVehicleClasses.CueKind.values()) {
            PacketOpenPoolEditor.writeStringList(buf, this.cues.get(kind));
        }
        for (TankSpawner.TankFaction f : TankSpawner.TankFaction.values()) PacketOpenPoolEditor.writeStringList(buf, this.armor.get(f));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A missing sender, or one without edit permission, leaves stored data untouched and
            // gets no message.
            if (player == null || !PoolEditorAccess.mayEdit(player)) return;
            WorldVehicleClasses data = WorldVehicleClasses.get(player.m_284548_());
            for (WorldVehicleClasses.CueKind kind : WorldVehicleClasses.CueKind.values()) {
                data.setCues(kind, dedupe(this.cues.get(kind)));
            }
            for (TankSpawner.TankFaction f : TankSpawner.TankFaction.values()) data.setArmor(f, dedupe(this.armor.get(f)));
            // The message is sent only after every kind and every faction has been stored.
            player.m_5661_(Component.m_237115_("message.tacz_sewv.misc.saved"), true);
        });
        ctx.get().setPacketHandled(true);
    }

    /** Убирает null, пустые строки и повторы; null-список даёт пустой. */
    private static List<String> dedupe(List<String> raw) {
        List<String> cleaned = new ArrayList<>();
        if (raw == null) return cleaned;
        for (String id : raw)
            if (id != null && !id.isBlank() && !cleaned.contains(id)) cleaned.add(id);
        return cleaned;
    }
}
