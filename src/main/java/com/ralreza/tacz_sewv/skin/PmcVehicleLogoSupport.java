package com.ralreza.tacz_sewv.skin;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.crew.VehicleAccess;
import com.ralreza.tacz_sewv.crew.VehicleAccessLive;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketVehicleLogo;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.PacketDistributor;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * The owner's PMC logo on owned hulls: kept in the hull's persistent data as {@code sewv:logo}
 * (empty for an unowned hull) and sent to clients as {@link PacketVehicleLogo}.
 */
public final class PmcVehicleLogoSupport {

    private PmcVehicleLogoSupport() {}

    /** Stamps the logo of the hull's owner (its ownership stamp, else its PMC driver's owner). */
    public static void applyFromOwnership(VehicleEntity vehicle) {
        UUID owner = owner(vehicle);
        String logo = owner == null || vehicle.m_20194_() == null ? ""
                : PmcLogoEncoder.encode(vehicle.m_20194_(), owner);
        if (logo.equals(vehicle.getPersistentData().m_128461_(HelmetLogoSupport.TAG))) return;
        vehicle.getPersistentData().m_128359_(HelmetLogoSupport.TAG, logo);
        NetworkHandler.CHANNEL.send(PacketDistributor.ALL.noArg(), packet(vehicle));
    }

    public static void syncTo(ServerPlayer player, VehicleEntity vehicle) {
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet(vehicle));
    }

    /** Restamps every loaded hull the player owns with the player's current logo. */
    public static void restampOwned(ServerPlayer player) {
        for (ServerLevel level : player.f_8924_.m_129785_()) {
            for (Entity e : level.m_8583_()) {
                if (e instanceof VehicleEntity v && player.m_20148_().equals(owner(v))) applyFromOwnership(v);
            }
        }
    }

    @Nullable
    private static UUID owner(VehicleEntity vehicle) {
        VehicleAccess.Stamp stamp = VehicleAccessLive.readStamp(vehicle);
        if (stamp != null && stamp.owner() != null) return stamp.owner();
        return vehicle.m_146895_() instanceof PmcUnitEntity pmc ? pmc.getOwnerUUID() : null;
    }

    private static PacketVehicleLogo packet(VehicleEntity vehicle) {
        return new PacketVehicleLogo(vehicle.m_19879_(), vehicle.getPersistentData().m_128461_(HelmetLogoSupport.TAG));
    }
}
