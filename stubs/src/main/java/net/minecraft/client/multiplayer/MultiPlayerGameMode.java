// Stand-in for Minecraft 1.20.1 net.minecraft.client.multiplayer.MultiPlayerGameMode (not served by any registry).
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** The client's game actions, delivered to the integrated server's player at once. */
public class MultiPlayerGameMode {
    private final ServerPlayer player;

    public MultiPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** handleInventoryButtonClick(containerId, buttonId): the open menu with that id handles the button */
    public void m_105208_(int containerId, int buttonId) {
        AbstractContainerMenu menu = player.f_36096_;
        if (menu != null && menu.f_38840_ == containerId && menu.m_6875_(player)) {
            menu.m_6366_(player, buttonId);
        }
    }
}
