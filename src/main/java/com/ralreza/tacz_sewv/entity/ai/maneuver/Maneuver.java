package com.ralreza.tacz_sewv.entity.ai.maneuver;

/**
 * A maneuver: a sequence of drive segments, each with a direction (forward
 * when positive), a turn side and a sweep angle, plus its score and ticks.
 */
public record Maneuver(int[] dirs, boolean[] left, double[] sweep,
                       double score, double ticks) {

    /** The same maneuver with every turn side flipped. */
    public Maneuver mirrored() {
        // Only the turn sides change; dirs and sweep are cloned, so the result shares no arrays
        // with this maneuver.
        boolean[] l = new boolean[left.length];
        for (int i = 0; i < l.length; i++) l[i] = !left[i];
        return new Maneuver(dirs.clone(), l, sweep.clone(), score, ticks);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < dirs.length; i++) {
            if (i > 0) sb.append(' ');
            // A segment prints as direction, side and whole degrees, such as "FL90". Any dirs
            // value of zero or less prints as R.
            sb.append(dirs[i] > 0 ? 'F' : 'R').append(left[i] ? 'L' : 'R')
              .append(Math.round(StrictMath.toDegrees(sweep[i])));
        }
        return sb.append(" score=").append(score).append(" ticks=").append(ticks).toString();
    }
}
