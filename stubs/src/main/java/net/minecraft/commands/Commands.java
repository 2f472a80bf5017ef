// Stand-in for Minecraft 1.20.1 net.minecraft.commands.Commands (not served by any registry).
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The server's command dispatcher, its builder helpers, and running one command line. */
public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger(Commands.class);

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** The vanilla commands the launcher needs: {@code summon <id> [x y z]} (coordinates may be {@code ~}-relative),
     *  {@code team add <team>} and {@code team join <team> <player...>}. */
    public Commands() {
        dispatcher.register(m_82127_("summon").requires(s -> s.m_6761_(2))
                .then(m_82129_("args", StringArgumentType.greedyString()).executes(c -> summon(c.getSource(),
                        StringArgumentType.getString(c, "args").trim().split("\\s+")))));
        dispatcher.register(m_82127_("team").requires(s -> s.m_6761_(2))
                .then(m_82127_("add").then(m_82129_("team", StringArgumentType.word()).executes(c -> teamAdd(c.getSource(),
                        StringArgumentType.getString(c, "team")))))
                .then(m_82127_("join").then(m_82129_("team", StringArgumentType.word())
                        .then(m_82129_("members", StringArgumentType.greedyString()).executes(c -> teamJoin(c.getSource(),
                                StringArgumentType.getString(c, "team"), StringArgumentType.getString(c, "members").trim().split("\\s+")))))));
    }

    private static int teamAdd(CommandSourceStack source, String name) {
        var board = source.m_81377_().m_129896_();
        if (board.m_83489_(name) != null) {
            source.m_81352_(Component.m_237113_("A team already exists by that name"));
            return 0;
        }
        board.m_83492_(name);
        source.m_288197_(() -> Component.m_237113_("Created team [" + name + "]"), true);
        return 1;
    }

    private static int teamJoin(CommandSourceStack source, String name, String[] members) {
        var board = source.m_81377_().m_129896_();
        var team = board.m_83489_(name);
        if (team == null) {
            source.m_81352_(Component.m_237113_("Unknown team '" + name + "'"));
            return 0;
        }
        for (String member : members) board.m_6546_(member, team);
        source.m_288197_(() -> Component.m_237113_("Added " + members.length + " entities to team " + name), true);
        return members.length;
    }

    private static int summon(CommandSourceStack source, String[] args) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(args[0]));
        Vec3 at = source.m_81371_();
        if (args.length >= 4) {
            at = new Vec3(coord(args[1], at.f_82479_), coord(args[2], at.f_82480_), coord(args[3], at.f_82481_));
        }
        Entity entity = type == null || !ForgeRegistries.ENTITY_TYPES.containsKey(new ResourceLocation(args[0]))
                ? null : type.m_20615_(source.m_81372_());
        if (entity == null) {
            source.m_81352_(Component.m_237113_("Unable to summon entity"));
            return 0;
        }
        entity.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        if (entity instanceof Mob mob) {
            mob.m_6518_(source.m_81372_(), source.m_81372_().m_6436_(entity.m_20183_()), MobSpawnType.COMMAND, null, null);
        }
        source.m_81372_().m_7967_(entity);
        source.m_288197_(() -> Component.m_237113_("Summoned new " + entity.m_7755_().getString() + " #" + entity.m_19879_()), true);
        return 1;
    }

    private static double coord(String word, double base) {
        return word.startsWith("~") ? base + (word.length() > 1 ? Double.parseDouble(word.substring(1)) : 0) : Double.parseDouble(word);
    }

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /**
     * Runs one command line (a leading {@code /} is dropped) as {@code source}. A syntax error is
     * reported to the source as the message and a line showing where parsing stopped; any other
     * exception as "An unexpected error occurred". Returns the command's result, 0 on failure.
     */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int end = Math.min(e.getInput().length(), e.getCursor());
                source.m_81352_(Component.m_237113_((end > 10 ? "..." : "")
                        + e.getInput().substring(Math.max(0, end - 10)) + "<--[HERE]"));
            }
            return 0;
        } catch (Exception e) {
            LOGGER.error("Command exception: /{}", line, e);
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
            return 0;
        }
    }
}
