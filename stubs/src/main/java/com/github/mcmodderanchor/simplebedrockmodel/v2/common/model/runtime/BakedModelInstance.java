// Stand-in for the simple bedrock model library's BakedModelInstance (not served by any registry).
package com.github.mcmodderanchor.simplebedrockmodel.v2.common.model.runtime;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

/** One drawable copy of a baked model: a live pose per bone that {@link #resetPose} returns to the bind pose. */
public class BakedModelInstance {
    private final Map<String, BoneState> bind = new LinkedHashMap<>();
    private final Map<String, BoneState> live = new LinkedHashMap<>();

    /** @param bindPose each bone's bind pose by name */
    public BakedModelInstance(Map<String, BoneState> bindPose) {
        bindPose.forEach((name, b) -> {
            bind.put(name, new BoneState(b.x, b.y, b.z, b.rotation));
            live.put(name, new BoneState(b.x, b.y, b.z, b.rotation));
        });
    }

    /** Every bone back to its bind pose. */
    public void resetPose() {
        bind.forEach((name, b) -> live.get(name).set(b.x, b.y, b.z, b.rotation));
    }

    /** The live pose of a bone, or null when the model has no such bone. */
    @Nullable
    public BoneState getBone(String name) {
        return live.get(name);
    }
}
