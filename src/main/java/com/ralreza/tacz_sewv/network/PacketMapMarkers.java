/*
 * Sends the full set of map markers for one player from server to client: a list of unit markers,
 * a list of helipad markers and an optional FOB marker. encode and the buffer constructor mirror
 * each other field by field. writeUnit and readUnit cover the per-unit layout, and writeDimension
 * and readDimension turn a dimension key into its id string and back. On the client all three
 * parts go together to MapMarkers.accept.
 */
package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.client.MapMarkers;
import com.ralreza.tacz_sewv.crew.CrewFacts;
import com.ralreza.tacz_sewv.map.FobMarker;
import com.ralreza.tacz_sewv.map.HelipadMarker;
import com.ralreza.tacz_sewv.map.MarkerOrder;
import com.ralreza.tacz_sewv.map.MarkerTags;
import com.ralreza.tacz_sewv.map.VehicleMarker;

import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: the map markers one player sees (units and vehicles, helipads, the own FOB),
 * taken whole by {@link MapMarkers#accept}.
 */
public class PacketMapMarkers {

    private final List<VehicleMarker> units;
    private final List<HelipadMarker> helipads;
    @Nullable
    private final FobMarker fob;

    public PacketMapMarkers(List<VehicleMarker> units, List<HelipadMarker> helipads, @Nullable FobMarker fob) {
        this.units = units;
        this.helipads = helipads;
        this.fob = fob;
    }

    /** Reads the fields in the order {@link #encode} writes them. */
    public PacketMapMarkers(FriendlyByteBuf buf) {
        this.units = buf.m_236845_(PacketMapMarkers::readUnit);
        // Each helipad is its dimension followed by x, y and z as doubles, the same sequence as
        // the encode lambda.
        this.helipads = buf.m_236845_(b -> new HelipadMarker(readDimension(b), b.readDouble(), b.readDouble(), b.readDouble()));
        // The FOB marker follows a presence flag; with false nothing more is read and fob stays
        // null.
        this.fob = buf.readBoolean()
                ? new FobMarker(readDimension(buf), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readBoolean())
                : null;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_236828_(units, PacketMapMarkers::writeUnit);
        buf.m_236828_(helipads, (b, pad) -> {
            writeDimension(b, pad.dimension());
            b.writeDouble(pad.x());
            b.writeDouble(pad.y());
            b.writeDouble(pad.z());
        });
        buf.writeBoolean(fob != null);
        if (fob != null) {
            writeDimension(buf, fob.dimension());
            buf.writeDouble(fob.x());
            buf.writeDouble(fob.y());
            buf.writeDouble(fob.z());
            buf.writeBoolean(fob.valid());
        }
    }

    /**
     * The field order here must match readUnit exactly. It runs dimension, position and yaw, then
     * the vehicle and driver ids as varints. Next come the enum bytes, colours and group, the two
     * fractions and the tags. Last is the order with its route.
     */
    private static void writeUnit(FriendlyByteBuf buf, VehicleMarker m) {
        writeDimension(buf, m.dimension());
        buf.writeDouble(m.x());
        buf.writeDouble(m.y());
        buf.writeDouble(m.z());
        buf.writeFloat(m.yaw());
        buf.m_130130_(m.vehicleId());
        buf.m_130130_(m.driverId());
        // Enum values go as their ordinal in one byte, and readUnit indexes values() with that
        // byte, so both sides need the same constant order.
        buf.writeByte(m.kind().ordinal());
        // -1 stands for a hull with no faction aboard.
        buf.writeByte(m.faction() == null ? -1 : m.faction().ordinal());
        buf.writeInt(m.tintRgb());
        buf.writeByte(m.allegiance().ordinal());
        buf.writeByte(m.commandRole().ordinal());
        buf.writeInt(m.groupId());
        buf.writeInt(m.platoonColorRgb());
        buf.writeBoolean(m.isCommanderUnit());
        buf.writeByte(m.playRole().ordinal());
        buf.writeFloat(m.energyFrac());
        buf.writeFloat(m.healthFrac());
        // Tags encode themselves here, and MarkerTags.decode reads them back at the same point in
        // readUnit.
        m.tags().encode(buf);
        MarkerOrder o = m.order();
        buf.writeByte(o.type().ordinal());
        buf.writeLong(o.batch());
        buf.m_130064_(o.target());
        buf.writeBoolean(o.reached());
        // The route is a counted list of block positions and may be empty.
        buf.m_236828_(o.route(), FriendlyByteBuf::m_130064_);
    }

    private static VehicleMarker readUnit(FriendlyByteBuf buf) {
        ResourceKey<Level> dim = readDimension(buf);
        double x = buf.readDouble(), y = buf.readDouble(), z = buf.readDouble();
        float yaw = buf.readFloat();
        int vehicleId = buf.m_130242_(), driverId = buf.m_130242_();
        VehicleMarker.Kind kind = VehicleMarker.Kind.values()[buf.readByte()];
        // The faction byte goes through byId, which is also what receives the -1 written for a
        // hull with no faction.
        CrewFacts.Faction faction = CrewFacts.Faction.byId(buf.readByte());
        int tint = buf.readInt();
        VehicleMarker.Allegiance allegiance = VehicleMarker.Allegiance.values()[buf.readByte()];
        VehicleMarker.CommandRole role = VehicleMarker.CommandRole.values()[buf.readByte()];
        int group = buf.readInt(), platoonColor = buf.readInt();
        boolean commander = buf.readBoolean();
        VehicleMarker.PlayRole playRole = VehicleMarker.PlayRole.values()[buf.readByte()];
        float energy = buf.readFloat(), health = buf.readFloat();
        MarkerTags tags = MarkerTags.decode(buf);
        // The order type is resolved by id from its ordinal byte, and the batch, target, reached
        // flag and route follow in write order.
        MarkerOrder.Type type = MarkerOrder.Type.byId(buf.readByte());
        long batch = buf.readLong();
        BlockPos target = buf.m_130135_();
        boolean reached = buf.readBoolean();
        List<BlockPos> route = buf.m_236845_(FriendlyByteBuf::m_130135_);
        return new VehicleMarker(dim, x, y, z, yaw, vehicleId, driverId, kind, faction, tint, allegiance, role, group,
                platoonColor, commander, playRole, energy, health, tags, new MarkerOrder(type, batch, target, reached, route));
    }

    private static void writeDimension(FriendlyByteBuf buf, ResourceKey<Level> dim) {
        // A dimension travels as its resource-location string, such as minecraft:overworld, rather
        // than as a numeric id.
        buf.m_130070_(dim.m_135782_().toString());
    }

    private static ResourceKey<Level> readDimension(FriendlyByteBuf buf) {
        // Rebuilds a level key from that string under the dimension registry, so equal strings
        // give equal keys.
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(buf.m_130277_()));
    }

    /** The client-only store is reached through DistExecutor inside the enqueued work. */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> MapMarkers.accept(units, helipads, fob)));
        ctx.get().setPacketHandled(true);
    }
}
