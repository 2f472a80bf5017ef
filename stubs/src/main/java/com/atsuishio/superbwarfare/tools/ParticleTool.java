// Stand-in for the SBW mod's ParticleTool (not served by any registry).
package com.atsuishio.superbwarfare.tools;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Sends particles to the players of a level. */
public final class ParticleTool {

    private ParticleTool() {}

    public static <T extends ParticleOptions> void sendParticle(ServerLevel level, T particle, double x, double y, double z,
                                                                int count, double dx, double dy, double dz, double speed,
                                                                boolean force) {
        for (ServerPlayer player : level.m_6907_()) {
            level.m_8624_(player, particle, force, x, y, z, count, dx, dy, dz, speed);
        }
    }
}
