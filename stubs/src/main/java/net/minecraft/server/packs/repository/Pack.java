// Stand-in for Minecraft 1.20.1 net.minecraft.server.packs.repository.Pack (not served by any registry).
package net.minecraft.server.packs.repository;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.pack.PackMetadataSection;

/** A pack known to the pack repository: id, title, how to open it, where it sits. */
public class Pack {
    public enum Position { TOP, BOTTOM }

    @FunctionalInterface
    public interface ResourcesSupplier {
        /** open */
        PackResources m_247679_(String id);
    }

    private final String id;
    private final Component title;
    private final boolean required;
    private final ResourcesSupplier resources;
    private final PackType type;
    private final Position position;
    private final PackSource source;
    private final PackMetadataSection metadata;

    private Pack(String id, Component title, boolean required, ResourcesSupplier resources, PackType type,
                 Position position, PackSource source, PackMetadataSection metadata) {
        this.id = id;
        this.title = title;
        this.required = required;
        this.resources = resources;
        this.type = type;
        this.position = position;
        this.source = source;
        this.metadata = metadata;
    }

    /** readMetaAndCreate: null when the pack has no readable pack metadata. */
    @Nullable
    public static Pack m_245429_(String id, Component title, boolean required, ResourcesSupplier resources, PackType type,
                                 Position position, PackSource source) {
        PackMetadataSection meta;
        try (PackResources pack = resources.m_247679_(id)) {
            meta = pack.m_5550_(PackMetadataSection.f_243696_);
        } catch (Exception e) {
            // Vanilla logs a warning when a pack's metadata can't be read or is missing; this stub
            // returns null silently in both cases.
            return null;
        }
        return meta == null ? null : new Pack(id, title, required, resources, type, position, source, meta);
    }

    /** getId */
    public String m_10446_() { return id; }

    /** getTitle */
    public Component m_10429_() { return title; }

    /** open */
    public PackResources m_10445_() { return resources.m_247679_(id); }
}
