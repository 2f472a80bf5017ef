/*
 * Declares every common setting as one ForgeConfigSpec: a static initializer walks a single
 * builder through ten sections (events, balancing, ai, marches, vehicles, chunkTickets, orders,
 * zones, radio, map), defining typed values with defaults and, for numbers, inclusive bounds, and
 * stores each handle in a public static final field. Each section opens with a commented push and
 * closes with a pop, so its keys sit in a TOML table named after it. The spec is built only after
 * the last value is defined, and callers read settings through the stored handles.
 */
package com.ralreza.tacz_sewv.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Common (server-side) config: {@code config/tacz_sewv-common.toml}, written with these defaults
 * on first run. Values are read live with {@code get()}; a read before the file is loaded throws
 * {@link IllegalStateException}, which several callers catch to fall back to a default.
 *
 * <p>{@code events} and {@code balancing} also carry the keys {@link ConfigKeyMigration} renames
 * old entries onto.
 */
public final class SewvConfig {

    /**
     * Only static handles live here, so the class is never instantiated.
     */
    private SewvConfig() {}

    /**
     * Assigned at the end of the static block. Touching any field of this class first runs the
     * whole initializer, so SPEC and every handle exist together.
     */
    public static final ForgeConfigSpec SPEC;

    // --- events ---
    public static final ForgeConfigSpec.BooleanValue LEGACY_EVENT_ENGINE;
    /**
     * Range 0..16, default 2. A value outside the bounds is corrected when the file is loaded, so
     * readers see only values inside them.
     */
    public static final ForgeConfigSpec.IntValue EVENT_MARKS_PER_PLAYER;
    /**
     * The upper bound of 86_400 seconds is one day. The lower bound of 0 allows no wait between a
     * player's events.
     */
    public static final ForgeConfigSpec.IntValue EVENT_MARK_COOLDOWN_SECONDS;
    /**
     * The lower bound is 1, unlike the cooldown's 0, so an unfired mark lasts at least one second.
     * The default of 900 seconds is 15 minutes.
     */
    public static final ForgeConfigSpec.IntValue EVENT_MARK_EXPIRY_SECONDS;
    /**
     * A probability in [0, 1]. With the default of 0.5, about half of the marks players reach fire
     * and the rest are dropped.
     */
    public static final ForgeConfigSpec.DoubleValue EVENT_MARK_TRIGGER_CHANCE;
    /**
     * Defaults to on. The idle time that starts creeping is the next value, counted in seconds.
     */
    public static final ForgeConfigSpec.BooleanValue EVENT_MARK_CREEP;
    /**
     * Only the idle time is configurable. The 32-block radius in its description is fixed text
     * here.
     */
    public static final ForgeConfigSpec.IntValue EVENT_MARK_CREEP_IDLE_SECONDS;
    /**
     * The RU and US chances are separate values, so the two factions can field ground vehicles at
     * different rates.
     */
    public static final ForgeConfigSpec.DoubleValue GROUND_SPAWN_CHANCE_RU;
    public static final ForgeConfigSpec.DoubleValue GROUND_SPAWN_CHANCE_US;
    /**
     * Counts run 0..16, so 0 fields no ground vehicles at all in a large combat event.
     */
    public static final ForgeConfigSpec.IntValue LARGE_COMBAT_GROUND_VEHICLES;
    /**
     * Same 0..16 range as the ground count above. It counts vessels on each side, not in total.
     */
    public static final ForgeConfigSpec.IntValue NAVAL_SURFACE_PER_SIDE;

    // --- balancing ---
    public static final ForgeConfigSpec.BooleanValue EASY_MODE;
    /**
     * A sub-option of easyMode, defaulting to on. Its description scopes it to easy mode.
     */
    public static final ForgeConfigSpec.BooleanValue EASY_NO_FAR_COMBAT_VEHICLES;
    /**
     * Defaults to on, unlike most of the ai toggles further down.
     */
    public static final ForgeConfigSpec.BooleanValue INFANTRY_ARMOR_AWARENESS;
    /**
     * Held as a ConfigValue over a list rather than a typed number or flag. The default is an
     * empty list, and the validator accepts only String entries.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> HEAVY_MOB_NAMESPACES;
    /**
     * Bounds 1.0..64.0, default 4.0. The lower bound keeps the ceiling from dropping below 1.
     */
    public static final ForgeConfigSpec.DoubleValue TARGET_STACK_MAX_FACTOR;
    /**
     * Defaults to on. The next value sets how far mobility falls at zero health.
     */
    public static final ForgeConfigSpec.BooleanValue HEALTH_MOBILITY_ENABLED;
    /**
     * Default 0.4. A vehicle at zero health keeps 0.4 of its mobility, against 1.0 at full health.
     * Intermediate health values are not defined in this class.
     */
    public static final ForgeConfigSpec.DoubleValue HEALTH_MOBILITY_FLOOR;

