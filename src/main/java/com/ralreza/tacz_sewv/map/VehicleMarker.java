package com.ralreza.tacz_sewv.map;

import com.ralreza.tacz_sewv.crew.CrewFacts;

import java.util.Locale;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * One unit or vehicle as the map shows it, as synced to the client: position and heading, what it
 * is, whose it is, its command standing, vitals, tags and current order.
 *
 * @param driverId        the ordering unit's entity id (the driver of a hull, the unit itself on foot); 0 for none
 * @param groupId         command group, -1 for none
 * @param platoonColorRgb platoon colour, 0 for none
 * @param energyFrac      0..1, negative when the hull has no energy
 */
public record VehicleMarker(ResourceKey<Level> dimension, double x, double y, double z, float yaw,
                            int vehicleId, int driverId, Kind kind, CrewFacts.Faction faction, int tintRgb,
                            Allegiance allegiance, CommandRole commandRole, int groupId, int platoonColorRgb,
                            boolean isCommanderUnit, PlayRole playRole, float energyFrac, float healthFrac,
                            MarkerTags tags, MarkerOrder order) {

    /** Map symbol class; names are the voice scopes' {@code KIND:<Kind>} and pick the icon texture. */
    public enum Kind {
        UNKNOWN, ARMOR, MECHANIZED, ANTI_AIR, FIXED_WING, ROTARY_WING, DRONE, SURFACE_COMBATANT,
        ARTILLERY, MISSILE_SYSTEM, EMPLACEMENT,
        INFANTRY, INFANTRY_MEDIC, INFANTRY_ENGINEER, INFANTRY_COMBAT_ENGINEER, INFANTRY_COMMANDER;

        /** Texture {@code textures/map/xaeros_icon_<textureName>.png}. */
        public String textureName() {
            return name().toLowerCase(Locale.ROOT);
        }

        public boolean isInfantry() {
            return name().startsWith("INFANTRY");
        }
    }

    /** How the viewing player stands toward the marker. */
    public enum Allegiance { OWN, ALLIED, NEUTRAL, HOSTILE }

    /** Standing in its command group. */
    public enum CommandRole { NONE, COMMANDER, SUBORDINATE }

    /** The unit's part in its group's current play; {@link #tag} is the debug label. */
    public enum PlayRole {
        NONE(""), BASE_OF_FIRE("BOF"), MANEUVER("MNV"), OVERWATCH("OW"), RESERVE("RES"), HOLD("HLD"), WITHDRAW("WDR");

        public final String tag;

        PlayRole(String tag) {
            this.tag = tag;
        }
    }
}
