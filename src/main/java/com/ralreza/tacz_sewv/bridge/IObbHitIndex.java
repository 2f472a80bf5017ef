package com.ralreza.tacz_sewv.bridge;

import net.minecraft.world.entity.Entity;

/** The entities of a level that carry oriented hit boxes. Implemented on every level. */
public interface IObbHitIndex {
    Entity[] tacz_sewv$obbEntities();
    void tacz_sewv$setObbEntities(Entity[] entities);
}
