/*
 * Defines an engineer unit that adds one boolean, the drone-control lock, to the entity's synced
 * data with a false default. The flag is carried through saves under the key
 * SewvDroneControlLocked. Besides saving and loading, nothing in this class reads or changes the
 * flag. Equipment comes from UnitHolster.equip and role goals come from SupportUnitGoals.engineer.
 */
package com.ralreza.tacz_sewv.entity.unit;

import com.ralreza.tacz_sewv.entity.ai.goal.SupportUnitGoals;
import com.ralreza.tacz_sewv.entity.ai.support.UnitHolster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.nekoyuni.SimpleEnemyMod.entity.unit.USunitEntity;

/**
 * US Engineer — 工程兵（Engineer）。
 *
 * DRONE_CONTROL_LOCKED 同步到客户端，并随存档保存。
 */
public class UsEngineerEntity
extends USunitEntity {

    /**
     * Static, so one key serves every engineer, and both the definition and the save and load code
     * below use it.
     */
    public static final EntityDataAccessor<Boolean> DRONE_CONTROL_LOCKED =
            SynchedEntityData.m_135353_(UsEngineerEntity.class, EntityDataSerializers.f_135035_);

    public UsEngineerEntity(EntityType<? extends Monster> type, Level level) {
        super((EntityType) type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DRONE_CONTROL_LOCKED, false);
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128379_("SewvDroneControlLocked", this.f_19804_.m_135370_(DRONE_CONTROL_LOCKED));
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        // The flag is only overwritten when the key is present, so a save without it keeps the
        // false default.
        if (compound.m_128441_("SewvDroneControlLocked")) {
            this.f_19804_.m_135381_(DRONE_CONTROL_LOCKED, compound.m_128471_("SewvDroneControlLocked"));
        }
    }

    public void equipRandomGun() {
        UnitHolster.equip(this);
    }

    public void setupRoleGoals() {
        SupportUnitGoals.engineer(this, this.f_21345_, this.f_21346_);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
    }

}
