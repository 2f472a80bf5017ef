/*
 * Declares the client-side config values and builds their ForgeConfigSpec in one static
 * initializer, grouping keys into map, minimap, radio, voiceOrders and performance sections. Each
 * public field is a handle into SPEC. Calling get() on one before the config file is loaded throws
 * IllegalStateException, so boolean reads go through flag(), which falls back to the declared
 * default. mapMarkersEnabled() and minimapMarkersEnabled() are shortcuts over flag() for the two
 * marker switches. SPEC is assigned last, after every value has been defined on the builder.
 */
package com.ralreza.tacz_sewv.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Client config: {@code config/tacz_sewv-client.toml}. Map and minimap markers, radio and voice
 * orders, and the client performance toggles read through {@link PerfFlags}.
 */
public final class ClientConfig {

    /**
     * Holds only static members and is never instantiated.
     */
    private ClientConfig() {}

    /**
     * Final and set once, at the end of the static block; a value defined on the builder after
     * build() would not be part of this spec.
     */
    public static final ForgeConfigSpec SPEC;

    // --- map ---
    public static final ForgeConfigSpec.BooleanValue MAP_MARKERS;
    /**
     * Holds the BooleanValue that define() returns but is typed as plain ConfigValue<Boolean>, so
     * flag() does not accept it without a cast; read it with get() once the spec is loaded.
     */
    public static final ForgeConfigSpec.ConfigValue<Boolean> MAP_LIVE;
    public static final ForgeConfigSpec.BooleanValue MAP_SHOW_ICONS;
    public static final ForgeConfigSpec.BooleanValue MAP_SHOW_HEALTH_BAR;
    public static final ForgeConfigSpec.BooleanValue MAP_SHOW_ENERGY_BAR;
    public static final ForgeConfigSpec.BooleanValue MAP_SHOW_COMMAND_DEBUG;

    // --- minimap ---
    public static final ForgeConfigSpec.BooleanValue MINIMAP_MARKERS;
    public static final ForgeConfigSpec.BooleanValue MINIMAP_SHOW_OVERLAYS;
    public static final ForgeConfigSpec.BooleanValue MINIMAP_EDGE_PINS;
    public static final ForgeConfigSpec.BooleanValue MINIMAP_HIDE_RADAR_FOR_MARKED;
    public static final ForgeConfigSpec.DoubleValue MINIMAP_ICON_SCALE;

    // --- radio ---
    public static final ForgeConfigSpec.BooleanValue NOTIFICATIONS_ENABLED;
    public static final ForgeConfigSpec.BooleanValue RADIO_NOTIFICATION_SOUND;
    public static final ForgeConfigSpec.BooleanValue RADIO_CHATTER;
    public static final ForgeConfigSpec.BooleanValue RADIO_VOICE_EFFECT;
    public static final ForgeConfigSpec.BooleanValue RADIO_VOICE_CLICKS;

    // --- voiceOrders ---
    public static final ForgeConfigSpec.BooleanValue VOICE_ORDERS_ENABLED;
    public static final ForgeConfigSpec.BooleanValue VOICE_ORDERS_ON_RADIO;
    public static final ForgeConfigSpec.BooleanValue VOICE_ORDERS_CUES;
    public static final ForgeConfigSpec.BooleanValue VOICE_ORDERS_TRANSMIT;
    public static final ForgeConfigSpec.BooleanValue VOICE_ORDERS_TRANSCRIPT;
    /**
     * Typed as ConfigValue<Double> over the DoubleValue that defineInRange returns; the default is
     * 0.5 and the accepted range is 0.0 to 1.0 inclusive.
     */
    public static final ForgeConfigSpec.ConfigValue<Double> VOICE_ORDERS_MIN_CONFIDENCE;
    public static final ForgeConfigSpec.ConfigValue<String> VOICE_ORDERS_MIC_DEVICE;
    public static final ForgeConfigSpec.BooleanValue VOICE_SETUP_PROMPT;

