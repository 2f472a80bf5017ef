/*
 * Sends the RU and US relation values from server to client as one byte each, RU first, and hands
 * the pair to SideRelationsClient on the client's main thread.
 */
package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.client.SideRelationsClient;
import com.ralreza.tacz_sewv.diplomacy.DiplomacyData.Relation;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Отношения сторон RU и US: сервер → клиент. Пара передаётся целиком,
 * клиент сам берёт нужное значение.
 */
public class PacketSideRelations {
    private final Relation ru;
    private final Relation us;

    public PacketSideRelations(Relation ru, Relation us) {
        this.ru = ru;
        this.us = us;
    }

    public PacketSideRelations(FriendlyByteBuf buf) {
        this.ru = read(buf);
        this.us = read(buf);
    }

    public void encode(FriendlyByteBuf buf) {
        // Ordinals are written as bytes, so the wire form depends on Relation's constants being in
        // the same order on both sides.
        buf.writeByte(ru.ordinal());
        buf.writeByte(us.ordinal());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> SideRelationsClient.accept(ru, us)));
        ctx.get().setPacketHandled(true);
    }

    /** Безопасно берём по ORDINAL: битый байт → NEUTRAL, а не IndexOutOfBounds. */
    private static Relation read(FriendlyByteBuf buf) {
        // readByte is signed, so a byte above 127 arrives negative and falls to NEUTRAL through
        // the range check below.
        int o = buf.readByte();
        Relation[] all = Relation.values();
        return o >= 0 && o < all.length ? all[o] : Relation.NEUTRAL;
    }
}
