package com.ralreza.tacz_sewv.loadout;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.util.GsonHelper;

/**
 * Merges the loadout files of one faction, in load order: rows add up unless a file sets
 * {@code "replace": true}, and the last file giving {@code "sbw_share"} sets the share.
 */
public final class LoadoutMerge {
    private LoadoutMerge() {}

    /** The SBW weapon pool of a faction, and the share (0..1) of units that get one of its weapons. */
    public record SbwPool(List<LoadoutRow> rows, double share) {
        public static final SbwPool EMPTY = new SbwPool(List.of(), 0.0);
    }

    public static SbwPool merge(List<JsonObject> files) {
        List<LoadoutRow> rows = new ArrayList<>();
        double share = 0.0;
        for (JsonObject f : files) {
            if (f.has("replace") && f.get("replace").getAsBoolean()) rows.clear();
            share = Math.max(0.0, Math.min(1.0, GsonHelper.m_144742_(f, "sbw_share", share)));
            if (!f.has("sbw") || !f.get("sbw").isJsonArray()) continue;
            for (JsonElement e : f.getAsJsonArray("sbw")) {
                LoadoutRow row = e.isJsonObject() ? LoadoutRow.parse(e.getAsJsonObject()) : null;
                if (row != null) rows.add(row);
            }
        }
        return new SbwPool(List.copyOf(rows), share);
    }
}
