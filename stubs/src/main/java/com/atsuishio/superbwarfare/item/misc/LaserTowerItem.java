// Stand-in for the SBW mod's laser tower item (not served by any registry).
package com.atsuishio.superbwarfare.item.misc;

import com.atsuishio.superbwarfare.entity.vehicle.LaserTowerEntity;
import com.atsuishio.superbwarfare.init.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** The packed laser tower; used on a block it sets up a tower there, owned by its user. */
public class LaserTowerItem extends Item {

    public LaserTowerItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        if (level.m_5776_()) return InteractionResult.SUCCESS;
        BlockPos at = ctx.m_8083_().m_121945_(ctx.m_43719_());
        LaserTowerEntity tower = ModEntities.LASER_TOWER.get().m_20615_(level);
        if (tower == null) return InteractionResult.FAIL;
        tower.m_6034_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        if (ctx.m_43723_() != null) tower.setOwnerUUID(ctx.m_43723_().m_20148_());
        level.m_7967_(tower);
        ctx.m_43722_().m_41774_(1);
        return InteractionResult.CONSUME;
    }
}
