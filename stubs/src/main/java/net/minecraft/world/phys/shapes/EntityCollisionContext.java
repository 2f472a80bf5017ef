// Stand-in for Minecraft 1.20.1 net.minecraft.world.phys.shapes.EntityCollisionContext (not served by any registry).
package net.minecraft.world.phys.shapes;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;

/** The collision context of one entity (or of none, for the empty context). */
public class EntityCollisionContext implements CollisionContext {
    protected static final CollisionContext f_82868_ = new EntityCollisionContext(null);
    @Nullable
    private final Entity entity;

    public EntityCollisionContext(@Nullable Entity entity) {
        this.entity = entity;
    }

    /** getEntity */
    @Nullable
    public Entity m_193113_() {
        return entity;
    }
}
