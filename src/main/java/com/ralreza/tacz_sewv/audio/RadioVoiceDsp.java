package com.ralreza.tacz_sewv.audio;

import java.util.Arrays;

/**
 * Sample-by-sample radio voice processor.
 *
 * <p>Modulation sources are smooth (smoothstep-interpolated, LFO-like), and every
 * random event probability is rate-compensated (expected events per second) so the
 * effect sounds the same at any sample rate or block size.
 */
public final class RadioVoiceDsp {
    public static final int DEFAULT_RATE = 48_000;

    // The rate is injectable so callers can build an engine for any rate.
    private final double sr;

    // ── Motor speaker: band limits ───────────────────────────────────
    private static final double HPF = 330.0;
    private static final double LPF = 3000.0;

    // ── Motor speaker voice-coil resonances ──────────────────────────
    private static final double RESONANCE = 0.4;     // resonance strength; >1 = boomier coils
    private static final double DRIVE = 2.2; // >1 = heavier clip

    // ── Power amp: clipping + dynamic compression ────────────────────
    private static final double CLIP = 0.1;
    private static final double RATIO = 5.0;

    // ── Radio system ─────────────────────────────────────────────────
    private static final double THRESHOLD = -24.0;

    // BROKEN COMMS: burst drive surges
    private static final double BROKEN = 0.1;

    // ── CONTACT MOTION FLUTTER ───────────────────────────────────────
    private static final double FLUTTER = 0.2;

    // ── CONTACT NOISE ────────────────────────────────────────────────
    private static final double NOISE_DB = -46.0;

    // ── AGC PUMPING ──────────────────────────────────────────────────
    private static final double AGC_PUMP = 0.2;

    // ── NOISE GATE ───────────────────────────────────────────────────
    private static final double GATE_RANGE = 30.0;  // gate opening range below the tracked level (dB)
    private static final double GATE_FLOOR = undb(-50.0);

    private static final double NOISE_BASE = undb(NOISE_DB);
    // Flush-to-zero guard for the denormal trick: the 1e-18 dither flips sign every sample
    // (see below), which keeps the recursive filter states out of the subnormal range.

    private static final double DENORMAL_GUARD = 1e-18;

    // Output ceiling ≈ -0.5 dBFS.
    private static final double CEILING = undb(-0.5);

    // --- reference-rate constants for the rate-aware noise normalisation ---
    // The contact-noise level is tuned at a 22.05 kHz reference rate; at other
    // rates it is scaled by sqrt(actual/reference).

    private static final double REFERENCE_RATE = 22_050; // reference stream rate the noise was tuned against

    private final long seed;
    private Rng rng;

    // --- seed-derived voice parameters ---
    private final double[][] resonances = new double[4][3]; // {freq, gain dB, Q} per coil resonance
    private final double combDelay;                          // comb delay in samples
    private final double amHz;                               // AM tone frequency

    // --- smooth (LFO-like) noise sources ---
    private Smooth lfoSlow, lfoFast; // flutter wow + drift
    private Smooth burstLfo;            // BROKEN burst occurrence window
    private Smooth amLfo;               // slow AM depth modulation
    private Smooth noiseModSlow, noiseModFast; // contact-noise amplitude modulation

    // --- deterministic ops (per-sample recursive filters) ---
    private double dcX, dcY;
    private double guard = DENORMAL_GUARD;

    // --- delay lines (power-of-two sizes, indexed by mask) ---
    private final double[] flutterBuf = new double[1024];
    private int flutterPos;
    private final double[] combBuf = new double[512];
    private int combPos;

    // --- stateful sub-blocks (state initialised in reset() against the current rate) ---
    private Chain band;            // motor-speaker voice band → detector
    private Chain speaker, distortFilters, post; // speaker colouring, amp filtering, post EQ
    private Chain noiseBand, limitFilters, crackleBand; // contact noise
    private Follower norm1, norm2, norm3; // per-stage level normalisation
    private double amCos, amSin;
    private int fadeLeft, fadeLen, dropLeft, dropLen;
    private double fadeDepth;

