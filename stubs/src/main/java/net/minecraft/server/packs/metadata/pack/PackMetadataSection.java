// Stand-in for Minecraft 1.20.1 net.minecraft.server.packs.metadata.pack.PackMetadataSection (not served by any registry).
package net.minecraft.server.packs.metadata.pack;

import com.google.gson.JsonObject;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.metadata.MetadataSectionSerializer;

/** The "pack" section: description and pack format. */
public class PackMetadataSection {
    /** TYPE */
    public static final MetadataSectionSerializer<PackMetadataSection> f_243696_ = new MetadataSectionSerializer<>() {
        @Override
        public String m_7991_() {
            return "pack";
        }

        @Override
        public PackMetadataSection m_6322_(JsonObject json) {
            // The description is read as plain text and is empty when absent; Minecraft parses it
            // as a text component and rejects a missing one.
            return new PackMetadataSection(Component.m_237113_(json.has("description") ? json.get("description").getAsString() : ""),
                    json.get("pack_format").getAsInt());
        }
    };

    private final Component description;
    private final int packFormat;

    public PackMetadataSection(Component description, int packFormat) {
        this.description = description;
        this.packFormat = packFormat;
    }

    /** getDescription */
    public Component m_10373_() {
        return description;
    }

    /** getPackFormat */
    public int m_10374_() {
        return packFormat;
    }
}
