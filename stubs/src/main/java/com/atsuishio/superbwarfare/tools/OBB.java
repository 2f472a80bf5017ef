// Stand-in for the SBW mod's OBB (not served by any registry).
package com.atsuishio.superbwarfare.tools;

import org.joml.Quaterniond;
import org.joml.Vector3d;

import net.minecraft.world.phys.AABB;

/** An oriented bounding box: centre, half extents and rotation, tagged with the hull part it covers. */
public class OBB {

    /** Which part of a vehicle a box covers. */
    public enum Part {
        EMPTY,
        BODY,
        TURRET,
        WHEEL_LEFT,
        WHEEL_RIGHT,
        ENGINE
    }

    public final Vector3d center;
    private final Vector3d extents;
    public final Quaterniond rotation;
    public final Part part;

    public OBB(Vector3d center, Vector3d extents, Quaterniond rotation, Part part) {
        this.center = center;
        this.extents = extents;
        this.rotation = rotation;
        this.part = part;
    }

    public Vector3d extents() {
        return extents;
    }

    /** The box's local axes in world space. */
    public Vector3d[] axes() {
        return new Vector3d[] {
                rotation.transform(new Vector3d(1, 0, 0)),
                rotation.transform(new Vector3d(0, 1, 0)),
                rotation.transform(new Vector3d(0, 0, 1))};
    }

    /** The eight corners. */
    public Vector3d[] getVertices() {
        Vector3d[] a = axes();
        Vector3d[] out = new Vector3d[8];
        int i = 0;
        for (int sx = -1; sx <= 1; sx += 2) {
            for (int sy = -1; sy <= 1; sy += 2) {
                for (int sz = -1; sz <= 1; sz += 2) {
                    out[i++] = new Vector3d(center)
                            .fma(sx * extents.x, a[0]).fma(sy * extents.y, a[1]).fma(sz * extents.z, a[2]);
                }
            }
        }
        return out;
    }

    /** Separating-axis test of the box against an axis-aligned box. */
    public static boolean isColliding(OBB obb, AABB box) {
        Vector3d bc = new Vector3d((box.f_82288_ + box.f_82291_) / 2, (box.f_82289_ + box.f_82292_) / 2,
                (box.f_82290_ + box.f_82293_) / 2);
        Vector3d be = new Vector3d((box.f_82291_ - box.f_82288_) / 2, (box.f_82292_ - box.f_82289_) / 2,
                (box.f_82293_ - box.f_82290_) / 2);
        Vector3d[] a = obb.axes();
        Vector3d[] b = {new Vector3d(1, 0, 0), new Vector3d(0, 1, 0), new Vector3d(0, 0, 1)};
        Vector3d t = new Vector3d(bc).sub(obb.center);
        Vector3d[] tests = new Vector3d[15];
        int n = 0;
        for (Vector3d v : a) tests[n++] = v;
        for (Vector3d v : b) tests[n++] = v;
        for (Vector3d u : a) for (Vector3d v : b) tests[n++] = new Vector3d(u).cross(v);
        for (Vector3d axis : tests) {
            if (axis.lengthSquared() < 1.0e-12) continue;
            double ra = obb.extents.x * Math.abs(a[0].dot(axis)) + obb.extents.y * Math.abs(a[1].dot(axis))
                    + obb.extents.z * Math.abs(a[2].dot(axis));
            double rb = be.x * Math.abs(axis.x) + be.y * Math.abs(axis.y) + be.z * Math.abs(axis.z);
            if (Math.abs(t.dot(axis)) > ra + rb) return false;
        }
        return true;
    }
}
