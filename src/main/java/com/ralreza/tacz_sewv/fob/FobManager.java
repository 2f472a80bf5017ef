package com.ralreza.tacz_sewv.fob;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import com.ralreza.tacz_sewv.block.QuartersBenchBlock;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/** The level's FOBs, saved with it, keyed by bench position; at most one per owner. */
public class FobManager extends SavedData {
    private static final String DATA_NAME = "tacz_sewv_fobs";

    private final Map<Long, FobInstance> fobs = new LinkedHashMap<>();

    public static FobManager get(ServerLevel level) {
        return level.m_8895_().m_164861_(FobManager::load, FobManager::new, DATA_NAME);
    }

    public static FobManager load(CompoundTag tag) {
        FobManager m = new FobManager();
        for (Tag t : tag.m_128437_("Fobs", 10)) {
            FobInstance f = FobInstance.load((CompoundTag) t);
            m.fobs.put(f.pos.m_121878_(), f);
        }
        return m;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (FobInstance f : fobs.values()) list.add(f.save());
        tag.m_128365_("Fobs", list);
        return tag;
    }

    /** Tells a player on the action bar why a FOB block was refused. */
    public static void denyPlacement(ServerPlayer player, String key) {
        player.m_5661_(Component.m_237115_(key).m_130940_(ChatFormatting.RED), true);
    }

    /** The FOB whose ground contains {@code pos}. */
    @Nullable
    public FobInstance getFobAt(BlockPos pos, Level level) {
        for (FobInstance f : fobs.values()) {
            if (f.contains(pos)) return f;
        }
        return null;
    }

    /** The FOB anchored exactly at {@code pos}. */
    @Nullable
    public FobInstance getFob(BlockPos pos) {
        return fobs.get(pos.m_121878_());
    }

    @Nullable
    public FobInstance getFobForOwner(UUID owner) {
        for (FobInstance f : fobs.values()) {
            if (f.owner.equals(owner)) return f;
        }
        return null;
    }

    public FobInstance addFob(BlockPos pos, UUID owner, Level level) {
        FobInstance f = new FobInstance(pos, owner);
        fobs.put(f.pos.m_121878_(), f);
        m_77762_();
        return f;
    }

    /**
     * Re-checks the FOB at {@code pos}: the bench must still stand there, sub-blocks that are gone
     * are dropped, and the ground box is rebuilt.
     */
    public void validate(BlockPos pos, Level level) {
        FobInstance f = getFob(pos);
        if (f == null) return;
        f.cachedMasterAabb = FobInstance.area(f.pos);
        // Unloaded positions are kept; only a loaded, changed block drops a sub-block.
        f.subBlocks.keySet().removeIf(p -> level.m_46749_(BlockPos.m_122022_(p))
                && level.m_8055_(BlockPos.m_122022_(p)).m_60795_());
        if (f.stockpilePos != null && !f.subBlocks.containsKey(f.stockpilePos.m_121878_())) f.stockpilePos = null;
        f.valid = !level.m_46749_(f.pos) || level.m_8055_(f.pos).m_60734_() instanceof QuartersBenchBlock;
        m_77762_();
    }

    /** Removes the FOB anchored at {@code pos} and clears the stamps of its loaded residents. */
    public void removeFob(BlockPos pos, ServerLevel level) {
        FobInstance f = fobs.remove(pos.m_121878_());
        if (f == null) return;
        for (UUID id : f.assignedVehicles) clear(level.m_8791_(id));
        for (UUID id : f.assignedLiving) clear(level.m_8791_(id));
        m_77762_();
    }

    private static void clear(@Nullable Entity e) {
        if (e == null) return;
        FobSupport.clearStamp(e);
        FobSupport.clearRoutePending(e);
    }

    /** Drops {@code id} from every FOB list; true when it was listed anywhere. */
    public boolean forget(UUID id) {
        boolean hit = false;
        for (FobInstance f : fobs.values()) {
            hit |= f.assignedVehicles.remove(id);
            hit |= f.assignedLiving.remove(id);
        }
        if (hit) m_77762_();
        return hit;
    }

    /** Lists {@code e} on {@code fob} again, as a vehicle or a living resident. */
    public void relist(FobInstance fob, Entity e, boolean vehicle) {
        if ((vehicle ? fob.assignedVehicles : fob.assignedLiving).add(e.m_20148_())) m_77762_();
    }

    /** Marks the data changed after a caller edited a {@link FobInstance}. */
    public void changed() {
        m_77762_();
    }
}
