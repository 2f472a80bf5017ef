// Stand-in for the GemRender mod's NodeTable (not served by any registry).
package com.wf.gemrender.gltf;

import java.util.List;

/** A model's nodes (bones): names and each node's parent index (-1 for roots). */
public class NodeTable {
    private final List<String> names;
    private final int[] parents;

    public NodeTable(List<String> names, int[] parents) {
        if (names.size() != parents.length) throw new IllegalArgumentException("one parent per node");
        this.names = List.copyOf(names);
        this.parents = parents.clone();
    }

    public int nodeCount() { return names.size(); }
    public String name(int node) { return names.get(node); }
    public int parent(int node) { return parents[node]; }
}
