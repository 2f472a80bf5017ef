// Stand-in host part (no published counterpart): the class path's data/ (or assets/) folders, with the world's data packs, as one ResourceManager.
package host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.fml.ModLoader;

/**
 * Every class-path root that has a {@code <kind>/} folder is a pack; earlier roots win. Data packs
 * (folders or zips with a {@code pack.mcmeta}) in a packs folder come over them, a pack later by
 * name over an earlier one, as vanilla enables the world's {@code datapacks/}.
 */
public final class ClassPathResources implements ResourceManager {
    private final String kind;
    private final List<Path> folders = new ArrayList<>();

    /** kind: "data" for server data, "assets" for client resources. */
    public ClassPathResources(String kind) {
        this.kind = kind;
        try {
            for (URL url : Collections.list(Thread.currentThread().getContextClassLoader().getResources(kind))) {
                Path p = ModLoader.toPath(url);
                if (Files.isDirectory(p)) folders.add(p);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** With the packs in {@code packs} (a world's {@code datapacks/} folder; none when it is missing). */
    public ClassPathResources(String kind, Path packs) {
        this(kind);
        if (!Files.isDirectory(packs)) return;
        try (Stream<Path> s = Files.list(packs)) {
            for (Path pack : s.sorted().toList()) {
                Path root = Files.isDirectory(pack) ? pack
                        : pack.toString().endsWith(".zip") ? FileSystems.newFileSystem(pack).getPath("/") : null;
                if (root != null && Files.isRegularFile(root.resolve("pack.mcmeta")) && Files.isDirectory(root.resolve(kind))) {
                    folders.add(0, root.resolve(kind));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Set<String> m_7187_() {
        Set<String> out = new LinkedHashSet<>();
        for (Path folder : folders) {
            try (Stream<Path> s = Files.list(folder)) {
                s.filter(Files::isDirectory).forEach(ns -> out.add(name(ns)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation id) {
        for (Path folder : folders) {
            Path file = folder.resolve(id.m_135827_()).resolve(id.m_135815_());
            if (Files.isRegularFile(file)) return Optional.of(resource(folder, file));
        }
        return Optional.empty();
    }

    @Override
    public Map<ResourceLocation, Resource> m_214159_(String folderName, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new LinkedHashMap<>();
        for (Path folder : folders) {
            for (String ns : namespaces(folder)) {
                Path nsRoot = folder.resolve(ns);
                Path dir = nsRoot.resolve(folderName);
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> walk = Files.walk(dir)) {
                    walk.filter(Files::isRegularFile).sorted().forEach(file -> {
                        String rel = nsRoot.relativize(file).toString().replace('\\', '/');
                        ResourceLocation id = new ResourceLocation(ns, rel);
                        if (filter.test(id)) out.putIfAbsent(id, resource(folder, file));
                    });
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return out;
    }

    private static List<String> namespaces(Path folder) {
        try (Stream<Path> s = Files.list(folder)) {
            return s.filter(Files::isDirectory).map(ClassPathResources::name).toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String name(Path p) {
        String n = p.getFileName().toString();
        return n.endsWith("/") ? n.substring(0, n.length() - 1) : n;
    }

    private Resource resource(Path folder, Path file) {
        IoSupplier<java.io.InputStream> open = () -> Files.newInputStream(file);
        return new Resource(folder.toString(), open);
    }
}
