package com.ralreza.tacz_sewv.client;

import com.ralreza.tacz_sewv.entity.ai.utility.Doctrine;

import java.util.Arrays;

/**
 * Client copy of the player's doctrine: whether one is set, its axis values and
 * the point budget, plus the last preview received for a set of axes.
 */
public final class DoctrineClient {
    private DoctrineClient() {}

    private static volatile boolean has;
    private static volatile int[] axes = new int[Doctrine.Axis.VALUES.length];
    private static volatile int budget = 20;

    public static void accept(boolean hasDoctrine, int[] savedAxes, int pointBudget) {
        // Copy the arrays so later changes by the caller do not alter the stored state.
        axes = savedAxes.clone();
        // The budget is at least 1, even if the value received is zero or negative.
        budget = Math.max(1, pointBudget);
        // Written last: a reader that sees the new flag through this volatile write also sees the
        // new axes and budget.
        has = hasDoctrine;
    }

    public static void clear() {
        has = false;
        axes = new int[Doctrine.Axis.VALUES.length];
        budget = 20;
    }

    public static boolean has() {
        return has;
    }

    public static int[] axes() {
        // Hands out a copy, so callers cannot change the stored axes.
        return axes.clone();
    }

    public static int budget() {
        return budget;
    }


    private static volatile int[] previewAxes = new int[0];
    private static volatile byte[] previewActions = new byte[0];
    private static volatile byte[] previewConfidence = new byte[0];

    public static void acceptPreview(int[] forAxes, byte[] actions, byte[] confidence) {
        previewAxes = forAxes.clone();
        previewActions = actions.clone();
        previewConfidence = confidence.clone();
    }

    /** Whether the preview was computed for these axes. */
    public static boolean previewMatches(int[] axesNow) {
        // Before any preview arrives, this matches only an empty axes array.
        return Arrays.equals(previewAxes, axesNow);
    }

    public static byte[] previewActions() { return previewActions; }

    public static byte[] previewConfidence() { return previewConfidence; }
}
