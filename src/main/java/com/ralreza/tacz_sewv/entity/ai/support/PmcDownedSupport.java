package com.ralreza.tacz_sewv.entity.ai.support;

import com.ralreza.tacz_sewv.bridge.IPmcDowned;

import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/** Downed test for PMC units; other units are never downed. */
public final class PmcDownedSupport {
    private PmcDownedSupport() {}

    public static boolean isDowned(AbstractUnit unit) {
        return unit instanceof IPmcDowned d && d.sewv$isDowned();
    }
}
