/*
 * Drives the mod's core jobs through a booted host: config migration and easy mode, client perf
 * flags, forced-chunk tickets, loaded-only ray clips, the vehicle class editor packet, vehicle
 * classification and helpers, NPC driving speed, and crew sound pools. Config values are static
 * and persist across boots. A test that changes one either restores it in a finally block or sets
 * it explicitly before each check.
 */
package com.ralreza.tacz_sewv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.ralreza.tacz_sewv.config.ClientConfig;
import com.ralreza.tacz_sewv.config.EasyMode;
import com.ralreza.tacz_sewv.config.EasyModeUnitEvents;
import com.ralreza.tacz_sewv.config.PerfFlags;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.init.ModSounds;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketUpdateVehicleClasses;
import com.ralreza.tacz_sewv.spawn.TankSpawner;
import com.ralreza.tacz_sewv.util.ChunkTicket;
import com.ralreza.tacz_sewv.util.ImpactTickets;
import com.ralreza.tacz_sewv.util.LoadedClip;
import com.ralreza.tacz_sewv.util.ListsItemHandler;
import com.ralreza.tacz_sewv.util.LoadedTerrain;
import com.ralreza.tacz_sewv.util.NpcMobility;
import com.ralreza.tacz_sewv.util.SmokeCloud;
import com.ralreza.tacz_sewv.util.VehicleClassify;
import com.ralreza.tacz_sewv.util.VehiclePackIndex;
import com.ralreza.tacz_sewv.util.WorldVehicleClasses;
import com.ralreza.tacz_sewv.util.WorldVehiclePools;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import host.Host;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.registry.ModEntities;
import org.junit.jupiter.api.Test;

/** The CORE jobs, each through the mod as TaczSewv joins it on the stand-in host. */
class CoreJobsTest {

    /** A config saved under an old key keeps its value under the new key. */
    @Test
    void oldConfigKeysMigrateOnLoad() {
        Host.boot();
        // The in-memory config holds only the old key. Handing it to SPEC.setConfig is what
        // triggers the migration: the value 0.9 must appear under the new key and the old key must
        // be removed.
        CommentedConfig old = CommentedConfig.inMemory();
        old.set("events.tankSpawnChanceRu", 0.9);
        SewvConfig.SPEC.setConfig(old);
        assertEquals(0.9, SewvConfig.GROUND_SPAWN_CHANCE_RU.get());
        assertFalse(old.contains("events.tankSpawnChanceRu"));
    }

    /** Easy mode softens hostile units' health and sight, and lifts again. */
    @Test
    void easyModeSoftensHostileUnits() {
        Host host = Host.boot();
        SewvConfig.EASY_MODE.set(true);
        // Easy mode is static config, so the finally block turns it off again even when an
        // assertion fails.
        try {
            AbstractUnit ru = ModEntities.RUUNIT.get().m_20615_(host.level);
            ru.m_6034_(3, 64, 3);
            host.level.m_7967_(ru);
            AttributeInstance max = ru.m_21051_(Attributes.f_22276_);
            // With easy mode on, the unit's health reads 0.7 times the value from its attribute
            // instance; for example, 20 becomes 14.
            assertEquals(max.m_22115_() * 0.7, ru.m_21233_(), 1e-3);
            // A 90-block scan radius is reduced to 60, which is two thirds of the input.
            assertEquals(60.0, EasyMode.scanRadius(ru, 90.0), 1e-9);
            SewvConfig.EASY_MODE.set(false);
            // After the toggle, refresh is called on the existing unit before checking, so the
            // restored health comes from recomputing under the new setting.
            EasyModeUnitEvents.refresh(ru);
            assertEquals(max.m_22115_(), ru.m_21233_(), 1e-3);
            assertEquals(90.0, EasyMode.scanRadius(ru, 90.0), 1e-9);
        } finally {
            SewvConfig.EASY_MODE.set(false);
        }
    }

