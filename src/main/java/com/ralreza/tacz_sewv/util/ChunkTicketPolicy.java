package com.ralreza.tacz_sewv.util;

import java.util.Arrays;
import java.util.function.LongConsumer;

/**
 * The arithmetic behind {@link ChunkTicket} and {@link ChunkTicketCoverage},
 * kept free of Minecraft types.
 *
 * <p>The two margins answer different questions: <em>release</em> is how far
 * inside the entity-ticking radius a player must be before a held ticket is
 * suspended, <em>acquire</em> is how far inside it a player must stay to keep
 * a suspended ticket suspended. Release is always larger, which gives the
 * decision hysteresis.
 */
public final class ChunkTicketPolicy {

    private ChunkTicketPolicy() {}

    /** The vanilla entity-ticking radius in chunks: {@code simulationDistance - 2}, never negative. */
    public static int entityTickingRadius(int simulationDistance) {
        // For example, a simulation distance of 10 gives 8, and 1 gives 0.
        return Math.max(0, simulationDistance - 2);
    }

    /**
     * The suspension decision for one ticket, with hysteresis: a held ticket
     * suspends when the nearest player is within {@code radius - release}
     * chunks; a suspended one stays suspended while the player is within
     * {@code radius - acquire}. A negative distance means no player, which
     * never suspends.
     */
    public static boolean nextSuspended(
            boolean suspended, int nearestPlayerChunks, int simulationDistance, int releaseMargin, int acquireMargin) {
        int r = entityTickingRadius(simulationDistance);
        // These clamps keep release above acquire even if the config inverts the two. For example,
        // sim 10, release 3 and acquire 1 give r 8. A held ticket suspends at 5 chunks or less,
        // and a suspended one stays suspended up to 7.
        int acquire = Math.max(1, acquireMargin);
        int release = Math.max(acquire + 1, releaseMargin);
        if (nearestPlayerChunks < 0) {
            return false; // no player to cover
        }
        if (suspended) {
            return nearestPlayerChunks <= r - acquire;
        }
        return nearestPlayerChunks <= r - release;
    }

    /** Chebyshev chunk distance between two chunk coordinates. */
    public static int chunkDistance(int ax, int az, int bx, int bz) {
        // For example, (0, 0) to (3, -5) is 5.
        return Math.max(Math.abs(ax - bx), Math.abs(az - bz));
    }

    /**
     * The chunks one ticket keeps forced past the owner's departure, each with its
     * deadline, in push order. Parallel {@code long[]} arrays grown to the cap on
     * demand; main-thread only.
     */
    public static final class Linger {
        /**
         * The arrays start empty and grow to the cap on the first push. A smaller cap later never
         * shrinks them.
         */
        private long[] chunks = new long[0];
        private long[] deadlines = new long[0];
        private int size;

        public int size() {
            return size;
        }

        /** Take back a chunk that is still lingering, removing it from the list. True when the chunk was found. */
        public boolean adopt(long chunk) {
            for (int i = 0; i < size; i++) {
                if (chunks[i] == chunk) {
                    removeAt(i);
                    return true;
                }
            }
            return false;
        }

        /** Linger {@code chunk} until {@code deadline}, within {@code cap} entries — evicting the oldest on overflow. A non-positive {@code cap} degenerates to an immediate release. */
        public void push(long chunk, long deadline, int cap, LongConsumer release) {
            if (cap <= 0) {
                release.accept(chunk);
                return;
            }
            // This is a loop rather than a single check because a cap lowered since the last push
            // can require several evictions. Index 0 is the oldest because entries stay in push
            // order.
            while (size >= cap) {
                release.accept(chunks[0]);
                removeAt(0);
            }
            if (chunks.length < cap) {
                chunks = Arrays.copyOf(chunks, cap);
                deadlines = Arrays.copyOf(deadlines, cap);
            }
            chunks[size] = chunk;
            deadlines[size] = deadline;
            size++;
        }

        /** Release every lingering chunk whose deadline has passed; returns how many lapsed. */
        public int expire(long now, LongConsumer release) {
            int expired = 0;
            // The index is not advanced after a removal, because the next entry has shifted into
            // slot i.
            for (int i = 0; i < size; ) {
                if (now >= deadlines[i]) {
                    release.accept(chunks[i]);
                    removeAt(i);
                    expired++;
                } else {
                    i++;
                }
            }
            return expired;
        }

        /** Release every lingering chunk now and empty the list. */
        public void releaseAll(LongConsumer release) {
            for (int i = 0; i < size; i++) {
                release.accept(chunks[i]);
            }
            // Values left in the arrays sit past size and are never read.
            size = 0;
        }

        private void removeAt(int i) {
            // n counts the entries after i. For example, size 4 with i 1 shifts 2 entries.
            int n = size - 1 - i;
            if (n > 0) {
                System.arraycopy(chunks, i + 1, chunks, i, n);
                System.arraycopy(deadlines, i + 1, deadlines, i, n);
            }
            size--;
        }
    }
}
