// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.GuiGraphics (not served by any registry).
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * GUI drawing without a GPU: the pose, colour and scissor state are kept, nothing is drawn.
 * Text calls answer where the text ends, as they would on screen.
 */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final float[] color = {1f, 1f, 1f, 1f};
    private final List<String> texts = new ArrayList<>();

    /** The text drawn so far, in order (the host prints what a screen shows). */
    public List<String> texts() { return texts; }
    /** pose */
    public PoseStack m_280168_() { return pose; }

    /** flush */
    public void m_280262_() { }

    /** drawManaged(work) */
    public void m_286007_(Runnable work) {
        work.run();
    }

    /** setColor */
    public void m_280246_(float r, float g, float b, float a) {
        color[0] = r;
        color[1] = g;
        color[2] = b;
        color[3] = a;
    }

    /** enableScissor(x0, y0, x1, y1) */
    public void m_280588_(int x0, int y0, int x1, int y1) {
        scissors.push(new int[] {x0, y0, x1, y1});
    }

    /** disableScissor */
    public void m_280618_() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    /** fill(x0, y0, x1, y1, argb) */
    public void m_280509_(int x0, int y0, int x1, int y1, int argb) { }

    /** drawString(font, text, x, y, color, shadow): the x where the text ends */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text != null) texts.add(text);
        return text == null ? 0 : x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    /** drawString(font, component, x, y, color, shadow) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        texts.add(text.getString());
        return x + font.m_92852_(text) + (shadow ? 1 : 0);
    }

    /** drawString(font, component, x, y, color) with shadow */
    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return m_280614_(font, text, x, y, color, true);
    }

    /** drawString(font, sequence, x, y, color, shadow) */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        StringBuilder b = new StringBuilder();
        text.accept((pos, style, cp) -> {
            b.appendCodePoint(cp);
            return true;
        });
        texts.add(b.toString());
        return x + font.m_92724_(text) + (shadow ? 1 : 0);
    }

    /** drawCenteredString(font, text, centreX, y, color) */
    public void m_280137_(Font font, String text, int x, int y, int color) {
        m_280056_(font, text, x - font.m_92895_(text) / 2, y, color, true);
    }

    /** drawCenteredString(font, component, centreX, y, color) */
    public void m_280653_(Font font, Component text, int x, int y, int color) {
        m_280614_(font, text, x - font.m_92852_(text) / 2, y, color, true);
    }

    /** blit(texture, x, y, u, v, w, h, texW, texH) */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int texW, int texH) { }

    /** blit(texture, x, y, z, u, v, w, h, texW, texH) */
    public void m_280398_(ResourceLocation texture, int x, int y, int z, float u, float v, int w, int h, int texW, int texH) { }

    /** blit(texture, x, y, w, h, u, v, regionW, regionH, texW, texH) */
    public void m_280411_(ResourceLocation texture, int x, int y, int w, int h, float u, float v, int regionW, int regionH, int texW, int texH) { }

    /** renderTooltip(font, component, mouseX, mouseY) */
    public void m_280557_(Font font, Component text, int x, int y) { }

    /** renderTooltip(font, lines, mouseX, mouseY) */
    public void m_280245_(Font font, List<? extends FormattedCharSequence> lines, int x, int y) { }
}