    /** A perf LOD distance reads 0 while its toggle is off. */
    @Test
    void perfFlagsFollowClientConfig() {
        Host.boot();
        // Turning the toggle off must make the distance read 0 whatever distance is configured.
        // Turning it on must return the configured distance unchanged.
        ClientConfig.SEM_ATTACHMENT_LOD.set(false);
        assertEquals(0, PerfFlags.semAttachmentLodDistance());
        ClientConfig.SEM_ATTACHMENT_LOD.set(true);
        assertEquals(ClientConfig.SEM_ATTACHMENT_LOD_DISTANCE.get(), PerfFlags.semAttachmentLodDistance());
    }

    /** A ticket forces its owner's chunk far from players and lets it go on release. */
    @Test
    void chunkTicketFollowsOwner() {
        Host host = Host.boot();
        // The owner is placed at 1000, 64, 1000, far from the player, so its chunk can only be in
        // the forced set because of the ticket.
        ArmorStand owner = EntityType.f_20529_.m_20615_(host.level);
        owner.m_6034_(1000, 64, 1000);
        host.level.m_7967_(owner);
        // The chunk key is computed from the owner's position before follow, so the same key is
        // checked after release.
        long chunk = new ChunkPos(owner.m_20183_()).m_45588_();
        ChunkTicket ticket = new ChunkTicket(ChunkTicket.Kind.PLANE);
        ticket.follow(owner);
        assertTrue(ticket.isHeld());
        assertTrue(host.level.m_8902_().contains(chunk));
        ticket.release(owner);
        assertFalse(host.level.m_8902_().contains(chunk));
    }

    /** An impact hold keeps its chunk forced until its game time. */
    @Test
    void impactHoldExpires() {
        Host host = Host.boot();
        ChunkPos far = new ChunkPos(90, 90);
        // The hold ends 10 ticks from now. Running 40 ticks passes that time with a margin, so the
        // chunk must have left the forced set.
        ImpactTickets.hold(host.level, far, host.level.m_46467_() + 10);
        assertTrue(host.level.m_8902_().contains(far.m_45588_()));
        host.tick(40);
        assertFalse(host.level.m_8902_().contains(far.m_45588_()));
    }

    /** Clips stop at placed blocks and never reach into unloaded chunks. */
    @Test
    void loadedClipStopsAtBlocksOnly() {
        Host host = Host.boot();
        host.level.m_46597_(new BlockPos(5, 65, 0), Blocks.f_50069_.m_49966_());
        // The ray runs along x from 0.5 to 10.5 at height 65.5, so it crosses the block placed at
        // x 5 and must report a block hit at 5, 65, 0.
        BlockHitResult hit = LoadedClip.clipAsVehicle(host.level, new Vec3(0.5, 65.5, 0.5), new Vec3(10.5, 65.5, 0.5),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE);
        assertEquals(HitResult.Type.BLOCK, hit.m_6662_());
        assertEquals(new BlockPos(5, 65, 0), hit.m_82425_());
        // The column at 5000, 5000 is not loaded. blockAt must return the f_50016_ block state
        // there rather than loading that chunk.
        assertFalse(LoadedTerrain.loadedAt(host.level, 5000, 5000));
        assertEquals(Blocks.f_50016_, LoadedClip.blockAt(host.level, new BlockPos(5000, 10, 5000)).m_60734_());
    }

    /** The class editor's packet reaches the server, which saves it and says so. */
    @Test
    void vehicleClassesSaveThroughChannel() {
        Host host = Host.boot();
        Map<WorldVehicleClasses.CueKind, List<String>> cues = new EnumMap<>(WorldVehicleClasses.CueKind.class);
        // Each cue kind gets a valid id, a blank id and the same valid id again, so a correct save
        // keeps exactly one copy per kind.
        for (WorldVehicleClasses.CueKind k : WorldVehicleClasses.CueKind.values()) cues.put(k, List.of("superbwarfare:bmp_2", "", "superbwarfare:bmp_2"));
        Map<TankSpawner.TankFaction, List<String>> armor = new EnumMap<>(TankSpawner.TankFaction.class);
        for (TankSpawner.TankFaction f : TankSpawner.TankFaction.values()) armor.put(f, List.of("superbwarfare:lav_150"));
        int before = Host.OUTPUT.size();
        NetworkHandler.CHANNEL.sendToServer(new PacketUpdateVehicleClasses(cues, armor));
        CompoundTag saved = WorldVehicleClasses.get(host.level).m_7176_(new CompoundTag());
        assertTrue(saved.toString().contains("superbwarfare:lav_150"));
        // Splitting with limit -1 keeps trailing empty parts, so the number of parts minus one
        // equals the number of occurrences. For example, "a X b X c" splits into 3 parts, meaning
        // 2 occurrences, which is one per cue kind.
        assertEquals(cues.size(), saved.toString().split("superbwarfare:bmp_2", -1).length - 1);
        assertTrue(Host.OUTPUT.subList(before, Host.OUTPUT.size()).stream().anyMatch(l -> l.startsWith("[actionbar]")));
    }

