package com.ralreza.tacz_sewv.compat.voicechat;

import com.ralreza.tacz_sewv.audio.RadioVoiceDsp;
import com.ralreza.tacz_sewv.client.RadioVoiceHud;
import com.ralreza.tacz_sewv.config.ClientConfig;

import de.maxhenkel.voicechat.api.events.ClientReceiveSoundEvent;
import de.maxhenkel.voicechat.api.events.ClientSoundEvent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class RadioVoiceClient {

    /** Streams idle longer than this are evicted when a new stream starts. */
    private static final long EVICT_NANOS = 10_000_000_000L;

    /**
     * One DSP per radio channel id, so filter state from one speaker never carries into another's
     * audio.
     */
    private static final Map<UUID, Stream> STREAMS = new ConcurrentHashMap<>();

    private RadioVoiceClient() {}

    private static final class Stream {
        final RadioVoiceDsp dsp;
        /**
         * Volatile because the eviction lambda reads it while onReceive writes it.
         */
        volatile long last;
        Stream(UUID id) {
            // The DSP is seeded from the radio channel id, so it stays the
            // same for every transmission on that channel.
            this.dsp = new RadioVoiceDsp(id.getLeastSignificantBits());
        }
    }

    static void onReceive(ClientReceiveSoundEvent.StaticSound event) {
        UUID id = event.getId();
        if (!RadioVoiceIds.isRadio(id)) {
            return; // not a radio channel: leave untouched
        }
        long now = System.nanoTime();
        Stream stream = STREAMS.get(id);
        if (stream == null) {
            // New stream: drop the ones that have been idle too long first.
            STREAMS.values().removeIf(s -> now - s.last > EVICT_NANOS);
            // computeIfAbsent keeps a single Stream per id even if the same id is inserted at the
            // same time.
            stream = STREAMS.computeIfAbsent(id, Stream::new);
        }
        // Stamped on every frame, even with the effect off, so an active stream is never evicted.
        stream.last = now;
        // Noted before the audio and config checks, so the HUD sees every radio frame whatever the
        // effect setting.
        boolean fresh = RadioVoiceHud.noteReceive(id, now);
        short[] raw = event.getRawAudio();
        if (raw != null && ClientConfig.flag(ClientConfig.RADIO_VOICE_EFFECT)) {
            if (fresh) {
                // New transmission: start the filter from a clean state.
                stream.dsp.reset();
            }
            event.setRawAudio(stream.dsp.process(raw));
        }
        // Off: pass the audio through untouched.
    }

    /** Own mic frames: notes a transmission for the HUD unless whispering. */
    static void onTransmit(ClientSoundEvent event) {
        if (VoiceOrderTap.onFrame(event)) return; // consumed by the voice-order tap
        // Whispering doesn't count as a radio transmission.
        if (!event.isWhispering()) {
            RadioVoiceHud.noteTransmit(System.nanoTime());
        }
    }
}
