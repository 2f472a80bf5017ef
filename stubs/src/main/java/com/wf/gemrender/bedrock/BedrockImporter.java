// Stand-in for the GemRender mod's BedrockImporter (not served by any registry).
package com.wf.gemrender.bedrock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wf.gemrender.gltf.GltfPaletteLayout;
import com.wf.gemrender.gltf.NodeTable;

/** Imports Bedrock geometry: a parts model's bones become a node table and its palette layout. */
public final class BedrockImporter {
    private BedrockImporter() {}

    /** Reads {@code minecraft:geometry[0].bones} (name, parent) of a Bedrock geometry file and lays out its palette. */
    public static GltfPaletteLayout loadParts(JsonObject geometry) {
        JsonArray bones = geometry.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject().getAsJsonArray("bones");
        List<String> names = new ArrayList<>();
        List<String> parentNames = new ArrayList<>();
        for (JsonElement b : bones) {
            JsonObject o = b.getAsJsonObject();
            names.add(o.get("name").getAsString());
            parentNames.add(o.has("parent") ? o.get("parent").getAsString() : null);
        }
        Map<String, Integer> index = new HashMap<>();
        for (int i = 0; i < names.size(); i++) index.put(names.get(i), i);
        int[] parents = new int[names.size()];
        for (int i = 0; i < parents.length; i++) {
            String p = parentNames.get(i);
            parents[i] = p == null ? -1 : index.getOrDefault(p, -1);
        }
        return GltfPaletteLayout.ofNodes(new NodeTable(names, parents));
    }
}
