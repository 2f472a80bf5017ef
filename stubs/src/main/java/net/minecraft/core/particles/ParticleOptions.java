// Stand-in for Minecraft 1.20.1 net.minecraft.core.particles.ParticleOptions (not served by any registry).
package net.minecraft.core.particles;

/** A particle with its options, as sent to clients. */
public interface ParticleOptions {
    /** getType */
    ParticleType<?> m_6012_();
}
