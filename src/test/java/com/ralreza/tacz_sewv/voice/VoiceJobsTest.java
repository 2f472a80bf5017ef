/*
 * Exercises the voice features through Host, from client key presses, screens and sounds to the
 * voice chat client and server and Vosk sessions. Spoken orders are fed as text to VoiceOrders and
 * checked against the HUD line, the TDT selection and played sounds, while radio relay and
 * loopback are checked through the frames the voice chat client sends and plays. radio builds a
 * handheld radio on a given net and tone gives a non-silent microphone frame.
 * ownVoiceMutedWhileOrdering holds the VoskManager class lock to keep a session open, and idle
 * waits for a session to end. Config switches and held items changed by a test are reset in
 * finally blocks.
 */
package com.ralreza.tacz_sewv.voice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.ralreza.tacz_sewv.client.MapMarkers;
import com.ralreza.tacz_sewv.client.RadioVoiceHud;
import com.ralreza.tacz_sewv.client.TdtSelection;
import com.ralreza.tacz_sewv.client.voice.VoiceOrders;
import com.ralreza.tacz_sewv.client.voice.VoiceSetupScreen;
import com.ralreza.tacz_sewv.compat.voicechat.RadioVoiceIds;
import com.ralreza.tacz_sewv.compat.voicechat.VoicechatCompat;
import com.ralreza.tacz_sewv.compat.vosk.VoskCompat;
import com.ralreza.tacz_sewv.config.ClientConfig;
import com.ralreza.tacz_sewv.config.ConfigPersistence;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.crew.CrewFacts;
import com.ralreza.tacz_sewv.init.ModItems;
import com.ralreza.tacz_sewv.item.RadioSettings;
import com.ralreza.tacz_sewv.map.MarkerOrder;
import com.ralreza.tacz_sewv.map.MarkerTags;
import com.ralreza.tacz_sewv.map.VehicleMarker;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import de.maxhenkel.voicechat.ClientVoicechat;
import de.maxhenkel.voicechat.VoicechatServerImpl;
import host.Host;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.PlayerTeam;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import net.nekoyuni.SimpleEnemyMod.registry.ModEntities;
import org.infinitytwogames.vosklib.VoskManager;
import org.junit.jupiter.api.Test;

/** The VOICE jobs on the stand-in client, server and voice chat. */
class VoiceJobsTest {

    /**
     * Writes the comms settings with the flags false, false, true and the given net; two players
     * holding radio(3) share a net, and radio(4) moves one off it.
     */
    static ItemStack radio(int net) {
        ItemStack s = new ItemStack(ModItems.HANDHELD_RADIO.get());
        RadioSettings.writeComms(s, new RadioSettings.Comms(false, false, true, net));
        return s;
    }

    /**
     * 960 samples of 8000 times sin(0.3 i), a loud non-silent frame; for example sample 5 is 8000
     * times sin(1.5), about 7979.9, which the short cast truncates to 7979.
     */
    static short[] tone() {
        short[] f = new short[960];
        for (int i = 0; i < f.length; i++) f[i] = (short) (8000 * Math.sin(i * 0.3));
        return f;
    }

