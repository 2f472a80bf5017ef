// Stand-in for Minecraft 1.20.1 net.minecraft.server.packs.resources.Resource (not served by any registry).
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** One resource file of a pack. */
public class Resource {
    private final String packId;
    private final IoSupplier<InputStream> streamSupplier;

    /**
     * This stub takes a bare pack id and no metadata supplier, while vanilla's Resource holds the
     * source PackResources and a metadata supplier.
     */
    public Resource(String packId, IoSupplier<InputStream> streamSupplier) {
        this.packId = packId;
        this.streamSupplier = streamSupplier;
    }

    /** open() */
    public InputStream m_215507_() throws IOException {
        return streamSupplier.m_247737_();
    }

    /** openAsReader() */
    public BufferedReader m_215508_() throws IOException {
        return new BufferedReader(new InputStreamReader(m_215507_(), StandardCharsets.UTF_8));
    }

    /** sourcePackId() */
    public String m_215506_() {
        return packId;
    }
}
