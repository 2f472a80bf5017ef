/*
 * Runs event marks in the level equal to Level.f_46428_, once every STEP_TICKS ticks. step first
 * prunes expired marks and marks whose event no longer resolves, then refreshes player anchors. It
 * then walks the saved marks: one that fails the m_143340_ column check may creep toward its
 * owner, and any other is flagged crossed, rolled once against the trigger chance, and fired for
 * the nearest non-spectator player. deal then creates new marks through a single pending Election,
 * whose site result completes asynchronously and is read on a later step. COOLDOWN, ANCHORS, DECK
 * and pending are static state shared across steps.
 */
package com.ralreza.tacz_sewv.procedural.marks;

import com.mojang.logging.LogUtils;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.notify.HudNotify;
import com.ralreza.tacz_sewv.procedural.events.EventBand;
import com.ralreza.tacz_sewv.spawn.AmbientSpawnGate;
import com.ralreza.tacz_sewv.zone.SpawnZones;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.nekoyuni.SimpleEnemyMod.procedural.events.DynamicEventManager;
import net.nekoyuni.SimpleEnemyMod.procedural.events.system.DynamicEvent;
import net.nekoyuni.SimpleEnemyMod.world.data.EventProbabilityData;

import org.slf4j.Logger;

public final class EventMarkEngine {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * step runs only on game ticks that are a multiple of this, such as 0, 20 and 40.
     */
    private static final int STEP_TICKS = 20;
    /**
     * Compared squared, so a candidate within 9216 squared blocks (96 blocks) of any mark is
     * rejected.
     */
    private static final double MIN_MARK_SPACING = 96.0;
    /**
     * creep is skipped once Util.m_137550_ minus the owner's m_8956_ exceeds this many
     * milliseconds.
     */
    private static final long ACTIVE_MS = 60_000L;
    /**
     * A player keeps the same anchor while staying within 32 blocks of it; moving farther restarts
     * it with a fresh since tick.
     */
    private static final double ANCHOR_RADIUS = 32.0;
    private static final MarkDeck DECK = new MarkDeck();
    private static final Random RANDOM = new Random();
    /**
     * Holds the game tick per player before which no fire or new mark happens for them; a missing
     * entry reads as Long.MIN_VALUE, which means no cooldown.
     */
    private static final Map<UUID, Long> COOLDOWN = new HashMap<>();
    private static final Map<UUID, Anchor> ANCHORS = new HashMap<>();

    private record Anchor(double x, double z, long since) {}

    private static final int CANDIDATES = 8;
    private static final int VEHICLE_CANDIDATES = 16;
    /**
     * An election still unfinished 600 ticks after it started is dropped, which frees pending for
     * a new one.
     */
    private static final long ELECTION_TIMEOUT_TICKS = 600L;

    private EventMarkEngine() {}

    /**
     * Returns false if the legacy engine config is on, if the smaller of the two player-list
     * distances is below MarkRules.MIN_SIMULATED_CHUNKS, or if the event registry could not be
     * read.
     */
    public static boolean running(ServerLevel level) {
        if (SewvConfig.LEGACY_EVENT_ENGINE.get()) {
            return false;
        }
        PlayerList list = level.m_7654_().m_6846_();
        if (Math.min(list.m_11312_(), list.m_184213_()) < MarkRules.MIN_SIMULATED_CHUNKS) {
            return false;
        }
        return !MarkEvents.unavailable();
    }

