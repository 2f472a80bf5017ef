package com.ralreza.tacz_sewv.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Client performance toggles read from {@link ClientConfig}. Safe before config load —
 * an unloaded spec answers with the declared default.
 */
public final class PerfFlags {
    private PerfFlags() {}

    public static boolean gemrenderPartsPaletteLift() {
        return bool(ClientConfig.GEMRENDER_PARTS_PALETTE_LIFT);
    }

    public static boolean dogTagIconCache() {
        return bool(ClientConfig.DOG_TAG_ICON_CACHE);
    }

    public static boolean vehicleRestSkip() {
        return bool(ClientConfig.VEHICLE_REST_SKIP);
    }

    public static int vehicleFarSimDistance() {
        return integer(ClientConfig.VEHICLE_FAR_SIM_DISTANCE);
    }

    public static int vehicleTurnSoundDistance() {
        return integer(ClientConfig.VEHICLE_TURN_SOUND_DISTANCE);
    }

    public static boolean semUnitFrustumCull() {
        return bool(ClientConfig.SEM_UNIT_FRUSTUM_CULL);
    }

    public static boolean taczThirdPersonFlushSkip() {
        return bool(ClientConfig.TACZ_THIRD_PERSON_FLUSH_SKIP);
    }

    public static boolean taczFastCubeEmit() {
        return bool(ClientConfig.TACZ_FAST_CUBE_EMIT);
    }

    /** LOD distance, or 0 when the attachment LOD toggle is off. */
    public static int semAttachmentLodDistance() {
        // When the toggle is off this returns 0 whatever the configured distance is.
        return bool(ClientConfig.SEM_ATTACHMENT_LOD) ? integer(ClientConfig.SEM_ATTACHMENT_LOD_DISTANCE) : 0;
    }

    /** LOD distance, or 0 when the armor LOD toggle is off. */
    public static int semArmorLodDistance() {
        return bool(ClientConfig.SEM_ARMOR_LOD) ? integer(ClientConfig.SEM_ARMOR_LOD_DISTANCE) : 0;
    }

    private static boolean bool(ForgeConfigSpec.BooleanValue value) {
        // The load state is checked on every call. Reads before the config loads get the declared
        // default, and later reads get the loaded value.
        if (!ClientConfig.SPEC.isLoaded()) return value.getDefault();
        return value.get();
    }

    private static int integer(ForgeConfigSpec.IntValue value) {
        // This follows the same load check as bool.
        if (!ClientConfig.SPEC.isLoaded()) return value.getDefault();
        return value.get();
    }
}
