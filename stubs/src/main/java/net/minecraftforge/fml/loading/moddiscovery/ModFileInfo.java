// Stand-in for Forge 1.20.1 net.minecraftforge.fml.loading.moddiscovery.ModFileInfo (not served by any registry).
package net.minecraftforge.fml.loading.moddiscovery;

import java.util.List;

import net.minecraftforge.forgespi.language.IModInfo;

/** One mod file found by the loader, with the mods its mods.toml declares. */
public final class ModFileInfo {
    private final List<IModInfo> mods;

    public ModFileInfo(List<IModInfo> mods) {
        this.mods = mods;
    }

    public List<IModInfo> getMods() {
        return mods;
    }
}
