// Stand-in for Minecraft 1.20.1 net.minecraft.world.effect.MobEffectInstance (not served by any registry).
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

/** An active effect on an entity: kind, remaining ticks (-1 = infinite), amplifier. */
public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;
    private final boolean showIcon;

    public MobEffectInstance(MobEffect effect) { this(effect, 0, 0); }

    public MobEffectInstance(MobEffect effect, int duration) { this(effect, duration, 0); }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    /** getEffect, getDuration, getAmplifier, isAmbient, isVisible, showIcon */
    public MobEffect m_19544_() { return effect; }
    public int m_19557_() { return duration; }
    public int m_19564_() { return amplifier; }
    public boolean m_19571_() { return ambient; }
    public boolean m_19572_() { return visible; }
    public boolean m_19575_() { return showIcon; }

    /** isInfiniteDuration */
    public boolean m_267633_() { return duration == -1; }

    /** tick: counts down; false once it has run out */
    public boolean m_19552_(LivingEntity entity, Runnable onChange) {
        // The entity and callback are ignored: this stub only counts down, whereas Minecraft also
        // applies the effect's periodic action and falls back to a hidden weaker instance when
        // this one runs out.
        if (m_267633_()) return true;
        if (duration > 0) duration--;
        return duration > 0;
    }

    @Override
    public String toString() { return effect + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
