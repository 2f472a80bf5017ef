package com.ralreza.tacz_sewv.invasion.force;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.RandomSource;

/**
 * The infantry configuration of a {@link BaseForce}: no infantry, a fixed
 * headcount, or a headcount rolled from a min–max interval, and whether
 * infantry may capture points.
 */
public final class InfantrySpec {
    /** Hard ceiling on a headcount. */
    public static final int MAX = 64;

    /**
     * Ordinals are sent by write(), so both sides must share this order.
     */
    public enum Mode {
        /** No infantry. */
        NONE,
        /** Rolled uniformly from {@code [min, max]}. */
        RANDOM,
        /** Exactly {@link #fixed} infantrymen. */
        FIXED;

        public static Mode fromOrdinal(int ordinal) {
            Mode[] vals = values();
            // floorMod wraps any int: -1 maps to FIXED, 3 to NONE.
            return vals[Math.floorMod(ordinal, vals.length)];
        }

        /** Lenient name decode: unknown or null → NONE. */
        public static Mode parse(String name) {
            try {
                return valueOf(name);
            } catch (IllegalArgumentException | NullPointerException e) {
                return NONE;
            }
        }
    }

    public Mode mode = Mode.NONE;
    /** {@link Mode#FIXED} headcount. */
    public int fixed = 8;
    /** {@link Mode#RANDOM} interval. */
    public int min = 4;
    public int max = 8;
    /** Whether infantry may capture points. */
    public boolean canCapture = true;

    public InfantrySpec copy() {
        InfantrySpec out = new InfantrySpec();
        out.mode = mode;
        out.fixed = fixed;
        out.min = min;
        out.max = max;
        out.canCapture = canCapture;
        return out;
    }

    /** Clamps all counts into {@code [0, MAX]}. */
    public void clamp() {
        // min may still exceed max after clamping; resolveCount and minimumCount order the pair
        // themselves.
        fixed = clampCount(fixed);
        min = clampCount(min);
        max = clampCount(max);
    }

    private static int clampCount(int n) {
        return Math.max(0, Math.min(MAX, n));
    }

    public boolean isEnabled() {
        return mode != Mode.NONE;
    }

    /** The headcount rolled for one spawn. */
    public int resolveCount(RandomSource random) {
        return switch (mode) {
            case NONE -> 0;
            case FIXED -> fixed;
            case RANDOM -> {
                // Bounds are ordered first, so min 8 with max 4 rolls like 4..8. The roll covers
                // hi - lo + 1 values, both ends included.
                int lo = Math.min(min, max);
                int hi = Math.max(min, max);
                yield lo + random.m_188503_(hi - lo + 1);
            }
        };
    }

    /** The smallest headcount this spec can produce. */
    public int minimumCount() {
        return switch (mode) {
            case NONE -> 0;
            case FIXED -> fixed;
            // Uses the same ordering as resolveCount, so this equals its lowest possible roll.
            case RANDOM -> Math.min(min, max);
        };
    }

    void save(CompoundTag tag) {
        tag.m_128359_("Mode", mode.name());
        tag.m_128405_("Fixed", fixed);
        tag.m_128405_("Min", min);
        tag.m_128405_("Max", max);
        tag.m_128379_("Captures", canCapture);
    }

    void load(CompoundTag tag) {
        // A missing or unknown Mode falls back to NONE.
        mode = Mode.parse(tag.m_128461_("Mode"));
        fixed = tag.m_128451_("Fixed");
        min = tag.m_128451_("Min");
        max = tag.m_128451_("Max");
        // A tag without Captures leaves capturing on; only a saved false turns it off.
        canCapture = !tag.m_128441_("Captures") || tag.m_128471_("Captures");
        clamp();
    }

    void write(FriendlyByteBuf buf) {
        buf.m_130130_(mode.ordinal());
        buf.m_130130_(fixed);
        buf.m_130130_(min);
        buf.m_130130_(max);
        buf.writeBoolean(canCapture);
    }

    void read(FriendlyByteBuf buf) {
        // The mode ordinal wraps instead of failing; the counts are clamped below.
        mode = Mode.fromOrdinal(buf.m_130242_());
        fixed = buf.m_130242_();
        min = buf.m_130242_();
        max = buf.m_130242_();
        canCapture = buf.readBoolean();
        clamp();
    }
}
