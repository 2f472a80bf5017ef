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

import java.util.List;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The zone beacon screen (CLIENT-5) on the stand-in client. */
class BeaconJobsTest {

    /** CLIENT-5: using an owned beacon opens its screen; "+" widens the radius; radar contacts reach the screen's cache. */
    @Test
    void beaconScreenOpensAndSteps() {
        Host h = Host.boot();
        BlockPos pos = new BlockPos(3, 64, 3);
        BlockState state = ModBlocks.ZONE_BEACON.get().m_49966_();
        h.level.m_46597_(pos, state);
        ZoneBeaconBlockEntity be = (ZoneBeaconBlockEntity) h.level.m_7702_(pos);
        be.setOwner(h.player.m_20148_());
        try {
            state.m_60734_().m_6227_(state, h.level, pos, h.player, InteractionHand.MAIN_HAND, null);
            h.tick(1);
            assertTrue(h.client.f_91080_ instanceof ZoneBeaconScreen, String.valueOf(h.client.f_91080_));
            ZoneBeaconMenu menu = ((ZoneBeaconScreen) h.client.f_91080_).m_6262_();
            int r = menu.radius();
            assertTrue(h.click("+"));
            h.tick(1);
            assertEquals(r + 1, menu.radius());
            List<RadarContact> contacts = List.of(new RadarContact(7, 10, 64, 10, RadarContact.Cls.ROTOR));
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> h.player), new PacketRadarContacts(pos, contacts));
            h.tick(1);
            assertEquals(1, RadarContactsClient.forPos(pos).size());
        } finally {
            h.client.m_91152_(null);
            h.level.m_46597_(pos, Blocks.f_50016_.m_49966_());
        }
    }
}
