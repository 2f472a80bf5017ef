package com.ralreza.tacz_sewv.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: the PMC logo stamp ({@code <pool>/<icon>}, empty for none) of one vehicle
 * entity, kept on the client by entity id.
 */
public final class PacketVehicleLogo {
    private static final Map<Integer, String> CLIENT = new HashMap<>();

    private final int entityId;
    private final String logo;

    public PacketVehicleLogo(int entityId, String logo) {
        this.entityId = entityId;
        this.logo = logo;
    }

    public PacketVehicleLogo(FriendlyByteBuf buf) {
        this(buf.m_130242_(), buf.m_130136_(128));
    }

    /** The client's logo stamp of the vehicle, empty when it has none. */
    public static String clientLogo(int entityId) {
        return CLIENT.getOrDefault(entityId, "");
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entityId);
        buf.m_130072_(logo, 128);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            if (logo.isEmpty()) CLIENT.remove(entityId);
            else CLIENT.put(entityId, logo);
        }));
        ctx.get().setPacketHandled(true);
    }
}
