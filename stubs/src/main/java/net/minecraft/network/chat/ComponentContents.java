// Stand-in for Minecraft 1.20.1 net.minecraft.network.chat.ComponentContents (not served by any registry).
package net.minecraft.network.chat;

/** What a component holds before its siblings: literal text, a translation, or nothing. */
public interface ComponentContents {
    ComponentContents f_237124_ = new ComponentContents() {
        @Override
        public String text() {
            return "";
        }

        @Override
        public String toString() {
            return "empty";
        }
    };

    /** The plain text of these contents (translations resolved through Language). */
    String text();
}
