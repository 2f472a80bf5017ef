package com.ralreza.tacz_sewv.client.map;

import com.ralreza.tacz_sewv.client.zone.ZoneViewClient;
import com.ralreza.tacz_sewv.zone.ZoneGeometry;

import it.unimi.dsi.fastutil.longs.LongCollection;
import it.unimi.dsi.fastutil.longs.LongIterator;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Draws the zone overlay onto a {@link MapProjection} and the legend panel,
 * from the {@link ZoneViewClient.Snapshot} the client already holds.
 *
 * <p>The fill runs are sorted by cz, so culling to the viewport costs one
 * binary search for the first row and a linear walk to the last.
 *
 * <p>Beacons render as footprint outlines with a dot at the beacon's exact
 * position; powered and unpowered beacons use different outline colors.
 */
public final class SpawnZonePainter {
	// Translucent fills so terrain stays legible under them.
	private static final int FILL_ALPHA = 0x66000000;
	private static final int OUTLINE = 0xFF000000;
	// Unpowered-beacon outline; not a zone kind.
	private static final int UNPOWERED = 0xFF9E9E9E;

	// Zone kinds: 0 neutral, 1 priority, 2 manual_nozone, 3 beacon_nozone.
	public static final int PRIORITY_RGB = 0x33CC55;
	public static final int MANUAL_NOZONE_RGB = 0xE53935;
	public static final int BEACON_NOZONE_RGB = 0xFB8C00;

	private SpawnZonePainter() {}

	private static int rgbOf(byte kind) {
		return switch (kind) {
			case ZoneViewClient.PRIORITY -> PRIORITY_RGB;
			case ZoneViewClient.MANUAL_NOZONE -> MANUAL_NOZONE_RGB;
			default -> BEACON_NOZONE_RGB;
		};
	}

	// ---- the zones themselves ---------------------------------------------

	/** Paints every zone run + beacon overlapping chunks [minCx..maxCx]×[minCz..maxCz]. */
	public static void drawZones(GuiGraphics g, MapProjection mp, String dimension,
			int minCx, int maxCx, int minCz, int maxCz) {
		ZoneViewClient.Snapshot snap = ZoneViewClient.snapshot();
		if (!snap.dimension().equals(dimension)) {
			return; // view is for another dimension
		}
		ZoneViewClient.Run[] runs = snap.runs();
		int from = firstRow(runs, minCz);
		g.m_286007_(() -> {
			for (int i = from; i < runs.length; i++) {
				ZoneViewClient.Run r = runs[i];
				if (r.cz() > maxCz) break; // sorted by cz: nothing later is visible
				if (r.x1() < minCx || r.x0() > maxCx) continue;
				// Runs are inclusive column spans on one row; clipping to the viewport avoids
				// filling off-screen columns.
				fillChunks(g, mp, Math.max(r.x0(), minCx), Math.min(r.x1(), maxCx), r.cz(), r.cz(), FILL_ALPHA | rgbOf(r.kind()));
			}
			for (ZoneViewClient.Beacon b : snap.beacons()) drawBeacon(g, mp, b);
		});
	}

	/** Index of the first run row with cz >= minCz (lower bound). */
	private static int firstRow(ZoneViewClient.Run[] runs, int minCz) {
		int lo = 0;
		int hi = runs.length;
		while (lo < hi) {
			// The unsigned shift keeps the midpoint correct even if lo + hi overflows int.
			int m = (lo + hi) >>> 1;
			if (runs[m].cz() < minCz) lo = m + 1;
			else hi = m;
		}
		// This equals runs.length when every row lies above minCz, and 0 for an empty array, so
		// the drawing loop then paints nothing.
		return lo;
	}

