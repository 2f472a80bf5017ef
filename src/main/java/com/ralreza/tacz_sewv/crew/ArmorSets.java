/*
 * Exposes a fixed table of armor sets, each set a list of item ids sharing one namespace prefix.
 * The class only holds and exposes the table and computes nothing from it.
 */
package com.ralreza.tacz_sewv.crew;

import java.util.List;

/** Armor sets as lists of {@code dragonrise_reforge:} item ids, one list per set. */
public final class ArmorSets {

    private static final String DR = "dragonrise_reforge:";

    /**
     * List.of makes both the outer list and every inner list unmodifiable. An id may belong to
     * more than one set, as pants21 does in the last two.
     */
    public static final List<List<String>> ALL = List.of(
            List.of(DR + "desert07_helmet",
                    DR + "desert07_chest",
                    DR + "desert07_pants"),
            List.of(DR + "ocean07_helmet",
                    DR + "ocean07_chest",
                    DR + "ocean07_pants"),
            List.of(DR + "msv_chest",
                    DR + "msv_pants"),
            List.of(DR + "gorka3",
                    DR + "gorka3_leggings"),
            List.of(DR + "cn21",
                    DR + "cnchest",
                    DR + "pants21"),
            List.of(DR + "med21_chest",
                    DR + "pants21")
    );

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private ArmorSets() { }
}
