package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.client.RadioFlagsClient;
import com.ralreza.tacz_sewv.compat.voicechat.VoicechatCompat;
import com.ralreza.tacz_sewv.notify.RadioNet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Глобальные флаги раций: обязательность рации и голосовой эфир. Сервер → клиент.
 * <ul>
 *   <li>при входе — самому игроку;</li>
 *   <li>при изменении значений — всем игрокам.</li>
 * </ul>
 * {@code lastSent} хранит последние разосланные флаги: рассылка идёт только при их изменении.
 */
@Mod.EventBusSubscriber(modid = "tacz_sewv")
public class PacketRadioFlags {

    /** Последние разосланные флаги; -1 — ещё ни разу не отправляли. */
    private static int lastSent = -1;

    // Битовая маска обоих флагов.
    private static final int FLAG_REQUIRE_RADIO = 1;
    /**
     * Each flag needs its own bit, because lastSent compares the whole mask as one int.
     */
    private static final int FLAG_VOICE = 2;

    /** Текущее состояние обоих флагов одним битовым полем. */
    private static int current() {
        // Voice counts as on only when RadioNet enables it and the voice chat server is active.
        // For example, radio required plus voice gives 1 | 2 = 3.
        return (RadioNet.requireRadio() ? FLAG_REQUIRE_RADIO : 0)
                | (RadioNet.voiceEnabled() && VoicechatCompat.serverActive() ? FLAG_VOICE : 0);
    }

    private static PacketRadioFlags of(int bits) {
        return new PacketRadioFlags((bits & FLAG_REQUIRE_RADIO) != 0, (bits & FLAG_VOICE) != 0);
    }

    /** Синхронизировать флаги конкретному игроку (lastSent не трогаем: он только для рассылки всем). */
    public static void sync(ServerPlayer player) {
        int bits = current();
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), of(bits));
    }

    /**
     * On login the player always gets the current flags, whether or not they changed.
     */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            sync(player);
        }
    }

    /** Раз в секунду проверка: что-то поменялось — разослать всем. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase passes, so the check runs once per tick instead of twice.
        if (event.phase != TickEvent.Phase.END) return;
        // This checks every 20th server tick, about once a second at the normal rate. A change can
        // reach clients up to 20 ticks late.
        if (event.getServer().m_129921_() % 20 != 0) return;
        int bits = current();
        // -1 never equals a real mask (0..3), so the first check after a start always broadcasts.
        if (bits == lastSent) return;

        lastSent = bits;
        NetworkHandler.CHANNEL.send(PacketDistributor.ALL.noArg(), of(bits));
    }

    /** Сброс при остановке сервера, чтобы следующая сессия разослала флаги заново. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // lastSent is static and outlives a server stopping inside the same JVM, so it must be
        // reset here.
        lastSent = -1;
    }

    private final boolean requireRadio;
    private final boolean voice;

    public PacketRadioFlags(boolean requireRadio, boolean voice) {
        this.requireRadio = requireRadio;
        this.voice = voice;
    }

    /**
     * Reads two booleans in the order encode writes them.
     */
    public PacketRadioFlags(FriendlyByteBuf buf) {
        this.requireRadio = buf.readBoolean();
        this.voice = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(this.requireRadio);
        buf.writeBoolean(this.voice);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> RadioFlagsClient.accept(this.requireRadio, this.voice)));
        ctx.get().setPacketHandled(true);
    }
}
