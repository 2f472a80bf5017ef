package com.ralreza.tacz_sewv.mixin;

import com.ralreza.tacz_sewv.bridge.IObbHitIndex;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Every level holds its array of OBB entities for {@code ObbHitIndex}. */
@Mixin(Level.class)
public abstract class MixinLevelObbIndex implements IObbHitIndex {

    /**
     * Null until the first OBB entity joins; ObbHitIndex reads null as empty.
     */
    @Unique @Nullable private Entity[] tacz_sewv$obbEntities;

    @Override public Entity[] tacz_sewv$obbEntities()              { return tacz_sewv$obbEntities; }
    @Override public void tacz_sewv$setObbEntities(Entity[] e)     { tacz_sewv$obbEntities = e; }
}
