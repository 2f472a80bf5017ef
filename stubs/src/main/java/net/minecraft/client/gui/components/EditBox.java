// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.components.EditBox (not served by any registry).
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * A one-line text field: typed characters go in at the cursor (up to the max length) while it is
 * focused, Backspace/Delete/arrows/Home/End edit; each change tells the responder.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean bordered = true;
    private int textColor = 0xE0E0E0;
    @Nullable
    private Consumer<String> responder;
    @Nullable
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setValue (cut to the max length) */
    public void m_94144_(String text) {
        // Unlike the game's EditBox, no filter predicate is checked and no selection is set; the
        // text is only cut to the max length.
        this.value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        this.cursor = value.length();
        changed();
    }

    /** getValue */
    public String m_94155_() { return value; }

    /** setResponder */
    public void m_94151_(Consumer<String> responder) { this.responder = responder; }

    /** setBordered */
    public void m_94182_(boolean bordered) { this.bordered = bordered; }

    /** setMaxLength */
    public void m_94199_(int max) {
        this.maxLength = max;
        if (value.length() > max) {
            value = value.substring(0, max);
            cursor = Math.min(cursor, max);
            changed();
        }
    }

    /** setTextColor */
    public void m_94202_(int color) { this.textColor = color; }

    /** setHint */
    public void m_257771_(Component hint) { this.hint = hint; }

    /** setCursorPosition */
    public void m_94196_(int pos) { this.cursor = Math.max(0, Math.min(value.length(), pos)); }

    /** setVisible */
    public void m_94194_(boolean visible) { this.f_93624_ = visible; }

    /** isVisible */
    public boolean m_94213_() { return f_93624_; }

    /** canConsumeInput */
    private boolean editable() { return f_93624_ && m_93696_() && f_93623_; }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    /** insertText: at the cursor, as far as the max length allows */
    public void m_94164_(String text) {
        int room = maxLength - value.length();
        if (room <= 0) return;
        if (text.length() > room) text = text.substring(0, room);
        // The game's EditBox first replaces any selection and strips characters not allowed in
        // chat; here the text goes in as given.
        value = value.substring(0, cursor) + text + value.substring(cursor);
        cursor += text.length();
        changed();
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        // This lets the section sign through, which the game's chat-character check rejects.
        if (!editable() || c < ' ' || c == 127) return false;
        m_94164_(String.valueOf(c));
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        if (!editable()) return false;
        // Only these six keys work and modifiers are ignored, so select-all, copy, cut, paste and
        // Ctrl word moves do nothing, unlike the game.
        switch (key) {
            case 259 -> { // backspace
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                    changed();
                }
            }
            case 261 -> { // delete
                if (cursor < value.length()) {
                    value = value.substring(0, cursor) + value.substring(cursor + 1);
                    changed();
                }
            }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (!f_93624_) return false;
        boolean inside = mx >= m_252754_() && mx < m_252754_() + f_93618_ && my >= m_252907_() && my < m_252907_() + f_93619_;
        m_93692_(inside);
        if (inside && button == 0) {
            int textX = m_252754_() + (bordered ? 4 : 0);
            m_94196_(font.m_92834_(value, (int) mx - textX).length());
        }
        return inside;
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int textX = m_252754_() + (bordered ? 4 : 0);
        int textY = m_252907_() + (bordered ? (f_93619_ - 8) / 2 : 0);
        // Unlike the game, no border, cursor, selection or scrolling is drawn, and the colour for
        // an uneditable box is never used.
        if (value.isEmpty() && hint != null && !m_93696_()) g.m_280614_(font, hint, textX, textY, textColor, true);
        else g.m_280056_(font, value, textX, textY, textColor, true);
    }

    @Override
    protected void m_168797_(NarrationElementOutput out) {
        out.m_169146_(NarratedElementType.TITLE, Component.m_237110_("narration.edit_box", value));
    }
}
