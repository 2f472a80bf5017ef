package com.ralreza.tacz_sewv.bridge;

/** Whether a medic is treating someone. */
public interface IMedicTreat {
    boolean sewv$isTreating();
    void sewv$setTreating(boolean treating);
}
