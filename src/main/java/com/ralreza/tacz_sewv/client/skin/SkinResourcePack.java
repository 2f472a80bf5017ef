/*
 * Serves skin files from the config folder as one client resource pack, only under the tacz_sewv
 * namespace. A resource path is resolved through CrewSkinRegistry and read straight from disk each
 * time its supplier is opened. Listing walks CrewSkinRegistry.sourcePaths() under
 * textures/sewv_skins/ and reuses the single-resource lookup, so listed and served files always
 * match. Pack metadata is built in memory with the running game's client pack format.
 */
package com.ralreza.tacz_sewv.client.skin;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.SharedConstants;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.MetadataSectionSerializer;
import net.minecraft.server.packs.metadata.pack.PackMetadataSection;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Exposes config skin files as one virtual client resource pack. */
@OnlyIn(Dist.CLIENT)
public final class SkinResourcePack implements PackResources {
    public static final String ID = "tacz_sewv_config_skins";

    /**
     * Nullable because the pack factory may not produce a pack; true marks it required, and TOP
     * places it above the other client packs.
     */
    @Nullable
    public static Pack create() {
        return Pack.m_245429_(ID, Component.m_237113_("SBW: Combined Arms config skins"),
            true, id -> new SkinResourcePack(), PackType.CLIENT_RESOURCES,
            Pack.Position.TOP, PackSource.f_10528_);
    }

    @Nullable
    @Override
    public IoSupplier<InputStream> m_8017_(String... elements) {
        // The pack has no root-level files such as an icon, so every root lookup misses.
        return null;
    }

    @Nullable
    @Override
    public IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation location) {
        // Server data, other namespaces and paths with no registered source all fall through to
        // lower packs.
        if (type != PackType.CLIENT_RESOURCES || !"tacz_sewv".equals(location.m_135827_())) {
            return null;
        }
        Path file = CrewSkinRegistry.sourceForResource(location.m_135815_());
        // A missing file or a directory yields null; otherwise each supplier call opens a new
        // stream, which the caller must close.
        return file == null || !Files.isRegularFile(file) ? null : () -> Files.newInputStream(file);
    }

    @Override
    public void m_8031_(PackType type, String namespace, String path,
                        PackResources.ResourceOutput output) {
        if (type != PackType.CLIENT_RESOURCES || !"tacz_sewv".equals(namespace)) {
            return;
        }
        for (String dynamicPath : CrewSkinRegistry.sourcePaths()) {
            String resourcePath = "textures/sewv_skins/" + dynamicPath;
            // Prefix match on the full path, so a request for "textures" or "textures/sewv_skins"
            // lists every skin.
            if (!resourcePath.startsWith(path)) {
                continue;
            }
            ResourceLocation location = new ResourceLocation("tacz_sewv",
                resourcePath);
            // Going through the lookup skips sources whose file has vanished since registration.
            IoSupplier<InputStream> supplier = m_214146_(type, location);
            if (supplier != null) {
                output.accept(location, supplier);
            }
        }
    }

    @Override
    public Set<String> m_5698_(PackType type) {
        return type == PackType.CLIENT_RESOURCES ? Set.of("tacz_sewv") : Set.of();
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T> T m_5550_(MetadataSectionSerializer<T> deserializer) {
        if (deserializer == PackMetadataSection.f_243696_) {
            // Only the pack section is answered; any other metadata section returns null below.
            return (T) new PackMetadataSection(
                Component.m_237113_("SBW: Combined Arms config skins"),
                SharedConstants.m_183709_().m_264084_(PackType.CLIENT_RESOURCES));
        }
        return null;
    }

    @Override
    public void close() {
    }

    @Override
    public String m_5542_() {
        return ID;
    }

    @Override
    public boolean m_246538_() {
        return true;
    }
}
