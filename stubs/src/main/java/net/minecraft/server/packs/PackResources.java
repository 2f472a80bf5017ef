// Stand-in for Minecraft 1.20.1 net.minecraft.server.packs.PackResources (not served by any registry).
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.metadata.MetadataSectionSerializer;
import net.minecraft.server.packs.resources.IoSupplier;

/** One resource or data pack. */
public interface PackResources extends AutoCloseable {
    /** getRootResource */
    @Nullable
    IoSupplier<InputStream> m_8017_(String... elements);

    /** getResource */
    @Nullable
    IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation location);

    /** listResources */
    void m_8031_(PackType type, String namespace, String path, ResourceOutput output);

    /** getNamespaces */
    Set<String> m_5698_(PackType type);

    /** getMetadataSection */
    @Nullable
    <T> T m_5550_(MetadataSectionSerializer<T> deserializer) throws IOException;

    /** packId */
    String m_5542_();

    /** isBuiltin */
    default boolean m_246538_() {
        return false;
    }

    @Override
    void close();

    interface ResourceOutput extends BiConsumer<ResourceLocation, IoSupplier<InputStream>> {
    }
}
