/*
 * Tracks tripod entities per server level through the Events join and leave handlers, and answers
 * what AI units and vehicles ask about them: which tripod is near a point, how far a unit must
 * stay back, whether a shield block may be crossed, whether an active shield lies in a firing
 * line, and where to aim. The tripod type and shield block are looked up in the registries once,
 * and the shield accessors are found by reflection on first use and kept in static fields.
 * Heat-ray damage to vehicle hulls is rate-limited per hull and per beam parity.
 */
package com.ralreza.tacz_sewv.compat;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.config.EasyMode;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.util.LoadedClip;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.RUunitEntity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.USunitEntity;

public final class TripodCompat {

  public static final String MODID = "xx_tripod_invasion";

  /**
   * Added to the standoff distance in standoffRing and holdsStandoff.
   */
  public static final double MARGIN = 16.0;

  /**
   * Radius passesShield searches for the tripod that owns a shield block.
   */
  private static final double SHELL_REACH = 64.0;

  /**
   * Degrees taken off the turret's maximum pitch before elevationRange uses it.
   */
  private static final double PITCH_SLACK_DEG = 3.0;

  /**
   * Per-hull cache of the turret maximum pitch; weak keys let removed hulls be collected.
   */
  private static final Map<VehicleEntity, Float> MAX_PITCH = new WeakHashMap<>();

  private static final ResourceLocation TRIPOD_ID = new ResourceLocation(MODID, "tripod");

  private static final ResourceLocation SHIELD_ID = new ResourceLocation(MODID, "tripod_shield");

