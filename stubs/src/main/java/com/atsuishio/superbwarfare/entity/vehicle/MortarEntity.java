// Stand-in for the SBW mod's MortarEntity (not served by any registry).
package com.atsuishio.superbwarfare.entity.vehicle;

import java.util.List;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.init.ModEntities;
import com.atsuishio.superbwarfare.init.ModItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A crew-served mortar; packs back into its deployer. */
public class MortarEntity extends VehicleEntity {

    public MortarEntity(EntityType<?> type, Level level) {
        super(type, level);
        setRetrieveItems(List.of(new ItemStack(ModItems.MORTAR_DEPLOYER.get())));
    }

    /** A freshly set-up mortar facing yaw. */
    public MortarEntity(Level level, float yaw) {
        this(ModEntities.MORTAR.get(), level);
        this.m_146922_(yaw);
    }
}
