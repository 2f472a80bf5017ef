package com.ralreza.tacz_sewv.network;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/** List codecs shared by the packets. */
public final class PacketLists {
    private PacketLists() {}

    /** Entity ids as a varint count followed by one varint per id. */
    public static void writeUnitIds(FriendlyByteBuf buf, List<Integer> ids) {
        buf.m_236828_(ids, (b, id) -> b.m_130130_(id));
    }

    /** Reads what {@link #writeUnitIds} writes. */
    public static List<Integer> readUnitIds(FriendlyByteBuf buf) {
        return buf.m_236845_(FriendlyByteBuf::m_130242_);
    }
}
