package com.ralreza.tacz_sewv.debug;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Debug cleanup — discards vehicles, units and any entity whose registry
 * namespace belongs to one of the related mods.
 *
 * <ul>
 *   <li>nearby — every related entity within {@link #NEARBY_BLOCKS}
 *       (horizontally) of the command source, dead or alive
 *       (<b>players excepted</b>, they are never removed)</li>
 *   <li>{@code all} — the same cull across every level of the server</li>
 *   <li>{@code target} — only what the player is looking at (a vehicle takes
 *       its related passengers with it)</li>
 * </ul>
 */
public final class EntityCleanup {

    private static final double NEARBY_BLOCKS = 64.0;
    /**
     * The squared radius is compared against squared distances, so no square root is taken per
     * entity.
     */
    private static final double NEARBY_BLOCKS_SQR = NEARBY_BLOCKS * NEARBY_BLOCKS;
    private static final double LOOK_RANGE = 64.0;

    /** The mods this command may clear — matched by registry namespace. */
    private static final Set<String> NAMESPACES = Set.of(
            "superbwarfare", "simpleenemymod", "simple_enemy_extended",
            "tacz_sewv", "tacz", "fcp", "mcsp", "ashvehicle", "vvp",
            "neoarms", "doggievehicle", "ywzj_vehicle");

    private EntityCleanup() {}

    /** Players must survive every form of the command. */
    private static boolean related(Entity entity) {
        // Players are checked first, so no later rule can ever match one.
        if (entity instanceof Player) return false;
        // Vehicles and units always count, whatever their namespace
        if (entity instanceof VehicleEntity || entity instanceof AbstractUnit) {
            return true;
        }
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // Entity types missing from the registry are never treated as related.
        return id != null && NAMESPACES.contains(id.m_135827_());
    }

    public static int run(CommandSourceStack source, boolean all) {
        int removed = 0;
        if (all) {
            for (ServerLevel level : source.m_81377_().m_129785_()) {
                removed += sweep(level, null);
            }
        } else {
            // A nearby sweep covers only the source's own level, centred on the source's position.
            removed += sweep(source.m_81372_(), source.m_81371_());
        }
        // This is an effectively final copy for the message lambda.
        int count = removed;
        String key = all
                ? "command.tacz_sewv.debug.cleanup.all"
                : "command.tacz_sewv.debug.cleanup.nearby";
        // Passing true also broadcasts the result to other operators.
        source.m_288197_(() -> Component.m_237110_(key, count), true);
        return removed;
    }

    public static int target(CommandSourceStack source) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            source.m_81352_(Component.m_237115_("command.tacz_sewv.debug.cleanup.target.player_only"));
            return 0;
        }
        Entity hit = lookedAt(player);
        if (hit == null) {
            source.m_81352_(Component.m_237115_("command.tacz_sewv.debug.cleanup.target.none"));
            return 0;
        }
        List<Entity> doomed = new ArrayList<>();
        doomed.add(hit);
        if (hit instanceof VehicleEntity) {
            // The crew of the hull you are looking at goes with the hull
            for (Entity passenger : hit.m_20197_()) {
                // Only related passengers go with the hull. A player riding it stays.
                if (related(passenger)) doomed.add(passenger);
            }
        }
        int removed = discard(doomed);
        source.m_288197_(() -> Component.m_237110_(
                "command.tacz_sewv.debug.cleanup.target", removed), true);
        return removed;
    }

    /** What the player looks at: a ray to the nearer of block/reach, then the
     *  first living related entity along it. */
    @Nullable
    private static Entity lookedAt(ServerPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(LOOK_RANGE));
        HitResult block = player.m_9236_().m_45547_(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // The ray stops at the first block it hits, so entities behind a wall cannot be picked.
        Vec3 stop = block.m_6662_() == HitResult.Type.MISS ? end : block.m_82450_();
        double reachSqr = eye.m_82557_(stop);

        // The player's box is stretched along the ray and widened by 1 block, so the search covers
        // the whole path.
        AABB sweep = player.m_20191_()
                .m_82369_(stop.m_82546_(eye))
                .m_82400_(1.0);
        EntityHitResult hit = ProjectileUtil.m_37287_(player, eye, stop, sweep,
                e -> related(e) && e.m_6084_(), reachSqr);
        return hit == null ? null : hit.m_82443_();
    }

    private static int sweep(ServerLevel level, @Nullable Vec3 near) {
        List<Entity> doomed = new ArrayList<>();
        // Entities are collected first and discarded afterwards, so the level's entity list is not
        // changed while it is being iterated.
        for (Entity entity : level.m_8583_()) {
            if (!related(entity)) continue;
            // Dead or alive alike; only the distance limits the nearby sweep
            if (near != null && horizontalSqr(entity, near) > NEARBY_BLOCKS_SQR) continue;
            doomed.add(entity);
        }
        return discard(doomed);
    }

    private static int discard(List<Entity> doomed) {
        int removed = 0;
        for (Entity entity : doomed) {
            // Entities removed earlier in the same pass are skipped, so each is counted once.
            if (entity.m_213877_()) continue; // already removed
            // No death animation, no drops: this is housekeeping, not a kill.
            entity.m_146870_();
            removed++;
        }
        return removed;
    }

    /** Squared HORIZONTAL distance. */
    private static double horizontalSqr(Entity entity, Vec3 near) {
        // Height is ignored, so the nearby sweep covers a 64-block radius column at every Y.
        double dx = entity.m_20185_() - near.f_82479_;
        double dz = entity.m_20189_() - near.f_82481_;
        return dx * dx + dz * dz;
    }
}