    // --- rate-compensated precomputation / per-block coefficients ---
    private final double noiseGain;               // contact-noise amplitude scale (rate-aware)
    private final double amRotSin, amRotCos;      // AM phasor rotation (fixed Hz)
    private final int compHop;                    // compressor envelope decimation hop
    private final int gateHop;                    // gate envelope decimation hop
    private final double compMsqCoef;             // compressor mean-square smoother
    private final double gateMsqCoef;             // gate mean-square smoother
    private final double compAtt, compRel;        // compressor gain-reduction ballistics
    private final double gateAtt, gateRel;        // gate envelope ballistics
    private final double refDecayComp, refDecayGate; // slow noise-floor tracking (dB/hop)
    private final int gateHoldHops;               // gate release hold (~45 ms)

    // --- compressor state (levels smoothed in dB, gain stepped per hop) ---
    private double compMsq, compRef;
    private double compGr, compGain, compGainStep;
    private int compCount;

    // --- gate state ---
    private double gateMsq, gateRef, gateEnv, gateGain, gateGainStep;
    private int gateCount, gateHold;

    public RadioVoiceDsp(long seed) {
        this(seed, DEFAULT_RATE);
    }

    /**
     * Every filter corner must sit below half the rate; the highest is 3450 Hz, so the rate must
     * exceed 6900 Hz.
     */
    public RadioVoiceDsp(long seed, double sampleRate) {
        this.sr = sampleRate;
        this.seed = seed;
        // construction-time draws: a separate sub-stream so the per-sample rng replays
        // identically after reset()
        Rng construct = new Rng(seed ^ 0x5EEDL);
        // Motor-speaker voice coils: 4 random peaking resonances (650–2500 Hz,
        // -7…+9 dB scaled by RESONANCE), with high Q (3–9).
        for (double[] r : resonances) {
            r[0] = construct.uniform(650, 2500); // freq
            r[1] = construct.uniform(-7, 9) * RESONANCE;  // gain
            r[2] = construct.uniform(3, 9);               // Q (sharpness)
        }
        combDelay = construct.uniform(0.0004, 0.0009) * sampleRate; // 0.4–0.9 ms
        amHz = construct.uniform(30.0, 60.0);
        // AM tone synthesized as a rotating phasor (no per-sample transcendentals).
        amRotSin = Math.sin(2 * Math.PI * amHz / sampleRate);
        amRotCos = Math.cos(2 * Math.PI * amHz / sampleRate);
        // Envelope decimation hops (in samples).
        compHop = 16;
        gateHop = 32;
        double compFs = sampleRate / compHop;
        double gateFs = sampleRate / gateHop;
        // These smoothers update every sample and so use the full rate; the ballistics below
        // update once per hop and use the hop rate.
        compMsqCoef = Math.exp(-1.0 / (0.002 * sampleRate));
        gateMsqCoef = Math.exp(-1.0 / (0.010 * sampleRate));
        // Ballistics run at the hop rate; the gain is interpolated across each hop.
        compAtt = coef(2.0, compFs);
        compRel = coef(60.0, compFs);
        gateAtt = coef(1.5, gateFs);
        gateRel = coef(60.0, gateFs);
        // Slow noise-floor ≈6 dB/s → dB decay per hop.
        refDecayComp = 6.0 * compHop / sampleRate;
        refDecayGate = 6.0 * gateHop / sampleRate;
        // At 48 kHz the gate hop rate is 1500 Hz, so the hold is ceil(67.5) = 68 hops.
        gateHoldHops = (int) Math.ceil(0.045 * gateFs);
        // Reference-rate normalisation: scale the noise so its
        // in-band energy stays the same at any sample rate.
        noiseGain = Math.sqrt(sampleRate / REFERENCE_RATE);
        reset();
    }

