/*
 * Tells the client to open the invasion deploy screen through InvasionDeployClient.open, with the
 * offered force kinds and a time in seconds. The kinds travel as one bit per ForceKind ordinal, so
 * duplicates collapse and the client receives them in enum order rather than the order given.
 */
package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.client.invasion.InvasionDeployClient;
import com.ralreza.tacz_sewv.invasion.force.ForceKind;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: open the deploy screen for {@code seconds} with the
 * offered forces, sent as a bit mask of {@link ForceKind} ordinals.
 */
public class PacketInvasionDeployPrompt {

    private final List<ForceKind> options;
    private final int seconds;

    public PacketInvasionDeployPrompt(List<ForceKind> options, int seconds) {
        // Copied so that later changes to the caller's list cannot change what the packet sends.
        this.options = List.copyOf(options);
        this.seconds = seconds;
    }

    public PacketInvasionDeployPrompt(FriendlyByteBuf buf) {
        int mask = buf.m_130242_();
        List<ForceKind> out = new ArrayList<>();
        // Example: mask 5 (binary 101) yields the kinds with ordinals 0 and 2, in that order.
        for (ForceKind k : ForceKind.values()) if ((mask & (1 << k.ordinal())) != 0) out.add(k);
        this.options = out;
        this.seconds = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        int mask = 0;
        // Each kind sets the bit of its ordinal, so a kind listed twice still sets only one bit.
        for (ForceKind k : options) mask |= 1 << k.ordinal();
        buf.m_130130_(mask);
        buf.m_130130_(seconds);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> InvasionDeployClient.open(options, seconds)));
        ctx.get().setPacketHandled(true);
    }
}
