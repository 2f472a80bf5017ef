package com.ralreza.tacz_sewv.crew;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/** Server-side triggers for {@link CrewRadio}: crew deaths, kills and hits by a crewed hull,
 *  and a hull losing its last unit. */
@Mod.EventBusSubscriber(modid = "tacz_sewv")
public final class CrewRadioEvents {

    private CrewRadioEvents() { }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = false)
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity live = event.getEntity();
        if (live.m_9236_().m_5776_() || !CrewRadio.enabled()) return;
        // A unit riding a hull that dies is reported only as a crew death; the return keeps it
        // from also crediting a kill.
        if (live instanceof AbstractUnit unit && unit.m_20202_() instanceof VehicleEntity hull) {
            CrewRadio.onCrewDeath(hull, unit);
            return;
        }
        // Anything else whose m_20202_ is a VehicleEntity earns no kill credit.
        if (live.m_20202_() instanceof VehicleEntity) return;
        /* A kill is credited to the hull the killer is crewing, if any. */
        VehicleEntity crewed = CrewRadio.crewedHullOf(event.getSource().m_7639_());
        if (crewed != null) CrewRadio.onKill(crewed);
    }

    /** A non-lethal hit by a unit or vehicle, reported from the shooter's hull. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = false)
    public static void onHurt(LivingHurtEvent event) {
        Entity shooter = event.getSource().m_7639_();
        // Only units and vehicles can trigger a report, so every other hit leaves here before any
        // further checks.
        if (!(shooter instanceof AbstractUnit) && !(shooter instanceof VehicleEntity)) return;
        LivingEntity live = event.getEntity();
        if (live.m_9236_().m_5776_() || !CrewRadio.enabled()) return;
        if (live.m_20202_() instanceof VehicleEntity) return;
        /* Lethal hits are left to the death hook. */
        if (event.getAmount() >= live.m_21223_()) return;
        VehicleEntity crewed = CrewRadio.crewedHullOf(shooter);
        if (crewed != null) CrewRadio.onHitLanded(crewed);
    }

    /** Reports a hull once the last unit aboard dismounts. */
    @SubscribeEvent
    public static void onMount(EntityMountEvent event) {
        if (!(event.getEntityBeingMounted() instanceof VehicleEntity hull)) return;
        if (!(event.getEntityMounting() instanceof AbstractUnit dismounted) || hull.m_9236_().m_5776_()) return;
        // Only dismounts are reported; mounting returns here.
        if (!CrewRadio.enabled() || event.isMounting()) return;
        // The dismounting unit itself is excluded, and non-unit passengers do not count, so only
        // another AbstractUnit aboard keeps the hull from being reported empty.
        for (Entity passenger : hull.m_20197_()) {
            if (passenger != dismounted && passenger instanceof AbstractUnit) return;
        }
        CrewRadio.onHullEmptied(hull);
    }
}
