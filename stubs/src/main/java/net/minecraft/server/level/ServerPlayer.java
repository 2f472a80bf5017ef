// Stand-in for Minecraft 1.20.1 net.minecraft.server.level.ServerPlayer (not served by any registry).
package net.minecraft.server.level;

import java.util.OptionalInt;
import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.Util;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/**
 * A player on the server. Its messages print as host output lines ("[chat] ...",
 * "[actionbar] ..."); it moves only when teleported (a real client would move it).
 */
public class ServerPlayer extends Player {
    /** server */
    public final MinecraftServer f_8924_;
    private GameType gameMode = GameType.SURVIVAL;
    private long lastActionTime = Util.m_137550_();
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.m_274561_(0.5, 64, 0.5), 0.0f, profile);
        this.f_8924_ = server;
        m_143403_(GameType.SURVIVAL);
    }

    /** serverLevel */
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    /** getLastActionTime (ms) */
    public long m_8956_() { return lastActionTime; }

    /** resetLastActionTime */
    public void m_9243_() { this.lastActionTime = Util.m_137550_(); }

    /** setGameMode */
    public boolean m_143403_(GameType type) {
        if (type == gameMode && m_150110_().f_35938_ == (type != GameType.ADVENTURE && type != GameType.SPECTATOR)) return false;
        this.gameMode = type;
        type.m_46398_(m_150110_());
        return true;
    }

    /** gameMode type */
    public GameType gameType() { return gameMode; }

    @Override
    public boolean m_7500_() { return gameMode == GameType.CREATIVE; }

    @Override
    public boolean m_5833_() { return gameMode == GameType.SPECTATOR; }

    @Override
    public boolean m_20310_(int level) { return f_8924_.m_129944_(m_36316_()) >= level; }

    /** createCommandSourceStack */
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(m_20182_(), m_284548_(), f_8924_.m_129944_(m_36316_()), m_36316_().getName(), f_8924_, this);
    }

    /** sendSystemMessage(message) */
    public void m_213846_(Component message) { m_5661_(message, false); }

    /** sendSystemMessage(message, overlay) */
    public void m_240418_(Component message, boolean overlay) { m_5661_(message, overlay); }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        host.Host.print((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }

    /** Shows a title line. */
    public void title(Component message) { host.Host.print("[title] " + message.getString()); }

    @Override
    public OptionalInt m_5893_(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (f_36096_ != null) m_6915_();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(containerCounter, m_150109_(), this);
        if (menu == null) return OptionalInt.empty();
        this.f_36096_ = menu;
        // The client of this JVM (if booted) opens the menu's screen, as the open-screen packet would.
        if (net.minecraftforge.fml.loading.FMLEnvironment.dist.isClient()) net.minecraft.client.gui.screens.MenuScreens.openOnClient(menu, provider.m_5446_());
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void m_6915_() {
        if (f_36096_ != null) f_36096_.m_6877_(this);
        super.m_6915_();
    }

    /** teleportTo(x, y, z) that keeps the chunks loaded (moves the player) */
    public void m_6027_(double x, double y, double z) { m_6021_(x, y, z); }

    /** tick: a server player is moved by its client, so only the base tick and the open menu run here */
    @Override
    public void m_8119_() {
        m_6075_();
        if (f_36096_ != null && !f_36096_.m_6875_(this)) m_6915_();
    }
}
