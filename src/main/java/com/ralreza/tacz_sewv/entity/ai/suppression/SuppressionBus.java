/*
 * Spreads suppression onto AI units from vehicle gunfire, non-explosive bullet impacts, player
 * gunfire and explosions, and adds hull pressure to vehicles caught in blasts. Each entry point
 * reads an amount and radius for its kind from SuppressionTable's active table. It then gathers
 * candidates through the CombatantIndex snapshot or a box search and weights the amount by linear
 * falloff. apply drops friendly sources, scales by EasyMode and caps at
 * SuppressionTable.MAX_AMOUNT. Every entry point returns early while the config flag is off or
 * unreadable.
 */
package com.ralreza.tacz_sewv.entity.ai.suppression;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.tools.CustomExplosion;
import com.ralreza.tacz_sewv.config.EasyMode;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleWeapons;
import com.ralreza.tacz_sewv.entity.ai.sensor.CombatantIndex;
import com.ralreza.tacz_sewv.util.LoadedClip;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

@Mod.EventBusSubscriber(modid = "tacz_sewv", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SuppressionBus {

    /**
     * Extra margin on index queries; candidates beyond the real radius then get weight 0 from
     * falloff.
     */
    private static final double INDEX_PAD = 4.0;

    private static final double VERTICAL_BAND = 6.0;

    private static final double PLAYER_RAY_LENGTH = 96.0;

    private static final double VANILLA_BLAST_RADIUS = 4.0;

    /**
     * Minimum weight inside the radius, so a unit right at the edge still gets 5% of the amount.
     */
    private static final double FALLOFF_FLOOR = 0.05;

    private SuppressionBus() {
    }

    /**
     * The config value throws IllegalStateException before it is loaded; that case reads as
     * disabled, so early calls do nothing.
     */
    public static boolean enabled() {
        try {
            return SewvConfig.SUPPRESSION_BUS_ENABLED.get();
        } catch (IllegalStateException unbaked) {
            return false;
        }
    }

    /**
     * Only main-gun and MG roles from the gunner's seat count. The burst is centred on the
     * gunner's target entity, not on where rounds land, and is skipped when there is no target or
     * m_6084_ is false for it.
     */
    public static void onVehicleShot(VehicleEntity hull, AbstractUnit gunner) {
        if (!enabled() || !(hull.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        LivingEntity target = gunner.m_5448_();
        if (target == null || !target.m_6084_()) {
            return;
        }
        var seat = hull.getSeatIndex(gunner);
        int role = VehicleWeapons.roleOfCurrentWeapon(hull, seat);
        SuppressionTable.Kind kind = role == VehicleWeapons.ROLE_MG ? SuppressionTable.Kind.MG
                : role == VehicleWeapons.ROLE_MAIN ? SuppressionTable.Kind.CANNON : null;
        if (kind == null) {
            return;
        }
        emit(level, gunner, target.m_20182_(), kind);
    }

    /**
     * Impacts with a positive explosion radius are skipped here. Plain hits count as the MG kind
     * at the hit point, with bullet.m_19749_() as the source that friendlyTo resolves.
     */
    public static void onSbwBulletImpact(Projectile bullet, BlockHitResult hit, float explosionRadius) {
        if (explosionRadius > 0.0f || !enabled()) {
            return;
        }
        if (!(bullet.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        emit(level, bullet.m_19749_(), hit.m_82450_(), SuppressionTable.Kind.MG);
    }

    /**
     * Suppresses along the line of fire rather than at one point: units are weighted by their
     * distance to the segment from `from` to the first block hit, or 96 blocks ahead. The box is
     * centred on the segment midpoint, and half is half the larger of the two spans plus the
     * radius, so a 40-block shot along one axis with radius 3 gives 23.
     */
    public static void onPlayerGunFire(ServerLevel level, Player shooter) {
        if (!enabled()) {
            return;
        }
        // A missing row, or a non-positive amount or radius, turns this kind off.
        SuppressionTable.Row row = SuppressionTable.active().row(SuppressionTable.Kind.SMALL_ARMS);
        if (row == null || row.amount() <= 0.0f || row.radius() <= 0.0) {
            return;
        }
        Vec3 from = shooter.m_146892_();
        Vec3 to = from.m_82549_(shooter.m_20154_().m_82490_(PLAYER_RAY_LENGTH));
        // Cut the line of fire short at the first colliding block.
        BlockHitResult wall = LoadedClip.clip(level, new ClipContext(
                from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
        if (wall != null && wall.m_6662_() != HitResult.Type.MISS) {
            to = wall.m_82450_();
        }
        double cx = (from.f_82479_ + to.f_82479_) * 0.5;
        double cz = (from.f_82481_ + to.f_82481_) * 0.5;
        double half = Math.max(Math.abs(to.f_82479_ - from.f_82479_),
                Math.abs(to.f_82481_ - from.f_82481_)) * 0.5 + row.radius();
        double minY = Math.min(from.f_82480_, to.f_82480_) - row.radius() - VERTICAL_BAND;
        double maxY = Math.max(from.f_82480_, to.f_82480_) + row.radius() + VERTICAL_BAND;

        for (AbstractUnit unit : candidates(level, cx, cz, half, minY, maxY)) {
            Vec3 p = unit.m_146892_();
            double d = Math.sqrt(segmentDistanceSq(from.f_82479_, from.f_82480_, from.f_82481_,
                    to.f_82479_, to.f_82480_, to.f_82481_, p.f_82479_, p.f_82480_, p.f_82481_));
            double weight = falloff(d, row.radius());
            if (weight > 0.0) {
                apply(unit, shooter, p, (float) (row.amount() * weight));
            }
        }
    }

    /**
     * Only the event's affected entities are considered. A CustomExplosion's own radius times the
     * row radius sets the reach, so radius 5 with row radius 2 reaches 10, and a unit 4 away gets
     * weight 1 − 4/10 = 0.6. Vehicles gain hull pressure, and units gain suppression.
     */
    @SubscribeEvent
    public static void onDetonate(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel)) {
            return;
        }
        if (!enabled()) {
            return;
        }
        SuppressionTable.Row row = SuppressionTable.active().row(SuppressionTable.Kind.EXPLOSION);
        if (row == null || row.amount() <= 0.0f || row.radius() <= 0.0) {
            return;
        }
        double blast = event.getExplosion() instanceof CustomExplosion custom
                ? custom.getRadius() : VANILLA_BLAST_RADIUS;
        double radius = blast * row.radius();
        Vec3 at = event.getExplosion().getPosition();
        // When both accessors yield null, source stays null and no unit is spared as friendly.
        Entity source = event.getExplosion().m_252906_();
        if (source == null) {
            source = event.getExplosion().m_253049_();
        }
        long now = event.getLevel().m_46467_();

        for (Entity e : event.getAffectedEntities()) {
            if (e instanceof VehicleEntity hull) {
                // Skips the hull whose m_20201_() match shows the blast's source is aboard it, so
                // a vehicle's own shell does not add pressure to it.
                if (source != null && source.m_20201_() == hull) {
                    continue;
                }
                double weight = falloff(hull.m_20182_().m_82554_(at), radius);
                if (weight > 0.0) {
                    HullPressure.add(hull,
                            (float) (row.amount() * weight) * EasyMode.suppressionScale(hull), now);
                }
            } else if (e instanceof AbstractUnit unit) {
                if (!eligible(unit)) {
                    continue;
                }
                double weight = falloff(unit.m_20182_().m_82554_(at), radius);
                if (weight > 0.0) {
                    apply(unit, source, at, (float) (row.amount() * weight));
                }
            }
        }
    }

    /**
     * Point burst: a box of the row radius around pos, with weights by distance to pos; radius 4
     * and a unit 1 away give 0.75.
     */
    public static void emit(ServerLevel level, @Nullable Entity source, Vec3 pos,
                            SuppressionTable.Kind kind) {
        SuppressionTable.Row row = SuppressionTable.active().row(kind);
        if (row == null || row.amount() <= 0.0f || row.radius() <= 0.0) {
            return;
        }
        double r = row.radius();
        for (AbstractUnit unit : candidates(level, pos.f_82479_, pos.f_82481_, r,
                pos.f_82480_ - r - VERTICAL_BAND, pos.f_82480_ + r + VERTICAL_BAND)) {
            double weight = falloff(unit.m_20182_().m_82554_(pos), r);
            if (weight > 0.0) {
                apply(unit, source, pos, (float) (row.amount() * weight));
            }
        }
    }

    /**
     * Without a snapshot, falls back to a box query filtered by eligible; with one, the padded
     * index result is filtered the same way. Either way callers still weight by distance.
     */
    private static List<AbstractUnit> candidates(ServerLevel level, double cx, double cz,
                                                 double half, double minY, double maxY) {
        CombatantIndex.Snapshot snap = CombatantIndex.snapshot(level);
        if (snap == null) {
            return level.m_6443_(AbstractUnit.class,
                    new AABB(cx - half, minY, cz - half, cx + half, maxY, cz + half),
                    SuppressionBus::eligible);
        }
        List<CombatantIndex.Entry> entries = snap.query(
                cx, cz, half + INDEX_PAD, minY - INDEX_PAD, maxY + INDEX_PAD);
        List<AbstractUnit> out = new ArrayList<>(entries.size());
        for (CombatantIndex.Entry e : entries) {
            if (e.living instanceof AbstractUnit unit && eligible(unit)) {
                out.add(unit);
            }
        }
        return out;
    }

    private static boolean eligible(AbstractUnit unit) {
        // Requires m_6084_ and no VehicleEntity from m_20202_, so mounted crews never get
        // suppression from this class directly.
        return unit.m_6084_() && !(unit.m_20202_() instanceof VehicleEntity);
    }

    /**
     * The friendly check comes first, then the EasyMode scale; a scaled amount of 0 or less is
     * dropped, and the rest is capped at MAX_AMOUNT.
     */
    private static void apply(AbstractUnit unit, @Nullable Entity source, Vec3 pos, float amount) {
        if (friendlyTo(unit, source)) {
            return;
        }
        float scaled = amount * EasyMode.suppressionScale(unit);
        if (scaled <= 0.0f) {
            return;
        }
        unit.addGenericSuppression(source, pos, Math.min(scaled, SuppressionTable.MAX_AMOUNT));
    }

    /**
     * A unit never suppresses itself. Players are judged by isFriendlyPlayer and other shooters by
     * isNonHostile, and an unresolved shooter counts as hostile.
     */
    private static boolean friendlyTo(AbstractUnit unit, @Nullable Entity source) {
        LivingEntity shooter = shooterOf(source);
        if (shooter == null) {
            return false;
        }
        if (shooter == unit) {
            return true;
        }
        if (shooter instanceof Player player) {
            return VehicleTargeting.isFriendlyPlayer(unit, player);
        }
        return VehicleTargeting.isNonHostile(unit, shooter);
    }

    /**
     * Follows projectile owners recursively and vehicles to the LivingEntity from m_146895_, so a
     * shell from a driven vehicle resolves to its driver.
     */
    @Nullable
    private static LivingEntity shooterOf(@Nullable Entity source) {
        if (source instanceof LivingEntity living) {
            return living;
        }
        if (source instanceof Projectile projectile) {
            return shooterOf(projectile.m_19749_());
        }
        if (source instanceof VehicleEntity hull
                && hull.m_146895_() instanceof LivingEntity driver) {
            return driver;
        }
        return null;
    }

    /**
     * Linear from 1 at distance 0 down to the floor at the edge, and 0 beyond it: with radius 10,
     * distance 5 gives 0.5, 9.8 gives 0.05 (raw 0.02), and 10.1 gives 0.
     */
    public static double falloff(double distance, double radius) {
        if (radius <= 0.0 || distance > radius) {
            return 0.0;
        }
        return Math.max(FALLOFF_FLOOR, 1.0 - distance / radius);
    }

    /**
     * Projects p onto segment a–b and clamps t to [0, 1], so points past either end measure to
     * that endpoint; a zero-length segment measures to a. Example: a = (0,0,0), b = (10,0,0), p =
     * (12,3,0) gives t = 1.2, clamped to 1, and a squared distance of 4 + 9 = 13.
     */
    public static double segmentDistanceSq(double ax, double ay, double az,
                                           double bx, double by, double bz,
                                           double px, double py, double pz) {
        double dx = bx - ax;
        double dy = by - ay;
        double dz = bz - az;
        double len2 = dx * dx + dy * dy + dz * dz;
        double t = len2 <= 1.0e-9 ? 0.0
                : ((px - ax) * dx + (py - ay) * dy + (pz - az) * dz) / len2;
        t = Math.max(0.0, Math.min(1.0, t));
        double qx = ax + t * dx - px;
        double qy = ay + t * dy - py;
        double qz = az + t * dz - pz;
        return qx * qx + qy * qy + qz * qz;
    }
}
