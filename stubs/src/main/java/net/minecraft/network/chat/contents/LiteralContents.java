// Stand-in for Minecraft 1.20.1 net.minecraft.network.chat.contents.LiteralContents (not served by any registry).
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

/** Literal text. */
public record LiteralContents(String text) implements ComponentContents {
    @Override
    public String toString() {
        return "literal{" + text + "}";
    }
}
