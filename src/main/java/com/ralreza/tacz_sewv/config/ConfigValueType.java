/*
 * Lists the kinds of value a config field can hold, one constant per kind.
 */
package com.ralreza.tacz_sewv.config;

public enum ConfigValueType {
    BOOLEAN,
    INT,
    DOUBLE,
    STRING,
    ENUM,
    HEX_COLOR,
    RESOURCE_ID,
    MULTILINE_IDS,
    SHORTCUT,
    GAMERULE_BOOL,
    SECTION_HEADER
}
