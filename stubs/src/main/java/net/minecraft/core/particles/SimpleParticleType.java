// Stand-in for Minecraft 1.20.1 net.minecraft.core.particles.SimpleParticleType (not served by any registry).
package net.minecraft.core.particles;

/** A particle type without options: it is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    private final String name;

    public SimpleParticleType(boolean overrideLimiter) { this(overrideLimiter, "particle"); }

    SimpleParticleType(boolean overrideLimiter, String name) {
        super(overrideLimiter);
        this.name = name;
    }

    @Override
    public SimpleParticleType m_6012_() { return this; }

    @Override
    public String toString() { return "minecraft:" + name; }
}
