package com.ralreza.tacz_sewv.compat.fcp;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.slf4j.Logger;

/**
 * Soft-compatibility facade for Frontline Combat Pack ({@code fcp}). Everything outside this package
 * calls these methods; the {@code frontline.combat.fcp.*} references live one layer down in
 * {@link FcpHulls} and are reached only behind {@link #isFcp}, which requires FCP to be loaded at
 * {@link #MIN_VERSION} or newer.
 */
public final class FcpCompat {
    public static final String MODID = "fcp";
    /**
     * Compared with Maven version ordering: 1.9.5 fails, while 2.0.0 and 2.1 pass.
     */
    public static final ArtifactVersion MIN_VERSION = new DefaultArtifactVersion("2.0.0");

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Vehicle entity-type -> "is registered under the fcp namespace", memoised per type. */
    private static final Map<EntityType<?>, Boolean> FCP_TYPES = new ConcurrentHashMap<>();
    /**
     * Null means not yet checked. Once set, a value is kept for the rest of the run.
     */
    private static Boolean present;
    private static Boolean supported;

    private FcpCompat() {
    }

    /** TRUE when Frontline Combat Pack is loaded. Guarded by {@code ModList} so it is safe to call anywhere. */
    public static boolean present() {
        // The field is read once into a local, so the value returned is the one tested.
        Boolean memo = present;
        if (memo == null) {
            // A call made while ModList.get() is still null yields false, and that false is
            // cached.
            memo = ModList.get() != null && ModList.get().isLoaded(MODID);
            present = memo;
        }
        return memo;
    }

    /** TRUE when present AND at or above {@link #MIN_VERSION}; cached so repeated gates stay cheap. */
    public static boolean supported() {
        Boolean memo = supported;
        if (memo == null) {
            // present() runs first, so versionOk never queries the mod container when FCP is
            // absent.
            memo = present() && versionOk();
            supported = memo;
        }
        return memo;
    }

    private static boolean versionOk() {
        // Any failure while reading the version counts as unsupported, and supported() then caches
        // it.
        try {
            IModInfo info = ModList.get().getModContainerById(MODID).map(ModContainer::getModInfo).orElse(null);
            return info != null && isSupportedVersion(info.getVersion());
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * TRUE when {@code version} is present and at or above {@link #MIN_VERSION}. Pure artifact-version math,
     * so no FCP type or {@code ModList} state is touched.
     */
    public static boolean isSupportedVersion(@Nullable ArtifactVersion version) {
        // A null version is never supported.
        return version != null && version.compareTo(MIN_VERSION) >= 0;
    }

    /** Startup audit line; logs nothing when FCP is absent. */
    public static void reportAvailability() {
        // FCP absent: no log line at all.
        if (!present()) {
            return;
        }
        if (supported()) {
            LOGGER.info("Frontline Combat Pack soft-compat active");
            // Whenever compat is active, this warning is logged alongside the info line.
            LOGGER.warn("[sewv] Frontline Combat Pack owns SBW's vehicle damage hook - TaCZ ballistic "
                    + "translation and mob melee damage against vehicles are inactive on this install.");
        } else {
            LOGGER.error("[sewv] Frontline Combat Pack older than {} is not supported; FCP compat is off.", MIN_VERSION);
        }
    }

    /** TRUE when {@code hull} is an FCP vehicle and FCP compat is supported. */
    public static boolean isFcp(@Nullable VehicleEntity hull) {
        // The null and support checks come before the map, so nothing is cached or looked up while
        // unsupported.
        if (hull == null || !supported()) {
            return false;
        }
        // One registry lookup per entity type. A key in the fcp namespace gives true. An
        // unregistered type has a null key, and its false is cached too.
        return FCP_TYPES.computeIfAbsent(hull.m_6095_(),
                type -> {
                    ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(type);
                    return key != null && MODID.equals(key.m_135827_());
                });
    }

    // === FCP entity semantics, reached only behind isFcp() ===

    /** TRUE when the hull is FCP and carries a vehicle inventory. */
    public static boolean hasHold(@Nullable VehicleEntity hull) {
        // Short-circuit order keeps FcpHulls from being touched unless isFcp is true.
        return isFcp(hull) && FcpHulls.hasHold(hull);
    }

    /** TRUE when the hull is FCP and FCP's engine control blocks its input. */
    public static boolean engineBlocked(@Nullable VehicleEntity hull) {
        return isFcp(hull) && FcpHulls.engineBlocked(hull);
    }

    /** Sets an FCP hull's engine running straight away. */
    public static void startEngineNow(@Nullable VehicleEntity hull) {
        if (isFcp(hull)) {
            FcpHulls.startEngineNow(hull);
        }
    }

    /** Holds the engine start of an FCP hull through FCP's engine control. */
    public static void holdEngineStart(@Nullable VehicleEntity hull) {
        if (isFcp(hull)) {
            FcpHulls.holdEngineStart(hull);
        }
    }

    /** Fills an FCP hull's combat load through FCP's rearm code. */
    public static void fillCombatLoad(@Nullable VehicleEntity hull) {
        if (isFcp(hull)) {
            FcpHulls.fillCombatLoad(hull);
        }
    }

    /** TRUE when the hull is FCP and its type is on FCP's artillery list. */
    public static boolean isArtillery(@Nullable VehicleEntity hull) {
        return isFcp(hull) && FcpHulls.isArtillery(hull);
    }
}
