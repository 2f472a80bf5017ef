package com.ralreza.tacz_sewv.bridge;

import javax.annotation.Nullable;

import com.ralreza.tacz_sewv.crew.RadioQueue;

/** The radio callout queue of a hull. Implemented on every SBW vehicle by {@code MixinVehicleRadioQueue}. */
public interface IHullRadio {
    /** The queue, created on first use. */
    RadioQueue sewv$radio();

    /** The queue, or null when the hull never used its radio. */
    @Nullable RadioQueue sewv$radioOrNull();
}
