package com.ralreza.tacz_sewv.compat.lv;

import com.mojang.logging.LogUtils;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.core.HullProfile;
import com.ralreza.tacz_sewv.spawn.TankSpawner;
import com.ralreza.tacz_sewv.util.WorldVehiclePools;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

import org.slf4j.Logger;

/**
 * Soft-compatibility facade for Limitless Vehicles (mod id {@value #MODID}).
 *
 * <p>Everything outside this package calls these methods; the {@code org.ywzj.vehicle.*} references live one
 * layer down, in {@link LvHulls}/{@link LvSpawner}, which are reached only once {@link #present()} confirmed
 * LV is loaded.
 */
public final class LvCompat {
    /**
     * Mod id checked through ModList.
     */
    public static final String MODID = "ywzj_vehicle";

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Null until first checked. The answer is then kept for the rest of the run.
     */
    private static Boolean present;

    private LvCompat() {
    }

    /** TRUE when Limitless Vehicles is loaded. Guarded by {@code ModList} so it is safe to call anywhere. */
    public static boolean present() {
        Boolean memo = present;
        if (memo == null) {
            // A call made while ModList.get() is null caches false permanently.
            memo = ModList.get() != null && ModList.get().isLoaded(MODID);
            present = memo;
        }
        return memo;
    }

    /**
     * LV-AI switch: {@code false} whenever LV is absent, otherwise the config value. A config-read failure
     * (e.g. an unbaked spec) reads as enabled.
     */
    public static boolean aiEnabled() {
        // Config is never read when LV is absent.
        if (!present()) {
            return false;
        }
        try {
            // Read on every call, so a changed config value applies at the next check.
            return SewvConfig.LV_AI_ENABLED.get();
        } catch (Throwable unbaked) {
            return true;
        }
    }

    /** Startup audit line. */
    public static void reportAvailability() {
        if (present()) {
            LOGGER.info("Limitless Vehicles soft-compat active (mod id {}): crews drive ground, boat and "
                    + "rotor hulls", MODID);
        } else {
            LOGGER.info("Limitless Vehicles absent: soft-compat facade idle");
        }
    }

    // === hull identity (delegates into LvHulls; reached only while present()) ===

    /** TRUE when {@code e} is any LV hull. */
    public static boolean isLvHull(@Nullable Entity e) {
        // The null check, then present(), run before LvHulls. That order keeps LvHulls untouched
        // when LV is absent, and every method here follows it.
        return e != null && present() && LvHulls.isHull(e);
    }

    /** TRUE when {@code e} is a crew-manable LV hull. */
    public static boolean isCrewableHull(@Nullable Entity e) {
        return e != null && present() && LvHulls.isCrewable(e);
    }

    /** TRUE when {@code mob} is riding a crewable LV hull. */
    public static boolean isLvCrew(@Nullable Mob mob) {
        // A mob riding nothing passes null, which gives false.
        return mob != null && isCrewableHull(mob.m_20202_());
    }

    /** TRUE when {@code mob} rides an LV hull and controls one of its weapons. */
    public static boolean controlsWeapon(@Nullable Mob mob) {
        // isLvHull already includes present(), so LvHulls is reached only with LV loaded.
        return mob != null && isLvHull(mob.m_20202_()) && LvHulls.controlsWeapon(mob);
    }

    /** TRUE when {@code e} is an LV hull that is not destroyed. */
    public static boolean isArmouredHull(@Nullable Entity e) {
        // A destroyed hull is an LV hull but not armoured.
        return e != null && present() && LvHulls.isHull(e) && !LvHulls.isDestroyed(e);
    }

    /** The hull profile of {@code e}, or {@code null} when absent / not an LV hull. */
    @Nullable
    public static HullProfile profileOf(@Nullable Entity e) {
        // Also null when LvHulls finds no profile for the entity.
        return e != null && present() ? LvHulls.profileOf(e) : null;
    }

    // === crewing ===

    /** TRUE when {@code e} is an LV hull a unit can board. */
    public static boolean boardable(@Nullable Entity e) {
        return e != null && present() && LvHulls.boardable(e);
    }

    /** An abandoned LV hull within {@code radius} of {@code unit}, or {@code null}; also {@code null} when
     *  LV-AI is disabled. */
    @Nullable
    public static Entity findAbandoned(AbstractUnit unit, double radius) {
        // Gated on aiEnabled(), which is stricter than present(): disabled LV AI finds nothing.
        return aiEnabled() ? LvHulls.findAbandoned(unit, radius) : null;
    }

    /** TRUE when an allied LV hull lies in the shot {@code corridor}; see {@link LvHulls#alliedHullInCorridor}.
     *  False when absent. */
    public static boolean alliedHullInCorridor(AbstractUnit shooter, Entity self, AABB corridor,
            Vec3 from, Vec3 to, double margin) {
        // The arguments are not null-checked here.
        return present() && LvHulls.alliedHullInCorridor(shooter, self, corridor, from, to, margin);
    }

    // === spawning ===

    /** TRUE when {@code id} names an LV vehicle. */
    public static boolean isLvVehicleId(@Nullable String id) {
        return id != null && present() && LvHulls.isVehicleId(id);
    }

    /** TRUE when {@code id} is a crew-manable LV hull in the given pool category. */
    public static boolean isCrewableId(@Nullable String id, WorldVehiclePools.Category category) {
        return id != null && present() && LvHulls.isCrewableId(id, category);
    }

    /** Spawn {@code vehicleId} at {@code pos} with a crew; returns the hull, or {@code null} when LV-AI is
     *  disabled or nothing spawned. */
    @Nullable
    public static Entity spawnCrewed(ServerLevel level, BlockPos pos, TankSpawner.TankFaction faction,
            @Nullable UUID ownerId, String vehicleId, WorldVehiclePools.Category category) {
        // Gated on aiEnabled(), so a disabled LV AI spawns nothing even with LV loaded.
        return aiEnabled() ? LvSpawner.spawnCrewed(level, pos, faction, ownerId, vehicleId, category) : null;
    }

    /** Every LV vehicle id the bridge discovered; empty when LV is absent. */
    public static List<String> catalogIds() {
        // The empty list is immutable, so callers must not add to it.
        return present() ? LvHulls.catalogIds() : List.of();
    }

    /** Description cells for {@code id}, or {@code null}. */
    @Nullable
    public static String[] describe(String id) {
        // Unlike isLvVehicleId, id is passed on without a null check.
        return present() ? LvHulls.describe(id) : null;
    }

    /** The {@link WorldVehiclePools.Category} an LV id is pooled under, or {@code null}. See
     *  {@link LvHulls#categoryOf}. */
    @Nullable
    public static WorldVehiclePools.Category categoryOf(String id) {
        return present() ? LvHulls.categoryOf(id) : null;
    }

    /** TRUE when any LV hull lies in {@code box}. */
    public static boolean anyHullIn(Level level, AABB box) {
        return present() && LvHulls.anyIn(level, box);
    }
}
