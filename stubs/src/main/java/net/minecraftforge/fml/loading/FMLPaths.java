// Stand-in for Forge 1.20.1 net.minecraftforge.fml.loading.FMLPaths (not served by any registry).
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

/** Game folders, relative to the working directory the host runs in. */
public enum FMLPaths {
    GAMEDIR(""),
    MODSDIR("mods"),
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return Paths.get("").toAbsolutePath().resolve(relative).normalize();
    }
}
