// Stand-in for Minecraft 1.20.1 net.minecraft.server.packs.repository.PackSource (not served by any registry).
package net.minecraft.server.packs.repository;

/** Where a pack comes from, and whether it is enabled automatically. */
public interface PackSource {
    /** DEFAULT */
    PackSource f_10527_ = () -> true;
    /** BUILT_IN */
    PackSource f_10528_ = () -> true;
    /** WORLD */
    PackSource f_10529_ = () -> true;
    /** SERVER */
    PackSource f_10530_ = () -> true;

    /** shouldAddAutomatically */
    boolean m_245251_();
}
