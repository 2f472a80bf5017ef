package com.ralreza.tacz_sewv.crew;

import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Spawn extras for SEM units joining a server level: the faction SBW weapon and the night-vision
 * roll, each rolled once per unit (a unit loaded from disk gets no weapon).
 */
@Mod.EventBusSubscriber(modid = "tacz_sewv")
public final class UnitSpawnIssue {

    private UnitSpawnIssue() { }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof AbstractUnit unit)) return;
        NpcSbwWeapon.issue(unit, event.loadedFromDisk());
        NpcNvg.issue(unit);
    }
}
