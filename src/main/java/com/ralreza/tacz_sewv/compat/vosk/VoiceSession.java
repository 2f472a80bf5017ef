package com.ralreza.tacz_sewv.compat.vosk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralreza.tacz_sewv.TaczSewv;
import com.ralreza.tacz_sewv.client.voice.MicSource;
import com.ralreza.tacz_sewv.client.voice.VoiceOrders;
import com.ralreza.tacz_sewv.client.voice.VoskJson;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;

import org.infinitytwogames.vosklib.VoskManager;
import org.infinitytwogames.vosklib.data.DataLoader;
import org.vosk.Model;
import org.vosk.Recognizer;

/**
 * Listens while the order key is held, and decodes after it is released.
 *
 * The microphone is opened when the key goes down and closed a short tail
 * after release or when the session runs too long. Model loading, recognizer
 * setup and decoding run on a worker thread; results and notices are handed
 * back to the client thread.
 */
final class VoiceSession {

    /** How long capture continues after the key is released. */
    private static final long TAIL_MS = 250;
    /** Longest a single session may listen. */
    private static final long MAX_MS = 8_000;
    private static final float SAMPLE_RATE = 16_000f;

    /**
     * IDLE to OPENING (client thread), OPENING to LISTENING (worker), LISTENING to CLOSING (client
     * thread), and back to IDLE (worker).
     */
    private enum Phase { IDLE, OPENING, LISTENING, CLOSING }

