package com.ralreza.tacz_sewv.order;

/** Why a unit gave up an order; each reason has its lang key under {@code message.tacz_sewv.order.failed.}. */
public enum OrderFailure {
    VEHICLE_WRECKED,
    VEHICLE_GONE,
    VEHICLE_FULL,
    VEHICLE_NOT_OWNED,
    UNREACHABLE,
    TARGET_GONE,
    LEADER_UNREACHABLE;

    /** Lang key of the failure line. */
    public String key() {
        return "message.tacz_sewv.order.failed." + name().toLowerCase(java.util.Locale.ROOT);
    }
}
