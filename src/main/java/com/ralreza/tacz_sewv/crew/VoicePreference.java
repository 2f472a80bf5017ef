/*
 * Keeps one voice key per player UUID in a SavedData attached to the overworld, so the choice
 * survives restarts and is the same in every dimension. store fetches or creates that instance
 * through the overworld data storage, calling load when a saved copy exists. set changes the map
 * and marks it dirty so the next save runs m_7176_. get reads the map and falls back to "pmc" when
 * there is no owner, no server or overworld, or no entry.
 */
package com.ralreza.tacz_sewv.crew;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Per-player voice preference — persisted in overworld SavedData.
 * Players without an entry use the default "pmc" voice.
 */
public final class VoicePreference extends SavedData {

    private static final String DATA_NAME = "tacz_sewv_voice_preferences";
    /**
     * Only non-default picks are kept here: set removes the entry when the key is "pmc", and load
     * skips keys that fail PmcVoices.valid, so a UUID with no entry means "pmc".
     */
    private final Map<UUID, String> voices = new HashMap<>();

    public static VoicePreference load(CompoundTag nbt) {
        VoicePreference data = new VoicePreference();
        // Tag type 10 selects the compound entries, each holding a "uuid" and a "voice" as written
        // by m_7176_.
        ListTag list = nbt.m_128437_("voices", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            String key = tag.m_128461_("voice");
            // Entries with an invalid voice are dropped, i.e. fall back to pmc
            if (PmcVoices.valid(key)) {
                data.voices.put(tag.m_128342_("uuid"), key);
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag nbt) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, String> e : voices.entrySet()) {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("uuid", e.getKey());
            tag.m_128359_("voice", e.getValue());
            list.add(tag);
        }
        nbt.m_128365_("voices", list);
        return nbt;
    }

    @Nullable
    private static VoicePreference store(@Nullable MinecraftServer server) {
        if (server == null) {
            return null;
        }
        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        if (overworld == null) {
            return null;
        }
        // Later calls return the same instance; VoicePreference::new runs only when there is
        // neither a loaded copy nor a saved one.
        return overworld.m_8895_().m_164861_(VoicePreference::load, VoicePreference::new, DATA_NAME);
    }

    // ---- public API ----
    /** Set (and persist) a player's voice pick; "pmc" removes the entry. */
    public static void set(Player player, String key) {
        VoicePreference data = store(player.m_20194_());
        if (data == null) return;
        key = PmcVoices.sanitize(key);
        if ("pmc".equals(key)) {
            data.voices.remove(player.m_20148_());
        } else {
            data.voices.put(player.m_20148_(), key);
        }
        // If the data is not marked dirty, the change stays in memory and is not written at the
        // next save.
        data.m_77762_();
    }

    public static String get(Player player) {
        return get(player.m_20194_(), player.m_20148_());
    }

    public static String get(@Nullable MinecraftServer server, @Nullable UUID owner) {
        if (owner == null) return "pmc";

        VoicePreference data = store(server);
        if (data == null) return "pmc";
        return data.voices.getOrDefault(owner, "pmc");
    }
}
