package com.ralreza.tacz_sewv.maps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralreza.tacz_sewv.client.MapMarkers;
import com.ralreza.tacz_sewv.client.map.FlatMapProjection;
import com.ralreza.tacz_sewv.client.map.SpawnZonePainter;
import com.ralreza.tacz_sewv.client.xaero.UnitRibbon;
import com.ralreza.tacz_sewv.client.zone.ZoneDrawTool;
import com.ralreza.tacz_sewv.client.zone.ZoneViewClient;
import com.ralreza.tacz_sewv.map.MarkerOrder;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketSpawnZoneState;
import com.ralreza.tacz_sewv.zone.SpawnZoneViewers;
import com.ralreza.tacz_sewv.zone.ZoneGeometry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.Host;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraftforge.network.PacketDistributor;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import net.nekoyuni.SimpleEnemyMod.registry.ModEntities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import xaero.common.HudMod;
import xaero.hud.minimap.radar.render.element.RadarRenderer;
import xaero.map.WorldMapSession;
import xaero.map.gui.GuiMap;
import xaero.map.gui.dropdown.rightclick.GuiRightClickMenu;

/** The mod's layers on Xaero's world map screen (MixinGuiMap), on the stand-in client. */
class MapScreenJobsTest {

    /** A frame that keeps the fills and the text drawn into it. */
    static final class Frame extends GuiGraphics {
        final List<Integer> fills = new ArrayList<>();
        final List<String> text = new ArrayList<>();

        @Override
        public void m_280509_(int x0, int y0, int x1, int y1, int argb) {
            fills.add(argb);
        }

        @Override
        public int m_280056_(Font font, String s, int x, int y, int colour, boolean shadow) {
            text.add(s);
            return super.m_280056_(font, s, x, y, colour, shadow);
        }

        @Override
        public int m_280614_(Font font, Component s, int x, int y, int colour, boolean shadow) {
            text.add(s.getString());
            return super.m_280614_(font, s, x, y, colour, shadow);
        }
    }

    @AfterEach
    void clear() {
        ZoneViewClient.closeView();
        MapMarkers.accept(List.of(), List.of(), null);
        Host.boot().client.m_91152_(null);
    }

    static Frame frame(GuiMap map, int mx, int my) {
        Frame f = new Frame();
        map.m_88315_(f, mx, my, 1f);
        return f;
    }

    /** Opens the world map with one own unit in the ribbon (which rebuilds at most every half second). */
    static GuiMap mapWithUnit(Host h, PmcUnitEntity p) throws InterruptedException {
        p.m_6034_(30, 64, 10);
        h.level.m_7967_(p);
        MapMarkers.accept(List.of(MapsJobsTest.marker(h, p)), List.of(), null);
        GuiMap map = new GuiMap(null, null, WorldMapSession.getCurrentSession().getMapProcessor(), h.client.f_91074_);
        h.client.m_91152_(map);
        Thread.sleep(600);
        frame(map, -1, -1);
        return map;
    }

    /** The first point (GUI px) where the ribbon shows a unit cell. */
    static int[] ribbonCell(GuiMap map) {
        for (int y = map.f_96544_ - 1; y > map.f_96544_ / 2; y--) {
            for (int x = 0; x < map.f_96543_; x++) {
                if (UnitRibbon.hoveringUnit(x, y)) return new int[] {x, y};
            }
        }
        throw new AssertionError("no unit cell in the ribbon");
    }

