// Stand-in for the SBW mod's VehicleEntity (not served by any registry).
package com.atsuishio.superbwarfare.entity.vehicle.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3f;

import com.atsuishio.superbwarfare.data.gun.AmmoConsumer;
import com.atsuishio.superbwarfare.data.gun.DefaultGunData;
import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.data.vehicle.VehicleData;
import com.atsuishio.superbwarfare.data.vehicle.subdata.EngineInfo;
import com.atsuishio.superbwarfare.data.vehicle.subdata.EngineType;
import com.atsuishio.superbwarfare.data.vehicle.subdata.SeatInfo;
import com.atsuishio.superbwarfare.entity.OBBEntity;
import com.atsuishio.superbwarfare.data.gun.ShootParameters;
import com.atsuishio.superbwarfare.item.gun.GunItem;
import com.atsuishio.superbwarfare.entity.vehicle.damage.DamageModifier;
import com.atsuishio.superbwarfare.entity.vehicle.utils.VehicleEngineUtils;
import com.atsuishio.superbwarfare.init.ModSounds;
import com.atsuishio.superbwarfare.tools.OBB;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A vehicle: ordered seats, health that hurt takes away (a vehicle at zero health is a wreck),
 * energy its engine burns, per-seat weapons, and movement from the inputs its driver sets. Engine
 * power is synched data, so the client sees it.
 */
public abstract class VehicleEntity extends Entity implements OBBEntity {

    private static final Map<EntityType<?>, VehicleData> DATA = new HashMap<>();
    private static final VehicleData NO_DATA = new VehicleData();
    private static final EntityDataAccessor<Float> POWER = SynchedEntityData.m_135353_(VehicleEntity.class, EntityDataSerializers.f_135029_);

    private float health = -1.0f;
    private int energy;
    private boolean engineStart;
    private boolean engineStartOver;
    private boolean gearUp;
    private float gearRot;
    private float synchedGearRot;
    private float planeBreak;
    private float propellerRot;
    private float zRot;
    private boolean forwardInputDown;
    private boolean backInputDown;
    private boolean leftInputDown;
    private boolean rightInputDown;
    private boolean upInputDown;
    private boolean downInputDown;
    private float turretYRot;
    private float turretXRot;
    private float prevTurretYRot;
    private float turretYRotLock;
    private Entity[] seats = new Entity[0];
    private int[] weaponIndex = new int[0];
    private int[] shootCooldown = new int[0];
    private GunData[][] guns = new GunData[0][];
    private String lastDriverUUID = "undefined";
    private boolean locked;
    @Nullable private Entity lastAttacker;
    private final List<ItemStack> retrieveItems = new ArrayList<>();
    private int interpolationSteps;
    private double lerpX;
    private double lerpY;
    private double lerpZ;
    private float lerpYRot;
    private float lerpXRot;

    protected VehicleEntity(EntityType<?> type, Level level) {
        super(type, level);
        VehicleData data = computed();
        int n = data.getSeats().size();
        this.seats = new Entity[n];
        this.weaponIndex = new int[n];
        this.shootCooldown = new int[n];
        this.guns = new GunData[n][];
        for (int s = 0; s < n; s++) {
            List<String> names = data.getSeats().get(s).weapons();
            guns[s] = new GunData[names.size()];
            for (int w = 0; w < names.size(); w++) {
                DefaultGunData d = data.getWeapon(names.get(w));
                guns[s][w] = new GunData(d != null ? d : new DefaultGunData());
            }
        }
        this.health = data.getMaxHealth();
        this.energy = data.getMaxEnergy();
        // Wheels and tracks climb one-block steps.
        this.m_274367_(1.0f);
    }

    /** Binds a vehicle type to its data. */
    public static void registerData(EntityType<?> type, VehicleData data) {
        DATA.put(type, data);
    }

    public VehicleData computed() {
        return DATA.getOrDefault(this.m_6095_(), NO_DATA);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(POWER, 0.0f);
    }

