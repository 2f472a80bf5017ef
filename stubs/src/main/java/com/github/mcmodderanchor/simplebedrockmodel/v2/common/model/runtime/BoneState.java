// Stand-in for the simple bedrock model library's BoneState (not served by any registry).
package com.github.mcmodderanchor.simplebedrockmodel.v2.common.model.runtime;

import org.joml.Quaternionf;

/** A bone's live pose: offset (model units) and rotation, written by animations each frame. */
public class BoneState {
    public float x;
    public float y;
    public float z;
    public final Quaternionf rotation = new Quaternionf();

    public BoneState(float x, float y, float z, Quaternionf rotation) {
        set(x, y, z, rotation);
    }

    /** Takes another pose's values. */
    public void set(float x, float y, float z, Quaternionf rotation) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.rotation.set(rotation);
    }
}
