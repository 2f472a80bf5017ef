package com.ralreza.tacz_sewv.bridge;

/** Whether a unit is under a capture order. */
public interface ICaptureOrder {
    boolean sewv$hasCaptureOrder();
}
