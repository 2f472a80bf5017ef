// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.ItemLike (not served by any registry).
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Something that stands for an item (items, blocks). */
public interface ItemLike {
    /** asItem */
    Item m_5456_();
}
