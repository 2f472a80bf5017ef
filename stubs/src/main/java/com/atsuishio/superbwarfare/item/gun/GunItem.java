// Stand-in for the SBW mod's GunItem (not served by any registry).
package com.atsuishio.superbwarfare.item.gun;

import com.atsuishio.superbwarfare.data.gun.DefaultGunData;
import com.atsuishio.superbwarfare.data.gun.ShootParameters;
import com.atsuishio.superbwarfare.entity.projectile.MissileProjectile;
import com.atsuishio.superbwarfare.entity.projectile.ProjectileEntity;
import com.atsuishio.superbwarfare.init.ModEntities;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;

/** A gun; also fires the weapons vehicles mount. */
public class GunItem extends Item {

    /** The gun that works vehicle-mounted weapons. */
    public static final GunItem VEHICLE = new GunItem(new Item.Properties().m_41487_(1));

    public GunItem(Item.Properties properties) {
        super(properties);
    }

    /** Spawns the gun's projectiles along the direction; false when nothing was fired. */
    public boolean shootBullet(ShootParameters params) {
        DefaultGunData d = params.data().getDefault();
        boolean missile = d.projectile() != null
                && d.projectile().getId().equals(new ResourceLocation(ModEntities.MODID, "missile"));
        int fired = 0;
        for (int i = 0; i < Math.max(1, d.getProjectileAmount()); i++) {
            ProjectileEntity round = missile
                    ? new MissileProjectile(ModEntities.MISSILE.get(), params.level())
                    : new ProjectileEntity(ModEntities.PROJECTILE.get(), params.level());
            if (missile && params.targetUuid() != null && params.level() instanceof ServerLevel server) {
                Entity target = server.m_8791_(params.targetUuid());
                if (target != null) ((MissileProjectile) round).setTargetId(target.m_19879_());
            }
            round.m_5602_(params.shooter());
            round.m_6034_(params.pos().f_82479_, params.pos().f_82480_, params.pos().f_82481_);
            round.setDamage((float) d.damage);
            round.setExplosion((float) d.getExplosionDamage(), (float) d.getExplosionRadius());
            Projectile shell = round;
            shell.m_6686_(params.direction().f_82479_, params.direction().f_82480_, params.direction().f_82481_,
                    (float) d.velocity, (float) d.getSpread());
            if (params.level().m_7967_(round)) fired++;
        }
        return fired > 0;
    }
}
