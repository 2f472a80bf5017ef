// Stand-in for Minecraft 1.20.1 net.minecraft.client.Minecraft (not served by any registry).
package net.minecraft.client;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;

/**
 * The game client without a window or GPU: one instance, joined to the integrated server of the
 * same JVM (its level and player mirror the server's), with a screen, options, key mappings,
 * sounds (recorded, not heard) and textures (registered, not uploaded).
 */
public class Minecraft {
    @Nullable
    private static Minecraft instance;

    /** font */
    public final Font f_91062_ = new Font();
    /** gameRenderer */
    public final GameRenderer f_91063_ = new GameRenderer(this);
    /** options */
    public final Options f_91066_ = new Options();
    /** The packs the client's resource pack repository has found. */
    public final java.util.List<net.minecraft.server.packs.repository.Pack> resourcePacks = new java.util.ArrayList<>();
    /** gameMode */
    @Nullable public MultiPlayerGameMode f_91072_;
    /** level */
    @Nullable public ClientLevel f_91073_;
    /** player */
    @Nullable public LocalPlayer f_91074_;
    /** screen */
    @Nullable public Screen f_91080_;

    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final LanguageManager languageManager = new LanguageManager("en_us");
    private final ResourceManager resourceManager = new host.ClassPathResources("assets");
    private final EntityModelSet entityModels = new EntityModelSet();
    private final ConcurrentLinkedQueue<Runnable> pending = new ConcurrentLinkedQueue<>();
    private final Thread thread = Thread.currentThread();
    @Nullable private MinecraftServer server;
    @Nullable private ServerPlayer serverPlayer;
    @Nullable private ClientPacketListener connection;
    @Nullable private Commands clientCommands;
    private double mouseX = -1;
    private double mouseY = -1;
    /** The text the last frame drew. */
    private List<String> frameText = List.of();

