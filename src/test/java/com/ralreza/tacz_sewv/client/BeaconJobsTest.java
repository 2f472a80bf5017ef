/*
 * Drives the zone beacon end to end through a booted host. One test places an owned beacon, uses
 * it to open its screen, clicks "+" and sends a radar contact packet into the client cache. The
 * other loads a powered MTI state into a beacon from a tag, spawns a hostile unit east of it and
 * listens for the turret's sounds. Both tests close the screen and put air back at the beacon's
 * position in finally blocks, so a failed assertion leaves no beacon or open screen behind for
 * whatever runs next.
 */
package com.ralreza.tacz_sewv.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralreza.tacz_sewv.block.ZoneBeaconBlockEntity;
import com.ralreza.tacz_sewv.client.gui.RadarContactsClient;
import com.ralreza.tacz_sewv.client.gui.ZoneBeaconScreen;
import com.ralreza.tacz_sewv.init.ModBlocks;
import com.ralreza.tacz_sewv.inventory.ZoneBeaconMenu;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketRadarContacts;
import com.ralreza.tacz_sewv.fpas.RadarContact;
import com.ralreza.tacz_sewv.init.ModSounds;

import java.util.List;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.PacketDistributor;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.registry.ModEntities;
import org.junit.jupiter.api.Test;

/** The zone beacon screen on the stand-in client. */
class BeaconJobsTest {

    /** Using an owned beacon opens its screen; "+" widens the radius; radar contacts reach the screen's cache. */
    @Test
    void beaconScreenOpensAndSteps() {
        Host h = Host.boot();
        BlockPos pos = new BlockPos(3, 64, 3);
        BlockState state = ModBlocks.ZONE_BEACON.get().m_49966_();
        h.level.m_46597_(pos, state);
        ZoneBeaconBlockEntity be = (ZoneBeaconBlockEntity) h.level.m_7702_(pos);
        // The owner is set to the test player before the use, because the test expects the use to
        // open the screen for this player.
        be.setOwner(h.player.m_20148_());
        try {
            // Calls the block's use handler directly with a null hit result; the test then ticks
            // once before checking, so the screen open can reach the client.
            state.m_60734_().m_6227_(state, h.level, pos, h.player, InteractionHand.MAIN_HAND, null);
            h.tick(1);
            assertTrue(h.client.f_91080_ instanceof ZoneBeaconScreen, String.valueOf(h.client.f_91080_));
            ZoneBeaconMenu menu = ((ZoneBeaconScreen) h.client.f_91080_).m_6262_();
            // The radius is read before the click, so the assertion checks a one-step increase
            // whatever the default is, for example 5 becoming 6.
            int r = menu.radius();
            assertTrue(h.click("+"));
            h.tick(1);
            assertEquals(r + 1, menu.radius());
            List<RadarContact> contacts = List.of(new RadarContact(7, 10, 64, 10, RadarContact.Cls.ROTOR));
            // The packet goes through the real channel to this player, so the check covers
            // sending, client handling and the cache keyed by the beacon's position.
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> h.player), new PacketRadarContacts(pos, contacts));
            h.tick(1);
            assertEquals(1, RadarContactsClient.forPos(pos).size());
        } finally {
            h.client.m_91152_(null);
            h.level.m_46597_(pos, Blocks.f_50016_.m_49966_());
        }
    }

    /** A powered MTI beacon's FPAS model slews its azimuth onto a hostile contact with the servo loop, then plays the stop sound. */
    @Test
    void fpasRendererSlewsWithSounds() {
        Host h = Host.boot();
        BlockPos pos = new BlockPos(6, 64, 6);
        h.level.m_46597_(pos, ModBlocks.ZONE_BEACON.get().m_49966_());
        CompoundTag tag = new CompoundTag();
        // Writing owner, power, mode and energy into one tag and passing it to the block entity's
        // m_142466_ sets up a powered MTI beacon without using its screen.
        tag.m_128362_("Owner", h.player.m_20148_());
        tag.m_128379_("Powered", true);
        tag.m_128359_("Mode", "MTI");
        tag.m_128405_("Energy", 1_000_000);
        h.level.m_7702_(pos).m_142466_(tag);
        AbstractUnit ru = ModEntities.RUUNIT.get().m_20615_(h.level);
        ru.m_6034_(26.5, 64, 6.5);   // due east: bearing -90
        h.level.m_7967_(ru);
        // The count of sounds already played is recorded, so only sounds from this test's ticks
        // are examined.
        int from = h.client.m_91106_().played().size();
        try {
            // Gives the beacon 120 ticks to pick up the unit and slew. If the stop sound never
            // plays, indexOf returns -1 and the ordering check fails.
            h.tick(120);
            List<ResourceLocation> heard = h.client.m_91106_().played().subList(from, h.client.m_91106_().played().size())
                    .stream().map(s -> s.m_7904_()).toList();
            assertTrue(heard.contains(ModSounds.FPAS_AZIMUTH.getId()), heard.toString());
            assertTrue(heard.indexOf(ModSounds.FPAS_STOP.getId()) > heard.indexOf(ModSounds.FPAS_AZIMUTH.getId()), heard.toString());
        } finally {
            ru.m_146870_();
            h.level.m_46597_(pos, Blocks.f_50016_.m_49966_());
        }
    }
}
