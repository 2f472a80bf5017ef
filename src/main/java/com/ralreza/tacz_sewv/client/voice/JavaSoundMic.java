package com.ralreza.tacz_sewv.client.voice;

import com.ralreza.tacz_sewv.TaczSewv;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

/**
 * Microphone capture via plain {@code javax.sound}: opens the configured capture device, or the system default, and streams
 * its PCM to a {@link Sink} from a daemon thread.
 */
public final class JavaSoundMic implements MicSource {
	/** The capture line wanted: 16 kHz, 16-bit, mono, little-endian. */
	private static final DataLine.Info LINE =
			new DataLine.Info(TargetDataLine.class, new AudioFormat(16000, 16, 1, true, false));

	/**
	 * Shared by all instances, so the device list is logged only on the first open by any of them.
	 */
	private static boolean listed;

	private final String wanted;
	private String device = "default";

	public JavaSoundMic(String wanted) {
		// Null and blank both end up empty, which means the system default; open() matches the
		// lower-cased text as a substring.
		this.wanted = wanted == null ? "" : wanted.trim().toLowerCase(Locale.ROOT);
	}

	/** The capture devices found on this machine, as {@code name | description}. */
	public static List<String> devices() {
		List<String> out = new ArrayList<>();
		for (Mixer.Info m : AudioSystem.getMixerInfo()) {
			if (AudioSystem.getMixer(m).isLineSupported(LINE)) out.add(m.getName() + " | " + m.getDescription());
		}
		return out;
	}

	/** The short names of the capture devices found on this machine. */
	public static List<String> deviceNames() {
		List<String> out = new ArrayList<>();
		for (Mixer.Info m : AudioSystem.getMixerInfo()) {
			if (AudioSystem.getMixer(m).isLineSupported(LINE)) out.add(m.getName());
		}
		return out;
	}

	/** The configured device, or the system default when it is empty or not found. */
	private TargetDataLine open() throws Exception {
		if (!listed) {
			listed = true;
			TaczSewv.LOGGER.info("Voice orders: capture devices {}", devices());
		}
		if (!wanted.isEmpty()) {
			for (Mixer.Info m : AudioSystem.getMixerInfo()) {
				String name = (m.getName() + " " + m.getDescription()).toLowerCase(Locale.ROOT);
				Mixer mixer = AudioSystem.getMixer(m);
				// The first mixer whose lower-cased name and description contain the text, and
				// that supports the line, wins. For example, "usb" matches any such mixer
				// mentioning it.
				if (name.contains(wanted) && mixer.isLineSupported(LINE)) {
					device = m.getName();
					return (TargetDataLine) mixer.getLine(LINE);
				}
			}
			TaczSewv.LOGGER.warn("Voice orders: no capture device matches '{}', using the default", wanted);
		}
		device = "default";
		return AudioSystem.getTargetDataLine(FORMAT);
	}

	@Override
	public String describe() {
		return device;
	}

	private static final AudioFormat FORMAT = new AudioFormat(16000, 16, 1, true, false);

	/** 100 ms of audio -- what one {@link Sink} call carries. */
	private static final int CHUNK = 3200;

	private volatile boolean running;
	private TargetDataLine line;
	private Thread reader;

	@Override
	public boolean start(Sink sink) {
		try {
			line = open();
			// The line buffer is CHUNK * 4 = 12800 bytes, 400 ms of audio, which gives the reader
			// a few chunks of slack.
			line.open(FORMAT, CHUNK * 4);
			line.start();
		} catch (Exception e) {
			TaczSewv.LOGGER.warn("Voice orders: could not open capture device {}", device, e);
			line = null;
			return false;
		}
		running = true;
		// The thread keeps its own reference, so stop() clearing the field does not touch a read
		// in progress.
		TargetDataLine l = line;
		reader = new Thread(() -> {
			byte[] buf = new byte[CHUNK];
			while (running) {
				// The same buffer is handed to the sink on every call. A sink must copy whatever
				// it keeps past the call.
				int n = l.read(buf, 0, buf.length);
				if (n > 0) sink.accept(buf, n);
			}
		}, "sewv-voice-mic");
		reader.setDaemon(true);
		reader.start();
		return true;
	}

	@Override
	public void stop() {
		running = false;
		TargetDataLine l = line;
		if (l == null) return;
		// Stopping the line lets a blocked read return, so the reader sees running is false before
		// the join gives up.
		l.stop();
		try {
			reader.join(500);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Closed only after the wait, so a reader that ends in time never reads from a closed
		// line.
		l.close();
		line = null;
	}
}
