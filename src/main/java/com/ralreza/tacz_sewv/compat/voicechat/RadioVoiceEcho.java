package com.ralreza.tacz_sewv.compat.voicechat;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.packets.StaticSoundPacket;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Delayed loopback delivery on the server. A tiny single-thread scheduler
 * that sends a radio packet back to the speaker after a delay.
 */
final class RadioVoiceEcho {

    /**
     * Created lazily on the first schedule; volatile plus the locked re-check in executor() yield
     * a single pool.
     */
    private static volatile ScheduledExecutorService executor;

    private RadioVoiceEcho() {}

    static void schedule(VoicechatServerApi api, VoicechatConnection to,
                         StaticSoundPacket packet, int delayMs) {
        executor().schedule(() -> {
            // Re-check at send time: the speaker may have disconnected
            // during the delay.
            if (to.isConnected() && !to.isDisabled()) {
                // The packet is sent as given; the relay builds it once per mic frame.
                api.sendStaticSoundPacketTo(to, packet);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    private static ScheduledExecutorService executor() {
        ScheduledExecutorService e = executor;
        if (e != null) return e;
        synchronized (RadioVoiceEcho.class) {
            if (executor == null) {
                ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(1, run -> {
                    Thread t = new Thread(run, "sewv-radio-echo");
                    // Daemon thread, so pending echoes never keep the JVM alive at shutdown.
                    t.setDaemon(true);
                    return t;
                });
                // Cancelled echoes leave the queue at once instead of waiting out their delay.
                pool.setRemoveOnCancelPolicy(true);
                executor = pool;
            }
            return executor;
        }
    }
}
