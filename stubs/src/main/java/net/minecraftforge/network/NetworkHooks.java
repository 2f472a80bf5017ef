// Stand-in for Forge 1.20.1 net.minecraftforge.network.NetworkHooks (not served by any registry).
package net.minecraftforge.network;

import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;

/** Opening menus with extra data for the client. */
public class NetworkHooks {
    /** Opens the server menu; the extra data is written as it would be sent (no client menu here). */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraData) {
        if (player.m_5893_(provider).isPresent()) extraData.accept(new FriendlyByteBuf());
    }
}
