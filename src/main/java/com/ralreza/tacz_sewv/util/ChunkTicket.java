package com.ralreza.tacz_sewv.util;

import com.ralreza.tacz_sewv.debug.PlanePerf;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.common.world.ForgeChunkManager;

/**
 * A Forge chunk ticket that follows its owner across chunk boundaries.
 *
 * <p>Each crossing forces the new chunk and hands the old one to a
 * {@link ChunkTicketPolicy.Linger}, which keeps it forced until a deadline
 * (or releases it at once when lingering is disabled). Owners that stay on
 * the same chunk cost nothing.
 *
 * <p>{@link ChunkTicketCoverage} suspends (releases) a ticket while a player
 * is close enough to tick the owner, and resumes it once the player moves
 * away.
 */
public final class ChunkTicket {

    /** Owner kind; indexes the per-kind held counters in {@link PlanePerf}. */
    public enum Kind { HELI, PLANE, MORTAR_CREW, MORTAR_TUBE, VEHICLE_MORTAR, ARTILLERY, TYPE63_CREW, TYPE63_LAUNCHER }

    private final Kind kind;

    @Nullable
    private ChunkPos held;

    /** Released because a player is close enough to tick the owner — see {@link ChunkTicketCoverage}. */
    private boolean suspended;

    /** Chunks this owner left, kept forced until their deadline. */
    private final ChunkTicketPolicy.Linger linger = new ChunkTicketPolicy.Linger();

    /** Every ticket currently holding a chunk, so {@link #sweepOrphans} can find owners that stopped following. */
    private static final Set<ChunkTicket> HELD = Collections.newSetFromMap(new IdentityHashMap<>());

    /** An owner untouched this long is treated as gone and released. */
    private static final long ORPHAN_TICKS = 400L;

    /**
     * This is the game time of the last follow or coverage resume, and sweepOrphans compares
     * against it.
     */
    private long lastTouch;

    /** The owner and its level, retained only so {@link #sweepOrphans} can release an orphaned chunk. */
    @Nullable
    private Entity holder;

    @Nullable
    private ServerLevel holderLevel;

    public ChunkTicket(Kind kind) {
        this.kind = kind;
    }

    /** True while a chunk is forced. */
    public boolean isHeld() {
        return held != null;
    }

