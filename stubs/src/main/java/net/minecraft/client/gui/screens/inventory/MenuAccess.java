// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screens.inventory.MenuAccess (not served by any registry).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

/** A screen over a menu. */
public interface MenuAccess<T extends AbstractContainerMenu> {
    /** getMenu */
    T m_6262_();
}
