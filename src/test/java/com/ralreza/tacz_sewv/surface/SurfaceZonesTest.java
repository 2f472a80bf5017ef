/*
 * Covers spawn-zone marks and how they gate chunks and units, the live zone viewer, the doctrine,
 * relight and zone commands, the weapon pack tables and structure ownership. Tests that change
 * config switches or chunk marks in SpawnZoneData restore them in finally blocks. Chunk
 * coordinates come from block coordinates shifted right by 4, and command tests read Host.OUTPUT
 * lines in the order the commands were issued.
 */
package com.ralreza.tacz_sewv.surface;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralreza.tacz_sewv.client.zone.ZoneViewClient;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.loadout.WeaponPackPresets;
import com.ralreza.tacz_sewv.spawn.TankSpawner.TankFaction;
import com.ralreza.tacz_sewv.worldgen.StructureOwner;
import com.ralreza.tacz_sewv.zone.SpawnZoneData;
import com.ralreza.tacz_sewv.zone.SpawnZones;
import com.ralreza.tacz_sewv.zone.ZoneGeometry;
import com.ralreza.tacz_sewv.zone.ZoneType;

import host.Host;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import org.junit.jupiter.api.Test;

/** SURFACE spawn zones, commands and data tables. */
class SurfaceZonesTest {

    /** Marked chunks rule spawns; in a priority-only world neutral chunks refuse; snapping finds a priority chunk. */
    @Test
    void spawnZoneRules() {
        Host h = Host.boot();
        SpawnZoneData data = SpawnZoneData.get(h.level);
        SewvConfig.ZONES_ENABLED.set(true);
        try {
            data.setManual(40, 40, ZoneType.NOZONE);
            data.setManual(41, 40, ZoneType.PRIORITY);
            // 645 >> 4 is 40, so this block lies in chunk 40, 40, which was just marked NOZONE.
            assertEquals(ZoneType.NOZONE, SpawnZones.typeAt(h.level, new BlockPos(645, 64, 645)));
            assertFalse(SpawnZones.allowsChunk(h.level, 40, 40));
            // Chunk 42, 40 is unmarked and allowed while spawning is not limited to priority
            // chunks.
            assertTrue(SpawnZones.allowsChunk(h.level, 42, 40));
            SewvConfig.ONLY_SPAWN_IN_PRIORITIZATION.set(true);
            assertFalse(SpawnZones.allowsChunk(h.level, 42, 40));
            // Snapping within 2 from chunk 40, a no-spawn chunk, must land in chunk 41, the
            // priority neighbour marked above.
            BlockPos snapped = SpawnZones.snapToAllowed(h.level, new BlockPos(645, 64, 645), 2);
            assertEquals(41, snapped.m_123341_() >> 4);
        } finally {
            SewvConfig.ONLY_SPAWN_IN_PRIORITIZATION.set(false);
            SewvConfig.ZONES_ENABLED.set(false);
            // The null first argument and the predicate on z == 40 remove the marks this test set
            // in row 40.
            data.clearManual(null, k -> ZoneGeometry.z(k) == 40);
        }
    }

    /** A unit summoned into a no-spawn chunk does not join; one next door does. */
    @Test
    void unitJoinGate() {
        Host h = Host.boot();
        SpawnZoneData data = SpawnZoneData.get(h.level);
        SewvConfig.ZONES_ENABLED.set(true);
        AABB area = new AABB(-660, 60, -640, -620, 70, -620);
        try {
            data.setManual(-40, -40, ZoneType.NOZONE);
            // -632 >> 4 is -40, so this unit is summoned into the no-spawn chunk -40, -40 and must
            // not join.
            h.command("summon simpleenemymod:ru_unit -632 64 -632");
            assertTrue(h.level.m_45976_(AbstractUnit.class, area).isEmpty());
            // -648 >> 4 is -41, the neighbouring unmarked chunk, so this unit joins. The box spans
            // both summon points.
            h.command("summon simpleenemymod:ru_unit -648 64 -632");
            assertEquals(1, h.level.m_45976_(AbstractUnit.class, area).size());
        } finally {
            SewvConfig.ZONES_ENABLED.set(false);
            // The chunk is reset to NEUTRAL rather than cleared, and the box is swept so no unit
            // is left over.
            data.setManual(-40, -40, ZoneType.NEUTRAL);
            h.level.m_45976_(AbstractUnit.class, area).forEach(u -> u.m_146870_());
        }
    }

    /** An opened op view receives the zone layers, and a new mark within about a second. */
    @Test
    void zoneViewerStream() {
        Host h = Host.boot();
        SpawnZoneData data = SpawnZoneData.get(h.level);
        try {
            ZoneViewClient.openView();
            assertEquals("minecraft:overworld", ZoneViewClient.snapshot().dimension());
            data.setManual(3, -7, ZoneType.PRIORITY);
            // 21 ticks is just over a second at 20 ticks per second, enough for the mark made
            // after opening the view to reach the snapshot.
            h.tick(21);
            assertEquals(ZoneViewClient.PRIORITY, ZoneViewClient.snapshot().kinds().get(ZoneGeometry.pack(3, -7)));
        } finally {
            ZoneViewClient.closeView();
            data.setManual(3, -7, ZoneType.NEUTRAL);
        }
    }

