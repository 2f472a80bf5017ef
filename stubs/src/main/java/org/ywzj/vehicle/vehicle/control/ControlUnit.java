// Stand-in for the ywzj vehicle mod's ControlUnit (not served by any registry).
package org.ywzj.vehicle.vehicle.control;

/** The driver's control state the hull reads every tick: keys and the wanted attitude. */
public class ControlUnit {
    public boolean forward;
    public boolean backward;
    public boolean left;
    public boolean right;
    public boolean up;
    public boolean down;
    public boolean leftYaw;
    public boolean rightYaw;
    /** Hold the current pitch / yaw instead of steering toward {@link #xRot} / {@link #yRot}. */
    public boolean xRotKeep;
    public boolean yRotKeep;
    /** Wanted pitch and yaw, degrees. */
    public float xRot;
    public float yRot;

    /** Releases every key and clears the wanted attitude. */
    public void reset() {
        forward = backward = left = right = up = down = leftYaw = rightYaw = false;
        xRotKeep = yRotKeep = false;
        xRot = 0f;
        yRot = 0f;
    }
}
