package com.ralreza.tacz_sewv.spawn;

import com.ralreza.tacz_sewv.util.LoadedTerrain;
import com.ralreza.tacz_sewv.zone.SpawnZones;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.nekoyuni.SimpleEnemyMod.procedural.events.system.ChunkSafetyEvaluator;

/**
 * Gate for ambient spawns and events (those no player ordered). A refusal latches its reason in
 * {@link SpawnDeny}.
 */
public final class AmbientSpawnGate {

    private AmbientSpawnGate() { }

    /** Ambient hostiles may appear in this level at all: not on peaceful. */
    public static boolean allows(ServerLevel level) {
        if (level.m_6436_(level.m_220360_()).m_19048_() != Difficulty.PEACEFUL) return true;
        SpawnDeny.set(SpawnDeny.Why.AMBIENT);
        return false;
    }

    /** {@link #allows} and, at {@code pos}: loaded, inside an allowed zone, away from a player base. */
    public static boolean allowsAt(ServerLevel level, BlockPos pos) {
        if (!allows(level)) return false;
        if (!LoadedTerrain.loadedAt(level, pos)) {
            SpawnDeny.set(SpawnDeny.Why.UNLOADED);
            return false;
        }
        if (!SpawnZones.allows(level, pos)) {
            SpawnDeny.zoneAt(level, pos);
            return false;
        }
        if (ChunkSafetyEvaluator.isPlayerBase(level, pos)) {
            SpawnDeny.set(SpawnDeny.Why.COLONY);
            return false;
        }
        return true;
    }
}
