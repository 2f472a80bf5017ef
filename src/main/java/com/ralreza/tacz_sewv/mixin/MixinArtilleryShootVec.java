package com.ralreza.tacz_sewv.mixin;

import com.atsuishio.superbwarfare.entity.vehicle.base.ArtilleryEntity;
import com.ralreza.tacz_sewv.entity.ai.core.HullFacts;
import com.ralreza.tacz_sewv.entity.ai.support.ArtillerySupport;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Replaces the controller's view vector inside {@code baseTick} with our lay vector when a unit
 * crews an artillery hull. */
@Mixin(ArtilleryEntity.class)
public abstract class MixinArtilleryShootVec {

    @Redirect(method = "baseTick", remap = true,
            at = @At(value = "INVOKE", remap = true,
                    target = "Lnet/minecraft/world/entity/Entity;getViewVector(F)Lnet/minecraft/world/phys/Vec3;"))
    private Vec3 tacz_sewv$layShootVec(Entity controller, float partialTicks) {
        // A mixin reaches its target instance through this double cast.
        ArtilleryEntity hull = (ArtilleryEntity) (Object) this;
        // Only AbstractUnit controllers on an artillery hull get the lay vector.
        if (controller instanceof AbstractUnit gunner && HullFacts.isArtilleryHull(hull)) {
            // Client only reads the synced vector; the server computes it.
            return hull.m_9236_().m_5776_()
                    ? new Vec3(hull.getShootVec())
                    : ArtillerySupport.layVector(hull, gunner);
        }
        // Every other controller keeps the stock view vector with the same partial ticks.
        return controller.m_20252_(partialTicks);
    }
}
