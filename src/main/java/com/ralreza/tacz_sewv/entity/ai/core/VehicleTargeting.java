package com.ralreza.tacz_sewv.entity.ai.core;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.bridge.ICaptureOrder;
import com.ralreza.tacz_sewv.bridge.IEscort;
import com.ralreza.tacz_sewv.bridge.IFormationMember;
import com.ralreza.tacz_sewv.bridge.IPathwayInfantry;
import com.ralreza.tacz_sewv.bridge.ISweepInfantry;
import com.ralreza.tacz_sewv.bridge.ITerritoryPost;
import com.ralreza.tacz_sewv.bridge.IVehiclePatrol;
import com.ralreza.tacz_sewv.compat.lv.LvCompat;
import com.ralreza.tacz_sewv.diplomacy.DiplomacyData;
import com.ralreza.tacz_sewv.diplomacy.SideRelations;
import com.ralreza.tacz_sewv.entity.ai.targeting.TargetStack;
import com.ralreza.tacz_sewv.invasion.InvasionTags;
import com.ralreza.tacz_sewv.spawn.TankSpawner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.RUunitEntity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.USunitEntity;

/**
 * Friend/foe, diplomacy and order rules for targeting.
 *
 * <p>Sides, strongest rule first:
 * <ol>
 *   <li>Invasion: parties on one team (units by the {@link InvasionTags#TEAM} tag, players by
 *       their scoreboard team) are friends; a party whose team the other lists in its
 *       {@link InvasionTags#ENEMIES} is an enemy.</li>
 *   <li>Diplomacy ({@link DiplomacyData}): an ENEMY relation makes hostile and an ALLY relation
 *       friendly, between a PMC's owner and a player or another PMC's owner, between a player and
 *       the RU/US side ({@link SideRelations#toward}), and between a PMC's owner and the side of
 *       an RU/US soldier.</li>
 *   <li>Players otherwise: a PMC is hostile to no player; a player's own PMCs and players on its
 *       owner's team are friends. RU/US soldiers are hostile to every player except those on the
 *       team stamped as their owner team ({@link InvasionTags#PMC_OWNER_TEAM}). Creative and
 *       spectator players are never hostile, unless game mode is ignored.</li>
 *   <li>Units otherwise: RU, US and PMC are three sides; units of one side are not hostile to
 *       each other, and units sharing an owner team are not either.</li>
 *   <li>Anything else: monsters are hostile; other creatures are not.</li>
 * </ol>
 */
public final class VehicleTargeting {

    /** Arrival radius floor (blocks) of a ground hull. */
    private static final double ARRIVE_MIN = 3.0;
    /** Arrival radius of a helicopter and of a plane, which cannot stop on a point. */
    private static final double ARRIVE_ROTOR = 6.0;
    private static final double ARRIVE_PLANE = 24.0;
    /** How far (blocks) an ally's box is grown for the line-of-fire test. */
    private static final double LINE_MARGIN = 0.5;

    private VehicleTargeting() {}

    // ---- sides ----

    /** The addon faction of a unit, or null for a unit of another mod. */
    @Nullable
    public static TankSpawner.TankFaction factionOf(AbstractUnit unit) {
        if (unit instanceof PmcUnitEntity) return TankSpawner.TankFaction.PMC;
        if (unit instanceof RUunitEntity) return TankSpawner.TankFaction.RU;
        if (unit instanceof USunitEntity) return TankSpawner.TankFaction.US;
        return null;
    }

    /** Whether {@code viewer} holds {@code target} an enemy: the side rules, creative and spectator players spared. */
    public static boolean isDiplomacyEnemy(Entity viewer, LivingEntity target) {
        return hostile(viewer, target, true);
    }

    /** Whether {@code viewer} leaves {@code target} alone (the target is no enemy of its side). */
    public static boolean isNonHostile(Entity viewer, Entity target) {
        return !hostile(viewer, target, true);
    }

    /** As {@link #isNonHostile}, but creative and spectator players count like any other. */
    public static boolean isNonHostileIgnoringGameMode(Entity viewer, Entity target) {
        return !hostile(viewer, target, false);
    }

