package com.ralreza.tacz_sewv.loadout;

import javax.annotation.Nullable;

import com.google.gson.JsonObject;

import net.minecraft.util.GsonHelper;

/** One weapon of a loadout pool: gun id, ammunition type, fire mode and draw weight. */
public class LoadoutRow {
    public String gunId;
    /** Ammunition type written into the issued gun; empty = the gun's default. */
    public String ammo;
    /** Fire mode name ("auto", "semi", "burst"); empty = the gun's default. */
    public String fireMode;
    public int weight;

    public LoadoutRow(String gunId, String ammo, String fireMode, int weight) {
        this.gunId = gunId;
        this.ammo = ammo;
        this.fireMode = fireMode;
        this.weight = weight;
    }

    /** {@code {"gun": id, "ammo": s, "fire_mode": s, "weight": n}}; null without a gun id. */
    @Nullable
    public static LoadoutRow parse(JsonObject o) {
        String gun = GsonHelper.m_13851_(o, "gun", "");
        if (gun.isEmpty()) return null;
        return new LoadoutRow(gun, GsonHelper.m_13851_(o, "ammo", ""),
                GsonHelper.m_13851_(o, "fire_mode", ""), GsonHelper.m_13824_(o, "weight", 1));
    }
}
