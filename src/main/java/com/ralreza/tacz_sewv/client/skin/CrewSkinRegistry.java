package com.ralreza.tacz_sewv.client.skin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Crew skin files the user drops into {@code config/tacz_sewv/skins/}, served (by
 * {@link SkinResourcePack}) as {@code tacz_sewv:textures/sewv_skins/<relative path>}.
 */
@OnlyIn(Dist.CLIENT)
public final class CrewSkinRegistry {
    private static final String PREFIX = "textures/sewv_skins/";

    private CrewSkinRegistry() {}

    private static Path root() {
        return FMLPaths.CONFIGDIR.get().resolve("tacz_sewv").resolve("skins");
    }

    /** The config file behind resource path {@code path}, or null when it is not a skin path. */
    @Nullable
    public static Path sourceForResource(String path) {
        if (!path.startsWith(PREFIX) || !valid(path)) return null;
        Path root = root().normalize();
        Path file = root.resolve(path.substring(PREFIX.length())).normalize();
        // ".." must not climb out of the skins folder.
        return file.startsWith(root) ? file : null;
    }

    /** Paths of the PNG skin files, relative to the skins folder with '/' separators; only names a resource id can carry. */
    public static Iterable<String> sourcePaths() {
        Path root = root();
        List<String> out = new ArrayList<>();
        if (!Files.isDirectory(root)) return out;
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(Files::isRegularFile).forEach(f -> {
                String rel = root.relativize(f).toString().replace('\\', '/');
                if (rel.endsWith(".png") && valid(rel)) out.add(rel);
            });
        } catch (IOException e) {
            // An unreadable folder serves no skins.
        }
        return out;
    }

    /** Resource paths allow only lower-case letters, digits and {@code _-./}. */
    private static boolean valid(String path) {
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || c == '/')) return false;
        }
        return true;
    }
}
