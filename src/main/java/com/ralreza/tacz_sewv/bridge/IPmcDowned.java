package com.ralreza.tacz_sewv.bridge;

/** The downed state of a PMC unit. */
public interface IPmcDowned {
    /** The server's downed flag. */
    boolean sewv$isDowned();

    /** The downed flag as shown to every side. */
    boolean sewv$isDownedSynced();
    void sewv$setDownedSynced(boolean downed);

    /** Game time at which a downed unit dies. */
    long sewv$downedDeadline();
}
