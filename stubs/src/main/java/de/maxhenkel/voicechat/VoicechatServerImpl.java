// Stand-in for the Simple Voice Chat mod's voice server (not served by any registry).
package de.maxhenkel.voicechat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.VolumeCategory;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStoppedEvent;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;
import de.maxhenkel.voicechat.api.packets.StaticSoundPacket;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The voice server, in the game's JVM: one connection per online player. A microphone frame goes
 * to the plugins ({@link MicrophonePacketEvent}), then, unless cancelled, to every other connected
 * player within the voice distance (half of it when whispering). Sound for the local client is
 * handed to {@link ClientVoicechat}; sound for other players is kept in their inbox.
 */
public final class VoicechatServerImpl implements VoicechatServerApi {
    public static final VoicechatServerImpl INSTANCE = new VoicechatServerImpl();
    /** Kept per inbox. */
    private static final int INBOX_SIZE = 256;

    /** A sound delivered to a player: its channel, volume category, audio and whether it has a direction. */
    public record Delivered(UUID channelId, @Nullable String category, short[] audio, boolean positional) {}

    private final Map<UUID, VoicechatConnection> connections = new LinkedHashMap<>();
    private final Map<UUID, List<Delivered>> inboxes = new HashMap<>();
    private final Map<String, VolumeCategory> categories = new LinkedHashMap<>();
    @Nullable private MinecraftServer server;
    private double distance = 48.0;

    private VoicechatServerImpl() {}

    synchronized void start(MinecraftServer server) {
        this.server = server;
        try {
            distance = Double.parseDouble(Voicechat.config("voicechat-server.properties").getProperty("max_voice_distance", "48"));
        } catch (NumberFormatException e) {
            distance = 48.0;
        }
        for (ServerPlayer p : server.m_6846_().m_11314_()) connect(p);
        Voicechat.post(new VoicechatServerStartedEvent(this));
    }

    synchronized void stop() {
        if (server == null) return;
        server = null;
        connections.values().forEach(c -> c.setConnected(false));
        connections.clear();
        inboxes.clear();
        Voicechat.post(new VoicechatServerStoppedEvent(this));
    }

    public synchronized boolean isRunning() {
        return server != null;
    }

    synchronized void connect(ServerPlayer player) {
        if (server == null) return;
        connections.computeIfAbsent(player.m_20148_(), id -> new VoicechatConnection(new de.maxhenkel.voicechat.api.ServerPlayer(player)));
    }

    synchronized void disconnect(UUID player) {
        VoicechatConnection c = connections.remove(player);
        if (c != null) c.setConnected(false);
        inboxes.remove(player);
    }

    @Nullable
    @Override
    public synchronized VoicechatConnection getConnectionOf(UUID playerUuid) {
        return connections.get(playerUuid);
    }

    @Override
    public double getVoiceChatDistance() {
        return distance;
    }

    @Override
    public VolumeCategory.Builder volumeCategoryBuilder() {
        return new VolumeCategory.Builder();
    }

    @Override
    public synchronized void registerVolumeCategory(VolumeCategory category) {
        categories.put(category.getId(), category);
    }

    public synchronized List<VolumeCategory> volumeCategories() {
        return List.copyOf(categories.values());
    }

    @Override
    public void sendStaticSoundPacketTo(VoicechatConnection receiver, StaticSoundPacket packet) {
        if (receiver == null || !receiver.isConnected() || receiver.isDisabled()) return;
        deliver(receiver, new Delivered(packet.getChannelId(), packet.getCategory(), packet.getAudio(), false));
    }

    /** A microphone frame from a player's client. */
    void microphone(UUID sender, short[] audio, boolean whispering) {
        VoicechatConnection from;
        List<VoicechatConnection> others;
        synchronized (this) {
            from = connections.get(sender);
            if (server == null || from == null || from.isDisabled()) return;
            others = new ArrayList<>(connections.values());
        }
        MicrophonePacketEvent event = new MicrophonePacketEvent(this, from, new MicrophonePacket(sender, audio, whispering));
        Voicechat.post(event);
        if (event.isCancelled()) return;
        ServerPlayer speaker = (ServerPlayer) from.getPlayer().getPlayer();
        double range = whispering ? distance / 2 : distance;
        for (VoicechatConnection to : others) {
            ServerPlayer listener = (ServerPlayer) to.getPlayer().getPlayer();
            if (to == from || !to.isConnected() || to.isDisabled() || listener.m_9236_() != speaker.m_9236_()) continue;
            if (listener.m_20280_(speaker) <= range * range) deliver(to, new Delivered(sender, null, audio, true));
        }
    }

    private void deliver(VoicechatConnection to, Delivered sound) {
        UUID id = to.getPlayer().getUuid();
        if (ClientVoicechat.INSTANCE.isLocal(id)) {
            ClientVoicechat.INSTANCE.receive(sound);
            return;
        }
        synchronized (this) {
            List<Delivered> inbox = inboxes.computeIfAbsent(id, k -> new ArrayList<>());
            inbox.add(sound);
            if (inbox.size() > INBOX_SIZE) inbox.remove(0);
        }
    }

    /** The sounds delivered to a player who is not the local client, oldest first. */
    public synchronized List<Delivered> inbox(UUID player) {
        return List.copyOf(inboxes.getOrDefault(player, List.of()));
    }
}