    /** Rewinds every random source and all filter/LFO states. */
    public void reset() {
        // Rebuilding the rng and the Smooth sources, which draw their first nodes lazily, makes
        // output after reset replay exactly; seed-derived resonances and delays are final and
        // kept.
        rng = new Rng(seed);
        dcX = dcY = 0;
        guard = DENORMAL_GUARD;
        Arrays.fill(flutterBuf, 0.0);
        Arrays.fill(combBuf, 0.0);
        combPos = 0;
        flutterPos = 0;
        lfoSlow = new Smooth(0.7);       // flutter wow
        lfoFast = new Smooth(9.0);       // flutter drift
        burstLfo = new Smooth(2.5);      // BROKEN burst occurrence window
        amLfo = new Smooth(2.0);         // slow AM depth modulation
        noiseModSlow = new Smooth(1.5);  // contact-noise amplitude modulation
        noiseModFast = new Smooth(12.0);
        // Detector band: 330–3000 Hz, with a cut at 440 Hz and a lift at 800 Hz.
        band = Chain.of(
                Chain.butter(false, 6, HPF, sr),
                Chain.butter(true, 8, LPF, sr),
                new Biquad[]{
                        Biquad.peaking(sr, 440, -9.0, 0.9),
                        Biquad.peaking(sr, 800, 3.0, 1.0)
                }
        );
        Biquad[] spk = new Biquad[6];
        spk[0] = Biquad.peaking(sr, 1000, 5, 0.9);
        spk[1] = Biquad.peaking(sr, 1400, 3, 1.5);
        for (int i = 0; i < 4; i++) {
            spk[2 + i] = Biquad.peaking(sr, resonances[i][0], resonances[i][1], resonances[i][2]);
        }
        speaker = Chain.of(spk);
        // Amp stage: high-pass 330 + diaphragm LPF at 3450 Hz.
        distortFilters = Chain.of(
                Chain.butter(false, 4, HPF, sr),
                Chain.butter(true, 6, LPF * 1.15, sr)
        );
        // Post EQ: notch at 420 Hz, lift at 950 Hz.
        post = Chain.of(
                Biquad.peaking(sr, 420, -7, 0.9),
                Biquad.peaking(sr, 950, 2.5, 1.2)
        );
        // High-pass at max(200, 264) = 264 Hz, low-pass at 3300 Hz.
        noiseBand = Chain.of(
                Chain.butter(false, 2, Math.max(200, HPF * 0.8), sr),
                Chain.butter(true, 2, LPF * 1.1, sr)
        );
        limitFilters = Chain.of(Chain.butter(true, 4, LPF * 1.15, sr), Chain.butter(false, 2, 280.5, sr));
        // Geometric mean of 1000 and 3600 Hz, about 1897 Hz.
        double centre = Math.sqrt(1000.0 * 3600.0);
        crackleBand = Chain.of(Biquad.bandpass(sr, centre, 0.73));
        // Per-stage level followers (attack ms, release ms, floor).
        norm1 = new Follower(sr, 5.0, 1500.0, 0.03);
        norm2 = new Follower(sr, 5.0, 1500.0, 0.10);
        norm3 = new Follower(sr, 1.0, 1500.0, 1.00);
        compMsq = 0;
        compRef = -20;
        compGr = 0;
        compGain = 1.0;
        compGainStep = 0.0;
        compCount = 0;
        gateMsq = 0;
        gateRef = -20;
        gateEnv = 0;
        gateGain = 0.0;
        gateGainStep = 0.0;
        gateCount = 0;
        gateHold = 0;
        amSin = 0;
        amCos = 1.0;        // rebuild the AM phasor from phase 0 so it replays identically
        fadeLeft = dropLeft = 0;
    }

    /** Processes a mono 16-bit PCM stream. Output array matches input length. */
    public short[] process(short[] monoPcm16) {
        short[] out = new short[monoPcm16.length];
        for (int i = 0; i < monoPcm16.length; i++) {
            double s = sample(monoPcm16[i] / 32768.0);
            s = Math.max(-1.0, Math.min(1.0, s)); // clamp before the integer conversion
            // Scaling by 32767 after the clamp keeps ±1.0 inside short range.
            out[i] = (short) Math.round(s * 32767.0);
        }
        return out;
    }

    private static final class Rng {
        private long s;

        Rng(long seed) {
            // A zero state never leaves zero under xorshift, so seed 0 is swapped for a nonzero
            // constant.
            this.s = seed == 0 ? 0x9E3779B97F4A7C15L : seed;
        }

        double next() { // xorshift64* in [0,1)
            s ^= s >>> 12;
            s ^= s << 25;
            s ^= s >>> 27;
            // The top 53 bits fill a double's mantissa, giving a value in [0, 1).
            return ((s * 0x2545F4914F6CDD1DL) >>> 11) * (1.0 / (1L << 53));
        }

        double uniform(double lo, double hi) {
            return lo + (hi - lo) * next();
        }

