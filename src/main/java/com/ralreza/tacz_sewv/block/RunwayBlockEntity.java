package com.ralreza.tacz_sewv.block;

import javax.annotation.Nullable;

import com.ralreza.tacz_sewv.airport.AirportRegistry;
import com.ralreza.tacz_sewv.init.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Runway settings (strip length, width and heading from the runway block) and its clearance. A
 * cleared runway is listed in {@link AirportRegistry}; a voided one is not.
 */
public class RunwayBlockEntity extends BlockEntity {
    private int length = 64;
    private int width = 7;
    private Direction heading = Direction.NORTH;
    private boolean cleared;
    /** Whether a survey ever ran; the first load of a new runway with its whole strip loaded surveys it. */
    private boolean surveyed;

    public RunwayBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RUNWAY.get(), pos, state);
    }

    public int length() { return length; }
    public int width() { return width; }
    public Direction heading() { return heading; }
    public boolean cleared() { return cleared; }

    /** The strip: {@link #length} blocks from the runway block along the heading, {@link #width} wide. */
    public AABB strip() {
        BlockPos p = this.f_58858_;
        BlockPos end = p.m_5484_(heading, length - 1);
        int half = width / 2;
        boolean alongX = heading.m_122434_() == Direction.Axis.X;
        int hx = alongX ? 0 : half, hz = alongX ? half : 0;
        return new AABB(Math.min(p.m_123341_(), end.m_123341_()) - hx, p.m_123342_(),
                Math.min(p.m_123343_(), end.m_123343_()) - hz,
                Math.max(p.m_123341_(), end.m_123341_()) + hx + 1, p.m_123342_() + 1,
                Math.max(p.m_123343_(), end.m_123343_()) + hz + 1);
    }

    /**
     * Checks the strip: every floor block solid and the layer above free. Clears or voids the
     * runway accordingly; returns the first fault, or null when the strip is clear.
     */
    @Nullable
    public BlockPos survey() {
        if (!(this.f_58857_ instanceof ServerLevel level)) return null;
        surveyed = true;
        AABB s = strip();
        BlockPos fault = null;
        for (int x = (int) s.f_82288_; x < (int) s.f_82291_ && fault == null; x++) {
            for (int z = (int) s.f_82290_; z < (int) s.f_82293_ && fault == null; z++) {
                BlockPos floor = new BlockPos(x, this.f_58858_.m_123342_(), z);
                if (!level.m_8055_(floor).m_280555_()) fault = floor;
                else if (level.m_8055_(floor.m_7494_()).m_280555_()) fault = floor.m_7494_();
            }
        }
        cleared = fault == null;
        if (cleared) AirportRegistry.get(level).note(this.f_58858_, s);
        else AirportRegistry.get(level).forget(this.f_58858_);
        m_6596_();
        return fault;
    }

    /** Voids the clearance: the runway leaves the airport list until surveyed again. */
    public void clearClearance() {
        cleared = false;
        if (this.f_58857_ instanceof ServerLevel level) AirportRegistry.get(level).forget(this.f_58858_);
        m_6596_();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (!(this.f_58857_ instanceof ServerLevel level)) return;
        // Voided while unloaded: the saved clearance no longer holds.
        if (AirportRegistry.get(level).takeStale(this.f_58858_)) clearClearance();
        else if (!surveyed && stripLoaded(level)) survey();
    }

    private boolean stripLoaded(ServerLevel level) {
        AABB s = strip();
        for (int cx = (int) s.f_82288_ >> 4; cx <= ((int) s.f_82291_ - 1) >> 4; cx++) {
            for (int cz = (int) s.f_82290_ >> 4; cz <= ((int) s.f_82293_ - 1) >> 4; cz++) {
                if (!level.m_46749_(new BlockPos(cx << 4, this.f_58858_.m_123342_(), cz << 4))) return false;
            }
        }
        return true;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("Length", length);
        tag.m_128405_("Width", width);
        tag.m_128405_("Heading", heading.m_122411_());
        tag.m_128379_("Cleared", cleared);
        tag.m_128379_("Surveyed", surveyed);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128441_("Length")) length = tag.m_128451_("Length");
        if (tag.m_128441_("Width")) width = tag.m_128451_("Width");
        if (tag.m_128441_("Heading")) heading = Direction.m_122376_(tag.m_128451_("Heading"));
        cleared = tag.m_128471_("Cleared");
        surveyed = tag.m_128471_("Surveyed");
    }
}
