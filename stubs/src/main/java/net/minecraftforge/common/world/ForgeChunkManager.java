// Stand-in for Forge 1.20.1 net.minecraftforge.common.world.ForgeChunkManager (not served by any registry).
package net.minecraftforge.common.world;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * Mod chunk tickets: a chunk stays force-loaded while any (mod, owner) holds a ticket on it. The
 * first ticket forces the chunk in the level, the last release unforces it.
 */
public class ForgeChunkManager {
    private record Chunk(ServerLevel level, int x, int z) {}

    private static final Map<Chunk, Set<List<Object>>> TICKETS = new HashMap<>();

    public static boolean forceChunk(ServerLevel level, String modId, Entity owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        return forceChunk(level, modId, owner.m_20148_(), chunkX, chunkZ, add, ticking);
    }

    public static boolean forceChunk(ServerLevel level, String modId, BlockPos owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        return change(level, List.of(modId, owner, ticking), chunkX, chunkZ, add);
    }

    public static boolean forceChunk(ServerLevel level, String modId, UUID owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        return change(level, List.of(modId, owner, ticking), chunkX, chunkZ, add);
    }

    /** Answers whether the ticket set changed. */
    private static boolean change(ServerLevel level, List<Object> ticket, int x, int z, boolean add) {
        Chunk chunk = new Chunk(level, x, z);
        Set<List<Object>> held = TICKETS.get(chunk);
        if (add) {
            if (held == null) {
                held = new HashSet<>();
                TICKETS.put(chunk, held);
                level.m_8602_(x, z, true);
            }
            return held.add(ticket);
        }
        if (held == null || !held.remove(ticket)) return false;
        if (held.isEmpty()) {
            TICKETS.remove(chunk);
            level.m_8602_(x, z, false);
        }
        return true;
    }
}
