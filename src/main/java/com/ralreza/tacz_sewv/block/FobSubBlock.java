package com.ralreza.tacz_sewv.block;

import javax.annotation.Nullable;

import com.ralreza.tacz_sewv.fob.FobInstance;
import com.ralreza.tacz_sewv.fob.FobManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * FOB sub-blocks (parking field, stockpile): each registers with the FOB whose ground it stands
 * in, when placed by that FOB's owner (or by no entity).
 */
public final class FobSubBlock {
    private FobSubBlock() {}

    public static void onSubPlaced(Level level, BlockPos pos, String kind, @Nullable LivingEntity placer) {
        if (!(level instanceof ServerLevel sl)) return;
        FobManager mgr = FobManager.get(sl);
        FobInstance fob = mgr.getFobAt(pos, level);
        // Outside any FOB, or placed by someone else in a FOB, the block stands unregistered.
        if (fob == null || (placer != null && !fob.owner.equals(placer.m_20148_()))) return;
        fob.subBlocks.put(pos.m_121878_(), kind);
        if ("stockpile".equals(kind)) fob.stockpilePos = pos.m_7949_();
        mgr.changed();
    }

    public static void onSubRemoved(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel sl)) return;
        FobManager mgr = FobManager.get(sl);
        FobInstance fob = mgr.getFobAt(pos, level);
        if (fob == null || fob.subBlocks.remove(pos.m_121878_()) == null) return;
        if (pos.equals(fob.stockpilePos)) fob.stockpilePos = null;
        mgr.changed();
    }
}
