// Stand-in for the SBW mod's OBBEntity (not served by any registry).
package com.atsuishio.superbwarfare.entity;

import java.util.List;

import com.atsuishio.superbwarfare.tools.OBB;

/** An entity whose hit boxes are oriented boxes. */
public interface OBBEntity {

    List<OBB> getOBBs();

    /** Whether the plain bounding box is used instead of the oriented boxes. */
    default boolean enableAABB() {
        return getOBBs().isEmpty();
    }
}
