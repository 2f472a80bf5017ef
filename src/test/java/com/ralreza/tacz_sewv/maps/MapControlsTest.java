package com.ralreza.tacz_sewv.maps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralreza.tacz_sewv.bridge.IVehiclePatrol;
import com.ralreza.tacz_sewv.client.MapMarkers;
import com.ralreza.tacz_sewv.client.map.FlatMapProjection;
import com.ralreza.tacz_sewv.client.xaero.MapOrderCatalog;
import com.ralreza.tacz_sewv.client.xaero.UnitOrderOption;

import java.util.List;
import java.util.Set;

import host.Host;
import net.minecraft.core.BlockPos;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import net.nekoyuni.SimpleEnemyMod.registry.ModEntities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import xaero.map.WorldMapSession;
import xaero.map.gui.GuiMap;

/** The legend's blank-ground and plotting controls on Xaero's world map (MixinGuiMap). */
class MapControlsTest {
    private final Host h = Host.boot();
    private final PmcUnitEntity a = unit(20, 0), b = unit(40, 10);
    private final GuiMap map = new GuiMap(null, null, WorldMapSession.getCurrentSession().getMapProcessor(), h.client.f_91074_);

    private PmcUnitEntity unit(double x, double z) {
        PmcUnitEntity p = ModEntities.PMCUNIT.get().m_20615_(h.level);
        p.m_6034_(x, 64, z);
        p.setOwner(h.player.m_20148_());
        h.level.m_7967_(p);
        return p;
    }

    /** GUI point of a block, at the stand-in map's zoom of one GUI pixel per block. */
    private int[] at(int x, int z) {
        return new FlatMapProjection(map.getCameraX(), map.getCameraZ(), 1.0, map.f_96543_, map.f_96544_).toScreen(x, z);
    }

    @AfterEach
    void clear() {
        a.m_146870_();
        b.m_146870_();
        MapMarkers.accept(List.of(), List.of(), null);
        h.client.m_91152_(null);
    }

    private void open() {
        MapMarkers.accept(List.of(MapsJobsTest.marker(h, a), MapsJobsTest.marker(h, b)), List.of(), null);
        h.client.m_91152_(map);
    }

    /** A click on a unit selects it, one on empty ground clears; a middle drag selects the units in the box. */
    @Test
    void clickAndBoxSelect() {
        open();
        int[] pa = at(20, 0), pb = at(40, 10);
        h.client.click(pa[0], pa[1]);
        assertEquals(Set.of(a.m_19879_()), MapMarkers.selected());
        h.client.click(pa[0], pa[1] - 40);
        assertTrue(MapMarkers.selected().isEmpty());
        double camX = map.getCameraX();
        assertTrue(map.m_6375_(pa[0] - 5, pa[1] - 5, 2));
        map.m_7979_(pb[0] + 5, pb[1] + 5, 2, 30, 20);
        map.m_6348_(pb[0] + 5, pb[1] + 5, 2);
        assertEquals(Set.of(a.m_19879_(), b.m_19879_()), MapMarkers.selected());
        assertEquals(camX, map.getCameraX(), "the box does not pan");
    }

    /** A left drag with two selected spreads their moves along the line, the nearer end to the nearer unit. */
    @Test
    void lineMoveOfTwo() {
        open();
        MapMarkers.markers().forEach(MapMarkers::addSelected);
        int[] from = at(30, 30), to = at(10, 30);
        h.client.drag(from[0], from[1], to[0], to[1], 0);
        assertEquals(new BlockPos(10, 65, 30), BlockPos.m_274446_(a.getMoveToTarget()));
        assertEquals(new BlockPos(30, 65, 30), BlockPos.m_274446_(b.getMoveToTarget()));
    }

    /** The menu's cruise entry starts plotting at its point: LMB adds nodes, RMB removes one, a second
     *  click on the last node sends the cruise with the plotted nodes. */
    @Test
    void plottedCruise() {
        open();
        MapMarkers.addSelected(MapMarkers.markers().iterator().next());
        MapOrderCatalog.categories(1, -1).stream().filter(c -> c.id().equals("map")).findFirst().orElseThrow()
                .entries().get(0).run().run(new UnitOrderOption.MapClick(0.5, Double.NaN, 30.5, -1));
        int[] n2 = at(30, 30), n3 = at(30, 0), stray = at(-20, -20);
        h.client.click(n2[0], n2[1]);
        h.client.click(stray[0], stray[1]);
        h.client.click(n3[0], n3[1]);
        h.client.click(stray[0], stray[1], 1);
        assertTrue(MapScreenJobsTest.frame(map, 5, 5).text.contains("Add node"));
        int lines = Host.OUTPUT.size();
        h.client.click(n3[0], n3[1]);
        assertEquals(List.of("[chat] [Cruise ×1] 1 units cruising"), Host.OUTPUT.subList(lines, Host.OUTPUT.size()));
        assertEquals(List.of(new BlockPos(0, 65, 30), new BlockPos(30, 65, 30), new BlockPos(30, 65, 0)),
                ((IVehiclePatrol) a).sewv$getCruiseRoute());
    }
}