    /** A heard line is parsed to an order for the units in scope; unknown or silent lines say so. */
    @Test
    void heardOrderGoesToUnitsInScope() throws InterruptedException {
        Host h = Host.boot();
        PmcUnitEntity p = ModEntities.PMCUNIT.get().m_20615_(h.level);
        p.m_6034_(4, 64, 4);
        p.setOwner(h.player.m_20148_());
        h.level.m_7967_(p);
        // One OWN, PMC, INFANTRY marker for the contractor at its spawn point, with its entity id
        // in both id slots, gives the voice orders a unit in scope.
        MapMarkers.accept(List.of(new VehicleMarker(h.level.m_46472_(), 4, 64, 4, 0f, p.m_19879_(), p.m_19879_(),
                VehicleMarker.Kind.INFANTRY, CrewFacts.Faction.PMC, 0, VehicleMarker.Allegiance.OWN, VehicleMarker.CommandRole.NONE,
                -1, 0xE53935, false, VehicleMarker.PlayRole.NONE, -1f, 1f, MarkerTags.NONE, MarkerOrder.NONE)), List.of(), null);
        // The count of played client sounds is taken first so the order can be shown to play
        // exactly one more.
        int sounds = h.client.m_91106_().played().size();
        // A known order with a unit in scope ends the HUD line with the heard text in brackets,
        // selects only the contractor and plays one sound.
        VoiceOrders.onHeard("red platoon hold", "Mic", false);
        assertTrue(VoiceOrders.hudLine().endsWith("(red platoon hold)"), VoiceOrders.hudLine());
        assertEquals(List.of(p.m_19879_()), List.copyOf(TdtSelection.selected()));
        assertEquals(sounds + 1, h.client.m_91106_().played().size());
        // tanks hold is understood but finds no unit in scope, banana is not understood, and an
        // empty line with the last argument true reports silence from the named mic.
        VoiceOrders.onHeard("tanks hold", "Mic", false);
        assertEquals("Nobody to order: tanks hold", VoiceOrders.hudLine());
        VoiceOrders.onHeard("banana", "Mic", false);
        assertEquals("Unknown order: banana", VoiceOrders.hudLine());
        VoiceOrders.onHeard("", "Mic", true);
        assertEquals("No sound from Mic", VoiceOrders.hudLine());
        for (int round = 0; round < 2; round++) {   // push-to-talk without a model says so, each press
            // The session answers off the test thread, so each press is polled up to 100 ticks
            // with 20 ms sleeps; the empty onHeard after the assert moves the HUD line off the
            // message so the second round has to produce it again.
            assertTrue(h.pressKey("voice_order"));
            for (int i = 0; i < 100 && !"Voice model not installed".equals(VoiceOrders.hudLine()); i++) {
                h.tick(1);
                Thread.sleep(20);
            }
            assertEquals("Voice model not installed", VoiceOrders.hudLine());
            VoiceOrders.onHeard("", "Mic", false);
        }
        // Removing the unit, clearing the selection and passing empty marker lists leave no order
        // targets for later tests.
        p.m_146870_();
        TdtSelection.deselectAll();
        MapMarkers.accept(List.of(), List.of(), null);
    }

    /**
     * While a push-to-talk order session is open, the player's own voice frame is not sent,
     * unless transmitting orders is on. The session's model lookup waits on VoskManager, so holding
     * it keeps the session open before recognition (no model needed).
     */
    @Test
    void ownVoiceMutedWhileOrdering() throws InterruptedException {
        Host h = Host.boot();
        // idle first waits out any session an earlier test left running.
        idle(h);
        try {
            // Holding the VoskManager class lock blocks the session's model lookup, so the session
            // stays active for the whole block.
            synchronized (VoskManager.class) {
                assertTrue(h.pressKey("voice_order"));
                assertTrue(VoskCompat.active());
                // While ordering, sendMicrophone returns false for the player's own frame, and
                // true once VOICE_ORDERS_TRANSMIT is on.
                assertFalse(ClientVoicechat.INSTANCE.sendMicrophone(tone(), false));
                ClientConfig.VOICE_ORDERS_TRANSMIT.set(true);
                assertTrue(ClientVoicechat.INSTANCE.sendMicrophone(tone(), false));
            }
        } finally {
            ClientConfig.VOICE_ORDERS_TRANSMIT.set(false);
            // After the lock is released the session goes on without a model, and idle waits for
            // it to end before the final check.
            idle(h);
        }
        assertFalse(VoskCompat.active());
    }

    /** Waits for the voice session to end, then a key-up tick lifts the block a failed session leaves. */
    private static void idle(Host h) throws InterruptedException {
        for (int i = 0; i < 100 && VoskCompat.active(); i++) Thread.sleep(20);
        h.tick(1);
    }

    /** Client setup creates config/vosk. */
    @Test
    void modelFolderCreated() {
        Host.boot();
        assertTrue(Files.isDirectory(Path.of("config/vosk")));
    }

    /** The first title screen offers the setup; Never turns the prompt off and returns to the title. */
    @Test
    void setupPromptOfferedOnce() throws Exception {
        Host h = Host.boot();
        // The private static offered flag of VoiceSetupPrompt is cleared by reflection, so the
        // prompt can show even if an earlier test already offered it.
        var offered = Class.forName("com.ralreza.tacz_sewv.client.voice.VoiceSetupPrompt").getDeclaredField("offered");
        offered.setAccessible(true);
        offered.set(null, false);
        ClientConfig.VOICE_SETUP_PROMPT.set(true);
        // Opening a TitleScreen and ticking once must replace it with VoiceSetupScreen.
        h.client.m_91152_(new TitleScreen());
        h.tick(1);
        assertTrue(h.client.f_91080_ instanceof VoiceSetupScreen, String.valueOf(h.client.f_91080_));
        try {
            assertTrue(h.click("Never"));
            assertFalse(ClientConfig.VOICE_SETUP_PROMPT.get());
            assertTrue(h.client.f_91080_ instanceof TitleScreen);
            // One more tick keeps the title screen, so the prompt is not offered again.
            h.tick(1);
            assertTrue(h.client.f_91080_ instanceof TitleScreen);
        } finally {
            // The prompt is switched back on and saved, and the screen closed, so later tests
            // start from the usual client state.
            ClientConfig.VOICE_SETUP_PROMPT.set(true);
            ConfigPersistence.saveClient();
            h.client.m_91152_(null);
        }
    }

