package com.ralreza.tacz_sewv.fpas;

import com.atsuishio.superbwarfare.data.vehicle.subdata.EngineType;

import java.util.Locale;

/**
 * One radar-listed contact: target id, last-seen position, and the coarse class the
 * beacon displays.
 */
public record RadarContact(int targetId, double x, double y, double z, Cls cls) {

    /** Display classes, each with its colour. */
    public enum Cls {
        GROUND(0xE8B84A),
        ROTOR(0x4AB8E8),
        PLANE(0xA06BD4),
        SHIP(0x3A7BD5),
        INFANTRY(0xE85A4A);

        public final int rgb;

        Cls(int rgb) {this.rgb = rgb;}

        /**
         * Lower-casing uses Locale.ROOT, so keys such as "infantry" stay the same under any
         * default locale.
         */
        public String key() {return name().toLowerCase(Locale.ROOT);}

        /** Maps an engine type onto a display class. */
        public static Cls of(EngineType engine) {
            // Any engine type not listed falls back to GROUND. This method never produces
            // INFANTRY.
            return switch (engine) {
                case HELICOPTER -> ROTOR;
                case AIRCRAFT, AIRSHIP -> PLANE;
                case SHIP -> SHIP;
                default -> GROUND;
            };
        }

        public static Cls byOrdinal(int i) {
            Cls[] v = values();
            // Any int wraps onto the five classes, negatives included: -1 gives INFANTRY, 5 gives
            // GROUND.
            return v[Math.floorMod(i, v.length)];
        }
    }
}
