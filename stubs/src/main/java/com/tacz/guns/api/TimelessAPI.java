// Stand-in for the TACZ gun mod's TimelessAPI (not served by any registry).
package com.tacz.guns.api;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.model.bedrock.BedrockModel;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Lookups into the loaded gun packs (here: the default pack's guns). */
public final class TimelessAPI {
    private static final Map<ResourceLocation, CommonGunIndex> GUNS = new LinkedHashMap<>();
    private static final Map<ResourceLocation, GunDisplayInstance> DISPLAYS = new LinkedHashMap<>();

    static {
        gun("ak47", "rifle", "762x39", 30, 600, 6f, 50, false);
        gun("m4a1", "rifle", "556x45", 30, 750, 5f, 45, false);
        gun("rpk", "mg", "762x39", 75, 600, 6f, 80, false);
        gun("pkm", "mg", "762x54", 100, 650, 7f, 120, false);
        gun("m249", "mg", "556x45", 100, 800, 5f, 120, false);
        gun("svd", "sniper", "762x54", 10, 150, 12f, 60, false);
        gun("m700", "sniper", "308", 5, 50, 18f, 70, true);
        gun("m870", "shotgun", "12g", 6, 80, 14f, 80, true);
        gun("hk_mp5a5", "smg", "9mm", 30, 800, 4f, 40, false);
        gun("glock_17", "pistol", "9mm", 17, 400, 4f, 30, false);
        gun("m1911", "pistol", "45acp", 7, 350, 5f, 30, false);
    }

    private TimelessAPI() {}

    private static void gun(String id, String type, String ammo, int magazine, int rpm, float damage, int reload, boolean bolt) {
        GUNS.put(new ResourceLocation("tacz", id), new CommonGunIndex(type,
                new GunData(new ResourceLocation("tacz", ammo), magazine, rpm, damage, reload, bolt)));
    }

    public static Optional<CommonGunIndex> getCommonGunIndex(ResourceLocation gunId) {
        return Optional.ofNullable(GUNS.get(gunId));
    }

    /** The client display of a gun stack's gun (the default pack's guns display as a one-bone model). */
    public static Optional<GunDisplayInstance> getGunDisplay(ItemStack stack) {
        IGun gun = IGun.getIGunOrNull(stack);
        ResourceLocation id = gun == null ? null : gun.getGunId(stack);
        if (id == null || !GUNS.containsKey(id)) return Optional.empty();
        return Optional.of(DISPLAYS.computeIfAbsent(id, k -> new GunDisplayInstance(new BedrockModel(List.of("root")))));
    }
}
