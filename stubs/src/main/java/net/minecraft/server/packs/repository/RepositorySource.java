// Stand-in for Minecraft 1.20.1 net.minecraft.server.packs.repository.RepositorySource (not served by any registry).
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

/** A source of packs for a pack repository. */
@FunctionalInterface
public interface RepositorySource {
    /** loadPacks: hands each pack it offers to the consumer. */
    void m_7686_(Consumer<Pack> consumer);
}
