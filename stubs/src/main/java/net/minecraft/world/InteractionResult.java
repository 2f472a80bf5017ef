// Stand-in for Minecraft 1.20.1 net.minecraft.world.InteractionResult (not served by any registry).
package net.minecraft.world;

/** The outcome of a use or interaction. */
public enum InteractionResult {
    SUCCESS, CONSUME, CONSUME_PARTIAL, PASS, FAIL;

    /** consumesAction */
    public boolean m_19077_() { return this == SUCCESS || this == CONSUME || this == CONSUME_PARTIAL; }

    /** shouldSwing */
    public boolean m_19080_() { return this == SUCCESS; }

    /** sidedSuccess(isClientSide) */
    public static InteractionResult m_19078_(boolean client) { return client ? SUCCESS : CONSUME; }
}
