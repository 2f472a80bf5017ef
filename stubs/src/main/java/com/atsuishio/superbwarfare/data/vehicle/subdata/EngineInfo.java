// Stand-in for the SBW mod's EngineInfo (not served by any registry).
package com.atsuishio.superbwarfare.data.vehicle.subdata;

import com.google.gson.JsonObject;

/** Engine parameters of a vehicle type, read from its engine-info JSON. */
public class EngineInfo {

    protected final JsonObject json;

    public EngineInfo(JsonObject json) {
        this.json = json == null ? new JsonObject() : json;
    }

    protected float num(String key, float fallback) {
        return json.has(key) ? json.get(key).getAsFloat() : fallback;
    }

    protected boolean flag(String key, boolean fallback) {
        return json.has(key) ? json.get(key).getAsBoolean() : fallback;
    }

    /** Engine power added per tick of throttle. */
    public float getAcceleration() {
        return num("Acceleration", 0.02f);
    }

    public float getMaxSpeed() {
        return num("MaxSpeed", 0.5f);
    }

    /** Energy used per tick while the engine runs. */
    public float getEnergyCostRate() {
        return num("EnergyCostRate", 1.0f);
    }

    /** Fixed-wing engine: gear, lift and stall. */
    public static class Aircraft extends EngineInfo {

        public Aircraft(JsonObject json) {
            super(json);
        }

        public boolean getHasGear() {
            return flag("HasGear", true);
        }

        public float getGearRotateAngle() {
            return num("GearRotateAngle", 90.0f);
        }

        /** Speed (blocks per tick) at which the wings carry the plane. */
        public float getTakeoffSpeed() {
            return num("TakeoffSpeed", 0.8f);
        }
    }
}
