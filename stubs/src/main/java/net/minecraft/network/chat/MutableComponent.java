// Stand-in for Minecraft 1.20.1 net.minecraft.network.chat.MutableComponent (not served by any registry).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

/** A component that can be styled and appended to in place. */
public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    /** create(contents) */
    public static MutableComponent m_237204_(ComponentContents contents) {
        return new MutableComponent(contents);
    }

    @Override
    public ComponentContents m_214077_() { return contents; }

    @Override
    public List<Component> m_7360_() { return siblings; }

    @Override
    public Style m_7383_() { return style; }

    /** setStyle */
    public MutableComponent m_6270_(Style s) {
        this.style = s;
        return this;
    }

    /** append(component) */
    public MutableComponent m_7220_(Component c) {
        siblings.add(c);
        return this;
    }

    /** append(text) */
    public MutableComponent m_130946_(String text) {
        return m_7220_(Component.m_237113_(text));
    }

    /** withStyle(operator) */
    public MutableComponent m_130938_(UnaryOperator<Style> op) {
        return m_6270_(op.apply(style));
    }

    /** withStyle(style) */
    public MutableComponent m_130948_(Style s) {
        return m_6270_(s);
    }

    /** withStyle(format) */
    public MutableComponent m_130940_(ChatFormatting f) {
        // This calls withColor(ChatFormatting), which in this stub also sets the bold and other
        // flags; Minecraft calls applyFormat here, and its withColor(ChatFormatting) only sets the
        // colour.
        return m_6270_(style.m_131140_(f));
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof MutableComponent m && contents.equals(m.contents) && style.equals(m.style)
                && siblings.equals(m.siblings));
    }

    @Override
    public int hashCode() {
        return (contents.hashCode() * 31 + style.hashCode()) * 31 + siblings.hashCode();
    }

    @Override
    public String toString() {
        return contents + (style.m_131179_() ? "" : "[style=" + style + "]") + (siblings.isEmpty() ? "" : "[siblings=" + siblings + "]");
    }
}
