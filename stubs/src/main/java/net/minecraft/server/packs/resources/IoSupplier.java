// Stand-in for Minecraft 1.20.1 net.minecraft.server.packs.resources.IoSupplier (not served by any registry).
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/** Opens something that may fail with an IOException (usually a resource stream). */
@FunctionalInterface
public interface IoSupplier<T> {
    /** create(path): a supplier that opens the file each time. */
    static IoSupplier<InputStream> m_246697_(Path path) {
        return () -> Files.newInputStream(path);
    }

    T m_247737_() throws IOException;
}
