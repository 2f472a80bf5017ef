// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screens.MenuScreens (not served by any registry).
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** The screen made for each kind of menu, opened on the client when the server opens such a menu for its player. */
public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    private MenuScreens() {}

    /** register(type, constructor) */
    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void m_96206_(MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        if (SCREENS.put(type, constructor) != null) throw new IllegalStateException("Duplicate registration for " + type);
    }

    /**
     * The server opened the menu for the client's player (the same JVM, so the client shares the
     * menu object): the client's player takes it and its screen opens, when one is registered.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void openOnClient(AbstractContainerMenu menu, Component title) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null) return;
        ScreenConstructor constructor = SCREENS.get(menu.m_6772_());
        if (constructor == null) return;
        mc.f_91074_.f_36096_ = menu;
        mc.m_91152_((Screen) constructor.m_96214_(menu, mc.f_91074_.m_150109_(), title));
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<T>> {
        /** create */
        U m_96214_(T menu, Inventory inventory, Component title);
    }
}
