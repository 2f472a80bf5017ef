// Stand-in for Minecraft 1.20.1 net.minecraft.client.resources.sounds.AbstractSoundInstance (not served by any registry).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** The fields of a sound instance. */
public abstract class AbstractSoundInstance implements SoundInstance {
    protected final SoundSource f_119571_;
    protected final ResourceLocation f_119572_;
    /** volume, pitch, x, y, z, looping, delay */
    protected float f_119573_ = 1.0F;
    protected float f_119574_ = 1.0F;
    protected double f_119575_;
    protected double f_119576_;
    protected double f_119577_;
    protected boolean f_119578_;
    protected int f_119579_;
    protected final RandomSource f_235065_;

    protected AbstractSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
        this.f_119572_ = event.m_11660_();
        this.f_119571_ = source;
        this.f_235065_ = random;
    }

    @Override
    public ResourceLocation m_7904_() { return f_119572_; }

    @Override
    public SoundSource m_8070_() { return f_119571_; }

    @Override
    public boolean m_7775_() { return f_119578_; }

    @Override
    public float m_7769_() { return f_119573_; }

    @Override
    public float m_7783_() { return f_119574_; }

    @Override
    public double m_7772_() { return f_119575_; }

    @Override
    public double m_7780_() { return f_119576_; }

    @Override
    public double m_7778_() { return f_119577_; }

    /**
     * Gives the subclass's simple name, as SimpleSoundInstance[id]; Minecraft's own toString reads
     * SoundInstance[id] whatever the subclass.
     */
    @Override
    public String toString() { return getClass().getSimpleName() + "[" + f_119572_ + "]"; }
}
