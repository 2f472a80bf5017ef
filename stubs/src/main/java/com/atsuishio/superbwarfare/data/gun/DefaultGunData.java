// Stand-in for the SBW mod's DefaultGunData (not served by any registry).
package com.atsuishio.superbwarfare.data.gun;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** The fixed data of a gun type. */
public class DefaultGunData {

    public double damage;
    public int magazine = 1;
    public int rpm = 60;
    public double velocity = 4.0;
    @Nullable private Projectile projectile;
    @Nullable private String shellType;
    private double explosionDamage;
    private double explosionRadius;
    private int projectileAmount = 1;
    private double spread;
    private boolean reloadByHand;
    private final List<AmmoConsumer> ammoConsumers = new ArrayList<>();

    /** The projectile a gun fires. */
    public record Projectile(ResourceLocation type) {
        public ResourceLocation getId() {
            return type;
        }
    }

    public DefaultGunData damage(double d) { this.damage = d; return this; }
    public DefaultGunData magazine(int m) { this.magazine = m; return this; }
    public DefaultGunData rpm(int r) { this.rpm = r; return this; }
    public DefaultGunData velocity(double v) { this.velocity = v; return this; }
    public DefaultGunData projectile(@Nullable ResourceLocation type) { this.projectile = type == null ? null : new Projectile(type); return this; }
    public DefaultGunData shellType(String s) { this.shellType = s; return this; }
    public DefaultGunData explosion(double damage, double radius) { this.explosionDamage = damage; this.explosionRadius = radius; return this; }
    public DefaultGunData projectileAmount(int n) { this.projectileAmount = n; return this; }
    public DefaultGunData spread(double s) { this.spread = s; return this; }
    public DefaultGunData ammo(AmmoConsumer c) { this.ammoConsumers.add(c); return this; }
    /** Loaded by hand (a crew puts each round in), never by the gun itself. */
    public DefaultGunData reloadByHand() { this.reloadByHand = true; return this; }

    @Nullable
    public Projectile projectile() {
        return projectile;
    }

    @Nullable
    public String getShellType() {
        return shellType;
    }

    public double getExplosionDamage() {
        return explosionDamage;
    }

    public double getExplosionRadius() {
        return explosionRadius;
    }

    public int getProjectileAmount() {
        return projectileAmount;
    }

    public double getSpread() {
        return spread;
    }

    public boolean isReloadByHand() {
        return reloadByHand;
    }

    public List<AmmoConsumer> getAmmoConsumers() {
        return ammoConsumers;
    }
}
