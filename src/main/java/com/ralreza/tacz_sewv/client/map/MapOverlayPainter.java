package com.ralreza.tacz_sewv.client.map;

import com.ralreza.tacz_sewv.client.MapMarkers;
import com.ralreza.tacz_sewv.client.zone.ZoneViewClient;
import com.ralreza.tacz_sewv.map.MarkerOrder;
import com.ralreza.tacz_sewv.map.VehicleMarker;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * The whole-map overlays, drawn in one pass on the world map or the minimap: the spawn zones
 * while a zone view is open, then the order routes of own units (unit → target, then along a
 * cruise route), dotted in the unit's platoon colour.
 */
public final class MapOverlayPainter {
    /** Route dot spacing in px, and the farthest view radius probed, in blocks. */
    private static final int DOT_GAP = 4;
    private static final double MAX_VIEW = 8192;

    private MapOverlayPainter() {}

    public static void drawAll(GuiGraphics g, MapProjection mp, ResourceKey<Level> dim, boolean minimap) {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        if (ZoneViewClient.active()) {
            double r = viewRadius(mp, player.m_20185_(), player.m_20189_());
            int cx = (int) Math.floor(player.m_20185_()) >> 4, cz = (int) Math.floor(player.m_20189_()) >> 4;
            int rc = (int) Math.ceil(r / 16) + 1;
            SpawnZonePainter.drawZones(g, mp, dim.m_135782_().toString(), cx - rc, cx + rc, cz - rc, cz + rc);
        }
        int dot = minimap ? 1 : 2;
        for (VehicleMarker m : MapMarkers.markers()) {
            if (m.allegiance() != VehicleMarker.Allegiance.OWN || !dim.equals(m.dimension())) continue;
            MarkerOrder o = MapMarkers.effectiveOrder(m);
            if (o.type() == MarkerOrder.Type.NONE || o.reached()) continue;
            int argb = 0xC0000000 | (m.platoonColorRgb() != 0 ? m.platoonColorRgb() : 0xFFFFFF);
            int[] from = mp.toScreen(m.x(), m.z());
            int[] to = mp.toScreen(o.target());
            dots(g, mp, from, to, dot, argb);
            for (BlockPos node : o.route()) {
                int[] next = mp.toScreen(node);
                dots(g, mp, to, next, dot, argb);
                to = next;
            }
        }
    }

    /** A dotted segment, culled dot by dot. */
    private static void dots(GuiGraphics g, MapProjection mp, int[] a, int[] b, int size, int argb) {
        double len = Math.hypot(b[0] - a[0], b[1] - a[1]);
        int n = Math.max(1, (int) (len / DOT_GAP));
        for (int i = 0; i <= n; i++) {
            int x = a[0] + (int) Math.round((b[0] - a[0]) * i / (double) n);
            int y = a[1] + (int) Math.round((b[1] - a[1]) * i / (double) n);
            if (mp.intersects(x, y, x + size, y + size)) g.m_280509_(x, y, x + size, y + size, argb);
        }
    }

    /** How far (blocks) from (x, z) the frame reaches: doubled until a probe in each direction leaves it. */
    private static double viewRadius(MapProjection mp, double x, double z) {
        double r = 16;
        while (r < MAX_VIEW && (mp.onScreen(mp.toScreen(x + r, z)) || mp.onScreen(mp.toScreen(x - r, z))
                || mp.onScreen(mp.toScreen(x, z + r)) || mp.onScreen(mp.toScreen(x, z - r)))) {
            r *= 2;
        }
        return r;
    }
}
