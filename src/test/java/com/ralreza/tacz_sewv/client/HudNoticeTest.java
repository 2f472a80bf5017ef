package com.ralreza.tacz_sewv.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralreza.tacz_sewv.config.ClientConfig;
import com.ralreza.tacz_sewv.fpas.RadarContact;
import com.ralreza.tacz_sewv.notify.HudNotify;

import host.Host;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** HUD notices reach the client as a mod packet. */
class HudNoticeTest {

    /** A contact notice shows on the client's action bar with a squelch, a power notice with a click; the option mutes the cue only. */
    @Test
    void noticeShowsWithItsCue() {
        Host h = Host.boot();
        var played = h.client.m_91106_().played();
        BlockPos pos = new BlockPos(1, 64, 2);
        HudNotify.fpasContact(h.player, 2, RadarContact.Cls.GROUND, 30, pos);
        h.tick(1);
        assertTrue(Host.OUTPUT.contains("[actionbar] 2 contacts, nearest ground at 30 m (beacon 1, 64, 2)"), Host.OUTPUT.toString());
        assertTrue(played.get(played.size() - 1).m_7904_().m_135815_().startsWith("radio_squelch"));
        HudNotify.fpasPower(h.player, true, pos);
        h.tick(1);
        assertTrue(played.get(played.size() - 1).m_7904_().m_135815_().startsWith("radio_click"));
        ClientConfig.RADIO_NOTIFICATION_SOUND.set(false);
        try {
            int before = played.size();
            HudNotify.fpasPower(h.player, false, pos);
            h.tick(1);
            assertTrue(Host.OUTPUT.contains("[actionbar] FPAS beacon at 1, 64, 2 lost power"));
            assertEquals(before, played.size());
        } finally {
            ClientConfig.RADIO_NOTIFICATION_SOUND.set(true);
        }
    }
}
