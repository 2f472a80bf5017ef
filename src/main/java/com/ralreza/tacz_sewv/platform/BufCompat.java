package com.ralreza.tacz_sewv.platform;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

/**
 * Reads and writes components through the registry-aware component codec.
 * The buffer passed in must be a {@link RegistryFriendlyByteBuf}.
 */
public final class BufCompat {
    private BufCompat() {}

    public static Component readComponent(FriendlyByteBuf buf) {
        // A plain FriendlyByteBuf fails this cast with ClassCastException, because the component
        // codec reads through the registry-aware buffer.
        return ComponentSerialization.TRUSTED_STREAM_CODEC.decode((RegistryFriendlyByteBuf) buf);
    }

    public static void writeComponent(FriendlyByteBuf buf, Component component) {
        // Same cast rule as reading: the caller must pass a RegistryFriendlyByteBuf.
        ComponentSerialization.TRUSTED_STREAM_CODEC.encode((RegistryFriendlyByteBuf) buf, component);
    }
}
