// Stand-in for Minecraft 1.20.1 net.minecraft.client.model.geom.builders.MeshDefinition (not served by any registry).
package net.minecraft.client.model.geom.builders;

/** A model's part tree: the root part, with no children until parts are added. */
public class MeshDefinition {
    public MeshDefinition() { }
}
