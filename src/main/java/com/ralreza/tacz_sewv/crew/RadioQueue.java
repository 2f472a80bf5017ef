package com.ralreza.tacz_sewv.crew;

/** Serialises one crew's callouts, so lines play one after another instead of overlapping.
 *
 *  Three tiers: soft, hard and urgent. Pending lines are kept highest tier first and each
 *  expires after a tier-specific wait. At most {@link #SLOTS} lines are pending; the arrays
 *  are allocated once. */
public final class RadioQueue {

    public static final int SOFT = 0;
    public static final int HARD = 1;
    public static final int URGENT = 2;

    static final int SLOTS = 2;

    /** Pause after the current line before the next one may start, in ticks. */
    private static final int[] GAP = {25, 10, 2};

    /** How long a pending line of each tier waits before it is dropped unheard, in ticks. */
    private static final int[] MAX_WAIT = {80, 100, 120};

    /** Plays the lines: {@code ready} says whether a line of a tier may start now, {@code play}
     *  starts one and returns its length in ticks. */
    public interface Sink {
        boolean ready(Object ctx, int tier);

        int play(Object ctx, int line, Object data);
    }

    /**
     * Long.MIN_VALUE means nothing has played yet. idleAt then returns it unchanged, so the first
     * line may start at once and adding a gap cannot overflow.
     */
    private long busyUntil = Long.MIN_VALUE;

    /** Group of the line last started; another line of that group is refused while it plays. */
    private int playingGroup = -1;

    private int count;
    private final int[] line = new int[SLOTS];
    private final int[] group = new int[SLOTS];
    private final int[] tier = new int[SLOTS];
    private final long[] expires = new long[SLOTS];
    private final Object[] payload = new Object[SLOTS];

    public int domain = -1;

    public boolean isEmpty() { return count == 0; }

    public static int gap(int tier) { return GAP[tier]; }

    public static int maxWait(int tier) { return MAX_WAIT[tier]; }

    /** Queues or plays a line for the given crew group. */
    public boolean offer(long now, int lineId, int groupId, int tierId, Object data, Object ctx, Sink sink) {
        /* A line of the same group is still on the air. */
        if (now < busyUntil && groupId == playingGroup) return false;

        /* At most one pending line per group; a higher tier replaces it. */
        for (int i = 0; i < count; i++) {
            if (group[i] != groupId) continue;
            // Equal or lower tiers are refused. A higher tier replaces the pending line and starts
            // a fresh wait.
            if (tierId <= tier[i]) return false;
            remove(i);
            insert(now, lineId, groupId, tierId, data);
            return true;
        }

        // A line starts at once only when nothing is pending, so it never jumps ahead of queued
        // lines.
        if (count == 0 && now >= idleAt(tierId) && sink.ready(ctx, tierId)) {
            start(now, lineId, groupId, data, ctx, sink);
            return true;
        }
        /* When full, the lowest-tier pending line makes room for a higher one. */
        if (count == SLOTS) {
            int victim = -1;
            for (int i = 0; i < count; i++) {
                // Strict < keeps the earliest of the lowest-tier entries, which is the oldest of
                // that tier.
                if (victim < 0 || tier[i] < tier[victim]) victim = i;
            }
            // An equal tier never evicts.
            if (tierId <= tier[victim]) return false;
            remove(victim);
        }
        insert(now, lineId, groupId, tierId, data);
        return true;
    }

    /** Starts the best pending line if the air has cleared, and sheds expired ones. */
    public void drain(long now, Object ctx, Sink sink) {
        // Walking backwards keeps the shift in remove from skipping entries.
        for (int i = count - 1; i >= 0; i--) {
            if (now >= expires[i]) remove(i);
        }
        // The head's tier sets the gap. With busyUntil 100, an urgent head may start at 102 and a
        // soft one at 125.
        if (count == 0 || now < idleAt(tier[0])) return;
        if (!sink.ready(ctx, tier[0])) return;

        int lineId = line[0];
        int groupId = group[0];
        Object data = payload[0];
        remove(0);
        start(now, lineId, groupId, data, ctx, sink);
    }

    public void clear() {
        // busyUntil and playingGroup are kept, so the line on air still blocks its group.
        for (int i = 0; i < count; i++) payload[i] = null;
        count = 0;
    }

    private long idleAt(int tierId) {
        return busyUntil == Long.MIN_VALUE ? Long.MIN_VALUE : busyUntil + GAP[tierId];
    }

    private void start(long now, int lineId, int groupId, Object data, Object ctx, Sink sink) {
        // A length below 1 still counts as one busy tick, so the group refusal in offer still
        // applies.
        busyUntil = now + Math.max(1, sink.play(ctx, lineId, data));
        playingGroup = groupId;
    }

    /** Keeps the queue highest tier first, oldest first within a tier. */
    private void insert(long now, int lineId, int groupId, int tierId, Object data) {
        int at = count;
        while (at > 0 && tier[at - 1] < tierId) at--;
        for (int i = count; i > at; i--) {
            line[i] = line[i - 1];
            group[i] = group[i - 1];
            tier[i] = tier[i - 1];
            expires[i] = expires[i - 1];
            payload[i] = payload[i - 1];
        }
        line[at] = lineId;
        group[at] = groupId;
        tier[at] = tierId;
        expires[at] = now + MAX_WAIT[tierId];
        payload[at] = data;
        count++;
    }

    private void remove(int at) {
        for (int i = at; i < count - 1; i++) {
            line[i] = line[i + 1];
            group[i] = group[i + 1];
            tier[i] = tier[i + 1];
            expires[i] = expires[i + 1];
            payload[i] = payload[i + 1];
        }
        count--;
        // The freed slot drops its payload reference.
        payload[count] = null;
    }

    int size() { return count; }

    int lineAt(int i) { return line[i]; }

    long busyUntil() { return busyUntil; }
}
