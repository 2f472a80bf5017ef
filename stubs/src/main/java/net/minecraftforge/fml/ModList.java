// Stand-in for Forge 1.20.1 net.minecraftforge.fml.ModList (not served by any registry).
package net.minecraftforge.fml;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.locating.IModFile;

/** The mods found on the class path (every META-INF/mods.toml); null until the host has loaded mods. */
public final class ModList {
    private static ModList INSTANCE;

    private final List<IModFile> files;
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    private ModList(List<IModFile> files) {
        this.files = files;
        for (IModFile f : files) {
            for (IModInfo info : f.getModInfos()) containers.putIfAbsent(info.getModId(), new ModContainer(info));
        }
    }

    public static ModList get() {
        return INSTANCE;
    }

    /** Called by {@link ModLoader} once the mod files are found. */
    static ModList of(List<IModFile> files) {
        INSTANCE = new ModList(files);
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return containers.containsKey(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }

    public void forEachModFile(Consumer<IModFile> action) {
        files.forEach(action);
    }

}
