package com.ralreza.tacz_sewv.wing.guidance;

/**
 * The procedures a wing can fly; each id selects a factory in {@link WingProcedures}.
 */
public enum WingProcedureId {
    /**
     * Every id can reach WingProcedures.create, so each needs a factory there.
     */
    SAFETY_HOLD,
    TRANSIT,
    ORBIT,
    PATROL,
    RTB,
    CLIMBOUT,
    INGRESS,
    ATTACK_DIVE,
    ATTACK_LEVEL,
    ATTACK_MARK,
    BREAK,
    LAND_PATTERN,
    LAND_FINAL,
    FLARE,
    GO_AROUND,
    EMERGENCY_GLIDE,
}
