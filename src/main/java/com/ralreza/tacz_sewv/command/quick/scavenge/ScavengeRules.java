package com.ralreza.tacz_sewv.command.quick.scavenge;

/**
 * The scavenge arithmetic, free of live-game types.
 */
public final class ScavengeRules {
    private ScavengeRules() {}

    /** What a haul may still take: {@code cap} minus what is carried, never negative. */
    public static int remaining(final int cap, final int carried) {
        // A negative carried counts as 0: cap 10 with 12 carried gives 0, with -3 carried gives
        // 10.
        return Math.max(0, cap - Math.max(0, carried));
    }

    /**
     * True when every stack is non-empty and at least at its maximum.
     */
    public static boolean pocketsFull(final int[] counts, final int[] maxes) {
        for (int i = 0; i < counts.length; i++) {
            // An empty stack always fails, even when its max is 0 or less; an empty array counts
            // as full.
            if (counts[i] <= 0 || counts[i] < maxes[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * The amount a source actually yields: what is asked, bounded by what it has left after
     * existing reservations.
     */
    public static int planned(final int wanted, final int available, final int reserved) {
        // Want 8, available 5, reserved 2 gives 3; reservations above what is available give 0.
        return Math.max(0, Math.min(wanted, available - Math.max(0, reserved)));
    }

    /** Strictly-better rule for armour: no worse in defence or durability, and better in at least one. */
    public static boolean dominates(final int defense, final int durability,
                                    final int wornDefense, final int wornDurability) {
        // Equal in both is not better: (3, 100) against (3, 100) is false, and so is (4, 80)
        // against (3, 100).
        return defense >= wornDefense && durability >= wornDurability
            && (defense > wornDefense || durability > wornDurability);
    }

    /** The next stage, or {@code null} after the last. */
    public static ScavengeStage next(final ScavengeStage stage) {
        ScavengeStage[] all = ScavengeStage.values();
        // Stages advance in ScavengeStage declaration order.
        int i = stage.ordinal() + 1;
        return i < all.length ? all[i] : null;
    }

}
