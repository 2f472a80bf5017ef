// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.SoundType (not served by any registry).
package net.minecraft.world.level.block;

/** A block's sound set (volume and pitch). */
public class SoundType {
    /** GRAVEL, STONE, METAL */
    public static final SoundType f_56739_ = new SoundType(1.0f, 1.0f);
    public static final SoundType f_56742_ = new SoundType(1.0f, 1.0f);
    public static final SoundType f_56743_ = new SoundType(1.0f, 1.5f);
    /** WOOD */
    public static final SoundType f_56736_ = new SoundType(1.0f, 1.0f);

    private final float volume;
    private final float pitch;

    public SoundType(float volume, float pitch) {
        this.volume = volume;
        this.pitch = pitch;
    }

    /** getVolume, getPitch */
    public float m_56773_() { return volume; }
    public float m_56774_() { return pitch; }
}
