package com.ralreza.tacz_sewv.skin;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.crew.CrewFacts;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketVehicleSkin;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/**
 * Faction skins of hulls: the faction is kept in the hull's persistent data and sent to clients as
 * {@link PacketVehicleSkin}, whose salt is the hull's camo ({@link CamoSupport}).
 */
public final class VehicleSkinSupport {

    static final String TAG = "sewv:skin";

    private VehicleSkinSupport() {}

    /** The hull's skin faction, or null while it has none. */
    @Nullable
    public static CrewFacts.Faction get(VehicleEntity vehicle) {
        return vehicle.getPersistentData().m_128441_(TAG)
                ? CrewFacts.Faction.byId(vehicle.getPersistentData().m_128451_(TAG)) : null;
    }

    /** Gives the hull the faction's skin and shows it to every player. */
    public static void apply(VehicleEntity vehicle, CrewFacts.Faction faction) {
        vehicle.getPersistentData().m_128405_(TAG, faction.ordinal());
        NetworkHandler.CHANNEL.send(PacketDistributor.ALL.noArg(), packet(vehicle));
    }

    public static void syncTo(ServerPlayer player, VehicleEntity vehicle) {
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet(vehicle));
    }

    static PacketVehicleSkin packet(VehicleEntity vehicle) {
        return new PacketVehicleSkin(vehicle.m_19879_(), get(vehicle), CamoSupport.camo(vehicle));
    }
}