    // --- ai ---
    public static final ForgeConfigSpec.BooleanValue ACQUISITION_DELAY_ENABLED;
    /**
     * Off by default, like the acquisition delay above.
     */
    public static final ForgeConfigSpec.BooleanValue SEM_SCAN_SHARE;
    /**
     * Default 0, which by its own description leaves the cache off. Caps at 100 ticks, which is 5
     * seconds at 20 ticks per second.
     */
    public static final ForgeConfigSpec.IntValue SEM_LOS_CACHE_TICKS;
    /**
     * Defaults to on.
     */
    public static final ForgeConfigSpec.BooleanValue AWARENESS_CUES_ENABLED;
    /**
     * Off by default.
     */
    public static final ForgeConfigSpec.BooleanValue SUPPRESSION_BUS_ENABLED;
    /**
     * Off by default.
     */
    public static final ForgeConfigSpec.BooleanValue SUPPRESSIVE_FIRE_ENABLED;
    /**
     * Defaults to on. The next value sets how long a lease lasts.
     */
    public static final ForgeConfigSpec.BooleanValue BATTLE_POSITIONS_ENABLED;
    /**
     * Counted in ticks at 20 per second. The default of 600 is 30 seconds, and the bounds run from
     * 20 (1 second) to 72_000 (one hour).
     */
    public static final ForgeConfigSpec.IntValue BATTLE_POSITION_LEASE_TICKS;
    /**
     * The default of 20 ticks is one recheck per second. The floor of 1 rules out a zero interval.
     */
    public static final ForgeConfigSpec.IntValue STACK_RECHECK_TICKS;
    /**
     * Measured in blocks, 16..1024, default 256.
     */
    public static final ForgeConfigSpec.DoubleValue WIDE_SCAN_RADIUS;
    /**
     * A radius of 0 is allowed.
     */
    public static final ForgeConfigSpec.DoubleValue FRIENDLY_FIRE_VEHICLE_RADIUS;
    /**
     * The default of 0 means unlimited by its description, so searches are not capped per tick
     * unless this is raised.
     */
    public static final ForgeConfigSpec.IntValue PATH_SEARCHES_PER_TICK;
    /**
     * By its description, low-priority searches wait twice as long. The default of 20 ticks
     * becomes 40 for them, and the maximum of 1200 becomes 2400.
     */
    public static final ForgeConfigSpec.IntValue PATH_MAX_WAIT_TICKS;
    /**
     * Off by default. The distance edges and strides below describe how the throttling is tiered.
     */
    public static final ForgeConfigSpec.BooleanValue UNIT_LOD_ENABLED;
    /**
     * With the defaults, units within 128 blocks of a player run at full rate. Those from 128 to
     * 256 blocks use the mid stride, and those beyond 256 use the far stride.
     */
    public static final ForgeConfigSpec.DoubleValue UNIT_LOD_NEAR_BLOCKS;
    /**
     * Same 0..4096 bounds as the near edge.
     */
    public static final ForgeConfigSpec.DoubleValue UNIT_LOD_FAR_BLOCKS;
    /**
     * Default 4 for the middle band between the two edges.
     */
    public static final ForgeConfigSpec.IntValue UNIT_LOD_MID_STRIDE;
    /**
     * Default 8 for units beyond the far edge, twice the mid-stride default.
     */
    public static final ForgeConfigSpec.IntValue UNIT_LOD_FAR_STRIDE;
    /**
     * The default of 40 ticks is 2 seconds of full-rate AI after a throttled unit is woken. The
     * value may be 0.
     */
    public static final ForgeConfigSpec.IntValue UNIT_LOD_WAKE_TICKS;
    /**
     * Defaults to on. The next two values set the search radius and how long a revive takes.
     */
    public static final ForgeConfigSpec.BooleanValue PMC_REVIVE_ENABLED;
    /**
     * Measured in blocks, 1..256, default 32.
     */
    public static final ForgeConfigSpec.DoubleValue PMC_REVIVE_SEARCH_RADIUS;
    /**
     * The default of 100 ticks is 5 seconds.
     */
    public static final ForgeConfigSpec.IntValue PMC_REVIVE_CHANNEL_TICKS;
    /**
     * A probability in [0, 1], default 0.3.
     */
    public static final ForgeConfigSpec.DoubleValue NVG_SPAWN_CHANCE;
    /**
     * Another validated String list, empty by default. Entries are item ids written as
     * namespace:path.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> NVG_ELIGIBLE_ITEMS;

    // --- marches ---
    public static final ForgeConfigSpec.DoubleValue IDLE_GROUP_RADIUS;
    /**
     * The default hold lies between 100 and 200 ticks, or 5 to 10 seconds. Both bounds share the
     * range 0..72_000.
     */
    public static final ForgeConfigSpec.IntValue IDLE_HOLD_MIN_TICKS;
    public static final ForgeConfigSpec.IntValue IDLE_HOLD_MAX_TICKS;
    /**
     * Measured in blocks, 16..4096, default 500.
     */
    public static final ForgeConfigSpec.DoubleValue IDLE_TRAVEL_LEAD_DISTANCE;
    /**
     * Measured in blocks, 1..256, default 20.
     */
    public static final ForgeConfigSpec.DoubleValue IDLE_TRAVEL_DETECT_RADIUS;
    /**
     * The default gap between marching members runs from 5 to 8 blocks. Both ends share the range
     * 1..64.
     */
    public static final ForgeConfigSpec.DoubleValue IDLE_TRAVEL_SPACING_MIN;
    public static final ForgeConfigSpec.DoubleValue IDLE_TRAVEL_SPACING_MAX;
    /**
     * The default of 600 ticks is 30 seconds without progress.
     */
    public static final ForgeConfigSpec.IntValue IDLE_TRAVEL_STUCK_TICKS;
    /**
     * A speed in 0.01..1.0, default 0.14, unlike the block and tick values around it.
     */
    public static final ForgeConfigSpec.DoubleValue MARCH_PACE;
    /**
     * Measured in blocks, 1..128, default 12.
     */
    public static final ForgeConfigSpec.DoubleValue MARCH_STRAGGLE_DISTANCE;

