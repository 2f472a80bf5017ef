// Stand-in for the SEM mod's SoldierState (not served by any registry).
package net.nekoyuni.SimpleEnemyMod.entity.unit.util;

/** What a soldier is doing right now. */
public enum SoldierState {
    IDLE,
    ENGAGING,
    SUPPRESSED,
    SEEKING_COVER,
    HOLD_COVER
}
