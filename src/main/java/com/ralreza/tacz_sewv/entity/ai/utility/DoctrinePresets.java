package com.ralreza.tacz_sewv.entity.ai.utility;

import java.util.List;

/**
 * Hand-tuned reference postures, each an ordered vector over
 * {@link Doctrine.Axis}. Not "ideal answers" - just labelled starting
 * points. Adding a preset means adding a row.
 */
public final class DoctrinePresets {
    /**
     * Each column position is one Doctrine.Axis in declaration order, so every row needs eight
     * entries.
     */
    public record Preset(String key, int[] axes) {}

    /**
     * List.of fixes the set of rows. The int[] rows themselves are still shared, writable arrays.
     */
    public static final List<Preset> ALL = List.of(
            new Preset("shock_action",  new int[] {   5,    0,    0,      5,      0,   0,   5,    5}),
            new Preset("static_defence",new int[] {  -5,    5,    5,     -5,      0,   0,   0,    0}),
            new Preset("mobile_raid",   new int[] {   0,    5,   -5,      5,      0,   0,   5,    0}),
            new Preset("combined_arms", new int[] {   0,    5,    5,      0,      5,   5,   0,    0}),
            new Preset("anti_armour",   new int[] {   5,    0,    0,      5,      0,   5,   0,    5}));

    private DoctrinePresets() {}
}
