/*
 * Sends a priority list and an exclusion list for each tank faction, plus a default pair, to the
 * client and opens TargetStackClient's editor screen with them. The package-level read and write
 * helpers walk TankSpawner.TankFaction.values() in enum order and handle exactly one stack per
 * faction, with no count or key on the wire, so both sides need the same faction set. Each stack
 * is two string lists, read and written through PacketOpenPoolEditor.
 */
package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.client.editor.TargetStackClient;
import com.ralreza.tacz_sewv.spawn.TankSpawner;
import com.ralreza.tacz_sewv.util.WorldTargetStack;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Opens the target-stack editor on the client: one priority+exclusion stack
 * per faction, plus a default stack.
 */
public class PacketOpenTargetStack {

    /**
     * On the receiving side this is always an EnumMap holding every faction; a map passed to the
     * constructor may lack some.
     */
    private final Map<TankSpawner.TankFaction, WorldTargetStack.Stack> stacks;
    private final WorldTargetStack.Stack defaults;

    public PacketOpenTargetStack(Map<TankSpawner.TankFaction, WorldTargetStack.Stack> stacks,
                                 WorldTargetStack.Stack defaults) {
        this.stacks = stacks;
        this.defaults = defaults;
    }

    public PacketOpenTargetStack(FriendlyByteBuf buf) {
        this.stacks = readStacks(buf);
        this.defaults = readStack(buf);
    }

    public void encode(FriendlyByteBuf buf) {
        writeStacks(buf, stacks);
        writeStack(buf, defaults);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> TargetStackClient.openScreen(stacks, defaults)));
        ctx.get().setPacketHandled(true);
    }

    static Map<TankSpawner.TankFaction, WorldTargetStack.Stack> readStacks(FriendlyByteBuf buf) {
        Map<TankSpawner.TankFaction, WorldTargetStack.Stack> map =
                new EnumMap<>(TankSpawner.TankFaction.class);
        // No faction keys travel on the wire; the nth stack read belongs to the nth faction.
        for (TankSpawner.TankFaction f : TankSpawner.TankFaction.values()) map.put(f, readStack(buf));
        return map;
    }

    static void writeStacks(FriendlyByteBuf buf, Map<TankSpawner.TankFaction,
            WorldTargetStack.Stack> map) {
        for (TankSpawner.TankFaction f : TankSpawner.TankFaction.values()) {
            WorldTargetStack.Stack s = map.get(f);
            // A faction missing from the map is sent as two empty lists, which keeps the
            // one-stack-per-faction layout that readStacks expects.
            writeStack(buf, s == null ? new WorldTargetStack.Stack(List.of(), List.of()) : s);
        }
    }

    /**
     * The priority list comes before the excluded list, matching the order in writeStack.
     */
    static WorldTargetStack.Stack readStack(FriendlyByteBuf buf) {
        List<String> priority = PacketOpenPoolEditor.readStringList(buf);
        List<String> excluded = PacketOpenPoolEditor.readStringList(buf);
        return new WorldTargetStack.Stack(priority, excluded);
    }

    static void writeStack(FriendlyByteBuf buf, WorldTargetStack.Stack s) {
        PacketOpenPoolEditor.writeStringList(buf, s.priority());
        PacketOpenPoolEditor.writeStringList(buf, s.excluded());
    }
}
