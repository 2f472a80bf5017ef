// Stand-in for the ywzj vehicle mod's AbstractVehicle (not served by any registry).
package org.ywzj.vehicle.entity.vehicle;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.joml.Vector3f;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

import org.ywzj.vehicle.custom.VehicleDataManager;
import org.ywzj.vehicle.custom.vehicle.BaseVehicleData;
import org.ywzj.vehicle.util.VectorUtil;
import org.ywzj.vehicle.vehicle.control.ControlUnit;
import org.ywzj.vehicle.vehicle.part.PartUnit;
import org.ywzj.vehicle.vehicle.part.WeaponUnit;
import org.ywzj.vehicle.vehicle.weapon.AbstractVehicleWeapon;

/**
 * A vehicle hull: ordered seats (seat 0 drives), health (a hull at zero health is destroyed),
 * fuel the engine burns, weapon stations per seat, a hold, and movement from its control unit.
 */
public abstract class AbstractVehicle extends Entity {

    /** Gravity, blocks per tick squared. */
    protected static final double GRAVITY = 0.08;

    /** A seat: who sits there (entity id, null when free) and the station it works. */
    public static class Seat {
        @Nullable public Integer passengerId;
        public final int seatIndex;
        final Vec3 offset;
        @Nullable final WeaponUnit weaponUnit;

        Seat(int seatIndex, Vec3 offset, @Nullable WeaponUnit weaponUnit) {
            this.seatIndex = seatIndex;
            this.offset = offset;
            this.weaponUnit = weaponUnit;
        }
    }

    /** Fuel tank size. */
    public static class EnergyInfo {
        public float energyCapacity;

        EnergyInfo(float energyCapacity) {
            this.energyCapacity = energyCapacity;
        }
    }

    /** The hull's main box: an oriented box around the hull centre. */
    public record OBB(Vector3f center, Vector3f extents) {}

    /** The main cube part carrying the hull's box. */
    public record MainCube(OBB obb) {}

    protected final BaseVehicleData<?> data;
    public final List<Seat> seats = new ArrayList<>();
    public final ControlUnit controlUnit = new ControlUnit();
    @Nullable public EnergyInfo energyInfo;
    private final List<PartUnit<?>> partUnits = new ArrayList<>();
    private final ItemStackHandler inventory = new ItemStackHandler(9);
    private final LazyOptional<IItemHandler> inventoryCap = LazyOptional.of(() -> inventory);
    private float health;
    private float energy;

    protected AbstractVehicle(EntityType<?> type, Level level) {
        super(type, level);
        this.data = VehicleDataManager.INSTANCE.byType(type);
        initData();
        // Hulls climb one-block steps.
        m_274367_(1.0f);
    }

    /** (Re)builds seats, stations and fuel tank from the data and repairs the hull. */
    public void initData() {
        seats.clear();
        partUnits.clear();
        for (int i = 0; i < data.getSeats().size(); i++) {
            BaseVehicleData.SeatData s = data.getSeats().get(i);
            WeaponUnit unit = s.weaponUnit() == null ? null : new WeaponUnit(this, s.weaponUnit(), i);
            if (unit != null) partUnits.add(unit);
            seats.add(new Seat(i, s.offset(), unit));
        }
        for (Entity p : m_20197_()) takeSeat(p);
        energyInfo = new EnergyInfo(data.getEnergyCapacity());
        health = data.getMaxHealth();
    }

    @Override
    protected void m_8097_() {}

    public ResourceLocation getVehicleId() { return data.getId(); }

    public float getHealth() { return health; }
    public float getMaxHealth() { return data.getMaxHealth(); }
    public boolean isDestroyed() { return health <= 0; }

    public float getEnergy() { return energy; }
    public void setEnergy(float energy) {
        this.energy = Mth.m_14036_(energy, 0f, energyInfo == null ? 0f : energyInfo.energyCapacity);
    }

    public List<PartUnit<?>> getPartUnits() { return partUnits; }