    public Minecraft() {
        instance = this;
        RenderSystem.initRenderThread();
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** Joins the integrated server as its player: the client level and player mirror the server's. */
    public void join(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.serverPlayer = player;
        this.f_91073_ = new ClientLevel(player.m_284548_());
        this.f_91074_ = new LocalPlayer(f_91073_, player);
        this.f_91073_.addPlayer(f_91074_);
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(f_91073_));
        this.f_91072_ = new MultiPlayerGameMode(player);
        this.connection = new ClientPacketListener(server);
        this.clientCommands = new Commands();
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands.getDispatcher()));
        m_91152_(null);
    }

    /**
     * Runs a command line through the client's own commands when its first word is one of them
     * (as client commands come before the server's); answers null when it is not a client command.
     */
    @Nullable
    public Integer clientCommand(CommandSourceStack source, String line) {
        if (clientCommands == null) return null;
        String body = line.startsWith("/") ? line.substring(1) : line;
        String root = body.split(" ", 2)[0];
        if (clientCommands.getDispatcher().getRoot().getChild(root) == null) return null;
        return clientCommands.performPrefixedCommand(source, line);
    }

    /** Leaves the server: an open screen closes, the player logs out; no level, player or connection. */
    public void leave() {
        m_91152_(null);
        if (connection != null) MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        if (f_91073_ != null) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(f_91073_));
        this.server = null;
        this.serverPlayer = null;
        this.f_91073_ = null;
        this.f_91074_ = null;
        this.f_91072_ = null;
        this.connection = null;
        this.clientCommands = null;
    }

    /**
     * One client tick: ClientTickEvent START, queued tasks and render calls, the player follows
     * its server player, the level's entities tick, then take the server's changes (the entity
     * packets of its tick), the screen and the sounds tick, ClientTickEvent END.
     */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        for (Runnable r; (r = pending.poll()) != null; ) r.run();
        RenderSystem.replayQueue();
        if (f_91074_ != null && serverPlayer != null) {
            if (!serverPlayer.m_9236_().m_46472_().equals(f_91073_.m_46472_())) changeLevel(serverPlayer.m_284548_());
            f_91074_.follow();
            f_91073_.tickEntities();
            f_91073_.syncEntities();
        }
        if (f_91080_ != null) f_91080_.m_86600_();
        soundManager.tick(m_91104_());
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        render();
    }

    /**
     * One frame (drawing nothing): RenderTickEvent START, the camera follows its entity, the
     * in-game HUD (RenderGuiEvent.Post) or the open screen renders, RenderTickEvent END.
     */
    private void render() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, 1.0F));
        f_91063_.render();
        if (f_91073_ != null && f_91074_ != null) renderLevel();
        GuiGraphics g = new GuiGraphics();
        if (f_91080_ != null) f_91080_.m_88315_(g, (int) mouseX, (int) mouseY, 1.0F);
        else if (f_91073_ != null && !f_91066_.f_92062_) MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(g));
        frameText = g.texts();
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, 1.0F));
    }

    /** The level pass: the level's entities with a renderer, then block entities with one, in loaded chunks within 4 chunks of the player. */
    private void renderLevel() {
        for (Entity e : f_91073_.allEntities()) {
            EntityRenderer<Entity> r = EntityRenderers.rendererFor(e);
            if (r != null) r.m_7392_(e, e.m_146908_(), 1.0F, new PoseStack(), new MultiBufferSource.BufferSource(), 0xF000F0);
        }
        int px = f_91074_.m_146902_().f_45578_, pz = f_91074_.m_146902_().f_45579_;
        for (int cx = px - 4; cx <= px + 4; cx++) {
            for (int cz = pz - 4; cz <= pz + 4; cz++) {
                if (!f_91073_.m_7232_(cx, cz)) continue;
                for (BlockEntity be : List.copyOf(f_91073_.m_6325_(cx, cz).m_62954_().values())) {
                    BlockEntityRenderer<BlockEntity> r = BlockEntityRenderers.rendererFor(be);
                    if (r != null) r.m_6922_(be, 1.0F, new PoseStack(), new MultiBufferSource.BufferSource(), 0xF000F0, 0xA0000);
                }
            }
        }
    }

    /** The text the last frame drew on the open screen (or the HUD), in order. */
    public List<String> frameText() {
        return frameText;
    }

    /** A left click at (x, y) in GUI pixels on the open screen (press, then release); answers whether it was used. */
    public boolean click(double x, double y) {
        return click(x, y, 0);
    }

    /** Presses and releases mouse button {@code button} (0 left, 1 right, 2 middle) at (x, y) on the open screen; answers whether the press was taken. */
    public boolean click(double x, double y, int button) {
        this.mouseX = x;
        this.mouseY = y;
        if (f_91080_ == null) return false;
        Screen screen = f_91080_;
        boolean used = screen.m_6375_(x, y, button);
        screen.m_6348_(x, y, button);
        return used;
    }

    /** Presses mouse button {@code button} (0 left, 1 right, 2 middle) at (x1, y1), drags to (x2, y2) and releases there. */
    public void drag(double x1, double y1, double x2, double y2, int button) {
        if (f_91080_ == null) return;
        Screen screen = f_91080_;
        this.mouseX = x1;
        this.mouseY = y1;
        screen.m_6375_(x1, y1, button);
        this.mouseX = x2;
        this.mouseY = y2;
        screen.m_7979_(x2, y2, button, x2 - x1, y2 - y1);
        screen.m_6348_(x2, y2, button);
    }

    /** Turns the mouse wheel by {@code delta} notches over the open screen at the pointer; answers whether the screen took it. */
    public boolean scroll(double delta) {
        return f_91080_ != null && f_91080_.m_6050_(mouseX, mouseY, delta);
    }

    /** Moves the pointer; the following frames draw the screen with it there. */
    public void moveMouse(double x, double y) {
        this.mouseX = x;
        this.mouseY = y;
    }

    /** The server player went to another dimension: the client's level is replaced by a view of that one. */
    private void changeLevel(net.minecraft.server.level.ServerLevel level) {
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(f_91073_));
        f_91073_ = new ClientLevel(level);
        f_91073_.addPlayer(f_91074_);
        f_91074_.m_284535_(f_91073_);
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(f_91073_));
    }

    /** execute: runs now on the client thread, otherwise at the start of the next client tick */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) task.run();
        else pending.add(task);
    }

    /** setScreen: the old screen is removed, the new one initialised to the window's GUI size */
    public void m_91152_(@Nullable Screen screen) {
        Screen old = this.f_91080_;
        if (old != null && screen != old) old.m_7861_();
        this.f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /** isPaused: single player with a pausing screen open */
    public boolean m_91104_() {
        return server != null && f_91080_ != null && f_91080_.m_7043_();
    }

    /** getTextureManager */
    public TextureManager m_91097_() { return textureManager; }

    /** getResourceManager: the client resources (assets/) of the class path */
    public ResourceManager m_91098_() { return resourceManager; }

    /** getLanguageManager */
    public LanguageManager m_91102_() { return languageManager; }

    /** getEntityModels */
    public EntityModelSet m_167973_() { return entityModels; }

    /** getSoundManager */
    public SoundManager m_91106_() { return soundManager; }

    /** getWindow */
    public Window m_91268_() { return window; }

    /** getCameraEntity: the player (no spectated entity) */
    @Nullable
    public Entity m_91288_() { return f_91074_; }

    /** getConnection */
    @Nullable
    public ClientPacketListener m_91403_() { return connection; }
}
