package com.ralreza.tacz_sewv.compat.voicechat;

import com.ralreza.tacz_sewv.audio.Downsample48to16;
import com.ralreza.tacz_sewv.client.voice.MicSource;

/**
 * The player's own microphone, taken from Voice Chat's capture pipeline
 * through {@link VoiceOrderTap}.
 *
 * Frames arrive at 48 kHz; the recognizer wants 16 kHz.
 */
final class SvcMicSource implements MicSource {

    /**
     * One downsampler per source, so each session carries its own state between frames.
     */
    private final Downsample48to16 down = new Downsample48to16();
    private Sink sink;

    @Override
    public synchronized boolean start(Sink sink) {
        this.sink = sink;
        // Reset before attaching, so this session's frames are not mixed with what an earlier
        // session left in the downsampler.
        down.reset();
        VoiceOrderTap.attach(this);
        return true;
    }

    @Override
    public synchronized void stop() {
        VoiceOrderTap.detach(this);
        sink = null;
    }

    @Override
    public String describe() {
        return "Simple Voice Chat";
    }

    /** 48 kHz mono from Voice Chat's capture pipeline. */
    synchronized void push(short[] raw) {
        // Frames arriving after stop are dropped. Push and stop share this object's lock, so the
        // sink cannot go null mid-call.
        if (sink == null) return;
        byte[] pcm = down.process(raw);
        // The downsampler may return nothing for a frame; empty output is not passed on.
        if (pcm.length > 0) sink.accept(pcm, pcm.length);
    }
}
