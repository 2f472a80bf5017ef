// Stand-in for the VoskLib mod's DataLoader: model downloads and the selected model (not served by any registry).
package org.infinitytwogames.vosklib.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Vosk models live in {@code config/vosk/<model>/}; the selected model's name is kept in
 * {@code config/vosk/vosklib.json} ("none" when nothing is selected). Downloads fetch a model zip,
 * unpack it into the model's folder and report progress in {@link #downloadedBytes} / {@link #totalSize}.
 */
public final class DataLoader {
    public static final AtomicLong downloadedBytes = new AtomicLong();
    public static final AtomicLong totalSize = new AtomicLong();

    private static String selected;

    private DataLoader() {}

    private static Path root() {
        return FMLPaths.CONFIGDIR.get().resolve("vosk");
    }

    private static Path file() {
        return root().resolve("vosklib.json");
    }

    /** The selected model's name, "none" when nothing is selected. */
    public static synchronized String getSelected() {
        if (selected == null) {
            selected = "none";
            if (Files.isRegularFile(file())) {
                try (Reader r = Files.newBufferedReader(file(), StandardCharsets.UTF_8)) {
                    JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                    if (o.has("selected")) selected = o.get("selected").getAsString();
                } catch (IOException | RuntimeException e) {
                    selected = "none";
                }
            }
        }
        return selected;
    }

    /** The selected model's folder, or null when nothing is selected. */
    @Nullable
    public static Path getSelectedPath() {
        String s = getSelected();
        return "none".equals(s) ? null : root().resolve(s);
    }

    public static synchronized void select(String model) {
        selected = model;
    }

    public static synchronized void save() throws IOException {
        Files.createDirectories(root());
        JsonObject o = new JsonObject();
        o.addProperty("selected", getSelected());
        try (Writer w = Files.newBufferedWriter(file(), StandardCharsets.UTF_8)) {
            w.write(o.toString());
        }
    }

    /** Is the model's folder there with something in it? */
    public static boolean isModelDownloaded(String model) {
        Path dir = root().resolve(model);
        if (!Files.isDirectory(dir)) return false;
        try (Stream<Path> s = Files.list(dir)) {
            return s.findAny().isPresent();
        } catch (IOException e) {
            return false;
        }
    }

    /** Downloads and unpacks a model zip on a background thread, then runs {@code done} (or {@code fail}). */
    public static void startDownload(String model, String url, Runnable done, Runnable fail) {
        Thread t = new Thread(() -> {
            try {
                download(model, url);
                done.run();
            } catch (IOException | RuntimeException e) {
                fail.run();
            }
        }, "vosklib-download");
        t.setDaemon(true);
        t.start();
    }

    private static void download(String model, String url) throws IOException {
        downloadedBytes.set(0);
        totalSize.set(0);
        Files.createDirectories(root());
        Path zip = root().resolve(model + ".zip.part");
        URLConnection conn = URI.create(url).toURL().openConnection();
        totalSize.set(Math.max(0, conn.getContentLengthLong()));
        try (InputStream in = conn.getInputStream(); OutputStream out = Files.newOutputStream(zip)) {
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                downloadedBytes.addAndGet(n);
            }
        }
        Path dir = root().resolve(model);
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                // Entries sit under a folder named after the model; that folder becomes dir.
                String name = e.getName();
                if (name.startsWith(model + "/")) name = name.substring(model.length() + 1);
                if (name.isEmpty()) continue;
                Path to = dir.resolve(name).normalize();
                if (!to.startsWith(dir)) throw new IOException("zip entry outside the model folder: " + e.getName());
                if (e.isDirectory()) {
                    Files.createDirectories(to);
                } else {
                    Files.createDirectories(to.getParent());
                    Files.copy(zin, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } finally {
            Files.deleteIfExists(zip);
        }
    }
}
