// Stand-in for the SBW mod's ShootParameters (not served by any registry).
package com.atsuishio.superbwarfare.data.gun;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** One trigger pull: who shoots, from where, which way, with which gun. */
public record ShootParameters(LivingEntity shooter, Level level, Vec3 pos, Vec3 direction, GunData data,
                              @Nullable UUID targetUuid) {}