  private static final ResourceKey<DamageType> HEAT_RAY =
      ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(MODID, "heat_ray"));

  /**
   * Heat-ray pulse multiplier used when EasyMode's soft tripod heat ray is off.
   */
  private static final float HULL_HEAT_MULT = 4.0F;

  // Per hull, two slots of three (one per beam parity): last hit tick, consecutive-tick
  // streak, next tick damage may be applied.
  private static final Map<VehicleEntity, long[]> RAY_EXPOSURE = new WeakHashMap<>();

  /**
   * Cached mod-loaded check; null until present() first runs.
   */
  private static Boolean present;
  private static @Nullable EntityType<?> tripodType;

  private static @Nullable Block shieldBlock;

  /**
   * Set before the lookups, so resolve does its work at most once even when the mod is absent.
   */
  private static boolean resolved;

  /**
   * Filled on the first activeShieldCentre call; once non-null, the reflective lookups are not
   * repeated.
   */
  private static @Nullable Method shieldGetter;
  private static Method shieldActive;
  private static Method shieldCentre;
  private static double shieldRx;
  private static double shieldRy;

  /**
   * Live tripods per server level, maintained by Events.
   */
  private static final Map<Level, List<Entity>> LIVE = new WeakHashMap<>();

  private TripodCompat() {}

  public static boolean present() {
    if (present == null) {
      present = ModList.get().isLoaded(MODID);
    }
    return present;
  }

  private static void resolve() {
    if (resolved) {
      return;
    }
    resolved = true;
    if (!present()) {
      return;
    }
    tripodType = ForgeRegistries.ENTITY_TYPES.getValue(TRIPOD_ID);
    Block block = ForgeRegistries.BLOCKS.getValue(SHIELD_ID);
    // Keeps the block only when the registry maps it back to SHIELD_ID, so a fallback block
    // returned for an unknown id is not taken as the shield.
    shieldBlock = block != null && SHIELD_ID.equals(ForgeRegistries.BLOCKS.getKey(block)) ? block : null;
  }

  public static boolean isTripod(@Nullable Entity entity) {
    if (entity == null || !present()) {
      return false;
    }
    resolve();
    return tripodType != null && entity.m_6095_() == tripodType;
  }

  public static boolean isShield(BlockState state) {
    if (!resolved) {
      resolve();
    }
    return shieldBlock != null && state.m_60713_(shieldBlock);
  }

  public static double standoff() {
    return SewvConfig.TRIPOD_STANDOFF_DISTANCE.get();
  }

  public static boolean appliesStandoff(Entity unit) {
    return unit instanceof RUunitEntity || unit instanceof USunitEntity;
  }

  public static @Nullable Entity nearestWithin(Level level, Vec3 pos, double radius) {
    if (!present()) {
      return null;
    }
    List<Entity> tripods = LIVE.get(level);
    if (tripods == null || tripods.isEmpty()) {
      return null;
    }
    Entity best = null;
    // Starting bestSq at radius squared limits matches to that horizontal radius, and each closer
    // tripod tightens the bound; height is ignored and ties go to the later entry.
    double bestSq = radius * radius;
    for (Entity tripod : tripods) {
      // Dead tripods still listed are skipped.
      if (!tripod.m_6084_()) {
        continue;
      }
      double dx = tripod.m_20185_() - pos.f_82479_;
      double dz = tripod.m_20189_() - pos.f_82481_;
      double sq = dx * dx + dz * dz;
      if (sq <= bestSq) {
        best = tripod;
        bestSq = sq;
      }
    }
    return best;
  }

  public static List<Entity> tripods(Level level) {
    List<Entity> tripods = LIVE.get(level);
    // Returns the live list itself, so changes made by callers reach the shared state.
    return tripods == null ? List.of() : tripods;
  }

  public static @Nullable Entity threatening(Entity unit, Entity body, double radius) {
    if (!present() || !appliesStandoff(unit)) {
      return null;
    }
    return nearestWithin(body.m_9236_(), body.m_20182_(), radius);
  }

  public static boolean blocksClaim(Entity unit, Vec3 pos) {
    return present()
        && appliesStandoff(unit)
        && nearestWithin(unit.m_9236_(), pos, standoff()) != null;
  }

  public static double standoffRing(Entity unit, @Nullable LivingEntity target, double ring) {
    if (!isTripod(target)) {
      return ring;
    }
    // With a standoff of 48, RU and US units get a floor of 64; other units get 0 unless their
    // vehicle's elevation range is larger.
    double floor = appliesStandoff(unit) ? standoff() + MARGIN : 0.0;
    if (unit.m_20202_() instanceof VehicleEntity hull) {
      floor = Math.max(floor, elevationRange(hull, target));
    }
    return Math.max(ring, floor);
  }

  // Horizontal distance at which the hull's turret can still pitch up to the tripod's centre.
  static double elevationRange(VehicleEntity hull, LivingEntity tripod) {
    // Example: max pitch 30 gives usable 27; a rise of 20 gives 20 / tan 27° ≈ 39.3 blocks,
    // limited by reachCap. An unreadable pitch of 0 gives -3, which is rejected here like any
    // angle outside 1 to 80.
    double usable = MAX_PITCH.computeIfAbsent(hull, TripodCompat::readMaxPitch) - PITCH_SLACK_DEG;
    if (usable <= 1.0 || usable >= 80.0) {
      return 0.0;
    }
    // Rise runs from the hull's top (y plus height) to the tripod's box centre; at zero or below,
    // the turret needs no extra distance.
    double rise =
        tripod.m_20191_().m_82399_().f_82480_ - (hull.m_20186_() + hull.m_20206_());
    if (rise <= 0.0) {
      return 0.0;
    }
    return Math.min(rise / Math.tan(Math.toRadians(usable)), reachCap());
  }

  private static float readMaxPitch(VehicleEntity hull) {
    try {
      return hull.getTurretMaxPitch();
    } catch (Throwable unreadable) {
      return 0.0F;
    }
  }

  private static double reachCap() {
    try {
      // Three quarters of the wide scan radius, or 192 if reading the config throws.
      return SewvConfig.WIDE_SCAN_RADIUS.get() * 0.75;
    } catch (Throwable unbaked) {
      return 192.0;
    }
  }

  public static boolean holdsStandoff(Mob mob) {
    if (!appliesStandoff(mob)) {
      return false;
    }
    LivingEntity target = mob.m_5448_();
    if (!isTripod(target)) {
      return false;
    }
    // True when the targeted tripod is within standoff plus MARGIN horizontally.
    double r = standoff() + MARGIN;
    double dx = target.m_20185_() - mob.m_20185_();
    double dz = target.m_20189_() - mob.m_20189_();
    return dx * dx + dz * dz <= r * r;
  }

  // Units may pass a shield block only from inside, i.e. when they are closer to the tripod
  // than the block is.
  public static boolean passesShield(@Nullable Entity entity, BlockPos pos) {
    if (entity == null || !present()) {
      return false;
    }
    // Vehicles always pass shield blocks.
    if (entity instanceof VehicleEntity) {
      return true;
    }
    // Only AbstractUnits are checked further, and only on the server; clients always get false.
    if (!(entity instanceof AbstractUnit) || entity.m_9236_().m_5776_()) {
      return false;
    }
    Entity tripod = nearestWithin(entity.m_9236_(), Vec3.m_82512_(pos), SHELL_REACH);
    if (tripod == null) {
      return false;
    }
    double bx = pos.m_123341_() + 0.5 - tripod.m_20185_();
    double bz = pos.m_123343_() + 0.5 - tripod.m_20189_();
    double ex = entity.m_20185_() - tripod.m_20185_();
    double ez = entity.m_20189_() - tripod.m_20189_();
    // Compares squared horizontal distances: a block 10 from the tripod and a unit 6 away gives 36
    // < 100, so the unit passes.
    return ex * ex + ez * ez < bx * bx + bz * bz;
  }

  public static boolean shieldInLine(LivingEntity target, Vec3 muzzle, Vec3 dir) {
    if (!isTripod(target)) {
      return false;
    }
    Vec3 c = activeShieldCentre(target);
    return c != null
        && ShieldRay.hits(
            muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, dir.f_82479_, dir.f_82480_, dir.f_82481_,
            c.f_82479_, c.f_82480_, c.f_82481_, shieldRx, shieldRy);
  }

  private static @Nullable Vec3 activeShieldCentre(Entity tripod) {
    try {
      if (shieldGetter == null) {
        // The lookups use the first tripod's class, and any failure makes the method return null.
        shieldGetter = tripod.getClass().getMethod("getShield");
        Class<?> shield = shieldGetter.getReturnType();
        shieldActive = shield.getMethod("active");
        shieldCentre = shield.getMethod("center");
        shieldRx = shield.getField("RX").getDouble(null);
        shieldRy = shield.getField("RY").getDouble(null);
      }
      Object shield = shieldGetter.invoke(tripod);
      // A missing or inactive shield gives null, which makes shieldInLine false.
      if (shield == null || !(Boolean) shieldActive.invoke(shield)) {
        return null;
      }
      return (Vec3) shieldCentre.invoke(shield);
    } catch (Throwable ignored) {
      return null;
    }
  }

  public static double homingY(Entity target, boolean addsHalfHeight) {
    if (!isTripod(target)) {
      return target.m_20186_();
    }
    double centre = target.m_20191_().m_82399_().f_82480_;
    // Tripods are aimed at their box centre, less half their height when the caller adds half
    // height itself; other entities keep their base y.
    return addsHalfHeight ? centre - 0.5 * target.m_20206_() : centre;
  }

  public static void heatRayHullHits(Entity tripod, Vec3 start, Vec3 end, int beam) {
    Level level = tripod.m_9236_();
    // Damage is applied only on the server.
    if (level.m_5776_()) {
      return;
    }
    long now = level.m_46467_();
    DamageSource source = null;
    for (VehicleEntity hull : level.m_45976_(
        VehicleEntity.class, new AABB(start, end).m_82400_(0.35))) {
      AABB box = hull.m_20191_().m_82400_(0.25);
      if (!box.m_82390_(start) && box.m_82371_(start, end).isEmpty()) {
        continue;
      }
      long[] e = RAY_EXPOSURE.computeIfAbsent(hull, h -> new long[6]);
      // Slot 0 serves even beams and slot 3 odd beams, so two beams hitting one hull are timed
      // separately.
      int i = (beam & 1) * 3;
      // A second hit by the same parity in one tick is ignored.
      if (e[i] == now) {
        continue;
      }
      // The streak grows if the previous hit was at most 2 ticks ago, otherwise it restarts at 1.
      e[i + 1] = now - e[i] <= 2 ? e[i + 1] + 1 : 1;
      e[i] = now;
      // A fresh streak deals damage at once; a running one waits for its next allowed tick.
      if (e[i + 1] != 1 && now < e[i + 2]) {
        continue;
      }
      // Cooldown is max(1, 10 - streak / 6) with integer division: streaks 1 to 5 wait 10 ticks,
      // 30 waits 5, 54 and above wait 1.
      e[i + 2] = now + Math.max(1, 10 - e[i + 1] / 6);
      // Built once per call, only when some hull actually takes damage.
      if (source == null) {
        source = new DamageSource(
            level.m_9598_()
                .m_175515_(Registries.f_268580_)
                .m_246971_(HEAT_RAY),
            tripod);
      }
      // Streak 10 gives 26; from streak 103 the pulse stays at 100, or 400 with the multiplier.
      float pulse = 18.0F + Math.min(82.0F, e[i + 1] * 0.8F);
      hull.m_6469_(source, EasyMode.softTripodHeatRay() ? pulse : pulse * HULL_HEAT_MULT);
    }
  }

  public static boolean clearShot(Mob shooter, LivingEntity target) {
    // True when a collider-only ray between the two entities' m_146892_ positions, ignoring
    // fluids, hits no block.
    return LoadedClip.clip(
            shooter.m_9236_(),
            new ClipContext(
                shooter.m_146892_(),
                target.m_146892_(),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                shooter))
            .m_6662_()
        == HitResult.Type.MISS;
  }

  public static final class Events {

    private Events() {}

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
      // Only server-side tripods are tracked, and the contains check stops a repeated join from
      // adding a duplicate.
      if (event.getLevel().m_5776_() || !isTripod(event.getEntity())) {
        return;
      }
      List<Entity> tripods = LIVE.computeIfAbsent(event.getLevel(), l -> new ArrayList<>());
      if (!tripods.contains(event.getEntity())) {
        tripods.add(event.getEntity());
      }
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
      // Removes without a type check; removing an entity that is not listed changes nothing.
      if (event.getLevel().m_5776_()) {
        return;
      }
      List<Entity> tripods = LIVE.get(event.getLevel());
      if (tripods != null) {
        tripods.remove(event.getEntity());
      }
    }
  }
}
