package com.ralreza.tacz_sewv.compat.vosk;

import java.nio.file.Files;
import java.nio.file.Path;

import org.infinitytwogames.vosklib.VoskManager;
import org.infinitytwogames.vosklib.data.DataLoader;

/**
 * Model setup through VoskLib's own API: download, select, save and load.
 */
final class VoskSetup {

    private VoskSetup() {
    }

    /** A model is selected and its folder exists on disk. */
    static boolean configured() {
        String selected = DataLoader.getSelected();
        Path path = DataLoader.getSelectedPath();
        // A selected name alone is not enough; its folder must also exist on disk.
        return selected != null && !selected.equals("none")
                && path != null && Files.isDirectory(path);
    }

    /** Whether VoskLib already has this model on disk. */
    static boolean downloaded(String model) {
        return DataLoader.isModelDownloaded(model);
    }

    /**
     * Download {@code model}, or use the copy already on disk, then select
     * and load it.
     */
    static void install(String model, String url, Runnable done, Runnable fail) {
        // A model already on disk skips the download and goes straight to select and load.
        if (downloaded(model)) {
            // Loading the model is slow, so it runs on its own thread.
            Thread worker = new Thread(() -> use(model, done, fail), "sewv-voice-setup");
            worker.setDaemon(true);
            worker.start();
            return;
        }
        DataLoader.startDownload(model, url, () -> use(model, done, fail), fail);
    }

    private static void use(String model, Runnable done, Runnable fail) {
        try {
            // Select and save in VoskLib's own config.
            DataLoader.select(model);
            DataLoader.save();
            // Loads the selected model.
            VoskManager.init();
            // A load that leaves no model counts as failure.
            if (VoskManager.getModel() != null) {
                done.run();
            } else {
                fail.run();
            }
        } catch (Throwable t) {
            // Any throwable from selecting, saving or loading ends in fail.
            fail.run();
        }
    }

    static long bytesDone() {
        // Read from VoskLib's download counters.
        return DataLoader.downloadedBytes.get();
    }

    static long bytesTotal() {
        return DataLoader.totalSize.get();
    }
}
