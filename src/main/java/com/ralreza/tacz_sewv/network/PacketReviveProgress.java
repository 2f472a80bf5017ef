package com.ralreza.tacz_sewv.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server -> client: the progress (0..1) of the revive a unit is channelling on the downed player,
 * and whether the ring is shown. The client keeps the latest value for the ring to draw.
 */
public class PacketReviveProgress {

    /** The ring the client shows: its progress, or NaN while hidden. */
    private static volatile float shown = Float.NaN;

    private final float progress;
    private final boolean visible;

    public PacketReviveProgress(float progress, boolean visible) {
        this.progress = progress;
        this.visible = visible;
    }

    public PacketReviveProgress(FriendlyByteBuf buf) {
        this.progress = buf.readFloat();
        this.visible = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeFloat(progress);
        buf.writeBoolean(visible);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> shown = visible ? Math.max(0f, Math.min(1f, progress)) : Float.NaN);
        ctx.get().setPacketHandled(true);
    }

    /** Client side: the revive ring's progress, or NaN when no ring is shown. */
    public static float clientProgress() {
        return shown;
    }

    public static void sendTo(ServerPlayer player, float progress, boolean visible) {
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new PacketReviveProgress(progress, visible));
    }
}