	/**
	 * Fills the chunk rectangle [cx0..cx1]×[cz0..cz1] (inclusive) in screen
	 * space, at least one pixel wide and tall.
	 */
	private static void fillChunks(GuiGraphics g, MapProjection mp, int cx0, int cx1, int cz0, int cz1, int argb) {
		int[] a = mp.toScreen(cx0 << 4, cz0 << 4);
		// The far corner is the next chunk's origin, so the rectangle covers whole chunks: cx0 =
		// cx1 = 2 spans blocks 32 to 48.
		int[] b = mp.toScreen((cx1 + 1) << 4, (cz1 + 1) << 4);
		// The corners are ordered so the rectangle stays well-formed whichever way the projection
		// orients each axis.
		int x0 = Math.min(a[0], b[0]);
		int x1 = Math.max(a[0], b[0]);
		int y0 = Math.min(a[1], b[1]);
		int y1 = Math.max(a[1], b[1]);
		// At low zoom a chunk can project to zero pixels; widening by one keeps it visible.
		if (x1 == x0) x1++;
		if (y1 == y0) y1++;
		g.m_280509_(x0, y0, x1, y1, argb);
	}

	// ---- paint-mode optimistic overlay -------------------------------------

	/**
	 * Optimistic overlay feedback: every stroked chunk draws its kind's color
	 * at alpha 0xA0 right away (erased chunks draw translucent white), so the
	 * map shows paint before the server's view arrives.
	 */
	public static void drawStroke(GuiGraphics g, MapProjection mp, LongCollection chunks, byte kind, boolean erase) {
		if (chunks.isEmpty()) return;
		// Erasing ignores kind and always previews in white.
		int rgb = erase ? 0xFFFFFF : rgbOf(kind);
		int alpha = erase ? 0x90000000 : 0xA0000000;
		int argb = alpha | rgb;
		g.m_286007_(() -> {
			for (LongIterator it = chunks.iterator(); it.hasNext();) {
				long key = it.nextLong();
				int cx = ZoneGeometry.x(key);
				int cz = ZoneGeometry.z(key);
				fillChunks(g, mp, cx, cx, cz, cz, argb);
			}
		});
	}

	// ---- beacons: footprint outlines ---------------------------------------

	private static void drawBeacon(GuiGraphics g, MapProjection mp, ZoneViewClient.Beacon b) {
		// An arithmetic shift floors, so negative blocks land in the right chunk: block -1 is
		// chunk -1.
		int cx = b.x() >> 4;
		int cz = b.z() >> 4;
		int r = b.radius();
		// The footprint is (2r + 1) chunks square, centred on the beacon's chunk: cx = 10, r = 2
		// covers chunks 8 to 12, blocks 128 to 208.
		int[] a = mp.toScreen((cx - r) << 4, (cz - r) << 4);
		int[] bb = mp.toScreen((cx + r + 1) << 4, (cz + r + 1) << 4);
		int x0 = Math.min(a[0], bb[0]);
		int x1 = Math.max(a[0], bb[0]);
		int y0 = Math.min(a[1], bb[1]);
		int y1 = Math.max(a[1], bb[1]);
		// The 4-pixel margin covers the dot, which reaches up to 4 pixels past its centre, and the
		// centre lies inside the footprint.
		if (!mp.intersects(x0 - 4, y0 - 4, x1 + 4, y1 + 4)) return;
		int rgb = b.powered() ? 0xFF000000 | BEACON_NOZONE_RGB : UNPOWERED;
		// One-pixel outline around the beacon's footprint.
		g.m_280509_(x0, y0, x1, y0 + 1, rgb);
		g.m_280509_(x0, y1 - 1, x1, y1, rgb);
		g.m_280509_(x0, y0, x0 + 1, y1, rgb);
		g.m_280509_(x1 - 1, y0, x1, y1, rgb);
		// Exact-coordinate dot — a footprint without its beacon is abstract.
		int[] dot = mp.toScreen(b.x() + 0.5, b.z() + 0.5);
		// The black 7×7 square under a 5×5 colored one leaves a one-pixel dark border around the
		// dot.
		g.m_280509_(dot[0] - 3, dot[1] - 3, dot[0] + 4, dot[1] + 4, OUTLINE);
		g.m_280509_(dot[0] - 2, dot[1] - 2, dot[0] + 3, dot[1] + 3, rgb);
	}

