package com.ralreza.tacz_sewv.mixin;

import com.ralreza.tacz_sewv.bridge.IObbHitIndex;
import com.ralreza.tacz_sewv.entity.ai.core.ObbHitIndex;

import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Every level holds its array of OBB entities for {@code ObbHitIndex}, and its entity search
 * also finds those whose oriented boxes touch the searched box.
 */
@Mixin(Level.class)
public abstract class MixinLevelObbIndex implements IObbHitIndex {

    /**
     * Null until the first OBB entity joins; ObbHitIndex reads null as empty.
     */
    @Unique @Nullable private Entity[] tacz_sewv$obbEntities;

    @Override public Entity[] tacz_sewv$obbEntities()              { return tacz_sewv$obbEntities; }
    @Override public void tacz_sewv$setObbEntities(Entity[] e)     { tacz_sewv$obbEntities = e; }

    @Inject(method = "getEntities(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;)Ljava/util/List;",
            at = @At("RETURN"))
    private void tacz_sewv$appendObbHits(@Nullable Entity except, AABB box,
            Predicate<? super Entity> predicate, CallbackInfoReturnable<List<Entity>> cir) {
        ObbHitIndex.appendObbHits((Level) (Object) this, cir.getReturnValue(), except, box, predicate);
    }
}
