package com.ralreza.tacz_sewv.config;

/**
 * Где хранится значение поля: CLIENT или SERVER.
 */
public enum ConfigScope {
    /**
     * CLIENT and SERVER are the only scopes a field can have.
     */
    CLIENT,
    SERVER
}
