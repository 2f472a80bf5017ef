package com.ralreza.tacz_sewv.wing;

import com.atsuishio.superbwarfare.data.vehicle.subdata.EngineInfo;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.flight.HullStateBridge;
import com.ralreza.tacz_sewv.heli.IFlightDynamics;
import com.ralreza.tacz_sewv.wing.data.WingAirframes;
import com.ralreza.tacz_sewv.wing.physics.WingAirframe;

import net.minecraftforge.registries.ForgeRegistries;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

import org.slf4j.Logger;

/** Entry point for fixed-wing aircraft. {@link WingRuntime} is the
 *  instance; this owns enablement, the hull accessor, and detaching. */
public final class WingFlight {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * At full throttle the published power is 3.0, so the propeller turns 90 degrees per tick.
     */
    private static final float PROPELLER_VISUAL_RATE = 30.0f; // degrees/tick per unit of power

    /**
     * A recorded roll older than this many ticks is ignored. At 20 ticks per second that is 2
     * seconds.
     */
    private static final long CLIENT_OWNERSHIP_TICKS = 40L;

    private WingFlight() {}

    public static boolean enabled() {
        return SewvConfig.WING_FLIGHT_MODEL.get();
    }

    public static WingRuntime runtime(VehicleEntity hull) {
        return ((IFlightDynamics) hull).sewv$wingRuntime();
    }

    /** True while a wing runtime owns this hull: it exists and its pilot is
     *  still the hull's first passenger on a non-wrecked hull. */
    public static boolean owns(VehicleEntity hull) {
        WingRuntime r = runtime(hull);
        return r != null && r.ownedBy(hull);
    }

    /** Server-side wing tick. Returns the tick outcome for the redirector:
     *  0 when the runtime does not handle this tick. */
    public static int serverTick(VehicleEntity hull) {
        WingRuntime r = runtime(hull);
        if (r == null)
            return 0;
        // Turning the config off or changing the pilot detaches on the next server tick. The tick
        // then goes back to SBW with outcome 0.
        if (!enabled() || !r.ownedBy(hull)) {
            detach(hull);
            return 0;
        }
        return r.tick(hull);
    }

    /** Client-side wing tick: while the hull is piloted by a unit and a roll
     *  was recorded recently, animate from the recorded state. Returns the
     *  tick outcome for the redirector. */
    public static int clientTick(VehicleEntity hull, EngineInfo.Aircraft engine) {
        if (!(hull.m_146895_() instanceof AbstractUnit))
            return 0; // not wing-owned
        // The recorded roll counts only within the ownership grace window.
        IFlightDynamics fd = (IFlightDynamics) hull;
        long mark = fd.sewv$clientRollTime();
        // Long.MIN_VALUE means no roll was recorded. It must be tested before the subtraction,
        // because now minus Long.MIN_VALUE overflows to a negative value and would pass the window
        // check.
        if (mark == Long.MIN_VALUE
                || hull.m_9236_().m_46467_() - mark > CLIENT_OWNERSHIP_TICKS)
            return 0; // not the animation source
        float roll = fd.sewv$clientRoll();
        // A NaN roll leaves the hull's roll unchanged, but the propeller and gear still animate.
        if (!Float.isNaN(roll))
            hull.setZRot(roll);
        hull.setPropellerRot(hull.getPropellerRot() + PROPELLER_VISUAL_RATE * hull.getPower());
        if (engine != null && engine.getHasGear())
            hull.setGearRot(hull.getSynchedGearRot() * engine.getGearRotateAngle());
        return 2;
    }

    /** Attach a fresh runtime when none matches this pilot and airframe
     *  generation; otherwise return the live one. Null when ineligible. */
    public static WingRuntime attach(VehicleEntity hull, AbstractUnit pilot) {
        if (!enabled())
            return null;
        WingRuntime existing = runtime(hull);
        // A runtime is reused only for the same pilot entity id and the same airframe generation.
        // Reloaded airframe tables bump the generation, which forces a rebuild.
        if (existing != null && existing.pilotId == pilot.m_19879_()
                && existing.generation == WingAirframes.generation())
            return existing;
        String id = String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(hull.m_6095_()));
        JsonObject info = hull.computed().getEngineInfo();
        // Gear defaults to present when engine info or its HasGear key is absent.
        boolean hasGear = info == null || !info.has("HasGear") || info.get("HasGear").getAsBoolean();
        WingAirframe af = WingAirframes.resolve(id, hasGear, hull.m_20205_());
        if (af == null) {
            LOGGER.error("[sewv wing] no airframe table loaded; {} stays on SBW's engine", id);
            return null;
        }
        WingRuntime r = new WingRuntime(af, pilot.m_19879_(), hull);
        ((IFlightDynamics) hull).sewv$setWingRuntime(r);
        return r;
    }

    /** Drop the runtime and hand the hull back. An airborne hull with energy
     *  left keeps its engine running with at least power 1. */
    public static void detach(VehicleEntity hull) {
        IFlightDynamics fd = (IFlightDynamics) hull;
        WingRuntime r = fd.sewv$wingRuntime();
        if (r == null)
            return;
        // An airborne hull with energy is handed back with its engine running. This is done before
        // the runtime is cleared and the release is sent.
        if (!hull.m_20096_() && hull.getEnergy() > 0) {
            hull.setPower(Math.max(hull.getPower(), 1.0f));
            hull.setEngineStart(true);
            hull.setEngineStartOver(true);
        }
        fd.sewv$setWingRuntime(null);
        fd.sewv$setFlightMode(0);
        HullStateBridge.sendRelease(hull);
    }
}
