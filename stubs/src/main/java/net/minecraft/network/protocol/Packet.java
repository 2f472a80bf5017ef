// Stand-in for Minecraft 1.20.1 net.minecraft.network.protocol.Packet (not served by any registry).
package net.minecraft.network.protocol;

import net.minecraft.network.FriendlyByteBuf;

/** A network packet handled by a listener of type T. */
public interface Packet<T extends PacketListener> {
    /** write */
    void m_5779_(FriendlyByteBuf buf);

    /** handle */
    void m_5797_(T listener);
}
