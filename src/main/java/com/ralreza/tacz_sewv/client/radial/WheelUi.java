package com.ralreza.tacz_sewv.client.radial;

import com.ralreza.tacz_sewv.command.quick.QuickCommandRegistry;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;

/**
 * Shared glue for the command wheels: the ease curve, the detail overlay, the
 * description lookup and the leaf lookup by pipeline id.
 */
public final class WheelUi {
    private WheelUi() {}

    public static float ease(float t) {
        // The wheels share one curve with the detail overlay, so their timing stays in step.
        return DetailOverlayDraw.ease(t);
    }

    /** Draws the wheel's detail overlay for {@code pipelineId}. */
    public static void detail(GuiGraphics g,
                              Font font,
                              int w,
                              int h,
                              float eased,
                              String title,
                              String pipelineId) {
        DetailOverlayDraw.render(g, font, w, h, eased, new OrderInfo.Text(title, description(pipelineId)));
    }

    /** Wheel-hover description for {@code pipelineId}, or empty if no translation exists. */
    public static String description(String pipelineId) {
        String key = "gui.tacz_sewv.wheel.desc." + OrderInfo.descId(pipelineId);
        // A missing translation yields an empty string rather than the raw key.
        return I18n.m_118936_(key) ? I18n.m_118938_(key) : "";
    }

    /** The leaf entry for {@code pipelineId} in the quick-command wheel tree, or null. */
    @Nullable
    public static WedgeEntry.PipelineEntry leaf(String pipelineId) {
        // The whole tree is searched depth-first. Null means no wheel entry uses this id.
        return find(QuickCommandRegistry.rootWedges(), pipelineId);
    }

    @Nullable
    private static WedgeEntry.PipelineEntry find(List<WedgeEntry> entries, String id) {
        // Entries are checked in order and the first matching leaf wins. A duplicate id deeper in
        // the tree or later in the list is never returned.
        for (WedgeEntry e : entries) {
            if (e instanceof WedgeEntry.PipelineEntry p && p.pipelineId().equals(id)) {
                return p;
            }
            if (e instanceof WedgeEntry.CategoryEntry c) {
                WedgeEntry.PipelineEntry hit = find(c.children(), id);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }
}
