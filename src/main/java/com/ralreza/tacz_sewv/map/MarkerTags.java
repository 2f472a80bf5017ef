package com.ralreza.tacz_sewv.map;

import java.util.Locale;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Per-marker state tags carried by map-marker packets: formation group, platoon id, commanded stance, order batch,
 * operational plan and veterancy. {@code NONE} is the all-zero sentinel.
 */
public record MarkerTags(long formationGroup, int platoonId, Stance stance, long orderBatch, Plan plan, int veterancy) {
    public static final MarkerTags NONE = new MarkerTags(0L, 0, Stance.NONE, 0L, Plan.NONE, 0);

    /** Operational plan of a marker; wire ids follow these ordinals. */
    public enum Plan {
        /** No operational plan. */
        NONE,
        /**
         * New plans go last, because inserting or reordering constants changes the wire ids.
         */
        ADVANCE,
        ATTACK,
        HOLD,
        FLANK,
        RETREAT,
        SMOKE;

        /** Shared ordinal codec; out-of-range ids fall back to {@link #NONE}. */
        private static final Plan[] VALUES = values();

        public static Plan byId(int id) {
            return id < 0 || id >= VALUES.length ? NONE : VALUES[id];
        }

        /** Lower-case name used to pick this plan's texture. */
        public String texture() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** The stance roles -- wire ids follow these ordinals. */
    public enum Stance {
        /**
         * New stances go last, because inserting or reordering constants changes the wire ids.
         */
        NONE, FOLLOW, HOLD, MOVE, FORM, CEASE_FIRE, FREE_FIRE, ATTACK, TASK;

        /** Shared ordinal codec -- see {@link Plan#byId}. */
        private static final Stance[] VALUES = values();

        public static Stance byId(int id) {
            return id < 0 || id >= VALUES.length ? NONE : VALUES[id];
        }

        /** Stances that count as no active order. */
        public boolean idle() {
            return this == NONE || this == FREE_FIRE;
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeLong(formationGroup);
        buf.m_130130_(platoonId);
        // Stance and plan are each sent as one byte. Ids past the receiver's values decode as
        // NONE.
        buf.writeByte(stance.ordinal());
        buf.writeLong(orderBatch);
        buf.writeByte(plan.ordinal());
        buf.writeByte(veterancy);
    }

    public static MarkerTags decode(FriendlyByteBuf buf) {
        // Fields are read in exactly the order encode writes them, so any change to one side must
        // be mirrored in the other.
        return new MarkerTags(buf.readLong(), buf.m_130242_(), Stance.byId(buf.readByte()),
                buf.readLong(), Plan.byId(buf.readByte()), buf.readByte());
    }
}
