// Stand-in host part (no published counterpart): boots the stand-in server with the mods loaded, ticks it and runs commands as Dev.
package host;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The stand-in game in one JVM, single-threaded, like single player: mods load once per JVM (with
 * the vanilla registries filled first), then each {@link #boot()} starts a fresh integrated server
 * with one overworld and the op player Dev at (0.5, 64, 0.5); the data reload reads the class path's
 * data and the packs in {@code world/datapacks/}. Messages to the player and command
 * feedback go to standard output and {@link #OUTPUT}.
 *
 * <p>With the client (the default), FMLEnvironment.dist is CLIENT, the client shows its title
 * screen once, then joins each server as Dev: its level and LocalPlayer mirror the server's.
 *
 * <p>Tests: {@code Host h = Host.boot(); h.command("sewv ..."); h.tick(20); Host.OUTPUT}.
 */
public final class Host {
    /** Every line printed to the player or as command feedback ("[chat] ...", "[feedback] ..."), in order. */
    public static final List<String> OUTPUT = Collections.synchronizedList(new ArrayList<>());

    /** Dev's offline-mode UUID, as a server in offline mode derives it from the name. */
    public static final UUID DEV_UUID = UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8));

    @Nullable
    private static Host current;

    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;
    /** The client joined to the server; null when only the server runs. */
    @Nullable
    public final Minecraft client;

    private Host(MinecraftServer server, ServerLevel level, ServerPlayer player, @Nullable Minecraft client) {
        this.server = server;
        this.level = level;
        this.player = player;
        this.client = client;
    }

    /** Boots with the client (see {@link #boot(boolean)}). */
    public static Host boot() {
        return boot(true);
    }

    /** Loads the mods (first call only), stops the previous server if any, and starts a new one with Dev joined. */
    public static synchronized Host boot(boolean withClient) {
        if (current != null) current.stop();
        start(withClient);
        MinecraftServer server = new MinecraftServer();
        ServerLifecycleHooks.handleServerAboutToStart(server);
        for (ServerLevel l : server.m_129785_()) MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(l));

        AddReloadListenerEvent reload = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(reload);
        ClassPathResources data = new ClassPathResources("data", FMLPaths.GAMEDIR.get().resolve("world/datapacks"));
        for (PreparableReloadListener listener : reload.getListeners()) listener.reload(data);

        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().getDispatcher()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));

        ServerLevel level = server.m_129783_();
        ServerPlayer dev = new ServerPlayer(server, level, new GameProfile(DEV_UUID, "Dev"));
        dev.m_6027_(0.5, 64.0, 0.5);
        // The client gets its level and LocalPlayer first (the login packet), so packets sent on login reach them.
        Minecraft mc = withClient ? Minecraft.m_91087_() : null;
        if (mc != null) mc.join(server, dev); // also RegisterClientCommandsEvent
        server.m_6846_().m_11261_(null, dev); // joins: op 4, PlayerLoggedInEvent, EntityJoinLevelEvent
        current = new Host(server, level, dev, mc);
        return current;
    }

    /**
     * Starts the game without a world (first call only: the mods load, then the client makes its
     * entity renderers, shows its title screen and ticks once); answers the client, null without one.
     */
    @Nullable
    public static synchronized Minecraft start(boolean withClient) {
        if (!ModLoader.isLoaded()) {
            FMLEnvironment.dist = withClient ? Dist.CLIENT : Dist.DEDICATED_SERVER;
            bootstrapVanilla();
            Minecraft mc = withClient ? new Minecraft() : null; // the game client exists before mods load
            ModLoader.loadMods();
            if (mc != null) {
                // The client loads its resources: every registered entity renderer is made, its layers baked.
                EntityRenderers.m_174049_(new EntityRendererProvider.Context(mc.m_167973_()));
                mc.m_91152_(new TitleScreen());
                mc.tick();
            }
        } else if (withClient != FMLEnvironment.dist.isClient()) {
            throw new IllegalStateException("The mods were loaded " + (withClient ? "without" : "with") + " the client in this JVM");
        }
        return withClient ? Minecraft.m_91087_() : null;
    }

    /** Runs n ticks: the server's, then the client's. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.m_5705_(() -> true);
            if (client != null) client.tick();
        }
    }

    /**
     * Runs one command line as Dev (op level 4): through the client's commands when it names one,
     * else through the server's dispatcher; answers its result (0 on failure).
     */
    public int command(String line) {
        Integer result = client == null ? null : client.clientCommand(source(), line);
        return result != null ? result : server.m_129892_().performPrefixedCommand(source(), line);
    }

    /**
     * Presses and releases a key for one tick: a registered key mapping by name (whole, or the part
     * after its last dot), else on the open screen a named key (escape, enter, tab, backspace) or a digit.
     * Answers whether there was such a key.
     */
    public boolean pressKey(String name) {
        if (client == null) return false;
        for (KeyMapping k : client.f_91066_.keyMappings) {
            String id = k.m_90860_();
            if (id.equals(name) || id.substring(id.lastIndexOf('.') + 1).equals(name)) {
                k.press();
                tick(1);
                k.release();
                return true;
            }
        }
        int code = switch (name) {
            case "escape" -> 256;
            case "enter" -> 257;
            case "tab" -> 258;
            case "backspace" -> 259;
            default -> name.length() == 1 && Character.isDigit(name.charAt(0)) ? name.charAt(0) : -1;
        };
        if (code < 0 || client.f_91080_ == null) return false;
        client.f_91080_.m_7933_(code, 0, 0);
        return true;
    }

    /** Clicks the open screen's first visible widget whose message is the text (any case); answers whether one took the click. */
    public boolean click(String text) {
        return click(client, text);
    }

    /** {@link #click(String)} on that client's screen, in game or not. */
    public static boolean click(@Nullable Minecraft client, String text) {
        if (client == null || client.f_91080_ == null) return false;
        for (Object child : client.f_91080_.m_6702_()) {
            if (child instanceof AbstractWidget w && w.f_93624_ && w.m_6035_().getString().equalsIgnoreCase(text)) {
                return client.click(w.m_252754_() + w.m_5711_() / 2.0, w.m_252907_() + w.m_93694_() / 2.0);
            }
        }
        return false;
    }

    /** Dev's command source. */
    public CommandSourceStack source() {
        return player.m_20203_();
    }

    /** Stops the server: Dev leaves, then ServerStoppingEvent, each level unloads, ServerStoppedEvent. */
    public synchronized void stop() {
        if (current != this) return;
        if (client != null) client.leave(); // the screen closes, the client level unloads
        server.m_6846_().m_11286_(player); // PlayerLoggedOutEvent, EntityLeaveLevelEvent
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerLevel l : server.m_129785_()) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(l));
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ServerLifecycleHooks.handleServerStopped(server);
        current = null;
    }

    /** Fills the vanilla registries: the constant holders put their entries in when they initialise. */
    private static void bootstrapVanilla() {
        for (Class<?> holder : List.of(Blocks.class, Items.class, EntityType.class, MobEffects.class, SoundEvents.class)) {
            try {
                Class.forName(holder.getName(), true, holder.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Prints one output line to standard output and {@link #OUTPUT}. */
    public static void print(String line) {
        System.out.println(line);
        OUTPUT.add(line);
    }
}
