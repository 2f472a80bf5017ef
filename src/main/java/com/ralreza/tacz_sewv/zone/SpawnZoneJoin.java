package com.ralreza.tacz_sewv.zone;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

@Mod.EventBusSubscriber(modid = "tacz_sewv")
public final class SpawnZoneJoin {

    private static final String ADMITTED = "sewv:zone_admitted";

    private SpawnZoneJoin() {}

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel() instanceof ServerLevel level && event.getEntity() instanceof AbstractUnit unit
                && refuses(level, unit, event.loadedFromDisk())) event.setCanceled(true);
    }

    /**
     * {@code true} → drop the join. Units loaded from disk or riding a vehicle are
     * always admitted.
     */
    public static boolean refuses(ServerLevel level, Entity unit, boolean loadedFromDisk) {
        final CompoundTag data = unit.getPersistentData();

        // Admitting is sticky: once admitted, a unit is never refused again.
        if (data.m_128471_(ADMITTED)) return false;

        // A refusal leaves the flag unset, so the unit's next join is checked again.
        if (!loadedFromDisk && unit.m_20202_() == null
                && !SpawnZones.allows(level, unit.m_20183_())) {
            return true;
        }
        // Persistent data is saved with the unit, so admission outlives reloads.
        data.m_128379_(ADMITTED, true);
        return false;
    }
}
