/*
 * Tests the quick command wheel on the client: opening and closing it by key and clicks, which
 * units a command would target, per-order choices and scales, and the select category built from
 * map markers. Helpers spawn PMC units, build own-side markers for them and click a wedge by its
 * angle. clear runs after each test and drops the selection, markers, open screen and any PMC
 * within 200 blocks of the player, so none of them carry into the next test.
 */
package com.ralreza.tacz_sewv.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralreza.tacz_sewv.client.radial.FieldChoice;
import com.ralreza.tacz_sewv.client.radial.OrderScales;
import com.ralreza.tacz_sewv.client.radial.QuickCommandWheelScreen;
import com.ralreza.tacz_sewv.client.radial.WheelScope;
import com.ralreza.tacz_sewv.command.quick.QuickCommandRegistry;
import com.ralreza.tacz_sewv.map.MarkerOrder;
import com.ralreza.tacz_sewv.map.MarkerTags;
import com.ralreza.tacz_sewv.map.VehicleMarker;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketMinePool;

import java.util.List;

import host.Host;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.network.PacketDistributor;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import net.nekoyuni.SimpleEnemyMod.registry.ModEntities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The command wheel jobs on the stand-in client. */
class WheelJobsTest {

    @AfterEach
    void clear() {
        TdtSelection.deselectAll();
        MapMarkers.accept(List.of(), List.of(), null);
        // Boots again to get the host to clean up; the test methods call the same boot.
        Host h = Host.boot();
        h.client.m_91152_(null);
        // The player's box is grown by 200 in each direction, so units spawned up to 100 blocks
        // away are caught.
        for (PmcUnitEntity p : h.level.m_45976_(PmcUnitEntity.class, h.player.m_20191_().m_82400_(200))) p.m_146870_();
    }

    /**
     * Spawns a PMC at y 64; an owned one carries the player's UUID as owner, which is what the
     * scope test tells apart.
     */
    static PmcUnitEntity pmc(Host h, double x, double z, boolean owned) {
        PmcUnitEntity p = ModEntities.PMCUNIT.get().m_20615_(h.level);
        p.m_6034_(x, 64, z);
        if (owned) p.setOwner(h.player.m_20148_());
        h.level.m_7967_(p);
        return p;
    }

    static VehicleMarker marker(Host h, PmcUnitEntity p, VehicleMarker.Kind kind, int platoon) {
        // The entity id is passed twice, with PMC faction and own allegiance; every other field is
        // a neutral default, so only kind and platoon vary between markers.
        return new VehicleMarker(h.level.m_46472_(), p.m_20185_(), 64, p.m_20189_(), 0f, p.m_19879_(), p.m_19879_(), kind,
                com.ralreza.tacz_sewv.crew.CrewFacts.Faction.PMC, 0, VehicleMarker.Allegiance.OWN, VehicleMarker.CommandRole.NONE,
                -1, platoon, false, VehicleMarker.PlayRole.NONE, -1f, 1f, MarkerTags.NONE, MarkerOrder.NONE);
    }

    /** Clicks wedge i of n on the open wheel. */
    static void clickWedge(Screen s, int i, int n, int button) {
        // Wedge 0 sits straight up at -90 degrees, and each next wedge turns clockwise by 360/n on
        // screen, where y grows downward; for example, wedge 1 of 4 lies at 0 degrees, to the
        // right.
        double a = i * 2 * Math.PI / n - Math.PI / 2;
        // Clicks 80 pixels from the screen centre along that angle.
        s.m_6375_(s.f_96543_ / 2.0 + Math.cos(a) * 80, s.f_96544_ / 2.0 + Math.sin(a) * 80, button);
    }

