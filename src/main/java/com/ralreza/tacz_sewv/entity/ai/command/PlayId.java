package com.ralreza.tacz_sewv.entity.ai.command;

/**
 * Id of a squad {@link Play}. The key is the {@code <play>} part of the
 * {@code <play>/<role>} formation-template rows.
 */
public final class PlayId {
    public final String key;

    public PlayId(String key) {
        this.key = key;
    }
}
