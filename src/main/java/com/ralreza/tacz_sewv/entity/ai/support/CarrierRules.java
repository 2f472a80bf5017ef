package com.ralreza.tacz_sewv.entity.ai.support;

/**
 * Pure gates of the air‑drop and carrier‑recall behaviours, kept free of
 * Minecraft types so they can be checked with plain values.
 */
public final class CarrierRules {
    private CarrierRules() {
    }

    /**
     * An air hull with at least two seats and no weapons on any seat.
     */
    public static boolean airCarrier(boolean air, int[] seatWeaponCounts) {
        // A null array or fewer than two seats never qualifies.
        if (!air || seatWeaponCounts == null || seatWeaponCounts.length < 2) return false;
        for (int n : seatWeaponCounts) if (n != 0) return false;
        return true;
    }

    /**
     * True if any seat is neither a crew seat nor a climb seat.
     */
    public static boolean hasCargoSeat(boolean[] crew, boolean[] climb) {
        // crew and climb are parallel arrays, and climb must be at least as long as crew. Empty
        // arrays give false.
        for (int i = 0; i < crew.length; i++) {
            if (!crew[i] && !climb[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Air‑drop fires only against armour, with a cargo seat, a healthy hull,
     * off cooldown, at or above the minimum altitude and within the
     * horizontal radius.
     */
    public static boolean airDropGate(
            boolean armourTarget, double horizDistSq, double radius,
            double agl, double minAltitude, boolean cargo, boolean healthy, boolean cooledDown) {
        // The distance arrives squared and is compared with radius² to avoid a square root.
        // Example: 2500 (50 blocks) ≤ 96² = 9216 passes. Altitude equal to the minimum also
        // passes.
        return armourTarget && cargo && healthy && cooledDown
                && agl >= minAltitude && horizDistSq <= radius * radius;
    }

    /**
     * On a rotor carrier against armour at or above the minimum altitude,
     * dropping the cargo outranks descending for a rappel.
     */
    public static boolean dropOutranksRappel(boolean rotorCarrier, boolean armourTarget, double agl, double minAltitude) {
        // The altitude bound is inclusive, matching airDropGate().
        return rotorCarrier && armourTarget && agl >= minAltitude;
    }

    /** Commander recall sweep: who on the ground gets (re)directed at the hull. */
    public static boolean recallEligible(
            boolean alive, boolean onFoot, boolean hasTarget, double distSq, double radius, boolean freeSeat) {
        // Same squared-distance convention. With radius 100, the limit is 10000, so 101² = 10201
        // fails. Any of the boolean gates failing overrides distance.
        return alive && onFoot && !hasTarget && freeSeat && distSq <= radius * radius;
    }

    /**
     * The recall disbands: nobody left ground‑side, OR the timeout, OR the
     * commander found a new target (fresh fight — give everyone back).
     */
    public static boolean recallDone(int stillComing, long now, long started, long timeout, boolean newTarget) {
        // The timeout is inclusive: elapsed exactly equal to timeout ends the recall. stillComing
        // of 0 covers both everyone seated and everyone lost.
        return stillComing == 0 || newTarget || now - started >= timeout;
    }

    /**
     * Assertions run under {@code -ea}. Stands alone without the Minecraft
     * bootstrap.
     */
    public static void selfCheck() {
        // airCarrier
        assert airCarrier(true, new int[]{0, 0, 0}) : "weaponless lift heli";
        // Any non-zero count on any seat disqualifies the hull, not just the pilot seat.
        assert !airCarrier(true, new int[]{0, 1, 0}) : "armed door gun";
        assert !airCarrier(true, new int[]{2, 0}) : "armed pilot";
        assert !airCarrier(true, new int[]{0}) : "single seat";
        assert !airCarrier(false, new int[]{0, 0}) : "ground hull";

        // hasCargoSeat — needs a non-climb free seat
        assert hasCargoSeat(new boolean[]{true, false}, new boolean[]{false, false});
        // The non-crew seat here is a climb seat, so no cargo seat exists.
        assert !hasCargoSeat(new boolean[]{true, false}, new boolean[]{false, true}) : "climb only";
        assert !hasCargoSeat(new boolean[]{true}, new boolean[]{false}) : "driver only";

        // airDropGate
        assert airDropGate(true, 2500, 96, 30, 25, true, true, true);
        assert !airDropGate(false, 2500, 96, 30, 25, true, true, true) : "infantry target";
        assert !airDropGate(true, 2500, 96, 20, 25, true, true, true) : "too low";
        // 120² = 14400 exceeds 96² = 9216.
        assert !airDropGate(true, 120 * 120, 96, 30, 25, true, true, true) : "too far";
        assert !airDropGate(true, 2500, 96, 30, 25, false, true, true) : "no cargo";

        // dropOutranksRappel
        assert dropOutranksRappel(true, true, 30, 25);
        // 10 is below the 25 minimum altitude.
        assert !dropOutranksRappel(true, true, 10, 25) : "low hover keeps the rappel";
        assert !dropOutranksRappel(true, false, 30, 25) : "infantry keeps the rappel";
        assert !dropOutranksRappel(false, true, 30, 25) : "armed heli keeps the rappel";

        // recallEligible
        assert recallEligible(true, true, false, 2500, 100, true);
        assert !recallEligible(true, true, true, 2500, 100, true) : "still fighting";
        assert !recallEligible(true, true, false, 101 * 101, 100, true) : "too far";
        assert !recallEligible(true, true, false, 2500, 100, false) : "no free seat";
        assert !recallEligible(false, true, false, 2500, 100, true) : "dead";
        assert !recallEligible(true, false, false, 2500, 100, true) : "already riding";

        // recallDone
        assert recallDone(0, 10, 0, 600, false) : "everyone back";
        // Elapsed 600 equals the 600 timeout, which exercises the inclusive bound.
        assert recallDone(2, 600, 0, 600, false) : "timeout";
        assert recallDone(2, 10, 0, 600, true) : "new target";
        assert !recallDone(2, 10, 0, 600, false);
    }
}
