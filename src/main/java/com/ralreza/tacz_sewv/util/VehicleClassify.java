/*
 * Maps superbwarfare engine types onto the vehicle pool terrain categories. fits holds the only
 * matching rule. sbwIdFits and categoryOf both parse an id, look up its engine in
 * VehiclePoolCatalogSource and then call fits, so a change to fits changes the result of all three
 * methods.
 */
package com.ralreza.tacz_sewv.util;

import com.atsuishio.superbwarfare.data.vehicle.subdata.EngineType;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * SW 载具引擎类型 → 反派轮子池的「地形类别」映射与匹配判定。
 */
public final class VehicleClassify {

    private VehicleClassify() {
    }

    /** 引擎类型是否属于该类别。地面池接除直升机/船/固定翼/飞艇/EMPTY 外的引擎,水面/固定翼/旋翼精确匹配,其他类别恒 true。 */
    public static boolean fits(WorldVehiclePools.Category cat, EngineType engine) {
        return switch (cat) {
            // GROUND is defined by exclusion: every EngineType value other than these five counts
            // as ground.
            case GROUND -> engine != EngineType.HELICOPTER && engine != EngineType.SHIP
                    && engine != EngineType.AIRCRAFT && engine != EngineType.AIRSHIP
                    && engine != EngineType.EMPTY;
            case SURFACE -> engine == EngineType.SHIP;
            case PLANE -> engine == EngineType.AIRCRAFT;
            case ROTOR -> engine == EngineType.HELICOPTER;
            // Categories other than the four named here accept every engine.
            default -> true;
        };
    }

    /** id 可解析、在目录中有引擎类型且匹配该类别才 true。 */
    public static boolean sbwIdFits(WorldVehiclePools.Category cat, String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        if (rl == null) return false;
        EngineType e = VehiclePoolCatalogSource.engineOf(rl);
        // A null engine means the catalog has no entry for this id, and it fails every category,
        // even those that fits would accept unconditionally.
        return e != null && fits(cat, e);
    }

    /**
     * 按引擎类型给出最贴合的类别;id 无法解析、目录中无引擎类型或引擎为 EMPTY 时返回 null。
     */
    @Nullable
    public static WorldVehiclePools.Category categoryOf(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        if (rl == null) return null;
        EngineType e = VehiclePoolCatalogSource.engineOf(rl);
        if (e == null || e == EngineType.EMPTY) return null;
        // 直升机→飞机→船→地面,首个匹配即最贴合的类别
        for (WorldVehiclePools.Category cat : new WorldVehiclePools.Category[]{
                WorldVehiclePools.Category.ROTOR, WorldVehiclePools.Category.PLANE,
                WorldVehiclePools.Category.SURFACE, WorldVehiclePools.Category.GROUND}) {
            // The order matters because GROUND accepts anything that is not excluded. For example,
            // SHIP fails ROTOR and PLANE, then matches SURFACE.
            if (fits(cat, e)) return cat;
        }
        // Only AIRSHIP reaches this line, because EMPTY returned earlier and every other engine
        // matches one of the four categories.
        return null;
    }
}
