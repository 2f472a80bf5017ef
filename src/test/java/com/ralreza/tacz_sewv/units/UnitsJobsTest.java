package com.ralreza.tacz_sewv.units;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.init.ModItems;
import com.ralreza.tacz_sewv.bridge.IHullRadio;
import com.ralreza.tacz_sewv.client.RadioFlagsClient;
import com.ralreza.tacz_sewv.client.TdtScreen;
import com.ralreza.tacz_sewv.client.skin.VehicleSkinClient;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.crew.CrewFacts;
import com.ralreza.tacz_sewv.crew.NpcNvg;
import com.ralreza.tacz_sewv.crew.PmcVoices;
import com.ralreza.tacz_sewv.crew.RadioQueue;
import com.ralreza.tacz_sewv.crew.VehicleAccess;
import com.ralreza.tacz_sewv.crew.Veterancy;
import com.ralreza.tacz_sewv.crew.VoicePreference;
import com.ralreza.tacz_sewv.entity.ai.support.DroneControl;
import com.ralreza.tacz_sewv.entity.client.pmc_commander.PmcCommanderModelLayers;
import com.ralreza.tacz_sewv.entity.unit.RuMedicEntity;
import com.ralreza.tacz_sewv.entity.unit.UsEngineerEntity;
import com.ralreza.tacz_sewv.loadout.LoadoutManager;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketFetchWebLogo;
import com.ralreza.tacz_sewv.notify.RadioNet;
import com.ralreza.tacz_sewv.skin.VehicleSkinSupport;
import com.ralreza.tacz_sewv.skin.WebLogoCache;
import com.ralreza.tacz_sewv.spawn.InfantrySpawner;
import com.ralreza.tacz_sewv.spawn.SpawnDeny;
import com.ralreza.tacz_sewv.spawn.TankSpawner;
import com.sun.net.httpserver.HttpServer;
import host.Host;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.RUunitEntity;
import net.nekoyuni.SimpleEnemyMod.registry.ModEntities;
import org.junit.jupiter.api.Test;

/** The UNITS jobs, each through the mod as TaczSewv joins it on the stand-in host. */
class UnitsJobsTest {

    /** The support units are summonable, armed by role, and keep their flags in NBT. */
    @Test
    void supportUnitsSpawnArmedAndKeepFlags() {
        Host h = Host.boot();
        h.command("summon tacz_sewv:ru_medic 3 64 3");
        h.command("summon tacz_sewv:us_engineer 5 64 3");
        AABB box = new AABB(0, 60, 0, 8, 70, 8);
        RuMedicEntity medic = h.level.m_45976_(RuMedicEntity.class, box).get(0);
        UsEngineerEntity eng = h.level.m_45976_(UsEngineerEntity.class, box).get(0);
        assertTrue(DefaultAttributes.m_22301_(medic.m_6095_()));
        assertEquals(ModItems.MEDICAL_KIT.get(), medic.m_21205_().m_41720_());
        medic.sewv$setTreating(true);
        eng.m_20088_().m_135381_(UsEngineerEntity.DRONE_CONTROL_LOCKED, true);
        RuMedicEntity medic2 = (RuMedicEntity) medic.m_6095_().m_20615_(h.level);
        medic2.m_20258_(medic.m_20240_(new CompoundTag()));
        assertTrue(medic2.sewv$isTreating());
        UsEngineerEntity eng2 = (UsEngineerEntity) eng.m_6095_().m_20615_(h.level);
        eng2.m_20258_(eng.m_20240_(new CompoundTag()));
        h.level.m_7967_(eng2);
        assertTrue(DroneControl.isLocked(eng2));
    }

    /** One unit lands on the ground within the scatter; unloaded ground gives none. */
    @Test
    void infantrySpawnerPlacesOnLoadedGround() {
        Host h = Host.boot();
        AbstractUnit unit = InfantrySpawner.spawn(h.level, new BlockPos(10, 90, 10), TankSpawner.TankFaction.RU, null, 3);
        assertTrue(unit instanceof RUunitEntity && unit.m_6084_());
        assertEquals(64.0, unit.m_20186_(), 1e-9);
        assertTrue(Math.abs(unit.m_20185_() - 10.5) <= 3 && Math.abs(unit.m_20189_() - 10.5) <= 3);
        assertNull(InfantrySpawner.spawn(h.level, new BlockPos(5000, 64, 5000), TankSpawner.TankFaction.US, null, 3));
    }

