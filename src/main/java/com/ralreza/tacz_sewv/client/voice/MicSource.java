package com.ralreza.tacz_sewv.client.voice;

/**
 * Where the captured audio comes from -- and owns the device while it does. Audio is delivered to a {@link Sink} as 16 kHz
 * 16-bit mono little-endian PCM.
 */
public interface MicSource {
	/** Audio in: a buffer, and how many of its bytes are valid. */
	@FunctionalInterface
	interface Sink {
		/**
		 * Bytes past lengthBytes are stale. JavaSoundMic reuses the buffer for its next call, so
		 * copy what must outlive this one.
		 */
		void accept(byte[] pcm16le, int lengthBytes);
	}

	/**
	 * Open the device and start sending audio to {@code sink}. Returns false when it could not be opened.
	 */
	boolean start(Sink sink);

	/** Stop and release the device. */
	void stop();

	/** What is being recorded from, for the log. */
	String describe();
}
