package com.ralreza.tacz_sewv.entity.ai.support;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/** Bail-out helpers: where a body can stand, parachutes for jumps, and escape points. */
public final class BailOutSupport {
    /** A jump from this many blocks above the ground or more gets a parachute. */
    static final int PARACHUTE_MIN_DROP = 4;
    /** Slow-fall ticks per block of drop, and the floor of a parachute's duration. */
    private static final int TICKS_PER_BLOCK = 4, MIN_TICKS = 100;
    /** Escape bearings tried, in degrees off straight away from the threat. */
    private static final int[] ESCAPE_TURNS = {0, 30, -30, 60, -60, 90, -90};

    private BailOutSupport() {}

    /** Sturdy ground below, and room for the feet and the head. */
    public static boolean isStandable(Level level, BlockPos feet) {
        BlockPos below = feet.m_7495_();
        return level.m_8055_(below).m_60783_(level, below, Direction.UP)
                && isPassable(level, feet) && isPassable(level, feet.m_7494_());
    }

    /** Nothing to collide with in the block. */
    public static boolean isPassable(Level level, BlockPos pos) {
        return level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }

    /** Opens a parachute for the unit: it falls slowly until it lands. */
    public static void equipParachute(AbstractUnit unit) {
        int drop = Math.max(0, (int) unit.m_20186_() - groundY(unit));
        unit.m_7292_(new MobEffectInstance(MobEffects.f_19591_, Math.max(MIN_TICKS, drop * TICKS_PER_BLOCK), 0, false, false));
    }

    /** Gives the unit a parachute when it is high enough above the ground to need one. */
    public static void issueParachute(AbstractUnit unit) {
        if (unit.m_20186_() - groundY(unit) >= PARACHUTE_MIN_DROP) equipParachute(unit);
    }

    /** A loaded, standable ground spot about {@code dist} blocks from the unit directly away from
     *  the threat (or turned up to 90° off it), or null when none is found. */
    @Nullable
    public static BlockPos escapeFrom(AbstractUnit unit, Vec3 threat, double dist) {
        Level level = unit.m_9236_();
        double ax = unit.m_20185_() - threat.f_82479_, az = unit.m_20189_() - threat.f_82481_;
        double len = Math.sqrt(ax * ax + az * az);
        if (len < 1.0e-6) { ax = 0; az = 1; len = 1; }
        double base = Math.atan2(az / len, ax / len);
        for (int turn : ESCAPE_TURNS) {
            double a = base + Math.toRadians(turn);
            int x = (int) Math.floor(unit.m_20185_() + Math.cos(a) * dist);
            int z = (int) Math.floor(unit.m_20189_() + Math.sin(a) * dist);
            BlockPos col = new BlockPos(x, (int) unit.m_20186_(), z);
            if (!level.m_46749_(col)) continue;
            BlockPos feet = new BlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
            if (isStandable(level, feet)) return feet;
        }
        return null;
    }

    private static int groundY(AbstractUnit unit) {
        return unit.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (int) Math.floor(unit.m_20185_()), (int) Math.floor(unit.m_20189_()));
    }
}