    // --- performance ---
    public static final ForgeConfigSpec.BooleanValue GEMRENDER_PARTS_PALETTE_LIFT;
    public static final ForgeConfigSpec.BooleanValue DOG_TAG_ICON_CACHE;
    public static final ForgeConfigSpec.BooleanValue VEHICLE_REST_SKIP;
    public static final ForgeConfigSpec.IntValue VEHICLE_FAR_SIM_DISTANCE;
    public static final ForgeConfigSpec.IntValue VEHICLE_TURN_SOUND_DISTANCE;
    public static final ForgeConfigSpec.BooleanValue SEM_UNIT_FRUSTUM_CULL;
    public static final ForgeConfigSpec.BooleanValue TACZ_THIRD_PERSON_FLUSH_SKIP;
    public static final ForgeConfigSpec.BooleanValue TACZ_FAST_CUBE_EMIT;
    public static final ForgeConfigSpec.BooleanValue SEM_ATTACHMENT_LOD;
    public static final ForgeConfigSpec.IntValue SEM_ATTACHMENT_LOD_DISTANCE;
    public static final ForgeConfigSpec.BooleanValue SEM_ARMOR_LOD;
    public static final ForgeConfigSpec.IntValue SEM_ARMOR_LOD_DISTANCE;

    static {
        // One builder collects every section. Each push() must be matched by a pop() before the
        // next section starts, or the later keys would nest inside the earlier section.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // Keys defined between push and pop are placed under that section, so mapMarkers is stored
        // as map.mapMarkers in the file.
        b.comment("Xaero world map markers").push("map");
        MAP_MARKERS = b.comment("Draw unit, site and zone markers on the world map")
                .define("mapMarkers", true);
        MAP_LIVE = b.comment("Keep the game running while the world map is open (needs mapMarkers)")
                .define("mapLive", true);
        MAP_SHOW_ICONS = b.comment("Draw marker symbols and labels; off leaves headings, bars and hover boxes")
                .define("mapShowIcons", true);
        MAP_SHOW_HEALTH_BAR = b.comment("Health bar under own vehicle markers")
                .define("mapShowHealthBar", true);
        MAP_SHOW_ENERGY_BAR = b.comment("Energy bar under own vehicle markers")
                .define("mapShowEnergyBar", true);
        MAP_SHOW_COMMAND_DEBUG = b.comment("Command-role glyphs and play-role tags on markers (debug)")
                .define("mapShowCommandDebug", false);
        b.pop();

        // Same layout as the map section; the four switches here and the scale below are read
        // independently of the map switches.
        b.comment("Xaero minimap markers").push("minimap");
        MINIMAP_MARKERS = b.comment("Draw markers on the minimap")
                .define("minimapMarkers", true);
        MINIMAP_SHOW_OVERLAYS = b.comment("Zone and site overlays on the minimap")
                .define("minimapShowOverlays", true);
        MINIMAP_EDGE_PINS = b.comment("Pins on the minimap edge for marked units outside it")
                .define("minimapEdgePins", true);
        MINIMAP_HIDE_RADAR_FOR_MARKED = b.comment("Hide Xaero's radar icon for entities that already have a marker")
                .define("minimapHideRadarForMarked", true);
        // The default is 1.0 within 0.25 to 4.0, so the smallest accepted scale is a quarter of
        // the default and the largest is four times it.
        MINIMAP_ICON_SCALE = b.comment("Minimap marker scale")
                .defineInRange("minimapIconScale", 1.0, 0.25, 4.0);
        b.pop();

        b.comment("Radio").push("radio");
        NOTIFICATIONS_ENABLED = b.comment("Radio notification cards on the HUD")
                .define("notificationsEnabled", true);
        RADIO_NOTIFICATION_SOUND = b.comment("Click or squelch when a notification comes in")
                .define("radioNotificationSound", true);
        RADIO_CHATTER = b.comment("Background radio chatter from a carried radio with chatter on")
                .define("radioChatter", true);
        RADIO_VOICE_EFFECT = b.comment("Radio filter on voices heard over a radio net")
                .define("radioVoiceEffect", true);
        RADIO_VOICE_CLICKS = b.comment("Clicks and squelch at the start and end of radio transmissions")
                .define("radioVoiceClicks", true);
        b.pop();

        // Holds the recogniser switches plus this config's only double value and only string
        // value.
        b.comment("Spoken orders (needs the Vosk library)").push("voiceOrders");
        VOICE_ORDERS_ENABLED = b.comment("Recognise spoken orders")
                .define("voiceOrdersEnabled", true);
        VOICE_ORDERS_ON_RADIO = b.comment("Also listen while transmitting on a radio")
                .define("voiceOrdersOnRadio", true);
        VOICE_ORDERS_CUES = b.comment("Sound cues when push-to-talk opens and closes")
                .define("voiceOrdersCues", true);
        VOICE_ORDERS_TRANSMIT = b.comment("Let Simple Voice Chat transmit your voice while giving a push-to-talk order")
                .define("voiceOrdersTransmit", false);
        VOICE_ORDERS_TRANSCRIPT = b.comment("Show what was heard on the HUD")
                .define("voiceOrdersTranscript", true);
        VOICE_ORDERS_MIN_CONFIDENCE = b.comment("Least recogniser confidence an order needs")
                .defineInRange("voiceOrdersMinConfidence", 0.5, 0.0, 1.0);
        VOICE_ORDERS_MIC_DEVICE = b.comment("Microphone name; empty uses the system default")
                .define("voiceOrdersMicDevice", "");
        VOICE_SETUP_PROMPT = b.comment("Offer the voice setup assistant on the title screen")
                .define("voiceSetupPrompt", true);
        b.pop();

        // The distance settings here use defineInRange with inclusive integer bounds: 0 to 1024
        // for the vehicle distances and 0 to 512 for the unit LOD distances.
        b.comment("Client performance").push("performance");
        GEMRENDER_PARTS_PALETTE_LIFT = b.comment("Lift GemRender's 256-bone cap for large part models")
                .define("gemrenderPartsPaletteLift", true);
        DOG_TAG_ICON_CACHE = b.comment("Cache SBW dog-tag icons")
                .define("dogTagIconCache", true);
        VEHICLE_REST_SKIP = b.comment("Skip client simulation of vehicles at rest")
                .define("vehicleRestSkip", true);
        // The bounds are inclusive, so 0 and 1024 are both accepted values, while 1025 falls
        // outside the range.
        VEHICLE_FAR_SIM_DISTANCE = b.comment("Skip client simulation of vehicles beyond this distance; 0 disables")
                .defineInRange("vehicleFarSimDistance", 96, 0, 1024);
        VEHICLE_TURN_SOUND_DISTANCE = b.comment("Drop turret turn sounds beyond this distance; 0 disables")
                .defineInRange("vehicleTurnSoundDistance", 48, 0, 1024);
        SEM_UNIT_FRUSTUM_CULL = b.comment("Cull SEM units outside the view frustum")
                .define("semUnitFrustumCull", true);
        TACZ_THIRD_PERSON_FLUSH_SKIP = b.comment("Skip TaCZ buffer flushes for third-person guns without a scope")
                .define("taczThirdPersonFlushSkip", true);
        TACZ_FAST_CUBE_EMIT = b.comment("Faster TaCZ model cube emission")
                .define("taczFastCubeEmit", true);
        SEM_ATTACHMENT_LOD = b.comment("Hide gun attachments of distant units")
                .define("semAttachmentLod", true);
        SEM_ATTACHMENT_LOD_DISTANCE = b.comment("Distance beyond which unit gun attachments are hidden")
                .defineInRange("semAttachmentLodDistance", 32, 0, 512);
        SEM_ARMOR_LOD = b.comment("Hide armour models of distant units")
                .define("semArmorLod", true);
        SEM_ARMOR_LOD_DISTANCE = b.comment("Distance beyond which unit armour models are hidden")
                .defineInRange("semArmorLodDistance", 48, 0, 512);
        b.pop();

        // Built only after the last pop(), so the spec contains every section defined above and
        // the builder is back at its root.
        SPEC = b.build();
    }

    /** The value, or its default while the spec is not loaded yet. */
    public static boolean flag(ForgeConfigSpec.BooleanValue value) {
        // Checking isLoaded() first answers the common before-load case without throwing. For
        // example, flag(MAP_MARKERS) returns true, its default, until the file has been read.
        if (!SPEC.isLoaded()) return value.getDefault();
        // The catch still covers a get() that throws IllegalStateException after the check has
        // passed, and again answers the value's default.
        try {
            return value.get();
        } catch (IllegalStateException notLoaded) {
            return value.getDefault();
        }
    }

    /**
     * Returns false only when a loaded file sets mapMarkers off; before loading it reports the
     * default, true.
     */
    public static boolean mapMarkersEnabled() {
        return flag(MAP_MARKERS);
    }

    /**
     * Uses the same fallback as mapMarkersEnabled(), applied to the minimap switch; both default
     * to true.
     */
    public static boolean minimapMarkersEnabled() {
        return flag(MINIMAP_MARKERS);
    }
}