    // --- vehicles ---
    public static final ForgeConfigSpec.BooleanValue AUTO_BOARD_ENABLED;
    /**
     * Measured in blocks, 1..256, default 32.
     */
    public static final ForgeConfigSpec.DoubleValue AUTO_BOARD_SCAN_RADIUS;
    /**
     * A fraction of full health. With the default of 0.5, a vehicle at 40% health is left alone
     * and one at 60% may be boarded.
     */
    public static final ForgeConfigSpec.DoubleValue AUTO_BOARD_MIN_HEALTH_FRACTION;
    /**
     * Off by default.
     */
    public static final ForgeConfigSpec.BooleanValue AUTO_BOARD_STEALS_PLAYER_VEHICLES;
    /**
     * The default of 20 ticks is one scan per second. The floor is 1.
     */
    public static final ForgeConfigSpec.IntValue VEHICLE_TARGET_SCAN_INTERVAL_TICKS;
    /**
     * The horizontal reach, 8..1024, default 128. It is separate from the vertical reach that
     * follows.
     */
    public static final ForgeConfigSpec.DoubleValue VEHICLE_TARGET_SCAN_RADIUS;
    /**
     * The vertical reach, 1..512, default 64. With the defaults, the scan covers 128 blocks across
     * and 64 up or down.
     */
    public static final ForgeConfigSpec.DoubleValue VEHICLE_TARGET_SCAN_HEIGHT;
    /**
     * Defaults to on.
     */
    public static final ForgeConfigSpec.BooleanValue VEHICLE_SHARE_WITH_ALLIES;
    /**
     * Defaults to on.
     */
    public static final ForgeConfigSpec.BooleanValue VEHICLE_TREE_FELLING_ENABLED;
    /**
     * A probability in [0, 1], default 0.5.
     */
    public static final ForgeConfigSpec.DoubleValue VEHICLE_SKIN_MOUNT_CHANCE;
    /**
     * Defaults to on.
     */
    public static final ForgeConfigSpec.BooleanValue LV_AI_ENABLED;
    /**
     * Measured in blocks, 0..512, default 48. A value of 0 allows no standoff.
     */
    public static final ForgeConfigSpec.DoubleValue TRIPOD_STANDOFF_DISTANCE;
    /**
     * Defaults of 96 and 25. The cargo drops when the target is within 96 blocks horizontally and
     * the carrier is at least 25 blocks above the ground.
     */
    public static final ForgeConfigSpec.DoubleValue AIR_DROP_RADIUS;
    public static final ForgeConfigSpec.DoubleValue AIR_DROP_MIN_ALTITUDE;
    /**
     * An IntValue, unlike the other radii, which are DoubleValues. The range is 8..1024 and the
     * default 100.
     */
    public static final ForgeConfigSpec.IntValue CARRIER_RECALL_RADIUS;
    /**
     * The default of 600 ticks is 30 seconds, with the bounds 20..72_000.
     */
    public static final ForgeConfigSpec.IntValue CARRIER_RECALL_TIMEOUT_TICKS;
    /**
     * Defaults to on.
     */
    public static final ForgeConfigSpec.BooleanValue WING_FLIGHT_MODEL;

    // --- chunkTickets ---
    public static final ForgeConfigSpec.BooleanValue TICKET_SKIP_WHEN_PLAYER_TICKING;
    /**
     * By the two descriptions, a ticket is suspended 3 chunks inside the player's ticking radius
     * and resumes only once it is less than 1 chunk inside. Between those depths the current state
     * holds.
     */
    public static final ForgeConfigSpec.IntValue TICKET_RELEASE_MARGIN_CHUNKS;
    /**
     * Range 1..32, default 1. It is the shallower of the two default margins.
     */
    public static final ForgeConfigSpec.IntValue TICKET_ACQUIRE_MARGIN_CHUNKS;
    /**
     * Default 0, so a chunk that is left is released at once. The maximum is 72_000 ticks, one
     * hour.
     */
    public static final ForgeConfigSpec.IntValue TICKET_LINGER_TICKS;
    /**
     * Default 0, so no chunk lingers unless this is raised along with the linger time.
     */
    public static final ForgeConfigSpec.IntValue TICKET_MAX_LINGERING;

