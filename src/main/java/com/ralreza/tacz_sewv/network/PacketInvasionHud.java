/*
 * Pushes one level's invasion HUD state from server to client, or nothing when no invasion runs
 * there. encode writes a presence flag, then the slot list, the per-slot state list, three colours
 * and two team names. The buffer constructor reads them back in that order. On the client the
 * snapshot, possibly null, goes to InvasionHudClient.accept.
 */
package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.client.invasion.InvasionHudClient;
import com.ralreza.tacz_sewv.invasion.InvasionHud;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client: the invasion HUD state of the player's level, null when no invasion runs there. */
public class PacketInvasionHud {

    @Nullable
    private final InvasionHud.Snapshot snapshot;

    public PacketInvasionHud(@Nullable InvasionHud.Snapshot snapshot) {
        this.snapshot = snapshot;
    }

    /** Reads the fields in the order {@link #encode} writes them. */
    public PacketInvasionHud(FriendlyByteBuf buf) {
        this.snapshot = buf.readBoolean() ? new InvasionHud.Snapshot(
                buf.m_236845_(b -> new InvasionHud.Slot(b.m_130242_(), b.m_130135_())),
                buf.m_236845_(b -> new InvasionHud.SlotState(b.readByte(), b.readByte(), b.readFloat(), b.readBoolean())),
                buf.readInt(), buf.readInt(), buf.readInt(), buf.m_130277_(), buf.m_130277_()) : null;
    }

    public void encode(FriendlyByteBuf buf) {
        // A false flag alone stands for no snapshot; the reader then builds null and reads nothing
        // more.
        buf.writeBoolean(snapshot != null);
        if (snapshot == null) return;
        // Each slot is its kind as a varint followed by its block position.
        buf.m_236828_(snapshot.slots(), (b, slot) -> {
            b.m_130130_(slot.kind());
            b.m_130064_(slot.pos());
        });
        buf.m_236828_(snapshot.states(), (b, state) -> {
            // Owner and conquer sides are written as single bytes, so only their low 8 bits
            // survive; progress stays a full float.
            b.writeByte(state.ownerSide());
            b.writeByte(state.conquerSide());
            b.writeFloat(state.progress());
            b.writeBoolean(state.capturing());
        });
        // Colours go as full ints, so all 32 bits, alpha included, arrive unchanged.
        buf.writeInt(snapshot.colorA());
        buf.writeInt(snapshot.colorB());
        buf.writeInt(snapshot.colorNeutral());
        buf.m_130070_(snapshot.teamA());
        buf.m_130070_(snapshot.teamB());
    }

    /** The client-only store is reached through DistExecutor inside the enqueued work. */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> InvasionHudClient.accept(snapshot)));
        ctx.get().setPacketHandled(true);
    }
}
