// Stand-in for the SEM mod's DynamicEvent (not served by any registry).
package net.nekoyuni.SimpleEnemyMod.procedural.events.system;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** A procedural event: an id, a base weight, and what happens when it runs at a place. */
public abstract class DynamicEvent {

    private final String id;
    private final double baseChance;

    protected DynamicEvent(String id, double baseChance) {
        this.id = id;
        this.baseChance = baseChance;
    }

    public String getId() {
        return id;
    }

    public double getBaseChance() {
        return baseChance;
    }

    /** How welcome the event is at this place, 0 to 1; every biome is equal here, loaded or not
     *  (a biome is known from the generator before its chunk loads). */
    public double getBiomeModifier(ServerLevel level, BlockPos pos) {
        return 1.0;
    }

    /** Not for players in creative or spectator mode, nor at a player's base. */
    public boolean canExecute(ServerLevel level, ServerPlayer player) {
        return player.m_6084_() && !player.m_7500_() && !player.m_5833_()
                && !ChunkSafetyEvaluator.isPlayerBase(level, player.m_20183_());
    }

    /** Runs the event at pos; false when it declined. */
    public abstract boolean execute(ServerLevel level, ServerPlayer player, BlockPos pos);
}