    /**
     * Make {@code owner}'s current chunk the held one. The previous chunk goes to
     * the linger list; a chunk that is still lingering is adopted without a new
     * force. No-op when the owner has not left the held chunk.
     */
    public void follow(Entity owner) {
        PlanePerf.ticketFollowCalls += 1L;
        // Outside a server level nothing is stamped or forced.
        if (!(owner.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        long now = level.m_46467_();
        // The stamp is taken before any early return, so an owner that is stationary or parked
        // still counts as alive.
        this.lastTouch = now;
        this.holder = owner;
        this.holderLevel = level;

        // Release lingering chunks whose deadline has passed.
        if (linger.size() > 0) {
            // Expiring first frees linger slots before the push below, so fewer live entries get
            // evicted.
            PlanePerf.ticketLingerExpiries += linger.expire(now, c -> force(level, owner, c, false));
        }

        ChunkPos want = new ChunkPos(owner.m_20183_());

        // While a player is close enough to tick the owner, release everything and park
        // the ticket with the coverage tracker; otherwise resume normal following.
        boolean coverage = ChunkTicketCoverage.enabled();
        // The current suspended flag is passed in so the hysteresis margins pick the right
        // threshold.
        if (coverage && ChunkTicketCoverage.wantSuspended(suspended, level, want)) {
            // Only the first covered follow releases anything. Later covered follows do nothing,
            // even after the owner changes chunk.
            if (!suspended) {
                suspend(level, owner, want);
            }
            PlanePerf.ticketFollowNoops += 1L;
            return;
        }
        // After suspension nothing is held, so want never equals held and the chunk is forced
        // again below.
        if (suspended) {
            unsuspend();
        }

        if (want.equals(held)) {
            PlanePerf.ticketFollowNoops += 1L;
            return;
        }
        PlanePerf.ticketFollowCrosses += 1L;
        // Re-entering a still-lingering chunk re-adopts it; a genuinely new chunk is forced now.
        boolean adopted = linger.adopt(want.m_45588_());
        if (held != null) {
            int ttl = ChunkTicketCoverage.lingerTicks();
            // A ttl of 0 gives a cap of 0, which makes push release the left chunk at once. With
            // now 1000 and ttl 40, the chunk stays forced until an expire at tick 1040 or later.
            int cap = ttl > 0 ? ChunkTicketCoverage.maxLingering() : 0;
            linger.push(held.m_45588_(), now + ttl, cap, c -> force(level, owner, c, false));
        }
        if (adopted) {
            PlanePerf.ticketLingerAdopts += 1L;
        } else {
            force(level, owner, want.m_45588_(), true);
        }
        setHeld(want);
    }

    /**
     * Release every chunk — the held one and any lingering. Safe to call with no
     * chunk held; without a server-level owner the bookkeeping is cleared without
     * map writes.
     */
    public void release(@Nullable Entity owner) {
        if (suspended) {
            unsuspend();
        }
        // Without a server-level owner, the lists are emptied but no chunk is un-forced.
        ServerLevel level = owner != null && owner.m_9236_() instanceof ServerLevel l ? l : null;
        linger.releaseAll(c -> {
            if (level != null) {
                force(level, owner, c, false);
            }
        });
        if (held == null) {
            return;
        }
        if (level != null) {
            force(level, owner, held.m_45588_(), false);
        }
        setHeld(null);
    }

    /** Force the chunk {@code owner} stands in, without tracking it in any ticket. */
    public static void bootstrap(ServerLevel level, Entity owner) {
        // No ticket records this force, so it is removed only if the same chunk later becomes held
        // or lingering.
        force(level, owner, new ChunkPos(owner.m_20183_()).m_45588_(), true);
    }

    /** Release every chunk while a player is close enough to tick the owner, and register with the coverage tracker. */
    private void suspend(ServerLevel level, Entity owner, ChunkPos current) {
        linger.releaseAll(c -> force(level, owner, c, false));
        // When nothing is held, the owner's current chunk gets the remove call instead.
        long drop = held != null ? held.m_45588_() : current.m_45588_();
        force(level, owner, drop, false);
        // Clearing held also takes the ticket out of HELD, so the orphan sweep skips parked
        // tickets.
        setHeld(null);
        suspended = true;
        PlanePerf.ticketSuspendedNow++;
        PlanePerf.ticketSuspends += 1L;
        ChunkTicketCoverage.register(this, owner);
    }

    /** Caller resumed through {@link #follow} — bookkeeping only, the follow forces. */
    private void unsuspend() {
        ChunkTicketCoverage.unregister(this);
        clearSuspension();
        PlanePerf.ticketResumes += 1L;
    }

    /** Resume from the coverage tracker: force the owner's current chunk again. */
    void resumeFromCoverage(ServerLevel level, Entity owner) {
        clearSuspension();
        PlanePerf.ticketResumes += 1L;
        // A parked ticket can sit longer than ORPHAN_TICKS, so it is re-stamped here to avoid
        // being swept right after resuming.
        this.lastTouch = level.m_46467_();
        this.holder = owner;
        this.holderLevel = level;
        ChunkPos want = new ChunkPos(owner.m_20183_());
        force(level, owner, want.m_45588_(), true);
        setHeld(want);
    }

    /** The owner is gone while parked — forget the suspension without a map write. */
    void dropSuspension() {
        clearSuspension();
    }

    private void clearSuspension() {
        if (!suspended) {
            return;
        }
        suspended = false;
        // This guard keeps the counter from going negative after onServerStopped has reset it to
        // zero.
        if (PlanePerf.ticketSuspendedNow > 0) {
            PlanePerf.ticketSuspendedNow--;
        }
    }

    private void setHeld(@Nullable ChunkPos pos) {
        int k = kind.ordinal();
        // Counters and HELD change only when a ticket goes from nothing held to held, or back.
        // Moving between chunks leaves them alone.
        if (held == null && pos != null) {
            PlanePerf.ticketHeldNow++;
            PlanePerf.ticketHeldByKind[k]++;
            HELD.add(this);
        } else if (held != null && pos == null) {
            if (PlanePerf.ticketHeldNow > 0) {
                PlanePerf.ticketHeldNow--;
            }
            if (PlanePerf.ticketHeldByKind[k] > 0) {
                PlanePerf.ticketHeldByKind[k]--;
            }
            HELD.remove(this);
        }
        held = pos;
    }

    /** Release tickets whose owner has not followed within {@link #ORPHAN_TICKS}. */
    static void sweepOrphans() {
        if (HELD.isEmpty()) {
            return;
        }
        // Iterating over a copy is needed because setHeld removes entries from HELD inside the
        // loop.
        for (ChunkTicket t : HELD.toArray(new ChunkTicket[0])) {
            ServerLevel level = t.holderLevel;
            Entity owner = t.holder;
            // A ticket with no recorded owner or level is never swept. Sweeps run every 100 ticks,
            // so a ticket last touched at 1000 goes at the first sweep at or after 1400.
            if (level != null && owner != null && level.m_46467_() - t.lastTouch >= ORPHAN_TICKS) {
                t.linger.releaseAll(c -> force(level, owner, c, false));
                force(level, owner, t.held.m_45588_(), false);
                t.setHeld(null);
                PlanePerf.ticketOrphansReleased += 1L;
            }
        }
    }

    /** Clear orphan-sweep bookkeeping. Called on server stop. */
    static void forgetAll() {
        // Only the set is cleared. The tickets' held fields and the PlanePerf counters are left as
        // they are.
        HELD.clear();
    }

    private static void force(ServerLevel level, Entity owner, long chunk, boolean add) {
        // The chunk long is unpacked into x and z. Adds and removes pass the same mod id, owner
        // and final flag.
        ForgeChunkManager.forceChunk(level, "tacz_sewv", owner, ChunkPos.m_45592_(chunk), ChunkPos.m_45602_(chunk), add, true);
        if (add) {
            PlanePerf.ticketForceAdds += 1L;
        } else {
            PlanePerf.ticketForceRemoves += 1L;
        }
    }
}
