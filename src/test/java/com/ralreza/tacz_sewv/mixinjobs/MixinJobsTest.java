package com.ralreza.tacz_sewv.mixinjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.client.renderer.entity.GeoVehicleRenderer;
import com.atsuishio.superbwarfare.entity.projectile.Blu43Entity;
import com.atsuishio.superbwarfare.entity.projectile.MissileProjectile;
import com.atsuishio.superbwarfare.entity.projectile.ProjectileEntity;
import com.atsuishio.superbwarfare.entity.vehicle.ai.TowerAI;
import com.atsuishio.superbwarfare.entity.vehicle.base.ArtilleryEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.AutoAimableEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.entity.vehicle.utils.VehicleEngineUtils;
import com.atsuishio.superbwarfare.init.ModEntities;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.ralreza.tacz_sewv.bridge.IHullPressure;
import com.ralreza.tacz_sewv.bridge.IHullRadio;
import com.ralreza.tacz_sewv.client.perf.DogTagTextureCache;
import com.ralreza.tacz_sewv.config.ClientConfig;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.crew.CrewRadio;
import com.ralreza.tacz_sewv.entity.ai.sensor.SemLosCache;
import com.ralreza.tacz_sewv.entity.ai.support.ArtillerySupport;
import com.ralreza.tacz_sewv.entity.ai.support.mines.MineFriends;
import com.ralreza.tacz_sewv.heli.IFlightDynamics;
import com.ralreza.tacz_sewv.mixin.AbstractSoftDepMixinPlugin;
import com.ralreza.tacz_sewv.mixin.TripodMixinPlugin;
import com.ralreza.tacz_sewv.mixin.XaeroMinimapMixinPlugin;
import com.ralreza.tacz_sewv.mixin.client.AccessorDropDownWidget;
import com.ralreza.tacz_sewv.zone.SpawnZoneData;
import com.ralreza.tacz_sewv.zone.ZoneType;
import com.tacz.guns.client.renderer.item.GunItemRendererWrapper;
import com.wf.gemrender.bedrock.BedrockImporter;
import com.xiaoxiang.tripod.entity.TripodEntity;
import com.xiaoxiang.tripod.entity.locomotion.TripodHeatRay;
import com.xiaoxiang.tripod.init.TripodRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import frontline.combat.fcp.entity.vehicle.CamoVehicleBase;
import frontline.combat.fcp.entity.vehicle.engine.EngineControl;
import frontline.combat.fcp.entity.vehicle.engine.EngineControlled;
import frontline.combat.fcp.init.FcpEntities;
import host.Host;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.ai.decision.CombatDecisionContext;
import net.nekoyuni.SimpleEnemyMod.entity.ai.sensing.TacticalLineOfSightHelper;
import net.nekoyuni.SimpleEnemyMod.entity.client.NpcMuzzleFlashRenderer;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import net.nekoyuni.SimpleEnemyMod.procedural.events.system.ChunkSafetyEvaluator;
import net.nekoyuni.SimpleEnemyMod.procedural.events.system.EventCooldownManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import xaero.common.minimap.MinimapProcessor;
import xaero.common.minimap.render.MinimapFBORenderer;
import xaero.lib.client.gui.widget.dropdown.DropDownWidget;
import xaero.map.gui.GuiMap;

/** The MIXIN jobs: each mixin's effect seen on its stand-in target, through the mod as TaczSewv joins it. */
class MixinJobsTest {

    /** What a test put in the shared level, taken out again after it. */
    private static final List<Entity> SPAWNED = new ArrayList<>();

    private static <T extends Entity> T add(Host h, T e, double x, double y, double z) {
        e.m_6034_(x, y, z);
        h.level.m_7967_(e);
        SPAWNED.add(e);
        return e;
    }

    private static AbstractUnit ru(Host h, double x, double z) {
        return add(h, net.nekoyuni.SimpleEnemyMod.registry.ModEntities.RUUNIT.get().m_20615_(h.level), x, 64, z);
    }

    private static VehicleEntity hull(Host h, double x, double z) {
        return add(h, ModEntities.BMP_2.get().m_20615_(h.level), x, 64, z);
    }

    @AfterEach
    void clearLevel() {
        Host h = Host.boot();
        h.player.m_8127_();
        h.player.m_6021_(0.5, 64, 0.5);
        SPAWNED.forEach(Entity::m_146870_);
        SPAWNED.clear();
    }

