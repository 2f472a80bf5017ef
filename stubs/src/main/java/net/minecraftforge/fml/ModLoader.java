// Stand-in for Forge 1.20.1 net.minecraftforge.fml.ModLoader (not served by any registry).
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.locating.IModFile;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Finds the mods on the class path (each root holding a META-INF/mods.toml), constructs their
 * {@code @Mod} classes, registers their {@code @Mod.EventBusSubscriber} classes, then posts the
 * loading events on each mod bus: RegisterEvent per registry, config loading, common (and client)
 * setup, load complete.
 */
public final class ModLoader {
    private static final String MOD_DESC = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    private static boolean loaded;
    private static final String[] OTHER_MOD_REGISTRIES = {
            "net.nekoyuni.SimpleEnemyMod.registry.ModEntities",
            "com.atsuishio.superbwarfare.init.ModEntities",
            "org.ywzj.vehicle.custom.VehicleDataManager",
            "com.tacz.guns.init.ModItems",
            "frontline.combat.fcp.init.FcpEntities",
            "com.xiaoxiang.tripod.init.TripodRegistry",
            "Aru.Aru.ashvehicle.init.ModEntities"};

    private ModLoader() {}

    public static boolean isLoaded() {
        return loaded;
    }

    /** Loads every mod once per JVM. */
    public static synchronized void loadMods() {
        if (loaded) return;
        loaded = true;
        // The other mods' stand-ins put their entries into the registries as these classes initialise.
        for (String other : OTHER_MOD_REGISTRIES) {
            try {
                Class.forName(other, true, Thread.currentThread().getContextClassLoader());
            } catch (ClassNotFoundException absent) {
                // that mod's stand-in is not on the class path
            }
        }
        List<IModFile> files = findModFiles();
        List<IModFile> all = new ArrayList<>(files);
        // The game and the loader are mods too, as in Forge's mod list.
        all.add(0, new ModFile(Path.of("").toAbsolutePath(), List.of(
                new ModInfo("minecraft", "Minecraft", new DefaultArtifactVersion("1.20.1")),
                new ModInfo("forge", "Forge", new DefaultArtifactVersion("47.2.0")))));
        // A mod id listed in two files keeps its first container without complaint, because
        // ModList uses putIfAbsent; Forge instead stops loading with a duplicate-mod error.
        ModList list = ModList.of(all);
        List<ModContainer> constructed = new ArrayList<>();
        // Dependency and ordering entries in mods.toml are never read, so mods are constructed and
        // get events in class-path order; Forge checks dependencies and sorts mods by them.
        for (IModFile file : files) {
            List<Scanned> classes = scan(file.getFilePath());
            for (Scanned s : classes) {
                if (s.modId == null) continue;
                ModContainer container = list.getModContainerById(s.modId)
                        .orElseThrow(() -> new IllegalStateException("@Mod(\"" + s.modId + "\") " + s.name + " is not listed in mods.toml"));
                withActive(container, () -> container.setMod(newInstance(load(s.name))));
                constructed.add(container);
            }
            String defaultModId = file.getModInfos().isEmpty() ? null : file.getModInfos().get(0).getModId();
            for (Scanned s : classes) {
                if (!s.subscriber || !s.dists.contains(FMLEnvironment.dist.name())) continue;
                String modId = s.subscriberModId.isEmpty() ? defaultModId : s.subscriberModId;
                ModContainer container = list.getModContainerById(modId).orElse(null);
                if (container == null) continue;
                IEventBus bus = "MOD".equals(s.bus) ? container.getEventBus() : MinecraftForge.EVENT_BUS;
                withActive(container, () -> bus.register(load(s.name)));
            }
        }
        for (ForgeRegistry<?> registry : ForgeRegistry.ALL) {
            postEach(constructed, () -> new RegisterEvent(registry));
        }
        for (ModContainer container : constructed) {
            for (ModConfig config : container.getConfigs()) {
                // SERVER configs are loaded here along with COMMON ones, whereas Forge loads
                // SERVER configs only when a server starts, from that world's own config folder.
                if (config.getType() == ModConfig.Type.CLIENT && !FMLEnvironment.dist.isClient()) continue;
                config.load();
                withActive(container, () -> container.getEventBus().post(new ModConfigEvent.Loading(config)));
            }
        }
        // Each mod gets common setup in turn on the calling thread, whereas Forge dispatches this
        // event to mods in parallel.
        postEach(constructed, FMLCommonSetupEvent::new);
        postEach(constructed, net.minecraftforge.event.entity.EntityAttributeCreationEvent::new);
        if (FMLEnvironment.dist.isClient()) {
            postEach(constructed, FMLClientSetupEvent::new);
            // The client's options take the mods' key mappings (the client exists before mods load).
            postEach(constructed, () -> new net.minecraftforge.client.event.RegisterKeyMappingsEvent(net.minecraft.client.Minecraft.m_91087_().f_91066_));
            postEach(constructed, net.minecraftforge.client.event.EntityRenderersEvent.RegisterLayerDefinitions::new);
            postEach(constructed, net.minecraftforge.client.event.EntityRenderersEvent.RegisterRenderers::new);
            // The client's resource packs take what the mods' pack sources offer.
            postEach(constructed, () -> new net.minecraftforge.event.AddPackFindersEvent(net.minecraft.server.packs.PackType.CLIENT_RESOURCES,
                    source -> source.m_7686_(net.minecraft.client.Minecraft.m_91087_().resourcePacks::add)));
        }
        postEach(constructed, FMLLoadCompleteEvent::new);
    }

