package com.ralreza.tacz_sewv.entity.ai.core.gunnery;

import java.util.List;

import javax.annotation.Nullable;

/**
 * The round sorter and fire command. It turns a {@link TargetClass} plus each round's
 * {@link PenetrationCard.Card card damage} and live gates into one round to fire.
 *
 * <p>Each class has a short order of round kinds. The order is walked in three passes:</p>
 * <ul>
 *   <li>a chambered, usable round of a regular entry;</li>
 *   <li>a usable round of a regular entry that needs an ammo change;</li>
 *   <li>a chambered, usable round of a last-resort entry.</li>
 * </ul>
 * <p>Within one kind the option with the highest card damage wins.</p>
 */
public final class FireCommand {

    /** One round to put in front of the ranking step: its card score plus the live gates. */
    public record Option(Round round, boolean chambered, boolean usable, double cardDamage,
                         @Nullable String why) {}

    /** The chosen option and the pass (1 to 3) that picked it. */
    public record Pick(Option option, int step) {
        /** True when the picked round is not the one already in the chamber. */
        public boolean ammoChange() {
            // Only pass 2 takes unchambered rounds, so this is true exactly when step is 2.
            return !option.chambered();
        }
    }

    /** One line of an order: a round kind, and whether it is a last resort. */
    public record Entry(Round.Kind kind, boolean lastResort) {}

    /* ---------------------------------------------------------------------------------------
     * The orders.
     * ------------------------------------------------------------------------------------- */

    /** Soft targets: coax first, then grapeshot, then HE. */
    private static final List<Entry> TROOPS = List.of(
            new Entry(Round.Kind.COAX, false),
            new Entry(Round.Kind.GRAPESHOT, false),
            new Entry(Round.Kind.HE, false));

    /** Hard armour: the penetrator first, then a missile, then a shaped charge. */
    private static final List<Entry> HARD_ARMOUR = List.of(
            new Entry(Round.Kind.PENETRATOR, false),
            new Entry(Round.Kind.MISSILE, false),
            new Entry(Round.Kind.HEAT, false));

    /** Light armour and heavy creatures: HE before HEAT; missile and coax only as a last resort. */
    private static final List<Entry> LIGHT = List.of(
            new Entry(Round.Kind.HE, false),
            new Entry(Round.Kind.HEAT, false),
            new Entry(Round.Kind.MISSILE, true),
            new Entry(Round.Kind.COAX, true));

    /** Half-angle fallback when a grapeshot round carries no spread figure of its own. */
    public static final double DEFAULT_CONE_DEG = 5.0;

    private FireCommand() {}

    /** The preference list for a class. Unscored targets get an empty list. */
    public static List<Entry> listFor(TargetClass cls) {
        // The switch has no default, so adding a TargetClass constant stops this compiling until
        // it is mapped here.
        return switch (cls) {
            case UNSCORED -> List.of();
            case TROOPS -> TROOPS;
            // Heavy creatures use the light-armour order: HE, then HEAT, then missile or coax as a
            // last resort.
            case HEAVY_CREATURE -> LIGHT;
            case LIGHT_ARMOUR -> LIGHT;
            case HARD_ARMOUR -> HARD_ARMOUR;
        };
    }

    /**
     * The sorter. {@code options} is whatever the gunner could put in the chamber this beat; null
     * means nothing the order asked for is loaded and available — the crew keeps the gun it has.
     */
    @Nullable
    public static Pick decide(TargetClass cls, List<Option> options) {
        // UNSCORED gives an empty list, so all three passes skip and the result is null.
        List<Entry> list = listFor(cls);
        // Pass 1 — a chambered round on the list: firing now, spending nothing.
        for (Entry e : list) {
            if (e.lastResort()) {
                continue;
            }
            // A chambered round of a later entry still beats a better-ranked entry that needs an
            // ammo change.
            Option o = best(options, e.kind(), true);
            if (o != null) {
                return new Pick(o, 1);
            }
        }
        // Pass 2 — a round on the list that needs an ammo change.
        for (Entry e : list) {
            if (e.lastResort()) {
                continue;
            }
            Option o = best(options, e.kind(), false);
            if (o != null) {
                return new Pick(o, 2);
            }
        }
        // Pass 3 — last-resort entries, chambered rounds only.
        for (Entry e : list) {
            if (!e.lastResort()) {
                continue;
            }
            Option o = best(options, e.kind(), true);
            if (o != null) {
                return new Pick(o, 3);
            }
        }
        // Also reached when options is empty or every option is unusable.
        return null;
    }

    /** Best-scoring usable option of one kind at one chamber state; ties go to the first. */
    @Nullable
    private static Option best(List<Option> options, Round.Kind kind, boolean chambered) {
        Option best = null;
        for (Option o : options) {
            if (o.round().kind() != kind || o.chambered() != chambered || !o.usable()) {
                continue;
            }
            // Strict greater-than keeps the first of equal scores. With no card every score is
            // 0.0, so the earliest option in loadout order wins.
            if (best == null || o.cardDamage() > best.cardDamage()) {
                best = o;
            }
        }
        return best;
    }

    /** True if a grapeshot volley on a {@code range} shot lands inside {@code bodyWidth}. */
    public static boolean inCone(double range, double spreadDeg, double bodyWidth) {
        // A spread of zero or less uses the default. At 5 degrees and range 20, the offset is 20 ×
        // tan(5°) ≈ 1.75, so a body at least 1.75 wide is in the cone.
        double half = spreadDeg > 0.0 ? spreadDeg : DEFAULT_CONE_DEG;
        return range * Math.tan(Math.toRadians(half)) <= bodyWidth;
    }
}
