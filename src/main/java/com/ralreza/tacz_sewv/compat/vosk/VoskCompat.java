package com.ralreza.tacz_sewv.compat.vosk;

import com.ralreza.tacz_sewv.TaczSewv;
import com.ralreza.tacz_sewv.client.voice.MicSource;

import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * The one door in front of the VoskLib mod.
 *
 * Classes that name VoskLib are reached only after {@link #present()} says
 * yes, so without VoskLib they are never loaded.
 */
public final class VoskCompat {

    public static final String MOD_ID = "vosklib";

    private VoskCompat() {
    }

    public static boolean present() {
        // The null check lets this be called before the mod list exists.
        return ModList.get() != null && ModList.get().isLoaded(MOD_ID);
    }

    /** Creates {@code config/vosk} if it does not exist yet. */
    public static void ensureModelDir() {
        try {
            // An existing directory is not an error; any other failure is only logged.
            Files.createDirectories(FMLPaths.CONFIGDIR.get().resolve("vosk"));
        } catch (IOException e) {
            TaczSewv.LOGGER.warn("Voice orders: could not create config/vosk", e);
        }
    }

    /** The model VoskLib has selected, or {@code null}. */
    @Nullable
    public static String modelName() {
        // VoiceSession, which names VoskLib classes, is loaded only behind this check.
        return present() ? VoiceSession.modelName() : null;
    }

    public static boolean configured() {
        return present() && VoskSetup.configured();
    }

    /**
     * Download the named model if needed, select it in VoskLib, and load it.
     * Callbacks land off the render thread.
     */
    public static void install(String model, String url, Runnable done, Runnable fail) {
        // Without VoskLib, fail runs at once on the calling thread.
        if (present()) { VoskSetup.install(model, url, done, fail); } else { fail.run(); }
    }

    /** {downloaded, total} -- {0, 0} when VoskLib is absent. */
    public static long[] progress() {
        // The two counters are read one after another, so the pair may not be from the same
        // instant. A new array is returned each call.
        return present()
                ? new long[]{VoskSetup.bytesDone(), VoskSetup.bytesTotal()}
                : new long[]{0, 0};
    }

    public static boolean active() {
        // Always false without VoskLib, so callers need no check of their own.
        return present() && VoiceSession.active();
    }

    /** Microphone open and the recognizer listening. */
    public static boolean listening() {
        return present() && VoiceSession.listening();
    }

    public static String partial() {
        return present() ? VoiceSession.partial() : "";
    }

    /**
     * Drives the voice session.
     *
     * @param grammar       the recognizer grammar, built by the caller
     * @param minConfidence per-word threshold; words below it are dropped
     * @param mic           opens the capture for each session
     */
    public static void tick(boolean keyDown, String grammar, float minConfidence,
                            Supplier<MicSource> mic) {
        // Without VoskLib nothing happens: no session, no microphone, no callbacks.
        if (present()) VoiceSession.tick(keyDown, grammar, minConfidence, mic);
    }
}
