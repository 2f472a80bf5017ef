/*
 * Keeps the level's team base positions as packed longs in saved data, in the order they were
 * first noted, and writes them as the "TeamBases" long array. get() loads the stored copy or
 * starts an empty one under DATA_NAME.
 */
package com.ralreza.tacz_sewv.invasion;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Where the level's invasion nodes (team bases) stand, saved with it. */
public class InvasionLayout extends SavedData {
    private static final String DATA_NAME = "tacz_sewv_invasion_layout";

    private final Set<Long> teamBases = new LinkedHashSet<>();

    public static InvasionLayout get(ServerLevel level) {
        return level.m_8895_().m_164861_(InvasionLayout::load, InvasionLayout::new, DATA_NAME);
    }

    public static InvasionLayout load(CompoundTag tag) {
        InvasionLayout data = new InvasionLayout();
        // A duplicate in the stored array collapses into one entry.
        for (long p : tag.m_128467_("TeamBases")) data.teamBases.add(p);
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128388_("TeamBases", teamBases.stream().mapToLong(Long::longValue).toArray());
        return tag;
    }

    public void noteTeamBase(BlockPos pos) {
        // The set ignores a position that is already present, so the data is marked dirty only
        // when the layout really changes; forgetTeamBase works the same way.
        if (teamBases.add(pos.m_121878_())) m_77762_();
    }

    public void forgetTeamBase(BlockPos pos) {
        if (teamBases.remove(pos.m_121878_())) m_77762_();
    }

    /** Team base positions, as a copy. */
    public Set<BlockPos> teamBases() {
        Set<BlockPos> out = new LinkedHashSet<>();
        for (long p : teamBases) out.add(BlockPos.m_122022_(p));
        return out;
    }
}
