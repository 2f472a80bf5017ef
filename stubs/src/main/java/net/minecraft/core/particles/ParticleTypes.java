// Stand-in for Minecraft 1.20.1 net.minecraft.core.particles.ParticleTypes (not served by any registry).
package net.minecraft.core.particles;

/** Vanilla particle types (clients would draw them; nothing is drawn here). */
public class ParticleTypes {
    /** CAMPFIRE_COSY_SMOKE */
    public static final SimpleParticleType f_123744_ = new SimpleParticleType(true, "campfire_cosy_smoke");
    /** FLAME */
    public static final SimpleParticleType f_123777_ = new SimpleParticleType(false, "flame");
    /** LARGE_SMOKE */
    public static final SimpleParticleType f_123796_ = new SimpleParticleType(false, "large_smoke");
}
