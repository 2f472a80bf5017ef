// Stand-in for Minecraft 1.20.1 net.minecraft.client.model.geom.builders.LayerDefinition (not served by any registry).
package net.minecraft.client.model.geom.builders;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

/** An entity model layer's geometry: its part tree and its texture size. */
public class LayerDefinition {
    private final MeshDefinition mesh;
    private final int textureWidth;
    private final int textureHeight;

    private LayerDefinition(MeshDefinition mesh, int textureWidth, int textureHeight) {
        this.mesh = mesh;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
    }

    /** create(mesh, textureWidth, textureHeight) */
    public static LayerDefinition m_171565_(MeshDefinition mesh, int textureWidth, int textureHeight) {
        return new LayerDefinition(mesh, textureWidth, textureHeight);
    }

    /** bakeRoot: the root part (the stand-in mesh holds no child parts) */
    public ModelPart m_171564_() {
        return new ModelPart(Map.of());
    }
}
