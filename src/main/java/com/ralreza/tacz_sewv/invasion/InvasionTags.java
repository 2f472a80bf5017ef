package com.ralreza.tacz_sewv.invasion;

/** NBT tags stamped on invasion-spawned entities. */
public final class InvasionTags {
    /** The team the entity fights for. */
    public static final String TEAM = "sewv:invasion_team";
    /** Position of the spawning team base. */
    public static final String SPAWN = "sewv:invasion_spawn";
    /** Position of the associated team base. */
    public static final String BASE = "sewv:invasion_base";
    /** Marks an invasion-managed AI actor. */
    public static final String AI = "sewv:invasion_ai";
    /** The owning PMC's scoreboard team. */
    public static final String PMC_OWNER_TEAM = "sewv:pmc_owner_team";
    /** The enemy scoreboard teams at spawn time. */
    public static final String ENEMIES = "sewv:invasion_enemies";
    /** {@link com.ralreza.tacz_sewv.invasion.force.ForceKind} key of the entity. */
    public static final String KIND = "sewv:invasion_kind";
    /** Whether the entity takes part in captures. */
    public static final String CAPTURES = "sewv:invasion_captures";

    /**
     * Holds constants only; the private constructor blocks instances.
     */
    private InvasionTags() {}
}
