package com.ralreza.tacz_sewv.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Time-limited forced chunk tickets for impact points.
 *
 * <p>A chunk is force-loaded on the first hold and released once the latest
 * requested game time has passed; expiry is checked once a second.
 */
@Mod.EventBusSubscriber(modid = "tacz_sewv")
public final class ImpactTickets {
    /** Forge chunk-loading owner id, a fixed name-based UUID. */
    private static final UUID OWNER =
            UUID.nameUUIDFromBytes("tacz_sewv:radio_impact".getBytes());

    /**
     * Two holds are equal only when both the level and the chunk match, so the same chunk in two
     * levels gets two entries.
     */
    private record Hold(ServerLevel level, long chunk) {}

    /** key -> absolute game-time at which the chunk may be released. */
    private static final Map<Hold, Long> HOLDS = new HashMap<>();

    private ImpactTickets() {}

    /**
     * untilGameTime is an absolute game time. Repeated holds on the same chunk share one ticket
     * and extend it.
     */
    public static void hold(ServerLevel level, ChunkPos chunk, long untilGameTime) {
        Hold key = new Hold(level, chunk.m_45588_());
        Long previous = HOLDS.get(key);
        // Only the first hold forces the chunk, so each chunk has one forced ticket and one
        // release.
        if (previous == null) {
            ForgeChunkManager.forceChunk(
                    level, "tacz_sewv", OWNER, chunk.f_45578_, chunk.f_45579_, true, true);
        }
        // Keeping the maximum means a later, shorter request never ends an earlier, longer hold
        // early.
        HOLDS.put(key, previous == null ? untilGameTime : Math.max(previous, untilGameTime));
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (HOLDS.isEmpty()) {
            return;
        }
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        long now = level.m_46467_();
        // Expiry runs once every 20 game ticks, so a chunk can stay loaded up to 19 ticks past its
        // time (due at 21, released at 40).
        if (now % 20L != 0L) {
            return;
        }

        Iterator<Map.Entry<Hold, Long>> it = HOLDS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Hold, Long> e = it.next();
            // Each level's tick releases only its own holds. A value equal to now counts as due.
            if (e.getKey().level() != level || e.getValue() > now) {
                continue;
            }
            ChunkPos pos = new ChunkPos(e.getKey().chunk());
            ForgeChunkManager.forceChunk(
                    level, "tacz_sewv", OWNER, pos.f_45578_, pos.f_45579_, false, true);
            // Removing through the iterator keeps the loop valid while the map shrinks.
            it.remove();
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // This clears bookkeeping only and makes no release calls.
        HOLDS.clear();
    }
}