    /** A positive friend: a friendly player, or a unit of the same side that is not hostile. */
    public static boolean isFriendly(AbstractUnit unit, LivingEntity other) {
        if (other == unit) return true;
        if (other instanceof Player p) return isFriendlyPlayer(unit, p);
        if (other instanceof AbstractUnit u) {
            if (hostile(unit, u, false)) return false;
            TankSpawner.TankFaction a = factionOf(unit);
            String ta = teamOf(unit);
            String oa = ownerTeamOf(unit);
            return (a != null && a == factionOf(u))
                    || (ta != null && ta.equals(teamOf(u)))
                    || (oa != null && oa.equals(ownerTeamOf(u)));
        }
        return false;
    }

    /**
     * A player the unit fights for: its PMC owner, a player on the unit's invasion team or owner
     * team; never an invasion enemy.
     */
    public static boolean isFriendlyPlayer(AbstractUnit unit, Player player) {
        Boolean inv = invasionHostile(unit, player);
        if (inv != null) return !inv;
        if (unit instanceof PmcUnitEntity pmc && player.m_20148_().equals(pmc.getOwnerUUID())) return true;
        String owner = ownerTeamOf(unit);
        if (owner != null && owner.equals(teamOf(player))) return true;
        return relation(unit, player) == DiplomacyData.Relation.ALLY;
    }

    /** Whether the unit is on the player's side (a tower of that player spares it). */
    public static boolean isOnPlayersSide(AbstractUnit unit, Player player) {
        return isFriendlyPlayer(unit, player);
    }

    /** A unit that fights on the players' side: a PMC, or a soldier stamped with an owner team. */
    public static boolean isFactionFriendly(AbstractUnit unit) {
        return unit instanceof PmcUnitEntity || ownerTeamOf(unit) != null;
    }

    /**
     * Whether blast or splash near {@code target} should be held back: a friendly player, a
     * creative or spectator player, a friendly unit, or a creature owned by a friendly player.
     */
    public static boolean isSplashProtected(AbstractUnit unit, LivingEntity target) {
        if (target instanceof Player p) return p.m_7500_() || p.m_5833_() || isFriendlyPlayer(unit, p);
        if (target instanceof AbstractUnit u) return isFriendly(unit, u);
        if (target instanceof OwnableEntity pet && pet.m_21805_() != null) {
            Player owner = unit.m_9236_().m_46003_(pet.m_21805_());
            if (owner != null) return isFriendlyPlayer(unit, owner);
            return unit instanceof PmcUnitEntity pmc && pet.m_21805_().equals(pmc.getOwnerUUID());
        }
        return false;
    }

    /** A hull whose crew is on the unit's side: some living rider is friendly and none is hostile. */
    public static boolean isAlliedVehicle(AbstractUnit unit, Entity hull) {
        boolean friend = false;
        for (Entity p : hull.m_20197_()) {
            if (!(p instanceof LivingEntity le) || !le.m_6084_()) continue;
            if (hostile(unit, le, false)) return false;
            if (le == unit || isFriendly(unit, le)) friend = true;
        }
        return friend;
    }

    // ---- orders ----

    /**
     * A unit bound to a standing task: a PMC holding or moving to a position or attacking a named
     * target, or a unit with a territory post, pathway, patrol, sweep, escort or capture task.
     */
    public static boolean underStandingOrder(AbstractUnit unit) {
        if (unit instanceof PmcUnitEntity pmc) {
            OrderType o = pmc.getOrder();
            if (o == OrderType.HOLD_POSITION || o == OrderType.MOVE_TO_POSITION
                    || o == OrderType.ATTACK_THAT_TARGET) return true;
        }
        return (unit instanceof ITerritoryPost t && t.sewv$hasTerritoryPost())
                || (unit instanceof IPathwayInfantry p && p.sewv$hasPathway())
                || (unit instanceof IVehiclePatrol v && v.sewv$isPatrolling())
                || (unit instanceof ISweepInfantry s && s.sewv$hasInfantrySweep())
                || (unit instanceof IEscort e && e.tacz_sewv$isEscorting())
                || (unit instanceof ICaptureOrder c && c.sewv$hasCaptureOrder());
    }

