// Stand-in for the GemRender mod's GltfPaletteLayout (not served by any registry).
package com.wf.gemrender.gltf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Which nodes get a slot in the vertex bone palette: a node with a slot is skinned on the GPU; the
 * palette of {@link #ofNodes} holds at most {@link #PALETTE_SLOTS} nodes, in node order.
 */
public class GltfPaletteLayout {
    public static final int PALETTE_SLOTS = 256;

    private final List<Integer> nodes;
    private final Map<Integer, Integer> nodeSlots;
    private final List<Integer> skins;
    private final Map<Integer, Integer> skinBlocks;
    private final int boneCount;
    private final NodeTable table;

    GltfPaletteLayout(List<Integer> nodes, Map<Integer, Integer> nodeSlots, List<Integer> skins, Map<Integer, Integer> skinBlocks,
            int boneCount, NodeTable table) {
        this.nodes = List.copyOf(nodes);
        this.nodeSlots = Map.copyOf(nodeSlots);
        this.skins = List.copyOf(skins);
        this.skinBlocks = Map.copyOf(skinBlocks);
        this.boneCount = boneCount;
        this.table = table;
    }

    /** The palette of a node table: its first {@link #PALETTE_SLOTS} nodes, slot = node index. */
    public static GltfPaletteLayout ofNodes(NodeTable table) {
        int n = Math.min(table.nodeCount(), PALETTE_SLOTS);
        List<Integer> nodes = new ArrayList<>(n);
        Map<Integer, Integer> slots = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            nodes.add(i);
            slots.put(i, i);
        }
        return new GltfPaletteLayout(nodes, slots, List.of(), Map.of(), n, table);
    }

    public int boneCount() { return boneCount; }
    public NodeTable table() { return table; }
    public List<Integer> nodes() { return nodes; }
    public List<Integer> skins() { return skins; }
    public Map<Integer, Integer> skinBlocks() { return skinBlocks; }

    /** A node's palette slot: its own slot when listed, its index when the palette covers every bone, else -1. */
    public int slotOf(int node) {
        Integer slot = nodeSlots.get(node);
        if (slot != null) return slot;
        return node >= 0 && node < boneCount ? node : -1;
    }
}
