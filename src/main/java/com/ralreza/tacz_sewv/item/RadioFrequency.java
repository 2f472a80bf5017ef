package com.ralreza.tacz_sewv.item;

/** The strike net a radio calls on; stored by ordinal, so new frequencies go last. */
public enum RadioFrequency {
    MORTAR(true),
    ARTILLERY(true),
    AIR_SUPPORT(false);

    private final boolean delay;

    RadioFrequency(boolean delay) {
        this.delay = delay;
    }

    /** Whether strikes on this frequency may be called with a delay. */
    public boolean supportsDelay() {
        return delay;
    }
}
