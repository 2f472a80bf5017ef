package com.ralreza.tacz_sewv.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralreza.tacz_sewv.client.gui.PoolEditorScreen;
import com.ralreza.tacz_sewv.spawn.TankSpawner.TankFaction;
import com.ralreza.tacz_sewv.util.WorldVehiclePools;
import com.ralreza.tacz_sewv.util.WorldVehiclePools.Category;

import java.util.List;
import java.util.Map;

import host.Host;
import org.junit.jupiter.api.Test;

/** The vehicle pool editor on the stand-in client. */
class PoolEditorTest {

    /** /sewv pooleditor opens the world's pools; an add to RU and a remove from US are saved, and a reopen shows them. */
    @Test
    void poolEditorEditsSavesAndReopens() throws Exception {
        Host h = Host.boot();
        assertEquals(1, h.command("sewv pooleditor"));
        h.tick(1);
        assertTrue(h.client.f_91080_ instanceof PoolEditorScreen, String.valueOf(h.client.f_91080_));
        assertTrue(h.click("Add")); // RU Ground: the top candidate
        assertTrue(h.click("US"));
        h.client.click(100, 97, 0); // the first row of US Ground
        assertTrue(h.click("Remove"));
        assertTrue(h.click("Save"));
        assertNull(h.client.f_91080_);
        assertTrue(Host.OUTPUT.contains("[actionbar] Vehicle pools saved"), Host.OUTPUT.toString());
        WorldVehiclePools data = WorldVehiclePools.get(h.level);
        List<String> ru = data.list(TankFaction.RU, Category.GROUND);
        assertEquals(2, ru.size(), ru.toString());
        assertEquals("superbwarfare:bmp_2", ru.get(0));
        assertEquals(List.of(), data.list(TankFaction.US, Category.GROUND));

        assertEquals(1, h.command("sewv pooleditor"));
        h.tick(1);
        var pools = PoolEditorScreen.class.getDeclaredField("pools");
        pools.setAccessible(true);
        Map<?, ?> shown = (Map<?, ?>) pools.get(h.client.f_91080_);
        assertEquals(ru, ((Map<?, ?>) shown.get(TankFaction.RU)).get(Category.GROUND));
        assertEquals(List.of(), ((Map<?, ?>) shown.get(TankFaction.US)).get(Category.GROUND));
    }

    /** Presets: replace puts the installed Superb Warfare pack's curated RU Ground pool back over an added id. */
    @Test
    void presetReplaceAppliesInstalledPack() {
        Host h = Host.boot();
        assertEquals(1, h.command("sewv pooleditor"));
        h.tick(1);
        assertTrue(h.click("Add"));
        assertTrue(h.click("Presets: replace"));
        assertTrue(h.click("Save"));
        assertEquals(List.of("superbwarfare:bmp_2"), WorldVehiclePools.get(h.level).list(TankFaction.RU, Category.GROUND));
    }

    /** A player who is not an operator is refused the editor. */
    @Test
    void nonOpRefused() {
        Host h = Host.boot();
        h.server.m_6846_().m_5750_(h.player.m_36316_());
        assertEquals(0, h.command("sewv pooleditor"));
        h.tick(1);
        assertNull(h.client.f_91080_);
        assertTrue(Host.OUTPUT.stream().anyMatch(l -> l.contains("Only operators can open this editor")), Host.OUTPUT.toString());
    }
}
