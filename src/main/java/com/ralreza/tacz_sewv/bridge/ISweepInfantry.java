package com.ralreza.tacz_sewv.bridge;

/** Whether a PMC is under an infantry sweep order. */
public interface ISweepInfantry {
    boolean sewv$hasInfantrySweep();
}
