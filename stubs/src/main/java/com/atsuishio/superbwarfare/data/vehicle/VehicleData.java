// Stand-in for the SBW mod's computed vehicle data (not served by any registry).
package com.atsuishio.superbwarfare.data.vehicle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import com.atsuishio.superbwarfare.data.gun.DefaultGunData;
import com.atsuishio.superbwarfare.data.vehicle.subdata.EngineType;
import com.atsuishio.superbwarfare.data.vehicle.subdata.SeatInfo;
import com.google.gson.JsonObject;

/** The data of one vehicle type: engine, health, energy, seats and their weapons. */
public class VehicleData {

    private EngineType engineType = EngineType.EMPTY;
    private JsonObject engineInfo = new JsonObject();
    private float gravity = 0.08f;
    private float maxHealth = 100.0f;
    private int maxEnergy;
    private int turretControllerIndex = -1;
    private float turretMaxPitch = 20.0f;
    private float turretMinPitch = -10.0f;
    private final List<SeatInfo> seats = new ArrayList<>();
    private final Map<String, DefaultGunData> weapons = new LinkedHashMap<>();
    private final Map<String, Float> damageMultipliers = new LinkedHashMap<>();

    public VehicleData engine(EngineType type, JsonObject info) {
        this.engineType = type;
        this.engineInfo = info;
        return this;
    }

    public VehicleData gravity(float g) { this.gravity = g; return this; }
    public VehicleData health(float h) { this.maxHealth = h; return this; }
    public VehicleData energy(int e) { this.maxEnergy = e; return this; }
    public VehicleData turret(int controllerSeat, float minPitch, float maxPitch) {
        this.turretControllerIndex = controllerSeat;
        this.turretMinPitch = minPitch;
        this.turretMaxPitch = maxPitch;
        return this;
    }
    public VehicleData seat(SeatInfo seat) { this.seats.add(seat); return this; }
    public VehicleData weapon(String name, DefaultGunData data) { this.weapons.put(name, data); return this; }
    /** Damage of the given damage-type path is multiplied by this factor. */
    public VehicleData damageMultiplier(String damageType, float factor) { this.damageMultipliers.put(damageType, factor); return this; }

    public EngineType getEngineType() { return engineType; }
    public JsonObject getEngineInfo() { return engineInfo; }
    public float getGravity() { return gravity; }
    public float getMaxHealth() { return maxHealth; }
    public int getMaxEnergy() { return maxEnergy; }
    public int getTurretControllerIndex() { return turretControllerIndex; }
    public float getTurretMaxPitch() { return turretMaxPitch; }
    public float getTurretMinPitch() { return turretMinPitch; }
    public List<SeatInfo> getSeats() { return seats; }
    @Nullable public DefaultGunData getWeapon(String name) { return weapons.get(name); }
    public Map<String, Float> getDamageMultipliers() { return damageMultipliers; }
}
