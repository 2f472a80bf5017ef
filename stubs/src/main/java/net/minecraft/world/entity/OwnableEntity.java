// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.OwnableEntity (not served by any registry).
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;

import net.minecraft.world.level.Level;

/** An entity with an owner, found by UUID in its level. */
public interface OwnableEntity {
    /** getOwnerUUID */
    @Nullable
    UUID m_21805_();

    /** level (as EntityGetter) */
    Level m_9236_();

    /** getOwner: the living owner in this level, if any */
    @Nullable
    default LivingEntity m_269323_() {
        UUID id = m_21805_();
        return id == null ? null : m_9236_().m_46003_(id);
    }
}
