// Stand-in for Brigadier 1.0.18 com.mojang.brigadier.CommandDispatcher (not served by any registry).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The command tree and its parser: a line is split on single spaces, each part matched against the
 * children the source may use ({@code requires}), and the command of the last node reached runs.
 */
public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType(
            new LiteralMessage("Unknown or incomplete command, see below for error"));
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = new SimpleCommandExceptionType(
            new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(
            new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Adds a top-level literal; one already registered under the same name is merged with it. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        return build;
    }

    /** Parses {@code input} as {@code source} and runs the command reached; returns its result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parseNodes(root, new StringReader(input), source, new HashMap<>(), null, false);
        if (parse.reader.canRead()) {
            if (parse.errors.size() == 1) {
                throw parse.errors.values().iterator().next();
            }
            throw (parse.parsedAny ? UNKNOWN_ARGUMENT : UNKNOWN_COMMAND).createWithContext(parse.reader);
        }
        if (parse.command == null) {
            throw UNKNOWN_COMMAND.createWithContext(parse.reader);
        }
        // Only the one command reached runs, and its value is returned; this dispatcher never
        // follows redirects or forks, which Brigadier does follow.
        return parse.command.run(new CommandContext<>(source, input, parse.arguments, parse.command));
    }

    private Parse<S> parseNodes(CommandNode<S> node, StringReader original, S source, Map<String, Object> arguments,
                                Command<S> command, boolean parsedAny) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<Parse<S>> potentials = new ArrayList<>();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader reader = new StringReader(original);
            Map<String, Object> childArguments = new HashMap<>(arguments);
            try {
                // A RuntimeException thrown by a child's parse is not caught here and escapes
                // execute, while Brigadier wraps it in a CommandSyntaxException and records it as
                // that child's error.
                child.parse(reader, childArguments);
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR_CHAR) {
                    throw EXPECTED_SEPARATOR.createWithContext(reader);
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, source, childArguments, child.getCommand(), true));
            } else {
                potentials.add(new Parse<>(childArguments, child.getCommand(), reader, Map.of(), true));
            }
        }
        if (potentials.isEmpty()) {
            return new Parse<>(arguments, command, original, errors, parsedAny);
        }
        // Prefer a parse that used the whole line, then one without errors.
        potentials.sort((a, b) -> {
            if (a.reader.canRead() != b.reader.canRead()) {
                return a.reader.canRead() ? 1 : -1;
            }
            if (a.errors.isEmpty() != b.errors.isEmpty()) {
                return a.errors.isEmpty() ? -1 : 1;
            }
            return 0;
        });
        return potentials.get(0);
    }

    private record Parse<S>(Map<String, Object> arguments, Command<S> command, StringReader reader,
                            Map<CommandNode<S>, CommandSyntaxException> errors, boolean parsedAny) {
    }
}
