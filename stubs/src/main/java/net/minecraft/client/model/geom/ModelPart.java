// Stand-in for Minecraft 1.20.1 net.minecraft.client.model.geom.ModelPart (not served by any registry).
package net.minecraft.client.model.geom;

import java.util.Map;

/** A baked model part: its child parts by name (no cubes are drawn without a GPU). */
public final class ModelPart {
    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children) {
        this.children = children;
    }
}
