// Stand-in for Forge 1.20.1 net.minecraftforge.fml.loading.LoadingModList (not served by any registry).
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/**
 * The mods the loader found, readable before any mod is constructed (mixin plugins ask it): one
 * file per META-INF/mods.toml on the class path. Reads only those resources and loads no game class.
 */
public final class LoadingModList {
    private static LoadingModList INSTANCE;

    private final Map<String, ModFileInfo> byModId = new LinkedHashMap<>();

    private LoadingModList() {
        try {
            for (URL url : Collections.list(Thread.currentThread().getContextClassLoader().getResources("META-INF/mods.toml"))) {
                Config toml;
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    toml = new TomlParser().parse(r);
                }
                List<IModInfo> infos = new ArrayList<>();
                List<UnmodifiableConfig> mods = toml.getOrElse("mods", List.of());
                for (UnmodifiableConfig m : mods) {
                    String id = m.get("modId");
                    String version = m.getOrElse("version", "1");
                    infos.add(new Info(id, m.getOrElse("displayName", id), new DefaultArtifactVersion(version)));
                }
                ModFileInfo file = new ModFileInfo(List.copyOf(infos));
                for (IModInfo info : infos) byModId.putIfAbsent(info.getModId(), file);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized LoadingModList get() {
        if (INSTANCE == null) INSTANCE = new LoadingModList();
        return INSTANCE;
    }

    /** The file declaring that mod, or null when no mods.toml on the class path does. */
    public ModFileInfo getModFileById(String modId) {
        return byModId.get(modId);
    }

    private record Info(String getModId, String getDisplayName, ArtifactVersion getVersion) implements IModInfo {}
}
