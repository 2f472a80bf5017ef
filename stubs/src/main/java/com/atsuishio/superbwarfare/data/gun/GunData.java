// Stand-in for the SBW mod's GunData (not served by any registry).
package com.atsuishio.superbwarfare.data.gun;

import java.util.List;

import javax.annotation.Nullable;

/** A gun's live state (loaded rounds, selected ammunition) over its default data. */
public class GunData {

    /** An int property of the live state. */
    public static final class IntValue {
        private int value;

        IntValue(int value) {
            this.value = value;
        }

        public int get() {
            return value;
        }

        public void set(int v) {
            value = v;
        }
    }

    private final DefaultGunData data;
    public final IntValue ammo;
    public final IntValue selectedAmmoType = new IntValue(0);

    public GunData(DefaultGunData data) {
        this.data = data;
        this.ammo = new IntValue(data.magazine);
    }

    /** The live data of a gun stack: default data, with the rounds stored in its "GunData" tag. */
    public static GunData from(net.minecraft.world.item.ItemStack stack) {
        GunData d = new GunData(new DefaultGunData());
        net.minecraft.nbt.CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128469_("GunData").m_128441_("Ammo")) d.ammo.set(tag.m_128469_("GunData").m_128451_("Ammo"));
        return d;
    }

    public DefaultGunData getDefault() {
        return data;
    }

    public <T> T get(GunProp<T> prop) {
        return prop.read(data);
    }

    /** The ammunition selected now, or null for a gun without consumers. */
    @Nullable
    public AmmoConsumer selectedAmmoConsumer() {
        List<AmmoConsumer> all = data.getAmmoConsumers();
        if (all.isEmpty()) return null;
        return all.get(Math.max(0, Math.min(selectedAmmoType.get(), all.size() - 1)));
    }
}