        double gauss() {
            // Four uniforms sum to mean 2 and variance 1/3; subtracting 2 and scaling by √3 gives
            // zero mean and unit variance, bounded to about ±3.46.
            return (next() + next() + next() + next() - 2) * 1.7320508075688772; // Irwin–Hall
        }
    }

    /**
     * Generates a slowly evolving value in [-1,1] (smoothstep-interpolated LFO): moves
     * from node a to node b over len samples, then draws a new random b.
     */
    private static final class Smooth {
        private final double rate; // nodes per second
        private double a, b;
        private int pos = -1, len; // node spacing in samples (seeded on first next())

        Smooth(double ratePerSec) {
            this.rate = ratePerSec;
        }

        /**
         * Every source draws from the one shared rng in the fixed call order of sample(), so
         * adding, removing or reordering any draw changes all later values for a given seed.
         */
        double next(Rng rng, double sampleRate) {
            if (pos < 0) { // lazy-init for the actual rate
                // Node spacing, e.g. 48000 / 0.7 → 68571 samples at 48 kHz, at least 1.
                len = Math.max(1, (int) (sampleRate / rate));
                a = rng.uniform(-1, 1);
                b = rng.uniform(-1, 1);
                pos = 0;
            }
            double t = (double) pos / len;
            // Smoothstep has zero slope at both nodes, so segments join without corners.
            double v = a + (b - a) * (t * t * (3 - 2 * t)); // smoothstep
            if (++pos >= len) {
                a = b;
                b = rng.uniform(-1, 1);
                pos = 0;
            }
            return v;
        }
    }

    /**
     * One-pole envelope follower: rises with the attack coefficient, falls with the release one,
     * and never reports below floor.
     */
    private static final class Follower {
        private final double att, rel, floor;
        private double env;

        Follower(double sr, double attackMs, double releaseMs, double floor) {
            this.att = coef(attackMs, sr);
            this.rel = coef(releaseMs, sr);
            this.floor = floor;
            this.env = floor;
        }

        /**
         * Dividing by this result caps the boost at 1/floor: 33× for 0.03, 10× for 0.10, none for
         * 1.0, which only attenuates.
         */
        double run(double x) {
            env = (x > env ? att : rel) * env + (1 - (x > env ? att : rel)) * x;
            return Math.max(floor, env);
        }
    }

    /**
     * Second-order section with its own state, so each instance belongs in exactly one chain.
     */
    public static final class Biquad {
        private final double b0, b1, b2, a1, a2;
        private double z1, z2;

        private Biquad(double b0, double b1, double b2, double a0, double a1, double a2) {
            this.b0 = b0 / a0;
            this.b1 = b1 / a0;
            this.b2 = b2 / a0;
            this.a1 = a1 / a0;
            this.a2 = a2 / a0;
        }

        public double run(double x) { // transposed Direct Form II
            double y = b0 * x + z1;
            z1 = b1 * x - a1 * y + z2;
            z2 = b2 * x - a2 * y;
            return y;
        }

        public static Biquad lowpass(double sr, double f, double q) {
            double w = 2 * Math.PI * f / sr, c = Math.cos(w), a = Math.sin(w) / (2 * q);
            return new Biquad((1 - c) / 2, 1 - c, (1 - c) / 2, 1 + a, -2 * c, 1 - a);
        }

        public static Biquad highpass(double sr, double f, double q) {
            double w = 2 * Math.PI * f / sr, c = Math.cos(w), a = Math.sin(w) / (2 * q);
            return new Biquad((1 + c) / 2, -(1 + c), (1 + c) / 2, 1 + a, -2 * c, 1 - a);
        }

        public static Biquad peaking(double sr, double f, double gainDb, double q) {
            // A is the square root of the linear peak gain, e.g. +6 dB → A ≈ 1.41, peak ≈ 2.
            double A = Math.pow(10, gainDb / 40.0), w = 2 * Math.PI * f / sr, c = Math.cos(w), a = Math.sin(w) / (2 * q);
            return new Biquad(1 + a * A, -2 * c, 1 - a * A, 1 + a / A, -2 * c, 1 - a / A);
        }

