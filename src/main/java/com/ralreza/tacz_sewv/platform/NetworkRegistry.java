package com.ralreza.tacz_sewv.platform;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** Factory for {@link SimpleChannel}s. */
public final class NetworkRegistry {
    private NetworkRegistry() {}

    /**
     * Creates a channel with the supplied version. Both predicates must accept
     * that version, otherwise an {@link IllegalArgumentException} is thrown.
     */
    public static SimpleChannel newSimpleChannel(
            ResourceLocation name,
            Supplier<String> version,
            Predicate<String> clientAccepts,
            Predicate<String> serverAccepts) {
        // The supplier is read once; the same string is checked and stored.
        String v = version.get();
        // Both predicates see only the local version, once, at creation.
        if (!clientAccepts.test(v) || !serverAccepts.test(v)) {
            throw new IllegalArgumentException(
                    "Channel " + name + " must accept its own version " + v);
        }
        // The constructor adds the channel to the static list, so it is registered at the payload
        // event even if this result is dropped.
        return new SimpleChannel(name, v);
    }
}
