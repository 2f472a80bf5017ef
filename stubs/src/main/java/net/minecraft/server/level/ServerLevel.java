// Stand-in for Minecraft 1.20.1 net.minecraft.server.level.ServerLevel (not served by any registry).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import javax.annotation.Nullable;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.LogicalSide;

/**
 * A server dimension. A chunk is loaded within {@link #LOAD_RADIUS} chunks (square) of a player,
 * or while force-loaded. Tick: LevelTickEvent START, time, block entities and entities in loaded
 * chunks, LevelTickEvent END.
 */
public class ServerLevel extends Level implements ServerLevelAccessor {
    /** How many chunks around each player are loaded. */
    public static final int LOAD_RADIUS = 8;

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final LongSet forced = new LongOpenHashSet();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final java.util.Map<ServerPlayer, java.util.Set<Entity>> tracked = new java.util.HashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this, seed);
    }

    @Override
    public MinecraftServer m_7654_() { return server; }

    @Override
    public ServerLevel m_6018_() { return this; }

    @Override
    public ServerChunkCache m_7726_() { return chunkSource; }

    @Override
    public ServerScoreboard m_6188_() { return server.m_129896_(); }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() { return dataStorage; }

    /** getSharedSpawnPos: where players spawn, on the flat ground at the origin */
    public BlockPos m_220360_() { return new BlockPos(0, net.minecraft.world.level.chunk.ChunkGenerator.GROUND_Y, 0); }

    /** getSeed */
    public long m_7328_() { return 0L; }

    // ---- loaded chunks ----

    @Override
    protected boolean isChunkLoaded(int x, int z) {
        if (forced.contains(ChunkPos.m_45589_(x, z))) return true;
        for (ServerPlayer p : players) {
            if (p.m_213877_()) continue;
            int px = SectionPos.m_123171_(p.m_146903_()), pz = SectionPos.m_123171_(p.m_146907_());
            if (Math.abs(px - x) <= LOAD_RADIUS && Math.abs(pz - z) <= LOAD_RADIUS) return true;
        }
        return false;
    }

    /** setChunkForced(x, z, forced): answers whether the set changed */
    public boolean m_8602_(int x, int z, boolean force) {
        long k = ChunkPos.m_45589_(x, z);
        return force ? forced.add(k) : forced.remove(k);
    }

    /** getForcedChunks */
    public LongSet m_8902_() { return forced; }

    /** isPositionEntityTicking */
    public boolean m_143340_(BlockPos pos) { return m_46749_(pos); }

    // ---- entities and players ----

    @Override
    public List<ServerPlayer> m_6907_() { return players; }

    /** addNewPlayer / addPlayer: the player joins this level (EntityJoinLevelEvent) */
    public void m_8834_(ServerPlayer player) {
        if (m_7967_(player) && !players.contains(player)) players.add(player);
    }

    @Override
    public void entityRemoved(Entity e) {
        if (e instanceof ServerPlayer p) players.remove(p);
        super.entityRemoved(e);
    }

    /** getEntity(uuid) */
    @Nullable
    public Entity m_8791_(UUID id) { return entityByUuid(id); }

    /** getAllEntities */
    public Iterable<Entity> m_8583_() { return allEntities(); }

    /** getEntities(test, predicate) */
    public <T extends Entity> List<? extends T> m_143280_(EntityTypeTest<Entity, T> test, Predicate<? super T> pred) {
        List<T> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (e.m_213877_()) continue;
            T t = test.m_141992_(e);
            if (t != null && pred.test(t)) out.add(t);
        }
        return out;
    }

    // ---- particles (drawn by clients; nothing to draw here) ----

    /** sendParticles(player, particle, force, x, y, z, count, dx, dy, dz, speed) */
    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T particle, boolean force, double x, double y, double z,
                                                      int count, double dx, double dy, double dz, double speed) {
        return player.m_9236_() == this;
    }

    /** sendParticles(particle, x, y, z, count, dx, dy, dz, speed): how many players it went to */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        int n = 0;
        for (ServerPlayer p : players) if (m_8624_(p, particle, false, x, y, z, count, dx, dy, dz, speed)) n++;
        return n;
    }

    // ---- tick ----

    /** tick(haveTime) */
    public void m_8793_(BooleanSupplier haveTime) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, this, haveTime));
        gameTime++;
        dayTime++;
        tickEntities();
        updateTracking();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, this, haveTime));
    }

    /**
     * Which entities each player's client is sent: those within the type's tracking range (capped
     * by the view distance). Posts PlayerEvent.StartTracking when an entity enters that set.
     */
    private void updateTracking() {
        for (ServerPlayer p : List.copyOf(players)) {
            java.util.Set<Entity> seen = tracked.computeIfAbsent(p, k -> new java.util.HashSet<>());
            java.util.Set<Entity> now = new java.util.HashSet<>();
            if (!p.m_213877_()) {
                for (Entity e : allEntities()) {
                    if (e == p || e.m_213877_()) continue;
                    double range = Math.min(e.m_6095_().m_20681_(), server.m_6846_().m_11312_()) * 16.0;
                    double dx = e.m_20185_() - p.m_20185_(), dz = e.m_20189_() - p.m_20189_();
                    if (dx * dx + dz * dz <= range * range) now.add(e);
                }
            }
            seen.retainAll(now);
            for (Entity e : now) {
                if (seen.add(e)) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, e));
            }
        }
        tracked.keySet().removeIf(p -> p.m_213877_() || !players.contains(p));
    }
}
