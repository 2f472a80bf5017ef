// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.Level (not served by any registry).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;
import javax.annotation.Nullable;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

/**
 * A dimension: its chunks (flat ground, see LevelChunk), its entities by id and UUID, its ticking
 * block entities, time and random. Blocks read anywhere (a chunk is made on first use); whether a
 * chunk "is loaded" is up to the subclass.
 */
public abstract class Level implements LevelAccessor, AutoCloseable {
    /** OVERWORLD, NETHER, END */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_end"));

    /** isClientSide */
    public final boolean f_46443_;
    /** random */
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final DamageSources damageSources;
    private final Long2ObjectOpenHashMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
    private final Int2ObjectLinkedOpenHashMap<Entity> entities = new Int2ObjectLinkedOpenHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final Map<BlockEntity, BlockEntityTicker<BlockEntity>> tickers = new IdentityHashMap<>();
    private final net.minecraft.world.level.lighting.LevelLightEngine lightEngine = new net.minecraft.world.level.lighting.LevelLightEngine(this);
    protected long gameTime;
    protected long dayTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        // Built from the damage type registry alone, unlike Minecraft, where a level's registry
        // access holds the server's full set of registries.
        this.registryAccess = RegistryAccess.of(DamageTypes.registry());
        this.damageSources = new DamageSources(registryAccess);
    }

    // ---- identity, time, services ----

    /** dimension */
    public ResourceKey<Level> m_46472_() { return dimension; }

    @Override
    public boolean m_5776_() { return f_46443_; }

    @Override
    @Nullable
    public MinecraftServer m_7654_() { return null; }

    /** registryAccess */
    public RegistryAccess m_9598_() { return registryAccess; }

    /** damageSources */
    public DamageSources m_269111_() { return damageSources; }

    /** getLightEngine */
    public net.minecraft.world.level.lighting.LevelLightEngine m_5518_() { return lightEngine; }

    /** getScoreboard */
    public abstract Scoreboard m_6188_();

    /** getChunkSource */
    public abstract ChunkSource m_7726_();

    /** getProfiler, getProfilerSupplier */
    public ProfilerFiller m_46473_() { return InactiveProfiler.f_18554_; }
    public Supplier<ProfilerFiller> m_46658_() { return () -> InactiveProfiler.f_18554_; }

    @Override
    public long m_46467_() { return gameTime; }

    /** getDayTime, setDayTime */
    public long m_46468_() { return dayTime; }
    public void m_8615_(long t) { this.dayTime = t; }

    /** isDay */
    public boolean m_46461_() {
        long t = dayTime % 24000L;
        // Day is judged from the time of day alone, unlike Minecraft, which uses the sky darkening
        // (so rain and thunder count) and answers false in fixed-time dimensions.
        return t < 12542L || t > 23460L;
    }

    /** isNight */
    public boolean m_46462_() { return !m_46461_(); }

    /** getCurrentDifficultyAt */
    public DifficultyInstance m_6436_(BlockPos pos) {
        // Always normal difficulty, with game time in place of day time, no inhabited time and a
        // moon factor of 1, unlike Minecraft, which uses the level's difficulty, the day time, the
        // chunk's inhabited time and the moon brightness.
        return new DifficultyInstance(Difficulty.NORMAL, gameTime, 0L, 1.0f);
    }

    // ---- height ----

    @Override
    public int m_141928_() { return 384; }

    /**
     * Height 384, floor -64 and sea level 63 are fixed for every dimension, unlike Minecraft,
     * which takes them from the dimension type and generator.
     */
    @Override
    public int m_141937_() { return -64; }

    @Override
    public int m_5736_() { return 63; }

    // ---- chunks and blocks ----

    /** Whether the chunk is loaded (ticking, readable without loading). */
    protected boolean isChunkLoaded(int x, int z) { return true; }

    @Override
    public boolean m_7232_(int x, int z) { return isChunkLoaded(x, z); }

    /** getChunk(x, z): the chunk, made on first use (as loading it) */
    public LevelChunk m_6325_(int x, int z) {
        return chunks.computeIfAbsent(ChunkPos.m_45589_(x, z), k -> new LevelChunk(this, new ChunkPos(x, z)));
    }

    /** getChunkAt(pos) */
    public LevelChunk m_46745_(BlockPos pos) {
        return m_6325_(SectionPos.m_123171_(pos.m_123341_()), SectionPos.m_123171_(pos.m_123343_()));
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        if (m_151570_(pos)) return Blocks.f_50626_.m_49966_();
        return m_46745_(pos).m_8055_(pos);
    }

    @Override
    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        if (m_151570_(pos)) return null;
        return m_46745_(pos).m_7702_(pos);
    }

    /** setBlockEntity */
    public void m_151523_(BlockEntity be) {
        if (!m_151570_(be.m_58899_())) m_46745_(be.m_58899_()).m_142170_(be);
    }

    /** removeBlockEntity */
    public void m_46747_(BlockPos pos) {
        if (!m_151570_(pos)) m_46745_(pos).m_8114_(pos);
    }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_151570_(pos)) return false;
        BlockState old = m_46745_(pos).m_6978_(pos, state, (flags & 64) != 0);
        // Flag 1 neighbour notifications and shape updates are never made here, unlike Minecraft,
        // which runs them after the change according to these flags.
        if (old != null && (flags & 2) != 0) m_7260_(pos, old, state, flags);
        return old != null;
    }

    /** setBlockAndUpdate */
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    /** removeBlock */
    public boolean m_7471_(BlockPos pos, boolean moving) {
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3 | (moving ? 64 : 0));
    }

    /** destroyBlock(pos, drop): replaces the block by air; with drop, the server first drops the block's loot */
    public boolean m_46961_(BlockPos pos, boolean drop) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        if (drop && !f_46443_) host.BlockLoot.drop(this, pos, state);
        // The block always becomes air, unlike Minecraft, which puts the block's fluid state in
        // its place and plays the break sound and particles.
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /** sendBlockUpdated: clients would redraw; nothing to do here */
    public void m_7260_(BlockPos pos, BlockState old, BlockState now, int flags) { }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        if (x < -30000000 || z < -30000000 || x >= 30000000 || z >= 30000000) return m_5736_() + 1;
        // Builds the chunk when it is absent, unlike Minecraft, which answers the minimum build
        // height for a column whose chunk is not loaded.
        return m_6325_(SectionPos.m_123171_(x), SectionPos.m_123171_(z)).m_5885_(type, x & 15, z & 15) + 1;
    }

    /** getHeightmapPos */
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    /** getMaxLocalRawBrightness(pos): sky light (darkened at night) or block light */
    public int m_46803_(BlockPos pos) {
        // Sky light is 15 at or above the surface height and 0 below, cut by 11 at night, unlike
        // Minecraft, which reads the light engine and the current sky darkening.
        int sky = pos.m_123342_() >= m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_()) ? 15 : 0;
        if (!m_46461_()) sky = Math.max(0, sky - 11);
        return Math.max(sky, m_8055_(pos).m_60791_());
    }

    /** clip(context): declared here too, as callers invoke it on Level */
    @Override
    public net.minecraft.world.phys.BlockHitResult m_45547_(ClipContext ctx) { return BlockGetter.clip(this, ctx); }

    /** noCollision(box): no block collision shape meets the box */
    public boolean m_45772_(AABB box) {
        int x0 = (int) Math.floor(box.f_82288_), x1 = (int) Math.floor(box.f_82291_);
        int y0 = (int) Math.floor(box.f_82289_), y1 = (int) Math.floor(box.f_82292_);
        int z0 = (int) Math.floor(box.f_82290_), z1 = (int) Math.floor(box.f_82293_);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Only block shapes are tested, unlike Minecraft, which also counts entities that can be
        // collided with, such as boats.
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
            p.m_122178_(x, y, z);
            VoxelShape shape = m_8055_(p).m_60812_(this, p);
            if (shape.m_83281_()) continue;
            for (AABB b : shape.m_83216_(x, y, z).m_83299_()) {
                if (b.m_82381_(box)) return false;
            }
        }
        return true;
    }

    // ---- sounds and particles (heard and seen by clients only) ----

    /** playSound(except, x, y, z, sound, source, volume, pitch) */
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) { }

    /** playSound(except, pos, sound, source, volume, pitch) */
    public void m_5594_(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    /** playLocalSound(x, y, z, sound, source, volume, pitch, delayed) */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) { }

    // ---- entities ----

    /** addFreshEntity: posts EntityJoinLevelEvent (canceling keeps it out), then adds it */
    public boolean m_7967_(Entity e) {
        if (e.m_213877_() || entities.containsKey(e.m_19879_())) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this))) return false;
        e.m_284535_(this);
        entities.put(e.m_19879_(), e);
        entitiesByUuid.put(e.m_20148_(), e);
        return true;
    }

    /** Called by Entity.remove: takes it out of the level and posts EntityLeaveLevelEvent. */
    public void entityRemoved(Entity e) {
        if (entities.remove(e.m_19879_()) != null) {
            entitiesByUuid.remove(e.m_20148_(), e);
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(e, this));
        }
    }

    /** Every entity in the level, in insertion order. */
    public Iterable<Entity> allEntities() { return List.copyOf(entities.values()); }

    /** getEntity(id) */
    @Nullable
    public Entity m_6815_(int id) { return entities.get(id); }

    /** getEntity(uuid) in this level */
    @Nullable
    public Entity entityByUuid(UUID id) { return entitiesByUuid.get(id); }

    /** players */
    public abstract List<? extends Player> m_6907_();

    /** getPlayerByUUID */
    @Nullable
    public Player m_46003_(UUID id) {
        for (Player p : m_6907_()) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    /** getNearestPlayer(x, y, z, maxDist, predicate) */
    @Nullable
    public Player m_5788_(double x, double y, double z, double maxDist, @Nullable Predicate<Entity> pred) {
        Player best = null;
        double bestD = maxDist < 0 ? Double.MAX_VALUE : maxDist * maxDist;
        for (Player p : m_6907_()) {
            if (pred != null && !pred.test(p)) continue;
            double d = p.m_20275_(x, y, z);
            if (d < bestD) { bestD = d; best = p; }
        }
        return best;
    }

    /** getEntities(except, box, predicate) */
    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> pred) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e != except && !e.m_213877_() && e.m_20191_().m_82381_(box) && pred.test(e)) out.add(e);
        }
        return out;
    }

    /** getEntities(except, box) */
    public List<Entity> m_45933_(@Nullable Entity except, AABB box) { return m_6249_(except, box, e -> true); }

    /** getEntities(test, box, predicate) */
    public <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> pred) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e.m_213877_() || !e.m_20191_().m_82381_(box)) continue;
            T t = test.m_141992_(e);
            if (t != null && pred.test(t)) out.add(t);
        }
        return out;
    }

    /** getEntitiesOfClass(class, box, predicate) */
    public <T extends Entity> List<T> m_6443_(Class<T> cls, AABB box, Predicate<? super T> pred) {
        return m_142425_(EntityTypeTest.m_156916_(cls), box, pred);
    }

    /** getEntitiesOfClass(class, box) */
    public <T extends Entity> List<T> m_45976_(Class<T> cls, AABB box) { return m_6443_(cls, box, e -> true); }

    // ---- ticking (host) ----

    /** Registers a block entity's ticker (called when it is placed). */
    @SuppressWarnings("unchecked")
    public void blockEntityAdded(BlockEntity be) {
        if (be.m_58900_().m_60734_() instanceof EntityBlock eb) {
            BlockEntityTicker<BlockEntity> t = (BlockEntityTicker<BlockEntity>) eb.m_142354_(this, be.m_58900_(),
                    (net.minecraft.world.level.block.entity.BlockEntityType<BlockEntity>) be.m_58903_());
            if (t != null) tickers.put(be, t);
        }
    }

    /**
     * Ticks block entities and entities in loaded chunks, as a level tick does: each top vehicle
     * (or lone entity) ticks, then its passengers ride-tick.
     */
    protected void tickEntities() {
        for (Map.Entry<BlockEntity, BlockEntityTicker<BlockEntity>> e : List.copyOf(tickers.entrySet())) {
            BlockEntity be = e.getKey();
            if (be.m_58901_()) { tickers.remove(be); continue; }
            BlockPos pos = be.m_58899_();
            if (m_46749_(pos)) e.getValue().m_155252_(this, pos, be.m_58900_(), be);
        }
        for (Entity e : List.copyOf(entities.values())) {
            if (e.m_213877_() || e.m_20159_()) continue;
            if (!m_46749_(e.m_20183_())) continue;
            tickNonPassenger(e);
        }
    }

    private void tickNonPassenger(Entity e) {
        e.m_146867_();
        e.f_19797_++;
        e.m_8119_();
        for (Entity p : e.m_20197_()) tickPassenger(e, p);
    }

    private void tickPassenger(Entity vehicle, Entity p) {
        if (p.m_213877_() || p.m_20202_() != vehicle) {
            p.m_8127_();
            return;
        }
        p.m_146867_();
        p.f_19797_++;
        p.m_6083_();
        for (Entity q : p.m_20197_()) tickPassenger(p, q);
    }

    @Override
    public void close() { }

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]"; }
}
