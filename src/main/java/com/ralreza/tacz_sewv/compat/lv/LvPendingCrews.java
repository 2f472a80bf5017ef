package com.ralreza.tacz_sewv.compat.lv;

import com.ralreza.tacz_sewv.spawn.TankSpawner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Mounts the crew of freshly spawned LV hulls once the hull has lived a tick.
 *
 * <p>The seat is not offered at spawn. It is offered here, on the first server tick
 * after the hull has ticked at least once. Hulls that are removed before then are
 * dropped from the queue; hulls that never tick within the wait limit are discarded.
 */
@Mod.EventBusSubscriber(modid = "tacz_sewv")
public final class LvPendingCrews {

    /** Give a hull this long to start ticking before discarding it. */
    private static final int MAX_WAIT_TICKS = 200;

    private record Pending(ServerLevel level, Entity hull, TankSpawner.TankFaction faction,
                           @Nullable UUID ownerId, long queuedAt) {}

    /**
     * Filled by enqueue and drained only at the end of a server tick. It is cleared when the
     * server stops so no hull outlives its world here.
     */
    private static final List<Pending> QUEUE = new ArrayList<>();

    private LvPendingCrews() {}

    /** Queue a freshly-spawned hull for its crew to be seated once it has ticked. */
    static void enqueue(ServerLevel level, Entity hull,
                        TankSpawner.TankFaction faction, @Nullable UUID ownerId) {
        QUEUE.add(new Pending(level, hull, faction, ownerId, level.m_46467_()));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so each queue entry is checked once per server tick.
        if (event.phase != TickEvent.Phase.END || QUEUE.isEmpty()) return;
        // Crews are seated after the loop, so mountCrew never runs while QUEUE is being iterated.
        List<Pending> ready = new ArrayList<>();
        Iterator<Pending> it = QUEUE.iterator();
        while (it.hasNext()) {
            Pending p = it.next();
            if (p.hull().m_213877_()) {
                it.remove(); // removed before it could be manned
            } else if (p.hull().f_19797_ >= 1) {
                ready.add(p); // has lived a tick
                it.remove();
            } else if (p.level().m_46467_() - p.queuedAt() > MAX_WAIT_TICKS) {
                p.hull().m_146870_(); // never ticked: discard the empty hull
                it.remove();
            }
        }
        for (Pending p : ready) {
            LvSpawner.mountCrew(p.level(), p.hull(), p.faction(), p.ownerId());
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        QUEUE.clear();
    }
}
