package com.ralreza.tacz_sewv.invasion;

import java.util.Set;

/** Pure capture logic for a team base, kept in world-free terms. */
public final class CaptureRules {
    private CaptureRules() {}

    public enum Outcome {
        /** Nobody is present. */
        RESET,
        /** Two or more teams are present. */
        CONTESTED,
        /** One team is present and already holds the base. */
        HELD,
        /** One team is present and does not hold the base. */
        ADVANCE
    }

    public record Step(Outcome outcome, String team) {}

    /**
     * @param assignedTeam the team currently holding the base (may be empty)
     * @param present      teams present inside the radius
     */
    public static Step step(String assignedTeam, Set<String> present) {
        // RESET and CONTESTED both carry an empty team, so no holder can be read from them.
        if (present.isEmpty()) return new Step(Outcome.RESET, "");
        if (present.size() >= 2) return new Step(Outcome.CONTESTED, "");
        String sole = present.iterator().next();
        // An empty assignedTeam never counts as held, so a lone team at an unowned base always
        // gets ADVANCE.
        if (!assignedTeam.isEmpty() && sole.equals(assignedTeam)) {
            return new Step(Outcome.HELD, sole);
        }
        return new Step(Outcome.ADVANCE, sole);
    }
}
