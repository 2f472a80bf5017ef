// Stand-in for the mod launcher's sponge-mixin service (Forge 1.20.1 loader; not served by any registry).
package host.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

/**
 * The mixin service of the stand-in host: classes and their bytes come from the class loader
 * the game runs in (the system class loader, which also holds the mod), one JVM, no other
 * class transformers.
 */
public final class HostMixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {

    private static volatile IMixinTransformerFactory transformerFactory;
    private final IContainerHandle primary = new ContainerHandleVirtual("host");

    static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : ClassLoader.getSystemClassLoader();
    }

    /** The transformer, made once from the factory Mixin offered while bootstrapping. */
    static IMixinTransformer createTransformer() {
        if (transformerFactory == null) throw new IllegalStateException("Mixin offered no transformer factory");
        return transformerFactory.createTransformer();
    }

    @Override public String getName() { return "StandInHost"; }
    @Override public boolean isValid() { return true; }

    @Override
    public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory f) transformerFactory = f;
        super.offer(internal);
    }

    @Override public MixinEnvironment.CompatibilityLevel getMinCompatibilityLevel() { return MixinEnvironment.CompatibilityLevel.JAVA_8; }
    @Override public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() { return MixinEnvironment.CompatibilityLevel.JAVA_17; }

    @Override public IClassProvider getClassProvider() { return this; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return null; }
    @Override public IMixinAuditTrail getAuditTrail() { return null; }
    @Override public Collection<String> getPlatformAgents() { return List.of(); }
    @Override public IContainerHandle getPrimaryContainer() { return primary; }

    @Override
    public InputStream getResourceAsStream(String name) {
        return loader().getResourceAsStream(name);
    }

    /** Warnings and errors go to standard error (Mixin's default logger drops them). */
    @Override
    protected ILogger createLogger(String name) {
        return new Logger(name);
    }

    // ---- IClassProvider

    @Override public URL[] getClassPath() { return new URL[0]; }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return Class.forName(name, true, loader());
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, loader());
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, HostMixinService.class.getClassLoader());
    }

    // ---- IClassBytecodeProvider

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    /**
     * The runTransformers flag is ignored in this stub: the bytes are read as they are stored on
     * the class path, whereas the mixin interface asks for other class transformers to be applied
     * first when it is true.
     */
    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
        String path = name.replace('.', '/') + ".class";
        InputStream found = loader().getResourceAsStream(path);
        if (found == null) found = ClassLoader.getSystemResourceAsStream(path);
        if (found == null) throw new ClassNotFoundException(name);
        byte[] bytes;
        try (InputStream in = found) {
            bytes = in.readAllBytes();
        }
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, readerFlags);
        return node;
    }

    /**
     * Mixin's log: WARN and worse to standard error, the rest only with -Dmixin.debug=true.
     * An error, or a missing target class of a mixin, stops the JVM like a failed transform.
     */
    static final class Logger extends LoggerAdapterAbstract {
        private static final boolean DEBUG = Boolean.getBoolean("mixin.debug");

        Logger(String id) { super(id); }

        @Override public String getType() { return "StandInHost"; }

        private PrintStream out(Level level) {
            if (level.ordinal() <= Level.WARN.ordinal()) return System.err;
            return DEBUG ? System.out : null;
        }

        @Override
        public void catching(Level level, Throwable t) {
            log(level, "Catching " + t, t);
        }

        @Override
        public void log(Level level, String message, Object... params) {
            PrintStream out = out(level);
            if (out == null) return;
            FormattedMessage m = new FormattedMessage(message, params);
            out.println("[" + getId() + "/" + level + "] " + m.getMessage());
            if (m.hasThrowable()) m.getThrowable().printStackTrace(out);
            // A non-@Pseudo mixin whose target class is absent would silently do nothing.
            boolean missingTarget = message.startsWith("@Mixin target ") && message.contains("was not found");
            if (missingTarget || level.ordinal() <= Level.ERROR.ordinal()) {
                MixinAgent.fail(m.getMessage(), m.hasThrowable() ? m.getThrowable() : new IllegalStateException(m.getMessage()));
            }
        }

        @Override
        public void log(Level level, String message, Throwable t) {
            PrintStream out = out(level);
            if (out == null) return;
            out.println("[" + getId() + "/" + level + "] " + message);
            if (t != null) t.printStackTrace(out);
            if (level.ordinal() <= Level.ERROR.ordinal()) {
                MixinAgent.fail(message, t != null ? t : new IllegalStateException(message));
            }
        }

        @Override
        public <T extends Throwable> T throwing(T t) {
            log(Level.WARN, "Throwing " + t, t);
            return t;
        }
    }
}
