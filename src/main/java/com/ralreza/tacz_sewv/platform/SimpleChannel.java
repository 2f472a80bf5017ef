package com.ralreza.tacz_sewv.platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.HandlerThread;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Message channel with raw buffer encode/decode and per-message handlers,
 * carried as {@link CustomPacketPayload}s.
 *
 * <p>Channels built through {@link NetworkRegistry#newSimpleChannel} add
 * themselves to a static list when constructed; {@link #onRegisterPayloads}
 * registers the payloads of every listed channel. After that, a further
 * {@code registerMessage} on the channel throws.
 *
 * <p>{@link CustomPacketPayload} ids derive from the message class name
 * ({@code ServerMessageScrollInput} → {@code <ns>:server_message_scroll_input}),
 * so a simple channel carries at most one registration per message class.
 */
public final class SimpleChannel {
    /** Every channel constructed through {@link NetworkRegistry}, for payload registration. */
    private static final List<SimpleChannel> CHANNELS = new ArrayList<>();

    private final ResourceLocation name;
    private final String version;
    private final List<Registration<?>> registrations = new ArrayList<>();
    private final Map<Class<?>, Registration<?>> byClass = new HashMap<>();
    /**
     * Runs once per payload event, before this channel's registrations are read, so it may still
     * call registerMessage.
     */
    private Runnable registerHook;
    /**
     * Set only after this channel's payloads are handed to the registrar.
     */
    private boolean flushed;

    SimpleChannel(ResourceLocation name, String version) {
        this.name = name;
        this.version = version;
        // Synchronized because channels may be built on different threads while the payload event
        // copies the list.
        synchronized (CHANNELS) {
            CHANNELS.add(this);
        }
    }

    /**
     * Sets a hook that runs just before this channel's payloads register.
     */
    public SimpleChannel registerWith(Runnable hook) {
        this.registerHook = hook;
        return this;
    }

    /** The {@code index} is unused; payloads are identified by their type id. */
    public <MSG> void registerMessage(int index, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {
        if (flushed) {
            // Late registration would be silently dropped and the handler
            // would never fire: fail instead.
            throw new IllegalStateException("Message " + type.getName() + " registered on " + name
                    + " after payload registration closed — it would never be delivered");
        }
        // Message classes on one channel also need distinct simple names, because the id uses only
        // the simple name.
        if (byClass.containsKey(type)) {
            throw new IllegalStateException("Message " + type.getName() + " registered twice on " + name);
        }
        Registration<MSG> reg = new Registration<>(this, type, payloadId(type), encoder, decoder, handler);
        registrations.add(reg);
        byClass.put(type, reg);
    }

    public void sendToServer(Object message) {
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(wrap(message));
    }

    public void send(PacketDistributor.PacketTarget target, Object message) {
        target.send(wrap(message));
    }

    private CustomPacketPayload wrap(Object message) {
        // Exact class lookup: an instance of a subclass of a registered class is rejected as
        // unregistered.
        Registration<?> reg = byClass.get(message.getClass());
        if (reg == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        }
        return reg.wrapUnchecked(message);
    }

    /** Deterministic id: {@code ServerMessageScrollInput} → {@code server_message_scroll_input}. */
    private ResourceLocation payloadId(Class<?> type) {
        // Splits only at a lowercase letter or digit followed by an uppercase one: Msg2Client
        // becomes msg2_client, HTTPRequest becomes httprequest.
        String snake = type.getSimpleName().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT);
        // Only the namespace of the channel name is used; its path does not enter the id.
        return ResourceLocation.fromNamespaceAndPath(name.getNamespace(), snake);
    }

    /** Registers every constructed channel's payloads. */
    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        List<SimpleChannel> channels;
        synchronized (CHANNELS) {
            // Channels constructed after this copy, including by a hook, are not registered in
            // this pass.
            channels = List.copyOf(CHANNELS);
        }
        for (SimpleChannel channel : channels) {
            if (channel.registerHook != null) {
                // Runs before the registrations loop so messages it adds are included.
                channel.registerHook.run();
            }
            // The registrar is tied to this channel's version string.
            PayloadRegistrar registrar = event.registrar(channel.version)
                    .executesOn(HandlerThread.NETWORK);
            for (Registration<?> reg : channel.registrations) {
                reg.register(registrar);
            }
            // From here on, registerMessage on this channel throws.
            channel.flushed = true;
        }
    }

    /** Payload wrapper carrying one message of a registered class. */
    public record Payload<MSG>(CustomPacketPayload.Type<Payload<MSG>> type, MSG message)
            implements CustomPacketPayload {}

    private static final class Registration<MSG> {
        private final Class<MSG> clazz;
        private final CustomPacketPayload.Type<Payload<MSG>> type;
        private final StreamCodec<RegistryFriendlyByteBuf, Payload<MSG>> codec;
        private final BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler;

        Registration(SimpleChannel channel, Class<MSG> clazz, ResourceLocation id,
                BiConsumer<MSG, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, MSG> decoder,
                BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {
            this.clazz = clazz;
            this.type = new CustomPacketPayload.Type<>(id);
            this.handler = handler;
            // Only the message goes on the wire; decoding rebuilds the payload with this
            // registration's type.
            this.codec = StreamCodec.of(
                    (buf, payload) -> encoder.accept(payload.message(), buf),
                    buf -> new Payload<>(type, decoder.apply(buf)));
        }

        void register(PayloadRegistrar registrar) {
            // One handler serves both directions; it can tell them apart with
            // Context.getDirection.
            registrar.playBidirectional(type, codec, (payload, ctx) -> {
                NetworkEvent.Context context = new NetworkEvent.Context(ctx);
                handler.accept(payload.message(), () -> context);
            });
        }

        @SuppressWarnings("unchecked")
        CustomPacketPayload wrapUnchecked(Object message) {
            // clazz.cast does the runtime check and throws ClassCastException on a mismatch; the
            // generic cast itself checks nothing.
            return new Payload<>(type, (MSG) clazz.cast(message));
        }
    }
}