    private static void postEach(List<ModContainer> containers, java.util.function.Supplier<Event> event) {
        for (ModContainer c : containers) withActive(c, () -> c.getEventBus().post(event.get()));
    }

    private static void withActive(ModContainer container, Runnable work) {
        ModLoadingContext.get().setActiveContainer(container);
        try {
            work.run();
        } finally {
            ModLoadingContext.get().setActiveContainer(null);
        }
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name, true, Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A constructor failure is rethrown at once and stops all loading; Forge collects such
     * failures as mod loading errors and reports them together.
     */
    private static Object newInstance(Class<?> cls) {
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new IllegalStateException("Failed to construct mod " + cls.getName(), cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + cls.getName(), e);
        }
    }

    // Finding mods

    private record ModInfo(String getModId, String getDisplayName, ArtifactVersion getVersion) implements IModInfo {}

    private record ModFile(Path getFilePath, List<IModInfo> getModInfos) implements IModFile {}

    /**
     * Mods come only from class-path roots holding META-INF/mods.toml, whereas Forge also finds
     * mod jars in the game's mods folder.
     */
    private static List<IModFile> findModFiles() {
        List<IModFile> out = new ArrayList<>();
        try {
            Enumeration<URL> tomls = Thread.currentThread().getContextClassLoader().getResources("META-INF/mods.toml");
            for (URL url : Collections.list(tomls)) {
                Path toml = toPath(url);
                Path root = toml.getParent().getParent();
                Config parsed;
                try (Reader r = new InputStreamReader(Files.newInputStream(toml), StandardCharsets.UTF_8)) {
                    parsed = new TomlParser().parse(r);
                }
                List<IModInfo> infos = new ArrayList<>();
                List<UnmodifiableConfig> mods = parsed.getOrElse("mods", List.of());
                for (UnmodifiableConfig m : mods) {
                    String id = m.get("modId");
                    String version = m.getOrElse("version", "1");
                    // Any version containing a placeholder is replaced whole by the manifest's
                    // Implementation-Version, or by 0.0NONE when there is none; Forge substitutes
                    // only known placeholders such as ${file.jarVersion} inside the string.
                    if (version.contains("${")) version = jarVersion(root);
                    infos.add(new ModInfo(id, m.getOrElse("displayName", id), new DefaultArtifactVersion(version)));
                }
                out.add(new ModFile(root, List.copyOf(infos)));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    private static String jarVersion(Path root) {
        Path mf = root.resolve("META-INF/MANIFEST.MF");
        if (Files.isRegularFile(mf)) {
            try (InputStream in = Files.newInputStream(mf)) {
                String v = new Manifest(in).getMainAttributes().getValue("Implementation-Version");
                if (v != null) return v;
            } catch (IOException ignored) {
                // no version in the manifest
            }
        }
        return "0.0NONE";
    }

    private static final Map<URI, FileSystem> JARS = new LinkedHashMap<>();

    /** A class-path resource URL as a path (jar entries through a zip file system). */
    public static synchronized Path toPath(URL url) throws IOException {
        try {
            URI uri = url.toURI();
            if (!"jar".equals(uri.getScheme())) return Path.of(uri);
            String s = uri.toString();
            int bang = s.indexOf("!/");
            URI jar = new URI(s.substring(0, bang));
            FileSystem fs = JARS.get(jar);
            if (fs == null) {
                try {
                    fs = FileSystems.getFileSystem(jar);
                } catch (java.nio.file.FileSystemNotFoundException e) {
                    fs = FileSystems.newFileSystem(jar, Map.of());
                }
                JARS.put(jar, fs);
            }
            return fs.getPath(s.substring(bang + 1));
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    // Scanning classes

    private static final class Scanned {
        String name;
        String modId;
        boolean subscriber;
        String subscriberModId = "";
        String bus = "FORGE";
        List<String> dists = new ArrayList<>(List.of("CLIENT", "DEDICATED_SERVER"));
    }

    private static List<Scanned> scan(Path root) {
        List<Scanned> out = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path p : (Iterable<Path>) walk.filter(f -> f.toString().endsWith(".class"))::iterator) {
                byte[] bytes = Files.readAllBytes(p);
                if (!contains(bytes, MOD_DESC) && !contains(bytes, SUBSCRIBER_DESC)) continue;
                Scanned s = read(bytes);
                if (s.modId != null || s.subscriber) out.add(s);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    private static boolean contains(byte[] bytes, String text) {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        outer:
        for (int i = 0; i <= bytes.length - t.length; i++) {
            for (int j = 0; j < t.length; j++) {
                if (bytes[i + j] != t[j]) continue outer;
            }
            return true;
        }
        return false;
    }

    private static Scanned read(byte[] bytes) {
        Scanned s = new Scanned();
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public void visit(int version, int access, String name, String sig, String superName, String[] interfaces) {
                s.name = name.replace('/', '.');
            }

            @Override
            public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                if (MOD_DESC.equals(desc)) {
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if ("value".equals(name)) s.modId = (String) value;
                        }
                    };
                }
                if (!SUBSCRIBER_DESC.equals(desc)) return null;
                s.subscriber = true;
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if ("modid".equals(name)) s.subscriberModId = (String) value;
                    }

                    @Override
                    public void visitEnum(String name, String desc, String value) {
                        if ("bus".equals(name)) s.bus = value;
                    }

                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        if (!"value".equals(name)) return null;
                        s.dists.clear();
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visitEnum(String n, String d, String value) {
                                s.dists.add(value);
                            }
                        };
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return s;
    }
}
