// Stand-in for the TACZ gun mod's ShootResult (not served by any registry).
package com.tacz.guns.api.entity;

/** The outcome of a shoot call. */
public enum ShootResult {
    SUCCESS, NOT_GUN, ID_NOT_EXIST, NOT_DRAW, IS_DRAWING, IS_RELOADING, IS_BOLTING, NEED_BOLT, NO_AMMO, COOL_DOWN,
    FORGE_EVENT_CANCEL
}
