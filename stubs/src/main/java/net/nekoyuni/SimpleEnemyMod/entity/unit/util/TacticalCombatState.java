// Stand-in for the SEM mod's TacticalCombatState (not served by any registry).
package net.nekoyuni.SimpleEnemyMod.entity.unit.util;

/** A unit's combat situation, derived from its target, suppression and pressure. */
public enum TacticalCombatState {
    PATROL,
    ENGAGING,
    UNDER_PRESSURE,
    PINNED,
    IN_COVER
}
