package com.ralreza.tacz_sewv.entity.ai.support.mines;

import com.ralreza.tacz_sewv.entity.ai.formation.FormationFrame;
import com.ralreza.tacz_sewv.entity.ai.formation.GroundSnap;
import com.ralreza.tacz_sewv.entity.ai.support.BailOutSupport;
import com.ralreza.tacz_sewv.fob.FobInstance;
import com.ralreza.tacz_sewv.fob.FobManager;
import com.ralreza.tacz_sewv.util.LoadedTerrain;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Where a mine may go: ground spots near a slot, and wall spots for EDDs.
 * Only loaded terrain is read; nothing is ever force-loaded.
 */
public final class MineSites {

    /** How far a slot may nudge to reach solid ground. */
    static final int GROUND_NUDGE = 2;
    /** Wall search reach around the anchor's column. */
    static final int WALL_SEARCH = 4;
    /** Blocks of clear space an EDD needs in front of the wall it sticks to. */
    static final int WALL_BEAM_CLEAR = 3;
    /** Maximum height difference between a ground spot and the anchor. */
    static final int MAX_STEP = 4;

    /** Where an EDD goes, and the face it sticks to. */
    public record WallSpot(BlockPos pos, Direction face) {}

    private MineSites() {}

    /**
     * The nearest usable ground spot within {@link #GROUND_NUDGE} of the
     * slot's column, searched in rings of growing radius, or {@code null}.
     *
     * <p>A spot must have footing within {@link #MAX_STEP} of
     * {@code anchorY}, keep clear of other mines, and lie outside the
     * owner's FOB.
     */
    @Nullable
    public static BlockPos ground(ServerLevel level, Vec3 slot, double anchorY, List<Vec3> taken, double gap, @Nullable UUID owner) {
        int cx = Mth.m_14107_(slot.f_82479_), cz = Mth.m_14107_(slot.f_82481_);
        // Ring r is the square border at distance r. r=0 is the column itself, r=1 its 8
        // neighbours, r=2 the next 16: at most 25 columns. The first fit in the lowest ring wins.
        for (int r = 0; r <= GROUND_NUDGE; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Cells inside the border were already tried at a smaller r.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    BlockPos feet = groundFeet(level, cx + dx, cz + dz, anchorY);
                    if (feet != null && clearOfMines(level, Vec3.m_82539_(feet), taken, gap)
                            && !insideOwnFob(level, feet, owner)) {
                        return feet;
                    }
                }
            }
        }
        return null;
    }

    /** Whether the position lies inside the owner's FOB bounds. */
    private static boolean insideOwnFob(ServerLevel level, BlockPos pos, @Nullable UUID owner) {
        if (owner == null) return false;
        FobInstance fob = FobManager.get(level).getFobForOwner(owner);
        // No FOB, or a FOB whose bounds are not cached, never blocks a spot.
        return fob != null && fob.cachedMasterAabb != null && fob.cachedMasterAabb.m_82390_(Vec3.m_82512_(pos));
    }

    /** Whether a previously chosen ground spot is still loaded and still has footing. */
    public static boolean stillGround(ServerLevel level, BlockPos feet) {
        // Rechecks a spot chosen earlier, since its chunk may have unloaded or its support changed
        // since.
        return LoadedTerrain.loadedAt(level, feet) && footing(level, feet);
    }

    /**
     * The standing position for a ground charge in this column, or
     * {@code null} if the column is unloaded, too far from the anchor
     * height, or has no footing.
     */
    @Nullable
    private static BlockPos groundFeet(ServerLevel level, int x, int z, double anchorY) {
        BlockPos column = new BlockPos(x, Mth.m_14107_(anchorY), z);
        // Unloaded columns are rejected before any block is read, so the search never loads
        // chunks.
        if (!LoadedTerrain.loadedAt(level, column)) return null;
        int y = (int) GroundSnap.groundY(level, x + 0.5, z + 0.5, anchorY);
        // With an anchor at 64.0, feet from 60 to 68 are allowed.
        if (Math.abs(y - anchorY) > MAX_STEP) return null;
        BlockPos feet = new BlockPos(x, y, z);
        return footing(level, feet) ? feet : null;
    }

    private static boolean footing(ServerLevel level, BlockPos feet) {
        // Dry, solid support: no leaves or plants underneath, no fluid below
        // or at the feet.
        BlockState under = level.m_8055_(feet.m_7495_());
        if (under.m_204336_(BlockTags.f_13035_) || under.m_204336_(BlockTags.f_13047_)) return false;
        if (!under.m_60819_().m_76178_() || !level.m_8055_(feet).m_60819_().m_76178_()) return false;
        return BailOutSupport.isStandable(level, feet);
    }

    /**
     * The best EDD spot for one slot: a dry, passable block near the anchor
     * with a sturdy wall behind it and a clear beam in front.
     *
     * <p>Faces broadside to the frame's travel direction are preferred, then
     * spots closer to the base.
     */
    @Nullable
    public static WallSpot wall(ServerLevel level, Vec3 slot, double anchorY, FormationFrame frame,
                                List<Vec3> taken, double gap, @Nullable UUID owner) {
        BlockPos base = groundFeet(level, Mth.m_14107_(slot.f_82479_), Mth.m_14107_(slot.f_82481_), anchorY);
        // With no ground in the slot's column, the search still runs around the slot at anchor
        // height.
        if (base == null) base = BlockPos.m_274561_(slot.f_82479_, anchorY, slot.f_82481_);

        WallSpot best = null;
        double bestScore = Double.MAX_VALUE;
        // Covers a 9 by 9 area at the base level and one above: 162 cells, each tried with four
        // faces.
        for (int dx = -WALL_SEARCH; dx <= WALL_SEARCH; dx++) {
            for (int dz = -WALL_SEARCH; dz <= WALL_SEARCH; dz++) {
                for (int dy = 0; dy <= 1; dy++) {
                    BlockPos air = base.m_7918_(dx, dy, dz);
                    // An unloaded block is unknown, not passable.
                    if (!LoadedTerrain.loadedAt(level, air)
                            || !BailOutSupport.isPassable(level, air) || !level.m_8055_(air).m_60819_().m_76178_()) continue;
                    for (Direction face : Direction.Plane.HORIZONTAL) {
                        // The wall is the block behind the air cell, and it must be sturdy on the
                        // face pointing at the cell.
                        BlockPos wall = air.m_121945_(face.m_122424_());
                        if (!level.m_8055_(wall).m_60783_(level, wall, face)) continue;
                        if (!beamClear(level, air, face)) continue;
                        if (!clearOfMines(level, Vec3.m_82512_(air), taken, gap)
                                || insideOwnFob(level, air, owner)) continue;

                        // Faces along the travel direction score worse than broadside ones.
                        double along = Math.abs(face.m_122429_() * frame.fx() + face.m_122431_() * frame.fz());
                        // Take along = 1 at the base: the penalty of 16 equals a broadside spot 4
                        // blocks out. The upper layer adds 1.
                        double score = along * 16.0 + dx * dx + dz * dz + dy;
                        // Strict comparison, so ties keep the spot scanned first.
                        if (score < bestScore) {
                            bestScore = score;
                            best = new WallSpot(air, face);
                        }
                    }
                }
            }
        }
        return best;
    }

    /** Whether the {@link #WALL_BEAM_CLEAR} blocks in front of the spot are passable. */
    private static boolean beamClear(ServerLevel level, BlockPos air, Direction face) {
        // Checks blocks 1 to 3 out from the spot along the face; the spot itself was checked by
        // the caller.
        for (int i = 1; i <= WALL_BEAM_CLEAR; i++) {
            if (!BailOutSupport.isPassable(level, air.m_5484_(face, i))) return false;
        }
        return true;
    }

    /**
     * Nothing sits too close to the spot - neither a planned charge in
     * {@code taken} nor any mine entity of a known kind already in the world.
     */
    private static boolean clearOfMines(ServerLevel level, Vec3 at, List<Vec3> taken, double gap) {
        // Charges must be one block less than the gap apart, never under 1. A gap of 4 requires 3
        // blocks, and a gap of 1.5 requires 1. Squared distances avoid a square root.
        double min = Math.max(1.0, gap - 1.0);
        double min2 = min * min;
        for (Vec3 t : taken) if (t.m_82557_(at) < min2) return false;
        Set<EntityType<?>> types = mineTypes();
        // Only entities whose type is a known mine kind count; other entities never block a spot.
        return level.m_6443_(Entity.class, new AABB(at, at).m_82400_(min), e -> types.contains(e.m_6095_())).isEmpty();
    }

    /**
     * Rebuilt from the current kinds on every call, so a reload takes effect at once. Kinds whose
     * entity id is not registered are left out.
     */
    private static Set<EntityType<?>> mineTypes() {
        Set<EntityType<?>> out = new HashSet<>();
        for (MineKinds.Kind k : MineKinds.all().values()) {
            EntityType<?> t = ForgeRegistries.ENTITY_TYPES.getValue(k.entity());
            if (t != null) out.add(t);
        }
        return out;
    }

}
