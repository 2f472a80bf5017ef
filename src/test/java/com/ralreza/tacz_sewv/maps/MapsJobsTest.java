/*
 * Exercises the map features through a booted Host: the projections, the zone map key, zone
 * painting, the minimap layers, the unit ribbon, vehicle markers and invasion zone markers. Most
 * tests put entities or blocks into the host's level, tick so that server state reaches the
 * client, and then read client-side statics such as ZoneViewClient.snapshot, MarkerMotion or
 * ZoneMarkerPainter.markers. The marker helpers build VehicleMarker values from a live entity. The
 * after-each hook empties the static zone view and marker lists, and tests that change the world
 * or scoreboard undo those changes themselves.
 */
package com.ralreza.tacz_sewv.maps;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralreza.tacz_sewv.client.MapMarkers;
import com.ralreza.tacz_sewv.client.invasion.InvasionHudClient;
import com.ralreza.tacz_sewv.client.map.FlatMapProjection;
import com.ralreza.tacz_sewv.client.map.MarkerMotion;
import com.ralreza.tacz_sewv.client.map.MarkerStyle;
import com.ralreza.tacz_sewv.client.map.VehicleMarkerPainter;
import com.ralreza.tacz_sewv.client.map.ZoneMarkerPainter;
import com.ralreza.tacz_sewv.client.map.MinimapMath;
import com.ralreza.tacz_sewv.client.map.RibbonLayout;
import com.ralreza.tacz_sewv.client.map.RotatedMapProjection;
import com.ralreza.tacz_sewv.client.zone.ZoneDrawTool;
import com.ralreza.tacz_sewv.client.zone.ZoneViewClient;
import com.ralreza.tacz_sewv.crew.CrewFacts;
import com.ralreza.tacz_sewv.block.TeamBaseBlockEntity;
import com.ralreza.tacz_sewv.init.ModBlocks;
import com.ralreza.tacz_sewv.map.FactionColors;
import com.ralreza.tacz_sewv.map.InvasionZoneMarker;
import com.ralreza.tacz_sewv.map.MarkerOrder;
import com.ralreza.tacz_sewv.map.MarkerTags;
import com.ralreza.tacz_sewv.map.VehicleMarker;
import com.ralreza.tacz_sewv.spawn.TankSpawner;

import java.util.List;

import host.Host;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import net.nekoyuni.SimpleEnemyMod.registry.ModEntities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import xaero.common.HudMod;
import xaero.map.gui.GuiMap;

/** The MAPS jobs on the stand-in client with the Xaero stand-ins. */
class MapsJobsTest {

    @AfterEach
    void clear() {
        ZoneViewClient.closeView();
        // Passing empty marker lists and a null third argument leaves no markers behind, so one
        // test's markers cannot show up in the minimap or painter checks of the next test.
        MapMarkers.accept(List.of(), List.of(), null);
        Host.boot().client.m_91152_(null);
    }

    /**
     * Shorthand for a marker with no order, which the minimap and unit marker tests use.
     */
    static VehicleMarker marker(Host h, Entity e) {
        return marker(h, e, MarkerOrder.NONE);
    }

    static VehicleMarker marker(Host h, Entity e, MarkerOrder order) {
        // The entity's x and z are copied at this call, with y fixed at 64, so the marker's synced
        // point stays where the entity stood then; unitMarkerFollowsAndPaints relies on that to
        // fall back to x 5.
        return new VehicleMarker(h.level.m_46472_(), e.m_20185_(), 64, e.m_20189_(), 0f, e.m_19879_(), e.m_19879_(),
                VehicleMarker.Kind.INFANTRY, CrewFacts.Faction.PMC, 0, VehicleMarker.Allegiance.OWN, VehicleMarker.CommandRole.NONE,
                -1, 0, false, VehicleMarker.PlayRole.NONE, -1f, 1f, MarkerTags.NONE, order);
    }

    /** Flat and rotated projections put world points on screen; the bearing follows the rotation pair. */
    @Test
    void projectionsMapWorldToScreen() {
        // The expected 220,140 sits 20 right and 10 up from 200,150, the middle of a 400 by 300
        // area; that is twice the 10 and 5 by which 110,195 lies from the centre 100,200.
        FlatMapProjection flat = new FlatMapProjection(100, 200, 2, 400, 300);
        assertArrayEquals(new int[] {220, 140}, flat.toScreen(110, 195));
        assertTrue(flat.onScreen(flat.toScreen(100, 200)));
        assertFalse(flat.onScreen(flat.toScreen(1000, 200)));
        // The first two arguments are the same 0,1 pair that bearingOffsetDeg turns into 90
        // degrees below.
        RotatedMapProjection turned = new RotatedMapProjection(0, 1, 2, 10, 10, 50);
        assertArrayEquals(new int[] {-10, 10}, turned.toScreen(15, 15));
        assertEquals(90f, MinimapMath.bearingOffsetDeg(0, 1), 1e-4);
        // The expected 8 pixels is 4 world units times the scale of 2 passed as the third
        // argument.
        assertEquals(8.0, turned.lengthPx(4));
    }

