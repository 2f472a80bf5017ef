package com.ralreza.tacz_sewv.client.radial;

import java.util.List;
import java.util.Objects;

/**
 * An entry in the radial-menu tree. Either a {@link PipelineEntry} (terminal,
 * names a pipeline) or a {@link CategoryEntry} (interior, holds child wedges).
 */
public sealed interface WedgeEntry permits WedgeEntry.PipelineEntry, WedgeEntry.CategoryEntry {

    /** Format-string key for the wedge label. */
    String labelKey();

    /** Arguments for {@link #labelKey()}. Empty for keys without placeholders. */
    default Object[] labelArgs() {
        // CategoryEntry has no labelArgs component and uses this default. PipelineEntry's record
        // accessor overrides it.
        return NO_ARGS;
    }

    /** Name of the icon glyph (e.g. {@code "search"}, {@code "threat"}). */
    String icon();

    /** Accent colour of the wedge, as packed RGB. */
    int accentRgb();

    /**
     * A zero-length array has no slots to write, so every argument-free entry shares this one
     * instance.
     */
    Object[] NO_ARGS = new Object[0];

    /** Leaf action naming the pipeline it triggers. */
    record PipelineEntry(
            String labelKey,
            String icon,
            String pipelineId,
            int accentRgb,
            Object[] labelArgs) implements WedgeEntry {

        /** Convenience constructor for pipelines whose label takes no placeholders. */
        public PipelineEntry(String labelKey, String icon, String pipelineId, int accentRgb) {
            this(labelKey, icon, pipelineId, accentRgb, NO_ARGS);
        }

        public PipelineEntry {
            Objects.requireNonNull(labelKey, "labelKey");
            Objects.requireNonNull(icon, "icon");
            Objects.requireNonNull(pipelineId, "pipelineId");
            // Null and empty arguments both collapse to the shared empty array, so labelArgs() is
            // never null. Non-empty arrays are cloned, so later writes to the caller's array do
            // not change this entry.
            labelArgs = labelArgs == null || labelArgs.length == 0 ? NO_ARGS : labelArgs.clone();
        }
    }

    /** Interior node holding an immutable copy of its child wedges. */
    record CategoryEntry(
            String labelKey,
            String icon,
            int accentRgb,
            List<WedgeEntry> children) implements WedgeEntry {

        public CategoryEntry {
            Objects.requireNonNull(labelKey, "labelKey");
            Objects.requireNonNull(icon, "icon");
            // List.copyOf returns an unmodifiable copy and also throws on any null child. Later
            // changes to the caller's list do not reach the menu.
            children = List.copyOf(Objects.requireNonNull(children, "children"));
        }
    }
}
