// Stand-in for the SBW mod's mine base (not served by any registry).
package com.atsuishio.superbwarfare.entity.projectile;

import java.util.UUID;

import javax.annotation.Nullable;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.tools.CustomExplosion;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A laid charge: arms after a moment, then goes off when something it reacts to touches it. */
public abstract class MineEntity extends Entity implements OwnableEntity {

    public static final int ARM_TICKS = 20;

    @Nullable private UUID ownerUUID;
    private int age;
    private int armDelay;

    protected MineEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    @Nullable
    public UUID m_21805_() {
        return ownerUUID;
    }

    public void setOwnerUUID(@Nullable UUID owner) {
        this.ownerUUID = owner;
    }

    public boolean isArmed() {
        return age >= ARM_TICKS + armDelay;
    }

    /** Extra ticks before the mine arms. */
    public void setArmDelay(int ticks) {
        this.armDelay = Math.max(0, ticks);
    }

    /** Blast damage and radius. */
    protected abstract float blastDamage();

    protected abstract float blastRadius();

    /** Range within which touching entities are checked. */
    protected double touchRange() {
        return 0.5;
    }

    /** Whether the mine drops onto the ground below it. */
    protected boolean settles() {
        return true;
    }

    /** Whether this entity sets the mine off. */
    protected abstract boolean touches(Entity e);

    /** Living things (not creative or spectating players) and vehicles. */
    protected static boolean triggerable(Entity e) {
        if (e instanceof Player p && (p.m_7500_() || p.m_5833_())) return false;
        return e instanceof LivingEntity l ? l.m_6084_() : e instanceof VehicleEntity;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().m_5776_() || this.m_213877_()) return;
        age++;
        // Settles onto the ground it was laid on.
        if (settles() && !this.m_20096_()) this.m_6478_(MoverType.SELF, new Vec3(0, -0.1, 0));
        if (isArmed()) touchEntity();
    }

    protected void touchEntity() {
        if (!this.m_9236_().m_6249_(this, this.m_20191_().m_82400_(touchRange()), this::touches).isEmpty()) detonate();
    }

    public void detonate() {
        if (this.m_213877_()) return;
        this.m_146870_();
        Entity owner = ownerUUID == null || !(this.m_9236_() instanceof net.minecraft.server.level.ServerLevel s)
                ? null : s.m_8791_(ownerUUID);
        new CustomExplosion(this.m_9236_(), this, owner, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                blastDamage(), blastRadius()).explode();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_9236_().m_5776_() || amount <= 0.0f) return false;
        detonate();
        return true;
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
        tag.m_128405_("Age", age);
        tag.m_128405_("ArmDelay", armDelay);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        ownerUUID = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        age = tag.m_128451_("Age");
        armDelay = tag.m_128451_("ArmDelay");
    }
}