    // ---- health ----

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0f, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return computed().getMaxHealth();
    }

    public boolean isWreck() {
        return health <= 0.0f;
    }

    public DamageModifier getDamageModifier() {
        return new DamageModifier(computed().getDamageMultipliers());
    }

    @Nullable
    public Entity getLastAttacker() {
        return lastAttacker;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_9236_().m_5776_() || this.m_213877_() || isWreck()) return false;
        float dealt = getDamageModifier().compute(this, source, amount);
        if (dealt <= 0.0f) return false;
        if (source.m_7639_() != null) lastAttacker = source.m_7639_();
        health = Math.max(0.0f, health - dealt);
        if (health <= 0.0f) onWrecked();
        return true;
    }

    /** At zero health the crew is thrown out and the engine dies. */
    protected void onWrecked() {
        this.m_20153_();
        setPower(0.0f);
        engineStart = false;
        engineStartOver = false;
    }

    // ---- energy ----

    public int getEnergy() {
        return energy;
    }

    public void setEnergy(int energy) {
        this.energy = Math.max(0, Math.min(energy, getMaxEnergy()));
    }

    public int getMaxEnergy() {
        return computed().getMaxEnergy();
    }

    public void consumeEnergy(int amount) {
        this.energy = Math.max(0, energy - Math.max(0, amount));
    }

    // ---- seats ----

    public int getMaxPassengers() {
        return seats.length;
    }

    @Nullable
    public SeatInfo getSeat(int index) {
        List<SeatInfo> all = computed().getSeats();
        return index >= 0 && index < all.size() ? all.get(index) : null;
    }

    public int getSeatIndex(@Nullable Entity entity) {
        if (entity == null) return -1;
        for (int i = 0; i < seats.length; i++) if (seats[i] == entity) return i;
        return -1;
    }

    /** The seat index an entity holds (the index its seat tag names). */
    public int getTagSeatIndex(Entity entity) {
        return getSeatIndex(entity);
    }

    /** Moves a passenger to a free seat; false when the seat is taken or out of range. */
    public boolean changeSeat(Entity entity, int index) {
        int from = getSeatIndex(entity);
        if (from < 0 || index < 0 || index >= seats.length || seats[index] != null) return false;
        seats[from] = null;
        seats[index] = entity;
        return true;
    }

    @Nullable
    public Entity getNthEntity(int index) {
        return index >= 0 && index < seats.length ? seats[index] : null;
    }

    @Override
    protected boolean m_7310_(Entity passenger) {
        return !isWreck() && this.m_20197_().size() < seats.length;
    }

    @Override
    protected void m_20348_(Entity passenger) {
        super.m_20348_(passenger);
        for (int i = 0; i < seats.length; i++) {
            if (seats[i] == null) {
                seats[i] = passenger;
                if (i == 0) lastDriverUUID = passenger.m_20148_().toString();
                break;
            }
        }
    }

    @Override
    protected void m_20351_(Entity passenger) {
        super.m_20351_(passenger);
        for (int i = 0; i < seats.length; i++) if (seats[i] == passenger) seats[i] = null;
    }

    /** Seats its passengers at their seat positions. */
    @Override
    protected void m_7332_(Entity passenger) {
        int seat = getSeatIndex(passenger);
        if (seat < 0) {
            super.m_7332_(passenger);
            return;
        }
        Vec3 p = seatPosition(seat);
        passenger.m_6034_(p.f_82479_, p.f_82480_ + passenger.m_6049_(), p.f_82481_);
    }

    @Nullable
    public Entity getDriver() {
        return getNthEntity(0);
    }

    @Nullable
    public Entity getLastDriver() {
        if (!(this.m_9236_() instanceof ServerLevel server)) return null;
        try {
            return server.m_8791_(UUID.fromString(lastDriverUUID));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getLastDriverUUID() {
        return lastDriverUUID;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** Seats of flying vehicles may eject. */
    public boolean allowEjection(int seat) {
        return seat >= 0 && seat < seats.length && computed().getEngineType().flies();
    }

    public Vec3 getEjectionMovement(Entity entity, int seat) {
        return new Vec3(0, 1.5, 0).m_82549_(this.m_20184_());
    }

    public Vec3 getEjectionPosition(Entity entity, int seat) {
        return seatPosition(seat).m_82520_(0, this.m_20206_() + 1.0, 0);
    }

    /** World position of a seat. */
    public Vec3 seatPosition(int seat) {
        SeatInfo info = getSeat(seat);
        if (info == null) return this.m_20182_();
        double yaw = Math.toRadians(this.m_146908_());
        double sin = Math.sin(yaw);
        double cos = Math.cos(yaw);
        // Forward is -sin/+cos of the yaw, right is -cos/-sin.
        double x = -info.x() * cos - info.z() * sin;
        double z = -info.x() * sin + info.z() * cos;
        return this.m_20182_().m_82520_(x, info.y(), z);
    }

    /** The entity whose inventory feeds the guns: a player driver, or none (the vehicle itself). */
    @Nullable
    public Entity getAmmoSupplier() {
        Entity driver = getDriver();
        return driver instanceof Player ? driver : null;
    }

    public List<ItemStack> getRetrieveItems() {
        return retrieveItems;
    }

    /** The items the vehicle packs back into. */
    public void setRetrieveItems(List<ItemStack> items) {
        retrieveItems.clear();
        for (ItemStack s : items) retrieveItems.add(s.m_41777_());
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (player.m_20202_() == this || !m_7310_(player) || locked
                && !player.m_20148_().toString().equals(lastDriverUUID)) {
            return InteractionResult.PASS;
        }
        return player.m_20329_(this) ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    // ---- inputs ----

    public boolean forwardInputDown() { return forwardInputDown; }
    public boolean backInputDown() { return backInputDown; }
    public boolean leftInputDown() { return leftInputDown; }
    public boolean rightInputDown() { return rightInputDown; }
    public boolean upInputDown() { return upInputDown; }
    public boolean downInputDown() { return downInputDown; }
    public void setForwardInputDown(boolean v) { forwardInputDown = v; }
    public void setBackInputDown(boolean v) { backInputDown = v; }
    public void setLeftInputDown(boolean v) { leftInputDown = v; }
    public void setRightInputDown(boolean v) { rightInputDown = v; }
    public void setUpInputDown(boolean v) { upInputDown = v; }
    public void setDownInputDown(boolean v) { downInputDown = v; }

    // ---- engine state ----

    public float getPower() { return this.f_19804_.m_135370_(POWER); }
    public void setPower(float power) { this.f_19804_.m_135381_(POWER, power); }
    public boolean getEngineStart() { return engineStart; }
    public void setEngineStart(boolean v) { engineStart = v; }
    public boolean getEngineStartOver() { return engineStartOver; }
    public void setEngineStartOver(boolean v) { engineStartOver = v; }
    public boolean getGearUp() { return gearUp; }
    public void setGearUp(boolean v) { gearUp = v; }
    public float getGearRot() { return gearRot; }
    public void setGearRot(float v) { gearRot = v; }
    public float getSynchedGearRot() { return synchedGearRot; }
    public void setSynchedGearRot(float v) { synchedGearRot = v; }
    public float getPlaneBreak() { return planeBreak; }
    public void setPlaneBreak(float v) { planeBreak = v; }
    public float getPropellerRot() { return propellerRot; }
    public void setPropellerRot(float v) { propellerRot = v; }
    public float getRoll() { return zRot; }
    public void setZRot(float v) { zRot = v; }

    /** Unit vector the hull points along (yaw and pitch). */
    public Vector3f getForwardDirection() {
        Vec3 v = Vec3.m_82498_(this.m_146909_(), this.m_146908_());
        return new Vector3f((float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_);
    }

    // ---- turret ----

    public int getTurretControllerIndex() {
        return computed().getTurretControllerIndex();
    }

    public boolean hasTurret() {
        return getTurretControllerIndex() >= 0;
    }

    public float getTurretMaxPitch() {
        return computed().getTurretMaxPitch();
    }

    public float getTurretYRot() {
        return turretYRot;
    }

    public float getTurretXRot() {
        return turretXRot;
    }

    /** Turret yaw held for this tick (relative to the hull); 0 = no lock. */
    public float getTurretYRotLock() {
        return turretYRotLock;
    }

    public void setTurretYRotLock(float lock) {
        this.turretYRotLock = lock;
    }

    /** Turns the turret (at most 5 degrees a tick) toward a world direction. */
    public void turretAutoAimFromVector(Vec3 dir) {
        float wantYaw = (float) Math.toDegrees(Math.atan2(-dir.f_82479_, dir.f_82481_)) - this.m_146908_();
        float wantPitch = (float) -Math.toDegrees(Math.atan2(dir.f_82480_,
                Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_)));
        float dy = wrap(wantYaw - turretYRot);
        turretYRot = wrap(turretYRot + Math.max(-5.0f, Math.min(5.0f, dy)));
        float minPitch = -getTurretMaxPitch();
        float maxPitch = -computed().getTurretMinPitch();
        float pitch = Math.max(minPitch, Math.min(maxPitch, wantPitch));
        turretXRot += Math.max(-5.0f, Math.min(5.0f, pitch - turretXRot));
    }

    private static float wrap(float deg) {
        float d = deg % 360.0f;
        if (d >= 180.0f) d -= 360.0f;
        if (d < -180.0f) d += 360.0f;
        return d;
    }

    // ---- weapons ----

    public int getWeaponIndex(int seat) {
        return seat >= 0 && seat < weaponIndex.length ? weaponIndex[seat] : -1;
    }

    public void setWeaponIndex(int seat, int index) {
        if (seat < 0 || seat >= weaponIndex.length || guns[seat].length == 0) return;
        weaponIndex[seat] = Math.max(0, Math.min(index, guns[seat].length - 1));
    }

    /** The live data of a seat's weapon slot, or null. */
    @Nullable
    public GunData getGunData(int seat, int slot) {
        if (seat < 0 || seat >= guns.length || slot < 0 || slot >= guns[seat].length) return null;
        return guns[seat][slot];
    }

    @Nullable
    public GunData getGunData(int seat) {
        return getGunData(seat, getWeaponIndex(seat));
    }

    public int vehicleWeaponRpm(LivingEntity shooter) {
        GunData gun = getGunData(getSeatIndex(shooter));
        return gun == null ? 0 : gun.getDefault().rpm;
    }

    public boolean canShoot(LivingEntity shooter) {
        int seat = getSeatIndex(shooter);
        GunData gun = getGunData(seat);
        if (gun == null || isWreck() || shootCooldown[seat] > 0) return false;
        return gun.ammo.get() > 0 || reload(gun);
    }

    /**
     * Loads a magazine: none for a gun loaded by hand (it stays empty until its crew loads it), free
     * without ammo consumers, else taken from the ammo supplier.
     */
    private boolean reload(GunData gun) {
        if (gun.getDefault().isReloadByHand()) return false;
        AmmoConsumer c = gun.selectedAmmoConsumer();
        int mag = Math.max(1, gun.getDefault().magazine);
        if (c == null) {
            gun.ammo.set(mag);
            return true;
        }
        Entity supplier = getAmmoSupplier();
        int taken = takeAmmo(c, supplier != null ? supplier : this, mag);
        gun.ammo.set(taken);
        return taken > 0;
    }

    private static int takeAmmo(AmmoConsumer c, Entity source, int want) {
        int got = 0;
        if (source instanceof Player p) {
            for (int i = 0; i < p.m_150109_().m_6643_() && got < want; i++) {
                ItemStack s = p.m_150109_().m_8020_(i);
                if (!c.isAmmoItem(s)) continue;
                int n = Math.min(want - got, s.m_41613_());
                s.m_41774_(n);
                got += n;
            }
            return got;
        }
        IItemHandler h = source.getCapability(ForgeCapabilities.ITEM_HANDLER).orElse(null);
        if (h == null) return 0;
        for (int i = 0; i < h.getSlots() && got < want; i++) {
            if (!c.isAmmoItem(h.getStackInSlot(i))) continue;
            got += h.extractItem(i, want - got, false).m_41613_();
        }
        return got;
    }

    public Vec3 getShootPos(Entity shooter, float partialTicks) {
        int seat = getSeatIndex(shooter);
        return (seat >= 0 ? seatPosition(seat) : this.m_20182_()).m_82520_(0, this.m_20206_() * 0.75, 0);
    }

    public Vec3 getShootVec(Entity shooter, float partialTicks) {
        if (getSeatIndex(shooter) == getTurretControllerIndex() && hasTurret()) {
            return Vec3.m_82498_(turretXRot, this.m_146908_() + turretYRot);
        }
        return shooter.m_20252_(partialTicks);
    }

    /** Fires the shooter's seat weapon toward a point (or along the shoot vector when none). */
    public void vehicleShoot(LivingEntity shooter, @Nullable UUID uuid, @Nullable Vec3 targetPos) {
        int seat = getSeatIndex(shooter);
        GunData gun = getGunData(seat);
        if (gun == null || !canShoot(shooter)) return;
        DefaultGunData d = gun.getDefault();
        Vec3 from = getShootPos(shooter, 1.0f);
        Vec3 dir = targetPos != null ? targetPos.m_82546_(from).m_82541_() : getShootVec(shooter, 1.0f);
        if (!GunItem.VEHICLE.shootBullet(new ShootParameters(shooter, this.m_9236_(), from, dir, gun, uuid))) return;
        gun.ammo.set(gun.ammo.get() - 1);
        shootCooldown[seat] = Math.max(1, 1200 / Math.max(1, d.rpm));
    }

    // ---- boxes ----

    @Override
    public List<OBB> getOBBs() {
        double w = this.m_20205_() / 2.0;
        double h = this.m_20206_() / 2.0;
        Quaterniond rot = new Quaterniond().rotateY(Math.toRadians(-this.m_146908_()));
        List<OBB> out = new ArrayList<>();
        out.add(new OBB(new Vector3d(this.m_20185_(), this.m_20186_() + h, this.m_20189_()),
                new Vector3d(w, h, w), rot, OBB.Part.BODY));
        if (hasTurret()) {
            Quaterniond trot = new Quaterniond().rotateY(Math.toRadians(-(this.m_146908_() + turretYRot)));
            out.add(new OBB(new Vector3d(this.m_20185_(), this.m_20186_() + h * 2 + 0.4, this.m_20189_()),
                    new Vector3d(w * 0.6, 0.4, w * 0.6), trot, OBB.Part.TURRET));
        }
        return out;
    }

    @Override
    public boolean enableAABB() {
        return false;
    }

    // ---- ticking ----

    @Override
    public void m_6075_() {
        super.m_6075_();
        prevTurretYRot = turretYRot;
        if (this.m_9236_().m_5776_()) {
            // Client: follow the server's position updates; the hull's own move below predicts between them.
            tickLerp();
            turretTurnSound();
        } else {
            for (int i = 0; i < shootCooldown.length; i++) if (shootCooldown[i] > 0) shootCooldown[i]--;
            if (turretYRotLock != 0.0f) turretYRot = turretYRotLock;
        }
        if (!isWreck()) travel();
        else this.m_20256_(this.m_20184_().m_82542_(0.8, 1.0, 0.8));
        boolean floats = computed().getEngineType() == EngineType.SHIP && isInFluidType();
        if (floats) this.m_20334_(this.m_20184_().f_82479_, Math.max(0.0, this.m_20184_().f_82480_), this.m_20184_().f_82481_);
        else if (!this.m_20068_() && !this.m_20096_()) {
            this.m_20256_(this.m_20184_().m_82520_(0, -computed().getGravity(), 0));
        }
        this.m_6478_(MoverType.SELF, this.m_20184_());
        EngineType type = computed().getEngineType();
        if (type == EngineType.WHEEL || type == EngineType.TRACK) terrainCompact(wheelPoints());
    }

    /** Drives from the driver's inputs, burning energy while the engine works. */
    private void travel() {
        EngineType type = computed().getEngineType();
        EngineInfo info = new EngineInfo(computed().getEngineInfo());
        boolean hasDriver = getDriver() instanceof LivingEntity;
        boolean fuelled = getMaxEnergy() <= 0 || energy > 0;
        switch (type) {
            case WHEEL, TRACK, SHIP -> {
                // A boat only drives in water.
                boolean afloat = type != EngineType.SHIP || isInFluidType();
                float want = !hasDriver || !fuelled || !afloat ? 0.0f
                        : forwardInputDown ? info.getMaxSpeed() : backInputDown ? -info.getMaxSpeed() * 0.5f : 0.0f;
                float power = getPower() + Math.max(-info.getAcceleration(), Math.min(info.getAcceleration(), want - getPower()));
                setPower(power);
                float turn = (leftInputDown ? -1 : 0) + (rightInputDown ? 1 : 0);
                if (hasDriver && turn != 0 && (type == EngineType.TRACK || Math.abs(power) > 0.01f)) {
                    float rate = type == EngineType.TRACK ? 3.0f : 3.0f * Math.signum(power);
                    this.m_146922_(this.m_146908_() + turn * rate);
                }
                Vec3 fwd = Vec3.m_82498_(0.0f, this.m_146908_());
                this.m_20334_(fwd.f_82479_ * power, this.m_20184_().f_82480_, fwd.f_82481_ * power);
                if (Math.abs(power) > 0.001f) burn(info);
            }
            case HELICOPTER -> {
                engineStart = hasDriver && fuelled;
                float power = Math.max(0.0f, Math.min(100.0f, getPower() + (engineStart ? 2.0f : -1.0f)));
                setPower(power);
                double lift = power / 100.0 * computed().getGravity();
                double climb = !engineStart ? 0 : upInputDown ? 0.1 : downInputDown ? -0.1 : 0;
                float turn = (leftInputDown ? -1 : 0) + (rightInputDown ? 1 : 0);
                if (engineStart) this.m_146922_(this.m_146908_() + turn * 2.5f);
                double speed = engineStart ? (forwardInputDown ? 0.4 : backInputDown ? -0.2 : 0.0) : 0.0;
                Vec3 fwd = Vec3.m_82498_(0.0f, this.m_146908_());
                Vec3 dm = this.m_20184_();
                this.m_20334_(dm.f_82479_ * 0.9 + fwd.f_82479_ * speed * 0.1, dm.f_82480_ + lift + climb * 0.2 - dm.f_82480_ * 0.2,
                        dm.f_82481_ * 0.9 + fwd.f_82481_ * speed * 0.1);
                if (engineStart) burn(info);
            }
            case AIRCRAFT -> {
                if (hasDriver) {
                    VehicleEngineUtils.aircraftEngine(this, new EngineInfo.Aircraft(computed().getEngineInfo()));
                } else if (!this.m_20096_()) {
                    VehicleEngineUtils.aircraftLoiter(this);
                }
            }
            default -> this.m_20334_(0, this.m_20184_().f_82480_, 0);
        }
    }

    /** Burns the engine's energy cost for one tick. */
    public void burn(EngineInfo info) {
        if (getMaxEnergy() > 0) consumeEnergy(Math.max(1, Math.round(info.getEnergyCostRate())));
    }

    /** Ground contact points: the four corners of the footprint. */
    protected List<Vec3> wheelPoints() {
        double w = this.m_20205_() / 2.0;
        Vec3 fwd = Vec3.m_82498_(0.0f, this.m_146908_());
        Vec3 right = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
        Vec3 c = this.m_20182_();
        List<Vec3> out = new ArrayList<>(4);
        for (int f = -1; f <= 1; f += 2) {
            for (int r = -1; r <= 1; r += 2) {
                out.add(c.m_82520_(fwd.f_82479_ * w * f + right.f_82479_ * w * r, 0,
                        fwd.f_82481_ * w * f + right.f_82481_ * w * r));
            }
        }
        return out;
    }

    /**
     * Fits the hull to the ground under its contact points (front-left, front-right, back-left,
     * back-right): pitch and roll from the ground heights, and a step up when a point is sunk.
     */
    public void terrainCompact(List<Vec3> points) {
        if (points.size() < 4) return;
        double[] h = new double[4];
        double sunk = 0;
        for (int i = 0; i < 4; i++) {
            Vec3 p = points.get(i);
            BlockPos pos = BlockPos.m_274561_(p.f_82479_, p.f_82480_, p.f_82481_);
            int up = 0;
            while (up < 2 && !this.m_9236_().m_8055_(pos.m_6630_(up)).m_60795_()) up++;
            h[i] = pos.m_123342_() + up;
            sunk = Math.max(sunk, h[i] - p.f_82480_);
        }
        double len = Math.max(0.5, this.m_20205_());
        float pitch = (float) -Math.toDegrees(Math.atan2((h[0] + h[1]) / 2 - (h[2] + h[3]) / 2, len));
        float roll = (float) Math.toDegrees(Math.atan2((h[0] + h[2]) / 2 - (h[1] + h[3]) / 2, len));
        this.m_146926_(pitch);
        this.zRot = roll;
        if (sunk > 0 && sunk <= 1.0) this.m_6034_(this.m_20185_(), this.m_20186_() + sunk, this.m_20189_());
    }

    /** Client: the turret's turning sound while it turns. */
    protected void turretTurnSound() {
        float turned = Math.abs(wrap(turretYRot - prevTurretYRot));
        if (turned > 0.5f) {
            this.m_9236_().m_7785_(this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.TURRET_TURN.get(),
                    SoundSource.PLAYERS, Math.min(1.0f, turned / 5.0f), 1.0f, false);
        }
    }

    @Override
    public void m_6478_(MoverType type, Vec3 motion) {
        super.m_6478_(type, motion);
    }

    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        lerpX = x;
        lerpY = y;
        lerpZ = z;
        lerpYRot = yRot;
        lerpXRot = xRot;
        interpolationSteps = Math.max(1, steps);
    }

    private void tickLerp() {
        if (interpolationSteps <= 0) return;
        double f = 1.0 / interpolationSteps;
        this.m_6034_(this.m_20185_() + (lerpX - this.m_20185_()) * f, this.m_20186_() + (lerpY - this.m_20186_()) * f,
                this.m_20189_() + (lerpZ - this.m_20189_()) * f);
        this.m_146922_(this.m_146908_() + wrap(lerpYRot - this.m_146908_()) * (float) f);
        this.m_146926_(this.m_146909_() + (lerpXRot - this.m_146909_()) * (float) f);
        interpolationSteps--;
    }

    @Override
    public boolean m_6087_() {
        return !this.m_213877_();
    }

    // ---- save ----

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
        tag.m_128405_("Energy", energy);
        tag.m_128359_("LastDriver", lastDriverUUID);
        tag.m_128379_("Locked", locked);
        tag.m_128350_("TurretYRot", turretYRot);
        tag.m_128350_("TurretXRot", turretXRot);
        ListTag retrieve = new ListTag();
        for (ItemStack s : retrieveItems) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(s.m_41720_());
            if (id != null) retrieve.add(StringTag.m_129297_(id + "*" + s.m_41613_()));
        }
        tag.m_128365_("RetrieveItems", retrieve);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) health = tag.m_128457_("Health");
        if (tag.m_128441_("Energy")) energy = tag.m_128451_("Energy");
        if (tag.m_128441_("LastDriver")) lastDriverUUID = tag.m_128461_("LastDriver");
        locked = tag.m_128471_("Locked");
        turretYRot = tag.m_128457_("TurretYRot");
        turretXRot = tag.m_128457_("TurretXRot");
        if (tag.m_128441_("RetrieveItems")) {
            retrieveItems.clear();
            ListTag list = tag.m_128437_("RetrieveItems", 8);
            for (int i = 0; i < list.size(); i++) {
                String[] part = list.m_128778_(i).split("\\*");
                var item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(part[0]));
                if (item != null) retrieveItems.add(new ItemStack(item, part.length > 1 ? Integer.parseInt(part[1]) : 1));
            }
        }
    }
}
