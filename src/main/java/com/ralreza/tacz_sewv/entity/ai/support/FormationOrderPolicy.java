package com.ralreza.tacz_sewv.entity.ai.support;

import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;

/**
 * Rules for how orders are handled among formation members, as pure
 * functions of the facts.
 */
public final class FormationOrderPolicy {
    private FormationOrderPolicy() {}

    /** A body's standing in its formation at the instant an order lands. */
    public enum Role {
        /** Not in a formation. */
        NONE,
        /** Member of a player's formation. */
        PLAYER_MEMBER,
        /** Follows a leader. */
        FOLLOWER,
        /** Leads a formation. */
        LEADER
    }

    public enum Decision {
        /** The order applies to this body directly. */
        APPLY,
        /** The order is carried out with the formation kept. */
        CARRY,
        /** The formation is cleared. */
        CLEAR,
        /** The order goes to the leader instead. */
        ROUTE_TO_LEADER
    }

    /** What a body does with an order, given its role. */
    public static Decision decide(Role role, OrderType order) {
        // The switch covers every role, so a new role will not compile until it gets a decision
        // here.
        return switch (role) {
            case NONE -> Decision.APPLY;
            case FOLLOWER -> Decision.ROUTE_TO_LEADER;
            // Player formations survive only follow and move orders; any other order clears them.
            case PLAYER_MEMBER -> (order == OrderType.FOLLOW_COMMANDER
                            || order == OrderType.MOVE_TO_POSITION)
                    ? Decision.CARRY : Decision.CLEAR;
            case LEADER -> Decision.CARRY;
        };
    }

    /** The hold-fire state a follower takes from an order, or null when the
     * order doesn't change it. */
    public static Boolean followerHoldFire(OrderType order) {
        // The result is a boxed value that may be null, so callers must check it before unboxing.
        return switch (order) {
            case CEASE_FIRE -> Boolean.TRUE;
            case FREE_FIRE -> Boolean.FALSE;
            default -> null;
        };
    }

    /** A move order sets a fresh anchor. */
    public static boolean reheads(OrderType order) {
        return order == OrderType.MOVE_TO_POSITION;
    }

    /** The first commander's index, else the roll folded into range; -1 when
     * there is nobody. */
    public static int electIndex(boolean[] commander, int roll) {
        int n = commander.length;
        if (n == 0) return -1;
        for (int i = 0; i < n; i++) {
            if (commander[i]) return i;
        }
        return Math.floorMod(roll, n);
    }

    /**
     * The horizontal bearing from one point to another, snapped to the nearest
     * 45°. {@code NaN} when the two points coincide.
     */
    public static float bearingYaw(double fromX, double fromZ, double toX, double toZ) {
        double dx = toX - fromX;
        double dz = toZ - fromZ;
        // Points closer than 0.01 blocks (squared distance below 1e-4) have no bearing.
        if (dx * dx + dz * dz < 1.0e-4) return Float.NaN;
        // Bearing 0 faces +z and -90 faces +x; for example, (0,0) to (1,1) gives -45.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        return snapYaw(yaw);
    }

    public static float snapYaw(float yaw) {
        // Halves round up: 22.5 gives 45. A raw -200 snaps to -180 and is then folded to 180.
        float snapped = Math.round(yaw / 45.0f) * 45.0f;
        // Fold back into (-180, 180], +180 and -180 being one direction.
        snapped %= 360.0f;
        if (snapped <= -180.0f) snapped += 360.0f;
        if (snapped > 180.0f) snapped -= 360.0f;
        return snapped;
    }
}