    /** The plugin loads with the voice server: radio volume category and compat state. */
    @Test
    void pluginRegistersRadioCategory() {
        Host.boot();
        // Host.boot alone must have started the voice server side and registered the
        // tacz_sewv_radio volume category.
        assertTrue(VoicechatCompat.serverActive());
        assertTrue(VoicechatServerImpl.INSTANCE.volumeCategories().stream().anyMatch(c -> c.getId().equals("tacz_sewv_radio")));
    }

    /** An allied far player on the same net hears the speaker on the speaker's radio channel. */
    @Test
    void radioNetRelaysToAlliedFarPlayer() {
        Host h = Host.boot();
        SewvConfig.RADIO_VOICE_ENABLED.set(true);
        try {
            // The ally stands 100 blocks along x from the origin and joins through the player
            // list, then both players join team blue.
            ServerPlayer ally = new ServerPlayer(h.server, h.level, new GameProfile(UUID.randomUUID(), "Ally"));
            ally.m_6027_(100.5, 64, 0.5);
            h.server.m_6846_().m_11261_(null, ally);
            PlayerTeam team = h.server.m_129896_().m_83492_("blue");
            h.server.m_129896_().m_6546_("Dev", team);
            h.server.m_129896_().m_6546_("Ally", team);
            h.player.m_21008_(InteractionHand.MAIN_HAND, radio(3));
            ally.m_21008_(InteractionHand.MAIN_HAND, radio(3));
            h.tick(10);
            assertTrue(ClientVoicechat.INSTANCE.sendMicrophone(tone(), false));
            // inbox holds the frames delivered to the ally: exactly one, on the channel
            // RadioVoiceIds derives from the speaker's UUID, in the radio category.
            var got = VoicechatServerImpl.INSTANCE.inbox(ally.m_20148_());
            assertEquals(1, got.size());
            assertEquals(RadioVoiceIds.of(h.player.m_20148_()), got.get(0).channelId());
            assertEquals("tacz_sewv_radio", got.get(0).category());
            // On net 4 the ally gets nothing new, so the inbox size stays at 1.
            ally.m_21008_(InteractionHand.MAIN_HAND, radio(4));
            h.tick(10);
            ClientVoicechat.INSTANCE.sendMicrophone(tone(), false);
            assertEquals(1, VoicechatServerImpl.INSTANCE.inbox(ally.m_20148_()).size());
        } finally {
            SewvConfig.RADIO_VOICE_ENABLED.set(false);
            h.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }

    /** Loopback echoes the speaker's own radio frame after the delay, through the radio effect and the RX HUD. */
    @Test
    void loopbackEchoesThroughRadioEffect() throws InterruptedException {
        Host h = Host.boot();
        SewvConfig.RADIO_VOICE_ENABLED.set(true);
        try {
            h.player.m_21008_(InteractionHand.MAIN_HAND, radio(2));
            assertEquals(1, h.command("sewv radio loopback 1"));
            h.tick(10);
            int before = ClientVoicechat.INSTANCE.played().size();
            short[] sent = tone();
            // A clone is sent so that sent keeps the original samples for the comparison below;
            // right after sending, played must be unchanged because the echo comes later.
            assertTrue(ClientVoicechat.INSTANCE.sendMicrophone(sent.clone(), false));
            assertEquals(before, ClientVoicechat.INSTANCE.played().size());
            // Polls up to 40 times at 100 ms, about four seconds, for the echo, then ticks once
            // more before reading the played list.
            for (int i = 0; i < 40 && ClientVoicechat.INSTANCE.played().size() == before; i++) Thread.sleep(100);
            h.tick(1);
            var played = ClientVoicechat.INSTANCE.played();
            assertEquals(before + 1, played.size());
            var echo = played.get(before);
            assertEquals(RadioVoiceIds.of(h.player.m_20148_()), echo.channelId());
            // The echoed audio must differ from the sent samples, showing the radio effect was
            // applied, and the RX HUD must report receiving.
            assertFalse(Arrays.equals(sent, echo.audio()), "radio effect applied");
            assertTrue(RadioVoiceHud.receiving());
            // Loopback is turned off inside try, so the finally only resets the radio switch and
            // the held item.
            h.command("sewv radio loopback off");
        } finally {
            SewvConfig.RADIO_VOICE_ENABLED.set(false);
            h.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }
}
