package com.ralreza.tacz_sewv.bridge;

/** The preferred pathway a PMC walks. */
public interface IPathwayInfantry {
    boolean sewv$hasPathway();
    void sewv$clearPathway();
    /** Starts or ends the walk of the legs {@code PathwaySupport} keeps. */
    void sewv$setPathway(boolean pathway);
}
