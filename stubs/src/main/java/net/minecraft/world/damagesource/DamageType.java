// Stand-in for Minecraft 1.20.1 net.minecraft.world.damagesource.DamageType (not served by any registry).
package net.minecraft.world.damagesource;

/** A kind of damage: its message id and the exhaustion it causes. */
public record DamageType(String f_268677_, float f_268481_) {
    /** msgId */
    public String msgId() { return f_268677_; }
}