    /** Every unit carries an acquisition state whose LOS ring holds a stored sight answer. */
    @Test
    void unitCarriesAcquisitionState() {
        Host h = Host.boot();
        SewvConfig.SEM_LOS_CACHE_TICKS.set(20);
        try {
            AbstractUnit a = ru(h, 3, 3), b = ru(h, 6, 3);
            SemLosCache.store(a, b, true);
            assertEquals(1, SemLosCache.lookup(a, b));
        } finally {
            SewvConfig.SEM_LOS_CACHE_TICKS.set(0);
        }
    }

    /** Easy mode doubles SEM's event cooldown. */
    @Test
    void easyModeLengthensEventCooldown() {
        Host.boot();
        SewvConfig.EASY_MODE.set(true);
        try {
            assertEquals(EventCooldownManager.BASE_COOLDOWN_TICKS * 2, new EventCooldownManager().getCooldownTicks());
        } finally {
            SewvConfig.EASY_MODE.set(false);
        }
    }

    /** A no-zone chunk far from spawn counts as a player base for SEM events. */
    @Test
    void noZoneCountsAsPlayerBase() {
        Host h = Host.boot();
        BlockPos far = new BlockPos(2000, 64, 2000);
        assertFalse(ChunkSafetyEvaluator.isPlayerBase(h.level, far));
        SewvConfig.ZONES_ENABLED.set(true);
        try {
            SpawnZoneData.get(h.level).setManual(far.m_123341_() >> 4, far.m_123343_() >> 4, ZoneType.NOZONE);
            assertTrue(ChunkSafetyEvaluator.isPlayerBase(h.level, far));
        } finally {
            SpawnZoneData.get(h.level).setManual(far.m_123341_() >> 4, far.m_123343_() >> 4, ZoneType.NEUTRAL);
            SewvConfig.ZONES_ENABLED.set(false);
        }
    }

    /** A foliage sight check is answered once and then kept in the observer's cache. */
    @Test
    void foliageSightIsCached() {
        Host h = Host.boot();
        SewvConfig.SEM_LOS_CACHE_TICKS.set(20);
        try {
            AbstractUnit a = ru(h, 3, 5), b = ru(h, 8, 5);
            boolean seen = TacticalLineOfSightHelper.hasFoliageTransparentLineOfSight(a, b);
            assertEquals(seen ? 1 : 0, SemLosCache.lookup(a, b));
        } finally {
            SewvConfig.SEM_LOS_CACHE_TICKS.set(0);
        }
    }

    /** A rifleman facing a player in an IFV stops advancing, tagged "+armor". */
    @Test
    void riflemanFacingArmourHoldsBack() {
        Host h = Host.boot();
        VehicleEntity v = hull(h, 12, 3);
        AbstractUnit ru = ru(h, 30, 3);
        assertTrue(h.player.m_7998_(v, true));
        CombatDecisionContext c = CombatDecisionContext.evaluate(ru, h.player, true, 18.0);
        assertTrue(c.reason().endsWith(" +armor"), c.reason());
        assertFalse(c.shouldAdvance());
    }

    /** A turret lock lasts one base tick. */
    @Test
    void turretLockIsConsumedEachTick() {
        Host h = Host.boot();
        VehicleEntity v = hull(h, 5, 9);
        v.setTurretYRotLock(1.0f);
        h.tick(1);
        assertEquals(0.0f, v.getTurretYRotLock());
    }

    /** Lines queued on a crewed hull's radio are drained by the hull's own tick. */
    @Test
    void hullRadioDrainsEachTick() {
        Host h = Host.boot();
        VehicleEntity v = hull(h, 12, 9);
        AbstractUnit crew = ru(h, 12, 9);
        assertTrue(crew.m_7998_(v, true));
        CrewRadio.onKill(v);
        CrewRadio.onHitLanded(v);
        assertFalse(((IHullRadio) v).sewv$radio().isEmpty());
        h.tick(200);
        assertTrue(((IHullRadio) v).sewv$radio().isEmpty());
    }

    /** An FCP hull with a unit aboard starts its engine sequence by itself. */
    @Test
    void fcpHullWithUnitStartsEngine() {
        Host h = Host.boot();
        CamoVehicleBase bmp = add(h, FcpEntities.CAMO_BMP.m_20615_(h.level), 12, 64, 15);
        assertTrue(ru(h, 12, 15).m_7998_(bmp, true));
        h.tick(1);
        assertEquals(EngineControl.STARTING, ((EngineControlled) bmp).fcp$getEngineState());
    }

