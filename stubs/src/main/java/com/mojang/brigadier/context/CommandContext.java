// Stand-in for Brigadier 1.0.18 com.mojang.brigadier.context.CommandContext (not served by any registry).
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;

import java.util.Map;

/** The source, the parsed arguments (by name) and the command of one parsed command line. */
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;
    private final Command<S> command;

    public CommandContext(S source, String input, Map<String, Object> arguments, Command<S> command) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
        this.command = command;
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    public Command<S> getCommand() {
        return command;
    }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        if (!arguments.containsKey(name)) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        Object result = arguments.get(name);
        // Byte, short and char are not mapped to their wrappers here, as Brigadier maps them, so
        // asking for those primitive classes always throws.
        Class<?> boxed = clazz == int.class ? Integer.class : clazz == boolean.class ? Boolean.class
                : clazz == double.class ? Double.class : clazz == float.class ? Float.class
                : clazz == long.class ? Long.class : clazz;
        if (boxed.isInstance(result)) {
            return (V) result;
        }
        throw new IllegalArgumentException("Argument '" + name + "' is defined as "
                + result.getClass().getSimpleName() + ", not " + clazz);
    }
}
