// Stand-in for Minecraft 1.20.1 net.minecraft.server.packs.resources.ResourceManager (not served by any registry).
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

/** The resources of one pack type (server data or client assets), looked up by id. */
public interface ResourceManager {
    /** getNamespaces() */
    Set<String> m_7187_();

    /** getResource(id) */
    Optional<Resource> m_213713_(ResourceLocation id);

    /** listResources(folder, filter): every resource under data/&lt;ns&gt;/&lt;folder&gt;/ whose id passes the filter. */
    Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter);
}
