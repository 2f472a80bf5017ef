// Stand-in for Minecraft 1.20.1 net.minecraft.world.phys.HitResult (not served by any registry).
package net.minecraft.world.phys;

/** Where a ray stopped, and on what. */
public abstract class HitResult {
    protected final Vec3 f_82445_;

    protected HitResult(Vec3 location) {
        this.f_82445_ = location;
    }

    /** getLocation */
    public Vec3 m_82450_() {
        return f_82445_;
    }

    /** getType */
    public abstract Type m_6662_();

    public enum Type {
        MISS, BLOCK, ENTITY
    }
}
