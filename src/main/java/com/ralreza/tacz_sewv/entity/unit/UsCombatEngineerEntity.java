/*
 * Defines a US-side unit that overrides the parent's gun pick and role goal setup, delegating both
 * to the same combat-engineer helpers that the RU combat engineer uses.
 */
package com.ralreza.tacz_sewv.entity.unit;

import com.ralreza.tacz_sewv.entity.ai.goal.SupportUnitGoals;
import com.ralreza.tacz_sewv.entity.ai.support.UnitHolster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.nekoyuni.SimpleEnemyMod.entity.unit.USunitEntity;

/** Combat engineer on the US side. */
public class UsCombatEngineerEntity extends USunitEntity {
    public UsCombatEngineerEntity(EntityType<? extends Monster> type, Level level) {
        // The raw cast drops the wildcard bound so the type is accepted by the US parent
        // constructor.
        super((EntityType) type, level);
    }

    @Override
    public void equipRandomGun() {
        UnitHolster.equipCombatEngineer(this);
    }

    @Override
    public void setupRoleGoals() {
        // Hands this unit and its inherited f_21345_ and f_21346_ fields to the shared
        // combat-engineer goal setup.
        SupportUnitGoals.combatEngineer(this, this.f_21345_, this.f_21346_);
    }
}
