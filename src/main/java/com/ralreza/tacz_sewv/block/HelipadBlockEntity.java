package com.ralreza.tacz_sewv.block;

import javax.annotation.Nullable;

import com.ralreza.tacz_sewv.airport.HelipadClearance;
import com.ralreza.tacz_sewv.airport.HelipadRegistry;
import com.ralreza.tacz_sewv.init.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Helipad master (centre cell): its clearance. A clear pad is listed in {@link HelipadRegistry}; an
 * obstructed or voided one is not.
 */
public class HelipadBlockEntity extends BlockEntity {
    private HelipadClearance.Status status = HelipadClearance.Status.NONE;
    private boolean chunkUnloaded;

    public HelipadBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.HELIPAD.get(), pos, state);
    }

    /** Surveys the air above the pad; returns the first obstruction, or null when clear. */
    @Nullable
    public BlockPos survey() {
        if (!(this.f_58857_ instanceof ServerLevel level)) return null;
        BlockPos fault = HelipadClearance.firstObstruction(level, this.f_58858_);
        status = fault == null ? HelipadClearance.Status.CLEAR : HelipadClearance.Status.OBSTRUCTED;
        if (fault == null) HelipadRegistry.get(level).note(this.f_58858_);
        else HelipadRegistry.get(level).forget(this.f_58858_);
        m_6596_();
        return fault;
    }

    /** Voids the clearance after something was built into the pad's air. */
    public void clearClearance() {
        status = HelipadClearance.Status.OBSTRUCTED;
        if (this.f_58857_ instanceof ServerLevel level) HelipadRegistry.get(level).forget(this.f_58858_);
        m_6596_();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (!(this.f_58857_ instanceof ServerLevel level)) return;
        if (HelipadRegistry.get(level).takeStale(this.f_58858_)) clearClearance();
        else if (status == HelipadClearance.Status.NONE && airLoaded(level)) survey();
    }

    /** Whether every chunk under the surveyed air (two blocks around the pad) is loaded. */
    private boolean airLoaded(ServerLevel level) {
        for (int dx = -2; dx <= 2; dx += 4) {
            for (int dz = -2; dz <= 2; dz += 4) {
                if (!level.m_46749_(this.f_58858_.m_7918_(dx, 0, dz))) return false;
            }
        }
        return true;
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        this.chunkUnloaded = true;
    }

    @Override
    public void m_7651_() {
        super.m_7651_();
        // A removed pad leaves the registry; an unloaded one stays.
        if (!chunkUnloaded && this.f_58857_ instanceof ServerLevel level) {
            HelipadRegistry.get(level).forget(this.f_58858_);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("Status", status.ordinal());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        HelipadClearance.Status[] all = HelipadClearance.Status.values();
        int s = tag.m_128451_("Status");
        status = s >= 0 && s < all.length ? all[s] : HelipadClearance.Status.NONE;
    }
}
