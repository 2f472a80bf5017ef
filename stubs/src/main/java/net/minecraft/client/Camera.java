// Stand-in for Minecraft 1.20.1 net.minecraft.client.Camera (not served by any registry).
package net.minecraft.client;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** The first-person camera: at the camera entity's eyes once it has been set up. */
public class Camera {
    @Nullable
    private Entity entity;
    private Vec3 position = Vec3.f_82478_;

    /** setup: follows the entity's eye position */
    public void setup(@Nullable Entity entity) {
        this.entity = entity;
        if (entity != null) position = new Vec3(entity.m_20185_(), entity.m_20188_(), entity.m_20189_());
    }

    /** isInitialized */
    public boolean m_90593_() { return entity != null; }

    /** getPosition */
    public Vec3 m_90583_() { return position; }
}