    /** A placement miss latches space, then water, then unloaded; cleared, the text is generic. */
    @Test
    void spawnRefusalNamesItsReason() {
        Host h = Host.boot();
        SpawnDeny.clear();
        assertEquals("Could not spawn", SpawnDeny.component().getString());
        SpawnDeny.placementMiss(h.level, BlockPos.f_121853_, true, true, false);
        assertEquals("Could not spawn: not enough space", SpawnDeny.component().getString());
        SpawnDeny.placementMiss(h.level, BlockPos.f_121853_, false, true, false);
        assertEquals("Could not spawn: water", SpawnDeny.component().getString());
        SpawnDeny.placementMiss(h.level, BlockPos.f_121853_, false, false, false);
        assertEquals("Could not spawn: chunk not loaded", SpawnDeny.component().getString());
        SpawnDeny.clear();
    }

    /** A gunner's hit is called out at once, and a crew death then waits its turn on the hull's radio. */
    @Test
    void crewRadioCallsHitsAndCrewDeaths() {
        Host h = Host.boot();
        VehicleEntity hull = (VehicleEntity) com.atsuishio.superbwarfare.init.ModEntities.BMP_2.get().m_20615_(h.level);
        hull.m_6034_(4, 64, 4);
        h.level.m_7967_(hull);
        AbstractUnit driver = ModEntities.RUUNIT.get().m_20615_(h.level);
        AbstractUnit gunner = ModEntities.RUUNIT.get().m_20615_(h.level);
        AbstractUnit target = ModEntities.USUNIT.get().m_20615_(h.level);
        for (AbstractUnit u : List.of(driver, gunner, target)) { u.m_6034_(4, 64, 8); h.level.m_7967_(u); }
        assertTrue(driver.m_7998_(hull, true) && gunner.m_7998_(hull, true));
        RadioQueue radio = ((IHullRadio) hull).sewv$radio();
        target.m_6469_(h.level.m_269111_().m_269333_(gunner), 1.0f);
        assertTrue(radio.isEmpty()); // the hit line went on air at once
        gunner.m_6469_(h.level.m_269111_().m_269264_(), 1000.0f);
        assertFalse(radio.isEmpty()); // crew down waits for the air to clear
        h.tick(200);
        assertTrue(radio.isEmpty());
    }

    /** A hull stamped for another owner refuses Dev, who is told why; his own stamp lets him in. */
    @Test
    void foreignHullRefusesMount() {
        Host h = Host.boot();
        VehicleEntity hull = (VehicleEntity) com.atsuishio.superbwarfare.init.ModEntities.BMP_2.get().m_20615_(h.level);
        hull.m_6034_(2, 64, 2);
        h.level.m_7967_(hull);
        hull.getPersistentData().m_128362_(VehicleAccess.TAG_OWNER, UUID.randomUUID());
        Host.OUTPUT.clear();
        assertFalse(h.player.m_7998_(hull, false));
        assertTrue(Host.OUTPUT.contains("[actionbar] This vehicle is not yours"), Host.OUTPUT.toString());
        hull.getPersistentData().m_128362_(VehicleAccess.TAG_OWNER, h.player.m_20148_());
        assertTrue(h.player.m_7998_(hull, false));
    }

    /** One line on the air, a pending line per slot, higher tiers first and evicting, gaps and expiry. */
    @Test
    void radioQueueOrdersTiersAndExpires() {
        List<Integer> played = new ArrayList<>();
        RadioQueue.Sink sink = new RadioQueue.Sink() {
            public boolean ready(Object ctx, int tier) { return true; }
            public int play(Object ctx, int line, Object data) { played.add(line); return 20; }
        };
        RadioQueue q = new RadioQueue();
        assertTrue(q.offer(0, 1, 1, RadioQueue.SOFT, null, null, sink));   // plays at once, busy until 20
        assertFalse(q.offer(5, 1, 1, RadioQueue.URGENT, null, null, sink)); // same group on air
        assertTrue(q.offer(5, 2, 2, RadioQueue.SOFT, null, null, sink));
        assertTrue(q.offer(5, 3, 3, RadioQueue.HARD, null, null, sink));
        assertTrue(q.offer(5, 4, 4, RadioQueue.URGENT, null, null, sink));  // evicts the soft line
        assertFalse(q.offer(5, 5, 5, RadioQueue.SOFT, null, null, sink));   // full, equal-or-lower tier
        q.drain(21, null, sink);                                            // urgent gap 2: not yet
        q.drain(22, null, sink);
        assertEquals(List.of(1, 4), played);
        q.drain(200, null, sink);                                           // hard line waited past 100
        assertTrue(q.isEmpty());
        assertEquals(List.of(1, 4), played);
    }

