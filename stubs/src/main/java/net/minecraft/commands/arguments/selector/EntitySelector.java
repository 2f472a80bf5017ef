// Stand-in for Minecraft 1.20.1 net.minecraft.commands.arguments.selector.EntitySelector (not served by any registry).
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * A parsed player name or selector without options: {@code @p} nearest living player, {@code @r}
 * a random living player, {@code @a} all players, {@code @s} the source itself, {@code @e} all
 * entities. Selectors need permission level 2 when resolved.
 */
public class EntitySelector {
    /**
     * These messages are fixed English LiteralMessage text, whereas the real parser builds its
     * errors as translatable components.
     */
    private static final SimpleCommandExceptionType ERROR_MISSING_SELECTOR_TYPE = new SimpleCommandExceptionType(
            new LiteralMessage("Missing selector type"));
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_SELECTOR_TYPE = new DynamicCommandExceptionType(
            type -> new LiteralMessage("Unknown selector type '" + type + "'"));
    private static final SimpleCommandExceptionType ERROR_INVALID_NAME_OR_UUID = new SimpleCommandExceptionType(
            new LiteralMessage("Invalid name or UUID"));

    private enum Order { ARBITRARY, NEAREST, RANDOM }

    private final int maxResults;
    private final boolean includesEntities;
    private final boolean usesSelector;
    private final boolean currentEntity;
    private final boolean aliveOnly;
    private final Order order;
    @Nullable
    private final String playerName;

    private EntitySelector(int maxResults, boolean includesEntities, boolean currentEntity, boolean aliveOnly,
                           Order order, @Nullable String playerName) {
        this.maxResults = maxResults;
        this.includesEntities = includesEntities;
        this.usesSelector = playerName == null;
        this.currentEntity = currentEntity;
        this.aliveOnly = aliveOnly;
        this.order = order;
        this.playerName = playerName;
    }

    /** Reads {@code @x} or a player name (1..16 characters). */
    public static EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) {
                throw ERROR_MISSING_SELECTOR_TYPE.createWithContext(reader);
            }
            int typeAt = reader.getCursor();
            char type = reader.read();
            // Only the single type letter is read, so a selector with bracketed options such as
            // @p[limit=1] leaves the bracket unread, whereas the real parser reads those options.
            return switch (type) {
                case 'p' -> new EntitySelector(1, false, false, true, Order.NEAREST, null);
                case 'r' -> new EntitySelector(1, false, false, true, Order.RANDOM, null);
                case 'a' -> new EntitySelector(Integer.MAX_VALUE, false, false, false, Order.ARBITRARY, null);
                case 's' -> new EntitySelector(1, true, true, false, Order.ARBITRARY, null);
                case 'e' -> new EntitySelector(Integer.MAX_VALUE, true, false, true, Order.ARBITRARY, null);
                default -> {
                    reader.setCursor(typeAt);
                    throw ERROR_UNKNOWN_SELECTOR_TYPE.createWithContext(reader, "@" + type);
                }
            };
        }
        // Only names are accepted, so a UUID in place of a name fails here as longer than 16
        // characters, whereas the real parser accepts one.
        String name = reader.readUnquotedString();
        if (name.isEmpty() || name.length() > 16) {
            reader.setCursor(start);
            throw ERROR_INVALID_NAME_OR_UUID.createWithContext(reader);
        }
        return new EntitySelector(1, false, false, false, Order.ARBITRARY, name);
    }

    public int getMaxResults() {
        return maxResults;
    }

    public boolean includesEntities() {
        return includesEntities;
    }

    public boolean isSelfSelector() {
        return currentEntity;
    }

    private void checkPermissions(CommandSourceStack source) throws CommandSyntaxException {
        if (usesSelector && !source.m_6761_(2)) {
            throw EntityArgument.ERROR_SELECTORS_NOT_ALLOWED.create();
        }
    }

    /** findSinglePlayer */
    public ServerPlayer m_121163_(CommandSourceStack source) throws CommandSyntaxException {
        checkPermissions(source);
        List<ServerPlayer> players = findPlayers(source);
        if (players.size() != 1) {
            throw EntityArgument.NO_PLAYERS_FOUND.create();
        }
        return players.get(0);
    }

    private List<ServerPlayer> findPlayers(CommandSourceStack source) {
        if (playerName != null) {
            ServerPlayer player = source.m_81377_().m_6846_().m_11255_(playerName);
            return player == null ? List.of() : List.of(player);
        }
        if (currentEntity) {
            return source.m_81373_() instanceof ServerPlayer player ? List.of(player) : List.of();
        }
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
            if (!aliveOnly || player.m_6084_()) {
                players.add(player);
            }
        }
        Vec3 from = source.m_81371_();
        if (order == Order.NEAREST) {
            players.sort(Comparator.comparingDouble(p -> p.m_20238_(from)));
        } else if (order == Order.RANDOM) {
            Collections.shuffle(players);
        }
        return players.size() > maxResults ? players.subList(0, maxResults) : players;
    }
}
