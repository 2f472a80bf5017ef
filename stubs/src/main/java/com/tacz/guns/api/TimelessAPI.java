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
        // Each gun's figures are fixed here (type, ammo id, magazine size, rounds per minute,
        // damage, reload time, bolt action); TACZ reads them from the gun packs it loads.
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
        // The rest of the default pack (rounded figures).
        gun("sks_tactical", "rifle", "762x39", 10, 300, 7f, 50, false);
        gun("type_81", "rifle", "762x39", 30, 650, 6f, 50, false);
        gun("qbz_95", "rifle", "58x42", 30, 650, 5f, 45, false);
        gun("qbz_191", "rifle", "58x42", 30, 750, 5f, 45, false);
        gun("ak12", "rifle", "545x39", 30, 700, 5f, 45, false);
        gun("ak74m", "rifle", "545x39", 30, 650, 5f, 45, false);
        gun("m16a1", "rifle", "556x45", 20, 750, 5f, 45, false);
        gun("m16a4", "rifle", "556x45", 30, 800, 5f, 45, false);
        gun("hk416d", "rifle", "556x45", 30, 850, 5f, 45, false);
        gun("scar_l", "rifle", "556x45", 30, 600, 5f, 45, false);
        gun("aug", "rifle", "556x45", 30, 700, 5f, 45, false);
        gun("g36k", "rifle", "556x45", 30, 750, 5f, 45, false);
        gun("mk18", "rifle", "556x45", 30, 800, 5f, 45, false);
        gun("urgi", "rifle", "556x45", 30, 800, 5f, 45, false);
        gun("qr_24", "rifle", "556x45", 30, 700, 5f, 45, false);
        gun("scar_h", "rifle", "308", 20, 600, 7f, 50, false);
        gun("mk14", "rifle", "308", 20, 700, 8f, 50, false);
        gun("fn_fal", "rifle", "308", 20, 650, 7f, 50, false);
        gun("hk_g3", "rifle", "308", 20, 550, 7f, 50, false);
        gun("hcar", "rifle", "30_06", 20, 600, 8f, 50, false);
        gun("mcx_spear_lt", "rifle", "68x51", 25, 700, 7f, 50, false);
        gun("m1866", "rifle", "44_40", 12, 80, 9f, 80, true);
        gun("fn_evolys", "mg", "556x45", 100, 800, 5f, 120, false);
        gun("spr15hb", "sniper", "556x45", 20, 300, 7f, 50, false);
        gun("scar_mk20", "sniper", "308", 20, 300, 9f, 55, false);
        gun("m107", "sniper", "50bmg", 10, 60, 30f, 80, false);
        gun("hm50b", "sniper", "50bmg", 5, 40, 28f, 80, true);
        gun("mrad", "sniper", "338", 10, 50, 20f, 70, true);
        gun("ai_awp", "sniper", "338", 10, 45, 22f, 70, true);
        gun("m1014", "shotgun", "12g", 7, 240, 14f, 80, false);
        gun("m1897", "shotgun", "12g", 5, 80, 14f, 80, true);
        gun("aa12", "shotgun", "12g", 8, 300, 12f, 60, false);
        gun("spas_12", "shotgun", "12g", 8, 200, 14f, 80, false);
        gun("hk_mp7a1", "smg", "46x30", 40, 950, 3f, 40, false);
        gun("ump45", "smg", "45acp", 25, 600, 5f, 40, false);
        gun("vector45", "smg", "45acp", 25, 1100, 4f, 40, false);
        gun("p90", "smg", "57x28", 50, 900, 3f, 45, false);
        gun("uzi", "smg", "9mm", 32, 600, 4f, 40, false);
        gun("cz75", "pistol", "9mm", 16, 400, 4f, 30, false);
        gun("m9a4", "pistol", "9mm", 18, 400, 4f, 30, false);
        gun("p320", "pistol", "9mm", 17, 400, 4f, 30, false);
        gun("b93r", "pistol", "9mm", 20, 1100, 4f, 30, false);
        gun("tec_9", "pistol", "9mm", 32, 600, 4f, 35, false);
        gun("deagle", "pistol", "50ae", 7, 200, 9f, 35, false);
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
