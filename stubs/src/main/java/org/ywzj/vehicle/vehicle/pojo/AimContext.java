// Stand-in for the ywzj vehicle mod's AimContext (not served by any registry).
package org.ywzj.vehicle.vehicle.pojo;

import net.minecraft.world.phys.Vec3;

/** One barrel's shot: where the round leaves ({@code from}) and the point it is sent at ({@code position}). */
public class AimContext {
    public Vec3 from;
    public Vec3 position;

    public AimContext(Vec3 from, Vec3 position) {
        this.from = from;
        this.position = position;
    }
}
