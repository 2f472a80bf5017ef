package com.ralreza.tacz_sewv.invasion;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.block.TeamBaseBlockEntity;
import com.ralreza.tacz_sewv.debug.SewvDiag;
import com.ralreza.tacz_sewv.invasion.force.ForceKind;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketInvasionDeployPrompt;
import com.ralreza.tacz_sewv.spawn.TankSpawner;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.network.PacketDistributor;

/**
 * Deploys a player at their team base: the player is moved to the base and
 * offered the force kinds the base allows for players. No options means no
 * deployment, a single option is deployed at once, and several options send a
 * choice prompt to the client.
 */
public final class InvasionDeploy {
    /** Choice prompt lifetime: ticks before the first option is taken. */
    public static final int TIMEOUT_TICKS = 400;

    /** A server-side offer waiting on its player's answer. */
    public record Pending(long basePos, List<ForceKind> options, long deadline) {}

    private InvasionDeploy() {}

    /** Offer (1 option = instant deployment) the kinds valid at {@code base}. */
    public static void offer(ServerLevel level, TeamBaseBlockEntity base, ServerPlayer player) {
        // The player is moved before the options are checked, so a base with no deploy options
        // still teleports them.
        placeAtBase(level, base, player);
        List<ForceKind> options = base.getForce().deployOptions();
        if (options.isEmpty()) {
            // Nothing to deploy: drop any stale offer and tell the player.
            InvasionSession.clearPendingDeploy(level, player.m_20148_());
            player.m_5661_(Component.m_237115_("message.tacz_sewv.invasion.deploy.none"), false);
            SewvDiag.invasion("deploy none player={} base={}", player.m_36316_().getName(), base.m_58899_());
            return;
        }
        if (options.size() == 1) {
            InvasionSession.clearPendingDeploy(level, player.m_20148_());
            deploy(level, base, player, options.get(0));
            return;
        }
        // The deadline is in game ticks, while the client is sent TIMEOUT_TICKS / 20 (20 for 400
        // ticks, at 20 ticks per second).
        long deadline = level.m_46467_() + TIMEOUT_TICKS;
        InvasionSession.setPendingDeploy(level, player.m_20148_(),
            new Pending(base.m_58899_().m_121878_(), List.copyOf(options), deadline));
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new PacketInvasionDeployPrompt(options, TIMEOUT_TICKS / 20));
        SewvDiag.invasion("deploy offer player={} options={}", player.m_36316_().getName(), options);
    }

    /** Player's answer. Only kinds the pending offer contained are honored. */
    public static void choose(ServerPlayer player, ForceKind kind) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        Pending pending = InvasionSession.pendingDeploy(level, player.m_20148_());
        // A choice with no offer, or for a kind not offered, is ignored and leaves any pending
        // offer in place.
        if (pending == null || !pending.options().contains(kind)) {
            SewvDiag.invasion("deploy choice refused player={} kind={} pending={}",
                player.m_36316_().getName(), kind, pending);
            return;
        }
        // Cleared before resolving, so a repeated answer finds no offer and is refused.
        InvasionSession.clearPendingDeploy(level, player.m_20148_());
        resolve(level, player, pending, kind);
    }

    /** Timeout: take the first offered option. */
    static void expire(ServerLevel level, ServerPlayer player, Pending pending) {
        SewvDiag.invasion("deploy timeout player={} -> {}", player.m_36316_().getName(), pending.options().get(0));
        // offer stores only lists of two or more options; index 0 is the first kind in ForceKind
        // order.
        resolve(level, player, pending, pending.options().get(0));
    }

    private static void resolve(ServerLevel level, ServerPlayer player, Pending pending, ForceKind kind) {
        // A pending answer is dropped once the session no longer fields forces or the player died.
        if (!InvasionSession.hasFielded(level) || !player.m_6084_()) return;
        // A player already in a vehicle gets no second hull.
        if (player.m_20202_() instanceof VehicleEntity) {
            // Already mounted a vehicle before answering.
            return;
        }
        TeamBaseBlockEntity base = InvasionSpawn.playerOwnedBaseFor(level, player);
        // The player's base must still be the one the offer named; otherwise the answer is
        // dropped.
        if (base == null || base.m_58899_().m_121878_() != pending.basePos()) return;
        deploy(level, base, player, kind);
    }

    /**
     * Spawns a hull of the chosen kind with the player driving. On failure the player stays on
     * foot at the base and gets a message.
     */
    private static void deploy(ServerLevel level, TeamBaseBlockEntity base, ServerPlayer player, ForceKind category) {
        // Infantry spawns nothing; the player stays where placeAtBase put them.
        if (category == ForceKind.INFANTRY) {
            // On foot: no vehicle, no crew.
            SewvDiag.invasion("deploy onFoot player={} base={}", player.m_36316_().getName(), base.m_58899_());
            return;
        }
        List<String> pool = InvasionSpawn.fittingPool(base, category);
        if (pool.isEmpty()) {
            player.m_5661_(Component.m_237115_("message.tacz_sewv.invasion.deploy.failed"), false);
            return;
        }
        String chosen = InvasionSpawn.pickRandom(pool, level);
        // Offset per player and per tick, so deployments do not share a drop point.
        BlockPos at = InvasionSpawn.offsetInRadius(level, base.m_58899_(), base.getRadiusInBlocks(),
            player.m_19879_() + (int) (level.m_46467_() & 0xFFL));
        // Only planes get a heading; other kinds pass null.
        Float heading = category == ForceKind.PLANE
            ? InvasionSpawn.yawTowardFront(level, base) : null;
        VehicleEntity hull = TankSpawner.spawnPlayerDrivenWithOptionalCrew(level, at, player, chosen,
            pool, base.getForce().npcCrewForPlayers(), heading);
        if (hull == null) {
            SewvDiag.invasion("spawnFail player={} base={} kind={} id={}",
                player.m_36316_().getName(), base.m_58899_(), category, chosen);
            player.m_5661_(Component.m_237115_("message.tacz_sewv.invasion.deploy.failed"), false);
            return;
        }
        InvasionSpawn.tagHullAndCrew(hull, base, false, category);
        // Any NPC crew of the player's hull gets capture orders.
        InvasionSpawn.beginCaptureOrdersOnCrew(hull);
        SewvDiag.invasion("deploy player={} kind={} id={}", player.m_36316_().getName(), category, chosen);
    }

    private static void placeAtBase(ServerLevel level, TeamBaseBlockEntity base, ServerPlayer player) {
        // Players already riding something are left where they are.
        if (player.m_20202_() != null) return;
        // A radius below 2 is raised to 2.
        BlockPos near = InvasionSpawn.offsetInRadius(level, base.m_58899_(),
            Math.max(2, base.getRadiusInBlocks()), player.m_19879_());
        // Column top ignoring leaves, so the player lands on the surface rather than on a canopy.
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, near.m_123341_(), near.m_123343_());
        // The +0.5 centers the player on the block.
        player.m_6021_(near.m_123341_() + 0.5, y, near.m_123343_() + 0.5);
    }
}
