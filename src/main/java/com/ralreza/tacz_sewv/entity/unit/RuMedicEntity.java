/*
 * Defines a medic unit that holds one boolean treating flag in the entity's synced data. The flag
 * starts false, is written to the save compound under the key SewvMedicTreating, and is read back
 * when that key is present. The IMedicTreat accessors read and write this same data slot, so
 * setting the flag changes the saved and synced value together. Equipping gives a medical kit, and
 * the role goals come from SupportUnitGoals.medic.
 */
package com.ralreza.tacz_sewv.entity.unit;

import com.atsuishio.superbwarfare.init.ModItems;
import com.ralreza.tacz_sewv.bridge.IMedicTreat;
import com.ralreza.tacz_sewv.entity.ai.goal.SupportUnitGoals;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.nekoyuni.SimpleEnemyMod.entity.unit.RUunitEntity;

/**
 * RU Medic — 急救队（Medical Team）。
 *
 * TREATING 同步到客户端，并随存档保存。
 * 手持医疗包；补充 AI 由 SupportUnitGoals.medic() 设置。
 */
public class RuMedicEntity extends RUunitEntity implements IMedicTreat {

    /**
     * Static, so every medic shares this one key; the save and load code and both IMedicTreat
     * accessors all go through it.
     */
    public static final EntityDataAccessor<Boolean> TREATING =
            SynchedEntityData.m_135353_(RuMedicEntity.class, EntityDataSerializers.f_135035_);

    public RuMedicEntity(EntityType<? extends Monster> type, Level level) {
        super((EntityType) type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(TREATING, false);
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128379_("SewvMedicTreating", this.f_19804_.m_135370_(TREATING));
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        // When the key is missing, the false default set in the definition step above is kept, so
        // saves without this field load as not treating.
        if (compound.m_128441_("SewvMedicTreating")) {
            this.f_19804_.m_135381_(TREATING, compound.m_128471_("SewvMedicTreating"));
        }
    }

    @Override
    public boolean sewv$isTreating() {
        return this.f_19804_.m_135370_(TREATING);
    }

    @Override
    public void sewv$setTreating(boolean v) {
        this.f_19804_.m_135381_(TREATING, v);
    }

    /**
     * Whatever the name says, this only ever puts the medical kit in the main hand and never a
     * gun.
     */
    public void equipRandomGun() {
        this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.MEDICAL_KIT.get()));
    }

    public void setupRoleGoals() {
        SupportUnitGoals.medic(this, this.f_21345_, this.f_21346_);
    }
}
