// Stand-in for Minecraft 1.20.1 net.minecraft.client.resources.sounds.SoundInstance (not served by any registry).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound to play: which, where, how loud, whether it loops. */
public interface SoundInstance {
    /** createUnseededRandom */
    static RandomSource m_235150_() {
        return RandomSource.m_216327_();
    }

    /** getLocation */
    ResourceLocation m_7904_();

    /** getSource */
    SoundSource m_8070_();

    /** isLooping */
    boolean m_7775_();

    /** getVolume, getPitch, getX, getY, getZ */
    float m_7769_();
    float m_7783_();
    double m_7772_();
    double m_7780_();
    double m_7778_();
}