    /** A player's hit builds suppression pressure on the hull. */
    @Test
    void hullHitBuildsPressure() {
        Host h = Host.boot();
        VehicleEntity v = hull(h, 5, 12);
        SewvConfig.SUPPRESSION_BUS_ENABLED.set(true);
        try {
            v.m_6469_(h.level.m_269111_().m_269075_(h.player), 20.0f);
            assertTrue(((IHullPressure) v).sewv$getPressureRaw() > 0.0f);
        } finally {
            SewvConfig.SUPPRESSION_BUS_ENABLED.set(false);
        }
    }

    /** In easy mode a hostile unit's hit on a player's hull is halved. */
    @Test
    void easyModeHalvesHullDamage() {
        Host h = Host.boot();
        VehicleEntity v = hull(h, 5, 15);
        AbstractUnit shooter = ru(h, 9, 15);
        assertTrue(h.player.m_7998_(v, true));
        try {
            float before = v.getHealth();
            v.m_6469_(h.level.m_269111_().m_269333_(shooter), 20.0f);
            float full = before - v.getHealth();
            SewvConfig.EASY_MODE.set(true);
            before = v.getHealth();
            v.m_6469_(h.level.m_269111_().m_269333_(shooter), 20.0f);
            assertEquals(full * 0.5f, before - v.getHealth(), 1e-3);
        } finally {
            SewvConfig.EASY_MODE.set(false);
        }
    }

    /** SBW's loiter does not touch a plane our flight model holds. */
    @Test
    void loiterSkippedWhileFlightModelFlies() {
        Host h = Host.boot();
        VehicleEntity plane = add(h, ModEntities.A_10A.get().m_20615_(h.level), 5, 120, 18);
        ((IFlightDynamics) plane).sewv$setFlightMode(IFlightDynamics.FLYING);
        float yaw = plane.m_146908_();
        VehicleEngineUtils.aircraftLoiter(plane);
        assertEquals(yaw, plane.m_146908_());
    }

    /** A player's tower does not take the player's own PMC for hostile. */
    @Test
    void towerSparesOwnersUnits() {
        Host h = Host.boot();
        PmcUnitEntity pmc = add(h, net.nekoyuni.SimpleEnemyMod.registry.ModEntities.PMCUNIT.get().m_20615_(h.level), 12, 64, 21);
        pmc.setOwner(h.player.m_20148_());
        AutoAimableEntity tower = new AutoAimableEntity() {
            @Override public UUID m_21805_() { return h.player.m_20148_(); }
            @Override public Level m_9236_() { return h.level; }
        };
        assertFalse(TowerAI.TeamResolver.isHostile(tower, pmc));
        assertTrue(TowerAI.TeamResolver.isHostile(tower, ru(h, 14, 21)));
    }

    /** An engineer-laid bomblet does not go off under its owner. */
    @Test
    void laidMineSparesOwner() {
        Host h = Host.boot();
        Blu43Entity mine = add(h, ModEntities.BLU_43.get().m_20615_(h.level), h.player.m_20185_(), 64, h.player.m_20189_());
        mine.setOwnerUUID(h.player.m_20148_());
        mine.getPersistentData().m_128379_(MineFriends.TAG_LAID, true);
        h.tick(30);
        assertFalse(mine.m_213877_());
    }

    /** With a flare in reach the decoy handling still runs, and the missile turns to the flare. */
    @Test
    void missileTurnsToNearFlare() {
        Host h = Host.boot();
        MissileProjectile missile = add(h, ModEntities.MISSILE.get().m_20615_(h.level), 40, 70, 30);
        missile.setTargetId(h.player.m_19879_());
        Entity flare = add(h, ModEntities.FLARE_DECOY.get().m_20615_(h.level), 40, 70, 50);
        h.tick(1);
        assertTrue(missile.isDistracted());
        assertEquals(flare, missile.getTarget());
    }

    /** A bullet striking the ground next to a unit suppresses it. */
    @Test
    void bulletImpactSuppressesUnit() {
        Host h = Host.boot();
        AbstractUnit ru = ru(h, 40, 20);
        ProjectileEntity bullet = add(h, ModEntities.PROJECTILE.get().m_20615_(h.level), 41, 66, 20);
        bullet.m_5602_(h.player);
        bullet.m_20334_(0, -1.5, 0);
        SewvConfig.SUPPRESSION_BUS_ENABLED.set(true);
        try {
            h.tick(3);
            assertTrue(bullet.m_213877_());
            assertTrue(ru.getGenericSuppressionLevel() > 0.0f);
        } finally {
            SewvConfig.SUPPRESSION_BUS_ENABLED.set(false);
        }
    }

