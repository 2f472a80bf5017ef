package com.ralreza.tacz_sewv.debug;

import com.ralreza.tacz_sewv.util.ChunkTicket;

/**
 * Performance counters for chunk tickets (and planes). Plain static fields, written on the server
 * thread only; the totals only grow, the {@code *Now} gauges and {@link #ticketHeldByKind} go up
 * and down with the held tickets.
 */
public final class PlanePerf {

    /** {@link ChunkTicket#follow} calls. */
    public static long ticketFollowCalls;
    /** Follow calls that left the held chunk unchanged. */
    public static long ticketFollowNoops;
    /** Follow calls whose owner crossed into another chunk. */
    public static long ticketFollowCrosses;
    /** Crossings back into a chunk still lingering, taken over without a new force. */
    public static long ticketLingerAdopts;
    /** Lingering chunks released at their deadline. */
    public static long ticketLingerExpiries;
    /** Tickets suspended because a player ticks the owner. */
    public static long ticketSuspends;
    /** Suspended tickets resumed. */
    public static long ticketResumes;
    /** Tickets released by the orphan sweep. */
    public static long ticketOrphansReleased;
    /** Chunks forced through Forge. */
    public static long ticketForceAdds;
    /** Chunks unforced through Forge. */
    public static long ticketForceRemoves;

    /** Tickets suspended right now. */
    public static int ticketSuspendedNow;
    /** Tickets holding a chunk right now. */
    public static int ticketHeldNow;
    /** Tickets holding a chunk right now, by {@link ChunkTicket.Kind} ordinal. */
    public static final int[] ticketHeldByKind = new int[ChunkTicket.Kind.values().length];

    private PlanePerf() {
    }
}
