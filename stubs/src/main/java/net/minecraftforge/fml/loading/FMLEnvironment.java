// Stand-in for Forge 1.20.1 net.minecraftforge.fml.loading.FMLEnvironment (not served by any registry).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    /** CLIENT when the host boots a client beside its integrated server, DEDICATED_SERVER otherwise (set by the host). */
    public static Dist dist = Dist.DEDICATED_SERVER;
    public static final boolean production = false;

    private FMLEnvironment() {}
}
