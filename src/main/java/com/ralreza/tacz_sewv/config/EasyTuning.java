package com.ralreza.tacz_sewv.config;

/**
 * Hardcoded Easy-mode tuning: multipliers, offsets and floors, plus small helpers that apply them.
 */
public final class EasyTuning {

    private EasyTuning() {}

    // --- Rate multipliers (slower fire / reload / attack / movement) ---

    /** Fire intervals ×this, with a floor in ticks. */
    public static final double FIRE_INTERVAL_MULT = 3.0;
    public static final int FIRE_INTERVAL_FLOOR_TICKS = 6;
    public static final double COOLDOWN_MULT = 3.0;
    public static final int HESITATION_FLOOR_TICKS = 60;
    /** Angular spread ×this with a degree floor. */
    public static final double SPREAD_MULT = 3.0;
    public static final double SPREAD_FLOOR_DEG = 12.0;
    /** Crew-served reload ×this. */
    public static final double CREW_SERVED_RELOAD_MULT = 2.5;
    /** Artillery per-shot cooldown ×this. */
    public static final double INDIRECT_COOLDOWN_MULT = 2.5;
    /** Artillery shell dispersion ×this. */
    public static final double INDIRECT_DISPERSION_MULT = 3.0;
    /** Turret traverse multiplier for AI-driven turrets. */
    public static final float AI_TURRET_TRAVERSE_MULT = 0.5f;
    /** Turret traverse multiplier. */
    public static final float TURRET_TRAVERSE_MULT = 0.7f;
    /** Drive thrust ×this. */
    public static final float DRIVE_THRUST_MULT = 0.65f;
    /** AI path cadence ×this. */
    public static final double PATH_CADENCE_MULT = 2.0;
    /** Scan interval ×this + radius ×this. */
    public static final double SCAN_INTERVAL_MULT = 2.0;
    /**
     * A value of 2/3 shrinks the scan radius by a third, for example 30 becomes 20.
     */
    public static final double SCAN_RADIUS_MULT = 2.0 / 3.0;

    // --- Information / tactics ---

    public static final double CONFIDENCE_MALUS = 25.0;
    /** Action-bias additions (utility score is higher-better). */
    public static final double BIAS_RETREAT = 12.0;
    public static final double BIAS_DEPLOY_SMOKE = 10.0;
    /**
     * Negative biases lower the score of an action, so advancing and flanking are chosen less
     * often.
     */
    public static final double BIAS_ADVANCE = -12.0;
    public static final double BIAS_FLANK = -8.0;

    // --- Force / world ---

    public static final double FORCE_BALANCE_MULT = 0.6;
    public static final double MIN_PLAY_TICKS_MULT = 2.0;
    public static final int AT_POST_RELOAD_TICKS = 40;
    public static final int AT_AIM_TICKS = 50;

    // --- Infantry ---

    /** Rifle spread floor (deg). */
    public static final float RIFLE_SPREAD_FLOOR_DEG = 5.0f;
    /** Inclusive burst length range. */
    public static final int RIFLE_BURST_MIN = 2;
    /**
     * Both ends are inclusive, so a burst is 2 or 3 shots.
     */
    public static final int RIFLE_BURST_MAX = 3;
    /** Inclusive cooldown range between bursts, ticks. */
    public static final int RIFLE_BURST_COOLDOWN_MIN = 40;
    public static final int RIFLE_BURST_COOLDOWN_MAX = 60;
    /** Reaction delay range, ticks. */
    public static final int RIFLE_REACTION_MIN = 30;
    public static final int RIFLE_REACTION_MAX = 50;
    /** Retreat threshold as a fraction of max health. */
    public static final double RETREAT_HEALTH_FRACTION = 0.6;
    /** Hostile unit max health ×this. */
    public static final double HOSTILE_HEALTH_MULT = 0.7;

    // --- Player output / survivability ---

    /** Player bullet damage ×this. */
    public static final float INFANTRY_BULLET_MULT = 0.6f;
    /** Suppression multiplier vs hostile fire. */
    public static final float SUPPRESSION_HOSTILE_MULT = 1.5f;
    /** Suppression multiplier vs friendly fire. */
    public static final float SUPPRESSION_FRIENDLY_MULT = 0.5f;

    public static final double ACQUISITION_MULT = 2.0;

    // --- Grenades ---

    /** Grenades are not thrown at targets closer than this. */
    public static final double GRENADE_MIN_RANGE = 6.0;
    public static final float GRENADE_INACCURACY = 12.0f;
    public static final int GRENADE_FRAG_CAP = 1;
    public static final int GRENADE_RGO_CAP = 0;

    // --- Explosions / damage caps ---

    public static final float EXPLOSION_EXTRA_MULT = 0.5f;
    /** Damage taken by PMC units ×this. */
    public static final float PMC_DAMAGE_TAKEN = 0.6f;
    /** PMC unit max health ×this. */
    public static final double PMC_HEALTH_MULT = 1.5;
    public static final float VEHICLE_HIT_CAP = 4.0f;
    public static final float FRIENDLY_HULL_DAMAGE_MULT = 0.5f;

    // --- Misc ---

    public static final int RESPAWN_GRACE_TICKS = 1200;
    public static final double HIGHLIGHT_RADIUS = 96.0;
    public static final int HIGHLIGHT_GLOW_TICKS = 40;
    public static final double EVENT_COOLDOWN_MULT = 2.0;
    public static final double SQUAD_SIZE_MULT = 0.6;
    public static final int SQUAD_SIZE_MIN = 2;

    /** Scaled fire interval, never below the floor; the natural interval counts as at least 1 tick. */
    public static int fireInterval(int naturalTicks) {
        // A natural interval of 0 counts as 1, which scales to 3 and is raised to the floor of 6.
        // A natural interval of 4 becomes 12.
        return Math.max(FIRE_INTERVAL_FLOOR_TICKS, (int) Math.ceil(Math.max(1, naturalTicks) * FIRE_INTERVAL_MULT));
    }

    public static int scaleTicks(int base, double mult) {
        // The result is rounded up, so 5 × 2/3 = 3.33 becomes 4. A base of zero or below gives a
        // result of zero or below.
        return (int) Math.ceil(base * mult);
    }

    public static double spread(double configured) {
        // A configured spread of 3 scales to 9 and is raised to the 12-degree floor. A spread of 5
        // becomes 15.
        return Math.max(configured * SPREAD_MULT, SPREAD_FLOOR_DEG);
    }

    /** Squads at or below the minimum keep their size. */
    public static int squadSize(int base) {
        // Sizes of 2 or less are returned as they are, including 0 and negative values.
        if (base <= SQUAD_SIZE_MIN) {
            return base;
        }
        // The result is rounded to the nearest size and never drops below 2. A size of 3 gives
        // round(1.8) = 2, 4 gives round(2.4) = 2, and 10 gives 6.
        return Math.max(SQUAD_SIZE_MIN, (int) Math.round(base * SQUAD_SIZE_MULT));
    }

    public static double actionBias(String action) {
        // The match is case-sensitive and any unknown action gets 0. A switch on a null String
        // throws NullPointerException.
        switch (action) {
            case "RETREAT":
                return BIAS_RETREAT;
            case "DEPLOY_SMOKE":
                return BIAS_DEPLOY_SMOKE;
            case "ADVANCE":
                return BIAS_ADVANCE;
            case "FLANK_LEFT":
            case "FLANK_RIGHT":
                return BIAS_FLANK;
            default:
                return 0.0;
        }
    }
}
