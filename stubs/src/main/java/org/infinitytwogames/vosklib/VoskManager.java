// Stand-in for the VoskLib mod's VoskManager (not served by any registry).
package org.infinitytwogames.vosklib;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Nullable;

import org.infinitytwogames.vosklib.data.DataLoader;
import org.vosk.Model;

/** Holds the loaded Vosk model: the selected model's folder, loaded by {@link #init()}. */
public final class VoskManager {
    @Nullable private static Model model;

    private VoskManager() {}

    /** (Re)loads the selected model; leaves none loaded when nothing usable is selected. */
    public static synchronized void init() {
        if (model != null) {
            model.close();
            model = null;
        }
        Path path = DataLoader.getSelectedPath();
        if (path == null || !Files.isDirectory(path)) return;
        try {
            model = new Model(path.toString());
        } catch (IOException | RuntimeException | UnsatisfiedLinkError e) {
            model = null;
        }
    }

    @Nullable
    public static synchronized Model getModel() {
        return model;
    }
}
