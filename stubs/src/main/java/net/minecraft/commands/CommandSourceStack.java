// Stand-in for Minecraft 1.20.1 net.minecraft.commands.CommandSourceStack (not served by any registry).
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Who runs a command, where, and with which permission level. Feedback prints as
 * {@code [feedback] text}, failures as {@code [error] text}, to standard output and
 * {@code host.Host.OUTPUT}.
 */
public class CommandSourceStack implements SharedSuggestionProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(CommandSourceStack.class);
    private static final SimpleCommandExceptionType ERROR_NOT_PLAYER = new SimpleCommandExceptionType(
            new LiteralMessage("A player is required to run this command here"));

    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final MinecraftServer server;
    @Nullable
    private final Entity entity;

    /**
     * @param textName the name admin broadcasts carry ("Server" for the console)
     * @param entity   the entity running the command, null for the console
     */
    public CommandSourceStack(Vec3 worldPosition, ServerLevel level, int permissionLevel, String textName,
                              MinecraftServer server, @Nullable Entity entity) {
        this.worldPosition = worldPosition;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
    }

    /** hasPermission */
    @Override
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getEntity */
    @Nullable
    public Entity m_81373_() {
        return entity;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw ERROR_NOT_PLAYER.create();
    }

    /** getPosition */
    public Vec3 m_81371_() {
        return worldPosition;
    }

    /** getLevel */
    public ServerLevel m_81372_() {
        return level;
    }

    /** getServer */
    public MinecraftServer m_81377_() {
        return server;
    }

    /**
     * sendSuccess: prints the feedback; with {@code broadcastToAdmins} it is also logged as
     * {@code [name: text]}, as the server log records admin commands.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        String text = message.get().getString();
        host.Host.print("[feedback] " + text);
        if (broadcastToAdmins) {
            LOGGER.info("[{}: {}]", textName, text);
        }
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        host.Host.print("[error] " + message.getString());
    }
}
