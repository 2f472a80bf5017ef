// Stand-in for Forge 1.20.1 net.minecraftforge.network.simple.SimpleChannel (not served by any registry).
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Indexed messages between the integrated server and the client of one JVM. Sending encodes the
 * message into a buffer, decodes it back and calls the handler at once. The client end is the first
 * player of the server (Dev); server-to-client messages are only delivered when a client is booted
 * ({@link FMLEnvironment#dist} CLIENT) and are dropped otherwise.
 */
public class SimpleChannel {
    private record Registration<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                   BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Registration<?>> byType = new HashMap<>();
    private final Map<Integer, Class<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                      Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer) {
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Channel " + name + ": index " + index + " already used");
        if (byType.containsKey(messageType)) throw new IllegalArgumentException("Channel " + name + ": " + messageType + " already registered");
        byIndex.put(index, messageType);
        byType.put(messageType, new Registration<>(index, encoder, decoder, messageConsumer));
    }

    public <MSG> void sendToServer(MSG message) {
        ServerPlayer sender = localPlayer();
        if (sender == null) return; // no server player to send as
        deliver(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, sender));
    }

    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        if (!FMLEnvironment.dist.isClient()) return; // no client in this JVM
        ServerPlayer local = localPlayer();
        if (local == null || !target.includes(local)) return;
        deliver(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null));
    }

    @SuppressWarnings("unchecked")
    private <MSG> void deliver(MSG message, NetworkEvent.Context context) {
        Registration<MSG> reg = (Registration<MSG>) byType.get(message.getClass());
        if (reg == null) throw new IllegalArgumentException("Channel " + name + ": unregistered message " + message.getClass());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        reg.encoder().accept(message, buf);
        MSG copy = reg.decoder().apply(new FriendlyByteBuf(buf.toByteArray()));
        reg.handler().accept(copy, () -> context);
    }

    /** The client's player on the server: the first player of the running server. */
    @Nullable
    private static ServerPlayer localPlayer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return null;
        List<ServerPlayer> players = server.m_6846_().m_11314_();
        return players.isEmpty() ? null : players.get(0);
    }
}