    // --- orders ---
    public static final ForgeConfigSpec.DoubleValue QUICK_LAND_RADIUS;
    /**
     * Same bounds and default as the ground-order radius.
     */
    public static final ForgeConfigSpec.DoubleValue QUICK_EVAC_BOARD_RADIUS;
    /**
     * A wider default of 512 blocks, up to 4096, for aircraft.
     */
    public static final ForgeConfigSpec.DoubleValue PLANE_COMMAND_RADIUS;
    /**
     * Range 1..64, so a minefield always has room for at least one mine.
     */
    public static final ForgeConfigSpec.IntValue MINEFIELD_MAX_MINES;
    /**
     * Measured in blocks, 1..512, default 64.
     */
    public static final ForgeConfigSpec.DoubleValue MINEFIELD_MAX_RANGE;
    /**
     * With the defaults, a field anchored on a block 64 away starts 8 blocks from the anchor
     * toward the threat. The value may be 0.
     */
    public static final ForgeConfigSpec.DoubleValue MINEFIELD_STANDOFF;
    /**
     * Measured in blocks, 1..512, default 96.
     */
    public static final ForgeConfigSpec.DoubleValue MINEFIELD_THREAT_RADIUS;
    /**
     * A speed in 0.1..3.0, default 1.0.
     */
    public static final ForgeConfigSpec.DoubleValue MINEFIELD_MOVE_SPEED;
    /**
     * The default of 40 ticks is 2 seconds per mine. A value of 0 plants instantly.
     */
    public static final ForgeConfigSpec.IntValue MINEFIELD_PLANT_TICKS;
    /**
     * The default of 2400 ticks is 2 minutes.
     */
    public static final ForgeConfigSpec.IntValue MINEFIELD_TIMEOUT_TICKS;
    /**
     * Measured in blocks, 1..256, default 32.
     */
    public static final ForgeConfigSpec.DoubleValue QUICK_GEAR_SEARCH_RADIUS;
    /**
     * The default of 1200 ticks is 1 minute.
     */
    public static final ForgeConfigSpec.IntValue QUICK_GEAR_SEARCH_TIMEOUT_TICKS;
    /**
     * Measured in blocks, 1..256, default 32.
     */
    public static final ForgeConfigSpec.DoubleValue SCAVENGE_RADIUS;
    /**
     * The default of 2400 ticks is 2 minutes.
     */
    public static final ForgeConfigSpec.IntValue SCAVENGE_TIMEOUT_TICKS;
    /**
     * Range 0..36, default 4. A value of 0 means no ammo stacks are scavenged.
     */
    public static final ForgeConfigSpec.IntValue SCAVENGE_AMMO_STACKS;
    /**
     * Defaults to on.
     */
    public static final ForgeConfigSpec.BooleanValue SCAVENGE_ARMOR;
    /**
     * Each carry cap from here to the radio cap allows 0. Emplacements, shovels, repair tools and
     * radios cap at 16; mines, grenades and medkits cap at 64.
     */
    public static final ForgeConfigSpec.IntValue SCAVENGE_EMPLACEMENT_CAP;
    /**
     * Default 4.
     */
    public static final ForgeConfigSpec.IntValue SCAVENGE_MINE_CAP;
    /**
     * Default 2.
     */
    public static final ForgeConfigSpec.IntValue SCAVENGE_GRENADE_CAP;
    /**
     * Default 2.
     */
    public static final ForgeConfigSpec.IntValue SCAVENGE_MEDKIT_CAP;
    /**
     * Default 1.
     */
    public static final ForgeConfigSpec.IntValue SCAVENGE_SHOVEL_CAP;
    /**
     * Default 1.
     */
    public static final ForgeConfigSpec.IntValue SCAVENGE_REPAIR_TOOL_CAP;
    /**
     * Default 1.
     */
    public static final ForgeConfigSpec.IntValue SCAVENGE_RADIO_CAP;
    /**
     * By its description, the default of 40 blocks becomes 60 for units carrying anti-armour.
     */
    public static final ForgeConfigSpec.DoubleValue SIGNAL_INFANTRY_RANGE;
    /**
     * Off by default.
     */
    public static final ForgeConfigSpec.BooleanValue SIGNAL_INFANTRY_ENGAGES_VEHICLES;
    /**
     * Measured in blocks, 1..1024, default 128.
     */
    public static final ForgeConfigSpec.DoubleValue SIGNAL_ALLY_RADIUS;
    /**
     * Default 60 seconds, up to 3600 seconds, one hour.
     */
    public static final ForgeConfigSpec.IntValue SIGNAL_MOVE_SECONDS;

    // --- zones ---
    public static final ForgeConfigSpec.BooleanValue ZONES_ENABLED;
    /**
     * Off by default.
     */
    public static final ForgeConfigSpec.BooleanValue ONLY_SPAWN_IN_PRIORITIZATION;
    /**
     * A probability in [0, 1], default 0.5.
     */
    public static final ForgeConfigSpec.DoubleValue PRIORITIZATION_REROLL_CHANCE;
    /**
     * The lower bound is 1 and the upper bound Integer.MAX_VALUE, the largest value an IntValue
     * can hold.
     */
    public static final ForgeConfigSpec.IntValue ZONE_BEACON_BUFFER_FE;
    /**
     * Measured in chunks, 0..32, default 10.
     */
    public static final ForgeConfigSpec.IntValue ZONE_BEACON_MAX_RADIUS;
    /**
     * Upkeep is 1.5 FE per chunk per tick. For 100 covered chunks that is 150 FE a tick, or 300 in
     * MTI mode, so the default 100_000 FE buffer lasts about 667 or 333 ticks without input.
     */
    public static final ForgeConfigSpec.DoubleValue ZONE_BEACON_FE_PER_CHUNK;
    /**
     * Range 1.0..100.0. The floor of 1.0 keeps MTI upkeep at least as high as normal upkeep.
     */
    public static final ForgeConfigSpec.DoubleValue ZONE_BEACON_MTI_UPKEEP_MULT;

    // --- radio ---
    public static final ForgeConfigSpec.BooleanValue NOTIFICATIONS_REQUIRE_RADIO;
    /**
     * Off by default.
     */
    public static final ForgeConfigSpec.BooleanValue RADIO_VOICE_ENABLED;

    // --- map ---
    public static final ForgeConfigSpec.BooleanValue MAP_FOG_OF_WAR_ENABLED;
    /**
     * The default of 200 ticks is 10 seconds.
     */
    public static final ForgeConfigSpec.IntValue MAP_IDENTITY_TTL_TICKS;
    /**
     * Off by default.
     */
    public static final ForgeConfigSpec.BooleanValue WEB_LOGOS_ENABLED;

