// Stand-in for the ywzj vehicle mod's BaseVehicleData (not served by any registry).
package org.ywzj.vehicle.custom.vehicle;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.ywzj.vehicle.custom.part.data.WeaponUnitData;
import org.ywzj.vehicle.entity.vehicle.AbstractVehicle;

/**
 * A vehicle model of the catalogue: name, size, health, fuel, drive figures, seats (each with an
 * optional weapon station), and the entity type it builds.
 */
public abstract class BaseVehicleData<T extends AbstractVehicle> {

    /** A seat: its offset in the hull frame (x right, y up, z forward) and its weapon station, if any. */
    public record SeatData(Vec3 offset, @Nullable WeaponUnitData weaponUnit) {}

    private final ResourceLocation id;
    private final Component name;
    private final float maxHealth;
    private final float energyCapacity;
    private final float width;
    private final float height;
    private final float length;
    private final float maxSpeed;
    private final float turnRate;
    private final List<SeatData> seats = new ArrayList<>();
    private boolean uav;
    private boolean canWade;
    private final EntityType<T> type;

    protected BaseVehicleData(ResourceLocation id, String name, float maxHealth, float energyCapacity,
            float width, float height, float length, float maxSpeed, float turnRate) {
        this.id = id;
        this.name = Component.m_237113_(name);
        this.maxHealth = maxHealth;
        this.energyCapacity = energyCapacity;
        this.width = width;
        this.height = height;
        this.length = length;
        this.maxSpeed = maxSpeed;
        this.turnRate = turnRate;
        this.type = new EntityType<>(this::create, MobCategory.MISC, EntityDimensions.m_20395_(Math.max(width, length), height));
    }

    /** Makes a hull of this model (data already bound to the type). */
    protected abstract T create(EntityType<T> type, Level level);

    public BaseVehicleData<T> seat(Vec3 offset, @Nullable WeaponUnitData weaponUnit) {
        seats.add(new SeatData(offset, weaponUnit));
        return this;
    }

    public BaseVehicleData<T> uav() { this.uav = true; return this; }
    public BaseVehicleData<T> wades() { this.canWade = true; return this; }

    public ResourceLocation getId() { return id; }
    public Component getName() { return name; }
    public boolean isUav() { return uav; }
    public boolean canWade() { return canWade; }
    public float getMaxHealth() { return maxHealth; }
    public float getEnergyCapacity() { return energyCapacity; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public float getLength() { return length; }
    /** Top speed, blocks per tick. */
    public float getMaxSpeed() { return maxSpeed; }
    /** Turn rate, degrees per tick. */
    public float getTurnRate() { return turnRate; }
    public List<SeatData> getSeats() { return seats; }
    public EntityType<T> getType() { return type; }

    /** A new hull of this model at {@code pos} facing {@code yRot}, not yet added to the level. */
    public T construct(Level level, Vec3 pos, float xRot, float yRot) {
        T hull = type.m_20615_(level);
        hull.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yRot, xRot);
        return hull;
    }
}
