/*
 * Tells clients which faction and salt to use for a vehicle entity's skin, keyed by entity id. On
 * the client, applyClient hands them to VehicleSkinClient on the main thread. A null faction
 * travels as -1 and is turned back into null before that call.
 */
package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.client.skin.VehicleSkinClient;
import com.ralreza.tacz_sewv.crew.CrewFacts;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class PacketVehicleSkin {
    private final int entityId;
    private final int factionOrdinal;
    private final int salt;

    public PacketVehicleSkin(int entityId, @Nullable CrewFacts.Faction faction, int salt) {
        this.entityId = entityId;
        // -1 marks "no faction"; ordinals are never negative, so the two cannot collide.
        this.factionOrdinal = faction == null ? -1 : faction.ordinal();
        this.salt = salt;
    }

    public PacketVehicleSkin(FriendlyByteBuf buf) {
        this.entityId = buf.m_130242_();
        this.factionOrdinal = buf.m_130242_();
        this.salt = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(this.entityId);
        buf.m_130130_(this.factionOrdinal);
        buf.m_130130_(this.salt);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> this::applyClient));
        ctx.get().setPacketHandled(true);
    }

    private void applyClient() {
        // Any negative ordinal, not only -1, gives null; other values go through byId.
        CrewFacts.Faction faction = this.factionOrdinal < 0
                ? null
                : CrewFacts.Faction.byId(this.factionOrdinal);
        VehicleSkinClient.put(this.entityId, faction, this.salt);
    }
}