    /** The wheel key opens the wheel from the registry's root wedges; it renders, a category opens, right-click backs out and closes. */
    @Test
    void wheelOpensRendersAndCloses() {
        Host h = Host.boot();
        assertTrue(h.pressKey("quick_command_wheel"));
        Screen s = h.client.f_91080_;
        assertTrue(s instanceof QuickCommandWheelScreen, String.valueOf(s));
        int n = QuickCommandRegistry.rootWedges().size();
        // Clicking a category keeps the same screen object open, as the identity check below
        // requires.
        clickWedge(s, 0, n, 0);
        h.tick(2);
        assertTrue(h.client.f_91080_ == s);
        // Two right-clicks: the first backs out of the category, the second closes the wheel.
        s.m_6375_(0, 0, 1);
        s.m_6375_(0, 0, 1);
        assertNull(h.client.f_91080_);
    }

    /** Without a selection the scope is own live units nearby; with one, the selection. */
    @Test
    void scopeIsNearbyOwnUnitsOrSelection() {
        Host h = Host.boot();
        PmcUnitEntity near = pmc(h, 5, 5, true);
        // The unowned unit and the owned one 100 blocks away are both left out of the default
        // scope; only the nearby owned unit remains.
        pmc(h, 6, 6, false);
        PmcUnitEntity far = pmc(h, 100, 0, true);
        h.tick(1);
        assertEquals(List.of(near.m_19879_()), WheelScope.units("quick_hold", null));
        // Without a selection, emptyKey returns the need-units key; once a unit is selected, it
        // returns its argument unchanged.
        assertEquals("message.tacz_sewv.quick_command.need_units", WheelScope.emptyKey("x"));
        TdtSelection.select(far.m_19879_());
        assertEquals(List.of(far.m_19879_()), WheelScope.units("quick_hold", null));
        assertEquals("x", WheelScope.emptyKey("x"));
    }

    /** The mine pool packet feeds the minefield choice; scales step in granules and clamp. */
    @Test
    void perLeafChoicesStepAndClamp() {
        Host h = Host.boot();
        // Two mine ids give the minefield choice something to step through; after one step the
        // concrete id must change and end in one of those ids or in auto.
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> h.player), new PacketMinePool(List.of("x:mine_a", "x:mine_b")));
        h.tick(1);
        String before = FieldChoice.concreteId("quick_minefield");
        assertTrue(FieldChoice.step("quick_minefield", 1));
        String after = FieldChoice.concreteId("quick_minefield");
        assertTrue(after.startsWith("quick_minefield:") && !after.equals(before), before + " -> " + after);
        assertTrue(after.endsWith("x:mine_a") || after.endsWith("x:mine_b") || after.endsWith("auto"), after);
        OrderScales.Scale alt = OrderScales.forPipeline("quick_takeoff");
        // Ten steps up reach 50; a further step with the third argument true then returns false,
        // while a step down succeeds and lands on 45, so one step is 5.
        for (int i = 0; i < 10; i++) OrderScales.step(alt, 1, false);
        assertEquals(50, OrderScales.get(alt));
        assertFalse(OrderScales.step(alt, 1, true));
        assertTrue(OrderScales.step(alt, -1, false));
        assertEquals(45, OrderScales.get(alt));
    }

    /** The select category lists platoon and kind leaves; a click toggles the group in the selection. */
    @Test
    void selectCategoryTogglesGroups() {
        Host h = Host.boot();
        PmcUnitEntity a = pmc(h, 4, 4, true);
        MapMarkers.accept(List.of(marker(h, a, VehicleMarker.Kind.INFANTRY, 0xFF0000)), List.of(), null);
        assertTrue(h.pressKey("quick_command_wheel"));
        Screen s = h.client.f_91080_;
        // n counts the registry's root wedges plus the select category, which is clicked as the
        // last wedge.
        int n = QuickCommandRegistry.rootWedges().size() + 1;
        clickWedge(s, n - 1, n, 0);          // the select category
        // The opened category has two leaves, platoon first and kind second, both covering the
        // same unit, so the second click removes what the first one added.
        clickWedge(s, 0, 2, 0);              // its platoon leaf
        assertEquals(List.of(a.m_19879_()), List.copyOf(TdtSelection.selected()));
        clickWedge(s, 1, 2, 0);              // the kind leaf toggles the same unit off
        assertTrue(TdtSelection.selected().isEmpty());
        h.tick(1);
    }
}