	// ---- legend panel ------------------------------------------------------

	private static final Component LEGEND_TITLE = Component.m_237115_("gui.tacz_sewv.zones.legend.title");
	private static final Component[] LEGEND_LABELS = {
			Component.m_237115_("gui.tacz_sewv.zones.legend.priority"),
			Component.m_237115_("gui.tacz_sewv.zones.legend.manual_nozone"),
			Component.m_237115_("gui.tacz_sewv.zones.legend.beacon_nozone"),
			Component.m_237115_("gui.tacz_sewv.zones.legend.neutral") };
	/** Swatch colors; -1 renders the hollow (neutral) marker. */
	private static final int[] LEGEND_COLORS = {PRIORITY_RGB, MANUAL_NOZONE_RGB, BEACON_NOZONE_RGB, -1};

	/** Swatch panel near the bottom-left, with the hovered chunk's status appended. */
	public static void drawLegend(GuiGraphics g, Font font, int x, int screenH,
			int hoverBlockX, int hoverBlockZ, String dimension) {
		Component[] labels = LEGEND_LABELS;
		int[] colors = LEGEND_COLORS;
		Component title = LEGEND_TITLE;
		Component hover = hoverLine(hoverBlockX, hoverBlockZ, dimension);
		int w = font.m_92852_(title);
		// The extra 14 makes room for the swatch and gap, since labels start 12 pixels right of
		// the title.
		for (Component c : labels) w = Math.max(w, font.m_92852_(c) + 14);
		// The 8 adds 4 pixels of padding on each side.
		w = Math.max(w, font.m_92852_(hover)) + 8;
		int rows = labels.length + 2; // title + one row per swatch + hover line
		// Each row is 11 pixels plus 6 of padding: 6 rows give 72.
		int h = rows * 11 + 6;
		int y = screenH - h - 30;
		g.m_280509_(x, y, x + w, y + h, 0xB0000000);
		g.m_280430_(font, title, x + 4, y + 4, 0xFFFFFF);
		for (int i = 0; i < labels.length; i++) {
			int ry = y + 4 + (i + 1) * 11;
			if (colors[i] >= 0) {
				g.m_280509_(x + 4, ry, x + 12, ry + 8, 0xFF000000 | colors[i]);
			} else {
				// Neutral: hollow white square.
				g.m_280509_(x + 4, ry, x + 12, ry + 1, 0xFFFFFFFF);
				g.m_280509_(x + 4, ry + 7, x + 12, ry + 8, 0xFFFFFFFF);
				g.m_280509_(x + 4, ry, x + 5, ry + 8, 0xFFFFFFFF);
				g.m_280509_(x + 11, ry, x + 12, ry + 8, 0xFFFFFFFF);
			}
			g.m_280430_(font, labels[i], x + 16, ry, 0xE0E0E0);
		}
		g.m_280430_(font, hover, x + 4, y + 4 + (labels.length + 1) * 11, 0xFFFF55);
	}

	private static Component hoverLine(int blockX, int blockZ, String dimension) {
		int cx = blockX >> 4;
		int cz = blockZ >> 4;
		ZoneViewClient.Snapshot snap = ZoneViewClient.snapshot();
		// A snapshot for another dimension reports the hovered chunk as neutral.
		byte kind = snap.dimension().equals(dimension) ? snap.kinds().get(ZoneGeometry.pack(cx, cz)) : (byte) 0;
		String key = switch (kind) {
			case ZoneViewClient.PRIORITY -> "gui.tacz_sewv.zones.legend.priority";
			case ZoneViewClient.MANUAL_NOZONE -> "gui.tacz_sewv.zones.legend.manual_nozone";
			case ZoneViewClient.BEACON_NOZONE -> "gui.tacz_sewv.zones.legend.beacon_nozone";
			default -> "gui.tacz_sewv.zones.legend.neutral";
		};
		return Component.m_237110_("gui.tacz_sewv.zones.legend.hover", cx, cz, Component.m_237115_(key));
	}
}
