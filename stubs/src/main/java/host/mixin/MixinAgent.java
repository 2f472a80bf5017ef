// Stand-in for the mod loader's mixin loading (Forge 1.20.1 loader with sponge-mixin; not served by any registry).
package host.mixin;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Java agent ({@code -javaagent:stubs.jar}) that applies the mixin configs of the mods on the
 * class path: every {@code META-INF/mods.toml} found names its configs in
 * {@code [[mixins]] config = "..."}. A config that is missing, or a class the mixins fail to
 * transform, stops the JVM with exit code 1 after printing why.
 */
public final class MixinAgent {

    private static final String[] SKIP = {
            "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/",
            "host/mixin/", "org/junit/", "org/apache/maven/", "com/electronwill/", "org/slf4j/",
            "com/google/", "it/unimi/"
    };

    private MixinAgent() {}

    public static void premain(String args, Instrumentation inst) {
        try {
            List<String> configs = findConfigs();
            if (System.getProperty("mixin.service") == null) {
                System.setProperty("mixin.service", HostMixinService.class.getName());
            }
            MixinBootstrap.init();
            for (String config : configs) {
                Mixins.addConfiguration(config);
            }
            // The host runs the client and its integrated server in one JVM, as single player.
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            gotoPhase(MixinEnvironment.Phase.INIT);
            gotoPhase(MixinEnvironment.Phase.DEFAULT);
            IMixinTransformer transformer = HostMixinService.createTransformer();
            inst.addTransformer(new Transformer(transformer));
        } catch (Throwable t) {
            fail("mixin bootstrap failed", t);
        }
    }

    /** Config names from the {@code mixins} list of every mods.toml on the class path. */
    static List<String> findConfigs() throws Exception {
        ClassLoader cl = HostMixinService.loader();
        Set<String> configs = new LinkedHashSet<>();
        Enumeration<URL> tomls = cl.getResources("META-INF/mods.toml");
        while (tomls.hasMoreElements()) {
            URL url = tomls.nextElement();
            Config toml;
            try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                toml = new TomlParser().parse(r);
            }
            List<Config> mixins = toml.get("mixins");
            if (mixins == null) continue;
            for (Config entry : mixins) {
                String name = entry.get("config");
                if (name == null) throw new IllegalStateException(url + ": [[mixins]] entry without config");
                if (cl.getResource(name) == null) {
                    throw new IllegalStateException(url + ": mixin config " + name + " is not on the class path");
                }
                configs.add(name);
            }
        }
        return new ArrayList<>(configs);
    }

    private static void gotoPhase(MixinEnvironment.Phase phase) throws Exception {
        Method m = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        m.setAccessible(true);
        m.invoke(null, phase);
    }

    /** Prints the cause and stops the JVM (the JVM swallows what a transformer throws). */
    static void fail(String what, Throwable t) {
        System.out.flush();
        System.err.flush();
        // Straight to the process's standard error: a test runner's captured System.err would
        // be lost with the halt.
        PrintStream err = new PrintStream(new FileOutputStream(FileDescriptor.err), true);
        err.println("[mixin] FATAL: " + what);
        t.printStackTrace(err);
        err.flush();
        Runtime.getRuntime().halt(1);
    }

    private static final class Transformer implements ClassFileTransformer {
        private final IMixinTransformer mixins;

        Transformer(IMixinTransformer mixins) { this.mixins = mixins; }

        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                                ProtectionDomain domain, byte[] bytes) {
            if (loader == null || className == null || redefined != null) return null;
            for (String prefix : SKIP) {
                if (className.startsWith(prefix)) return null;
            }
            try {
                String name = className.replace('/', '.');
                byte[] out = mixins.transformClassBytes(name, name, bytes);
                return out == bytes ? null : out;
            } catch (Throwable t) {
                fail("mixins failed to apply to " + className, t);
                return null;
            }
        }
    }
}
