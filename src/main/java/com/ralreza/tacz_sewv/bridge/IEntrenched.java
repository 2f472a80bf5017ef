package com.ralreza.tacz_sewv.bridge;

/** Whether a unit is entrenched. */
public interface IEntrenched {
    boolean sewv$isEntrenched();
    void sewv$setEntrenched(boolean entrenched);
}
