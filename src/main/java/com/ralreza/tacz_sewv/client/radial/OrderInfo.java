package com.ralreza.tacz_sewv.client.radial;

import javax.annotation.Nullable;

import net.minecraft.client.resources.language.I18n;

/**
 * Resolves the title + description for the wheel header / the detail overlay.
 *
 * <p>The <em>display label</em> comes from the entry's label (via {@link RoleChoice#label}) or category key, while the
 * <em>description</em> uses its own {@code gui.tacz_sewv.wheel.desc.*} keys.
 */
final class OrderInfo {

    /** The description-key namespace; one key per pipeline id (plus {@code root}). */
    static final String DESC_PREFIX = "gui.tacz_sewv.wheel.desc.";

    /** A resolved title + body pair, ready to render. */
    record Text(String title, String body) {
    }

    private OrderInfo() {}

    /**
     * Resolves the text for the current hover: a leaf or category is described; nothing hot resolves to the open
     * category, else the root. A pipeline leaf uses {@link RoleChoice#label} for its title and the leaf's description.
     */
    static Text of(@Nullable WedgeEntry hot, @Nullable WedgeEntry.CategoryEntry category) {
        // Precedence: a hovered leaf, then a hovered category, then the open category, then the
        // root text.
        if (hot instanceof WedgeEntry.PipelineEntry leaf) {
            return new Text(RoleChoice.label(leaf),
                    I18n.m_118938_(DESC_PREFIX + descId(leaf.pipelineId())));
        }
        if (hot instanceof WedgeEntry.CategoryEntry cat) {
            return ofCategory(cat);
        }
        if (category != null) {
            return ofCategory(category);
        }
        return new Text(
                I18n.m_118938_("gui.tacz_sewv.quick_command_wheel"),
                I18n.m_118938_(DESC_PREFIX + "root"));
    }

    // The category label keys (…wheel.<category>) match the desc keys' root name (…wheel.desc.<category>).
    private static Text ofCategory(WedgeEntry.CategoryEntry cat) {
        String key = cat.labelKey();
        // A key outside the wheel namespace is used whole as the description id; otherwise
        // "gui.tacz_sewv.wheel.<category>" becomes "<category>".
        String id = key.startsWith("gui.tacz_sewv.wheel.") ? key.substring("gui.tacz_sewv.wheel.".length()) : key;
        return new Text(I18n.m_118938_(key), I18n.m_118938_(DESC_PREFIX + id));
    }

    /**
     * Descriptions are per <em>leaf kind</em>, not per enumerated target: the select entries key on a dynamic id prefix
     * ({@code select_kind:<kind>} / {@code select_platoon:<n>}), so they resolve to one generic doc. Other leaves use
     * their pipeline id (== desc id) directly.
     */
    static String descId(String pipelineId) {
        // Any id after the prefix, e.g. "select_platoon:<n>", shares one description.
        if (pipelineId.startsWith("select_kind:")) return "select_kind";
        if (pipelineId.startsWith("select_platoon:")) return "select_platoon";
        return pipelineId;
    }
}
