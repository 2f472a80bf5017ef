package com.ralreza.tacz_sewv.util;

import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.debug.PlanePerf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Suspends {@link ChunkTicket}s while a player is close enough to tick the
 * owner, and resumes them once no player is (or the feature is switched off).
 * Also drives the periodic orphan sweep.
 */
public final class ChunkTicketCoverage {

    /** Server ticks between {@link ChunkTicket#sweepOrphans} runs. */
    private static final int ORPHAN_SWEEP_INTERVAL = 100;

    /** A parked ticket and the entity that owns it. */
    private record Suspended(ChunkTicket ticket, Entity owner) {}

    /**
     * This list is unsynchronized and is changed both by follow and by the tick handler.
     */
    private static final List<Suspended> SUSPENDED = new ArrayList<>();

    private ChunkTicketCoverage() {
    }

    /** Whether suspension is enabled; false when the config cannot be read. */
    static boolean enabled() {
        try {
            return SewvConfig.TICKET_SKIP_WHEN_PLAYER_TICKING.get();
        } catch (Throwable ignored) {
            // False keeps tickets held, and parked tickets are resumed on the next tick.
            return false;
        }
    }

    /** Ticks a left chunk stays forced; {@code 0} means release at once. */
    static int lingerTicks() {
        try {
            return SewvConfig.TICKET_LINGER_TICKS.get();
        } catch (Throwable ignored) {
            // A 0 here also makes the linger cap 0, so left chunks are released at once.
            return 0;
        }
    }

    /** Bound on the lingering chunks one ticket holds. */
    static int maxLingering() {
        try {
            return SewvConfig.TICKET_MAX_LINGERING.get();
        } catch (Throwable ignored) {
            // A 0 cap means lingering chunks are released at once.
            return 0;
        }
    }

    /**
     * Whether a ticket in {@code level}, at {@code pos}, wants to be suspended,
     * per {@link ChunkTicketPolicy#nextSuspended} with the nearest non-spectator
     * player's chunk distance and the server's simulation distance. A config
     * read failure reads as "not covered", so the ticket stays held.
     */
    static boolean wantSuspended(boolean suspended, ServerLevel level, ChunkPos pos) {
        int release;
        int acquire;
        try {
            release = SewvConfig.TICKET_RELEASE_MARGIN_CHUNKS.get();
            acquire = SewvConfig.TICKET_ACQUIRE_MARGIN_CHUNKS.get();
        } catch (Throwable ignored) {
            // In the tick handler this resumes every parked ticket.
            return false;
        }
        int sim = level.m_7654_().m_6846_().m_184213_();
        return ChunkTicketPolicy.nextSuspended(
                suspended, nearestPlayerChunks(level, pos), sim, release, acquire);
    }

    /** Chunk distance to the nearest non-spectator player, or -1 when there is none. */
    private static int nearestPlayerChunks(ServerLevel level, ChunkPos pos) {
        int best = -1;
        for (ServerPlayer p : level.m_6907_()) {
            // Spectators alone never cause a ticket to be suspended.
            if (p.m_5833_()) {
                continue;
            }
            ChunkPos pc = p.m_146902_();
            int d = ChunkTicketPolicy.chunkDistance(pc.f_45578_, pc.f_45579_, pos.f_45578_, pos.f_45579_);
            // A best of -1 means the first counted player sets the value.
            if (best < 0 || d < best) {
                best = d;
            }
        }
        return best;
    }

    static void register(ChunkTicket ticket, Entity owner) {
        SUSPENDED.add(new Suspended(ticket, owner));
    }

    /** The ticket resumed on its own through {@link ChunkTicket#follow}. */
    static void unregister(ChunkTicket ticket) {
        // Tickets are matched by identity, not equality.
        SUSPENDED.removeIf(s -> s.ticket() == ticket);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The handler runs only in the END phase, so the sweep and resume checks happen once per
        // tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (event.getServer().m_129921_() % ORPHAN_SWEEP_INTERVAL == 0) {
            ChunkTicket.sweepOrphans();
        }
        if (SUSPENDED.isEmpty()) {
            return;
        }
        boolean on = enabled();
        // Iterating over a copy is needed because entries are removed inside the loop.
        for (Suspended s : SUSPENDED.toArray(new Suspended[0])) {
            Entity owner = s.owner();
            // Resuming needs a server level to force the chunk in.
            if (!owner.m_213877_() && owner.m_9236_() instanceof ServerLevel level) {
                // Switching the feature off resumes every parked ticket on the next tick. Passing
                // true applies the acquire margin.
                if (!on || !wantSuspended(true, level, new ChunkPos(owner.m_20183_()))) {
                    // resumeFromCoverage does not unregister, so the entry is removed here.
                    SUSPENDED.remove(s);
                    s.ticket().resumeFromCoverage(level, owner);
                }
            } else {
                // Owner is gone — forget without writing anything.
                SUSPENDED.remove(s);
                s.ticket().dropSuspension();
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        SUSPENDED.clear();
        ChunkTicket.forgetAll();
        // Parked tickets are dropped without dropSuspension, so this counter is zeroed by hand.
        PlanePerf.ticketSuspendedNow = 0;
    }
}
