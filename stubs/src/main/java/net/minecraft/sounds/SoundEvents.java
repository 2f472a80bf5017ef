// Stand-in for Minecraft 1.20.1 net.minecraft.sounds.SoundEvents (not served by any registry).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** Vanilla sound events, registered under minecraft: ids. */
public class SoundEvents {
    /** a note-block cue (used by a UI cue sound) */
    public static final SoundEvent f_12490_ = register("block.note_block.pling");

    private static SoundEvent register(String id) {
        ResourceLocation rl = new ResourceLocation("minecraft", id);
        SoundEvent e = SoundEvent.m_262824_(rl);
        ForgeRegistries.SOUND_EVENTS.register(rl, e);
        return e;
    }
}