    /** An owned PMC earns 3 XP per kill of an enemy, none for killing its own side. */
    @Test
    void veterancyCreditsOwnedPmcKills() {
        Host h = Host.boot();
        PmcUnitEntity pmc = ModEntities.PMCUNIT.get().m_20615_(h.level);
        PmcUnitEntity mate = ModEntities.PMCUNIT.get().m_20615_(h.level);
        AbstractUnit enemy = ModEntities.RUUNIT.get().m_20615_(h.level);
        for (AbstractUnit u : List.of(pmc, mate, enemy)) { u.m_6034_(6, 64, 6); h.level.m_7967_(u); }
        pmc.setOwner(h.player.m_20148_());
        mate.setOwner(h.player.m_20148_());
        enemy.m_6469_(h.level.m_269111_().m_269333_(pmc), 1000.0f);
        assertEquals(3, Veterancy.xp(pmc));
        mate.m_6469_(h.level.m_269111_().m_269333_(pmc), 1000.0f);
        assertEquals(3, Veterancy.xp(pmc));
    }

    /** A PMC crew that survives a hit earns 1 XP; a PMC that destroys a crewed enemy hull earns 6. */
    @Test
    void veterancyCreditsHullFights() {
        Host h = Host.boot();
        PmcUnitEntity pmc = ModEntities.PMCUNIT.get().m_20615_(h.level);
        AbstractUnit enemy = ModEntities.RUUNIT.get().m_20615_(h.level);
        for (AbstractUnit u : List.of(pmc, enemy)) { u.m_6034_(-6, 64, 16); h.level.m_7967_(u); }
        pmc.setOwner(h.player.m_20148_());
        VehicleEntity ours = com.atsuishio.superbwarfare.init.ModEntities.LAV_150.get().m_20615_(h.level);
        VehicleEntity theirs = com.atsuishio.superbwarfare.init.ModEntities.LAV_150.get().m_20615_(h.level);
        for (VehicleEntity v : List.of(ours, theirs)) { v.m_6034_(-6, 64, 20); h.level.m_7967_(v); }
        assertTrue(pmc.m_7998_(ours, true));
        assertTrue(enemy.m_7998_(theirs, true));
        ours.m_6469_(h.level.m_269111_().m_269333_(enemy), 1.0f);
        assertEquals(1, Veterancy.xp(pmc));
        pmc.m_8127_();
        theirs.m_6469_(h.level.m_269111_().m_269333_(pmc), 100000.0f);
        assertEquals(7, Veterancy.xp(pmc));
    }

    /** A player's PMC voice is kept per player; unknown keys and "pmc" fall back to the default. */
    @Test
    void pmcVoicePreferencePerPlayer() {
        Host h = Host.boot();
        VoicePreference.set(h.player, "pmc_de");
        assertEquals("pmc_de", VoicePreference.get(h.server, h.player.m_20148_()));
        VoicePreference.set(h.player, "klingon");
        assertEquals(PmcVoices.DEFAULT, VoicePreference.get(h.player));
        assertEquals(20, PmcVoices.ALL.size());
    }

    /** A unit spawning at night may be issued a listed night-vision item on its head, rolled once. */
    @Test
    void nightVisionIssuedAtNightOnce() {
        Host h = Host.boot();
        SewvConfig.NVG_SPAWN_CHANCE.set(1.0);
        SewvConfig.NVG_ELIGIBLE_ITEMS.set(List.of("superbwarfare:medical_kit"));
        try {
            AbstractUnit day = ModEntities.RUUNIT.get().m_20615_(h.level);
            h.level.m_8615_(1000);
            h.level.m_7967_(day); // spawns by day
            h.level.m_8615_(18000);
            NpcNvg.issue(day); // already rolled
            assertTrue(day.m_6844_(EquipmentSlot.HEAD).m_41619_());
            AbstractUnit night = ModEntities.RUUNIT.get().m_20615_(h.level);
            h.level.m_7967_(night);
            assertEquals(ModItems.MEDICAL_KIT.get(), night.m_6844_(EquipmentSlot.HEAD).m_41720_());
        } finally {
            SewvConfig.NVG_SPAWN_CHANCE.set(0.3);
            SewvConfig.NVG_ELIGIBLE_ITEMS.set(List.of());
            h.level.m_8615_(0);
        }
    }

    /** An RU unit spawning is issued a gun from its faction's loadout pool. */
    @Test
    void spawnedUnitIssuedPoolWeapon() {
        Host h = Host.boot();
        reloadLoadouts("{\"sbw_share\": 1.0, \"sbw\": [{\"gun\": \"tacz:modern_kinetic_gun\"}]}");
        AbstractUnit ru = ModEntities.RUUNIT.get().m_20615_(h.level);
        ru.m_6034_(3, 64, 3);
        h.level.m_7967_(ru);
        assertEquals(com.tacz.guns.init.ModItems.MODERN_KINETIC_GUN, ru.m_21205_().m_41720_());
    }

