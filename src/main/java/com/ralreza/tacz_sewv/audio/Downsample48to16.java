package com.ralreza.tacz_sewv.audio;

import java.util.Arrays;

/**
 * Streaming 48 kHz to 16 kHz downsampler: a Blackman-windowed sinc low-pass followed by
 * decimation by 3. Filter history and decimation phase persist across {@link #process} calls.
 * Output is 16-bit little-endian PCM.
 */
public final class Downsample48to16 {
    /** Decimation factor, 48 kHz / 16 kHz. */
    public static final int FACTOR = 3;

    /**
     * An odd count centres the kernel on tap 23, so the filter delays the signal by 23 input
     * samples.
     */
    private static final int TAPS = 47;
    /** FIR cutoff as a fraction of the input rate (7 kHz at 48 kHz). */
    private static final double CUTOFF = 0.14583333333333334;
    private static final double[] KERNEL = kernel();

    private final double[] history = new double[TAPS];
    private int head;
    private int phase;

    private static double[] kernel() {
        double[] k = new double[TAPS];
        int mid = TAPS / 2;
        double sum = 0;
        for (int i = 0; i < TAPS; i++) {
            int n = i - mid;
            // 2 * CUTOFF is the limit of the sinc expression as n approaches 0.
            double sinc = n == 0 ? 2 * CUTOFF : Math.sin(2 * Math.PI * CUTOFF * n) / (Math.PI * n);
            double blackman = 0.42 - 0.5 * Math.cos(2 * Math.PI * i / (TAPS - 1))
                                   + 0.08 * Math.cos(4 * Math.PI * i / (TAPS - 1));
            k[i] = sinc * blackman;
            sum += k[i];
        }
        for (int i = 0; i < TAPS; i++) k[i] /= sum;   // unity DC gain
        return k;
    }

    public void reset() {
        java.util.Arrays.fill(history, 0);
        head = 0;
        phase = 0;
    }

    public byte[] process(short[] in) {
        // At most ceil(len/3) samples are emitted, and len/3 + 1 covers that; e.g. 4 inputs
        // starting at phase 0 emit 2.
        byte[] out = new byte[(in.length / FACTOR + 1) * 2];
        int o = 0;
        for (short s : in) {
            history[head] = s;
            head = (head + 1) % TAPS;
            // An output is produced on the first of every three inputs, and phase carries across
            // calls so chunk boundaries never shift that grid.
            if (phase++ % FACTOR != 0) continue;

            double acc = 0;
            // head now points at the oldest sample, so tap 0 weights the oldest input.
            int idx = head;
            for (int t = 0; t < TAPS; t++) {
                acc += history[idx] * KERNEL[t];
                idx = idx + 1 == TAPS ? 0 : idx + 1;
            }
            int v = (int) Math.round(Math.max(-32768, Math.min(32767, acc)));
            out[o++] = (byte) v;
            out[o++] = (byte) (v >> 8);
        }
        // Reducing phase here keeps it within 0..2 between calls, so it never overflows on long
        // streams.
        phase %= FACTOR;
        return o == out.length ? out : java.util.Arrays.copyOf(out, o);
    }
}
