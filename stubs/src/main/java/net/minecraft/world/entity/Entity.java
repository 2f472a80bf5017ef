// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.Entity (not served by any registry).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.entity.EntityMountEvent;

/**
 * A thing in the world: position, rotation, velocity, box, passengers and vehicle, id and UUID,
 * synched data, Forge persistent data. Movement is a plain step with flat-world ground contact.
 */
public abstract class Entity implements ICapabilityProvider {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;
    private Vec3 position = Vec3.f_82478_;
    private BlockPos blockPosition = BlockPos.f_121853_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private AABB bb;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private boolean onGround;
    @Nullable private RemovalReason removalReason;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable private Entity vehicle;
    @Nullable private CompoundTag persistentData;
    private boolean noGravity;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private boolean invulnerable;
    private float maxUpStep = 0.6f;

    /** tickCount */
    public int f_19797_;
    /** fallDistance */
    public float f_19789_;
    /** xo, yo, zo: position at the start of the tick */
    public double f_19854_, f_19855_, f_19856_;
    /** yRotO, xRotO */
    public float f_19859_, f_19860_;
    /** hurtMarked */
    public boolean f_19864_;
    /** noPhysics */
    public boolean f_19794_;
    /** horizontalCollision, verticalCollision */
    public boolean f_19862_, f_19863_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.m_20680_();
        this.eyeHeight = dimensions.f_20378_ * 0.85f;
        this.bb = dimensions.m_20393_(0, 0, 0);
        // Unlike Minecraft, no base entries such as shared flags, air supply or custom name are
        // defined before the subclass's own, so sprinting and crouching live only in plain fields
        // here.
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0, 0, 0);
    }

    // ---- identity ----

    /** getId */
    public int m_19879_() { return id; }

    /** setId */
    public void m_20234_(int id) { this.id = id; }

    /** getUUID */
    public UUID m_20148_() { return uuid; }

    /** setUUID */
    public void m_20084_(UUID uuid) { this.uuid = uuid; }

    /** getStringUUID */
    public String m_20149_() { return uuid.toString(); }

    /** getType */
    public EntityType<?> m_6095_() { return type; }

    /** level() */
    public Level m_9236_() { return level; }

    /** setLevel */
    public void m_284535_(Level level) { this.level = level; }

    /** getServer */
    @Nullable
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }

    /** getRandom */
    public RandomSource m_217043_() { return random; }

    /** getEntityData */
    public SynchedEntityData m_20088_() { return f_19804_; }

    /** defineSynchedData */
    protected abstract void m_8097_();

    /** getPersistentData (Forge) */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // Always empty in this stub; Forge's Entity returns capabilities attached to it through
        // its capability provider.
        return LazyOptional.empty();
    }

    /** getName: the custom name, else the type's description */
    public Component m_7755_() { return type.m_20676_(); }

    /** getDisplayName */
    public Component m_5446_() { return m_7755_(); }

    /** getScoreboardName */
    public String m_6302_() { return uuid.toString(); }

    /** getTeam */
    @Nullable
    public PlayerTeam m_5647_() {
        return level == null ? null : level.m_6188_().m_83500_(m_6302_());
    }

    /** isAlliedTo(entity) */
    public boolean m_7307_(Entity other) {
        PlayerTeam t = m_5647_();
        return t != null && t == other.m_5647_();
    }

    /** hasPermissions(level) */
    public boolean m_20310_(int permissionLevel) { return false; }

    // ---- position and rotation ----

    /** getX, getY, getZ */
    public final double m_20185_() { return position.f_82479_; }
    public final double m_20186_() { return position.f_82480_; }
    public final double m_20189_() { return position.f_82481_; }

    /** getEyeY */
    public final double m_20188_() { return position.f_82480_ + eyeHeight; }

    /** getEyeHeight */
    public final float m_20192_() { return eyeHeight; }

    /** position */
    public final Vec3 m_20182_() { return position; }

    /** blockPosition */
    public BlockPos m_20183_() { return blockPosition; }

    /** getBlockX, getBlockY, getBlockZ */
    public final int m_146903_() { return blockPosition.m_123341_(); }
    public final int m_146904_() { return blockPosition.m_123342_(); }
    public final int m_146907_() { return blockPosition.m_123343_(); }

    /** chunkPosition */
    public ChunkPos m_146902_() { return new ChunkPos(blockPosition); }

    /** getEyePosition */
    public final Vec3 m_146892_() { return new Vec3(m_20185_(), m_20188_(), m_20189_()); }

    /** getEyePosition(partialTicks) */
    public final Vec3 m_20299_(float partial) {
        double x = Mth.m_14139_(partial, f_19854_, m_20185_());
        double y = Mth.m_14139_(partial, f_19855_, m_20186_()) + eyeHeight;
        double z = Mth.m_14139_(partial, f_19856_, m_20189_());
        return new Vec3(x, y, z);
    }

    /** setPos(x, y, z): moves the entity and its box */
    public void m_6034_(double x, double y, double z) {
        this.m_20343_(x, y, z);
        this.bb = dimensions.m_20393_(x, y, z);
    }

    /** setPos(vec) */
    public final void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

    /** setPosRaw */
    public final void m_20343_(double x, double y, double z) {
        if (position.f_82479_ != x || position.f_82480_ != y || position.f_82481_ != z) {
            this.position = new Vec3(x, y, z);
            this.blockPosition = BlockPos.m_274561_(x, y, z);
        }
    }

    /** moveTo(x, y, z, yRot, xRot): places the entity, old position included */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        f_19854_ = x; f_19855_ = y; f_19856_ = z;
        m_146922_(yRot); m_146926_(xRot);
        f_19859_ = yRot; f_19860_ = xRot;
    }

    /** moveTo(x, y, z) */
    public void m_20219_(Vec3 pos) { m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yRot, xRot); }

    /** teleportTo(x, y, z) */
    public void m_6021_(double x, double y, double z) {
        m_7678_(x, y, z, yRot, xRot);
        // Only direct riders move here, placed by the vehicle's riding offset without their own;
        // Minecraft repositions every passenger through positionRider, indirect ones included.
        for (Entity p : passengers) p.m_7678_(x, y + m_6048_(), z, p.yRot, p.xRot);
    }

    /** getYRot, getXRot */
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }

    /** setYRot, setXRot */
    public void m_146922_(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    /**
     * This stub wraps the pitch by 360, clamps it to -90..90 and drops non-finite values silently;
     * Minecraft's setXRot stores any finite value as given and logs non-finite ones.
     */
    public void m_146926_(float xRot) { if (Float.isFinite(xRot)) this.xRot = Mth.m_14036_(xRot % 360.0f, -90.0f, 90.0f); }

    /** getYHeadRot; setYHeadRot and setYBodyRot (living entities keep them apart) */
    public float m_6080_() { return 0.0f; }
    public void m_5616_(float yHeadRot) { }
    public void m_5618_(float yBodyRot) { }

    /** lookAt(anchor, target): turns so the anchor point (feet or eyes) faces the target */
    public void m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor.m_90377_(this);
        double dx = target.f_82479_ - from.f_82479_, dy = target.f_82480_ - from.f_82480_, dz = target.f_82481_ - from.f_82481_;
        m_146926_(Mth.m_14177_((float) -(Mth.m_14136_(dy, Math.sqrt(dx * dx + dz * dz)) * (180.0 / Math.PI))));
        m_146922_(Mth.m_14177_((float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0f));
        m_5616_(yRot);
        f_19860_ = xRot;
        f_19859_ = yRot;
    }

    /** getLookAngle */
    public Vec3 m_20154_() { return Vec3.m_82498_(xRot, yRot); }

    /** getViewVector(partialTicks) */
    public Vec3 m_20252_(float partial) {
        return Vec3.m_82498_(partial == 1.0f ? xRot : Mth.m_14179_(partial, f_19860_, xRot),
                partial == 1.0f ? yRot : Mth.m_14179_(partial, f_19859_, yRot));
    }

    /** distanceTo(entity) */
    public float m_20270_(Entity e) {
        return (float) Math.sqrt(m_20280_(e));
    }

    /** distanceToSqr(entity) */
    public double m_20280_(Entity e) { return m_20238_(e.m_20182_()); }

    /** distanceToSqr(vec) */
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }

    /** distanceToSqr(x, y, z) */
    public double m_20275_(double x, double y, double z) {
        double dx = m_20185_() - x, dy = m_20186_() - y, dz = m_20189_() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- box and size ----

    /** getBoundingBox */
    public final AABB m_20191_() { return bb; }

    /** setBoundingBox */
    public final void m_20011_(AABB bb) { this.bb = bb; }

    /** getBbWidth, getBbHeight */
    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }

    /** getDimensions(pose) */
    public EntityDimensions m_6972_(Pose pose) { return type.m_20680_(); }

    /** refreshDimensions */
    public void m_6210_() {
        // Always the standing pose here; Minecraft uses the current pose and, under Forge, posts
        // the size event before applying the new dimensions.
        this.dimensions = m_6972_(Pose.STANDING);
        this.eyeHeight = dimensions.f_20378_ * 0.85f;
        this.bb = dimensions.m_20393_(m_20185_(), m_20186_(), m_20189_());
    }

    /** maxUpStep */
    public float m_274421_() { return maxUpStep; }

    /** setMaxUpStep */
    public void m_274367_(float step) { this.maxUpStep = step; }

    // ---- motion ----

    /** getDeltaMovement */
    public Vec3 m_20184_() { return deltaMovement; }

    /** setDeltaMovement(vec) */
    public void m_20256_(Vec3 v) { this.deltaMovement = v; }

    /** setDeltaMovement(x, y, z) */
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }

    /** addDeltaMovement */
    public void m_246865_(Vec3 v) { m_20256_(deltaMovement.m_82549_(v)); }

    /** lerpMotion */
    public void m_6001_(double x, double y, double z) { m_20334_(x, y, z); }

    /** lerpTo(x, y, z, yRot, xRot, steps, teleport): a plain entity takes the position at once */
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
    }

    /** onGround */
    public boolean m_20096_() { return onGround; }

    /** setOnGround */
    public void m_6853_(boolean onGround) { this.onGround = onGround; }

    /** isNoGravity, setNoGravity */
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }

    /**
     * move(type, delta): steps by delta; a solid block under the feet stops a fall (the entity
     * lands on it), a solid block ahead at body height stops horizontal motion.
     */
    public void m_6478_(MoverType type, Vec3 delta) {
        if (f_19794_) {
            m_6034_(m_20185_() + delta.f_82479_, m_20186_() + delta.f_82480_, m_20189_() + delta.f_82481_);
            return;
        }
        double nx = m_20185_() + delta.f_82479_;
        double ny = m_20186_() + delta.f_82480_;
        double nz = m_20189_() + delta.f_82481_;
        f_19862_ = false;
        if (delta.f_82479_ != 0 || delta.f_82481_ != 0) {
            // Only the block at the centre of the new position, just above the feet, is tested,
            // and stepping up needs a maxUpStep of at least 1; Minecraft collides the whole box
            // against block shapes and steps up to maxUpStep, 0.6 by default.
            BlockPos ahead = BlockPos.m_274561_(nx, m_20186_() + 0.01, nz);
            // A solid block stops the mover unless its collision shape for this mover is empty or the mover is in it already.
            if (level.m_8055_(ahead).m_280555_() && !ahead.equals(BlockPos.m_274561_(m_20185_(), m_20186_() + 0.01, m_20189_()))
                    && !level.m_8055_(ahead).m_60742_(level, ahead, CollisionContext.m_82750_(this)).m_83281_()) {
                BlockPos step = ahead.m_7494_();
                if (maxUpStep >= 1.0f && !level.m_8055_(step).m_280555_()) {
                    ny = Math.max(ny, ahead.m_123342_() + 1.0);
                } else {
                    nx = m_20185_();
                    nz = m_20189_();
                    f_19862_ = true;
                }
            }
        }
        boolean landed = false;
        if (delta.f_82480_ <= 0) {
            int from = (int) Math.floor(m_20186_() - 1.0E-4), to = (int) Math.floor(ny - 1.0E-4);
            for (int y = from; y >= to; y--) {
                BlockPos feet = BlockPos.m_274561_(nx, y, nz);
                if (level.m_8055_(feet).m_280555_()) {
                    ny = Math.max(ny, y + 1.0);
                    landed = ny - 1.0E-4 <= y + 1.0;
                    break;
                }
            }
        } else {
            BlockPos head = BlockPos.m_274561_(nx, ny + m_20206_(), nz);
            if (level.m_8055_(head).m_280555_()) ny = m_20186_();
        }
        // Only a landing sets this flag here; Minecraft also sets it when a ceiling cuts short
        // upward movement.
        f_19863_ = landed;
        if (landed) {
            if (!onGround && f_19789_ > 0) m_7334_(f_19789_);
            f_19789_ = 0;
            deltaMovement = new Vec3(deltaMovement.f_82479_, 0, deltaMovement.f_82481_);
        } else if (delta.f_82480_ < 0) {
            f_19789_ -= (float) delta.f_82480_;
        }
        this.onGround = landed;
        m_6034_(nx, ny, nz);
    }

    /** fall damage hook after a landing; entities take none by default */
    protected void m_7334_(float distance) { }

    // ---- state flags ----

    /** isInWater */
    public boolean m_20069_() { return level != null && !level.m_6425_(blockPosition).m_76178_(); }

    /** isInFluidType (Forge): in any fluid */
    public boolean isInFluidType() { return level != null && !level.m_6425_(blockPosition).m_76178_(); }

    /** isSprinting, setSprinting */
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }

    /** isShiftKeyDown, setShiftKeyDown */
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean down) { this.shiftKeyDown = down; }

    /** isCrouching */
    public boolean m_6047_() { return shiftKeyDown; }

    /** isVisuallyCrawling */
    public boolean m_20143_() { return false; }

    /** isSpectator */
    public boolean m_5833_() { return false; }

    /** isInvulnerable, setInvulnerable */
    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean v) { this.invulnerable = v; }

    /** isAlive */
    public boolean m_6084_() { return !m_213877_(); }

    /** getPickRadius */
    public float m_6143_() { return 0.0f; }

    /** canRiderInteract (Forge) */
    public boolean canRiderInteract() { return false; }

    /** isPickable */
    public boolean m_6087_() { return false; }

    /** canBeSeenAsEnemy: not invulnerable and seen by anyone; canBeSeenByAnyone: not a spectator and alive */
    public boolean m_142066_() { return !m_20147_() && m_142065_(); }
    public boolean m_142065_() { return !m_5833_() && m_6084_(); }

    /** isSpectator-aware attackable check */
    public boolean m_6097_() { return true; }

    // ---- damage and removal ----

    /** hurt: plain entities take no harm unless they override this */
    public boolean m_6469_(DamageSource source, float amount) {
        // The source is ignored: invulnerability blocks every hit here, whereas Minecraft lets
        // sources that bypass invulnerability and creative players through, and also refuses
        // removed entities.
        if (m_20147_()) return false;
        f_19864_ = true;
        return false;
    }

    /** kill */
    public void m_6074_() { m_142687_(RemovalReason.KILLED); }

    /** discard */
    public final void m_146870_() { m_142687_(RemovalReason.DISCARDED); }

    /** remove(reason): drops riders and vehicle and leaves the level's list */
    public void m_142687_(RemovalReason reason) {
        if (removalReason != null) return;
        this.removalReason = reason;
        // This stub drops riders and vehicle only for destroying reasons and does nothing on a
        // second call; Minecraft ejects passengers on every removal.
        if (reason.m_146965_()) {
            m_20153_();
            m_8127_();
        }
        if (level != null) level.entityRemoved(this);
    }

    /** isRemoved */
    public final boolean m_213877_() { return removalReason != null; }

    /** getRemovalReason */
    @Nullable
    public RemovalReason m_146911_() { return removalReason; }

    /** unsetRemoved */
    public void m_146912_() { this.removalReason = null; }

    // ---- passengers and vehicle ----

    /** getPassengers */
    public List<Entity> m_20197_() { return List.copyOf(passengers); }

    /** getFirstPassenger */
    @Nullable
    public Entity m_146895_() { return passengers.isEmpty() ? null : passengers.get(0); }

    /** getControllingPassenger */
    @Nullable
    public LivingEntity m_6688_() { return m_146895_() instanceof LivingEntity l ? l : null; }

    /** isVehicle */
    public boolean m_20160_() { return !passengers.isEmpty(); }

    /** hasPassenger(entity) */
    public boolean m_20363_(Entity e) { return passengers.contains(e); }

    /** getVehicle */
    @Nullable
    public Entity m_20202_() { return vehicle; }

    /** isPassenger */
    public boolean m_20159_() { return vehicle != null; }

    /** getRootVehicle */
    public Entity m_20201_() {
        Entity e = this;
        while (e.vehicle != null) e = e.vehicle;
        return e;
    }

    /** getIndirectPassengers */
    public Iterable<Entity> m_146897_() {
        List<Entity> out = new ArrayList<>();
        for (Entity p : passengers) { out.add(p); for (Entity q : p.m_146897_()) out.add(q); }
        return out;
    }

    /** startRiding(vehicle) */
    public boolean m_20329_(Entity v) { return m_7998_(v, false); }

    /** startRiding(vehicle, force) */
    public boolean m_7998_(Entity v, boolean force) {
        if (v == this || v == vehicle) return false;
        for (Entity e = v.vehicle; e != null; e = e.vehicle) if (e == this) return false;
        if (!force && (!v.m_7310_(this) || m_213877_() || v.m_213877_())) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, v, level, true))) return false;
        if (m_20159_()) m_8127_();
        this.vehicle = v;
        v.m_20348_(this);
        v.m_7332_(this);
        return true;
    }

    /** stopRiding */
    public void m_8127_() {
        if (vehicle != null) {
            Entity v = vehicle;
            if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, v, level, false))) return;
            this.vehicle = null;
            v.m_20351_(this);
            // This stub sets the rider on top of the vehicle; in Minecraft a plain entity keeps
            // its place on dismount.
            m_6034_(v.m_20185_(), v.m_20186_() + v.m_20206_(), v.m_20189_());
        }
    }

    /** removeVehicle */
    public void m_6038_() { m_8127_(); }

    /** ejectPassengers */
    public void m_20153_() {
        for (int i = passengers.size() - 1; i >= 0; i--) passengers.get(i).m_8127_();
    }

    /** canAddPassenger */
    protected boolean m_7310_(Entity passenger) { return passengers.isEmpty(); }

    /** addPassenger */
    protected void m_20348_(Entity passenger) { passengers.add(passenger); }

    /** removePassenger */
    protected void m_20351_(Entity passenger) { passengers.remove(passenger); }

    /** getPassengersRidingOffset */
    public double m_6048_() { return m_20206_() * 0.75; }

    /** getMyRidingOffset */
    public double m_6049_() { return 0.0; }

    /** positionRider */
    protected void m_7332_(Entity passenger) {
        passenger.m_6034_(m_20185_(), m_20186_() + m_6048_() + passenger.m_6049_(), m_20189_());
    }

    /** rideTick: a passenger follows its vehicle */
    public void m_6083_() {
        m_20256_(Vec3.f_82478_);
        m_8119_();
        if (vehicle != null) vehicle.m_7332_(this);
    }

    /** interact(player, hand) */
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    // ---- ticking ----

    /** tick */
    public void m_8119_() { m_6075_(); }

    /** baseTick: falls out of the world below the minimum height */
    public void m_6075_() {
        // Only the below-world check runs here; Minecraft's baseTick also handles fire, fluids,
        // freezing and portals.
        if (level != null && m_20186_() < level.m_141937_() - 64) m_6088_();
    }

    /** onBelowWorld */
    protected void m_6088_() { m_146870_(); }

    /** setOldPosAndRot */
    public void m_146867_() {
        f_19854_ = m_20185_(); f_19855_ = m_20186_(); f_19856_ = m_20189_();
        f_19859_ = yRot; f_19860_ = xRot;
    }

    // ---- saving ----

    /** saveWithoutId */
    public CompoundTag m_20240_(CompoundTag tag) {
        // Writes only part of Minecraft's fields: fire, air, custom name, tags, passengers and
        // Forge capabilities are not saved here.
        ListTag pos = new ListTag();
        pos.add(DoubleTag.m_128500_(m_20185_())); pos.add(DoubleTag.m_128500_(m_20186_())); pos.add(DoubleTag.m_128500_(m_20189_()));
        tag.m_128365_("Pos", pos);
        ListTag motion = new ListTag();
        motion.add(DoubleTag.m_128500_(deltaMovement.f_82479_)); motion.add(DoubleTag.m_128500_(deltaMovement.f_82480_)); motion.add(DoubleTag.m_128500_(deltaMovement.f_82481_));
        tag.m_128365_("Motion", motion);
        ListTag rot = new ListTag();
        rot.add(FloatTag.m_128566_(yRot)); rot.add(FloatTag.m_128566_(xRot));
        tag.m_128365_("Rotation", rot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", uuid);
        if (noGravity) tag.m_128379_("NoGravity", true);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    /** save: with the type id, false when the entity should not be saved */
    public boolean m_20223_(CompoundTag tag) {
        // Passengers are saved here too; Minecraft's save returns false for them because their
        // vehicle stores them.
        if (removalReason != null && !removalReason.m_146966_()) return false;
        tag.m_128359_("id", String.valueOf(EntityType.m_20613_(type)));
        m_20240_(tag);
        return true;
    }

    /** load */
    public void m_20258_(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", 6);
        if (pos.size() == 3) m_6034_(num(pos, 0), num(pos, 1), num(pos, 2));
        ListTag motion = tag.m_128437_("Motion", 6);
        // Motion is taken as stored; Minecraft zeroes any component above 10 in size, and also
        // clamps the loaded position and rejects non-finite values.
        if (motion.size() == 3) m_20334_(num(motion, 0), num(motion, 1), num(motion, 2));
        ListTag rot = tag.m_128437_("Rotation", 5);
        if (rot.size() == 2) { m_146922_((float) num(rot, 0)); m_146926_((float) num(rot, 1)); }
        f_19854_ = m_20185_(); f_19855_ = m_20186_(); f_19856_ = m_20189_();
        f_19859_ = yRot; f_19860_ = xRot;
        f_19789_ = tag.m_128457_("FallDistance");
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        noGravity = tag.m_128471_("NoGravity");
        if (tag.m_128425_("ForgeData", 10)) persistentData = tag.m_128469_("ForgeData").m_6426_();
        m_7378_(tag);
    }

    private static double num(ListTag list, int i) {
        return list.get(i) instanceof NumericTag n ? n.m_7061_() : 0.0;
    }

    /** readAdditionalSaveData */
    protected abstract void m_7378_(CompoundTag tag);

    /** addAdditionalSaveData */
    protected abstract void m_7380_(CompoundTag tag);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id
                + String.format(", x=%.2f, y=%.2f, z=%.2f]", m_20185_(), m_20186_(), m_20189_());
    }

    /** Why an entity leaves its level. */
    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        /** shouldDestroy */
        public boolean m_146965_() { return destroy; }

        /** shouldSave */
        public boolean m_146966_() { return save; }
    }
}
