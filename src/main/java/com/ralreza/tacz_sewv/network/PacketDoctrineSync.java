/*
 * Carries a player's doctrine axis values, whether a doctrine exists at all, and a budget from
 * server to client, where DoctrineClient.accept receives them on the main thread. sendTo reads the
 * doctrine and budget for the player's UUID from the PlayerDoctrineData of the player's level.
 * When no doctrine is stored, it sends has as false and every axis as zero.
 */
package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.client.DoctrineClient;
import com.ralreza.tacz_sewv.entity.ai.utility.Doctrine;
import com.ralreza.tacz_sewv.entity.ai.utility.PlayerDoctrineData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server -> client: the player's own {@link Doctrine} axes and budget.
 */
public class PacketDoctrineSync {

    /**
     * False when the player has no stored doctrine; the axes are then zeros, not real values.
     */
    private final boolean has;
    private final int[] axes;
    private final int budget;

    public PacketDoctrineSync(boolean has, int[] axes, int budget) {
        this.has = has; this.axes = axes; this.budget = budget;
    }

    public PacketDoctrineSync(FriendlyByteBuf buf) {
        this.has = buf.readBoolean();
        int[] read = buf.m_130116_(Doctrine.Axis.VALUES.length);
        this.axes = new int[Doctrine.Axis.VALUES.length];   // clamp count to our enum's slots
        // Example: with five local axes and three received, the last two stay 0.
        System.arraycopy(read, 0, this.axes, 0, Math.min(read.length, this.axes.length));
        this.budget = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(has);
        buf.m_130089_(axes);
        buf.m_130130_(budget);
    }

    /**
     * The client call runs only on the client dist, and enqueueWork puts it on the main thread
     * rather than the network thread.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> DoctrineClient.accept(has, axes, budget)));
        ctx.get().setPacketHandled(true);
    }

    /** Push a player's current doctrine (and budget) down to that player. */
    public static void sendTo(ServerPlayer player) {
        PlayerDoctrineData data = PlayerDoctrineData.get(player.m_9236_());
        Doctrine d = data.getDoctrine(player.m_20148_());
        int[] axes = new int[Doctrine.Axis.VALUES.length];
        // Each value goes into the slot of its axis ordinal, so the array order follows
        // Doctrine.Axis.VALUES on both sides.
        if (d != null) for (Doctrine.Axis a : Doctrine.Axis.VALUES) axes[a.ordinal()] = d.raw(a);
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new PacketDoctrineSync(d != null, axes, data.budget(player.m_20148_())));
    }
}
