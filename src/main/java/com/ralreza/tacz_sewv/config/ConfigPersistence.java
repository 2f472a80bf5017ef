package com.ralreza.tacz_sewv.config;

/**
 * Writes config changes made in game to disk at once, instead of waiting for the game to close.
 */
public final class ConfigPersistence {

    private ConfigPersistence() {}

    /** Saves {@code tacz_sewv-client.toml}; nothing to write while the client spec is not loaded. */
    public static void saveClient() {
        if (ClientConfig.SPEC.isLoaded()) {
            ClientConfig.SPEC.save();
        }
    }
}
