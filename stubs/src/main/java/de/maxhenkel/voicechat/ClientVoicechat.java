// Stand-in for the Simple Voice Chat mod's client (not served by any registry).
package de.maxhenkel.voicechat;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import javax.annotation.Nullable;

import de.maxhenkel.voicechat.api.VoicechatClientApi;
import de.maxhenkel.voicechat.api.VolumeCategory;
import de.maxhenkel.voicechat.api.config.ConfigAccessor;
import de.maxhenkel.voicechat.api.events.ClientReceiveSoundEvent;
import de.maxhenkel.voicechat.api.events.ClientSoundEvent;
import de.maxhenkel.voicechat.api.events.ClientVoicechatConnectionEvent;

/**
 * The local player's voice client. Microphone frames enter through {@link #sendMicrophone}
 * (there is no sound device: whoever captures audio feeds it here), go to the plugins
 * ({@link ClientSoundEvent}) and then to the voice server; received sound goes to the plugins
 * ({@link ClientReceiveSoundEvent}) and then "plays", which here means it is appended to
 * {@link #played()}.
 */
public final class ClientVoicechat implements VoicechatClientApi {
    public static final ClientVoicechat INSTANCE = new ClientVoicechat();
    private static final int PLAYED_SIZE = 256;

    @Nullable private volatile UUID local;
    private volatile boolean muted;
    private volatile boolean disabled;
    private volatile boolean pushToTalkPressed;
    private Properties config = new Properties();
    private final List<VoicechatServerImpl.Delivered> played = new ArrayList<>();

    private ClientVoicechat() {}

    void connect(UUID player) {
        local = player;
        config = Voicechat.config("voicechat-client.properties");
        Voicechat.post(new ClientVoicechatConnectionEvent(this, true));
    }

    void disconnect() {
        if (local == null) return;
        local = null;
        Voicechat.post(new ClientVoicechatConnectionEvent(this, false));
    }

    public boolean isConnected() { return local != null; }

    boolean isLocal(UUID player) {
        return player.equals(local);
    }

    @Override public boolean isMuted() { return muted; }
    @Override public boolean isDisabled() { return disabled; }
    @Override public boolean isPushToTalkKeyPressed() { return pushToTalkPressed; }
    public void setMuted(boolean muted) { this.muted = muted; }
    public void setPushToTalkKeyPressed(boolean pressed) { this.pushToTalkPressed = pressed; }

    /** Turns voice chat off (nothing sent or heard) or on, as the server sees it too. */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        UUID me = local;
        var conn = me == null ? null : VoicechatServerImpl.INSTANCE.getConnectionOf(me);
        if (conn != null) conn.setDisabled(disabled);
    }

    @Override
    public ConfigAccessor getClientConfig() {
        Properties p = config;
        return p::getProperty;
    }

    @Override
    public VolumeCategory.Builder volumeCategoryBuilder() {
        return new VolumeCategory.Builder();
    }

    @Override
    public void registerVolumeCategory(VolumeCategory category) {
        VoicechatServerImpl.INSTANCE.registerVolumeCategory(category);
    }

    /**
     * One captured microphone frame (48 kHz mono). Sent unless not connected, muted, disabled or
     * cancelled by a plugin.
     * @return whether the frame was sent
     */
    public boolean sendMicrophone(short[] frame, boolean whispering) {
        UUID me = local;
        if (me == null || muted || disabled) return false;
        ClientSoundEvent event = new ClientSoundEvent(this, frame, whispering);
        Voicechat.post(event);
        if (event.isCancelled() || event.getRawAudio() == null) return false;
        VoicechatServerImpl.INSTANCE.microphone(me, event.getRawAudio(), whispering);
        return true;
    }

    /** Sound from the server for the local player. */
    void receive(VoicechatServerImpl.Delivered sound) {
        if (disabled) return;
        ClientReceiveSoundEvent event = sound.positional()
                ? new ClientReceiveSoundEvent.EntitySound(this, sound.channelId(), sound.audio())
                : new ClientReceiveSoundEvent.StaticSound(this, sound.channelId(), sound.audio());
        Voicechat.post(event);
        if (event.getRawAudio() == null) return;
        synchronized (played) {
            played.add(new VoicechatServerImpl.Delivered(sound.channelId(), sound.category(), event.getRawAudio(), sound.positional()));
            if (played.size() > PLAYED_SIZE) played.remove(0);
        }
    }

    /** What the local client played, oldest first. */
    public List<VoicechatServerImpl.Delivered> played() {
        synchronized (played) {
            return List.copyOf(played);
        }
    }
}