    /** The zone map key opens Xaero's map in zone view for an operator. */
    @Test
    void zoneMapKeyOpensZoneView() {
        Host h = Host.boot();
        assertTrue(h.pressKey("open_zone_map"));
        // The actual screen is given as the failure message, so a wrong screen shows up in the
        // report.
        assertTrue(h.client.f_91080_ instanceof GuiMap, String.valueOf(h.client.f_91080_));
        assertTrue(ZoneViewClient.active());
    }

    /** The open view gets the zone snapshot; a 3-chunk priority stroke paints 9 chunks on the server and comes back. */
    @Test
    void zoneDrawPaintsAndSnapshotFollows() {
        Host h = Host.boot();
        ZoneViewClient.openView();
        h.tick(21);
        // The snapshot is read only after ticking, because it comes back from the server for the
        // open view.
        assertEquals(h.level.m_46472_().m_135782_().toString(), ZoneViewClient.snapshot().dimension());
        ZoneDrawTool.select(ZoneDrawTool.Brush.PRIORITY);
        // One size step makes the 3-chunk brush, so a stroke from chunk 8,8 to 9,9 reports 3 by 3
        // = 9 chunks.
        ZoneDrawTool.cycleSize();
        assertTrue(ZoneDrawTool.armed());
        ZoneDrawTool.begin(8, 8);
        ZoneDrawTool.sample(9, 9);
        ZoneDrawTool.commit();
        assertTrue(Host.OUTPUT.contains("[actionbar] Painted 9 chunks"), Host.OUTPUT.toString());
        h.tick(21);
        // Once the server's reply has arrived after more ticks, all 9 painted chunks are in the
        // snapshot, each of PRIORITY kind.
        assertEquals(9, ZoneViewClient.snapshot().kinds().size());
        assertTrue(ZoneViewClient.snapshot().kinds().values().intStream().allMatch(k -> k == ZoneViewClient.PRIORITY));
        ZoneDrawTool.select(ZoneDrawTool.Brush.ERASE);
        // Erasing keeps the brush size from before, so begin and commit with no sample still cover
        // 9 chunks.
        ZoneDrawTool.begin(8, 8);
        ZoneDrawTool.commit();
        assertTrue(Host.OUTPUT.contains("[actionbar] Erased 9 chunks"), Host.OUTPUT.toString());
        // ZoneDrawTool holds its brush state statically, so it is reset here to keep it out of
        // later tests.
        ZoneDrawTool.reset();
    }

    /** The minimap frame buffer gets the marker layers in the map and the edge pins over it; frames render with markers. */
    @Test
    void minimapLayersBound() {
        Host h = Host.boot();
        var minimap = HudMod.INSTANCE.getMinimap();
        assertEquals(6, minimap.getMinimapFBORenderer().getMinimapElementMapRendererHandler().getRenderers().size());   // the radar and the 5 marker layers
        assertEquals(1, minimap.getOverMapRendererHandler().getRenderers().size());
        PmcUnitEntity p = ModEntities.PMCUNIT.get().m_20615_(h.level);
        p.m_6034_(20, 64, 20);
        h.level.m_7967_(p);
        MapMarkers.accept(List.of(marker(h, p)), List.of(), null);
        // The two ticks render frames with a live marker on the layers; the test passes as long as
        // that rendering throws nothing.
        h.tick(2);
        // The entity is removed because the level outlives this test.
        p.m_146870_();
    }

    /** The ribbon keeps units in view plus their lane mates, groups shared keys into spans and puts idle units last. */
    @Test
    void ribbonLayoutGroupsLanes() {
        // Units 1 and 2 have the last flag set; 3 shares key 5 with 2, so it stays as a lane mate,
        // while 4, alone on key 6 without the flag, is dropped.
        RibbonLayout.Result r = RibbonLayout.build(List.of(
                new RibbonLayout.Unit(1, 1, 0, 0L, 0L, 0, false, true),
                new RibbonLayout.Unit(2, 2, 5, 0L, 0L, 0, false, true),
                new RibbonLayout.Unit(3, 3, 5, 0L, 0L, 0, false, false),
                new RibbonLayout.Unit(4, 4, 6, 0L, 0L, 0, false, false)));
        assertEquals(List.of(2, 3, 1), r.units().stream().map(RibbonLayout.Unit::vehicleId).toList());
        // Unit 1, with key 0, is put after the grouped units, at index 2, which idleStart marks as
        // the start of the idle part.
        assertEquals(2, r.idleStart());
        RibbonLayout.Span platoon = r.spans().get(0);
        assertEquals(RibbonLayout.Lane.PLATOON, platoon.lane());
        assertEquals(List.of(2, 3), RibbonLayout.members(r, platoon).stream().map(RibbonLayout.Unit::vehicleId).toList());
    }

