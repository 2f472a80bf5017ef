package com.ralreza.tacz_sewv.client.voice;

/**
 * A live read of the capture device's level, from its own {@link JavaSoundMic} that streams nowhere but into the level.
 */
public final class MicLevelTest {
	/** Per-callback decay, so the level falls smoothly instead of flickering. */
	private static final float DECAY = 0.92f;

	private JavaSoundMic mic;
	private volatile float level;
	private volatile boolean opened;

	/** Start reading the named device ({@code ""} = the system default). */
	public void start(String device) {
		// Any earlier device is released first, so only one test mic is ever open.
		stop();
		level = 0;
		mic = new JavaSoundMic(device);
		opened = mic.start((pcm, length) -> {
			int peak = 0;
			for (int i = 0; i + 1 < length; i += 2) {
				// Little-endian: the low byte is masked unsigned and the high byte keeps its sign.
				// The short cast restores the signed sample.
				int v = Math.abs((short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8)));
				if (v > peak) peak = v;
			}
			// The peak rises at once, and otherwise falls 8% per callback.
			level = Math.max(peak / 32768f, level * DECAY);
		});
		if (!opened) mic = null;
	}

	public void stop() {
		if (mic != null) mic.stop();
		mic = null;
		opened = false;
	}

	/**
	 * The current level, 0..1, on a log scale.
	 */
	public float level() {
		float l = level;
		// 0.001 is -60 dB and maps to 0. For example, a peak of 0.01 gives 1 + (-2)/3 ≈ 0.33.
		if (l <= 0.001f) return 0;
		// Map -60 dB .. 0 dB onto 0..1.
		return Math.min(1f, (float) (1.0 + Math.log10(l) / 3.0));
	}

	public boolean opened() {
		return opened;
	}
}
