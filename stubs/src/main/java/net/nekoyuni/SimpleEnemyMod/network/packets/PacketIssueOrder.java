// Stand-in for the SEM mod's PacketIssueOrder (not served by any registry).
package net.nekoyuni.SimpleEnemyMod.network.packets;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * C2S: the commander orders one of its units. {@code spread} scatters a move destination by up to
 * that many blocks (0 = exact); {@code targetId} is the entity to attack (-1 = none).
 */
public class PacketIssueOrder {

    private final int unitId;
    private final OrderType order;
    private final Vec3 pos;
    private final int spread;
    private final int targetId;

    public PacketIssueOrder(int unitId, OrderType order, Vec3 pos, int spread, int targetId) {
        this.unitId = unitId;
        this.order = order;
        this.pos = pos;
        this.spread = spread;
        this.targetId = targetId;
    }

    public static void encode(PacketIssueOrder msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.unitId);
        buf.writeInt(msg.order.ordinal());
        buf.writeDouble(msg.pos.f_82479_);
        buf.writeDouble(msg.pos.f_82480_);
        buf.writeDouble(msg.pos.f_82481_);
        buf.writeInt(msg.spread);
        buf.writeInt(msg.targetId);
    }

    public static PacketIssueOrder decode(FriendlyByteBuf buf) {
        int unit = buf.readInt();
        int ord = buf.readInt();
        OrderType[] all = OrderType.values();
        OrderType order = ord >= 0 && ord < all.length ? all[ord] : OrderType.FOLLOW_COMMANDER;
        Vec3 pos = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        return new PacketIssueOrder(unit, order, pos, buf.readInt(), buf.readInt());
    }

    public static void handle(PacketIssueOrder msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer sender = c.getSender();
            if (sender == null) return;
            Entity e = sender.m_9236_().m_6815_(msg.unitId);
            // Only the owner commands a unit.
            if (!(e instanceof PmcUnitEntity pmc) || !sender.m_20148_().equals(pmc.getOwnerUUID())) return;
            pmc.setOrder(msg.order);
            switch (msg.order) {
                case MOVE_TO_POSITION -> {
                    double dx = 0, dz = 0;
                    if (msg.spread > 0) {
                        dx = (pmc.m_217043_().m_188500_() * 2 - 1) * msg.spread;
                        dz = (pmc.m_217043_().m_188500_() * 2 - 1) * msg.spread;
                    }
                    pmc.setMoveToTarget(msg.pos.m_82520_(dx, 0, dz));
                }
                case ATTACK_THAT_TARGET -> pmc.setAttackTargetId(msg.targetId);
                case FREE_FIRE, CEASE_FIRE -> pmc.setAttackTargetId(-1);
                default -> { }
            }
            pmc.releaseMovementLock();
            pmc.resetCommanderGoalCooldown();
        });
        c.setPacketHandled(true);
    }
}
