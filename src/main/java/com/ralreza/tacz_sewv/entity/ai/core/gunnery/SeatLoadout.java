/*
 * Turns a seat's weapons into a flat, cached list of Round values ordered by slot and then by
 * consumer index. of() reuses the cached list for a vehicle type and seat only while the seat's
 * weapon count is unchanged, and otherwise calls build(). build() skips slots that are not real
 * weapons or whose data cannot be read. round() lays a consumer's JSON override over the gun's
 * default data, with num() and str() falling back field by field. Callers index the card's damage
 * array by each round's position in this list.
 */
package com.ralreza.tacz_sewv.entity.ai.core.gunnery;

import com.atsuishio.superbwarfare.data.gun.AmmoConsumer;
import com.atsuishio.superbwarfare.data.gun.DefaultGunData;
import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.data.gun.GunProp;
import com.atsuishio.superbwarfare.data.vehicle.subdata.SeatInfo;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleWeapons;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;

/**
 * Loadout for the sorter: one {@link Round} per ammo consumer of every real weapon slot of a seat.
 * Cached per (vehicle type, seat) and rebuilt when the seat's weapon count changes.
 */
public final class SeatLoadout {

    private SeatLoadout() {}

    /**
     * Keyed on the entity type, so every vehicle of one type shares one list per seat.
     */
    private record Key(EntityType<?> type, int seat) {}

    private record Entry(int weaponCount, List<Round> rounds) {}

    private static final Map<Key, Entry> CACHE = new ConcurrentHashMap<>();

    public static void clear() {
        CACHE.clear();
    }

    public static List<Round> of(VehicleEntity vehicle, int seat) {
        SeatInfo info = vehicle.getSeat(seat);
        // A missing seat or weapon list counts as zero weapons, which builds and caches an empty
        // list.
        int weaponCount = info != null && info.weapons() != null ? info.weapons().size() : 0;
        Key key = new Key(vehicle.m_6095_(), seat);
        Entry cached = CACHE.get(key);
        // Reuse depends on the weapon count alone; consumer lists and overrides are read only when
        // the list is built.
        if (cached != null && cached.weaponCount() == weaponCount) {
            return cached.rounds();
        }
        List<Round> rounds = build(vehicle, seat, weaponCount);
        CACHE.put(key, new Entry(weaponCount, rounds));
        return rounds;
    }

    private static List<Round> build(VehicleEntity vehicle, int seat, int weaponCount) {
        List<Round> out = new ArrayList<>();
        for (int slot = 0; slot < weaponCount; slot++) {
            if (!VehicleWeapons.isRealWeapon(vehicle, seat, slot)) {
                continue; // not a firing weapon
            }
            try {
                GunData gun = VehicleWeapons.gunData(vehicle, seat, slot);
                if (gun == null) {
                    continue;
                }
                int role = VehicleWeapons.slotRole(vehicle, seat, slot);
                DefaultGunData base = gun.getDefault();
                List<AmmoConsumer> consumers = gun.get(GunProp.AMMO_CONSUMER);
                // A slot with no consumers yields one round with index 0 of count 1, which the
                // picker always treats as chambered.
                if (consumers == null || consumers.isEmpty()) {
                    // No ammo consumers: one round from the default data.
                    out.add(round(slot, 0, 1, "", base, null, role));
                    continue;
                }
                for (int i = 0; i < consumers.size(); i++) {
                    AmmoConsumer c = consumers.get(i);
                    // A null consumer is skipped, but the index stays i and the count stays the
                    // full list size, so consumerIndex still lines up with the gun's selected ammo
                    // type.
                    if (c != null) {
                        out.add(round(slot, i, consumers.size(), c.getAmmo(), base, c.getOverride(), role));
                    }
                }
            } catch (Throwable skipped) {
                // A weapon whose data cannot be read contributes no rounds.
            }
        }
        // The list is shared through the cache, so an unmodifiable copy is returned.
        return List.copyOf(out);
    }

    private static Round round(int slot, int index, int count, @Nullable String ammo, DefaultGunData base,
                               @Nullable JsonObject o, int role) {
        String baseProjectile = base.projectile() == null ? "" : String.valueOf(base.projectile().getId());
        String projectile = str(o, "Projectile", baseProjectile).toLowerCase(Locale.ROOT);
        String shellType = str(o, "ShellType", base.getShellType() == null ? "" : base.getShellType());
        // The same blast figure feeds both kindOf and the stored blastDamage, so classification
        // and scoring agree.
        double blast = num(o, "ExplosionDamage", base.getExplosionDamage());
        String ammoId = ammo == null ? "" : ammo.toLowerCase(Locale.ROOT);
        // Each field prefers the override value. ProjectileAmount from an override is truncated to
        // int, and only its default is raised to at least 1.
        return new Round(
                slot,
                index,
                count,
                ammoId,
                projectile,
                role,
                Round.kindOf(role, ammoId, projectile, shellType, blast),
                num(o, "Damage", base.damage),
                (int) num(o, "ProjectileAmount", Math.max(1, base.getProjectileAmount())),
                blast,
                num(o, "ExplosionRadius", base.getExplosionRadius()),
                num(o, "Spread", base.getSpread()));
    }

    /**
     * A null override, a missing key, a non-primitive element or a value that cannot parse as a
     * number all return the fallback.
     */
    private static double num(@Nullable JsonObject o, String key, double fallback) {
        if (o == null) {
            return fallback;
        }
        JsonElement e = o.get(key);
        try {
            return e != null && e.isJsonPrimitive() ? e.getAsDouble() : fallback;
        } catch (Exception ex) {
            return fallback;
        }
    }

    /**
     * Any primitive is accepted, so a number or boolean override comes back as its string form.
     */
    private static String str(@Nullable JsonObject o, String key, String fallback) {
        if (o == null) {
            return fallback;
        }
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : fallback;
    }
}
