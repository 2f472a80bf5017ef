package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.client.HudNoticeClient;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server -> client: one HUD notice ({@code HudNotify}), a translation key with its arguments as
 * text, shown on the client's action bar with the radio notification cue.
 */
public class PacketHudNotice {

    private final String key;
    private final List<String> args;
    private final boolean urgent;

    public PacketHudNotice(String key, List<String> args, boolean urgent) {
        this.key = key;
        this.args = args;
        this.urgent = urgent;
    }

    public PacketHudNotice(FriendlyByteBuf buf) {
        this.key = buf.m_130277_();
        this.args = PacketOpenPoolEditor.readStringList(buf);
        this.urgent = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(key);
        PacketOpenPoolEditor.writeStringList(buf, args);
        buf.writeBoolean(urgent);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> HudNoticeClient.show(Component.m_237110_(key, args.toArray()), urgent)));
        ctx.get().setPacketHandled(true);
    }

    /** Sends the notice to {@code player}; component arguments go as their text. */
    public static void send(ServerPlayer player, boolean urgent, String key, Object... args) {
        List<String> text = new ArrayList<>();
        for (Object a : args) text.add(a instanceof Component c ? c.getString() : String.valueOf(a));
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new PacketHudNotice(key, text, urgent));
    }
}
