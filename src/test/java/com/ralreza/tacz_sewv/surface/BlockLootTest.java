/*
 * Breaks the mod's placed blocks with drops enabled and checks which item entities appear: a
 * helipad placed with SurfaceBlocksTest.place and broken at an edge cell must drop one helipad at
 * its master block, and a broken foxhole must drop exactly one foxhole.
 */
package com.ralreza.tacz_sewv.surface;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralreza.tacz_sewv.init.ModItems;

import java.util.List;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The mod's blocks drop their loot when broken. */
class BlockLootTest {

    /**
     * Counts every ItemEntity in the block's box grown by 3, so an extra drop anywhere near the
     * block would fail the checks.
     */
    private static List<ItemEntity> drops(Host h, BlockPos at) {
        return h.level.m_45976_(ItemEntity.class, new AABB(at).m_82400_(3));
    }

    /** Breaking a helipad edge cell drops one helipad, from the centre; a foxhole drops itself. */
    @Test
    void brokenBlocksDropTheirItem() {
        Host h = Host.boot();
        BlockPos master = new BlockPos(-50, 64, -50);
        SurfaceBlocksTest.place(h, ModItems.HELIPAD.get(), master);
        h.level.m_46961_(master.m_7918_(1, 0, 0), true);
        List<ItemEntity> pad = drops(h, master);
        assertEquals(1, pad.size());
        assertEquals(ModItems.HELIPAD.get(), pad.get(0).m_32055_().m_41720_());
        // The single drop sits at the master position even though the cell east of it was the one
        // broken.
        assertEquals(master, pad.get(0).m_20183_());

        BlockPos hole = new BlockPos(-50, 64, -60);
        SurfaceBlocksTest.place(h, ModItems.FOXHOLE.get(), hole);
        h.level.m_46961_(hole, true);
        assertEquals(List.of(ModItems.FOXHOLE.get()), drops(h, hole).stream().map(e -> e.m_32055_().m_41720_()).toList());
    }
}
