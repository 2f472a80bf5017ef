package com.ralreza.tacz_sewv.airport;

import com.ralreza.tacz_sewv.block.HelipadBlockEntity;
import com.ralreza.tacz_sewv.block.RunwayBlockEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Voids runway and helipad clearances when blocks change inside the volumes they claim: solid
 * blocks in a runway's floor destroyed by an explosion or broken, blocks placed in a runway's air
 * layer, and blocks placed above a helipad inside its clearance volume. The affected block entity
 * is cleared if its chunk is loaded, otherwise the registry entry is invalidated, and players are
 * told where the obstruction is.
 */
public final class RunwayIntegrity {
    /** Radius, in blocks, within which players are told about a void that no player caused. */
    private static final double NOTIFY_RADIUS = 128.0;

    private RunwayIntegrity() {}

    /**
     * Voids each runway whose floor contains a solid block in the explosion's affected list.
     * The explosion's overall bounds are checked against each floor first.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDetonate(ExplosionEvent.Detonate event) {
        // Client-side levels are ignored, so registries are only touched on the server.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        List<BlockPos> blocks = event.getAffectedBlocks();
        if (blocks.isEmpty()) return;
        // One box around every affected block lets a runway whose floor misses it skip the
        // per-block scan.
        AABB reach = bounds(blocks);
        for (Map.Entry<Long, AirportRegistry.Airport> e : snapshot(level)) {
            BlockPos runway = BlockPos.m_122022_(e.getKey());
            AABB strip = floorBox(runway, e.getValue());
            if (!strip.m_82381_(reach)) continue;
            for (BlockPos p : blocks) {
                if (!inside(strip, p)) continue;
                // Blocks that are not solid, including air, inside the floor never void the
                // runway.
                if (!level.m_8055_(p).m_280555_()) continue;
                // An explosion names no player, so nearby players are notified instead.
                voidRunway(level, runway, p, null);
                // One matching block is enough, so each runway is voided and announced at most
                // once per explosion.
                break;
            }
        }
    }

    /** Breaking a solid block inside a runway's floor, other than the runway block itself, voids it. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBreak(BlockEvent.BreakEvent event) {
        // This runs at lowest priority, so a break cancelled by any other handler never voids a
        // runway.
        if (event.isCanceled() || !(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos p = event.getPos();
        // The state being broken decides this, so breaking a non-solid block is ignored.
        if (!event.getState().m_280555_()) return;
        for (Map.Entry<Long, AirportRegistry.Airport> e : snapshot(level)) {
            BlockPos runway = BlockPos.m_122022_(e.getKey());
            if (!runway.equals(p) && inside(floorBox(runway, e.getValue()), p)) voidRunway(level, runway, p, event.getPlayer());
        }
    }

    /**
     * Placing a block in a runway's air layer voids that runway; placing one above a helipad
     * inside its clearance volume voids that pad.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.isCanceled() || !(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos p = event.getPos();
        Entity who = event.getEntity();
        for (Map.Entry<Long, AirportRegistry.Airport> e : snapshot(level)) {
            BlockPos runway = BlockPos.m_122022_(e.getKey());
            if (inside(airBox(runway, e.getValue()), p)) voidRunway(level, runway, p, who);
        }
        for (BlockPos pad : HelipadRegistry.get(level).pads()) {
            // Only blocks strictly above the pad's height count, even when a lower block falls
            // inside the volume.
            if (p.m_123342_() <= pad.m_123342_()) continue;
            if (inside(HelipadClearance.volume(pad), p)) voidPad(level, pad, p, who);
        }
    }

    private static Collection<Map.Entry<Long, AirportRegistry.Airport>> snapshot(ServerLevel level) {
        // Copied so handlers can void entries while iterating.
        Map<Long, AirportRegistry.Airport> all = AirportRegistry.get(level).entries();
        // An empty registry returns a shared empty list instead of copying.
        return all.isEmpty() ? List.of() : new ArrayList<>(all.entrySet());
    }

    /** The runway's footprint, from one block below the runway block to one block above it. */
    private static AABB floorBox(BlockPos runway, AirportRegistry.Airport airport) {
        AABB a = airport.slots().area();
        // inside() tests block centres, so for a runway at y=64 the box 63..65 holds layers 63
        // (centre 63.5) and 64 (centre 64.5), but not 65.
        return new AABB(a.f_82288_, runway.m_123342_() - 1, a.f_82290_, a.f_82291_, runway.m_123342_() + 1, a.f_82293_);
    }

