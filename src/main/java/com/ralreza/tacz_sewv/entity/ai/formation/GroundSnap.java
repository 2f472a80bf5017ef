package com.ralreza.tacz_sewv.entity.ai.formation;

import com.ralreza.tacz_sewv.entity.ai.support.WaterSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Resolves where a formation slot's block sits on the ground, using the
 * {@link Heightmap.Types MOTION_BLOCKING_NO_LEAVES} heightmap with the anchor's
 * Y as a fallback for implausible readings.
 */
public final class GroundSnap {

    /** Largest heightmap deviation from the anchor Y that is still trusted. */
    public static final int MAX_SLOT_RISE = 16;

    /** Search radius for the nearest drivable column around a hull slot. */
    public static final int HULL_SLOT_PULL = 8;

    private GroundSnap() { }

    /**
     * The surface Y at {@code (x, z)}: the motion-blocking heightmap, unless its
     * reading sits more than {@link #MAX_SLOT_RISE} blocks from {@code anchorY},
     * in which case the anchor's own Y is used.
     */
    public static double groundY(Level level, double x, double z, double anchorY) {
        int probed = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mth.m_14107_(x), Mth.m_14107_(z));
        // With anchor 64, a reading of 90 is off by 26 and gives 64, while 75 gives 75. An offset
        // of exactly 16 is still trusted.
        return Math.abs(probed - anchorY) > MAX_SLOT_RISE ? anchorY : probed;
    }

    /**
     * The block for a slot centred at {@code center}: for water, the projected
     * water block if there is one, else the ground below; otherwise a
     * {@link #hullSlot hull ground slot}.
     */
    public static BlockPos snap(Level level, Vec3 center, double anchorY, boolean water) {
        if (water) {
            // The water search starts from the anchor height, not from the ground at this column.
            BlockPos projected = WaterSupport.projectToWater(level,
                    BlockPos.m_274561_(center.f_82479_, anchorY, center.f_82481_));
            if (projected != null) return projected;
            // With no water block found, the slot falls back to the ground height.
            return BlockPos.m_274561_(center.f_82479_,
                    groundY(level, center.f_82479_, center.f_82481_, anchorY), center.f_82481_);
        }
        return hullSlot(level, center.f_82479_, center.f_82481_, anchorY);
    }

    /**
     * A hull's ground slot: moved to the nearest drivable column within
     * {@link #HULL_SLOT_PULL} blocks when the original column is not drivable,
     * then placed at {@link #groundY}.
     */
    public static BlockPos hullSlot(Level level, double x, double z, double anchorY) {
        int bx = Mth.m_14107_(x), bz = Mth.m_14107_(z);
        // Only a column that is not drivable is moved. If nothing drivable lies within 8 blocks,
        // the original x and z are kept.
        if (!DrivableGround.drivable(level, bx, bz)) {
            int[] p = DrivableGround.nearest(DrivableGround.column(level), bx, bz,
                    HULL_SLOT_PULL);
            // The added 0.5 puts the slot at the centre of the found column.
            if (p != null) { x = p[0] + 0.5; z = p[1] + 0.5; }
        }
        // The height is probed at the moved position, not the original one.
        return BlockPos.m_274561_(x, groundY(level, x, z, anchorY), z);
    }
}