    /**
     * Whether the unit may pick its own targets: not for a PMC under cease fire (a timed hold is a
     * cease-fire order too), one ordered onto a named target, or a follower told by its leader to
     * hold fire.
     */
    public static boolean ordersAllowAutoTargets(AbstractUnit unit) {
        if (unit instanceof PmcUnitEntity pmc) {
            OrderType o = pmc.getOrder();
            if (o == OrderType.CEASE_FIRE || o == OrderType.ATTACK_THAT_TARGET) return false;
        }
        return !(unit instanceof IFormationMember f && f.sewv$getFormationHoldFire());
    }

    /**
     * A target the unit may engage: alive, not itself or a rider of its own hull, hostile to its
     * side, a player, soldier or monster, and not hidden by its faction's excluded stack rows.
     */
    public static boolean isValidHostileTarget(AbstractUnit unit, LivingEntity target) {
        if (target == unit || !target.m_6084_() || target.m_213877_()) return false;
        if (unit.m_20202_() != null && target.m_20202_() == unit.m_20202_()) return false;
        if (!(target instanceof Player || target instanceof AbstractUnit || target instanceof Enemy)) return false;
        if (!hostile(unit, target, true)) return false;
        TargetStack stack = TargetStack.forUnit(unit);
        return stack == null || !stack.excludes(target);
    }

    // ---- fire safety ----

    /**
     * Whether the segment {@code from -> to} crosses (boxes grown by {@link #LINE_MARGIN}) a friend
     * of the unit or an allied hull, other than the unit, {@code selfOrHull} and its riders.
     */
    public static boolean alliedInLineOfFire(AbstractUnit unit, Entity selfOrHull, Vec3 from, Vec3 to) {
        AABB corridor = new AABB(from, to).m_82400_(2.0);
        if (LvCompat.alliedHullInCorridor(unit, selfOrHull, corridor, from, to, LINE_MARGIN)) return true;
        for (Entity e : unit.m_9236_().m_6249_(selfOrHull, corridor,
                e -> e != unit && e.m_6084_() && e.m_20202_() != selfOrHull)) {
            boolean ally;
            if (e instanceof LivingEntity le) {
                // Riders of a hull are judged through their hull below; riders of a mount by themselves.
                if (le.m_20202_() != null && !(le.m_20202_() instanceof LivingEntity)) continue;
                ally = isFriendly(unit, le) || (le instanceof Player p && (p.m_7500_() || p.m_5833_()))
                        || (!le.m_20197_().isEmpty() && isAlliedVehicle(unit, le));
            } else {
                // LV hulls were judged by LvCompat above.
                ally = !LvCompat.isLvHull(e) && !e.m_20197_().isEmpty() && isAlliedVehicle(unit, e);
            }
            if (ally && e.m_20191_().m_82400_(LINE_MARGIN).m_82371_(from, to).isPresent()) return true;
        }
        return false;
    }

    /** Whether a friend of the unit (not the unit itself) stands within {@code r} of {@code point}. */
    public static boolean friendlyNearPoint(AbstractUnit unit, Vec3 point, double r) {
        if (r <= 0) return false;
        double r2 = r * r;
        for (LivingEntity e : unit.m_9236_().m_6443_(LivingEntity.class, new AABB(point, point).m_82400_(r),
                e -> e != unit && e.m_6084_())) {
            if (e.m_20182_().m_82557_(point) <= r2 && isFriendly(unit, e)) return true;
        }
        return false;
    }

    // ---- movement ----

    /** Arrival radius of a hull of {@code width}: the width plus a block and a half, at least {@link #ARRIVE_MIN}. */
    public static double arrivalDistance(AbstractUnit unit, double width) {
        double w = Double.isNaN(width) ? 1.0 : Math.max(0.0, width);
        return Math.max(ARRIVE_MIN, w + 1.5);
    }

    /** Arrival radius of the unit's SBW hull; flying hulls get wider radii. */
    public static double arrivalDistance(PmcUnitEntity pmc, VehicleEntity vehicle) {
        if (HullFacts.isPlaneHull(vehicle)) return ARRIVE_PLANE;
        double ground = arrivalDistance(pmc, vehicle.m_20205_());
        return HullFacts.isHelicopterHull(vehicle) ? Math.max(ARRIVE_ROTOR, ground) : ground;
    }

