// Stand-in for Minecraft 1.20.1 net.minecraft.client.sounds.SoundManager (not served by any registry).
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

/**
 * Plays sounds without audio: each play is recorded; a sound stays active until stopped, a
 * tickable one until it stops itself, a looping one until stopped, and any other one until the
 * next client tick (its audio would have started and, unheard, ends at once).
 */
public class SoundManager {
    private final List<SoundInstance> played = Collections.synchronizedList(new ArrayList<>());
    private final Set<SoundInstance> active = new LinkedHashSet<>();

    /** play */
    public void m_120367_(SoundInstance sound) {
        played.add(sound);
        active.add(sound);
    }

    /** stop(sound) */
    public void m_120399_(SoundInstance sound) {
        active.remove(sound);
    }

    /** isActive */
    public boolean m_120403_(SoundInstance sound) {
        return active.contains(sound);
    }

    /** Every sound played so far, in order. */
    public List<SoundInstance> played() {
        return played;
    }

    /** The client tick: tickable sounds tick (unless paused), finished ones end. */
    public void tick(boolean paused) {
        for (SoundInstance s : List.copyOf(active)) {
            if (s instanceof TickableSoundInstance t) {
                if (!paused && !t.m_7801_()) t.m_7788_();
                if (t.m_7801_()) active.remove(s);
            } else if (!s.m_7775_()) {
                active.remove(s);
            }
        }
    }
}