    /** The hold the weapons reload from. */
    public IItemHandler getInventory() { return inventory; }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ITEM_HANDLER) return inventoryCap.cast();
        return super.getCapability(cap, side);
    }

    public MainCube getMainCubeOBB() {
        Vector3f ext = new Vector3f(data.getWidth() / 2f, data.getHeight() / 2f, data.getLength() / 2f);
        Vector3f centre = new Vector3f((float) m_20185_(), (float) m_20186_() + ext.y, (float) m_20189_());
        return new MainCube(new OBB(centre, ext));
    }

    // ---- seats ----

    @Nullable
    private Seat seatOf(Entity e) {
        for (Seat s : seats) if (s.passengerId != null && s.passengerId == e.m_19879_()) return s;
        return null;
    }

    /** The entity riding seat {@code index}, or null. */
    @Nullable
    public Entity getSeatOccupant(int index) {
        for (Seat s : seats) {
            if (s.seatIndex != index || s.passengerId == null) continue;
            Entity e = m_9236_().m_6815_(s.passengerId);
            return e != null && e.m_20202_() == this ? e : null;
        }
        return null;
    }

    /** The station the passenger's seat works, or null for a seat without one. */
    @Nullable
    public PartUnit<?> getOwnOperatorUnit(Entity passenger) {
        Seat s = seatOf(passenger);
        return s == null ? null : s.weaponUnit;
    }

    /** Moves a passenger to a free seat. */
    public boolean changeSeat(Entity passenger, int index) {
        Seat from = seatOf(passenger);
        if (from == null || index < 0 || index >= seats.size()) return false;
        Seat to = seats.get(index);
        if (to.passengerId != null) return to == from;
        from.passengerId = null;
        to.passengerId = passenger.m_19879_();
        m_7332_(passenger);
        return true;
    }

    private void takeSeat(Entity passenger) {
        if (seatOf(passenger) != null) return;
        for (Seat s : seats) {
            if (s.passengerId == null) {
                s.passengerId = passenger.m_19879_();
                return;
            }
        }
    }

    @Override
    protected boolean m_7310_(Entity passenger) {
        if (isDestroyed()) return false;
        for (Seat s : seats) if (s.passengerId == null) return true;
        return false;
    }

    @Override
    protected void m_20348_(Entity passenger) {
        super.m_20348_(passenger);
        takeSeat(passenger);
    }

    @Override
    protected void m_20351_(Entity passenger) {
        super.m_20351_(passenger);
        Seat s = seatOf(passenger);
        if (s != null) s.passengerId = null;
    }

    @Override
    protected void m_7332_(Entity passenger) {
        Seat s = seatOf(passenger);
        Vec3 at = s == null ? m_20182_() : toWorld(s.offset);
        passenger.m_6034_(at.f_82479_, at.f_82480_ + passenger.m_6049_(), at.f_82481_);
    }

    /** A hull-frame offset (x right, y up, z forward) in world space. */
    public Vec3 toWorld(Vec3 local) {
        Vec3 fwd = VectorUtil.rotToVec(0, m_146908_());
        Vec3 right = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
        return m_20182_().m_82549_(right.m_82490_(local.f_82479_)).m_82520_(0, local.f_82480_, 0)
                .m_82549_(fwd.m_82490_(local.f_82481_));
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return player.m_20329_(this) ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    // ---- damage ----

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().m_5776_() || isDestroyed() || m_20147_() || amount <= 0) return false;
        health = Math.max(0f, health - amount);
        return true;
    }

    // ---- ticking ----

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().m_5776_() || m_213877_()) return;
        for (PartUnit<?> unit : partUnits) unit.tick();
        if (isDestroyed()) {
            coast(0.0);
        } else {
            drive();
        }
    }

    /** Moves the hull one tick from its control unit. */
    protected abstract void drive();

    /** The engine runs while the hull is sound, fuelled and someone sits in seat 0. */
    protected boolean engineOn() {
        return !isDestroyed() && energy > 0 && getSeatOccupant(0) != null;
    }

    protected void burn(float amount) {
        energy = Math.max(0f, energy - amount);
    }

    /** Applies a motion and moves by it. */
    protected void moveBy(Vec3 motion) {
        m_20256_(motion);
        m_6478_(MoverType.SELF, motion);
    }

    /** Horizontal speed along the nose kept by {@link #groundDrive}, blocks per tick. */
    protected float speed;

    /** No drive: slows down and falls. */
    protected void coast(double lift) {
        speed *= 0.8f;
        Vec3 v = m_20184_();
        double vy = m_20096_() ? 0 : v.f_82480_ - GRAVITY + lift;
        moveBy(new Vec3(v.f_82479_ * 0.8, vy, v.f_82481_ * 0.8));
    }

    /**
     * Ground (and surface) driving: forward/backward throttle, left/right steering ({@code pivot}
     * hulls turn on the spot, others only while rolling), up is the handbrake.
     */
    protected void groundDrive(boolean pivot, boolean floats) {
        ControlUnit c = controlUnit;
        boolean on = engineOn();
        float max = data.getMaxSpeed();
        float acc = max / 20f;
        if (on && c.forward && !c.backward) speed = Math.min(max, speed + acc);
        else if (on && c.backward && !c.forward) speed = Math.max(-max * 0.5f, speed - acc);
        else speed *= 0.9f;
        if (c.up) speed *= 0.6f;
        float steer = (on && c.right ? 1f : 0f) - (on && c.left ? 1f : 0f);
        float grip = pivot ? 1f : Mth.m_14036_(speed / (max * 0.3f), -1f, 1f);
        m_146922_(m_146908_() + steer * data.getTurnRate() * grip);
        if (on && (c.forward || c.backward || steer != 0)) burn(1f);
        Vec3 fwd = VectorUtil.rotToVec(0, m_146908_());
        double vy = m_20096_() ? 0 : m_20184_().f_82480_ - GRAVITY;
        if (floats && m_20069_()) vy = 0.02;
        moveBy(new Vec3(fwd.f_82479_ * speed, vy, fwd.f_82481_ * speed));
    }

    // ---- saving ----

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) health = tag.m_128457_("Health");
        energy = tag.m_128457_("Energy");
        inventory.deserializeNBT(tag.m_128469_("Inventory"));
        int i = 0;
        for (PartUnit<?> unit : partUnits) {
            if (!(unit instanceof WeaponUnit wu)) continue;
            for (AbstractVehicleWeapon<?> w : wu.getIndexedWeapons()) w.load(tag.m_128469_("Weapon" + i++));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
        tag.m_128350_("Energy", energy);
        tag.m_128365_("Inventory", inventory.serializeNBT());
        int i = 0;
        for (PartUnit<?> unit : partUnits) {
            if (!(unit instanceof WeaponUnit wu)) continue;
            for (AbstractVehicleWeapon<?> w : wu.getIndexedWeapons()) {
                CompoundTag t = new CompoundTag();
                w.save(t);
                tag.m_128365_("Weapon" + i++, t);
            }
        }
    }
}
