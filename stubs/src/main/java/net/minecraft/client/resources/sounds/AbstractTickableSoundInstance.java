// Stand-in for Minecraft 1.20.1 net.minecraft.client.resources.sounds.AbstractTickableSoundInstance (not served by any registry).
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A tickable sound that plays until stop() is called. */
public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance implements TickableSoundInstance {
    private boolean stopped;

    protected AbstractTickableSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
        super(event, source, random);
    }

    @Override
    public boolean m_7801_() { return stopped; }

    /** stop */
    protected final void m_119609_() { stopped = true; }
}
