// Stand-in for Forge 1.20.1 net.minecraftforge.forgespi.locating.IModFile (not served by any registry).
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;
import java.util.List;

import net.minecraftforge.forgespi.language.IModInfo;

/** One class-path root holding a META-INF/mods.toml. */
public interface IModFile {
    Path getFilePath();

    List<IModInfo> getModInfos();
}
