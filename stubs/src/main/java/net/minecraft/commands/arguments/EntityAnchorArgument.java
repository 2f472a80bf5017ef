// Stand-in for Minecraft 1.20.1 net.minecraft.commands.arguments.EntityAnchorArgument (not served by any registry).
package net.minecraft.commands.arguments;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntityAnchorArgument {

    /** The point of an entity that looks at something: its feet or its eyes. */
    public enum Anchor {
        FEET,
        EYES;

        /** apply: this anchor's point on {@code entity}. */
        public Vec3 m_90377_(Entity entity) {
            Vec3 feet = entity.m_20182_();
            return this == EYES ? new Vec3(feet.f_82479_, feet.f_82480_ + entity.m_20192_(), feet.f_82481_) : feet;
        }
    }
}
