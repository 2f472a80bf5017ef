// Stand-in for Minecraft 1.20.1 net.minecraft.world.Containers (not served by any registry).
package net.minecraft.world;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Dropping container contents into the world. */
public class Containers {
    /** dropItemStack(level, x, y, z, stack): spawns item entities (at most one stack each) */
    public static void m_18992_(Level level, double x, double y, double z, ItemStack stack) {
        while (!stack.m_41619_()) {
            ItemEntity e = new ItemEntity(level, x, y, z, stack.m_41620_(stack.m_41741_()));
            level.m_7967_(e);
        }
    }
}
