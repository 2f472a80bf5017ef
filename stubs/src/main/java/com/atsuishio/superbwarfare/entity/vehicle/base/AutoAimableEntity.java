// Stand-in for the SBW mod's AutoAimableEntity (not served by any registry).
package com.atsuishio.superbwarfare.entity.vehicle.base;

import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.level.Level;

/** An owned emplacement that aims and fires by itself (defense towers). */
public interface AutoAimableEntity extends OwnableEntity {

    Level m_9236_();
}
