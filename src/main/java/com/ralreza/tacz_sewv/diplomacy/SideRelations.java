package com.ralreza.tacz_sewv.diplomacy;

import com.mojang.authlib.GameProfile;
import com.ralreza.tacz_sewv.compat.OpenPacCompat;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketSideRelations;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Resolves a player's relation to the two battle sides and pushes it to their client, on login and
 * whenever {@link #syncAll} is called.
 */
@Mod.EventBusSubscriber(modid = "tacz_sewv")
public final class SideRelations {

    /**
     * Side keys handed to Subject.side; sync always sends exactly these two.
     */
    public static final String RU = "ru";
    public static final String US = "us";

    private SideRelations() {
    }

    /** Relation of this player toward side {@code side} (identity + their OP faction), or null if unknown. */
    @Nullable
    public static DiplomacyData.Relation toward(ServerPlayer player, String side) {
        return toward(player.m_20194_(), player.m_20148_(), player.m_6302_(), side);
    }

    /**
     * Relation toward {@code side} based only on an owner UUID. The owner's name is looked up from an
     * online player, else from the profile cache, so an offline owner still resolves. Null when the
     * owner is {@code null} or unresolvable.
     */
    @Nullable
    public static DiplomacyData.Relation towardOwner(ServerLevel level, @Nullable UUID ownerId, String side) {
        // A level with no server yields null instead of being resolved.
        if (ownerId == null || level.m_7654_() == null) return null;
        return toward(level.m_7654_(), ownerId, null, side);
    }

    /** Core resolution, no live player needed; {@code name} may be null to look it up from the cache. */
    @Nullable
    public static DiplomacyData.Relation toward(MinecraftServer server, @Nullable UUID id,
                                                @Nullable String name, String side) {
        if (server == null || id == null) return null;
        String who = name != null ? name : profileName(server, id);
        List<DiplomacyData.Subject> self = subjectsOf(server, id, who);
        // With no known name and no faction there is nothing to resolve from, so the result is
        // null (unknown), not NEUTRAL.
        if (self.isEmpty()) return null;
        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        if (overworld == null) return null;
        // Diplomacy is always read from the overworld, whatever level the caller holds, so all
        // dimensions share one table.
        return DiplomacyData.get(overworld).resolve(self, List.of(DiplomacyData.Subject.side(side)));
    }

    /**
     * Whether two owner UUIDs are allied: equal owners always are; otherwise both owners are resolved
     * against the overworld diplomacy data.
     */
    public static boolean vehicleAllied(MinecraftServer server, @Nullable UUID a, @Nullable UUID b) {
        if (server == null || a == null || b == null) return false;
        // Equal owners count as allied before any data lookup, even when no overworld is
        // available.
        if (a.equals(b)) return true;                    // same owner
        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        if (overworld == null) return false;             // no data -> nobody is allied with anybody
        DiplomacyData data = DiplomacyData.get(overworld);
        // With no diplomacy entries and no OP factions there is nothing to be allied through.
        if (data.isEmpty() && !OpenPacCompat.isLoaded()) return false;
        return data.vehicleAllied(subjectsOf(server, a, profileName(server, a)),
                subjectsOf(server, b, profileName(server, b)));
    }

    /** Player subject (when the name is known) + the player's OP faction (if any). */
    public static List<DiplomacyData.Subject> subjectsOf(MinecraftServer server, UUID id,
                                                         @Nullable String name) {
        List<DiplomacyData.Subject> self = new ArrayList<>(2);
        // An owner whose name cannot be found contributes only their faction; the list can
        // therefore be empty.
        if (name != null) self.add(DiplomacyData.Subject.player(name));
        String faction = OpenPacCompat.factionName(server, id);
        if (faction != null) self.add(DiplomacyData.Subject.faction(faction));
        return self;
    }

    @Nullable
    public static String profileName(MinecraftServer server, UUID id) {
        // Online players are checked first, and the profile cache is only consulted for ids that
        // are not online.
        ServerPlayer online = server.m_6846_().m_11259_(id);
        if (online != null) return online.m_6302_();
        GameProfileCache cache = server.m_129927_();
        if (cache == null) return null;
        Optional<GameProfile> profile = cache.m_11002_(id);
        return profile.map(GameProfile::getName).orElse(null);
    }

    /** Sends this player their current relation toward each side (defaulting to NEUTRAL when unresolved). */
    public static void sync(ServerPlayer player) {
        // Null becomes NEUTRAL only in the packet; direct callers of toward still get null.
        DiplomacyData.Relation ru = toward(player, RU);
        DiplomacyData.Relation us = toward(player, US);
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new PacketSideRelations(ru == null ? DiplomacyData.Relation.NEUTRAL : ru,
                        us == null ? DiplomacyData.Relation.NEUTRAL : us));
    }

    /** Re-syncs every online player. */
    public static void syncAll(MinecraftServer server) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            sync(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players are synced; any other entity in the event is ignored.
        if (event.getEntity() instanceof ServerPlayer player) {
            sync(player);
        }
    }
}
