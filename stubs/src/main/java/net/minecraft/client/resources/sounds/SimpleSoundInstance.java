// Stand-in for Minecraft 1.20.1 net.minecraft.client.resources.sounds.SimpleSoundInstance (not served by any registry).
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound played once, at a place or (for UI sounds) everywhere. */
public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent event, SoundSource source, float volume, float pitch, RandomSource random, double x, double y, double z) {
        super(event, source, random);
        this.f_119573_ = volume;
        this.f_119574_ = pitch;
        this.f_119575_ = x;
        this.f_119576_ = y;
        this.f_119577_ = z;
    }

    /** forUI(event, pitch) */
    public static SimpleSoundInstance m_119752_(SoundEvent event, float pitch) {
        return m_119755_(event, pitch, 0.25F);
    }

    /** forUI(event holder, pitch) */
    public static SimpleSoundInstance m_263171_(SoundEvent event, float pitch) {
        return m_119752_(event, pitch);
    }

    /** forUI(event, pitch, volume) */
    public static SimpleSoundInstance m_119755_(SoundEvent event, float pitch, float volume) {
        return new SimpleSoundInstance(event, SoundSource.MASTER, volume, pitch, SoundInstance.m_235150_(), 0.0, 0.0, 0.0);
    }
}
