package com.ralreza.tacz_sewv.util;

import com.atsuishio.superbwarfare.data.vehicle.subdata.EngineType;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.compat.lv.LvCompat;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * 载具池目录的来源:哪些实体 id 是载具,以及 SW 载具的引擎类型。
 * SW 引擎类型来自该类型的一个探针实例(只构造,不加入世界),按 id 缓存;LV 载具 id 由 {@link LvCompat} 判定。
 */
public final class VehiclePoolCatalogSource {

    /** id -> engine type; empty for ids that name no SW vehicle. */
    private static final Map<ResourceLocation, Optional<EngineType>> ENGINES = new ConcurrentHashMap<>();

    private VehiclePoolCatalogSource() {
    }

    /** The SW engine type of the vehicle registered under {@code id}, or null when it is not an SW vehicle. */
    @Nullable
    public static EngineType engineOf(ResourceLocation id) {
        Optional<EngineType> known = ENGINES.get(id);
        if (known == null) {
            Level level = probeLevel();
            // With no level to build a probe in, the answer is not cached, so a later call asks again.
            if (level == null) return null;
            known = Optional.ofNullable(probe(level, id));
            ENGINES.put(id, known);
        }
        return known.orElse(null);
    }

    /** Whether {@code id} names a vehicle of the catalogue: an SW vehicle or an LV vehicle. */
    public static boolean isVehicleId(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        return (rl != null && engineOf(rl) != null) || LvCompat.isLvVehicleId(id);
    }

    @Nullable
    private static EngineType probe(Level level, ResourceLocation id) {
        // The entity-type registry answers its default for unknown ids, so the key is checked first.
        if (!ForgeRegistries.ENTITY_TYPES.containsKey(id)) return null;
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        Entity probe = type == null ? null : type.m_20615_(level);
        return probe instanceof VehicleEntity hull ? hull.computed().getEngineType() : null;
    }

    /** The server's overworld, else (on a remote client) the client's level; null before either exists. */
    @Nullable
    private static Level probeLevel() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) return server.m_129783_();
        return DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> Client::level);
    }

    /** Client-only access, loaded only on the client. */
    private static final class Client {
        static Level level() {
            return Minecraft.m_91087_().f_91073_;
        }
    }
}
