// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.Explosion (not served by any registry).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

/** An explosion: where, how big, and who caused it. */
public class Explosion {
    private final Level level;
    @Nullable private final Entity source;
    private final double x, y, z;
    private final float radius;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
    }

    /** getToBlow: the blocks this explosion destroys */
    public List<BlockPos> m_46081_() { return toBlow; }

    /** getDirectSourceEntity */
    @Nullable
    public Entity m_252906_() { return source; }

    /** getIndirectSourceEntity: the living one responsible (a projectile's owner) */
    @Nullable
    public LivingEntity m_253049_() {
        if (source instanceof LivingEntity l) return l;
        if (source instanceof Projectile p && p.m_19749_() instanceof LivingEntity o) return o;
        return null;
    }

    /** getPosition (Forge) */
    public Vec3 getPosition() { return new Vec3(x, y, z); }

    /** radius */
    public float radius() { return radius; }
}
