/*
 * Stores a radio item's strike settings and comms settings together in one sub-tag of the stack's
 * tag, each as a record with read and write helpers. Both readers return defaults when the stack
 * has no tag or no sub-tag, and they clamp what they find, so hand-edited or outdated values still
 * decode to a valid state. The static delay helpers implement the GUI's stepping and cycling over
 * the no-delay value and the 20 to 120 second range.
 */
package com.ralreza.tacz_sewv.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class RadioSettings {

    /**
     * Shared by State and Comms, which keep separate keys inside it.
     */
    private static final String TAG = "sewv:radio";

    /** Delay bounds (seconds). */
    private static final int DELAY_MIN = 20;
    private static final int DELAY_MAX = 120;
    private static final int DELAY_STEP = 10;

    /** Radio net channel bounds. */
    public static final int NET_MIN = 1;
    public static final int NET_MAX = 9;

    private RadioSettings() {}

    /** Strike settings stored on a radio item. */
    public record State(RadioFrequency frequency, int delaySeconds, PlaneAttackMode planeMode) {
        public static State defaults() {
            // Delay 0 means no delay.
            return new State(RadioFrequency.MORTAR, 0, PlaneAttackMode.AUTO);
        }

        public State withFrequency(RadioFrequency frequency) {
            // Frequencies without delay support drop the delay.
            int delay = frequency.supportsDelay() ? delaySeconds : 0;
            return new State(frequency, delay, planeMode);
        }
    }

    public static State read(ItemStack stack) {
        if (!stack.m_41782_() || !stack.m_41783_().m_128441_(TAG)) {
            return State.defaults();
        }
        CompoundTag tag = stack.m_41783_().m_128469_(TAG);
        // The ordinal is clamped rather than wrapped: a negative value picks the first frequency,
        // and one past the end picks the last.
        RadioFrequency frequency = RadioFrequency.values()[Math.max(0,
                Math.min(tag.m_128451_("frequency"), RadioFrequency.values().length - 1))];
        int delay = clampDelay(tag.m_128451_("delay"));
        PlaneAttackMode planeMode = PlaneAttackMode.byOrdinal(tag.m_128451_("plane"));
        // Running withFrequency again zeroes a stored delay on a frequency without delay support.
        return new State(frequency, delay, planeMode).withFrequency(frequency);
    }

    public static void write(ItemStack stack, State state) {
        CompoundTag tag = stack.m_41784_().m_128469_(TAG);
        tag.m_128405_("frequency", state.frequency().ordinal());
        // Written as given; read clamps it on the way back.
        tag.m_128405_("delay", state.delaySeconds());
        tag.m_128405_("plane", state.planeMode().ordinal());
        stack.m_41784_().m_128365_(TAG, tag);
    }

    /** Comms toggles and the selected net channel; all toggles are on by default. */
    public record Comms(boolean alerts, boolean chatter, boolean voice, int net) {
        public static Comms defaults() {
            return new Comms(true, true, true, NET_MIN);
        }

        public Comms withAlerts(boolean on) {
            return new Comms(on, chatter, voice, net);
        }

        public Comms withChatter(boolean on) {
            return new Comms(alerts, on, voice, net);
        }

        public Comms withVoice(boolean on) {
            return new Comms(alerts, chatter, on, net);
        }

        public Comms withNet(int channel) {
            return new Comms(alerts, chatter, voice, clampNet(channel));
        }

        /** Wheel-style stepping: 9 wraps forward to 1, 1 wraps back to 9. */
        public Comms stepNet(int step) {
            // Shifts to 0-based, wraps over the 9 channels, then shifts back: net 9 step +1 gives
            // 1, net 1 step -1 gives 9, net 8 step +3 gives 2.
            return withNet(NET_MIN + Math.floorMod(net - NET_MIN + step, NET_MAX - NET_MIN + 1));
        }
    }

    public static int clampNet(int channel) {
        return Math.max(NET_MIN, Math.min(NET_MAX, channel));
    }

    /** Absent keys default to on. */
    public static Comms readComms(ItemStack stack) {
        if (!stack.m_41782_() || !stack.m_41783_().m_128441_(TAG)) {
            return Comms.defaults();
        }
        CompoundTag tag = stack.m_41783_().m_128469_(TAG);
        return new Comms(
                !tag.m_128441_("notify") || tag.m_128471_("notify"),
                !tag.m_128441_("chatter") || tag.m_128471_("chatter"),
                !tag.m_128441_("voice") || tag.m_128471_("voice"),
                tag.m_128441_("net") ? clampNet(tag.m_128451_("net")) : NET_MIN);
    }

    public static void writeComms(ItemStack stack, Comms comms) {
        CompoundTag tag = stack.m_41784_().m_128469_(TAG);
        tag.m_128379_("notify", comms.alerts());
        tag.m_128379_("chatter", comms.chatter());
        tag.m_128379_("voice", comms.voice());
        tag.m_128405_("net", comms.net());
        stack.m_41784_().m_128365_(TAG, tag);
    }

    /** Non-positive means no delay (0); other values are clamped to the delay range. */
    public static int clampDelay(int delay) {
        if (delay <= 0) return 0;
        // e.g. 5 becomes 20 and 300 becomes 120.
        return Math.max(DELAY_MIN, Math.min(DELAY_MAX, delay));
    }

    /** GUI cycle: NONE → DELAY_MIN → … → DELAY_MAX → NONE. */
    public static int cycleDelay(int delay) {
        // e.g. 120 goes to 0, 0 to 20 and 110 to 120.
        return delay >= DELAY_MAX ? 0 : stepDelay(delay, +1);
    }

    /** One DELAY_STEP up or down; stepping down from the minimum turns the delay off. */
    public static int stepDelay(int delay, int dir) {
        if (dir > 0) {
            // Stepping up from off starts at DELAY_MIN; e.g. 115 caps at 120.
            return delay <= 0 ? DELAY_MIN : Math.min(DELAY_MAX, delay + DELAY_STEP);
        }
        // A zero or negative dir steps down; e.g. 60 gives 50, and 20 gives 0.
        return delay <= DELAY_MIN ? 0 : delay - DELAY_STEP;
    }
}
