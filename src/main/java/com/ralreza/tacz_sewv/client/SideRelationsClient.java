package com.ralreza.tacz_sewv.client;

import com.ralreza.tacz_sewv.diplomacy.DiplomacyData;

import javax.annotation.Nullable;

/** Client copy of our side's relations toward Russia and USA. Until a
 *  relations packet arrives {@link #known} is false and the getters return
 *  null. */
public final class SideRelationsClient {
    /**
     * Keeps "no packet yet" apart from a real NEUTRAL, which the fields also hold by default.
     */
    private static boolean known;
    private static DiplomacyData.Relation ru = DiplomacyData.Relation.NEUTRAL;
    private static DiplomacyData.Relation us = DiplomacyData.Relation.NEUTRAL;

    private SideRelationsClient() {
    }

    /**
     * Resets to the unknown state, so both getters return null again until the next packet.
     */
    public static void clear() {
        known = false;
        ru = DiplomacyData.Relation.NEUTRAL;
        us = DiplomacyData.Relation.NEUTRAL;
    }

    /** Applies one relations packet. */
    public static void accept(DiplomacyData.Relation ru, DiplomacyData.Relation us) {
        known = true;
        SideRelationsClient.ru = ru;
        SideRelationsClient.us = us;
    }

    public static boolean known() {
        return known;
    }

    /**
     * Our side's relation to Russia.
     * @return null until known
     */
    @Nullable
    public static DiplomacyData.Relation ru() {
        return known ? ru : null;
    }

    /**
     * Our side's relation to USA.
     * @return null until known
     */
    @Nullable
    public static DiplomacyData.Relation us() {
        return known ? us : null;
    }
}
