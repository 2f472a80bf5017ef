package com.ralreza.tacz_sewv.entity.ai.targeting;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.compat.TripodCompat;
import com.ralreza.tacz_sewv.compat.lv.LvCompat;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.command.CrewAssignment;
import com.ralreza.tacz_sewv.entity.ai.core.HullFacts;
import com.ralreza.tacz_sewv.entity.ai.core.MobToughness;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleWeapons;
import com.ralreza.tacz_sewv.entity.ai.core.gunnery.PenetrationCard;
import com.ralreza.tacz_sewv.entity.ai.core.gunnery.SeatLoadout;
import com.ralreza.tacz_sewv.entity.ai.core.gunnery.TargetClass;
import com.ralreza.tacz_sewv.entity.ai.support.SmallArmsSupport;
import com.ralreza.tacz_sewv.entity.ai.utility.Doctrine;
import com.ralreza.tacz_sewv.entity.ai.utility.DoctrineKnobs;
import com.ralreza.tacz_sewv.spawn.TankSpawner;
import com.ralreza.tacz_sewv.util.WorldTargetStack;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * A faction's compiled target-priority stack.
 *
 * <p>Ordered priority rows rank candidates (first matching row wins, lower index first);
 * excluded rows hide candidates from the faction. Compiled once per faction and cached
 * until {@link #invalidate()}.
 */
public final class TargetStack {

    /**
     * Cached per faction, not per level. Whichever level first compiles a faction's stack serves
     * every later query until invalidate() clears it.
     */
    private static final Map<TankSpawner.TankFaction, TargetStack> COMPILED = new EnumMap<>(TankSpawner.TankFaction.class);

    /** Ordered priorities: index = position, lower = higher priority. */
    private final List<StackEntry> priority;
    /** The operator's excluded rows. */
    private final List<StackEntry> excluded;
    /** Group -> first (lowest) priority index, for fast group ranking. */
    private final Map<StackEntry.Group, Integer> groupIndex = new EnumMap<>(StackEntry.Group.class);

    // Per-type memo: entity type -> best (lowest) priority index / most specific matching
    // exclusion specificity. Populated lazily, so the hot path is a map hit.
    private final Map<EntityType<?>, Integer> livingRank = new HashMap<>();
    /**
     * Kept apart from livingRank because hull types are matched with living=false, so the same
     * type can rank differently in each map.
     */
    private final Map<EntityType<?>, Integer> hullRank = new HashMap<>();
    private final Map<EntityType<?>, Integer> excludedType = new HashMap<>();
    /** Specificity of the most specific priority row matching an entity type, 0 if none. */
    private final Map<EntityType<?>, Integer> priorityLift = new HashMap<>();
    private final Map<StackEntry.Group, Boolean> excludedGroup = new EnumMap<>(StackEntry.Group.class);

    private TargetStack(WorldTargetStack.Stack stack) {
        // Malformed entries parse to null and are skipped.
        this.priority = parseAll(stack.priority());
        this.excluded = parseAll(stack.excluded());
        for (int i = 0; i < priority.size(); i++) {
            StackEntry.Group g = priority.get(i).group();
            // putIfAbsent keeps the first, lowest index when a group appears in several rows.
            if (g != null) groupIndex.putIfAbsent(g, i);
        }
        for (StackEntry e : excluded) {
            StackEntry.Group g = e.group();
            // Used only as a membership set. excludes() consults only HEAVY_CREATURE.
            if (g != null) excludedGroup.put(g, Boolean.TRUE);
        }
    }

    /** Drops every compiled stack; the next query recompiles from the saved state. */
    public static void invalidate() {
        COMPILED.clear();
    }

    /** The compiled stack for {@code faction}; compiles and caches on first query. */
    public static TargetStack of(Level level, TankSpawner.TankFaction faction) {
        // The level is read only when compiling. A cached stack is returned whatever level is
        // passed.
        TargetStack s = COMPILED.get(faction);
        if (s == null) {
            s = new TargetStack(WorldTargetStack.get(level).of(faction));
            COMPILED.put(faction, s);
        }
        return s;
    }

    /** The compiled stack for the unit's faction, or null when it has no addon faction. */
    @Nullable
    public static TargetStack forUnit(AbstractUnit unit) {
        TankSpawner.TankFaction f = VehicleTargeting.factionOf(unit);
        return f == null ? null : of(unit.m_9236_(), f);
    }

    /** How many priorities this stack ranks with. */
    public int size() { return priority.size(); }

    /**
     * True when the operator's excluded rows hide the candidate, unless a more specific
     * priority row lifts it back.
     */
    public boolean excludes(LivingEntity e) {
        // Both memo lookups depend only on the entity type. The heavy-creature test below depends
        // on the individual entity, so it stays outside the memo.
        int lift = priorityLift.computeIfAbsent(e.m_6095_(), t -> mostSpecific(priority, t));
        int byType = excludedType.computeIfAbsent(e.m_6095_(), t -> mostSpecific(excluded, t));
        if (StackEntry.stillExcluded(byType, lift)) return true;
        // An excluded heavy-creature group row counts with the lowest specificity.
        return excludedGroup.containsKey(StackEntry.Group.HEAVY_CREATURE)
                && StackEntry.stillExcluded(1, lift) && isHeavyCreature(e);
    }

    /** True when at least one faction does not exclude the candidate. */
    public static boolean anyFactionAllows(Level level, LivingEntity e) {
        for (TankSpawner.TankFaction f : TankSpawner.TankFaction.values()) {
            // The first call compiles and caches the stack of every faction.
            if (!of(level, f).excludes(e)) return true;
        }
        return false;
    }

    /**
     * Priority index of the candidate — LOWER = the stack wants it sooner; an unranked
     * candidate ranks at {@link #size()} (worst). The observer lets group rows classify
     * hulls against the observer's own seat.
     */
    public int rank(AbstractUnit observer, LivingEntity candidate) {
        // The candidate and its root are ranked separately and the lower index wins. A rider of a
        // ranked hull ranks at least as high as the hull's row.
        int best = livingRank.computeIfAbsent(candidate.m_6095_(), t -> firstMatch(t, true));
        Entity root = candidate.m_20201_();
        if (root != candidate) {
            best = Math.min(best, hullRank.computeIfAbsent(root.m_6095_(), t -> firstMatch(t, false)));
        }
        // Group rows are never memoised because they depend on the observer and on per-entity
        // state.
        if (groupIndex.isEmpty()) return best;
        for (Map.Entry<StackEntry.Group, Integer> g : groupIndex.entrySet()) {
            // Only groups that would beat the current best are tested, which skips the costly
            // inGroup call. For example, with best = 3 a group at index 5 is never evaluated.
            if (g.getValue() < best && inGroup(observer, candidate, g.getKey())) {
                best = g.getValue();
            }
        }
        return best;
    }

    /** Index of the first priority row matching {@code type}, or {@link #size()} if none. */
    private int firstMatch(EntityType<?> type, boolean living) {
        for (int i = 0; i < priority.size(); i++) {
            if (matches(priority.get(i), type, living)) {
                return i;
            }
        }
        // Returning size() keeps "no match" equal to the worst rank.
        return priority.size();
    }

    /** Specificity of the strongest row in {@code rows} matching {@code type}, 0 if none. */
    private static int mostSpecific(List<StackEntry> rows, EntityType<?> type) {
        int best = 0;
        for (StackEntry e : rows) {
            // A row needs strictly higher specificity to replace the best, so on a tie the earlier
            // row wins. Rows with specificity 0 or less never count.
            if (e.specificity() > best && matches(e, type, true)) best = e.specificity();
        }
        return best;
    }

    private static boolean matches(StackEntry e, EntityType<?> type, boolean living) {
        // May be null for an unregistered type. TYPE and MOD rows then never match.
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        return switch (e.kind()) {
            case TYPE -> id != null && id.toString().equals(e.value());
            case MOD -> id != null && id.m_135827_().equals(e.value());
            // CATEGORY rows apply only to living candidates, never to hull types.
            case CATEGORY -> living && type.m_20674_().m_21607_().equals(e.value());
            case TAG -> {
                // A malformed tag string yields null and the row never matches.
                ResourceLocation tag = ResourceLocation.m_135820_(e.value());
                yield tag != null && type.m_204039_(TagKey.m_203882_(Registries.f_256939_, tag));
            }
            case GROUP -> false; // groups live in groupIndex, not the per-type ranks
        };
    }

    /** The runtime side of the Groups vocabulary. A group with no match here is never true. */
    public static boolean inGroup(AbstractUnit observer, LivingEntity candidate, StackEntry.Group group) {
        Entity root = candidate.m_20201_();
        // Order matters: SBW hulls first, then LV hulls, then everything else. A mounted candidate
        // can therefore never be TROOPS or HEAVY_CREATURE.
        if (root instanceof VehicleEntity hull) {
            return switch (group) {
                case PLAYERS -> candidate instanceof Player;
                case AIRCRAFT -> {
                    var engine = HullFacts.engineType(hull);
                    yield engine == com.atsuishio.superbwarfare.data.vehicle.subdata.EngineType.HELICOPTER
                            || engine == com.atsuishio.superbwarfare.data.vehicle.subdata.EngineType.AIRCRAFT;
                }
                case EMPLACEMENTS -> HullFacts.engineType(hull) == com.atsuishio.superbwarfare.data.vehicle.subdata.EngineType.FIXED;
                case HARD_ARMOUR -> hullClass(observer, hull) == TargetClass.HARD_ARMOUR;
                case LIGHT_ARMOUR -> hullClass(observer, hull) == TargetClass.LIGHT_ARMOUR;
                // A hull that classifies as TROOPS is what counts as an unarmoured vehicle.
                case UNARMOURED_VEHICLE -> hullClass(observer, hull) == TargetClass.TROOPS;
                default -> false;
            };
        }
        if (root != candidate && LvCompat.isLvHull(root)) {
            return switch (group) {
                case PLAYERS -> candidate instanceof Player;
                case HARD_ARMOUR -> LvCompat.isArmouredHull(root);
                case UNARMOURED_VEHICLE -> !LvCompat.isArmouredHull(root);
                default -> false;
            };
        }
        return switch (group) {
            case PLAYERS -> candidate instanceof Player;
            case TROOPS -> candidate instanceof AbstractUnit;
            case HEAVY_CREATURE -> isHeavyCreature(candidate);
            default -> false;
        };
    }

    private static boolean isHeavyCreature(LivingEntity candidate) {
        // Players and units are never heavy creatures, and a tripod always is, whatever its
        // toughness.
        if (candidate instanceof Player || candidate instanceof AbstractUnit) return false;
        if (TripodCompat.isTripod(candidate)) return true;
        return !MobToughness.isSoft(candidate);
    }

    /** The hull class the observer's own armed seat makes of {@code target}. */
    private static TargetClass hullClass(AbstractUnit observer, VehicleEntity target) {
        if (observer.m_20202_() instanceof VehicleEntity own) {
            int seat = observerSeat(own, observer);
            if (seat >= 0) {
                PenetrationCard.Card card = PenetrationCard.of(own, seat, SeatLoadout.of(own, seat), target);
                if (card != null) return TargetClass.ofHull(card.mgFraction(), card.otherRoundHurts());
            }
        }
        // No card: fall back to the target's reference armour fraction.
        double fraction = PenetrationCard.referenceFraction(target);
        return TargetClass.ofHull(fraction, true);
    }

    /** The unit's own seat if it is armed, otherwise the seat with the most weapons (-1 if none). */
    public static int observerSeat(VehicleEntity hull, AbstractUnit unit) {
        int own = hull.getSeatIndex(unit);
        // When the unit has no seat index (-1), weaponCount gives 0 and the scan below runs.
        if (weaponCount(hull, own) > 0) return own;
        int best = -1, most = 0;
        // At least seat 0 is scanned, even when the hull reports no passenger slots.
        int seats = Math.max(1, hull.getMaxPassengers());
        for (int s = 0; s < seats; s++) {
            int n = weaponCount(hull, s);
            // Strict > keeps the lowest seat on ties. Unarmed seats are never chosen, so -1 means
            // no seat is armed.
            if (n > most) { most = n; best = s; }
        }
        return best;
    }

    private static int weaponCount(VehicleEntity hull, int seat) {
        if (seat < 0) return 0;
        try {
            var info = hull.getSeat(seat);
            return info == null || info.weapons() == null ? 0 : info.weapons().size();
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * Whether the observer can plausibly damage {@code candidate}. Only SBW hulls are
     * tested: mounted crews by their seat's penetration card, dismounted ones by anti-armour
     * weapons or the hull's reference armour fraction. Everything else counts as hurtable.
     */
    public static boolean canHurt(AbstractUnit observer, LivingEntity candidate) {
        Entity root = candidate.m_20201_();
        if (root instanceof VehicleEntity hull) {
            // An observer riding an LV hull is never filtered.
            if (LvCompat.isLvHull(observer.m_20202_())) return true;
            if (!(observer.m_20202_() instanceof VehicleEntity own)) {
                if (SmallArmsSupport.holdsAntiArmor(observer)) return true;
                double fraction = PenetrationCard.referenceFraction(hull);
                // An unknown armour fraction (NaN) counts as hurtable. For example, 0.04 counts as
                // unhurtable for a dismounted observer without anti-armour, while 0.05 counts as
                // hurtable.
                return Double.isNaN(fraction) || fraction >= TargetClass.NO_EFFECT_FRACTION;
            }
            int seat = observerSeat(own, observer);
            if (seat < 0) return true; // no armed seat to test with
            PenetrationCard.Card card = PenetrationCard.of(own, seat, SeatLoadout.of(own, seat), hull);
            if (card == null) return true; // unknown loadout
            // Any positive damage entry means some round can hurt it.
            for (double d : card.damage()) if (d > 0.0) return true;
            return false;
        }
        return true;
    }

    /** The ceiling of the soft rank penalty, read from config; 4.0 before the config is loaded. */
    public static double maxFactor() {
        try {
            return SewvConfig.TARGET_STACK_MAX_FACTOR.get();
        } catch (Throwable unbaked) {
            return 4.0;
        }
    }

    /**
     * Ranks raw {@code targets} for {@code observer}: {@link #rank}/{@link #canHurt} and the
     * crew's focus target feed {@link TargetRanker}'s preference sort.
     */
    public static List<TargetRanker.Candidate<LivingEntity>> rank(AbstractUnit observer,
            List<LivingEntity> targets, ToDoubleFunction<LivingEntity> dist) {
        List<TargetRanker.Candidate<LivingEntity>> out = new ArrayList<>(targets.size());
        TargetStack stack = forUnit(observer);
        // Without a faction every rank and the size are 0, so the stack has no effect on the sort.
        int size = stack == null ? 0 : stack.size();
        // The null check must come first, because comparing a null Integer with an int would throw
        // on unboxing.
        Integer focus = CrewAssignment.priorityTargetId(observer.m_19879_());
        Doctrine doctrine = Doctrine.forCrew(observer);
        for (LivingEntity e : targets) {
            int r = stack == null ? 0 : stack.rank(observer, e);
            // The doctrine's armour preference biases the score toward or away from hulls.
            boolean armour = VehicleWeapons.classifyTarget(e) == VehicleWeapons.TargetCategory.VEHICLE;
            out.add(new TargetRanker.Candidate<>(e, e.m_19879_(),
                    dist.applyAsDouble(e) * DoctrineKnobs.rankBias(doctrine, armour),
                    r, canHurt(observer, e), focus != null && focus == e.m_19879_()));
        }
        // Sorts in place, so the returned list is already in preference order.
        TargetRanker.sort(out, size, maxFactor());
        return out;
    }

    private static List<StackEntry> parseAll(List<String> rows) {
        List<StackEntry> out = new ArrayList<>(rows.size());
        for (String raw : rows) {
            StackEntry e = StackEntry.parse(raw);
            if (e != null) out.add(e);
        }
        // Unmodifiable. If every row fails to parse, the stack is empty and size() is 0.
        return List.copyOf(out);
    }
}
