package com.ralreza.tacz_sewv.entity.unit;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/** PMC commander: a PMC unit that unit-led formations take as their leader. */
public class PmcCommanderEntity extends PmcUnitEntity {
    public PmcCommanderEntity(EntityType<? extends Monster> type, Level level) {
        // The raw cast passes the Monster-bounded type to the parent constructor, as the support units do.
        super((EntityType) type, level);
    }
}
