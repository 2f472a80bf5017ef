// Stand-in for the Simple Voice Chat mod's main class: plugin loading and event dispatch (not served by any registry).
package de.maxhenkel.voicechat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.stream.Stream;

import com.mojang.logging.LogUtils;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.Event;
import de.maxhenkel.voicechat.api.events.EventRegistration;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * The voice chat mod: finds the {@code @ForgeVoicechatPlugin} classes of every mod at common setup,
 * initialises them and collects their handlers; runs the voice server with the game server and
 * connects players as they join (on a client, the first player to join is the local one).
 */
@Mod(Voicechat.MODID)
public final class Voicechat {
    public static final String MODID = "voicechat";
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final byte[] PLUGIN_DESC =
            ("L" + ForgeVoicechatPlugin.class.getName().replace('.', '/') + ";").getBytes(StandardCharsets.UTF_8);

    private static final List<Map.Entry<Class<?>, Consumer<Object>>> HANDLERS = new ArrayList<>();
    private static final List<VoicechatPlugin> PLUGINS = new ArrayList<>();
    private static boolean pluginsLoaded;

    public Voicechat() {}

    /** Hands an event to every handler registered for its class or a supertype. */
    public static void post(Event event) {
        List<Map.Entry<Class<?>, Consumer<Object>>> handlers;
        synchronized (HANDLERS) {
            handlers = List.copyOf(HANDLERS);
        }
        for (Map.Entry<Class<?>, Consumer<Object>> h : handlers) {
            if (h.getKey().isInstance(event)) h.getValue().accept(event);
        }
    }

    /** Constructs, initialises and registers every plugin once. */
    public static synchronized void loadPlugins() {
        if (pluginsLoaded || ModList.get() == null) return;
        pluginsLoaded = true;
        List<String> names = new ArrayList<>();
        ModList.get().forEachModFile(file -> {
            Path root = file.getFilePath();
            if (Files.isRegularFile(root.resolve("META-INF/mods.toml"))) names.addAll(scan(root));
        });
        EventRegistration registration = new EventRegistration() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends Event> void registerEvent(Class<T> eventClass, Consumer<T> onEvent) {
                synchronized (HANDLERS) {
                    // Handlers are kept and called in the order they were registered, with no
                    // priority; the real mod also takes a priority per handler and calls higher
                    // priorities first.
                    HANDLERS.add(Map.entry(eventClass, e -> onEvent.accept((T) e)));
                }
            }
        };
        for (String name : names) {
            try {
                Class<?> cls = Class.forName(name, true, Thread.currentThread().getContextClassLoader());
                if (!cls.isAnnotationPresent(ForgeVoicechatPlugin.class) || !VoicechatPlugin.class.isAssignableFrom(cls)) continue;
                VoicechatPlugin plugin = (VoicechatPlugin) cls.getDeclaredConstructor().newInstance();
                plugin.initialize(VoicechatServerImpl.INSTANCE);
                plugin.registerEvents(registration);
                PLUGINS.add(plugin);
                LOGGER.info("Loaded voice chat plugin {}", plugin.getPluginId());
            } catch (ReflectiveOperationException e) {
                LOGGER.error("Failed to load voice chat plugin {}", name, e);
            }
        }
    }

    /** Class names under a mod root whose bytes carry the plugin annotation. */
    private static List<String> scan(Path root) {
        List<String> out = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path p : (Iterable<Path>) walk.filter(f -> f.toString().endsWith(".class"))::iterator) {
                // A class is picked whenever its bytes contain the annotation's type descriptor
                // anywhere, which also catches classes that only refer to it; loadPlugins then
                // drops those by checking the annotation and the plugin interface. The real mod
                // instead finds plugins through the annotation data in Forge's scan of each mod
                // file.
                if (!contains(Files.readAllBytes(p), PLUGIN_DESC)) continue;
                String rel = root.relativize(p).toString().replace('\\', '/');
                out.add(rel.substring(0, rel.length() - ".class".length()).replace('/', '.'));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    private static boolean contains(byte[] bytes, byte[] t) {
        outer:
        for (int i = 0; i <= bytes.length - t.length; i++) {
            for (int j = 0; j < t.length; j++) if (bytes[i + j] != t[j]) continue outer;
            return true;
        }
        return false;
    }

    /** A voice chat properties file under config/voicechat (empty when absent). */
    static Properties config(String name) {
        Properties p = new Properties();
        Path file = FMLPaths.CONFIGDIR.get().resolve("voicechat").resolve(name);
        if (Files.isRegularFile(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                p.load(in);
            } catch (IOException e) {
                LOGGER.warn("Could not read {}", file, e);
            }
        }
        return p;
    }

    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ModEvents {
        private ModEvents() {}

        @SubscribeEvent
        public static void onSetup(FMLCommonSetupEvent event) {
            loadPlugins();
        }
    }

    @Mod.EventBusSubscriber(modid = MODID)
    public static final class GameEvents {
        private GameEvents() {}

        @SubscribeEvent
        public static void onServerStarted(ServerStartedEvent event) {
            loadPlugins();
            VoicechatServerImpl.INSTANCE.start(event.getServer());
        }

        @SubscribeEvent
        public static void onServerStopped(ServerStoppedEvent event) {
            VoicechatServerImpl.INSTANCE.stop();
            ClientVoicechat.INSTANCE.disconnect();
        }

        @SubscribeEvent
        public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            VoicechatServerImpl.INSTANCE.connect(player);
            // A client joins voice chat as soon as its player logs in, with no secret handshake
            // with the voice server as in the real mod.
            if (FMLEnvironment.dist.isClient() && !ClientVoicechat.INSTANCE.isConnected()) {
                ClientVoicechat.INSTANCE.connect(player.m_20148_());
            }
        }

        @SubscribeEvent
        public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
            VoicechatServerImpl.INSTANCE.disconnect(event.getEntity().m_20148_());
            if (ClientVoicechat.INSTANCE.isLocal(event.getEntity().m_20148_())) ClientVoicechat.INSTANCE.disconnect();
        }
    }
}
