package com.ralreza.tacz_sewv.order;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.crew.CrewFacts;
import com.ralreza.tacz_sewv.item.HandheldRadioItem;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves what a radio laser mark lands on: an entity, a block in a loaded
 * chunk, or an estimated ground position in an unloaded chunk.
 */
public final class RadioRaycast {

    /** Result of a resolve: a designated entity, a friendly hit, or a block
     *  position (possibly estimated). */
    public record Hit(@Nullable LivingEntity entity, boolean friendly,
                      @Nullable BlockPos pos, boolean estimated) {
    }

    private RadioRaycast() {
    }

    /**
     * Trace from the player's eye along the given direction: blocks first,
     * then entities up to where the block trace stopped. In unloaded chunks
     * the ground height is estimated from the chunk generator.
     */
    public static Hit resolve(ServerPlayer player, float yaw, float pitch, double range) {
        ServerLevel level = player.m_284548_();
        Vec3 from = player.m_146892_();
        // The end point lies range blocks out along the direction from pitch and yaw.
        Vec3 to = from.m_82549_(Vec3.m_82498_(pitch, yaw).m_82490_(range));

        // Estimated surface heights, cached per column for this resolve.
        final Long2IntOpenHashMap surfaces = new Long2IntOpenHashMap();
        BlockTrace trace = BlockGetter.m_151361_(from, to, level,
                (lvl, pos) -> testBlock(lvl, pos, from, to, surfaces),
                lvl -> null);
        Vec3 blockEnd = trace != null ? trace.location() : to;

        // The box is grown by one block so entities beside the segment are still candidates.
        AABB box = new AABB(from, blockEnd).m_82400_(1.0D);
        EntityHitResult entityHit = ProjectileUtil.m_37287_(player, from, blockEnd, box,
                entity -> entity != player && (HandheldRadioItem.isDesignatable(entity)
                        || isOwnSide(entity)),
                from.m_82557_(blockEnd));
        if (entityHit != null) {
            Entity hit = entityHit.m_82443_();
            // A friendly hit carries neither entity nor position, so own units cannot be marked.
            if (isOwnSide(hit)) {
                return new Hit(null, true, null, false);
            }
            // A vehicle is designated through its representative crew. With none it falls back to
            // the block result.
            LivingEntity liveHit = hit instanceof VehicleEntity vehicle
                    ? HandheldRadioItem.representativeCrew(vehicle)
                    : hit instanceof LivingEntity living ? living : null;
            if (liveHit != null) {
                return new Hit(liveHit, false, null, false);
            }
        }
        if (trace == null) {
            // Nothing was hit within range.
            return new Hit(null, false, null, false);
        }
        return new Hit(null, false, trace.pos(), trace.estimated());
    }

    private static boolean isOwnSide(Entity entity) {
        return entity instanceof PmcUnitEntity
                || (entity instanceof VehicleEntity vehicle
                && CrewFacts.factionOf(vehicle) == CrewFacts.Faction.PMC);
    }

    /** Where the block trace stopped, and whether that point was estimated. */
    private record BlockTrace(BlockPos pos, Vec3 location, boolean estimated) {
    }

    /** Surface estimates are sampled per 4×4-block column. */
    private static final int FOOT_SHIFT = 2;

    @Nullable
    private static BlockTrace testBlock(ServerLevel level, BlockPos pos, Vec3 from, Vec3 to,
                                        Long2IntOpenHashMap surfaces) {
        // Tracing continues through positions outside build height.
        if (level.m_151570_(pos)) {
            return null; // outside build height: keep tracing.
        }
        LevelChunk chunk = level.m_7726_().m_7131_(
                SectionPos.m_123171_(pos.m_123341_()), SectionPos.m_123171_(pos.m_123343_()));
        // A null chunk takes the estimate path below.
        if (chunk != null) {
            BlockState state = chunk.m_8055_(pos);
            // Loaded chunk: test against the block's collision shape.
            VoxelShape shape = state.m_60812_(chunk, pos);
            BlockHitResult hit = shape.m_83220_(from, to, pos);
            return hit != null ? new BlockTrace(pos.m_7949_(), hit.m_82450_(), false) : null;
        }
        // Unloaded chunk: estimate the ground from the generator's height at
        // the centre of this column.
        int fx = pos.m_123341_() >> FOOT_SHIFT;
        int fz = pos.m_123343_() >> FOOT_SHIFT;
        // Packs fx into the high 32 bits and fz into the low 32. The mask stops a negative fz,
        // e.g. -1 → 0xFFFFFFFF, from overwriting fx.
        long key = ((long) fx << 32) | (fz & 0xFFFFFFFFL);
        int surface = surfaces.computeIfAbsent(key, k -> {
            // The column centre: fx = 3 covers x 12..15, so px = 12 + 2 = 14. The arithmetic shift
            // floors negatives, so x = -1 falls in column -4..-1.
            int px = (fx << FOOT_SHIFT) + (1 << (FOOT_SHIFT - 1));
            int pz = (fz << FOOT_SHIFT) + (1 << (FOOT_SHIFT - 1));
            return level.m_7726_().m_8481_().m_214096_(px, pz, Heightmap.Types.OCEAN_FLOOR,
                    level, level.m_7726_().m_214994_());
        });
        // Positions at or above the estimate keep tracing, so the ray stops at the first cell
        // below the surface.
        if (pos.m_123342_() >= surface) {
            return null; // above the estimated ground.
        }
        // The hit is placed on the ground block under the entry x and z, with the block centre as
        // its location.
        BlockPos ground = new BlockPos(pos.m_123341_(), surface - 1, pos.m_123343_());
        return new BlockTrace(ground, Vec3.m_82512_(ground), true);
    }
}
