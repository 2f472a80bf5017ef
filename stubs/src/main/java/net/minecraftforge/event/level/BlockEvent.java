// Stand-in for Forge 1.20.1 net.minecraftforge.event.level.BlockEvent (not served by any registry).
package net.minecraftforge.event.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;

    public BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public LevelAccessor getLevel() { return level; }

    public BlockPos getPos() { return pos; }

    public BlockState getState() { return state; }

    /** A player is about to break a block; canceling keeps it. */
    @Cancelable
    public static class BreakEvent extends BlockEvent {
        private final Player player;

        /**
         * No experience amount is kept, unlike Forge, whose BreakEvent has getExpToDrop and
         * setExpToDrop.
         */
        public BreakEvent(LevelAccessor level, BlockPos pos, BlockState state, Player player) {
            super(level, pos, state);
            this.player = player;
        }

        public Player getPlayer() { return player; }
    }

    /** An entity placed a block; canceling undoes the placement. */
    @Cancelable
    public static class EntityPlaceEvent extends BlockEvent {
        @Nullable
        private final Entity entity;
        private final BlockState placedAgainst;

        /**
         * Built directly from level, position and state, whereas Forge builds this event from a
         * BlockSnapshot.
         */
        public EntityPlaceEvent(LevelAccessor level, BlockPos pos, BlockState placed, BlockState placedAgainst, @Nullable Entity entity) {
            super(level, pos, placed);
            this.entity = entity;
            this.placedAgainst = placedAgainst;
        }

        @Nullable
        public Entity getEntity() { return entity; }

        public BlockState getPlacedBlock() { return getState(); }

        public BlockState getPlacedAgainst() { return placedAgainst; }
    }
}