    /** The forward of the unit's formation as a flat unit vector, or null outside a formation. */
    @Nullable
    public static Vec3 formationForward(AbstractUnit unit) {
        if (!(unit instanceof IFormationMember m)) return null;
        Object dir = m.sewv$getFormationDirection();
        Vec3 v = null;
        if (dir instanceof Vec3 vec) {
            v = new Vec3(vec.f_82479_, 0.0, vec.f_82481_);
        } else if (dir instanceof Direction d) {
            v = new Vec3(d.m_122429_(), 0.0, d.m_122431_());
        } else if (dir instanceof Number yaw) {
            v = Vec3.m_82498_(0.0f, yaw.floatValue());
        }
        if (v == null || v.m_82556_() < 1.0e-6) return null;
        return v.m_82541_();
    }

    // ---- side rules ----

    /** Whether {@code viewer}'s side holds {@code target} hostile. */
    private static boolean hostile(@Nullable Entity viewer, @Nullable Entity target, boolean gameMode) {
        if (viewer == null || target == null || viewer == target) return false;
        if (!(target instanceof LivingEntity)) {
            // A hull is as hostile as its crew.
            for (Entity p : target.m_20197_()) {
                if (p instanceof LivingEntity && hostile(viewer, p, gameMode)) return true;
            }
            return false;
        }
        if (target instanceof Player p && gameMode && (p.m_7500_() || p.m_5833_())) return false;
        if (viewer instanceof Player vp && gameMode && (vp.m_7500_() || vp.m_5833_())) return false;
        Boolean inv = invasionHostile(viewer, target);
        if (inv != null) return inv;
        if (viewer instanceof AbstractUnit unit) {
            if (target instanceof Player p) return unitHostileToPlayer(unit, p);
            if (target instanceof AbstractUnit other) return unitsHostile(unit, other);
            return target instanceof Enemy;
        }
        if (viewer instanceof Player vp) {
            if (target instanceof AbstractUnit other) return unitHostileToPlayer(other, vp);
            if (target instanceof Player) return false;
            return target instanceof Enemy;
        }
        return false;
    }

    /**
     * Diplomacy first; then PMCs and soldiers stamped with an owner team fight for players, and
     * other soldiers fight them all.
     */
    private static boolean unitHostileToPlayer(AbstractUnit unit, Player player) {
        DiplomacyData.Relation r = relation(unit, player);
        if (r == DiplomacyData.Relation.ENEMY) return true;
        if (r == DiplomacyData.Relation.ALLY) return false;
        return !(unit instanceof PmcUnitEntity) && ownerTeamOf(unit) == null;
    }

    private static boolean unitsHostile(AbstractUnit a, AbstractUnit b) {
        String oa = ownerTeamOf(a);
        if (oa != null && oa.equals(ownerTeamOf(b))) return false;
        DiplomacyData.Relation r = relation(a, b);
        if (r == DiplomacyData.Relation.ENEMY) return true;
        if (r == DiplomacyData.Relation.ALLY) return false;
        TankSpawner.TankFaction fa = factionOf(a);
        TankSpawner.TankFaction fb = factionOf(b);
        // Units of other mods keep their own hostility rule.
        if (fa == null || fb == null) return a.isHostileTo(b);
        return fa != fb;
    }

    /**
     * The diplomacy relation of the unit's side toward a player: its PMC owner's (the owner
     * himself is an ally), or its RU/US side's. Null off a server or when unresolved.
     */
    @Nullable
    private static DiplomacyData.Relation relation(AbstractUnit unit, Player player) {
        MinecraftServer server = unit.m_9236_().m_7654_();
        if (server == null) return null;
        if (unit instanceof PmcUnitEntity pmc) {
            UUID owner = pmc.getOwnerUUID();
            if (owner == null) return null;
            if (owner.equals(player.m_20148_())) return DiplomacyData.Relation.ALLY;
            return resolve(server, SideRelations.subjectsOf(server, owner, SideRelations.profileName(server, owner)),
                    SideRelations.subjectsOf(server, player.m_20148_(), player.m_6302_()));
        }
        String side = sideKey(unit);
        return side == null ? null : SideRelations.toward(server, player.m_20148_(), player.m_6302_(), side);
    }

