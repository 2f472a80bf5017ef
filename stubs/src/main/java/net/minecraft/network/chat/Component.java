// Stand-in for Minecraft 1.20.1 net.minecraft.network.chat.Component (not served by any registry).
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/** A text component: contents, a style, and sibling components appended after it. */
public interface Component {
    /** getContents */
    ComponentContents m_214077_();

    /** getSiblings */
    List<Component> m_7360_();

    /** getStyle */
    Style m_7383_();

    /** The plain text: the contents (translations resolved) followed by every sibling's text. */
    default String getString() {
        StringBuilder b = new StringBuilder(m_214077_().text());
        for (Component c : m_7360_()) b.append(c.getString());
        return b.toString();
    }

    /** plainCopy: same contents, no style or siblings */
    default MutableComponent m_6879_() {
        return MutableComponent.m_237204_(m_214077_());
    }

    /** copy: same contents, style and siblings, in a new mutable component */
    default MutableComponent m_6881_() {
        MutableComponent c = m_6879_().m_6270_(m_7383_());
        for (Component s : m_7360_()) c.m_7220_(s);
        return c;
    }

    /** literal(text) */
    static MutableComponent m_237113_(String text) {
        return MutableComponent.m_237204_(new LiteralContents(text));
    }

    /** translatable(key) */
    static MutableComponent m_237115_(String key) {
        return MutableComponent.m_237204_(new TranslatableContents(key, new Object[0]));
    }

    /** translatable(key, args...) */
    static MutableComponent m_237110_(String key, Object... args) {
        return MutableComponent.m_237204_(new TranslatableContents(key, args));
    }

    /** empty() */
    static MutableComponent m_237119_() {
        return MutableComponent.m_237204_(ComponentContents.f_237124_);
    }
}
