package com.ralreza.tacz_sewv.bridge;

/** The entity a unit escorts under an escort order. */
public interface IEscort {
    /** Entity id of the escorted target; -1 means none. */
    int tacz_sewv$getEscortTargetId();
    void tacz_sewv$setEscortTargetId(int id);

    /** True while an escort target is set. */
    boolean tacz_sewv$isEscorting();
}
