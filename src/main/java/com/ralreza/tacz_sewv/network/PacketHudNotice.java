package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.client.HudNoticeClient;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server -> client: one HUD notice ({@code HudNotify}), a translation key with its arguments,
 * shown on the client's action bar with the radio notification cue.
 */
public class PacketHudNotice {

    private final String key;
    /** Text, or a component the client translates. */
    private final List<Object> args;
    private final boolean urgent;

    public PacketHudNotice(String key, List<Object> args, boolean urgent) {
        this.key = key;
        this.args = args;
        this.urgent = urgent;
    }

    public PacketHudNotice(FriendlyByteBuf buf) {
        this.key = buf.m_130277_();
        this.args = buf.m_236845_(PacketHudNotice::readArg);
        this.urgent = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(key);
        buf.m_236828_(args, PacketHudNotice::writeArg);
        buf.writeBoolean(urgent);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> HudNoticeClient.show(Component.m_237110_(key, args.toArray()), urgent)));
        ctx.get().setPacketHandled(true);
    }

    public static void send(ServerPlayer player, boolean urgent, String key, Object... args) {
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new PacketHudNotice(key, List.of(args), urgent));
    }

    /** A bare translation (an entity's type name) goes as its key, translated on the client; anything else as its text. */
    private static void writeArg(FriendlyByteBuf buf, Object arg) {
        String key = arg instanceof Component c && c.m_7360_().isEmpty() && c.m_214077_() instanceof TranslatableContents t
                && t.m_237523_().length == 0 ? t.m_237508_() : null;
        buf.writeBoolean(key != null);
        buf.m_130070_(key != null ? key : arg instanceof Component c ? c.getString() : String.valueOf(arg));
    }

    private static Object readArg(FriendlyByteBuf buf) {
        return buf.readBoolean() ? Component.m_237115_(buf.m_130277_()) : buf.m_130277_();
    }
}
