// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.LivingEntity (not served by any registry).
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * An entity with health (the MAX_HEALTH attribute), attributes, effects, equipment, body and head
 * yaw, and a last attacker. hurt() posts LivingHurtEvent, lowers health and kills at 0 (posting
 * LivingDeathEvent); a dead entity is removed after 20 ticks.
 */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final EnumMap<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorption;
    private float speed;
    @Nullable private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable private LivingEntity lastHurtMob;
    protected boolean dead;
    /** deathTime, hurtTime */
    public int f_20919_, f_20916_;
    /** yBodyRot, yBodyRotO, yHeadRot, yHeadRotO */
    public float f_20883_, f_20884_, f_20885_, f_20886_;
    /** xxa, yya, zza: movement input */
    public float f_20900_, f_20901_, f_20902_;
    /** swinging, swingingArm */
    public boolean f_20911_;
    public InteractionHand f_20912_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.m_22297_(type);
        this.attributes = new AttributeMap(supplier != null ? supplier : DefaultAttributes.fallback());
        this.health = m_21233_();
        for (EquipmentSlot s : EquipmentSlot.values()) equipment.put(s, ItemStack.f_41583_);
    }

    /** createLivingAttributes */
    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_()
                .m_22266_(Attributes.f_22276_)
                .m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_)
                .m_22266_(Attributes.f_22284_)
                .m_22266_(Attributes.f_22285_);
    }

    @Override
    protected void m_8097_() { }

    // ---- attributes and health ----

    /** getAttributes */
    public AttributeMap m_21204_() { return attributes; }

    /** getAttribute */
    @Nullable
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); }

    /** getAttributeValue */
    public double m_21133_(Attribute attribute) { return attributes.m_22181_(attribute); }

    /** getAttributeBaseValue */
    public double m_21172_(Attribute attribute) { return attributes.m_22185_(attribute); }

    /** getHealth */
    public float m_21223_() { return health; }

    /** setHealth: clamped to 0..max */
    public void m_21153_(float h) { this.health = Math.max(0.0f, Math.min(h, m_21233_())); }

    /** getMaxHealth */
    public final float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }

    /** heal */
    public void m_5634_(float amount) {
        // Forge's heal first posts LivingHealEvent, which may cancel the heal or change the
        // amount, but this stub adds the amount directly.
        if (m_21223_() > 0.0f) m_21153_(m_21223_() + amount);
    }

    /** getAbsorptionAmount, setAbsorptionAmount */
    public float m_6103_() { return absorption; }
    public void m_7911_(float a) { this.absorption = Math.max(0.0f, a); }

    /** getArmorValue */
    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }

    /** isDeadOrDying */
    public boolean m_21224_() { return health <= 0.0f; }

    @Override
    public boolean m_6084_() { return !m_213877_() && health > 0.0f; }

    @Override
    public boolean m_6087_() { return !m_213877_(); }

    /**
     * hurt: posts LivingHurtEvent (its amount may be changed or the hit canceled), reduces it by
     * armour (unless the type bypasses armour) and the resistance effect, takes absorption then health, remembers a living attacker, and dies at 0 health.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_20147_() && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_)) return false;
        if (m_9236_().m_5776_() || m_21224_() || dead) return false;
        // Only LivingHurtEvent is posted here. Forge also posts LivingAttackEvent first and
        // LivingDamageEvent after armour and absorption, and Minecraft applies shield blocking and
        // knockback, none of which happen in this stub.
        LivingHurtEvent ev = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(ev)) return false;
        amount = ev.getAmount();
        if (!source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268490_)) {
            amount = net.minecraft.world.damagesource.CombatRules.m_19272_(amount, (float) m_21230_(),
                    (float) m_21133_(Attributes.f_22285_));
        }
        MobEffectInstance resistance = m_21124_(net.minecraft.world.effect.MobEffects.f_19606_);
        // Enchantment protection is never applied and no tag check lets a damage type skip
        // resistance here, unlike Minecraft's magic-absorb step.
        if (resistance != null) amount = Math.max(0.0f, amount * (25 - (resistance.m_19564_() + 1) * 5) / 25.0f);
        if (amount <= 0.0f) return false;
        float absorbed = Math.min(absorption, amount);
        absorption -= absorbed;
        amount -= absorbed;
        if (source.m_7639_() instanceof LivingEntity attacker && attacker != this) {
            m_6703_(attacker);
            attacker.lastHurtMob = this;
        }
        // No invulnerability ticks are set, so hits in consecutive ticks each land in full.
        // Minecraft keeps a window after a hit in which a new one only deals what exceeds the
        // last.
        f_20916_ = 10;
        m_21153_(health - amount);
        if (health <= 0.0f) m_6667_(source);
        return true;
    }

    /** die: posts LivingDeathEvent (canceled keeps the entity alive as it is) */
    public void m_6667_(DamageSource source) {
        if (m_213877_() || dead) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        // Only the flag is set. Minecraft's die also drops loot and experience, credits the killer
        // and broadcasts the death.
        dead = true;
    }

    /** kill: a hit no armour or invulnerability stops; a death that is canceled leaves the entity alive. */
    @Override
    public void m_6074_() {
        m_6469_(m_269291_().m_269341_(), Float.MAX_VALUE);
    }

    /** damageSources */
    public net.minecraft.world.damagesource.DamageSources m_269291_() { return m_9236_().m_269111_(); }

    /** getLastHurtByMob, setLastHurtByMob, getLastHurtByMobTimestamp */
    @Nullable
    public LivingEntity m_21188_() { return lastHurtByMob; }
    public void m_6703_(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = this.f_19797_;
    }
    public int m_21213_() { return lastHurtByMobTimestamp; }

    /** getLastHurtMob */
    @Nullable
    public LivingEntity m_21214_() { return lastHurtMob; }

    // ---- effects ----

    /** addEffect(instance) */
    public final boolean m_7292_(MobEffectInstance e) { return m_147207_(e, null); }

    /** addEffect(instance, source): keeps the stronger or longer one */
    public boolean m_147207_(MobEffectInstance e, @Nullable Entity source) {
        MobEffectInstance old = activeEffects.get(e.m_19544_());
        if (old == null || e.m_19564_() > old.m_19564_()
                || (e.m_19564_() == old.m_19564_() && e.m_19557_() > old.m_19557_())) {
            // The new instance either replaces the old one or is dropped. Minecraft merges the
            // two, keeping a weaker but longer effect hidden for when the stronger one ends.
            activeEffects.put(e.m_19544_(), e);
            return true;
        }
        return false;
    }

    /** getEffect */
    @Nullable
    public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }

    /** hasEffect */
    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }

    /** removeEffect */
    public boolean m_21195_(MobEffect effect) { return activeEffects.remove(effect) != null; }

    /** getActiveEffects */
    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }

    // ---- equipment ----

    /** getItemBySlot */
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.get(slot); }

    /** setItemSlot */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack == null ? ItemStack.f_41583_ : stack); }

    /** getArmorSlots */
    public Iterable<ItemStack> m_6168_() {
        return java.util.List.of(m_6844_(EquipmentSlot.FEET), m_6844_(EquipmentSlot.LEGS),
                m_6844_(EquipmentSlot.CHEST), m_6844_(EquipmentSlot.HEAD));
    }

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** getMainHandItem, getOffhandItem */
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }

    /** swing(hand, updateSelf) */
    public void m_21011_(InteractionHand hand, boolean update) {
        // The update flag is ignored, no swing timer starts and nothing is sent to clients, unlike
        // Minecraft.
        this.f_20911_ = true;
        this.f_20912_ = hand;
    }

    /** swing(hand) */
    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); }

    // ---- rotation and movement input ----

    @Override
    public float m_6080_() { return f_20885_; }

    @Override
    public void m_5616_(float yHeadRot) { this.f_20885_ = yHeadRot; }

    @Override
    public void m_5618_(float yBodyRot) { this.f_20883_ = yBodyRot; }

    /** getSpeed, setSpeed */
    public float m_6113_() { return speed; }
    public void m_7910_(float speed) { this.speed = speed; }

    /** setZza, setXxa, setYya */
    public void m_21564_(float v) { this.f_20902_ = v; }
    public void m_21570_(float v) { this.f_20900_ = v; }
    public void m_21567_(float v) { this.f_20901_ = v; }

    /** hasLineOfSight: no solid block between the eyes */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = m_146892_();
        Vec3 to = other.m_146892_();
        if (to.m_82554_(from) > 128.0) return false;
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .m_6662_() == HitResult.Type.MISS;
    }

    // ---- ticking ----

    @Override
    public void m_8119_() {
        // ForgeHooks.onLivingTick
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        if (!m_9236_().m_5776_()) tickEffects();
        m_8107_();
        if (f_20916_ > 0) f_20916_--;
        if (m_21224_()) m_6153_();
    }

    private void tickEffects() {
        activeEffects.values().removeIf(e -> !e.m_19552_(this, () -> { }));
    }

    /** tickDeath: removed 20 ticks after dying */
    protected void m_6153_() {
        if (++f_20919_ >= 20 && !m_213877_()) m_142687_(RemovalReason.KILLED);
    }

    /**
     * aiStep: server-side AI (mobs), then travel by the movement input: facing yaw, `speed`
     * blocks per tick forward; gravity after the move when off the ground.
     */
    public void m_8107_() {
        if (m_21224_()) {
            f_20900_ = f_20901_ = f_20902_ = 0.0f;
        } else if (!m_9236_().m_5776_()) {
            m_6140_();
        }
        m_7023_(new Vec3(f_20900_, f_20901_, f_20902_));
    }

    /** serverAiStep */
    protected void m_6140_() { }

    /** travel(input) */
    public void m_7023_(Vec3 input) {
        double fwd = input.f_82481_, strafe = input.f_82479_;
        double len = Math.sqrt(fwd * fwd + strafe * strafe);
        Vec3 v = m_20184_();
        // Slow falling: a light gravity while sinking, and no fall distance builds up.
        boolean slowFall = v.f_82480_ <= 0 && m_21023_(net.minecraft.world.effect.MobEffects.f_19591_);
        if (slowFall) f_19789_ = 0;
        double gravity = slowFall ? 0.01 : 0.08;
        double vx = v.f_82479_ * 0.5, vz = v.f_82481_ * 0.5;
        if (len > 1.0E-4) {
            double scale = speed / Math.max(1.0, len);
            double yaw = Math.toRadians(m_146908_());
            double sin = Math.sin(yaw), cos = Math.cos(yaw);
            vx = (strafe * cos - fwd * sin) * scale;
            vz = (fwd * cos + strafe * sin) * scale;
        }
        m_20334_(vx, v.f_82480_, vz);
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 after = m_20184_();
        double vy = m_20096_() ? after.f_82480_ : m_20068_() ? after.f_82480_ * 0.98 : (after.f_82480_ - gravity) * 0.98;
        m_20334_(after.f_82479_, vy, after.f_82481_);
    }

    @Override
    protected void m_7334_(float distance) {
        // Unlike Minecraft with Forge, the excess is not rounded up, jump boost is ignored and no
        // LivingFallEvent is posted. A 5.5-block fall deals 2.5 here instead of 3.
        float dmg = distance - 3.0f;
        if (dmg > 0 && !m_9236_().m_5776_()) m_6469_(m_269291_().m_268989_(), dmg);
    }

    // ---- saving ----

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Active effects, HurtTime, DeathTime and the rest of Minecraft's living-entity data are
        // not saved.
        tag.m_128350_("Health", health);
        tag.m_128350_("AbsorptionAmount", absorption);
        tag.m_128365_("Attributes", attributes.m_22180_());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128425_("Attributes", 9)) attributes.m_22168_(tag.m_128437_("Attributes", 10));
        if (tag.m_128425_("Health", 99)) m_21153_(tag.m_128457_("Health"));
        m_7911_(tag.m_128457_("AbsorptionAmount"));
    }
}
