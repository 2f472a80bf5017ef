// Stand-in for the SEM mod's TacticalAiConfig (not served by any registry).
package net.nekoyuni.SimpleEnemyMod.config.common;

import net.minecraftforge.common.ForgeConfigSpec;

/** Tactical AI settings; values fall back to their defaults until the spec is loaded. */
public final class TacticalAiConfig {

    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.IntValue COVER_SEARCH_COOLDOWN_TICKS;
    public static final ForgeConfigSpec.BooleanValue ENABLE_LADDER_FALLBACK;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.push("tactical");
        COVER_SEARCH_COOLDOWN_TICKS = b.comment("Ticks between two cover searches of one unit")
                .defineInRange("coverSearchCooldownTicks", 40, 1, 1200);
        ENABLE_LADDER_FALLBACK = b.comment("Units route over ladders to reach higher targets")
                .define("enableLadderFallback", true);
        b.pop();
        SPEC = b.build();
    }

    private TacticalAiConfig() {}

    public static int coverSearchCooldownTicks() {
        return SPEC.isLoaded() ? COVER_SEARCH_COOLDOWN_TICKS.get() : COVER_SEARCH_COOLDOWN_TICKS.getDefault();
    }

    public static boolean ladderFallback() {
        return SPEC.isLoaded() ? ENABLE_LADDER_FALLBACK.get() : ENABLE_LADDER_FALLBACK.getDefault();
    }
}
