// Stand-in for Minecraft 1.20.1 net.minecraft.client.model.HierarchicalModel (not served by any registry).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

/** A model drawn from one root part and its children. */
public abstract class HierarchicalModel<E extends Entity> extends EntityModel<E> {
    /** root */
    public abstract ModelPart m_142109_();
}
