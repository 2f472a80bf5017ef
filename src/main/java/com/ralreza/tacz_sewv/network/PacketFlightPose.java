package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.heli.IFlightDynamics;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: the roll of a hull our flight model flies (SBW does not sync it), or its
 * release. The client records the roll and the tick it came in, which the wing model's client
 * tick draws from; a release clears the record.
 */
public class PacketFlightPose {

    private final int hullId;
    private final float roll;
    private final boolean release;

    public PacketFlightPose(int hullId, float roll, boolean release) {
        this.hullId = hullId;
        this.roll = roll;
        this.release = release;
    }

    public PacketFlightPose(FriendlyByteBuf buf) {
        this.hullId = buf.m_130242_();
        this.roll = buf.readFloat();
        this.release = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(hullId);
        buf.writeFloat(roll);
        buf.writeBoolean(release);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> Client.apply(this)));
        ctx.get().setPacketHandled(true);
    }

    /** Client only. */
    private static final class Client {
        static void apply(PacketFlightPose pose) {
            Level level = Minecraft.m_91087_().f_91073_;
            Entity e = level != null ? level.m_6815_(pose.hullId) : null;
            if (!(e instanceof IFlightDynamics fd)) return;
            fd.sewv$setClientRoll(pose.roll);
            fd.sewv$setClientRollTime(pose.release ? Long.MIN_VALUE : level.m_46467_());
        }
    }
}
