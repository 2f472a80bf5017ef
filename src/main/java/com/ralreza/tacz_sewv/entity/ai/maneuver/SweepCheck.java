package com.ralreza.tacz_sewv.entity.ai.maneuver;

/** Terrain predicate over one swept segment, given as four corner points.
    Returns true if the sweep is clear. */
@FunctionalInterface
public interface SweepCheck {
    /**
     * Each corner comes as its own array, and returning false marks the swept segment as blocked.
     */
    boolean clear(double[] c0, double[] c1, double[] c2, double[] c3, boolean rotating);
}
