// Stand-in for the SEM mod's OrderType (not served by any registry).
package net.nekoyuni.SimpleEnemyMod.entity.ai.orders;

/** Orders a commander gives to a PMC unit. */
public enum OrderType {
    FOLLOW_COMMANDER,
    HOLD_POSITION,
    MOVE_TO_POSITION,
    ATTACK_THAT_TARGET,
    FREE_FIRE,
    CEASE_FIRE,
    FORM_WEDGE,
    FORM_COLUMN
}
