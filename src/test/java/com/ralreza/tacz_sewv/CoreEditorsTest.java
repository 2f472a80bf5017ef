/*
 * Exercises the editor packets and debug commands the way a player triggers them: each test boots
 * a host, sends a packet through NetworkHandler.CHANNEL or types a command, then reads the
 * resulting world data back from host.level. Host.OUTPUT is one growing list of output lines
 * shared by every boot. Each test therefore records its size before acting and checks only the
 * lines added after that point.
 */
package com.ralreza.tacz_sewv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketUpdateTargetStack;
import com.ralreza.tacz_sewv.network.PacketUpdateVehiclePools;
import com.ralreza.tacz_sewv.spawn.TankSpawner.TankFaction;
import com.ralreza.tacz_sewv.util.WorldTargetStack;
import com.ralreza.tacz_sewv.util.WorldVehiclePools;
import com.ralreza.tacz_sewv.util.WorldVehiclePools.Category;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import host.Host;
import org.junit.jupiter.api.Test;

/** The editors' C2S packets and the debug probes, as a player sends or types them. */
class CoreEditorsTest {

    /**
     * Returns the lines appended since index from. Call it after the action so that boot messages
     * and earlier tests' output are never matched.
     */
    private static List<String> said(int from) {
        return Host.OUTPUT.subList(from, Host.OUTPUT.size());
    }

    /** Priorities are cleaned (an entry in both pools stays only in priority) and saved. */
    @Test
    void targetStackSaves() {
        Host host = Host.boot();
        Map<TankFaction, WorldTargetStack.Stack> stacks = new EnumMap<>(TankFaction.class);
        // Priority lists the same group twice and excluded lists it once. The expected result is
        // one priority entry and an empty excluded list, so duplicates collapse and an entry in
        // both lists stays only in priority.
        stacks.put(TankFaction.RU, new WorldTargetStack.Stack(List.of("group:troops", "group:troops"), List.of("group:troops")));
        // Taken before sending, so the action-bar check below sees only the reply to this packet.
        int from = Host.OUTPUT.size();
        NetworkHandler.CHANNEL.sendToServer(new PacketUpdateTargetStack(stacks));
        WorldTargetStack.Stack saved = WorldTargetStack.get(host.level).of(TankFaction.RU);
        assertEquals(List.of("group:troops"), saved.priority());
        assertEquals(List.of(), saved.excluded());
        assertTrue(said(from).stream().anyMatch(l -> l.startsWith("[actionbar]")));
    }

    /** Pools keep valid ids once each, and an empty category clears its pool. */
    @Test
    void vehiclePoolsSave() {
        Host host = Host.boot();
        // Every faction and category is sent as an empty list, so the packet carries a full table
        // and every pool not filled below must end up cleared.
        Map<TankFaction, Map<Category, List<String>>> pools = new EnumMap<>(TankFaction.class);
        for (TankFaction f : TankFaction.values()) {
            Map<Category, List<String>> byCat = new EnumMap<>(Category.class);
            for (Category c : Category.values()) byCat.put(c, List.of());
            pools.put(f, byCat);
        }
        // Two copies of one valid id with an invalid id between them should save as that single
        // id.
        pools.get(TankFaction.US).put(Category.GROUND, List.of("superbwarfare:bmp_2", "Not Valid!", "superbwarfare:bmp_2"));
        NetworkHandler.CHANNEL.sendToServer(new PacketUpdateVehiclePools(pools));
        WorldVehiclePools data = WorldVehiclePools.get(host.level);
        assertEquals(List.of("superbwarfare:bmp_2"), data.list(TankFaction.US, Category.GROUND));
        // This pool is seeded from presets at world creation, so an empty result here proves that
        // an empty category clears the pool rather than leaving the default in place.
        assertEquals(List.of(), data.list(TankFaction.RU, Category.GROUND));
    }

    /** The debug probes report units and cleanup discards what is asked. */
    @Test
    void debugProbesReportAndClean() {
        Host host = Host.boot();
        // Two ticks let the summoned unit settle in the level before the probe counts it.
        host.command("summon simpleenemymod:ru_unit 4 64 4");
        host.tick(2);
        int from = Host.OUTPUT.size();
        host.command("sewv debug pressure");
        assertTrue(said(from).stream().anyMatch(l -> l.contains("ru_unit")), String.join("\n", said(from)));
        host.command("sewv debug cleanup nearby");
        host.tick(1);
        // Counts units near the player that pass the e.m_6084_() filter. The tick after the
        // cleanup command lets the discard take effect, so zero is expected.
        assertEquals(0, host.level.m_6443_(net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit.class,
                host.player.m_20191_().m_82400_(64), e -> e.m_6084_()).size());
    }
}
