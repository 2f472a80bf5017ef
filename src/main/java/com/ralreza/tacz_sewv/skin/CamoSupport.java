package com.ralreza.tacz_sewv.skin;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.crew.CrewFacts;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketVehicleSkin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.PacketDistributor;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Camo of units and hulls: a pattern variant drawn once per entity and kept in its persistent
 * data. Clients get it as the salt of {@link PacketVehicleSkin}.
 */
public final class CamoSupport {

    private static final String TAG = "sewv:camo";

    private CamoSupport() {}

    /** The entity's camo variant, drawn from the level's random on first use. */
    static int camo(Entity entity) {
        CompoundTag data = entity.getPersistentData();
        if (!data.m_128441_(TAG)) data.m_128405_(TAG, entity.m_9236_().f_46441_.m_188502_());
        return data.m_128451_(TAG);
    }

    /** The hull takes on the mounting unit's camo, for every player. */
    public static void inheritHull(VehicleEntity vehicle, AbstractUnit unit) {
        vehicle.getPersistentData().m_128405_(TAG, camo(unit));
        NetworkHandler.CHANNEL.send(PacketDistributor.ALL.noArg(), VehicleSkinSupport.packet(vehicle));
    }

    /** A unit's camo goes with its side; a hull's with its skin faction (null when unskinned). */
    public static void syncTo(ServerPlayer player, Entity entity) {
        PacketVehicleSkin packet = entity instanceof VehicleEntity v ? VehicleSkinSupport.packet(v)
                : new PacketVehicleSkin(entity.m_19879_(),
                        entity instanceof AbstractUnit u ? CrewFacts.factionOfCrew(u) : null, camo(entity));
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }
}