    /** A missile fired from a crewed hull shrugs off that hull's own blast. */
    @Test
    void missileIgnoresOwnHullBlast() {
        Host h = Host.boot();
        VehicleEntity v = hull(h, 18, 3);
        AbstractUnit gunner = ru(h, 18, 3);
        assertTrue(gunner.m_7998_(v, true));
        MissileProjectile missile = add(h, ModEntities.MISSILE.get().m_20615_(h.level), 18, 70, 8);
        missile.m_5602_(gunner);
        assertFalse(missile.m_6469_(h.level.m_269111_().m_269079_(
                net.minecraft.world.damagesource.DamageTypes.f_268565_, v, v), 3.0f));
        assertEquals(5.0f, missile.getHealth());
    }

    /** A unit at an artillery piece's controls lays it along the ballistic lay, not its gaze. */
    @Test
    void unitLaysArtillery() {
        Host h = Host.boot();
        ArtilleryEntity gun = add(h, ModEntities.MLE_1934.get().m_20615_(h.level), 30, 64, 3);
        AbstractUnit gunner = ru(h, 30, 3);
        assertTrue(gunner.m_7998_(gun, true));
        ArmorStand target = add(h, EntityType.f_20529_.m_20615_(h.level), 30, 64, 83);
        gunner.m_6710_(target);
        gun.m_6075_();
        Vec3 lay = ArtillerySupport.layVector(gun, gunner);
        assertTrue(Math.abs(lay.f_82480_ - gunner.m_20252_(1.0f).f_82480_) > 0.01, lay.toString());
        assertEquals((float) lay.f_82480_, gun.getShootVec().y(), 1e-4);
    }

    /** On the client, the copy of a hull beyond the far distance skips its own move while a near one's moves. */
    @Test
    void farClientHullSkipsMove() {
        Host h = Host.boot();
        VehicleEntity n = add(h, ModEntities.BMP_2.get().m_20615_(h.level), 10.5, 70, 0.5);
        VehicleEntity f = add(h, ModEntities.BMP_2.get().m_20615_(h.level), 110.5, 70, 0.5);
        h.tick(1); // the camera is set up by the first frame; the client gets its copies
        ClientLevel cl = h.client.f_91073_;
        Entity near = cl.m_6815_(n.m_19879_()), far = cl.m_6815_(f.m_19879_());
        double nearY = near.m_20186_(), farY = far.m_20186_();
        h.tick(1);
        assertTrue(near.m_20186_() < nearY, "near y " + near.m_20186_());
        assertTrue(f.m_20186_() < farY, "server far y " + f.m_20186_());
        assertEquals(farY, far.m_20186_());
    }

    /** The dog-tag icon of a vehicle render goes through the icon cache. */
    @Test
    void dogTagIconIsCached() {
        Host h = Host.boot();
        VehicleEntity v = hull(h, 5, 21);
        CompoundTag tag = new CompoundTag();
        ListTag grid = new ListTag();
        grid.add(new IntArrayTag(new int[] {1, 2, 3}));
        tag.m_128365_("Grid", grid);
        tag.m_128359_("Name", "mixin-tag");
        v.getPersistentData().m_128365_("DogTag", tag);
        int before = DogTagTextureCache.size();
        new GeoVehicleRenderer<VehicleEntity>().renderRecursively(v, GeoVehicleRenderer.DOG_TAG_BONE, 0.0f);
        assertEquals(before + 1, DogTagTextureCache.size());
    }

    /** A third-person gun without a scope keeps its batch unflushed; with a scope it flushes. */
    @Test
    void thirdPersonGunSkipsFlush() {
        Host.boot();
        ItemStack gun = new ItemStack(com.tacz.guns.init.ModItems.MODERN_KINETIC_GUN);
        gun.m_41784_().m_128359_("GunId", "tacz:ak47");
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        GunItemRendererWrapper renderer = new GunItemRendererWrapper();
        renderer.m_108829_(gun, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, new PoseStack(), buffers, 0xF000F0, 0);
        assertEquals(0, buffers.batchesEnded());
        gun.m_41784_().m_128365_("AttachmentSCOPE", new ItemStack(com.tacz.guns.init.ModItems.ATTACHMENT).m_41739_(new CompoundTag()));
        renderer.m_108829_(gun, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, new PoseStack(), buffers, 0xF000F0, 0);
        assertEquals(1, buffers.batchesEnded());
    }