        public static Biquad bandpass(double sr, double f, double q) { // constant 0 dB peak gain
            double w = 2 * Math.PI * f / sr, c = Math.cos(w), a = Math.sin(w) / (2 * q);
            return new Biquad(a, 0, -a, 1 + a, -2 * c, 1 - a);
        }
    }

    public static final class Chain {
        private final Biquad[] stages;

        private Chain(Biquad[] stages) {
            this.stages = stages;
        }

        public static Chain of(Biquad... stages) {
            return new Chain(stages);
        }

        /**
         * Flattens groups, such as several butter() results, into one series chain in argument
         * order.
         */
        public static Chain of(Biquad[]... groups) {
            int n = 0;
            for (var g : groups) n += g.length;
            Biquad[] all = new Biquad[n];
            int i = 0;
            for (var g : groups) for (var b : g) all[i++] = b;
            return new Chain(all);
        }

        /** Butterworth low/high-pass realized as cascaded 2nd-order sections. */
        public static Biquad[] butter(boolean lowpass, int order, double f, double sr) {
            Biquad[] out = new Biquad[order / 2];
            for (int k = 1; k <= order / 2; k++) {
                // Per-section Butterworth Q, e.g. order 2 → 0.707, order 4 → 0.541 and 1.307.
                // Order must be even, since only order / 2 sections are built.
                double q = 1.0 / (2 * Math.cos(Math.PI * (2 * k - 1) / (2.0 * order)));
                out[k - 1] = lowpass ? Biquad.lowpass(sr, f, q) : Biquad.highpass(sr, f, q);
            }
            return out;
        }

        public double run(double x) {
            for (var b : stages) x = b.run(x);
            return x;
        }
    }

    private static final double TANH_BIAS = Math.tanh(0.3);
    private static final double TANH_14 = Math.tanh(1.4);

    /** Hyperbolic tangent via a clamped Padé rational approximation. */
    static double tanh(double v) {
        if (v > 4.97) return 1.0;
        if (v < -4.97) return -1.0;
        double x2 = v * v;
        return v * (135135.0 + x2 * (17325.0 + x2 * (378.0 + x2)))
                / (135135.0 + x2 * (62370.0 + x2 * (3150.0 + 28.0 * x2)));
    }

    /** Tukey window sample (alpha 0 = rect … 1 = Hann) — shapes fade and drop events. */
    private static double tukey(int n, int len, double alpha) {
        // t runs 0…1 over len samples; alpha 0.5 tapers the first and last 25%, alpha 0.2 the
        // first and last 10%.
        double t = (double) n / Math.max(1, len - 1);
        double edge = alpha / 2;
        if (t < edge) return 0.5 * (1 - Math.cos(Math.PI * t / edge));
        if (t > 1 - edge) return 0.5 * (1 - Math.cos(Math.PI * (1 - t) / edge));
        return 1.0;
    }

    static double undb(double db) {
        return Math.pow(10, db / 20.0);
    }

    /**
     * Per-step decay for a time constant in ms, e.g. 2 ms at the 3000 Hz compressor hop rate →
     * exp(-1/6) ≈ 0.846.
     */
    private static double coef(double ms, double sr) {
        return Math.exp(-1.0 / (ms * 0.001 * sr));
    }

