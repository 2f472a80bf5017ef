/*
 * Carries a radar's block position and a list of entity contacts from server to client, where
 * handle passes both to RadarContactsClient on the client's main thread. encode and the buffer
 * constructor mirror each other field by field, so a change to one must be made in the other.
 */
package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.client.gui.RadarContactsClient;
import com.ralreza.tacz_sewv.fpas.RadarContact;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Контакты РЛС в точке {@link #pos}: сервер → клиент.
 *
 * <p>Каждый контакт — запись RadarContact: id сущности + (x,y,z) + класс {@link RadarContact.Cls}.
 */
public class PacketRadarContacts {
    /** Предел числа контактов в пакете: при отправке лишнее обрезается, при приёме больший размер отвергается. */
    private static final int MAX = 256;

    /** BlockPos РЛС, к которой относятся эти контакты. */
    public final BlockPos pos;
    public final List<RadarContact> contacts;

    public PacketRadarContacts(BlockPos pos, List<RadarContact> contacts) {
        this.pos = pos;
        this.contacts = contacts;
    }

    public PacketRadarContacts(FriendlyByteBuf buf) {
        this.pos = buf.m_130135_();
        int n = buf.m_130242_();
        // A negative or over-limit count is refused before the list is allocated, so a bad count
        // cannot size the list.
        if (n < 0 || n > MAX) throw new IllegalArgumentException("radar contacts too large: " + n);
        List<RadarContact> out = new ArrayList<>(n);
        // Each contact is read as id, x, y, z and then a class byte, which is the order the encode
        // loop writes them.
        for (int i = 0; i < n; i++)
            out.add(new RadarContact(buf.m_130242_(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    RadarContact.Cls.byOrdinal(buf.readByte())));
        this.contacts = out;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(this.pos);
        // With 300 contacts, only the first 256 in list order are sent, and the count written
        // below tells the receiver to expect exactly 256.
        int n = Math.min(this.contacts.size(), MAX);
        buf.m_130130_(n);
        for (int i = 0; i < n; i++) {
            RadarContact c = this.contacts.get(i);
            buf.m_130130_(c.targetId());
            // Coordinates go out as floats, so the client sees them rounded to float precision.
            buf.writeFloat((float) c.x());
            buf.writeFloat((float) c.y());
            buf.writeFloat((float) c.z());
            buf.writeByte(c.cls().ordinal());
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> RadarContactsClient.accept(this.pos, this.contacts)));
        ctx.get().setPacketHandled(true);
    }
}