    /** The runway's footprint, from one to two blocks above the runway block. */
    private static AABB airBox(BlockPos runway, AirportRegistry.Airport airport) {
        AABB a = airport.slots().area();
        // For a runway at y=64 the box 65..66 holds only layer 65 (centre 65.5).
        return new AABB(a.f_82288_, runway.m_123342_() + 1, a.f_82290_, a.f_82291_, runway.m_123342_() + 2, a.f_82293_);
    }

    private static boolean inside(AABB box, BlockPos p) {
        // Testing the block centre keeps a block on a box face from counting for both neighbouring
        // boxes.
        return box.m_82393_(p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5);
    }

    private static AABB bounds(List<BlockPos> blocks) {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos p : blocks) {
            minX = Math.min(minX, p.m_123341_()); minY = Math.min(minY, p.m_123342_()); minZ = Math.min(minZ, p.m_123343_());
            maxX = Math.max(maxX, p.m_123341_()); maxY = Math.max(maxY, p.m_123342_()); maxZ = Math.max(maxZ, p.m_123343_());
        }
        // The +1 makes the maximum corner cover its whole block; a single block at (5,64,5) gives
        // 5..6 on each axis.
        return new AABB(minX, minY, minZ, maxX + 1, maxY + 1, maxZ + 1);
    }

    private static void voidRunway(ServerLevel level, BlockPos runway, BlockPos cause, @Nullable Entity who) {
        // A loaded chunk without a matching block entity also falls through to the registry.
        if (loadedBlockEntity(level, runway) instanceof RunwayBlockEntity be) be.clearClearance();
        else AirportRegistry.get(level).invalidateUnloaded(runway);
        notify(level, runway, who, Component.m_237110_(
                "gui.tacz_sewv.airport.status.obstructed", cause.m_123341_(), cause.m_123342_(), cause.m_123343_()));
    }

    /** Voids a helipad's clearance after a block was placed inside its volume. */
    private static void voidPad(ServerLevel level, BlockPos pad, BlockPos cause, @Nullable Entity who) {
        if (loadedBlockEntity(level, pad) instanceof HelipadBlockEntity be) be.clearClearance();
        else HelipadRegistry.get(level).invalidateUnloaded(pad);
        notify(level, pad, who, Component.m_237110_(
                "gui.tacz_sewv.helipad.obstructed", cause.m_123341_(), cause.m_123342_(), cause.m_123343_()));
    }

    /** The block entity at {@code pos}, but only if its chunk is already loaded; never loads a chunk. */
    @Nullable
    private static BlockEntity loadedBlockEntity(LevelAccessor level, BlockPos pos) {
        if (!(level instanceof ServerLevel server)) return null;
        // The arithmetic shift floors the value, so x=-17 maps to chunk -2 and x=15 to chunk 0.
        LevelChunk chunk = server.m_7726_().m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        return chunk == null ? null : chunk.m_7702_(pos);
    }

    private static void notify(ServerLevel level, BlockPos at, @Nullable Entity who, Component line) {
        if (who instanceof ServerPlayer player) {
            // A causing player is the only one told; nearby players are skipped.
            player.m_5661_(line, true);
            return;
        }
        // Squared distances, compared against NOTIFY_RADIUS squared.
        double radiusSq = NOTIFY_RADIUS * NOTIFY_RADIUS;
        for (ServerPlayer recipient : level.m_6907_()) {
            // Distance is measured to the block centre; a radius of 128 gives a limit of 16384.
            if (recipient.m_20275_(at.m_123341_() + 0.5, at.m_123342_() + 0.5, at.m_123343_() + 0.5) <= radiusSq) {
                recipient.m_5661_(line, true);
            }
        }
    }
}
