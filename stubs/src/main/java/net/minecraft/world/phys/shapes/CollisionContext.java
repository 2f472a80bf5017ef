// Stand-in for Minecraft 1.20.1 net.minecraft.world.phys.shapes.CollisionContext (not served by any registry).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

/** Who is colliding, for shapes that depend on it. */
public interface CollisionContext {
    /** empty: no entity */
    static CollisionContext m_82749_() {
        return EntityCollisionContext.f_82868_;
    }

    /** of(entity) */
    static CollisionContext m_82750_(Entity entity) {
        return new EntityCollisionContext(entity);
    }
}