    /** An NPC muzzle flash without texture is skipped instead of crashing the frame. */
    @Test
    void untexturedMuzzleFlashIsSkipped() {
        Host.boot();
        NpcMuzzleFlashRenderer.doRender(null, new NpcMuzzleFlashRenderer.FlashData(0, 64, 0, 0, 0, 1), 10L);
    }

    /** A tripod's heat-ray beam burns the SBW hull it crosses. */
    @Test
    void heatRayBurnsHull() {
        Host h = Host.boot();
        VehicleEntity v = hull(h, 24, 10);
        TripodEntity tripod = add(h, TripodRegistry.TRIPOD.m_20615_(h.level), 24, 64, 30);
        h.tick(1); // exposure stamps start at game time 0
        float before = v.getHealth();
        new TripodHeatRay(tripod).trace(new Vec3(24, 66, 28), new Vec3(0, 0, -1), 0);
        assertTrue(v.getHealth() < before);
    }

    /** A parts model over 256 bones keeps every bone when the lift is on. */
    @Test
    void gemRenderPartsPaletteLifted() {
        Host.boot();
        JsonArray bones = new JsonArray();
        for (int i = 0; i < 300; i++) {
            JsonObject b = new JsonObject();
            b.addProperty("name", "b" + i);
            bones.add(b);
        }
        JsonObject geo = new JsonObject();
        geo.add("bones", bones);
        JsonArray list = new JsonArray();
        list.add(geo);
        JsonObject file = new JsonObject();
        file.add("minecraft:geometry", list);
        assertEquals(300, BedrockImporter.loadParts(file).boneCount());
    }

    /** Loading the minimap frame buffer hangs the marker renderers and exposes the projection. */
    @Test
    void minimapFrameBufferGetsMarkers() {
        Host.boot();
        MinimapFBORenderer fbo = new MinimapFBORenderer();
        fbo.loadFrameBuffer(new MinimapProcessor());
        assertEquals(6, fbo.getMinimapElementMapRendererHandler().getRenderers().size());   // the radar and the 5 marker layers
        assertEquals(1.0, ((com.ralreza.tacz_sewv.bridge.IMinimapProjectionView) fbo.getMinimapElementMapRendererHandler()).sewv$pc());
    }

    /** The world map pauses the game only without live markers. */
    @Test
    void worldMapKeepsGameRunning() {
        Host h = Host.boot();
        GuiMap map = new GuiMap(null, null, null, h.player);
        assertFalse(map.m_7043_());
        ClientConfig.MAP_LIVE.set(false);
        try {
            assertTrue(map.m_7043_());
        } finally {
            ClientConfig.MAP_LIVE.set(true);
        }
    }

    /** An FCP hold crewed by hostiles stays shut and the player is told why. */
    @Test
    void fcpHoldRefusesHostileHull() {
        Host h = Host.boot();
        CamoVehicleBase bmp = add(h, FcpEntities.CAMO_BMP.m_20615_(h.level), 18, 64, 15);
        assertTrue(ru(h, 18, 15).m_7998_(bmp, true));
        int lines = Host.OUTPUT.size();
        bmp.openVehicleInventory(h.player);
        assertEquals(null, h.player.f_36096_);
        assertTrue(Host.OUTPUT.size() > lines);
    }

    /**
     * A soft-dependency plugin applies its mixins only when one of its mods is present
     * (corpse is absent; its plugin has no config to load it, so the rule is asked of the same base).
     */
    @Test
    void softDependencyPluginsFollowMods() {
        Host.boot();
        String target = "com.xiaoxiang.tripod.entity.locomotion.TripodHeatRay", mixin = "com.ralreza.tacz_sewv.mixin.tripod.MixinTripodHeatRay";
        assertTrue(new TripodMixinPlugin().shouldApplyMixin(target, mixin));
        assertTrue(new XaeroMinimapMixinPlugin().shouldApplyMixin(target, mixin));
        assertFalse(new AbstractSoftDepMixinPlugin() {
            @Override protected String modId() { return "corpse"; }
        }.shouldApplyMixin(target, mixin));
    }

    /** The drop-down accessor reads the widget's scroll. */
    @Test
    void dropDownScrollAccessor() {
        Host.boot();
        DropDownWidget w = new DropDownWidget(List.of("a", "b", "c", "d"), 2);
        w.scroll(1);
        assertEquals(1, ((AccessorDropDownWidget) (Object) w).tacz_sewv$scroll());
    }
}
