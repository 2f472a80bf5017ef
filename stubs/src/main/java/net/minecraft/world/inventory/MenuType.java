// Stand-in for Minecraft 1.20.1 net.minecraft.world.inventory.MenuType (not served by any registry).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

/** A kind of container menu, with the factory a client uses to open it. */
public class MenuType<T extends AbstractContainerMenu> {
    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor, Object featureFlags) {
        this.constructor = constructor;
    }

    /** create(id, inventory) */
    public T m_39985_(int id, Inventory inv) { return constructor.m_39994_(id, inv); }

    /** Makes a menu. */
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        /** create */
        T m_39994_(int id, Inventory inv);
    }
}
