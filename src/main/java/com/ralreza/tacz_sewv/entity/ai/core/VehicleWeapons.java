package com.ralreza.tacz_sewv.entity.ai.core;

import com.atsuishio.superbwarfare.data.gun.AmmoConsumer;
import com.atsuishio.superbwarfare.data.gun.DefaultGunData;
import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * SBW seat weapons as the crews see them: the role of each weapon slot (0 main gun, 1 coaxial or
 * machine gun, 2 guided missile), the slot holding a role, readiness of a missile slot, and the
 * class of a target.
 */
public final class VehicleWeapons {

    /** The role values of {@link #slotRole}. */
    public static final int ROLE_MAIN = 0;
    public static final int ROLE_MG = 1;
    public static final int ROLE_MISSILE = 2;

    /** Name, ammo and projectile fragments that mark a guided missile. */
    private static final String[] MISSILE_CUES = {
            "missile", "atgm", "hellfire", "malyutka", "sidewinder", "javelin", "agm_", "9m1", "9m3", "kornet"
    };
    /** A blast-free, shell-less weapon firing at least this fast (rounds/min) is a machine gun. */
    private static final int MG_MIN_RPM = 200;
    /** A missile is only released while the target sits within this angle (degrees) of the shooter's aim. */
    private static final double MISSILE_LINE_UP_DEG = 30.0;

    /** What a target is, for stand-off ranges and weapon choice. */
    public enum TargetCategory {
        /** A hull or anyone riding one. */
        VEHICLE,
        /** A SEM soldier on foot. */
        FACTION_UNIT,
        /** A player on foot. */
        PLAYER,
        /** Any other creature. */
        CREATURE
    }

    private VehicleWeapons() {}

    /** The live data of a seat's weapon slot (null when there is none). */
    @Nullable
    public static GunData gunData(VehicleEntity hull, int seat, int slot) {
        try {
            return hull.getGunData(seat, slot);
        } catch (Throwable t) {
            return null;
        }
    }

    /** A slot that fires something: it has gun data that deals direct or blast damage. */
    public static boolean isRealWeapon(VehicleEntity hull, int seat, int slot) {
        List<String> names = HullFacts.weaponsOf(hull, seat);
        if (slot < 0 || slot >= names.size()) return false;
        GunData gun = gunData(hull, seat, slot);
        if (gun == null) return false;
        DefaultGunData d = gun.getDefault();
        return d != null && (d.damage > 0 || d.getExplosionDamage() > 0);
    }

    /**
     * Role of a slot: 2 when its name, ammo or projectile marks a missile; 1 for a blast-free,
     * shell-less weapon firing at least {@link #MG_MIN_RPM}; 0 otherwise (main gun, rockets, bombs).
     * -1 for a slot that is not a real weapon.
     */
    public static int slotRole(VehicleEntity hull, int seat, int slot) {
        if (!isRealWeapon(hull, seat, slot)) return -1;
        DefaultGunData d = gunData(hull, seat, slot).getDefault();
        StringBuilder ids = new StringBuilder(HullFacts.weaponsOf(hull, seat).get(slot).toLowerCase(Locale.ROOT));
        if (d.projectile() != null && d.projectile().getId() != null) {
            ids.append(' ').append(d.projectile().getId().toString().toLowerCase(Locale.ROOT));
        }
        for (AmmoConsumer c : d.getAmmoConsumers()) {
            if (c != null && c.getAmmo() != null) ids.append(' ').append(c.getAmmo().toLowerCase(Locale.ROOT));
        }
        String all = ids.toString();
        for (String cue : MISSILE_CUES) {
            if (all.contains(cue)) return ROLE_MISSILE;
        }
        boolean blast = d.getExplosionDamage() > 0 || d.getExplosionRadius() > 0;
        String shell = d.getShellType() == null ? "" : d.getShellType();
        if (!blast && shell.isEmpty() && d.rpm >= MG_MIN_RPM) return ROLE_MG;
        return ROLE_MAIN;
    }

    /** The first slot of the seat with {@code role}, or -1 when none. */
    public static int slotForRole(VehicleEntity hull, int seat, int role) {
        int n = HullFacts.weaponsOf(hull, seat).size();
        for (int slot = 0; slot < n; slot++) {
            if (slotRole(hull, seat, slot) == role) return slot;
        }
        return -1;
    }

    /** Role of the weapon the seat has selected now, or -1 when none. */
    public static int roleOfCurrentWeapon(VehicleEntity hull, int seat) {
        if (seat < 0) return -1;
        return slotRole(hull, seat, hull.getWeaponIndex(seat));
    }

    /**
     * Whether a special (missile) slot can fire now: a round is loaded, or a new one can be loaded
     * (no ammo item needed, or the ammo source holds some).
     */
    public static boolean specialReady(VehicleEntity hull, int seat, int slot) {
        GunData gun = gunData(hull, seat, slot);
        if (gun == null) return false;
        if (gun.ammo.get() > 0) return true;
        AmmoConsumer c = gun.selectedAmmoConsumer();
        if (c == null) return true;
        Entity supplier = hull.getAmmoSupplier();
        return c.count(gun, supplier != null ? supplier : hull) > 0;
    }

    /**
     * Whether a missile shot at {@code target} is lined up: the target is visible to the shooter
     * (when there is one) and within {@link #MISSILE_LINE_UP_DEG} of the hull's aim for the
     * shooter's seat.
     */
    public static boolean specialLinedUp(VehicleEntity hull, @Nullable AbstractUnit shooter, LivingEntity target) {
        if (!target.m_6084_()) return false;
        if (shooter != null && !shooter.m_21574_().m_148306_(target)) return false;
        Vec3 from = shooter != null ? hull.getShootPos(shooter, 1.0f) : hull.m_20182_();
        Vec3 aim = shooter != null ? hull.getShootVec(shooter, 1.0f) : Vec3.m_82498_(0.0f, hull.m_146908_());
        Vec3 to = target.m_20191_().m_82399_().m_82546_(from);
        double len = to.m_82553_() * aim.m_82553_();
        if (len < 1.0e-6) return true;
        double cos = to.m_82526_(aim) / len;
        return cos >= Math.cos(Math.toRadians(MISSILE_LINE_UP_DEG));
    }

    /** The class of a target: anyone riding a hull (a mount that is not a creature) is a vehicle target. */
    public static TargetCategory classifyTarget(LivingEntity target) {
        Entity root = target.m_20201_();
        if (root instanceof VehicleEntity || (root != target && !(root instanceof LivingEntity))) {
            return TargetCategory.VEHICLE;
        }
        if (target instanceof AbstractUnit) return TargetCategory.FACTION_UNIT;
        if (target instanceof Player) return TargetCategory.PLAYER;
        return TargetCategory.CREATURE;
    }
}