    /** An op sets Dev's doctrine, shows it, and a value out of range is refused. */
    @Test
    void doctrineCommand() {
        Host h = Host.boot();
        Host.OUTPUT.clear();
        h.command("doctrine set Dev 1,2 3 4 5 -1 -2 -3");
        h.command("doctrine show");
        h.command("doctrine set Dev 6 0 0 0 0 0 0 0");
        assertEquals("[feedback] Doctrine of Dev set", Host.OUTPUT.get(0));
        // The shown doctrine starts with aggression +1 and preservation +2, the first two values
        // set above.
        assertTrue(Host.OUTPUT.get(1).startsWith("[feedback] Dev's doctrine: aggression +1, preservation +2"), Host.OUTPUT.get(1));
        assertEquals("[error] Give 8 values from -5 to 5, separated by commas or spaces", Host.OUTPUT.get(2));
    }

    /** /sewv relight streams its chunk square over several ticks and reports when done. */
    @Test
    void relightCommand() {
        Host h = Host.boot();
        Host.OUTPUT.clear();
        h.command("sewv relight 1");
        // A radius of 1 covers 2 * 1 + 1 = 3 chunks on each side, which gives 3x3.
        assertEquals("[feedback] Relighting 3x3 chunks around you...", Host.OUTPUT.get(0));
        h.tick(1);
        // One tick in, only the start line exists. The done line appears within the next 10 ticks.
        assertEquals(1, Host.OUTPUT.size());
        h.tick(10);
        assertTrue(Host.OUTPUT.get(1).startsWith("[feedback] Relight done: rechecked "), String.valueOf(Host.OUTPUT));
    }

    /** Dev marks his chunk, a repeat is unchanged, a wrong removal fails, and the debug scope clears marks. */
    @Test
    void zoneCommands() {
        Host h = Host.boot();
        Host.OUTPUT.clear();
        h.command("sewv zones add prioritization");
        // "priority" names the same type as "prioritization", so this second mark is reported as
        // already present.
        h.command("sewv zones add priority");
        h.command("sewv zones remove nozone");
        h.command("sewv debug removeSpawnZones everywhere");
        // Only the mark on chunk 0, 0 made above is cleared, so the chunk then reads NEUTRAL.
        h.command("sewv debug removeSpawnZones nearby");
        assertEquals(java.util.List.of(
                "[feedback] Marked chunk 0, 0 as prioritization",
                "[feedback] Chunk 0, 0 is already marked as prioritization",
                "[error] Chunk 0, 0 is not marked as no-spawn zone",
                "[error] Unknown scope: everywhere"), Host.OUTPUT.subList(0, 4));
        assertTrue(Host.OUTPUT.get(4).startsWith("[feedback] Cleared 1 zone marks ("), Host.OUTPUT.get(4));
        assertEquals(ZoneType.NEUTRAL, SpawnZoneData.get(h.level).type(0, 0));
    }

    /** Each pack has a table per faction; allIds merges them without repeats. */
    @Test
    void weaponPackPresets() {
        for (WeaponPackPresets.Pack pack : WeaponPackPresets.Pack.values()) {
            assertEquals(Set.of(TankFaction.values()), WeaponPackPresets.tables(pack).keySet());
        }
        var tacz = WeaponPackPresets.allIds(WeaponPackPresets.Pack.TACZ_DEFAULT);
        assertTrue(tacz.contains("tacz:ak47"));
        // The size of allIds must equal the number of distinct ids across all faction tables, so
        // an id shared by two tables counts once.
        assertEquals(WeaponPackPresets.tables(WeaponPackPresets.Pack.TACZ_DEFAULT).values().stream()
                .flatMap(java.util.List::stream).distinct().count(), tacz.size());
    }

    /** A template's path names its faction; an explicit owner wins; RU+US is settled by the seed. */
    @Test
    void structureOwner() {
        assertEquals(TankFaction.RU, StructureOwner.tokenOf("structures/RU/OilField.nbt"));
        // A name that contains both ru and us yields no single faction.
        assertNull(StructureOwner.tokenOf("camp_ru_us"));
        assertEquals(TankFaction.PMC, StructureOwner.tokenOf("pmc_camp"));
        assertEquals(TankFaction.PMC, StructureOwner.resolve(TankFaction.PMC, Set.of(TankFaction.RU), 1));
        long seed = StructureOwner.seed(42, 7, 9);
        var both = Set.of(TankFaction.RU, TankFaction.US);
        // The same seed must always resolve the RU and US pair to the same owner.
        assertEquals(StructureOwner.resolve(null, both, seed), StructureOwner.resolve(null, both, seed));
        assertNull(StructureOwner.resolve(null, Set.of(), seed));
    }
}
