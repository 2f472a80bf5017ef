// Stand-in for the TACZ gun mod's gun data (not served by any registry).
package com.tacz.guns.resource.pojo.data.gun;

import net.minecraft.resources.ResourceLocation;

/** A gun's figures from its gun pack: ammo, magazine, fire rate, damage, reload and bolt. */
public class GunData {
    private final ResourceLocation ammoId;
    private final int ammoAmount;
    private final int roundsPerMinute;
    private final float damage;
    private final int reloadTicks;
    private final boolean boltAction;

    public GunData(ResourceLocation ammoId, int ammoAmount, int roundsPerMinute, float damage, int reloadTicks, boolean boltAction) {
        this.ammoId = ammoId;
        this.ammoAmount = ammoAmount;
        this.roundsPerMinute = roundsPerMinute;
        this.damage = damage;
        this.reloadTicks = reloadTicks;
        this.boltAction = boltAction;
    }

    public ResourceLocation getAmmoId() { return ammoId; }
    /** Magazine size. */
    public int getAmmoAmount() { return ammoAmount; }
    public int getRoundsPerMinute() { return roundsPerMinute; }
    public float getDamage() { return damage; }
    public int getReloadTicks() { return reloadTicks; }
    public boolean isBoltAction() { return boltAction; }
}
