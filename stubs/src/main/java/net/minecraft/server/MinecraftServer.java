// Stand-in for Minecraft 1.20.1 net.minecraft.server.MinecraftServer (not served by any registry).
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * The integrated server: one overworld, its players, commands and scoreboard. A tick runs the
 * queued tasks, posts ServerTickEvent START, counts, ticks each level, posts ServerTickEvent END.
 * Work handed to {@link #execute} on the server thread runs at once, as vanilla does outside a
 * task; from another thread it is queued for the server thread's next tick.
 */
public class MinecraftServer implements Executor {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private final ServerScoreboard scoreboard = new ServerScoreboard(this);
    private final GameProfileCache profileCache = new GameProfileCache();
    private final ConcurrentLinkedQueue<Runnable> pending = new ConcurrentLinkedQueue<>();
    private final Thread thread = Thread.currentThread();
    private int tickCount;
    @Nullable private GameProfile singleplayerProfile;

    public MinecraftServer() {
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, 0L));
        this.playerList = new PlayerList(this);
    }

    /** overworld */
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

    /** getLevel(key) */
    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }

    /** levelKeys */
    public java.util.Set<ResourceKey<Level>> m_129784_() { return levels.keySet(); }

    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }

    /** getCommands */
    public Commands m_129892_() { return commands; }

    /** getScoreboard */
    public ServerScoreboard m_129896_() { return scoreboard; }

    /** getProfileCache */
    public GameProfileCache m_129927_() { return profileCache; }

    /** getTickCount */
    public int m_129921_() { return tickCount; }

    /** isSingleplayer: an integrated server */
    public boolean m_129792_() { return true; }

    /** isDedicatedServer */
    public boolean m_6982_() { return false; }

    /** isSingleplayerOwner(profile) */
    public boolean m_7779_(GameProfile profile) {
        return singleplayerProfile != null && singleplayerProfile.getId().equals(profile.getId());
    }

    /** setSingleplayerProfile: the integrated server's owner */
    public void setSingleplayerProfile(GameProfile profile) { this.singleplayerProfile = profile; }

    /** getSingleplayerProfile */
    @Nullable
    public GameProfile m_236731_() { return singleplayerProfile; }

    /** getOperatorUserPermissionLevel */
    public int m_7022_() { return 4; }

    /** getProfilePermissions(profile) */
    public int m_129944_(GameProfile profile) { return playerList.opLevel(profile); }

    /** isSameThread: called on the server thread (the thread that made the server and ticks it) */
    public boolean m_18695_() { return Thread.currentThread() == thread; }

    @Override
    public void execute(Runnable task) {
        if (m_18695_()) task.run();
        else pending.add(task);
    }

    /** submit(task) */
    public CompletableFuture<Void> m_18707_(Runnable task) {
        if (!m_18695_()) return CompletableFuture.runAsync(task, this);
        task.run();
        return CompletableFuture.completedFuture(null);
    }

    /** tickServer(haveTime) */
    public void m_5705_(BooleanSupplier haveTime) {
        for (Runnable r; (r = pending.poll()) != null; ) r.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, haveTime, this));
        tickCount++;
        for (ServerLevel level : levels.values()) level.m_8793_(haveTime);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, haveTime, this));
    }
}
