package com.ralreza.tacz_sewv.client.map;

import com.ralreza.tacz_sewv.map.VehicleMarker;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * Interpolated vehicle marker positions: uses the live client entity when it
 * is loaded, otherwise falls back to the marker's own snapshot.
 */
public final class MarkerMotion {
    private MarkerMotion() {
    }

    public static double x(VehicleMarker marker, float partialTicks) {
        Entity e = live(marker);
        // Blends the previous-tick and current positions by partialTicks (0..1): going from 10 to
        // 12 at 0.25 gives 10.5.
        return e == null ? marker.x() : Mth.m_14139_(partialTicks, e.f_19854_, e.m_20185_());
    }

    public static double y(VehicleMarker marker, float partialTicks) {
        Entity e = live(marker);
        return e == null ? marker.y() : Mth.m_14139_(partialTicks, e.f_19855_, e.m_20186_());
    }

    public static double z(VehicleMarker marker, float partialTicks) {
        Entity e = live(marker);
        return e == null ? marker.z() : Mth.m_14139_(partialTicks, e.f_19856_, e.m_20189_());
    }

    /** Yaw interpolates the short way around the 360 wrap. */
    public static float yaw(VehicleMarker marker, float partialTicks) {
        Entity e = live(marker);
        return e == null ? marker.yaw() : Mth.m_14189_(partialTicks, e.f_19859_, e.m_146908_());
    }

    /** The marker's entity in the current client level, or null if absent or removed. */
    @Nullable
    private static Entity live(VehicleMarker marker) {
        Minecraft mc = Minecraft.m_91087_();
        // Ids are looked up only in the current client level. A marker from another dimension, or
        // any marker with no level loaded, uses its snapshot.
        if (mc.f_91073_ == null || !mc.f_91073_.m_46472_().equals(marker.dimension())) {
            return null;
        }
        Entity e = mc.f_91073_.m_6815_(marker.vehicleId());
        // Removed entities count as absent, so the snapshot position is used instead.
        return e == null || e.m_213877_() ? null : e;
    }
}