    /** In zone view the world map paints zone fills, beacon footprints, the live stroke and the zone legend with the hovered chunk. */
    @Test
    void zoneLayersOnWorldMap() {
        Host h = Host.boot();
        assertTrue(h.pressKey("open_zone_map"));
        GuiMap map = (GuiMap) h.client.f_91080_;
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> h.player), new PacketSpawnZoneState(
                h.level.m_46472_().m_135782_().toString(), new long[] {ZoneGeometry.pack(1, 0)}, new long[0], new long[0],
                new long[] {new BlockPos(-20, 64, 4).m_121878_()}, new int[] {1}, new boolean[] {true}));
        ZoneDrawTool.select(ZoneDrawTool.Brush.NOZONE);
        ZoneDrawTool.begin(8, -24);
        Frame f = frame(map, map.f_96543_ / 2 + 20, map.f_96544_ / 2);   // over block 20, 0: chunk 1, 0
        ZoneDrawTool.reset();
        assertTrue(f.fills.contains(0x66000000 | SpawnZonePainter.PRIORITY_RGB), f.fills.toString());
        assertTrue(f.fills.contains(0xFF000000 | SpawnZonePainter.BEACON_NOZONE_RGB), f.fills.toString());
        assertTrue(f.fills.contains(0xA0000000 | SpawnZonePainter.MANUAL_NOZONE_RGB), f.fills.toString());
        assertTrue(f.text.contains("Spawn zones") && f.text.contains("Chunk 1, 0: Prioritization"), f.text.toString());
    }

    /** Closing the zone map ends the view and the server drops the viewer; leaving the world clears a view left open. */
    @Test
    void closingMapEndsZoneView() throws ReflectiveOperationException {
        Host h = Host.boot();
        Field sent = SpawnZoneViewers.class.getDeclaredField("SENT");
        sent.setAccessible(true);
        Map<?, ?> viewers = (Map<?, ?>) sent.get(null);
        assertTrue(h.pressKey("open_zone_map"));
        assertTrue(ZoneViewClient.active() && viewers.containsKey(h.player.m_20148_()));
        assertTrue(h.pressKey("escape"));
        assertFalse(ZoneViewClient.active());
        assertFalse(viewers.containsKey(h.player.m_20148_()));
        ZoneViewClient.openView();
        h.stop();
        assertFalse(ZoneViewClient.active());
    }

    /** The ribbon shows the own unit; a click selects it, a second quick click centres the map on it. */
    @Test
    void ribbonSelectsAndCentres() throws InterruptedException {
        Host h = Host.boot();
        PmcUnitEntity p = ModEntities.PMCUNIT.get().m_20615_(h.level);
        GuiMap map = mapWithUnit(h, p);
        try {
            int[] cell = ribbonCell(map);
            assertTrue(h.client.click(cell[0], cell[1]));
            assertEquals(List.of(p.m_19879_()), List.copyOf(MapMarkers.selected()));
            assertTrue(h.client.click(cell[0], cell[1]));
            h.tick(1);
            assertEquals(30.0, map.getCameraX(), 1e-9);
            assertEquals(10.0, map.getCameraZ(), 1e-9);
        } finally {
            p.m_146870_();
        }
    }

    /** The legend follows the cursor: blank ground offers box select and the menu, a selection turns RMB into orders, a ribbon unit offers toggle and centre. */
    @Test
    void legendFollowsCursor() throws InterruptedException {
        Host h = Host.boot();
        PmcUnitEntity p = ModEntities.PMCUNIT.get().m_20615_(h.level);
        GuiMap map = mapWithUnit(h, p);
        try {
            Frame blank = frame(map, 20, 20);
            assertTrue(blank.text.contains("Box select") && blank.text.contains("Menu"), blank.text.toString());
            assertFalse(blank.text.contains("Centre"));
            int[] cell = ribbonCell(map);
            MapMarkers.addSelected(MapMarkers.markers().iterator().next());
            Frame over = frame(map, cell[0], cell[1]);
            assertTrue(over.text.contains("Shift LMB") && over.text.contains("Centre") && over.text.contains("Orders"), over.text.toString());
            assertFalse(over.text.contains("Box select"));
        } finally {
            MapMarkers.clearSelection();
            p.m_146870_();
        }
    }

    /** A right-click lists the order categories; hovering General opens its flyout and a click on Hold orders the selected unit on the server. */
    @Test
    void rightClickMenuOrdersSelection() throws InterruptedException {
        Host h = Host.boot();
        PmcUnitEntity p = ModEntities.PMCUNIT.get().m_20615_(h.level);
        p.setOwner(h.player.m_20148_());
        GuiMap map = mapWithUnit(h, p);
        try {
            MapMarkers.addSelected(MapMarkers.markers().iterator().next());
            assertTrue(map.m_6375_(60, 10, 1));
            GuiRightClickMenu menu = map.getRightClickMenu();
            assertTrue(frame(map, -1, -1).text.stream().anyMatch(t -> t.contains("General")));
            int rowY = menu.getY() + 11 + 5;   // slot 1, under Xaero's title row
            frame(map, menu.getX() + 5, rowY);
            Thread.sleep(150);
            frame(map, menu.getX() + 5, rowY);
            int lines = Host.OUTPUT.size();
            assertTrue(map.m_6375_(menu.getX() + menu.getW() + 5, menu.getY() + 11 + 12 + 12 + 5, 0));   // second entry: Hold
            assertTrue(Host.OUTPUT.subList(lines, Host.OUTPUT.size()).stream().anyMatch(l -> l.contains("Hold") && l.contains("1 units")),
                    Host.OUTPUT.subList(lines, Host.OUTPUT.size()).toString());
        } finally {
            MapMarkers.clearSelection();
            p.m_146870_();
        }
    }

    /** Dragging a unit's move waypoint on the map moves its order and says so. */
    @Test
    void waypointDraggedOnMap() throws InterruptedException {
        Host h = Host.boot();
        PmcUnitEntity p = ModEntities.PMCUNIT.get().m_20615_(h.level);
        p.setOwner(h.player.m_20148_());
        GuiMap map = mapWithUnit(h, p);
        try {
            var m = MapsJobsTest.marker(h, p, new MarkerOrder(MarkerOrder.Type.MOVE, 1L, new BlockPos(20, 64, 0), false, List.of()));
            MapMarkers.accept(List.of(m), List.of(), null);
            FlatMapProjection mp = new FlatMapProjection(map.getCameraX(), map.getCameraZ(), 1.0, map.f_96543_, map.f_96544_);
            int[] at = mp.toScreen(20.5, 0.5);   // stand-in zoom: one GUI pixel per block
            assertTrue(map.m_6375_(at[0], at[1], 0));
            map.m_7979_(at[0] + 20, at[1], 0, 20, 0);
            map.m_6348_(at[0] + 20, at[1], 0);
            assertEquals((int) Math.floor(map.getCameraX() + at[0] + 20 - map.f_96543_ / 2.0), MapMarkers.effectiveOrder(m).target().m_123341_());
            assertTrue(Host.OUTPUT.contains("[actionbar] Waypoint moved for 1 units"), Host.OUTPUT.toString());
        } finally {
            p.m_146870_();
        }
    }

    /** In zone view key 1 picks the priority brush and a mouse stroke on the map is painted on the server. */
    @Test
    void zoneStrokePaintedByMouse() {
        Host h = Host.boot();
        assertTrue(h.pressKey("open_zone_map"));
        GuiMap map = (GuiMap) h.client.f_91080_;
        try {
            assertTrue(map.m_7933_(49, 0, 0));
            int cx = map.f_96543_ / 2, cy = map.f_96544_ / 2;
            assertTrue(map.m_6375_(cx, cy, 0));
            map.m_7979_(cx + 20, cy, 0, 20, 0);
            map.m_6348_(cx + 20, cy, 0);
            assertTrue(Host.OUTPUT.stream().anyMatch(l -> l.startsWith("[actionbar] Painted ")), Host.OUTPUT.toString());
        } finally {
            ZoneDrawTool.reset();
        }
    }

    /** The minimap radar draws a unit until the mod marks it. */
    @Test
    void radarHidesMarkedUnit() {
        Host h = Host.boot();
        PmcUnitEntity p = ModEntities.PMCUNIT.get().m_20615_(h.level);
        p.m_6034_(h.player.m_20185_() + 5, 64, h.player.m_20189_() + 5);
        h.level.m_7967_(p);
        h.tick(1); // the client gets its copy
        try {
            Frame before = new Frame();
            HudMod.INSTANCE.getMinimap().render(before, h.player, 1f);
            MapMarkers.accept(List.of(MapsJobsTest.marker(h, p)), List.of(), null);
            Frame after = new Frame();
            HudMod.INSTANCE.getMinimap().render(after, h.player, 1f);
            long dots = before.fills.stream().filter(c -> c == RadarRenderer.DOT).count();
            assertTrue(dots > 0);
            assertEquals(dots - 1, after.fills.stream().filter(c -> c == RadarRenderer.DOT).count());
        } finally {
            p.m_146870_();
        }
    }
}