    /**
     * The diplomacy relation between two units: between two PMCs' owners, or between a PMC's owner
     * and an RU/US soldier's side. Null when diplomacy does not apply.
     */
    @Nullable
    private static DiplomacyData.Relation relation(AbstractUnit a, AbstractUnit b) {
        if (!(a.m_9236_() instanceof ServerLevel level)) return null;
        PmcUnitEntity pmc = a instanceof PmcUnitEntity p ? p : b instanceof PmcUnitEntity p ? p : null;
        if (pmc == null || pmc.getOwnerUUID() == null) return null;
        AbstractUnit other = pmc == a ? b : a;
        if (other instanceof PmcUnitEntity o) {
            if (o.getOwnerUUID() == null) return null;
            if (o.getOwnerUUID().equals(pmc.getOwnerUUID())) return DiplomacyData.Relation.ALLY;
            MinecraftServer server = level.m_7654_();
            if (server == null) return null;
            return resolve(server,
                    SideRelations.subjectsOf(server, pmc.getOwnerUUID(), SideRelations.profileName(server, pmc.getOwnerUUID())),
                    SideRelations.subjectsOf(server, o.getOwnerUUID(), SideRelations.profileName(server, o.getOwnerUUID())));
        }
        String side = sideKey(other);
        return side == null ? null : SideRelations.towardOwner(level, pmc.getOwnerUUID(), side);
    }

    @Nullable
    private static DiplomacyData.Relation resolve(MinecraftServer server, List<DiplomacyData.Subject> a,
                                                  List<DiplomacyData.Subject> b) {
        if (a.isEmpty() || b.isEmpty()) return null;
        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        return overworld == null ? null : DiplomacyData.get(overworld).resolve(a, b);
    }

    /** The diplomacy side key of an RU/US soldier, else null. */
    @Nullable
    private static String sideKey(AbstractUnit unit) {
        TankSpawner.TankFaction f = factionOf(unit);
        if (f == TankSpawner.TankFaction.RU) return SideRelations.RU;
        if (f == TankSpawner.TankFaction.US) return SideRelations.US;
        return null;
    }

    /** The invasion verdict between two parties; null when the rule does not decide. */
    @Nullable
    private static Boolean invasionHostile(Entity a, Entity b) {
        String ta = teamOf(a);
        String tb = teamOf(b);
        if (ta != null && ta.equals(tb)) return Boolean.FALSE;
        // As InvasionHostility: a party whose team is stamped among the other's enemies is hostile.
        if ((tb != null && enemiesOf(a).contains(tb)) || (ta != null && enemiesOf(b).contains(ta))) return Boolean.TRUE;
        return null;
    }

    /** A player's scoreboard team; a unit's invasion team tag. Null when none. */
    @Nullable
    private static String teamOf(Entity e) {
        if (e instanceof Player p) {
            PlayerTeam t = p.m_5647_();
            return t == null ? null : t.m_5758_();
        }
        String team = e.getPersistentData().m_128461_(InvasionTags.TEAM);
        return team == null || team.isEmpty() ? null : team;
    }

    /** The enemy teams stamped on an entity: a list of names, or one comma-separated name string. */
    private static List<String> enemiesOf(Entity e) {
        if (e instanceof Player) return List.of();
        CompoundTag data = e.getPersistentData();
        if (!data.m_128441_(InvasionTags.ENEMIES)) return List.of();
        List<String> out = new ArrayList<>();
        Tag raw = data.m_128423_(InvasionTags.ENEMIES);
        if (raw instanceof ListTag list) {
            for (int i = 0; i < list.size(); i++) {
                String s = list.m_128778_(i);
                if (!s.isEmpty()) out.add(s);
            }
        } else {
            for (String s : data.m_128461_(InvasionTags.ENEMIES).split(",")) {
                if (!s.isBlank()) out.add(s.trim());
            }
        }
        return out;
    }

    /**
     * The team a unit fights for as someone's own: its {@link InvasionTags#PMC_OWNER_TEAM} stamp,
     * or, for a PMC, its online owner's scoreboard team. Null when none.
     */
    @Nullable
    private static String ownerTeamOf(AbstractUnit unit) {
        String stamped = unit.getPersistentData().m_128461_(InvasionTags.PMC_OWNER_TEAM);
        if (stamped != null && !stamped.isEmpty()) return stamped;
        if (unit instanceof PmcUnitEntity pmc) {
            UUID owner = pmc.getOwnerUUID();
            Player p = owner == null ? null : pmc.m_9236_().m_46003_(owner);
            if (p != null) return teamOf(p);
        }
        return null;
    }
}
