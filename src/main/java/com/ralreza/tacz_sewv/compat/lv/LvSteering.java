package com.ralreza.tacz_sewv.compat.lv;

/**
 * Pure translation of the SEWV driving inputs into LV's per-kind controls. No LV/Minecraft types —
 * unit-testable.
 *
 * <ul>
 *   <li><b>WHEELED</b>: the inputs map 1:1; when the driver gave no direction this tick the handbrake is
 *       set.</li>
 *   <li><b>TRACKED</b>: W/S is thrust, and A/D are swapped when exactly one of "reverse held" and
 *       "moving astern" holds.</li>
 *   <li><b>VESSEL</b>: the inputs map 1:1, no handbrake.</li>
 * </ul>
 */
public final class LvSteering {
    private LvSteering() {}

    /** Resolved controls in LV vocabulary. {@code handbrake} is only ever set for {@link Kind#WHEELED}. */
    public record Keys(boolean forward, boolean backward, boolean left, boolean right, boolean handbrake) {}

    /** LV drive kinds collapsed to the three control schemes SEWV cares about. */
    public enum Kind { WHEELED, TRACKED, VESSEL }

    /** Forward speed below minus this value counts as moving astern. */
    static final double ASTERN_EPSILON = 0.001D;

    public static Keys translate(Kind kind, boolean forward, boolean back, boolean left, boolean right,
                                 double forwardSpeed) {
        // The switch is exhaustive over Kind, so adding a kind forces a new case here.
        return switch (kind) {
            case WHEELED -> {
                // A driver who gave no direction this tick is holding the brake.
                boolean brake = !forward && !back && !left && !right;
                yield new Keys(forward, back, left, right, brake);
            }
            case TRACKED -> {
                // Only speeds below -0.001 count as astern, so tiny negative drift near standstill
                // never flips the steering.
                boolean rolling = forwardSpeed < -ASTERN_EPSILON;
                // This is an exclusive-or. With back held and speed -0.5, both are true, so there
                // is no swap. With back held and speed 0, only one is true, so A and D swap.
                boolean reverse = back != rolling;
                // Swap left/right when reversing against the rolling direction.
                yield new Keys(forward, back, reverse ? right : left, reverse ? left : right, false);
            }
            case VESSEL    -> new Keys(forward, back, left, right, false);
        };
    }
}
