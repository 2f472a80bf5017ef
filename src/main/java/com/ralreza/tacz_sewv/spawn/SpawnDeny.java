package com.ralreza.tacz_sewv.spawn;

import com.ralreza.tacz_sewv.zone.SpawnZones;
import com.ralreza.tacz_sewv.zone.ZoneType;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/**
 * The last placement-refusal reason, latched where it happens and read by
 * the caller that turned the spawn away, so a failed spawn can name what
 * prevented it instead of a generic failure message.
 */
public final class SpawnDeny {

    /** Why a placement was turned away. */
    public enum Why {
        /**
         * Each id becomes the last segment of the translation key built in component().
         */
        GRACE("grace"), AMBIENT("ambient"), NOZONE("nozone"), PRIORITY("priority"),
        COLONY("colony"), GAMERULE("gamerule"), POOL("pool"), SPACE("space"),
        WATER("water"), UNLOADED("unloaded"), CREW("crew"), PLAYER_ONLY("player_only"),
        NOT_VEHICLE("not_vehicle"), SPOT("spot");

        final String id;

        Why(String id) {
            this.id = id;
        }
    }

    /**
     * There is one static slot, not one per caller. Callers clear it before an attempt and read it
     * right after, before another placement can overwrite it.
     */
    @Nullable
    private static Why why;
    @Nullable
    private static String arg;

    private SpawnDeny() {}

    /**
     * Without this, unset() and component() would report a reason left over from an earlier
     * attempt.
     */
    public static void clear() {
        why = null;
        arg = null;
    }

    public static boolean unset() {
        return why == null;
    }

    /**
     * Dropping the detail keeps a new reason from being shown with the previous reason's argument.
     */
    public static void set(Why next) {
        why = next;
        arg = null;
    }

    public static void set(Why next, String detail) {
        why = next;
        arg = detail;
    }

    /** NOZONE or PRIORITY for the zone containing {@code pos}. */
    public static void zoneAt(ServerLevel level, BlockPos pos) {
        set(SpawnZones.typeAt(level, pos) == ZoneType.NOZONE ? Why.NOZONE : Why.PRIORITY);
    }

    /** Record why a placement search around {@code origin} turned up nothing. */
    public static void placementMiss(ServerLevel level, BlockPos origin, boolean blocked, boolean dry, boolean zone) {
        // The reasons are checked in this order: space, then water, then zone. UNLOADED is the
        // fallback when none of them explains the miss.
        if (blocked) {
            set(Why.SPACE);
        } else if (dry) {
            set(Why.WATER);
        } else if (zone && !SpawnZones.allows(level, origin)) {
            // The zone is consulted only when the caller says zone rules applied to this search.
            zoneAt(level, origin);
        } else {
            set(Why.UNLOADED);
        }
    }

    public static Component component() {
        // For example, WATER yields "command.tacz_sewv.spawn.fail.water". With no reason latched,
        // the generic key is used.
        String key = why == null ? "command.tacz_sewv.spawn.fail" : "command.tacz_sewv.spawn.fail." + why.id;
        return arg == null ? Component.m_237115_(key) : Component.m_237110_(key, arg);
    }
}