    /**
     * Processes one normalised sample; state is carried across calls, so splitting a
     * stream into blocks gives the same result as processing it whole.
     */
    private double sample(double x) {
        // DC blocker
        double dc = x - dcX + 0.995 * dcY;
        // The fixed 0.995 pole above gives a cutoff near (1 - 0.995) × sr / 2π: about 38 Hz at 48
        // kHz, 17.5 Hz at 22.05 kHz.
        dcX = x;
        dcY = dc;
        // Tiny dither keeps the recursive filter states out of the denormal range
        guard = -guard;
        dc += guard;
        // Contact/motion flutter: 1 ms base delay modulated by wow 0.7 Hz + drift 9 Hz (in seconds, converted to samples)
        double flutterSamples = (0.0009 * lfoSlow.next(rng, sr) + 0.000032 * lfoFast.next(rng, sr))
                * FLUTTER;
        // At 48 kHz the delay is 48 samples plus at most about 9 of flutter ((0.0009 + 0.000032) ×
        // 0.2 s); the total must stay under the 1024-sample buffer or reads wrap onto newer
        // samples.
        double rp = flutterPos - (0.001 + flutterSamples) * sr;
        // The read point can fall before index 0 early in the stream, so the cast is turned into a
        // floor; a negative index then wraps through the mask, e.g. -1 & 1023 = 1023.
        int i0 = (int) rp;
        if (rp < i0) i0--; // floor → int cast (handles small negatives)
        double frac = rp - i0;
        int fbMask = flutterBuf.length - 1;
        flutterBuf[flutterPos & fbMask] = dc;
        double fl = flutterBuf[i0 & fbMask] * (1 - frac) + flutterBuf[(i0 + 1) & fbMask] * frac;
        flutterPos++;
        // The gate detector reads this signal before the speaker, so drive and compression never
        // change when the gate opens.
        double detect = band.run(fl);               // band-limited signal also feeds the gate detector
        double contact = speaker.run(detect);
        // Short comb (0.12 feedforward) for the speaker air gap.
        int combMask = combBuf.length - 1;
        combBuf[combPos & combMask] = contact;
        // combDelay is 19.2–43.2 samples at 48 kHz and must stay under the 512-sample buffer.
        double cp = combPos - combDelay;
        int c0 = (int) cp;
        if (cp < c0) c0--;
        double cf = cp - c0;
        double combOut = combBuf[c0 & combMask] * (1 - cf) + combBuf[(c0 + 1) & combMask] * cf;
        contact -= 0.12 * combOut;
        combPos++;
        double xn = contact / norm1.run(Math.abs(contact));
        // Non-zero only while the LFO is above 0.375, so burst stays within 0–0.1 and drive within
        // 2.2–2.75.
        double burst = Math.max(0.0, Math.min(1.0, 1.6 * burstLfo.next(rng, sr) - 0.6)) * BROKEN;
        double drive = DRIVE * (1.0 + 2.5 * burst);
        // Subtracting tanh(0.3) re-centres zero input near zero output, while the 0.3 bias makes
        // the curve asymmetric.
        double clipped = tanh(drive * xn + 0.30) - TANH_BIAS;
        // Drive is smooth; the hard clip at about ±0.8 presses peaks into harmonics.
        clipped = Math.max(-0.8200000000000001, Math.min(0.80, clipped));
        clipped = distortFilters.run(clipped);
        // Compressor: soft-knee gain reduction relative to a tracked reference level.
        compMsq = compMsqCoef * compMsq + (1 - compMsqCoef) * clipped * clipped;
        if (++compCount >= compHop) {
            compCount = 0;
            // The 1e-12 floor (-120 dB) keeps log10 off zero during silence.
            double lvl = 10.0 * Math.log10(Math.max(compMsq, 1e-12));
            // The reference jumps at once to any louder level, then sinks by refDecayComp per hop,
            // never below -50 dB; the threshold rides 24 dB under it.
            compRef = lvl > compRef ? lvl : Math.max(-50.0, compRef - refDecayComp);
            double over = lvl - (compRef + THRESHOLD), gr;
            double k = 8.0; // soft knee width (dB)
            // The knee spans over = -4…+4 dB and meets both sides: at over = 4 the quadratic gives
            // 0.8 × 64 / 16 = 3.2 dB, equal to 4 × (1 - 1/5).
            if (over <= -k / 2) gr = 0;
            else if (over >= k / 2) gr = over * (1 - 1 / RATIO);
            else gr = (1 - 1 / RATIO) * (over + k / 2) * (over + k / 2) / (2 * k);
            double c = gr > compGr ? compAtt : compRel;
            compGr = c * compGr + (1 - c) * gr;
            // The hop's target gain is reached by a linear ramp over the next 16 samples, so the
            // gain never steps.
            compGainStep = (undb(-compGr) - compGain) / compHop;
        }
        compGain += compGainStep;
        double y = post.run(clipped * compGain);
        gateMsq = gateMsqCoef * gateMsq + (1 - gateMsqCoef) * detect * detect;
        if (++gateCount >= gateHop) {
            gateCount = 0;
            double lvl = 10.0 * Math.log10(Math.max(gateMsq, 1e-12));
            gateRef = lvl > gateRef ? lvl : Math.max(-50.0, gateRef - refDecayGate);
            // Opens while the level is within 30 dB of its tracked reference and above -60 dB, and
            // stays open for the hold once that stops.
            if (lvl > gateRef - GATE_RANGE && lvl > -60.0) gateHold = gateHoldHops;
            else if (gateHold > 0) gateHold--;
            double o = gateHold > 0 ? 1.0 : 0.0;
            double c = o > gateEnv ? gateAtt : gateRel;
            gateEnv = c * gateEnv + (1 - c) * o;
            gateGainStep = (gateEnv - gateGain) / gateHop;
        }
        gateGain += gateGainStep;
        double gate = Math.max(0.0, Math.min(1.0, gateGain));
        // A closed gate leaves about 0.0032 (-50 dB) of the signal, not silence.
        y *= GATE_FLOOR + (1 - GATE_FLOOR) * gate;
        // Low-frequency AM (±2.2% slow LFO, ±0.7% phasor tone); the phasor rotation is rate-compensated.
        double amPhasor = amSin * amRotCos + amCos * amRotSin;
        amCos = amCos * amRotCos - amSin * amRotSin;
        amSin = amPhasor;
        y *= (1.0 + 0.022000000000000002 * amLfo.next(rng, sr)) * (1.0 + 0.007000000000000001 * amPhasor);
        // Coupling events (deep fades, hard drops) occur only while the gate is open — a
        // closed gate means the mic is in silence and there is nothing to couple onto.
        double w = gate * gate;
        double fill = 0.0;
        // 0.14 / sr per sample gives 0.14 expected fades per second at full gate (about 2.9e-6 per
        // sample at 48 kHz). The draw is skipped while a fade runs, which shifts the later stream
        // but stays deterministic.
        if (fadeLeft <= 0 && rng.next() < 0.13999999999999999 / sr * w) {
            // 40–180 ms, i.e. 1920–8640 samples at 48 kHz; at least 8 samples so the window keeps
            // a shape.
            fadeLen = fadeLeft = Math.max(8, (int) (rng.uniform(0.04, 0.18) * sr));
            fadeDepth = rng.uniform(0.5, 0.85);
        }
        if (fadeLeft > 0) {
            double shade = tukey(fadeLen - fadeLeft, fadeLen, 0.5);
            y *= 1.0 - fadeDepth * shade;
            fill += 0.4 * shade;
            fadeLeft--;
        }
        // Same scheme as fades: 0.08 expected drops per second at full gate, each 12–60 ms.
        if (dropLeft <= 0 && rng.next() < 0.08000000000000002 / sr * w) {
            dropLen = dropLeft = Math.max(8, (int) (rng.uniform(0.012, 0.06) * sr));
        }
        if (dropLeft > 0) { // physical contact loss cuts straight to ~0
            double shade = tukey(dropLen - dropLeft, dropLen, 0.2);
            y *= 1.0 - 0.97 * shade;
            fill += shade;
            dropLeft--;
        }
        // Sparse crackle impulses: 0.5 events/s, rate-compensated.
        double impulse = rng.next() < 0.5 / sr ? rng.uniform(-1, 1) * rng.uniform(0.2, 0.8) : 0.0;
        y += 0.25 * crackleBand.run(impulse);
        // Fade/drop amount, used below to raise the noise floor.
        fill = Math.min(1.0, fill);
        y /= norm2.run(Math.abs(y));
        // Contact noise: band-limited noise, level modulated by two smooth LFOs,
        // raised while the gate is closed and during fades/drops.
        double noiseLevel = NOISE_BASE * Math.max(0.15, 1.0 + 0.8 * noiseModSlow.next(rng, sr)
                + 0.5 * noiseModFast.next(rng, sr));
        noiseLevel *= (1.0 + 0.5 * (1.0 - gate));
        noiseLevel += 6.0 * NOISE_BASE * fill;
        y += noiseBand.run(rng.gauss()) * noiseGain * noiseLevel * 3.0;
        y = limitFilters.run(y);                          // final band limiting
        y /= norm3.run(Math.abs(y));
        // Dividing by tanh(1.4) maps ±1 to about ±CEILING (≈0.944); norm3 can lag a peak, so the
        // clamp still bounds the result.
        return Math.max(-CEILING, Math.min(CEILING, tanh(1.4 * y) / TANH_14 * CEILING)); // soft saturation to the output ceiling
    }
}
