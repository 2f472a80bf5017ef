/*
 * Takes a player's chosen radio state and comm toggles from client to server and, on the server
 * thread, writes both into the radio the sender carries. The decoder bounds every incoming number
 * before building the records. Nothing is written when there is no sender or no carried radio is
 * found.
 */
package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.item.HandheldRadioItem;
import com.ralreza.tacz_sewv.item.PlaneAttackMode;
import com.ralreza.tacz_sewv.item.RadioFrequency;
import com.ralreza.tacz_sewv.item.RadioSettings;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Клиент → сервер: записать в носимую рацию игрока настройки {@code RadioSettings.State}
 * (частота, задержка, режим атаки самолётов) и тумблеры связи {@code Comms}.
 * State и Comms передаются и записываются вместе.
 */
public class PacketRadioSettings {
    private final RadioSettings.State state;
    private final RadioSettings.Comms comms;

    public PacketRadioSettings(RadioSettings.State state, RadioSettings.Comms comms) {
        this.state = state;
        this.comms = comms;
    }

    public PacketRadioSettings(FriendlyByteBuf buf) {
        RadioFrequency[] fs = RadioFrequency.values();
        // An out-of-range ordinal is pinned to the nearest end: -3 selects the first frequency,
        // and any value past the end selects the last one.
        RadioFrequency frequency = fs[Math.max(0, Math.min(buf.m_130242_(), fs.length - 1))];
        int delay = RadioSettings.clampDelay(buf.m_130242_());
        PlaneAttackMode planeMode = PlaneAttackMode.byOrdinal(buf.m_130242_());

        this.state = new RadioSettings.State(frequency, delay, planeMode).withFrequency(frequency);
        // The three booleans are read in encode's order: alerts, chatter, voice. The net value is
        // then clamped, just as the delay was above.
        this.comms = new RadioSettings.Comms(buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), RadioSettings.clampNet(buf.m_130242_()));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(this.state.frequency().ordinal());
        buf.m_130130_(this.state.delaySeconds());
        buf.m_130130_(this.state.planeMode().ordinal());

        buf.writeBoolean(this.comms.alerts());
        buf.writeBoolean(this.comms.chatter());
        buf.writeBoolean(this.comms.voice());
        buf.m_130130_(this.comms.net());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;
            ItemStack radio = HandheldRadioItem.findCarried(sender);
            if (radio.m_41619_()) return; // нечего настраивать
            
            // State is written before comms, and both go to the same stack found above.
            RadioSettings.write(radio, this.state);
            RadioSettings.writeComms(radio, this.comms);
        });
        ctx.get().setPacketHandled(true);
    }
}
