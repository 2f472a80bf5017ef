package com.ralreza.tacz_sewv.bridge;

/** Whether a unit is on a tow-recovery task. */
public interface ITowRecovery {
    boolean tacz_sewv$isTowingRecovery();
}
