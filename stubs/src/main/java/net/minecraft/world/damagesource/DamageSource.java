// Stand-in for Minecraft 1.20.1 net.minecraft.world.damagesource.DamageSource (not served by any registry).
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** One hit's cause: its damage type, the entity that dealt it and the direct entity (projectile). */
public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable private final Entity causingEntity;
    @Nullable private final Entity directEntity;
    @Nullable private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, @Nullable Entity direct, @Nullable Entity causing, @Nullable Vec3 pos) {
        this.type = type;
        this.causingEntity = causing;
        this.directEntity = direct;
        this.damageSourcePosition = pos;
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity direct, @Nullable Entity causing) {
        this(type, direct, causing, null);
    }

    public DamageSource(Holder<DamageType> type, Vec3 pos) {
        this(type, null, null, pos);
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null, null);
    }

    /** getEntity: the one responsible */
    @Nullable
    public Entity m_7639_() { return causingEntity; }

    /** getDirectEntity */
    @Nullable
    public Entity m_7640_() { return directEntity; }

    /** isIndirect */
    public boolean m_269014_() { return causingEntity != directEntity; }

    /** getMsgId */
    public String m_19385_() { return type.m_203334_().f_268677_(); }

    /** getSourcePosition */
    @Nullable
    public Vec3 m_7270_() {
        if (damageSourcePosition != null) return damageSourcePosition;
        return directEntity != null ? directEntity.m_20182_() : null;
    }

    /** is(tag) */
    public boolean m_269533_(TagKey<DamageType> tag) {
        // Also true when the type was added to the tag by TagKey.bind, which is how the built-in
        // damage type tags are filled here; vanilla asks the holder alone.
        return tag.m_203879_(type.m_203334_()) || type.m_203656_(tag);
    }

    /** is(key) */
    public boolean m_276093_(ResourceKey<DamageType> key) { return type.m_203565_(key); }

    /** type */
    public DamageType m_269415_() { return type.m_203334_(); }

    /** typeHolder */
    public Holder<DamageType> m_269150_() { return type; }

    @Override
    public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}
