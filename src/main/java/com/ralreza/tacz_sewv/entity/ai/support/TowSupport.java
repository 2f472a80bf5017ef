package com.ralreza.tacz_sewv.entity.ai.support;

import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * TOW launchers: the stock launcher is reloaded by hand by a player, so a unit crewing one gets
 * its missile loaded by {@link #reload} after a fixed loading time.
 */
public final class TowSupport {
    /** Ticks a crew needs to load one missile. */
    static final int RELOAD_TICKS = 60;
    /** Loading progress, kept on the launcher. */
    private static final String PROGRESS = "sewv:tow_reload";

    private TowSupport() {}

    /** A unit seated on a TOW launcher (an SBW hull whose id is {@code tow} or {@code *_tow*}). */
    public static boolean isCrewing(AbstractUnit unit) {
        return unit.m_20202_() instanceof VehicleEntity hull && isTow(hull) && !hull.isWreck();
    }

    /** Crewing units on the server have their launcher loaded by the AI. */
    public static boolean needsAiReload(AbstractUnit unit) {
        return !unit.m_9236_().m_5776_() && isCrewing(unit);
    }

    /** One tick of loading: an empty launcher is full again after {@link #RELOAD_TICKS}. */
    public static void reload(VehicleEntity weapon, AbstractUnit unit) {
        int seat = weapon.getSeatIndex(unit);
        if (seat < 0) return;
        GunData gun = weapon.getGunData(seat);
        CompoundTag data = weapon.getPersistentData();
        if (gun == null || gun.ammo.get() > 0) {
            data.m_128473_(PROGRESS);
            return;
        }
        int t = data.m_128451_(PROGRESS) + 1;
        if (t < RELOAD_TICKS) {
            data.m_128405_(PROGRESS, t);
            return;
        }
        data.m_128473_(PROGRESS);
        gun.ammo.set(Math.max(1, gun.getDefault().magazine));
    }

    /** An SBW hull whose id is {@code tow} or {@code *_tow*}. */
    public static boolean isTow(VehicleEntity hull) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(hull.m_6095_());
        return id != null && id.m_135815_().matches("(.*_)?tow(_.*)?");
    }
}
