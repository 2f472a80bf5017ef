// Stand-in for Minecraft 1.20.1 net.minecraft.network.protocol.game.ClientGamePacketListener (not served by any registry).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.PacketListener;

/** The client's handler of game packets. */
public interface ClientGamePacketListener extends PacketListener {
    /** handleBlockEntityData */
    default void m_5547_(ClientboundBlockEntityDataPacket packet) { }
}
