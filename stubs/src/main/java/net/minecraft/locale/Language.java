// Stand-in for Minecraft 1.20.1 net.minecraft.locale.Language (not served by any registry).
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The en_us translation table. The default instance reads every {@code assets/<namespace>/lang/en_us.json}
 * found on the class path (directory roots and jars alike) the first time it is asked.
 */
public abstract class Language {
    private static final Logger LOGGER = LoggerFactory.getLogger("Language");
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static volatile Language instance;

    /** getInstance */
    public static Language m_128107_() {
        Language l = instance;
        if (l == null) {
            synchronized (Language.class) {
                // The table is read on the first call here; the game builds its default table when
                // the class initialises.
                if (instance == null) instance = loadDefault();
                l = instance;
            }
        }
        return l;
    }

    /** inject(language): replace the table in use */
    public static void m_128114_(Language language) {
        instance = language;
    }

    /** getOrDefault(key, fallback) */
    public abstract String m_118919_(String key, String fallback);

    /** has(key) */
    public abstract boolean m_6722_(String key);

    /** getOrDefault(key): the key itself when unknown */
    public String m_6834_(String key) {
        return m_118919_(key, key);
    }

    /** A table over a fixed map. */
    public static Language of(Map<String, String> table) {
        Map<String, String> copy = Map.copyOf(table);
        return new Language() {
            @Override
            public String m_118919_(String key, String fallback) {
                return copy.getOrDefault(key, fallback);
            }

            @Override
            public boolean m_6722_(String key) {
                return copy.containsKey(key);
            }
        };
    }

    private static Language loadDefault() {
        Map<String, String> table = new HashMap<>();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = Language.class.getClassLoader();
        Set<String> seen = new LinkedHashSet<>();
        try {
            // Directory roots of the class path.
            for (Enumeration<URL> e = cl.getResources(""); e.hasMoreElements(); ) {
                URL u = e.nextElement();
                if ("file".equals(u.getProtocol())) scanDir(new File(u.toURI()).toPath(), table, seen);
            }
            // Jars: every jar carries a manifest.
            for (Enumeration<URL> e = cl.getResources("META-INF/MANIFEST.MF"); e.hasMoreElements(); ) {
                URL u = e.nextElement();
                if ("jar".equals(u.getProtocol()) && u.openConnection() instanceof JarURLConnection j) {
                    File f = new File(j.getJarFileURL().toURI());
                    if (seen.add(f.getAbsolutePath())) scanJar(f, table);
                }
            }
            // Entries of java.class.path not reached above (e.g. jars without a manifest).
            for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
                if (entry.isEmpty()) continue;
                File f = new File(entry).getAbsoluteFile();
                if (f.isDirectory()) scanDir(f.toPath(), table, seen);
                else if (f.isFile() && seen.add(f.getAbsolutePath())) scanJar(f, table);
            }
        } catch (Exception ex) {
            LOGGER.warn("Could not scan the class path for language files", ex);
        }
        LOGGER.debug("Loaded {} en_us translations", table.size());
        return of(table);
    }

    private static void scanDir(Path root, Map<String, String> table, Set<String> seen) throws IOException {
        if (!seen.add(root.toAbsolutePath().normalize().toString())) return;
        Path assets = root.resolve("assets");
        if (!Files.isDirectory(assets)) return;
        try (var namespaces = Files.list(assets)) {
            for (Path ns : (Iterable<Path>) namespaces::iterator) {
                Path lang = ns.resolve("lang").resolve("en_us.json");
                if (Files.isRegularFile(lang)) {
                    try (InputStream in = Files.newInputStream(lang)) {
                        read(in, table);
                    }
                }
            }
        }
    }

    private static void scanJar(File file, Map<String, String> table) {
        try (JarFile jar = new JarFile(file)) {
            for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                JarEntry entry = e.nextElement();
                if (LANG_FILE.matcher(entry.getName()).matches()) {
                    try (InputStream in = jar.getInputStream(entry)) {
                        read(in, table);
                    }
                }
            }
        } catch (IOException ex) {
            LOGGER.debug("Skipping {}: {}", file, ex.toString());
        }
    }

    private static void read(InputStream in, Map<String, String> table) throws IOException {
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject obj = JsonParser.parseReader(r).getAsJsonObject();
            for (Map.Entry<String, JsonElement> en : obj.entrySet()) {
                // Values are kept as written here; the game's loader also rewrites %d and %f style
                // placeholders, including positional ones such as %1$d, to %s.
                if (en.getValue().isJsonPrimitive()) table.put(en.getKey(), en.getValue().getAsString());
            }
        } catch (RuntimeException ex) {
            LOGGER.warn("Unreadable language file: {}", ex.toString());
        }
    }
}
