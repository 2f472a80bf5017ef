package com.ralreza.tacz_sewv.crew;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-player PMC identity: company name, name category, and the logo (pool and icon, or a web URL
 * with its cache id) — persisted in overworld SavedData. The voice lives in {@link VoicePreference}.
 */
public final class PmcIdentityPreference extends SavedData {

    private static final String DATA_NAME = "tacz_sewv_pmc_identities";

    /** One player's identity; {@code logoUrl} is empty unless the pool is the web pool. */
    public record PmcIdentity(String company, String names, String logoPool, String logoId, String logoUrl) {
        public static final PmcIdentity DEFAULT = new PmcIdentity("", "RANDOM", "pmc_default", "pmc_1", "");
    }

    private final Map<UUID, PmcIdentity> identities = new HashMap<>();

    public static PmcIdentityPreference load(CompoundTag nbt) {
        PmcIdentityPreference data = new PmcIdentityPreference();
        // Type 10 is the NBT compound type.
        ListTag list = nbt.m_128437_("identities", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            data.identities.put(t.m_128342_("uuid"), new PmcIdentity(t.m_128461_("company"), t.m_128461_("names"),
                    t.m_128461_("pool"), t.m_128461_("logo"), t.m_128461_("url")));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag nbt) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, PmcIdentity> e : identities.entrySet()) {
            PmcIdentity id = e.getValue();
            CompoundTag t = new CompoundTag();
            t.m_128362_("uuid", e.getKey());
            t.m_128359_("company", id.company());
            t.m_128359_("names", id.names());
            t.m_128359_("pool", id.logoPool());
            t.m_128359_("logo", id.logoId());
            t.m_128359_("url", id.logoUrl());
            list.add(t);
        }
        nbt.m_128365_("identities", list);
        return nbt;
    }

    @Nullable
    private static PmcIdentityPreference store(@Nullable MinecraftServer server) {
        // Kept in the overworld so one identity applies in every dimension.
        ServerLevel overworld = server == null ? null : server.m_129880_(Level.f_46428_);
        return overworld == null ? null
                : overworld.m_8895_().m_164861_(PmcIdentityPreference::load, PmcIdentityPreference::new, DATA_NAME);
    }

    /** Every stored identity by player; read-only, empty without a server. */
    public static Map<UUID, PmcIdentity> all(@Nullable MinecraftServer server) {
        PmcIdentityPreference data = store(server);
        return data == null ? Map.of() : Collections.unmodifiableMap(data.identities);
    }

    /** The player's identity, {@link PmcIdentity#DEFAULT} when none is stored. */
    public static PmcIdentity get(@Nullable MinecraftServer server, @Nullable UUID player) {
        return player == null ? PmcIdentity.DEFAULT : all(server).getOrDefault(player, PmcIdentity.DEFAULT);
    }

    /** Stores (and persists) the player's identity. */
    public static void set(MinecraftServer server, UUID player, PmcIdentity identity) {
        PmcIdentityPreference data = store(server);
        if (data == null) return;
        data.identities.put(player, identity);
        data.m_77762_();
    }
}
