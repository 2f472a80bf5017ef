package com.ralreza.tacz_sewv.client;

import com.ralreza.tacz_sewv.client.gui.GuiFit;
import com.ralreza.tacz_sewv.client.voice.VoiceOrders;
import com.ralreza.tacz_sewv.compat.voicechat.RadioVoiceIds;
import com.ralreza.tacz_sewv.config.ClientConfig;
import com.ralreza.tacz_sewv.item.HandheldRadioItem;
import com.ralreza.tacz_sewv.item.RadioSettings;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * HUD cards and click/squelch cues for radio voice. A "reception" is a
 * contiguous packet stream from one player: a packet silence longer than
 * {@link #GAP_NANOS} marks the end of a transmission and the next packet
 * marks its start.
 *
 * <p>All timestamps are {@link System#nanoTime()}.</p>
 *
 * <p>Squelch: at the end of each radio reception, with
 * {@link #SQUELCH_CHANCE} the client plays the squelch cue after the
 * closing click. Each receiver rolls independently.</p>
 */
@Mod.EventBusSubscriber(modid = "tacz_sewv", value = Dist.CLIENT)
public final class RadioVoiceHud {

    /**
     * Silence longer than 200 ms ends a reception. noteReceive uses it to open a new one and
     * onClientTick uses it to close the old one, so both agree on where a transmission splits.
     */
    private static final long GAP_NANOS = 200_000_000L;
    /** How long after our last sent packet the TX card stays up. */
    private static final long TX_NANOS = 200_000_000L;
    /** How long after our last sent packet we still count as transmitting
     *  on the radio. */
    private static final long RADIO_ORDER_GAP_NANOS = 400_000_000L;
    /**
     * An entry stays in the map for 10 s after its last packet. Its cached name survives short
     * pauses between transmissions.
     */
    private static final long FORGET_NANOS = 10_000_000_000L;
    /**
     * About 3 in 10 closing clicks are followed by the squelch cue.
     */
    private static final double SQUELCH_CHANCE = 0.3D;
    /** Negative name results (no player info yet) re-check at most once a
     *  second, not every frame. */
    private static final long NAME_RETRY_NANOS = 1_000_000_000L;

    /** One active source. {@code live/startPending/last} are written from the
     *  voice thread and read from game/render threads; the name cache is
     *  render-thread only. */
    private static final class Entry {
        volatile long last;
        volatile boolean live;
        volatile boolean startPending;
        String name; // resolved lazily, render-thread only
        long nameTriedAt;
    }

    private static final Map<UUID, Entry> STREAMS = new ConcurrentHashMap<>();

    private RadioVoiceHud() {
    }

    /** One received voice packet. Returns {@code true} when the packet opens
     *  a new reception (silence gap elapsed). Start cues are flushed on the
     *  next client tick. */
    public static boolean noteReceive(UUID channel, long nanos) {
        Entry e = STREAMS.computeIfAbsent(channel, k -> new Entry());
        // A stream counts as fresh when it is not live or the gap has already elapsed. The second
        // test catches a restart the tick has not closed yet; that reception then gets no closing
        // click.
        boolean fresh = !e.live || nanos - e.last > GAP_NANOS;
        // last is written before live. A tick that sees live as true therefore also sees the new
        // timestamp and will not close the reception at once.
        e.last = nanos;
        if (fresh) {
            e.live = true;
            e.startPending = true;
        }
        return fresh;
    }

    private static volatile long lastTx;

    /** Our own client sent a voice packet — drives the local TX marker. The
     *  radio checks live in {@link #transmittingOnRadio}. */
    public static void noteTransmit(long nanos) {
        lastTx = nanos;
    }

    /** True while we sent a packet within {@link #RADIO_ORDER_GAP_NANOS},
     *  radio voice is enabled and the player carries a voice-capable radio. */
    public static boolean transmittingOnRadio(Minecraft mc) {
        // Ordered cheapest first. The player null check guards the inventory scan, and the time
        // check skips the scan while silent.
        return mc.f_91074_ != null && System.nanoTime() - lastTx <= RADIO_ORDER_GAP_NANOS
                && RadioFlagsClient.voice()
                && !HandheldRadioItem.findCarried(mc.f_91074_,
                stack -> RadioSettings.readComms(stack).voice()).m_41619_();
    }

    /** Any live reception. */
    public static boolean receiving() {
        for (Entry e : STREAMS.values()) {
            if (e.live) return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase runs, so each cue plays once per tick. An empty map skips the work.
        if (event.phase != TickEvent.Phase.END || STREAMS.isEmpty()) return;
        long now = System.nanoTime();
        boolean clicks = ClientConfig.flag(ClientConfig.RADIO_VOICE_CLICKS);
        var it = STREAMS.values().iterator();
        while (it.hasNext()) {
            Entry e = it.next();
            // The start click is checked before the end test. A reception that opened and also
            // went stale since the last tick plays its opening click before its closing click.
            if (e.startPending) {
                e.startPending = false;
                if (clicks) RadioCue.click(0.8f);
            }
            if (e.live && now - e.last > GAP_NANOS) {
                e.live = false;
                if (clicks) {
                    RadioCue.click(0.8f);
                    if (ThreadLocalRandom.current().nextDouble() < SQUELCH_CHANCE) {
                        RadioCue.squelch(0.5f);
                    }
                }
            }
            // Only entries that are no longer live are dropped. The map's iterator allows remove
            // during iteration.
            if (!e.live && now - e.last > FORGET_NANOS) it.remove();
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        long now = System.nanoTime();
        // "Last used order" card on top, then the transmit and receive cards.
        String voice = VoiceOrders.hudLine();
        boolean on = ClientConfig.flag(ClientConfig.NOTIFICATIONS_ENABLED);
        String tx = null;
        // The TX card lasts 200 ms, shorter than the 400 ms window transmittingOnRadio uses.
        if (on && now - lastTx < TX_NANOS && RadioFlagsClient.voice()) {
            ItemStack radio = HandheldRadioItem.findCarried(mc.f_91074_,
                    stack -> RadioSettings.readComms(stack).voice());
            if (!radio.m_41619_()) {
                tx = I18n.m_118938_("hud.tacz_sewv.radio.tx", RadioSettings.readComms(radio).net());
            }
        }
        // The RX card shows only the live stream with the most recent packet.
        Map.Entry<UUID, Entry> newest = null;
        for (var e : STREAMS.entrySet()) {
            if (e.getValue().live && (newest == null || e.getValue().last > newest.getValue().last)) {
                newest = e;
            }
        }
        // Turning notifications off hides the TX and RX cards, but the order line still draws.
        String rx = newest == null || !on ? null
                : I18n.m_118938_("hud.tacz_sewv.radio.rx", nameOf(mc, newest.getKey(), newest.getValue()));
        if (tx == null && rx == null && voice == null) return;

        GuiGraphics g = event.getGuiGraphics();
        var font = mc.f_91062_;
        int screenW = mc.m_91268_().m_85445_();
        // Scale is capped at 0.5. With s = 0.5 the centered column is 140 px wide.
        float s = Math.min(.5f, GuiFit.fitScale(280, screenW));
        // For example, screenW 480 and s 0.5 give right = (480 - 140) / 2 - 4 = 166.
        float right = (screenW - 280 * s) / 2f - 4f; // cards end left of a centered 280px column
        float y = 0f;
        // pulse swings between 0.55 and 1.0. |sin| repeats every π·9e7 ns, about 283 ms.
        float pulse = .55f + .45f * (float) Math.abs(Math.sin(now / 9.0E7D));
        if (voice != null) {
            boolean live = VoiceOrders.hudLive();
            drawCard(g, font, right, y, s, voice, ICON_VOICE,
                    live ? COL_VOICE : COL_VOICE_IDLE, live ? pulse : 1f);
            // The step is in screen px: (14 + 3) * 0.5 = 8.5 at the capped scale.
            y += (CARD_H + CARD_GAP) * s;
        }
        if (tx != null) {
            drawCard(g, font, right, y, s, tx, ICON_TX, COL_TX, pulse);
            y += (CARD_H + CARD_GAP) * s;
        }
        if (rx != null) {
            drawCard(g, font, right, y, s, rx, ICON_RX, COL_RX, pulse);
        }
    }

    private static final int COL_TX = 0xFFE85A4A;
    private static final int COL_RX = 0xFF4FD1C5;
    private static final String ICON_TX = "●";
    private static final String ICON_RX = "◉";

    /** "Last used order" line — amber while live, gray when idle. */
    private static final String ICON_VOICE = "▶";
    private static final int COL_VOICE = 0xFFE8B84A;
    private static final int COL_VOICE_IDLE = 0xFF8A8F96;

    /** Geometry in local (pre-scale) px: 14px cards, 3px apart. */
    private static final int CARD_H = 14;
    private static final int CARD_GAP = 3;

    private static void drawCard(GuiGraphics g, net.minecraft.client.gui.Font font,
                                 float right, float top, float s, String text, String icon, int col, float pulse) {
        int pad = 6, bar = 16;
        int h = CARD_H;
        int iw = font.m_92895_(icon);
        int tw = font.m_92895_(text);
        // Width is 16 (icon bar) + 12 (padding) + text width. A 100 px label gives 128 local px.
        int w = bar + 2 * pad + tw;
        var pose = g.m_280168_();
        pose.m_85836_();
        // Translation is in screen px, so the card's scaled right edge lands exactly on right.
        pose.m_252880_(right - w * s, top, 0f);
        pose.m_85841_(s, s, 1f);
        g.m_280509_(1, 1, w + 1, h + 1, 0x66000000);
        g.m_280509_(0, 0, bar, h, (col & 0xFFFFFF) | 0x55000000);
        // The color bar fills from the bottom. With pulse 0.55 that is round(7.7) = 8 of 14 px.
        int fill = Math.round(h * pulse);
        g.m_280509_(0, h - fill, bar, h, col);
        g.m_280056_(font, icon, (bar - iw) / 2, 3, 0xFFFFFFFF, false);
        g.m_280509_(bar, 0, w, h, 0xF00B0F14);
        g.m_280056_(font, text, bar + pad, 3, 0xFFFFFFF0, false);
        pose.m_85849_();
    }

    /** Channel UUID → player name by matching {@link RadioVoiceIds#of} over
     *  the online list; cached once found. */
    private static String nameOf(Minecraft mc, UUID channel, Entry e) {
        // Once found, a name is kept until the entry is forgotten.
        if (e.name != null) return e.name;
        long now = System.nanoTime();
        ClientPacketListener conn = mc.m_91403_();
        // A nameTriedAt of 0 means never tried, so the first lookup runs at once.
        if (conn != null && (e.nameTriedAt == 0L || now - e.nameTriedAt > NAME_RETRY_NANOS)) {
            e.nameTriedAt = now;
            for (PlayerInfo info : conn.m_105142_()) {
                if (RadioVoiceIds.of(info.m_105312_().getId()).equals(channel)) {
                    e.name = info.m_105312_().getName();
                    return e.name;
                }
            }
        }
        // Returned both when no player matches and while a retry is throttled.
        return I18n.m_118938_("hud.tacz_sewv.radio.unknown");
    }
}
