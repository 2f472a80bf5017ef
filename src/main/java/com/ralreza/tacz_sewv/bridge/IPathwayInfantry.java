package com.ralreza.tacz_sewv.bridge;

/** The preferred pathway a PMC walks. */
public interface IPathwayInfantry {
    boolean sewv$hasPathway();
    void sewv$clearPathway();
}