    /**
     * Guards the recognizer, HEARD, RAW, peak, bytes, frames and minConfidence. These are shared
     * between the microphone thread in feed and the worker.
     */
    private static final Object LOCK = new Object();
    /**
     * One thread, so a close queued after an open always runs after it. Daemon, so it never keeps
     * the game from exiting.
     */
    private static final ExecutorService WORKER =
            Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "sewv-voice");
                t.setDaemon(true);
                return t;
            });

    private static volatile Phase phase = Phase.IDLE;
    /** Live partial text of the current session. */
    private static volatile String partial = "";

    /** Accepted words only (below the confidence threshold they are dropped). */
    private static final StringBuilder HEARD = new StringBuilder();
    /** Every word with its confidence, for the log. */
    private static final StringBuilder RAW = new StringBuilder();
    /** Sessions whose peak sample stays below this count as silent. */
    private static final int SILENT_PEAK = 0x21;

    private static Recognizer recognizer;
    private static int peak;
    private static long bytes;
    private static String source = "";
    private static String recognizerGrammar;
    private static Model recognizerModel;
    private static float minConfidence;
    private static int frames;
    private static volatile MicSource mic;
    private static long startedAt;
    private static long releasedAt;
    /** Set when a session ended while the key may still be held; cleared once the key is up. */
    private static volatile boolean needsRelease;

    private VoiceSession() {
    }

    static boolean active() {
        return phase != Phase.IDLE;
    }

    /** The selected model, or {@code null} when none is selected. */
    static String modelName() {
        String name = DataLoader.getSelected();
        // VoskLib's "none" means no selection.
        return name == null || name.equals("none") ? null : name;
    }

    static boolean listening() {
        return phase == Phase.LISTENING;
    }

    /** Live words in the current session. */
    static String partial() {
        return partial;
    }

    /**
     * One step of the capture: open the microphone when the key goes down,
     * keep it open for the tail after release, then close it and decode.
     *
     * @param keyDown        push-to-talk state this step
     * @param grammar        the current order's grammar
     * @param minConfidence  per-word threshold
     * @param micFactory     opens the microphone to use for this session
     */
    static void tick(boolean keyDown, String grammar, float minConfidence, Supplier<MicSource> micFactory) {
        long now = System.currentTimeMillis();
        // Any tick with the key up lifts the block set after a failed or over-long session.
        if (!keyDown) needsRelease = false;
        switch (phase) {
            case IDLE -> {
                if (keyDown && !needsRelease) open(grammar, minConfidence, micFactory, now);
            }
            // CLOSING waits for the worker to set IDLE; ticks change nothing meanwhile.
            default -> {}
            case OPENING, LISTENING -> {
                // The tail starts when the key is released; pressing again resets it.
                if (keyDown) {
                    releasedAt = 0;
                } else if (releasedAt == 0) {
                    releasedAt = now;
                }
                boolean tailDone = releasedAt != 0 && now - releasedAt >= TAIL_MS;
                boolean tooLong = now - startedAt >= MAX_MS;
                // Only a listening session closes. While OPENING the timers keep running, and the
                // close happens on the first tick after the worker reaches LISTENING. MAX_MS
                // counts from the key press, including setup time.
                if (phase == Phase.LISTENING && (tailDone || tooLong)) {
                    // A key still held past the limit must be released before a new session opens.
                    if (tooLong && keyDown) needsRelease = true;
                    close();
                }
            }
        }
    }

    /** Key went down: claim the session now, set up the recognizer and microphone on the worker. */
    private static void open(String grammar, float minConf, Supplier<MicSource> micFactory, long now) {
        // Claimed on the client thread before queuing, so the next tick cannot start a second
        // open.
        phase = Phase.OPENING;
        startedAt = now;
        releasedAt = 0;
        partial = "";
        WORKER.execute(() -> {
            try {
                Model model = VoskManager.getModel();
                if (model == null) {
                    // Loads the selected model when none is loaded yet.
                    VoskManager.init();
                    model = VoskManager.getModel();
                }
                if (model == null) {
                    notice(VoiceOrders.Notice.NO_MODEL);
                    // A held key must be released before retrying, so a failure is not repeated
                    // every tick.
                    needsRelease = true;
                    phase = Phase.IDLE;
                    return;
                }
                synchronized (LOCK) {
                    // The recognizer is rebuilt only when the grammar or the model object changes;
                    // otherwise it is reset and reused.
                    if (recognizer == null || !grammar.equals(recognizerGrammar)
                            || model != recognizerModel) {
                        if (recognizer != null) recognizer.close();
                        // Grammar-constrained recognizer, with per-word results.
                        recognizer = new Recognizer(model, SAMPLE_RATE, grammar);
                        recognizer.setWords(true);
                        recognizerGrammar = grammar;
                        recognizerModel = model;
                    } else {
                        recognizer.reset();
                    }
                    HEARD.setLength(0);
                    RAW.setLength(0);
                    frames = 0;
                    peak = 0;
                    bytes = 0;
                    minConfidence = minConf;
                }
                // Started outside LOCK, because the source may call feed, which takes LOCK, as
                // soon as it starts.
                MicSource opened = micFactory.get();
                if (!opened.start(VoiceSession::feed)) {
                    notice(VoiceOrders.Notice.NO_MIC);
                    needsRelease = true;
                    phase = Phase.IDLE;
                    return;
                }
                source = opened.describe();
                // Set only after start succeeds; close stops whatever is stored here.
                mic = opened;
                phase = Phase.LISTENING;
            } catch (Throwable t) {
                TaczSewv.LOGGER.warn("Voice orders: recognizer setup failed", t);
                notice(VoiceOrders.Notice.FAILED);
                needsRelease = true;
                phase = Phase.IDLE;
            }
        });
    }

    /**
     * Called by the microphone source with 16 kHz 16-bit little-endian PCM.
     * Tracks the peak level and feeds the recognizer; every second frame
     * without a final result refreshes the partial text.
     */
    private static void feed(byte[] pcm, int length) {
        synchronized (LOCK) {
            if (recognizer == null) return;
            bytes += length;
            // The lower byte is taken unsigned.
            for (int i = 0; i + 1 < length; i += 2) {
                // High byte sign-extended by the shift, then cast to short. Bytes 0x34, 0x12 give
                // 4660; bytes 0x00, 0x80 give -32768, and abs on the widened int gives 32768, the
                // highest peak.
                int v = Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)));
                if (v > peak) peak = v;
            }
            if (recognizer.acceptWaveForm(pcm, length)) {
                append(recognizer.getResult());
            } else if (++frames % 2 == 0) {
                // Accepted words so far, then the recognizer's unfiltered partial for the current
                // utterance.
                partial = (HEARD + " " + field(recognizer.getPartialResult(), "partial")).trim();
            }
            return;
        }
    }

    private static void close() {
        phase = Phase.CLOSING;
        var opened = mic;
        mic = null;
        // An array, so the worker lambda can set it.
        final boolean[] silent = {false};
        WORKER.execute(() -> {
            String text = "";
            String from = source;
            try {
                // The microphone stops before the final result is taken, so no frame is fed after
                // it.
                if (opened != null) opened.stop();
                synchronized (LOCK) {
                    if (recognizer != null) {
                        append(recognizer.getFinalResult());
                    }
                    text = HEARD.toString().trim();
                    HEARD.setLength(0);
                    // 33 is about -59.9 dBFS (20 * log10(33 / 32768)).
                    silent[0] = peak < SILENT_PEAK;
                    // Log the source, the peak level in dBFS and every word with its confidence.
                    double db = peak == 0 ? Double.NEGATIVE_INFINITY
                            : 20 * Math.log10(peak / 32768.0);
                    // 16 kHz at 2 bytes per sample is 32 bytes per ms; 64000 bytes log as 2000 ms.
                    TaczSewv.LOGGER.info("Voice orders: {} ms from {}, peak {} dBFS, words [{}], kept '{}'",
                            bytes / 32, from, String.format(Locale.ROOT, "%.1f", db),
                            RAW.toString().trim(), text);
                    RAW.setLength(0);
                }
            } catch (Throwable t) {
                TaczSewv.LOGGER.warn("Voice orders: decode failed", t);
            } finally {
                partial = "";
                // Back to IDLE even if stopping or decoding threw, so the next key press can open
                // a session.
                phase = Phase.IDLE;
            }
            String heard = text;
            boolean quiet = silent[0];
            // Runs on the client thread even when nothing was heard. Phase is already IDLE, so a
            // new session may be opening by then.
            Minecraft.m_91087_().execute(() -> VoiceOrders.onHeard(heard, from, quiet));
        });
    }

    /**
     * One Vosk result: words at or above the confidence threshold go to
     * {@code HEARD}, every word with its confidence goes to {@code RAW}.
     */
    private static void append(String json) {
        try {
            var fixedJson = VoskJson.fixDecimals(json);
            var object = JsonParser.parseString(fixedJson).getAsJsonObject();
            var accepted = new StringBuilder();
            if (object.has("result")) {
                for (var element : object.getAsJsonArray("result")) {
                    var word = element.getAsJsonObject();
                    float conf = word.get("conf").getAsFloat();
                    String text = word.get("word").getAsString();
                    RAW.append(text).append('(').append(String.format(Locale.ROOT, "%.2f", conf))
                            .append(") ");
                    // The threshold is inclusive.
                    if (conf >= minConfidence) {
                        accepted.append(text).append(' ');
                    }
                }
            } else if (object.has("text")) {
                // Without per-word results the whole text is kept unfiltered.
                accepted.append(object.get("text").getAsString());
            }
            String s = accepted.toString().trim();
            // HEARD changes only after the whole result parsed. An unreadable result leaves it
            // untouched, though RAW may already hold some of its words.
            if (!s.isEmpty()) HEARD.append(s).append(' ');
        } catch (Exception e) {
            TaczSewv.LOGGER.warn("Voice orders: unreadable recognizer result {}",
                    json.replace('\n', ' '));
        }
    }

    /**
     * Returns an empty string for a missing key or unparsable JSON.
     */
    private static String field(String json, String key) {
        try {
            var object = JsonParser.parseString(json).getAsJsonObject();
            return object.has(key) ? object.get(key).getAsString() : "";
        } catch (Exception e) {
            return "";
        }
    }

    private static void notice(VoiceOrders.Notice notice) {
        Minecraft.m_91087_().execute(() -> VoiceOrders.onNotice(notice));
    }
}