    /** A vehicle id falls in the pool category of its engine. */
    @Test
    void vehicleIdsClassifyByEngine() {
        Host.boot();
        assertEquals(WorldVehiclePools.Category.ROTOR, VehicleClassify.categoryOf("superbwarfare:ah_6"));
        assertEquals(WorldVehiclePools.Category.GROUND, VehicleClassify.categoryOf("superbwarfare:bmp_2"));
        // An entity id with no vehicle engine gets no category, returned as null.
        assertEquals(null, VehicleClassify.categoryOf("minecraft:pig"));
        assertTrue(VehiclePackIndex.present().stream().anyMatch(e -> e.pack().modId.equals("superbwarfare")));
        // Both calls use a segment along x from 0 to 10 and a radius of 2. An offset of 1 from the
        // segment falls inside the radius and must hit; an offset of 3 falls outside and must
        // miss.
        assertTrue(SmokeCloud.segmentHits(0, 0, 0, 10, 0, 0, 5, 1, 0, 2));
        assertFalse(SmokeCloud.segmentHits(0, 0, 0, 10, 0, 0, 5, 3, 0, 2));
        NonNullList<ItemStack> list = NonNullList.m_122780_(1, new ItemStack(Items.f_42411_, 5));
        ListsItemHandler handler = new ListsItemHandler(List.of(list), () -> {});
        // The slot already holds 5. All 3 offered items come back as leftover, so the slot stays
        // at 5.
        assertEquals(3, handler.insertItem(0, new ItemStack(Items.f_42411_, 3), false).m_41613_());
        assertEquals(2, handler.extractItem(0, 2, false).m_41613_());
        // Extracting 2 from 5 leaves 3 in the list passed to the constructor, which shows the
        // handler writes straight to that list.
        assertEquals(3, list.get(0).m_41613_());
    }

    /** A unit driving a damaged hull goes slower; other drivers never do. */
    @Test
    void npcDriversSlowWithHullDamage() {
        Host host = Host.boot();
        VehicleEntity hull = (VehicleEntity) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("superbwarfare", "bmp_2")).m_20615_(host.level);
        hull.m_6034_(2, 64, 2);
        host.level.m_7967_(hull);
        // The hull is cut to 20% of its max health. With no rider, the multiplier must still be
        // exactly 1.
        hull.setHealth(hull.getMaxHealth() * 0.2f);
        assertEquals(1f, NpcMobility.multiplier(hull));
        AbstractUnit driver = ModEntities.PMCUNIT.get().m_20615_(host.level);
        driver.m_6034_(2, 64, 2);
        host.level.m_7967_(driver);
        // Once the PMC unit rides the damaged hull, the same call must return less than 1.
        driver.m_20329_(hull);
        assertTrue(NpcMobility.multiplier(hull) < 1f);
    }

    /** A crew pool plays every clip once before any repeats. */
    @Test
    void soundPoolIsAShuffleBag() {
        Host.boot();
        ModSounds.SoundPool pool = ModSounds.crew("crew_down_us");
        Set<Integer> pass = new HashSet<>();
        // Thirty draws must give thirty distinct clip indexes, so one pass empties the bag with no
        // repeats.
        for (int i = 0; i < 30; i++) pass.add(pool.draw());
        assertEquals(30, pass.size());
        // The starting value -1 never matches a drawn index. Over 60 further draws, which span bag
        // refills, the same index never comes twice in a row.
        int last = -1;
        for (int i = 0; i < 60; i++) {
            int next = pool.draw();
            assertNotEquals(last, next);
            last = next;
        }
    }
}
