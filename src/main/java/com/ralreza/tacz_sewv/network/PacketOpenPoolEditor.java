package com.ralreza.tacz_sewv.network;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * The vehicle-pool editor's wire format: the string-list codec that the pool, vehicle-class and
 * target-stack packets share.
 */
public final class PacketOpenPoolEditor {

    private PacketOpenPoolEditor() {
    }

    /** A var-int count, then that many UTF strings. */
    public static List<String> readStringList(FriendlyByteBuf buf) {
        return buf.m_236845_(FriendlyByteBuf::m_130277_);
    }

    /** The inverse of {@link #readStringList}; a null list is written as an empty one. */
    public static void writeStringList(FriendlyByteBuf buf, List<String> list) {
        buf.m_236828_(list == null ? List.of() : list, FriendlyByteBuf::m_130070_);
    }
}
