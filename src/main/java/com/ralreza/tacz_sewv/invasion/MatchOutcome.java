package com.ralreza.tacz_sewv.invasion;

/**
 * The match verdict rule, pure and side-effect-free. Primary criterion: a side
 * that occupies while the other does not wins. Otherwise the higher point
 * total decides. Both equal: a draw.
 */
public final class MatchOutcome {
    private MatchOutcome() {}

    public enum Result { TEAM_A, TEAM_B, TIE }

    /** Which rule decided the verdict. */
    public enum Reason { OCCUPATION, POINTS, TIE }

    public record Verdict(Result result, Reason reason) {}

    public static Verdict decide(boolean aOccupies, boolean bOccupies, int pointsA, int pointsB) {
        // Occupation outranks points: a side occupying alone wins even with 0 points against 50.
        if (aOccupies != bOccupies) {
            return new Verdict(aOccupies ? Result.TEAM_A : Result.TEAM_B, Reason.OCCUPATION);
        }
        // Reached only when both sides or neither side occupies.
        if (pointsA != pointsB) {
            return new Verdict(pointsA > pointsB ? Result.TEAM_A : Result.TEAM_B, Reason.POINTS);
        }
        return new Verdict(Result.TIE, Reason.TIE);
    }
}
