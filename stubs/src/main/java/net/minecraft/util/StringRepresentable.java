// Stand-in for Minecraft 1.20.1 net.minecraft.util.StringRepresentable (not served by any registry).
package net.minecraft.util;

/** Something with a stable serialized name (enum block-state values, directions). */
public interface StringRepresentable {
    /** getSerializedName */
    String m_7912_();
}
