package com.ralreza.tacz_sewv.entity.ai.core;

import com.atsuishio.superbwarfare.entity.OBBEntity;
import com.atsuishio.superbwarfare.tools.OBB;
import com.ralreza.tacz_sewv.bridge.IObbHitIndex;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Vector3d;

/**
 * Per-level index of loaded {@link OBBEntity} instances, used to add OBB entities to an
 * entity search whose bounding box touches their OBBs.
 *
 * <p>The index is kept on the level through {@link IObbHitIndex} and updated copy-on-write by
 * the join and leave listeners below.
 */
public final class ObbHitIndex {
    private static final Entity[] NONE = new Entity[0];

    private ObbHitIndex() {}

    /**
     * Append OBB entities (those not using their AABB) whose OBBs touch {@code box}, that pass
     * {@code predicate} and are not already in {@code out}.
     */
    public static void appendObbHits(Level level, List<Entity> out, Entity except,
                                     AABB box, Predicate<? super Entity> predicate) {
        for (Entity e : members(level)) {
            // Removed entities can linger until the next join or leave rewrites the array.
            if (e == except || e.m_213877_()) continue;
            if (!(e instanceof OBBEntity obb) || obb.enableAABB()) continue;
            if (!objectsTouching(obb.getOBBs(), box)) continue;
            if (!predicate.test(e)) continue;
            // This is a linear scan of out, so it runs after the cheaper tests and the predicate.
            if (contains(out, e)) continue;
            out.add(e);
        }
    }

    /**
     * True if any of {@code obbs} overlaps {@code box}.
     *
     * <p>A cheap distance check between the centres against the sum of generous radii rejects
     * far OBBs before the exact {@link OBB#isColliding} test.
     */
    private static boolean objectsTouching(List<OBB> obbs, AABB box) {
        final double cx = (box.f_82288_ + box.f_82291_) * 0.5;
        final double cy = (box.f_82289_ + box.f_82292_) * 0.5;
        final double cz = (box.f_82290_ + box.f_82293_) * 0.5;
        // Half the sum of the edge lengths is never less than the half-diagonal. A 2x2x2 box gives
        // 3 against about 1.73, so this check never rejects a pair that could touch.
        final double boxRadius = (box.f_82291_ - box.f_82288_ + box.f_82292_ - box.f_82289_
                + box.f_82293_ - box.f_82290_) * 0.5;
        for (int i = 0, n = obbs.size(); i < n; i++) {
            OBB obb = obbs.get(i);
            Vector3d c = obb.center;
            Vector3d ext = obb.extents();
            // The sum of the absolute extents likewise bounds the OBB's own half-diagonal from
            // above.
            double reach = boxRadius + Math.abs(ext.x) + Math.abs(ext.y) + Math.abs(ext.z);
            double dx = c.x - cx, dy = c.y - cy, dz = c.z - cz;
            // Compare squared and spare the sqrt.
            if (dx * dx + dy * dy + dz * dz > reach * reach) continue;
            if (OBB.isColliding(obb, box)) return true;
        }
        return false;
    }

    /** Membership by identity, not equals. */
    private static boolean contains(List<Entity> list, Entity e) {
        for (int i = 0, n = list.size(); i < n; i++) if (list.get(i) == e) return true;
        return false;
    }

    /** The level's indexed OBB entities; empty when none were ever added. */
    private static Entity[] members(Level level) {
        // The cast requires every level passed here to implement IObbHitIndex.
        Entity[] members = ((IObbHitIndex) level).tacz_sewv$obbEntities();
        return members == null ? NONE : members;
    }

    /**
     * Forge skips cancelled events for this listener. At LOWEST priority, a join that any earlier
     * listener cancelled is never indexed.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onJoin(EntityJoinLevelEvent event) {
        Entity e = event.getEntity();
        if (!(e instanceof OBBEntity)) return;
        IObbHitIndex index = (IObbHitIndex) event.getLevel();
        Entity[] old = members(event.getLevel());
        // A repeated join event leaves the array unchanged.
        for (Entity m : old) if (m == e) return; // already indexed

        // Drop removed entities while copying, so entries that never got a leave event
        // do not accumulate.
        int live = 0;
        for (Entity m : old) if (!m.m_213877_()) live++;
        // The +1 is for the joiner. Old has 3 entries, 1 removed: next has length 3.
        Entity[] next = new Entity[live + 1];
        int i = 0;
        for (Entity m : old) if (!m.m_213877_()) next[i++] = m;
        next[i] = e;
        // Copy-on-write means a new array replaces the old one. A loop in appendObbHits holding
        // the old array is unaffected.
        index.tacz_sewv$setObbEntities(next);
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        Entity e = event.getEntity();
        if (!(e instanceof OBBEntity)) return;
        IObbHitIndex index = (IObbHitIndex) event.getLevel();
        Entity[] old = members(event.getLevel());
        // One pass each: count, then copy. Identity, not equals.
        int keep = 0;
        for (Entity m : old) if (m != e && !m.m_213877_()) keep++;
        // An equal length means e was absent and nothing was removed. Otherwise the copy also
        // sweeps out removed entities.
        if (keep == old.length) return; // nothing to remove

        Entity[] next = new Entity[keep];
        int i = 0;
        for (Entity m : old) if (m != e && !m.m_213877_()) next[i++] = m;
        index.tacz_sewv$setObbEntities(next);
    }
}