    /** Markers follow their live entity between ticks, fall back to the synced point, and paint in their faction colour. */
    @Test
    void unitMarkerFollowsAndPaints() {
        Host h = Host.boot();
        PmcUnitEntity p = ModEntities.PMCUNIT.get().m_20615_(h.level);
        p.m_6034_(5, 64, 5);
        h.level.m_7967_(p);
        h.tick(1);
        VehicleMarker m = marker(h, p);
        p.m_6034_(7, 64, 5);
        h.tick(1); // the client's copy takes the move
        // At partial tick 0.5 the marker sits halfway between the client's previous x of 5 and its
        // new x of 7, which gives 6.
        assertEquals(6.0, MarkerMotion.x(m, 0.5f), 1e-9);
        // A hostile RU marker of unknown kind is expected to paint white once its alpha is forced
        // opaque.
        assertEquals(0xFFFFFFFF, VehicleMarkerPainter.markerColor(new VehicleMarker(m.dimension(), 0, 0, 0, 0f, 0, 0,
                VehicleMarker.Kind.UNKNOWN, CrewFacts.Faction.RU, 0, VehicleMarker.Allegiance.HOSTILE, VehicleMarker.CommandRole.NONE,
                -1, 0, false, VehicleMarker.PlayRole.NONE, -1f, 1f, MarkerTags.NONE, MarkerOrder.NONE)) | 0xFF000000);
        // An own PMC marker takes the PMC faction colour.
        assertEquals(VehicleMarkerPainter.factionColor(CrewFacts.Faction.PMC), VehicleMarkerPainter.markerColor(m));
        VehicleMarkerPainter.paint(new GuiGraphics(), m, 0f, true, MarkerStyle.WORLD_MAP, 0f);
        p.m_146870_();
        h.tick(1);
        // With the entity gone, MarkerMotion falls back to the synced x of 5 copied when the
        // marker was built.
        assertEquals(5.0, MarkerMotion.x(m, 0.5f), 1e-9);
    }

    /**
     * A team base placed in the world reaches the client as the invasion HUD state; its zone marker shows the
     * holder in its crew's faction colour and Dev's team advancing in its scoreboard colour, and goes when the base goes.
     */
    @Test
    void invasionZoneMarkersFromTeamBase() {
        Host h = Host.boot();
        Scoreboard board = h.level.m_6188_();
        PlayerTeam red = board.m_83492_("hud_red");
        PlayerTeam blue = board.m_83492_("hud_blue");
        blue.m_83351_(ChatFormatting.BLUE);
        board.m_6546_("Dev", blue);
        BlockPos pos = new BlockPos(10, 64, 10);
        try {
            h.level.m_46597_(pos, ModBlocks.TEAM_BASE.get().m_49966_());
            TeamBaseBlockEntity base = (TeamBaseBlockEntity) h.level.m_7702_(pos);
            base.setAssignedTeam("hud_red");
            base.setCrewFaction(TankSpawner.TankFaction.RU);
            base.setEnemyTeams(List.of("hud_blue"));
            // The ticks let the base start capturing and its state reach the client as the
            // invasion HUD.
            h.tick(45);
            List<InvasionZoneMarker> markers = ZoneMarkerPainter.markers();
            assertEquals(1, markers.size());
            InvasionZoneMarker m = markers.get(0);
            assertEquals(pos, m.pos());
            assertTrue(m.isBase() && m.capturing() && m.progress() > 0f);
            assertEquals(FactionColors.configArgb(CrewFacts.Faction.RU), m.ownerArgb());
            // The advancing colour is blue's scoreboard colour, as Dev belongs to hud_blue.
            assertEquals(0xFF5555FF, m.conquerArgb());
            // The same list instance is returned while nothing changes, so repeated calls do not
            // rebuild it.
            assertTrue(markers == ZoneMarkerPainter.markers());
            ZoneMarkerPainter.paint(new GuiGraphics(), m, true, MarkerStyle.WORLD_MAP);
            h.level.m_46961_(pos, false);
            h.tick(20);
            // Once the base block is broken and 20 ticks pass, the HUD state is no longer active.
            assertFalse(InvasionHudClient.isActive());
        } finally {
            // The cleanup runs even after a failed assertion: it breaks the block again, removes
            // both teams and clears the HUD state, so the shared level and scoreboard are left as
            // they were found.
            h.level.m_46961_(pos, false);
            board.m_83475_(red);
            board.m_83475_(blue);
            InvasionHudClient.accept(null);
        }
    }

}
