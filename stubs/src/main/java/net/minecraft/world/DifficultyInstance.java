// Stand-in for Minecraft 1.20.1 net.minecraft.world.DifficultyInstance (not served by any registry).
package net.minecraft.world;

/** The local difficulty at a place and time. */
public class DifficultyInstance {
    private final Difficulty base;
    private final float effectiveDifficulty;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        this.effectiveDifficulty = base == Difficulty.PEACEFUL ? 0.0f : base.ordinal() * 0.75f;
    }

    /** getDifficulty */
    public Difficulty m_19048_() { return base; }

    /** getEffectiveDifficulty */
    public float m_19056_() { return effectiveDifficulty; }
}