    /** Reloads the loadout tables from one data file, {@code sewv_loadouts/ru.json}. */
    private static void reloadLoadouts(String ru) {
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(event);
        ResourceManager pack = new ResourceManager() {
            @Override public Set<String> m_7187_() { return Set.of("test"); }
            @Override public Optional<Resource> m_213713_(ResourceLocation id) { return Optional.empty(); }
            @Override public Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter) {
                return Map.of(new ResourceLocation("test", folder + "/ru.json"),
                        new Resource("test", () -> new ByteArrayInputStream(ru.getBytes(StandardCharsets.UTF_8))));
            }
        };
        for (PreparableReloadListener l : event.getListeners()) if (l instanceof LoadoutManager) l.reload(pack);
    }

    /** The first unit aboard dresses the hull in its side's skin, synced to the client; later riders do not. */
    @Test
    void firstRiderSkinsHull() {
        Host h = Host.boot();
        SewvConfig.VEHICLE_SKIN_MOUNT_CHANCE.set(1.0);
        try {
            VehicleEntity hull = (VehicleEntity) com.atsuishio.superbwarfare.init.ModEntities.BMP_2.get().m_20615_(h.level);
            hull.m_6034_(4, 64, 4);
            h.level.m_7967_(hull);
            AbstractUnit ru = ModEntities.RUUNIT.get().m_20615_(h.level);
            AbstractUnit us = ModEntities.USUNIT.get().m_20615_(h.level);
            for (AbstractUnit u : List.of(ru, us)) { u.m_6034_(4, 64, 6); h.level.m_7967_(u); }
            assertTrue(ru.m_7998_(hull, true) && us.m_7998_(hull, true));
            h.tick(1);
            assertEquals(CrewFacts.Faction.RU, VehicleSkinSupport.get(hull));
            assertEquals(CrewFacts.Faction.RU, VehicleSkinClient.get(hull.m_19879_()).faction());
        } finally {
            SewvConfig.VEHICLE_SKIN_MOUNT_CHANCE.set(0.5);
        }
    }

    /** A web logo URL on a private host is refused without any request reaching it. */
    @Test
    void webLogoFetchRefusesPrivateHosts() throws Exception {
        Host h = Host.boot();
        AtomicInteger hits = new AtomicInteger();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> { hits.incrementAndGet(); ex.sendResponseHeaders(404, -1); ex.close(); });
        http.start();
        SewvConfig.WEB_LOGOS_ENABLED.set(true);
        try {
            String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/logo.png";
            Field pending = TdtScreen.class.getDeclaredField("pendingUrl");
            Field error = TdtScreen.class.getDeclaredField("webError");
            pending.setAccessible(true);
            error.setAccessible(true);
            pending.set(null, url); // as the screen's Load button records it
            NetworkHandler.CHANNEL.sendToServer(new PacketFetchWebLogo(url));
            for (int i = 0; i < 40 && pending.get(null) != null; i++) { Thread.sleep(25); h.tick(1); }
            assertEquals(WebLogoCache.ERR_BLOCKED, error.get(null));
            assertEquals(0, hits.get());
            assertFalse(WebLogoCache.has(WebLogoCache.idFor(url)));
        } finally {
            SewvConfig.WEB_LOGOS_ENABLED.set(false);
            http.stop(0);
        }
    }

    /** Requiring a radio cuts off a player without one, and the flag reaches the client. */
    @Test
    void radioRequirementGatesNotificationsAndSyncs() {
        Host h = Host.boot();
        SewvConfig.NOTIFICATIONS_REQUIRE_RADIO.set(true);
        try {
            h.tick(21);
            assertFalse(RadioNet.receives(h.player));
            assertTrue(RadioFlagsClient.requireRadio());
        } finally {
            SewvConfig.NOTIFICATIONS_REQUIRE_RADIO.set(false);
        }
        h.tick(21);
        assertTrue(RadioNet.receives(h.player));
        assertFalse(RadioFlagsClient.requireRadio());
    }

    /** The PMC commander's model layer is registered when the client boots. */
    @Test
    void commanderModelLayerRegistered() {
        Host h = Host.boot();
        assertNotNull(h.client.m_167973_().m_171103_(PmcCommanderModelLayers.PMC_COMMANDER_LAYER));
    }
}