    private static int radius(ServerLevel level) {
        PlayerList list = level.m_7654_().m_6846_();
        return EventBand.simulatedRadius(list.m_11312_(), list.m_184213_());
    }


    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Acts only on a ServerLevel in that one dimension, on step ticks, and while running
        // holds.
        if (!(event.level instanceof ServerLevel level)
                || !level.m_46472_().equals(Level.f_46428_)
                || level.m_46467_() % STEP_TICKS != 0L
                || !running(level)) {
            return;
        }
        step(level);
    }

    private static void step(ServerLevel level) {
        EventMarkData data = EventMarkData.get(level);
        long now = level.m_46467_();
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerPlayer p : level.m_6907_()) {
            if (!p.m_5833_()) {
                players.add(p);
            }
        }

        int radius = radius(level);
        // Pruning happens before the walk, so the later checks see only unexpired marks whose
        // event resolves.
        if (data.marks().removeIf(m -> now >= m.expiresAt || MarkEvents.get(m.eventId) == null)) {
            data.m_77762_();
        }
        updateAnchors(players, now);

        // An explicit iterator lets marks be removed during the walk without a
        // ConcurrentModificationException.
        Iterator<EventMarkData.Mark> it = data.marks().iterator();
        while (it.hasNext()) {
            EventMarkData.Mark mark = it.next();
            BlockPos at = new BlockPos((int) Math.floor(mark.x), level.m_5736_(),
                    (int) Math.floor(mark.z));
            // A mark whose column fails this check is never fired on this pass; at most it is
            // moved, and it is saved only if creep reports a move.
            if (!level.m_143340_(at)) {
                if (creep(level, mark, players, radius, now)) {
                    data.m_77762_();
                }
                continue;
            }
            // The trigger roll happens once per mark, on the first pass that reaches here. For
            // example, with a chance of 0.3, a roll of 0.5 deletes the mark, while a roll of 0.1
            // keeps it for firing now or later.
            if (!mark.crossed) {
                mark.crossed = true;
                data.m_77762_();
                if (RANDOM.nextDouble() >= SewvConfig.EVENT_MARK_TRIGGER_CHANCE.get()) {
                    it.remove();
                    continue;
                }
            }
            ServerPlayer player = nearest(players, mark);
            if (player == null) {
                continue;
            }
            // A nearest player closer than radius times MIN_FIRE_SHARE cancels the mark outright
            // instead of firing it.
            if (Math.sqrt(distSq(player, mark)) < radius * MarkRules.MIN_FIRE_SHARE) {
                it.remove();
                data.m_77762_();
                continue;
            }
            // Failing the cooldown or the spawn gate keeps the mark for a later step.
            if (now < COOLDOWN.getOrDefault(player.m_20148_(), Long.MIN_VALUE)) {
                continue;
            }
            if (!AmbientSpawnGate.allows(level)) {
                continue;
            }
            // The mark is removed even when fire returns early or the event declines, so each mark
            // gets exactly one fire attempt.
            fire(level, mark, player, now);
            it.remove();
            data.m_77762_();
        }

        deal(level, data, players, radius, now);
    }

    /**
     * Rechecks that the event is registered, active and executable for this player, then finds
     * footing with MarkSites.settle. Only a successful execute sends the notice and sets both
     * cooldowns.
     */
    private static void fire(ServerLevel level, EventMarkData.Mark mark, ServerPlayer player, long now) {
        DynamicEvent event = MarkEvents.get(mark.eventId);
        if (event == null || !EventProbabilityData.get(level).isEventActive(mark.eventId)) {
            return;
        }
        if (!event.canExecute(level, player)) {
            return;
        }
        BlockPos pos = MarkSites.settle(level, mark.x, mark.z,
                MarkEvents.profile(mark.eventId), level.f_46441_);
        if (pos == null || !AmbientSpawnGate.allowsAt(level, pos)) {
            LOGGER.debug("[sewv] event mark {} at {},{} had no footing",
                    mark.eventId, (int) mark.x, (int) mark.z);
            return;
        }
        boolean ok;
        // Any throwable from the event counts as declined, so one failing event does not abort the
        // rest of the step.
        try {
            ok = event.execute(level, player, pos);
        } catch (Throwable t) {
            LOGGER.warn("[sewv] event mark {} failed to run", mark.eventId, t);
            ok = false;
        }
        LOGGER.info("[sewv] event mark {} at {} for {}: {}",
                mark.eventId, pos.m_123344_(), player.m_36316_().getName(),
                ok ? "fired" : "declined");
        if (!ok) {
            return;
        }
        HudNotify.eventNearby(player, mark.eventId, pos);
        // Cooldown ticks equal seconds times 20; for example, 300 seconds from tick 1000 blocks
        // until tick 7000.
        COOLDOWN.put(player.m_20148_(), now + SewvConfig.EVENT_MARK_COOLDOWN_SECONDS.get() * 20L);
        try {
            // Errors from the external cooldown call are ignored, and the local cooldown set above
            // still applies.
            DynamicEventManager.getCooldownManager().triggerCooldown(player);
        } catch (Throwable ignored) {
        }
    }


    /**
     * Holds one in-flight placement: the owner, the chosen event, the sampled columns and a future
     * with the index of the elected candidate.
     */
    private record Election(UUID owner, String eventId, List<MarkSites.Candidate> candidates,
                            CompletableFuture<Integer> result, long started) {}

    /**
     * At most one election exists at a time, and on a given step deal either resolves it or starts
     * a new one, never both.
     */
    @Nullable
    private static Election pending;

    private static void deal(ServerLevel level, EventMarkData data, List<ServerPlayer> players,
                             int radius, long now) {
        if (pending != null) {
            Election e = pending;
            // An unfinished election blocks new ones; once it times out it is dropped without its
            // result being read.
            if (!e.result().isDone()) {
                if (now - e.started() > ELECTION_TIMEOUT_TICKS) {
                    pending = null;
                }
                return;
            }
            pending = null;
            int pick = e.result().getNow(-1);
            // A negative index means no candidate was chosen.
            if (pick < 0) {
                return;
            }
            MarkSites.Candidate c = e.candidates().get(pick);
            // Spacing is checked again because players and marks may have moved while the election
            // ran. Clearance is radius plus reach plus 16; for example, a radius of 128 with
            // large_combat's reach of 88 gives 232 blocks.
            double clear = radius + MarkEvents.reach(e.eventId()) + 16.0;
            if (nearAnyPlayer(players, c.x(), c.z(), clear) || nearAnyMark(data, c.x(), c.z())) {
                return;
            }
            // The +0.5 centres the mark in its block column, and the expiry is now plus the
            // configured seconds times 20.
            data.add(e.eventId(), c.x() + 0.5, c.z() + 0.5,
                    now + SewvConfig.EVENT_MARK_EXPIRY_SECONDS.get() * 20L, e.owner());
            LOGGER.debug("[sewv] event mark {} elected at {},{}", e.eventId(), c.x(), c.z());
            return;
        }

        if (players.isEmpty()) {
            return;
        }
        // Counts marks per owner, so DECK skips players who are at the per-player limit or still
        // on cooldown.
        int perPlayer = SewvConfig.EVENT_MARKS_PER_PLAYER.get();
        Map<UUID, Integer> held = new HashMap<>();
        for (EventMarkData.Mark m : data.marks()) {
            held.merge(m.owner, 1, Integer::sum);
        }
        Map<UUID, ServerPlayer> online = new HashMap<>();
        for (ServerPlayer p : players) {
            online.put(p.m_20148_(), p);
        }
        UUID owner = DECK.next(online.keySet(),
                u -> held.getOrDefault(u, 0) < perPlayer
                        && now >= COOLDOWN.getOrDefault(u, Long.MIN_VALUE),
                RANDOM);
        if (owner == null) {
            return;
        }
        ServerPlayer player = online.get(owner);
        DynamicEvent event = pickEvent(level, player);
        if (event == null) {
            return;
        }

        String id = event.getId();
        int reach = MarkEvents.reach(id);
        // band[0] and band[1] are taken as the minimum and maximum sampling distance from the
        // player.
        double[] band = MarkRules.electionBand(radius);
        double clear = radius + reach + 16.0;
        List<MarkSites.Candidate> candidates = new ArrayList<>();
        // Vehicle-profile events sample 16 points and every other profile samples 8.
        int wanted = MarkEvents.profile(id) == MarkRules.Profile.VEHICLE
                ? VEHICLE_CANDIDATES : CANDIDATES;
        for (int i = 0; i < wanted; i++) {
            // Samples in polar form: a random angle, and a distance uniform across the band. An
            // angle of 0 with d of 200 lands 200 blocks toward +x.
            double a = RANDOM.nextDouble() * Math.PI * 2.0;
            double d = band[0] + RANDOM.nextDouble() * (band[1] - band[0]);
            int x = (int) Math.floor(player.m_20185_() + Math.cos(a) * d);
            int z = (int) Math.floor(player.m_20189_() + Math.sin(a) * d);
            if (nearAnyPlayer(players, x, z, clear) || nearAnyMark(data, x, z)) {
                continue;
            }
            // x >> 4 floor-divides by 16 to give the chunk coordinate, so negative values work
            // too; -1 maps to chunk -1.
            if (!SpawnZones.allowsChunk(level, x >> 4, z >> 4)) {
                continue;
            }
            double biome = event.getBiomeModifier(level, new BlockPos(x, level.m_5736_(), z));
            // The biome modifier acts as an acceptance probability, so 0 always rejects and 1 or
            // more always accepts.
            if (RANDOM.nextDouble() >= biome) {
                continue;
            }
            candidates.add(new MarkSites.Candidate(x, z));
        }
        if (candidates.isEmpty()) {
            return;
        }
        // Site choice is handed to MarkSites.elect, and its future is read at the top of deal on a
        // later step.
        pending = new Election(owner, id, candidates,
                MarkSites.elect(level, candidates, MarkEvents.profile(id), reach), now);
    }

    @Nullable
    private static DynamicEvent pickEvent(ServerLevel level, ServerPlayer player) {
        EventProbabilityData flags = EventProbabilityData.get(level);
        List<DynamicEvent> pool = new ArrayList<>();
        double total = 0.0;
        for (DynamicEvent e : MarkEvents.markedEvents()) {
            if (!flags.isEventActive(e.getId()) || !e.canExecute(level, player)) {
                continue;
            }
            double w = Math.max(0.0, e.getBaseChance());
            if (w <= 0.0) {
                continue;
            }
            pool.add(e);
            total += w;
        }
        if (pool.isEmpty()) {
            return null;
        }
        double roll = RANDOM.nextDouble() * total;
        for (DynamicEvent e : pool) {
            roll -= Math.max(0.0, e.getBaseChance());
            if (roll <= 0.0) {
                return e;
            }
        }
        // Covers floating rounding that leaves the roll just above zero after the last
        // subtraction.
        return pool.get(pool.size() - 1);
    }


    /**
     * Rebuilds ANCHORS from the current players only, so players who are gone lose their entry;
     * since marks when a player last moved beyond ANCHOR_RADIUS.
     */
    private static void updateAnchors(List<ServerPlayer> players, long now) {
        Map<UUID, Anchor> kept = new HashMap<>();
        for (ServerPlayer p : players) {
            Anchor a = ANCHORS.get(p.m_20148_());
            double dx = a == null ? 0 : p.m_20185_() - a.x();
            double dz = a == null ? 0 : p.m_20189_() - a.z();
            if (a == null || dx * dx + dz * dz > ANCHOR_RADIUS * ANCHOR_RADIUS) {
                a = new Anchor(p.m_20185_(), p.m_20189_(), now);
            }
            kept.put(p.m_20148_(), a);
        }
        ANCHORS.clear();
        ANCHORS.putAll(kept);
    }

    /**
     * Moves a mark with MarkRules.creep only when creep is enabled, the owner is online, the owner
     * has stayed near the anchor for the idle time, and the m_8956_ window holds. It returns true
     * on a move so the caller saves.
     */
    private static boolean creep(ServerLevel level, EventMarkData.Mark mark,
                                 List<ServerPlayer> players, int radius, long now) {
        if (!SewvConfig.EVENT_MARK_CREEP.get()) {
            return false;
        }
        ServerPlayer owner = null;
        for (ServerPlayer p : players) {
            if (p.m_20148_().equals(mark.owner)) {
                owner = p;
            }
        }
        if (owner == null) {
            return false;
        }
        Anchor a = ANCHORS.get(owner.m_20148_());
        long idle = SewvConfig.EVENT_MARK_CREEP_IDLE_SECONDS.get() * 20L;
        // An idle time of 60 seconds is 1200 ticks, so an anchor since tick 5000 blocks creep
        // until tick 6200.
        if (a == null || now - a.since() < idle) {
            return false;
        }
        // Owner has been inactive (no input) for too long
        if (Util.m_137550_() - owner.m_8956_() > ACTIVE_MS) {
            return false;
        }
        double[] next = MarkRules.creep(mark.x, mark.z, owner.m_20185_(), owner.m_20189_(), radius);
        // A move into a chunk that SpawnZones refuses is dropped, and the mark stays where it is.
        if (!SpawnZones.allowsChunk(level, (int) Math.floor(next[0]) >> 4,
                (int) Math.floor(next[1]) >> 4)) {
            return false;
        }
        mark.x = next[0];
        mark.z = next[1];
        return true;
    }


    @Nullable
    private static ServerPlayer nearest(List<ServerPlayer> players, EventMarkData.Mark mark) {
        ServerPlayer best = null;
        double bestD = Double.MAX_VALUE;
        for (ServerPlayer p : players) {
            double d = distSq(p, mark);
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    private static double distSq(ServerPlayer p, EventMarkData.Mark mark) {
        double dx = p.m_20185_() - mark.x;
        double dz = p.m_20189_() - mark.z;
        return dx * dx + dz * dz;
    }

    /**
     * The test is strict, so a point exactly r blocks away does not count as near.
     */
    private static boolean nearAnyPlayer(List<ServerPlayer> players, int x, int z, double r) {
        for (ServerPlayer p : players) {
            double dx = p.m_20185_() - x;
            double dz = p.m_20189_() - z;
            if (dx * dx + dz * dz < r * r) {
                return true;
            }
        }
        return false;
    }

    private static boolean nearAnyMark(EventMarkData data, int x, int z) {
        for (EventMarkData.Mark m : data.marks()) {
            double dx = m.x - x;
            double dz = m.z - z;
            if (dx * dx + dz * dz < MIN_MARK_SPACING * MIN_MARK_SPACING) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds debug text with the running flag, the radius, and for each mark its id, whole-number
     * coordinates, distance to the nearest player (-1 if none), crossed flag and remaining
     * seconds. It measures against all players from m_6907_, including the spectators that step
     * excludes.
     */
    public static String describe(ServerLevel level) {
        StringBuilder sb = new StringBuilder("running=").append(running(level))
                .append(" radius=").append(radius(level));
        long now = level.m_46467_();
        for (EventMarkData.Mark m : EventMarkData.get(level).marks()) {
            ServerPlayer p = nearest(new ArrayList<>(level.m_6907_()), m);
            sb.append('\n').append(m.eventId).append(" @ ").append((int) m.x).append(',').append((int) m.z)
                    .append(" d=").append(p == null ? -1 : (int) Math.sqrt(distSq(p, m)))
                    .append(" crossed=").append(m.crossed)
                    .append(" ttl=").append((m.expiresAt - now) / 20).append('s');
        }
        return sb.toString();
    }
}
