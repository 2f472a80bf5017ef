// Stand-in for the SEM mod's RUunitEntity (not served by any registry).
package net.nekoyuni.SimpleEnemyMod.entity.unit;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** A Russian (RU faction) soldier, hostile to players and to the other factions. */
public class RUunitEntity extends AbstractUnit {

    public RUunitEntity(EntityType<? extends RUunitEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void equipRandomGun() {
        // One of the faction's two issue weapons, picked at random.
        this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(
                this.m_217043_().m_188499_() ? Items.f_42411_ : Items.f_42717_));
    }
}