    static {
        // One builder serves every section. Each push is matched by a pop before the next push, or
        // later keys would nest inside the previous table.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // The comment given before push belongs to the section table, not to its first key.
        b.comment("Dynamic events and event marks").push("events");
        // Each define returns the handle that is stored in the matching static final field.
        LEGACY_EVENT_ENGINE = b.comment("Leave event spawning to SEM and switch the event-mark engine off")
                .define("legacyEventEngine", false);
        // defineInRange takes the key, the default, the minimum and the maximum, in that order.
        EVENT_MARKS_PER_PLAYER = b.comment("Event marks one player may hold at a time")
                .defineInRange("eventMarksPerPlayer", 2, 0, 16);
        EVENT_MARK_COOLDOWN_SECONDS = b.comment("Seconds after a fired event before the same player can trigger another")
                .defineInRange("eventMarkCooldownSeconds", 120, 0, 86_400);
        EVENT_MARK_EXPIRY_SECONDS = b.comment("Seconds an unfired event mark lives")
                .defineInRange("eventMarkExpirySeconds", 900, 1, 86_400);
        EVENT_MARK_TRIGGER_CHANCE = b.comment("Chance a mark fires its event when a player first reaches it; a failed roll discards it")
                .defineInRange("eventMarkTriggerChance", 0.5, 0.0, 1.0);
        EVENT_MARK_CREEP = b.comment("Move unloaded marks toward an owner who stays in one place")
                .define("eventMarkCreep", true);
        EVENT_MARK_CREEP_IDLE_SECONDS = b.comment("Seconds the owner must stay within 32 blocks before marks creep")
                .defineInRange("eventMarkCreepIdleSeconds", 60, 0, 86_400);
        GROUND_SPAWN_CHANCE_RU = b.comment("Chance an RU event fields ground vehicles (was tankSpawnChanceRu)")
                .defineInRange("groundSpawnChanceRu", 0.5, 0.0, 1.0);
        GROUND_SPAWN_CHANCE_US = b.comment("Chance a US event fields ground vehicles (was tankSpawnChanceUs)")
                .defineInRange("groundSpawnChanceUs", 0.5, 0.0, 1.0);
        LARGE_COMBAT_GROUND_VEHICLES = b.comment("Ground vehicles in a large combat event (was largeCombatVehicles)")
                .defineInRange("largeCombatGroundVehicles", 2, 0, 16);
        NAVAL_SURFACE_PER_SIDE = b.comment("Surface vessels per side in a naval event (was navalShipsPerSide)")
                .defineInRange("navalSurfacePerSide", 2, 0, 16);
        b.pop();

        b.comment("Difficulty and combat balance").push("balancing");
        // comment takes several strings, and each one becomes its own comment line in the file.
        EASY_MODE = b.comment("Easy mode: frailer, slower and less accurate RU/US units, sturdier PMC units,",
                        "softer hits on player hulls and a respawn grace for players")
                .define("easyMode", false);
        EASY_NO_FAR_COMBAT_VEHICLES = b.comment("In easy mode, no combat vehicles in far events (was easyNoFarCombatTanks)")
                .define("easyNoFarCombatVehicles", true);
        INFANTRY_ARMOR_AWARENESS = b.comment("Riflemen facing armour take more pressure, lose confidence and stop advancing")
                .define("infantryArmorAwareness", true);
        // defineListAllowEmpty accepts an empty list. The validator lets only String entries
        // through.
        HEAVY_MOB_NAMESPACES = b.comment("Mod ids whose mobs never count as soft targets")
                .defineListAllowEmpty("heavyMobNamespaces", List.of(), o -> o instanceof String);
        TARGET_STACK_MAX_FACTOR = b.comment("Ceiling of the soft rank penalty in the target stack")
                .defineInRange("targetStackMaxFactor", 4.0, 1.0, 64.0);
        HEALTH_MOBILITY_ENABLED = b.comment("Damaged NPC-driven vehicles drive and traverse slower")
                .define("healthMobilityEnabled", true);
        HEALTH_MOBILITY_FLOOR = b.comment("Mobility factor at zero health (1.0 at full health)")
                .defineInRange("healthMobilityFloor", 0.4, 0.0, 1.0);
        b.pop();

        b.comment("Unit AI").push("ai");
        ACQUISITION_DELAY_ENABLED = b.comment("Units need a short acquisition window before engaging a new target")
                .define("acquisitionDelayEnabled", false);
        SEM_SCAN_SHARE = b.comment("Reuse one enlarged entity scan per unit for a few ticks")
                .define("semScanShare", false);
        SEM_LOS_CACHE_TICKS = b.comment("Ticks a line-of-sight answer is reused; 0 disables the cache")
                .defineInRange("semLosCacheTicks", 0, 0, 100);
        AWARENESS_CUES_ENABLED = b.comment("Gunfire alerts nearby units")
                .define("awarenessCuesEnabled", true);
        SUPPRESSION_BUS_ENABLED = b.comment("Impacts, blasts and gunfire suppress units and hulls")
                .define("suppressionBusEnabled", false);
        SUPPRESSIVE_FIRE_ENABLED = b.comment("Machine-gun hulls lay suppressive fire")
                .define("suppressiveFireEnabled", false);
        BATTLE_POSITIONS_ENABLED = b.comment("Groups lease battle positions")
                .define("battlePositionsEnabled", true);
        BATTLE_POSITION_LEASE_TICKS = b.comment("Ticks a battle position lease lasts")
                .defineInRange("battlePositionLeaseTicks", 600, 20, 72_000);
        STACK_RECHECK_TICKS = b.comment("Ticks between target-stack rechecks")
                .defineInRange("stackRecheckTicks", 20, 1, 1200);
        WIDE_SCAN_RADIUS = b.comment("Wide target scan radius in blocks")
                .defineInRange("wideScanRadius", 256.0, 16.0, 1024.0);
        FRIENDLY_FIRE_VEHICLE_RADIUS = b.comment("Hold fire when a friendly is this close to the aim point")
                .defineInRange("friendlyFireVehicleRadius", 6.0, 0.0, 64.0);
        PATH_SEARCHES_PER_TICK = b.comment("Path searches per level per tick; 0 means unlimited")
                .defineInRange("pathSearchesPerTick", 0, 0, 1000);
        PATH_MAX_WAIT_TICKS = b.comment("Ticks a deferred search waits before it runs anyway (twice that for low priority)")
                .defineInRange("pathMaxWaitTicks", 20, 0, 1200);
        UNIT_LOD_ENABLED = b.comment("Throttle the combat AI of units far from every player")
                .define("unitLodEnabled", false);
        UNIT_LOD_NEAR_BLOCKS = b.comment("Units closer than this to a player run at full rate")
                .defineInRange("unitLodNearBlocks", 128.0, 0.0, 4096.0);
        UNIT_LOD_FAR_BLOCKS = b.comment("Units beyond this run at the far stride")
                .defineInRange("unitLodFarBlocks", 256.0, 0.0, 4096.0);
        UNIT_LOD_MID_STRIDE = b.comment("AI stride between the near and far edges (even, 2..16)")
                .defineInRange("unitLodMidStride", 4, 2, 16);
        UNIT_LOD_FAR_STRIDE = b.comment("AI stride beyond the far edge (even, 2..16)")
                .defineInRange("unitLodFarStride", 8, 2, 16);
        UNIT_LOD_WAKE_TICKS = b.comment("Ticks a throttled unit runs at full rate after being woken")
                .defineInRange("unitLodWakeTicks", 40, 0, 1200);
        PMC_REVIVE_ENABLED = b.comment("PMC units revive downed friendly players")
                .define("pmcReviveEnabled", true);
        PMC_REVIVE_SEARCH_RADIUS = b.comment("Radius PMC units search for downed players")
                .defineInRange("pmcReviveSearchRadius", 32.0, 1.0, 256.0);
        PMC_REVIVE_CHANNEL_TICKS = b.comment("Ticks a revive takes")
                .defineInRange("pmcReviveChannelTicks", 100, 1, 1200);
        NVG_SPAWN_CHANCE = b.comment("Chance a unit spawning at night gets night-vision gear")
                .defineInRange("nvgSpawnChance", 0.3, 0.0, 1.0);
        NVG_ELIGIBLE_ITEMS = b.comment("Night-vision item ids (namespace:path) units may be issued")
                .defineListAllowEmpty("nvgEligibleItems", List.of(), o -> o instanceof String);
        b.pop();

        b.comment("Idle marches").push("marches");
        IDLE_GROUP_RADIUS = b.comment("Radius idle units are grouped in")
                .defineInRange("idleGroupRadius", 50.0, 1.0, 512.0);
        IDLE_HOLD_MIN_TICKS = b.comment("Shortest hold between idle marches")
                .defineInRange("idleHoldMinTicks", 100, 0, 72_000);
        IDLE_HOLD_MAX_TICKS = b.comment("Longest hold between idle marches")
                .defineInRange("idleHoldMaxTicks", 200, 0, 72_000);
        IDLE_TRAVEL_LEAD_DISTANCE = b.comment("How far an idle march leads")
                .defineInRange("idleTravelLeadDistance", 500.0, 16.0, 4096.0);
        IDLE_TRAVEL_DETECT_RADIUS = b.comment("Radius a marching column notices enemies")
                .defineInRange("idleTravelDetectRadius", 20.0, 1.0, 256.0);
        IDLE_TRAVEL_SPACING_MIN = b.comment("Smallest gap between marching members")
                .defineInRange("idleTravelSpacingMin", 5.0, 1.0, 64.0);
        IDLE_TRAVEL_SPACING_MAX = b.comment("Largest gap between marching members")
                .defineInRange("idleTravelSpacingMax", 8.0, 1.0, 64.0);
        IDLE_TRAVEL_STUCK_TICKS = b.comment("Ticks without progress before a march counts as stuck")
                .defineInRange("idleTravelStuckTicks", 600, 20, 72_000);
        MARCH_PACE = b.comment("March movement speed")
                .defineInRange("marchPace", 0.14, 0.01, 1.0);
        MARCH_STRAGGLE_DISTANCE = b.comment("Distance behind its slot at which a member counts as straggling")
                .defineInRange("marchStraggleDistance", 12.0, 1.0, 128.0);
        b.pop();

        b.comment("Vehicles and crews").push("vehicles");
        AUTO_BOARD_ENABLED = b.comment("Idle RU/US units board abandoned vehicles")
                .define("autoBoardEnabled", true);
        AUTO_BOARD_SCAN_RADIUS = b.comment("Radius searched for abandoned vehicles")
                .defineInRange("autoBoardScanRadius", 32.0, 1.0, 256.0);
        AUTO_BOARD_MIN_HEALTH_FRACTION = b.comment("Health fraction below which a vehicle is left alone")
                .defineInRange("autoBoardMinHealthFraction", 0.5, 0.0, 1.0);
        AUTO_BOARD_STEALS_PLAYER_VEHICLES = b.comment("Units may also take vehicles a player drove last")
                .define("autoBoardStealsPlayerVehicles", false);
        VEHICLE_TARGET_SCAN_INTERVAL_TICKS = b.comment("Ticks between target scans of crewed vehicles")
                .defineInRange("vehicleTargetScanIntervalTicks", 20, 1, 1200);
        VEHICLE_TARGET_SCAN_RADIUS = b.comment("Horizontal target scan radius of crewed vehicles")
                .defineInRange("vehicleTargetScanRadius", 128.0, 8.0, 1024.0);
        VEHICLE_TARGET_SCAN_HEIGHT = b.comment("Vertical target scan reach of crewed vehicles")
                .defineInRange("vehicleTargetScanHeight", 64.0, 1.0, 512.0);
        VEHICLE_SHARE_WITH_ALLIES = b.comment("Allied players may use each other's vehicles")
                .define("vehicleShareWithAllies", true);
        VEHICLE_TREE_FELLING_ENABLED = b.comment("Vehicles fell trees they drive through (Enhanced Falling Trees)")
                .define("vehicleTreeFellingEnabled", true);
        VEHICLE_SKIN_MOUNT_CHANCE = b.comment("Chance an unskinned vehicle gets its crew's faction skin when a unit mounts it")
                .defineInRange("vehicleSkinMountChance", 0.5, 0.0, 1.0);
        LV_AI_ENABLED = b.comment("Units crew vehicles of the ywzj vehicle mod")
                .define("lvAiEnabled", true);
        TRIPOD_STANDOFF_DISTANCE = b.comment("Distance RU/US units keep from tripods")
                .defineInRange("tripodStandoffDistance", 48.0, 0.0, 512.0);
        AIR_DROP_RADIUS = b.comment("Horizontal distance to an armoured target within which a carrier drops its cargo")
                .defineInRange("airDropRadius", 96.0, 8.0, 1024.0);
        AIR_DROP_MIN_ALTITUDE = b.comment("Least height above ground for an air drop")
                .defineInRange("airDropMinAltitude", 25.0, 0.0, 256.0);
        CARRIER_RECALL_RADIUS = b.comment("Radius a carrier recalls its riders from")
                .defineInRange("carrierRecallRadius", 100, 8, 1024);
        CARRIER_RECALL_TIMEOUT_TICKS = b.comment("Ticks a carrier waits for recalled riders")
                .defineInRange("carrierRecallTimeoutTicks", 600, 20, 72_000);
        WING_FLIGHT_MODEL = b.comment("Fly AI aircraft with the wing flight model instead of the SBW engine")
                .define("wingFlightModel", true);
        b.pop();

        b.comment("Chunk tickets that follow units and vehicles").push("chunkTickets");
        TICKET_SKIP_WHEN_PLAYER_TICKING = b.comment("Suspend a ticket while a player already keeps its owner ticking")
                .define("ticketSkipWhenPlayerTicking", false);
        TICKET_RELEASE_MARGIN_CHUNKS = b.comment("Chunks inside the player's ticking radius at which a held ticket is suspended")
                .defineInRange("ticketReleaseMarginChunks", 3, 1, 32);
        TICKET_ACQUIRE_MARGIN_CHUNKS = b.comment("Chunks inside the player's ticking radius past which a suspended ticket resumes")
                .defineInRange("ticketAcquireMarginChunks", 1, 1, 32);
        TICKET_LINGER_TICKS = b.comment("Ticks a left chunk stays forced; 0 releases at once")
                .defineInRange("ticketLingerTicks", 0, 0, 72_000);
        TICKET_MAX_LINGERING = b.comment("Lingering chunks one ticket may hold")
                .defineInRange("ticketMaxLingering", 0, 0, 64);
        b.pop();

        b.comment("Command-wheel orders").push("orders");
        QUICK_LAND_RADIUS = b.comment("Radius of nearby owned units a ground order reaches without a selection")
                .defineInRange("quickLandRadius", 64.0, 1.0, 1024.0);
        QUICK_EVAC_BOARD_RADIUS = b.comment("Radius of nearby owned units an evac order reaches without a selection")
                .defineInRange("quickEvacBoardRadius", 64.0, 1.0, 1024.0);
        PLANE_COMMAND_RADIUS = b.comment("Radius of own aircraft an order reaches without a selection")
                .defineInRange("planeCommandRadius", 512.0, 1.0, 4096.0);
        MINEFIELD_MAX_MINES = b.comment("Most mines in one minefield")
                .defineInRange("minefieldMaxMines", 10, 1, 64);
        MINEFIELD_MAX_RANGE = b.comment("Farthest aimed block a minefield is anchored at")
                .defineInRange("minefieldMaxRange", 64.0, 1.0, 512.0);
        MINEFIELD_STANDOFF = b.comment("Distance from the anchor toward the threat where the field starts")
                .defineInRange("minefieldStandoff", 8.0, 0.0, 64.0);
        MINEFIELD_THREAT_RADIUS = b.comment("Radius searched for the threat a field or deployed kit faces")
                .defineInRange("minefieldThreatRadius", 96.0, 1.0, 512.0);
        MINEFIELD_MOVE_SPEED = b.comment("Speed engineers walk to their mine slots")
                .defineInRange("minefieldMoveSpeed", 1.0, 0.1, 3.0);
        MINEFIELD_PLANT_TICKS = b.comment("Ticks to plant one mine")
                .defineInRange("minefieldPlantTicks", 40, 0, 1200);
        MINEFIELD_TIMEOUT_TICKS = b.comment("Ticks before an unfinished minefield order gives up")
                .defineInRange("minefieldTimeoutTicks", 2400, 20, 72_000);
        QUICK_GEAR_SEARCH_RADIUS = b.comment("Radius units search for gear")
                .defineInRange("quickGearSearchRadius", 32.0, 1.0, 256.0);
        QUICK_GEAR_SEARCH_TIMEOUT_TICKS = b.comment("Ticks before a gear search gives up")
                .defineInRange("quickGearSearchTimeoutTicks", 1200, 20, 72_000);
        SCAVENGE_RADIUS = b.comment("Radius units scavenge in")
                .defineInRange("scavengeRadius", 32.0, 1.0, 256.0);
        SCAVENGE_TIMEOUT_TICKS = b.comment("Ticks before a scavenge run gives up")
                .defineInRange("scavengeTimeoutTicks", 2400, 20, 72_000);
        SCAVENGE_AMMO_STACKS = b.comment("Ammo stacks a unit scavenges up to")
                .defineInRange("scavengeAmmoStacks", 4, 0, 36);
        SCAVENGE_ARMOR = b.comment("Units pick up armour better than what they wear")
                .define("scavengeArmor", true);
        SCAVENGE_EMPLACEMENT_CAP = b.comment("Deployable emplacements a unit carries after scavenging")
                .defineInRange("scavengeEmplacementCap", 1, 0, 16);
        SCAVENGE_MINE_CAP = b.comment("Mines a unit carries after scavenging")
                .defineInRange("scavengeMineCap", 4, 0, 64);
        SCAVENGE_GRENADE_CAP = b.comment("Grenades a unit carries after scavenging")
                .defineInRange("scavengeGrenadeCap", 2, 0, 64);
        SCAVENGE_MEDKIT_CAP = b.comment("Medkits a unit carries after scavenging")
                .defineInRange("scavengeMedkitCap", 2, 0, 64);
        SCAVENGE_SHOVEL_CAP = b.comment("Shovels a unit carries after scavenging")
                .defineInRange("scavengeShovelCap", 1, 0, 16);
        SCAVENGE_REPAIR_TOOL_CAP = b.comment("Repair tools a unit carries after scavenging")
                .defineInRange("scavengeRepairToolCap", 1, 0, 16);
        SCAVENGE_RADIO_CAP = b.comment("Radios a unit carries after scavenging")
                .defineInRange("scavengeRadioCap", 1, 0, 16);
        SIGNAL_INFANTRY_RANGE = b.comment("Stand-off range of foot units sent at a beacon contact (x1.5 with anti-armour)")
                .defineInRange("signalInfantryRange", 40.0, 1.0, 512.0);
        SIGNAL_INFANTRY_ENGAGES_VEHICLES = b.comment("Foot units without anti-armour are also sent at vehicle contacts")
                .define("signalInfantryEngagesVehicles", false);
        SIGNAL_ALLY_RADIUS = b.comment("Radius around a contact own units are taken from")
                .defineInRange("signalAllyRadius", 128.0, 1.0, 1024.0);
        SIGNAL_MOVE_SECONDS = b.comment("Seconds a unit moves toward a beacon contact before the task lapses")
                .defineInRange("signalMoveSeconds", 60, 1, 3600);
        b.pop();

        b.comment("Spawn zones and zone beacons").push("zones");
        ZONES_ENABLED = b.comment("Spawn zones restrict where events and units spawn")
                .define("zonesEnabled", false);
        ONLY_SPAWN_IN_PRIORITIZATION = b.comment("Spawn only in priority zones")
                .define("onlySpawnInPrioritization", false);
        PRIORITIZATION_REROLL_CHANCE = b.comment("Chance a spawn is moved into a priority zone")
                .defineInRange("prioritizationRerollChance", 0.5, 0.0, 1.0);
        ZONE_BEACON_BUFFER_FE = b.comment("Energy buffer of a zone beacon (FE)")
                .defineInRange("zoneBeaconBufferFe", 100_000, 1, Integer.MAX_VALUE);
        ZONE_BEACON_MAX_RADIUS = b.comment("Largest beacon radius in chunks")
                .defineInRange("zoneBeaconMaxRadius", 10, 0, 32);
        ZONE_BEACON_FE_PER_CHUNK = b.comment("Beacon upkeep per covered chunk per tick (FE)")
                .defineInRange("zoneBeaconFePerChunk", 1.5, 0.0, 1000.0);
        ZONE_BEACON_MTI_UPKEEP_MULT = b.comment("Upkeep multiplier in MTI mode")
                .defineInRange("zoneBeaconMtiUpkeepMult", 2.0, 1.0, 100.0);
        b.pop();

        b.comment("Radio").push("radio");
        NOTIFICATIONS_REQUIRE_RADIO = b.comment("Notifications reach only players carrying a radio")
                .define("notificationsRequireRadio", false);
        RADIO_VOICE_ENABLED = b.comment("Relay Simple Voice Chat voice over radio nets")
                .define("radioVoiceEnabled", false);
        b.pop();

        b.comment("Map").push("map");
        MAP_FOG_OF_WAR_ENABLED = b.comment("Enemy markers show only once identified")
                .define("mapFogOfWarEnabled", false);
        MAP_IDENTITY_TTL_TICKS = b.comment("Ticks an identification lasts")
                .defineInRange("mapIdentityTtlTicks", 200, 1, 72_000);
        WEB_LOGOS_ENABLED = b.comment("Allow PMC logos fetched from web URLs")
                .define("webLogosEnabled", false);
        b.pop();

        // Runs after the last pop, once every define has been made. Every static final field has
        // been assigned by this point, as the compiler requires.
        SPEC = b.build();
    }
}
