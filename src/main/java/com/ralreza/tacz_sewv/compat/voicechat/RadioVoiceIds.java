package com.ralreza.tacz_sewv.compat.voicechat;

import java.util.UUID;

/**
 * Channel ids for radio voice: a fixed marker in the most-significant bits,
 * the least-significant bits derived from the speaker.
 */
public final class RadioVoiceIds {

    /** Marker in the id's most-significant bits: "this is a handheld-radio channel". */
    public static final long MAGIC = 8846731554430435550L;

    private RadioVoiceIds() {}

    /** The per-speaker channel id a hand-held transmitter broadcasts under. */
    public static UUID of(UUID speaker) {
        // Deterministic: a given speaker always maps to the same channel id, and so to the same
        // client DSP seed.
        return new UUID(MAGIC, speaker.getMostSignificantBits() ^ speaker.getLeastSignificantBits());
    }

    /** True only for ids minted by {@link #of}. */
    public static boolean isRadio(UUID channel) {
        // A null channel is simply not a radio channel.
        return channel != null && channel.getMostSignificantBits() == MAGIC;
    }
}
