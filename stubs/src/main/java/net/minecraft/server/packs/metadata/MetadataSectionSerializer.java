// Stand-in for Minecraft 1.20.1 net.minecraft.server.packs.metadata.MetadataSectionSerializer (not served by any registry).
package net.minecraft.server.packs.metadata;

import com.google.gson.JsonObject;

/** Reads one named section of a pack's pack.mcmeta. */
public interface MetadataSectionSerializer<T> {
    /** getMetadataSectionName */
    String m_7991_();

    /** fromJson */
    T m_6322_(JsonObject json);
}
