package com.ralreza.tacz_sewv.crew;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.client.SideRelationsClient;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.crew.VehicleAccess.Occupant;
import com.ralreza.tacz_sewv.crew.VehicleAccess.Stamp;
import com.ralreza.tacz_sewv.crew.VehicleAccess.Verdict;
import com.ralreza.tacz_sewv.crew.VehicleAccess.Viewer;
import com.ralreza.tacz_sewv.diplomacy.DiplomacyData;
import com.ralreza.tacz_sewv.diplomacy.SideRelations;
import com.ralreza.tacz_sewv.invasion.PmcOwnerSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.RUunitEntity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.USunitEntity;

/**
 * Live-world wiring for {@link VehicleAccess}: builds the {@link VehicleAccess.Facts}
 * a hull's occupants produce and reads/writes the hull's ownership stamp.
 */
public final class VehicleAccessLive {
    private VehicleAccessLive() {}

    /** Does this hull deny this player entry/seat? */
    public static boolean denies(Player player, Entity hull) {
        // On the m_5776_ branch only HOSTILE can deny, so ownership refusals come from the other
        // branch alone.
        return verdict(player, hull) != Verdict.ALLOW;
    }

    /** Same predicate as {@link #denies} with the deny cause attached for
     *  the feedback message. On the client only a HOSTILE prediction is
     *  reported; everything else is treated as allowed. On the server an
     *  unclaimed hull may be stamped first (see {@link #ensureStamp}). */
    public static Verdict verdict(Player player, Entity hull) {
        // This branch never calls ensureStamp and drops FOREIGN, so it writes nothing and reports
        // no ownership refusal.
        if (player.m_9236_().m_5776_()) {
            Verdict predicted = VehicleAccess.verdict(viewer(player),
                    facts(hull), SideRelationsClient.ru(), SideRelationsClient.us());
            return predicted == Verdict.HOSTILE ? Verdict.HOSTILE : Verdict.ALLOW;
        }
        // Stamping first lets a hull left empty by its last driver be claimed before its facts are
        // read.
        ensureStamp(hull);
        // Players that are not ServerPlayer keep null relations, so any RU/US crew makes the hull
        // HOSTILE for them.
        DiplomacyData.Relation ru = null, us = null;
        if (player instanceof ServerPlayer sp) {
            ru = SideRelations.toward(sp, "ru");
            us = SideRelations.toward(sp, "us");
        }
        return VehicleAccess.verdict(viewer(player), facts(hull), ru, us);
    }

    /** Is this rider refused when mounting the hull? RU/US crew are never
     *  refused here; players and PMCs go through their own checks. */
    public static boolean deniesMount(Entity rider, Entity hull) {
        // RU/US riders skip every check, including the stamp.
        if (rider instanceof RUunitEntity || rider instanceof USunitEntity) return false;
        if (rider instanceof Player player) return denies(player, hull);
        if (rider instanceof PmcUnitEntity pmc) return deniesPmc(pmc, hull);
        return false;
    }

    /** Is this PMC denied the hull? The PMC is judged as its owner (owner
     *  uuid and team) with the owner's side relations. */
    public static boolean deniesPmc(PmcUnitEntity pmc, Entity hull) {
        if (!pmc.m_9236_().m_5776_()) ensureStamp(hull);
        DiplomacyData.Relation ru = null, us = null;
        if (pmc.m_9236_() instanceof ServerLevel serverLevel) {
            // Relations come from the PMC's owner; a null owner uuid is passed through unchanged.
            ru = SideRelations.towardOwner(serverLevel, pmc.getOwnerUUID(), "ru");
            us = SideRelations.towardOwner(serverLevel, pmc.getOwnerUUID(), "us");
        }
        UUID owner = pmc.getOwnerUUID();
        String team = PmcOwnerSupport.ownerTeamOf(pmc);
        // With no stored team the PMC takes its owner's current scoreboard team.
        if (team == null) team = liveTeam(pmc.m_9236_(), owner);
        Viewer rider = viewerFor(pmc.m_9236_(), owner, team);
        // Unlike players, a PMC gets the full verdict on either branch, FOREIGN included.
        return VehicleAccess.denies(rider, facts(hull), ru, us);
    }

    public static void tell(Player player, Verdict verdict) {
        if (player.m_9236_().m_5776_() || verdict == Verdict.ALLOW) return;
        String key = verdict == Verdict.HOSTILE ? "message.tacz_sewv.interact.enemy_crew"
                : "message.tacz_sewv.interact.not_owner";
        player.m_5661_(Component.m_237115_(key).m_130940_(ChatFormatting.GRAY), true);
    }

    /** Stamp an unclaimed, empty hull with the owner of its last driver.
     *  An existing stamp is never changed. */
    public static void ensureStamp(Entity hull) {
        if (!(hull instanceof VehicleEntity vehicle) || hull.m_9236_().m_5776_()) return;
        CompoundTag tag = vehicle.getPersistentData();
        if (tag.m_128403_(VehicleAccess.TAG_OWNER) || hasTeam(tag)) return;
        // A hull with riders is not stamped here; claiming waits until it is empty.
        if (!vehicle.m_20197_().isEmpty()) return;
        Entity driver = vehicle.getLastDriver();
        UUID owner = null;
        String team = null;
        // Only ServerPlayer and PMC drivers claim the hull. A player stamps the uuid alone, and
        // readStamp looks up the team later.
        if (driver instanceof ServerPlayer p) owner = p.m_20148_();
        else if (driver instanceof PmcUnitEntity pmc) {
            owner = pmc.getOwnerUUID();
            team = PmcOwnerSupport.ownerTeamOf(pmc);
        }
        writeIfEmpty(tag, owner, team);
    }

    /** Stamp the mounting player (or a PMC's owner) as the hull's owner.
     *  Writes only where no owner exists; RU/US crew never become owners. */
    public static void stampOnMount(Entity hull, Entity rider) {
        if (hull.m_9236_().m_5776_()) return;
        if (rider instanceof RUunitEntity || rider instanceof USunitEntity) return;
        UUID owner = null;
        String team = null;
        // A player writes only a uuid, so if the owner later changes team, the set of team-mates
        // allowed changes with it.
        if (rider instanceof Player p) owner = p.m_20148_();
        else if (rider instanceof PmcUnitEntity pmc) {
            owner = pmc.getOwnerUUID();
            team = PmcOwnerSupport.ownerTeamOf(pmc);
        }
        else return;
        // Only an unclaimed hull is written; the first owner stays.
        writeIfEmpty(hull.getPersistentData(), owner, team);
    }

    /** True when the hull has no stamp, or the stamp authorizes
     *  {@code playerId} (owner, owner's team or allied owner). */
    public static boolean stampAllows(Entity hull, UUID playerId) {
        ensureStamp(hull);
        Stamp stamp = readStamp(hull);
        if (stamp == null || !stamp.present()) return true;
        // The viewer gets an ally test only when viewerFor allows one.
        Viewer viewer = viewerFor(hull.m_9236_(), playerId, liveTeam(hull.m_9236_(), playerId));
        return VehicleAccess.authorized(viewer, stamp.owner(), stamp.team());
    }

    /** True when the hull is unclaimed or its stamp names {@code playerId}
     *  or {@code playerId}'s team; allies are not accepted here. */
    public static boolean stampOwnedBy(Entity hull, UUID playerId) {
        ensureStamp(hull);
        CompoundTag tag = hull.getPersistentData();
        // Reads the raw tags without readStamp's live-team fallback and builds a viewer with no
        // ally test, so only the owner or the stored team match.
        UUID owner = tag.m_128403_(VehicleAccess.TAG_OWNER) ? tag.m_128342_(VehicleAccess.TAG_OWNER) : null;
        String team = tag.m_128461_(VehicleAccess.TAG_TEAM);
        if (owner == null && team.isEmpty()) return true;
        Viewer viewer = new Viewer(playerId, liveTeam(hull.m_9236_(), playerId));
        return VehicleAccess.authorized(viewer, owner, team.isEmpty() ? null : team);
    }

    public static VehicleAccess.Facts facts(Entity hull) {
        List<Occupant> occupants = new ArrayList<>();
        // Passengers of any other type are ignored and never affect the verdict.
        for (Entity p : hull.m_20197_()) {
            if (p instanceof Player player) {
                occupants.add(new Occupant(VehicleAccess.Kind.PLAYER,
                        player.m_20148_(), teamOf(player)));
            } else if (p instanceof PmcUnitEntity pmc) {
                String team = PmcOwnerSupport.ownerTeamOf(pmc);
                // The PMC's stored team comes first, then its owner's live team; a PMC with no
                // owner and no team counts as unclaimed.
                if (team == null) team = liveTeam(hull.m_9236_(), pmc.getOwnerUUID());
                occupants.add(new Occupant(VehicleAccess.Kind.PMC, pmc.getOwnerUUID(), team));
            } else if (p instanceof RUunitEntity) {
                occupants.add(new Occupant(VehicleAccess.Kind.RU, null, null));
            } else if (p instanceof USunitEntity) {
                occupants.add(new Occupant(VehicleAccess.Kind.US, null, null));
            }
        }
        return new VehicleAccess.Facts(occupants, readStamp(hull));
    }

    @Nullable
    public static VehicleAccess.Stamp readStamp(Entity hull) {
        CompoundTag tag = hull.getPersistentData();
        UUID owner = tag.m_128403_(VehicleAccess.TAG_OWNER)
                ? tag.m_128342_(VehicleAccess.TAG_OWNER) : null;
        String team = tag.m_128461_(VehicleAccess.TAG_TEAM);
        if (team.isEmpty()) team = null;
        // An owner-only stamp takes the owner's current team, so team-mates are admitted while
        // that team holds.
        if (team == null && owner != null) team = liveTeam(hull.m_9236_(), owner);
        return (owner == null && team == null) ? null : new VehicleAccess.Stamp(owner, team);
    }

    private static Viewer viewer(Player player) {
        return viewerFor(player.m_9236_(), player.m_20148_(), teamOf(player));
    }

    private static Viewer viewerFor(Level level, @Nullable UUID id, @Nullable String team) {
        // The ally test is added only with a known id, the share setting on and a server present;
        // otherwise ownership is strict.
        if (id != null && SewvConfig.VEHICLE_SHARE_WITH_ALLIES.get()
                && level instanceof ServerLevel server && server.m_7654_() != null) {
            MinecraftServer mc = server.m_7654_();
            return new Viewer(id, team, owner -> SideRelations.vehicleAllied(mc, id, owner));
        }
        return new Viewer(id, team);
    }

    @Nullable
    private static String teamOf(Player p) {
        PlayerTeam t = p.m_9236_().m_6188_().m_83500_(p.m_6302_());
        return t == null ? null : t.m_5758_();
    }

    /** Scoreboard team of the player with this UUID: on the server via the
     *  profile name, elsewhere only while that player is in the level. */
    @Nullable
    private static String liveTeam(Level level, @Nullable UUID id) {
        if (id == null) return null;
        String name = null;
        if (level instanceof ServerLevel server && server.m_7654_() != null) {
            // Resolving through the profile name finds the team of owners who are not in the
            // level.
            name = SideRelations.profileName(server.m_7654_(), id);
        } else {
            // Here the team is found only while that player is in this level.
            Player online = level.m_46003_(id);
            if (online != null) name = online.m_6302_();
        }
        if (name == null) return null;
        PlayerTeam t = level.m_6188_().m_83500_(name);
        return t == null ? null : t.m_5758_();
    }

    private static boolean hasTeam(CompoundTag tag) {
        return !tag.m_128461_(VehicleAccess.TAG_TEAM).isEmpty();
    }

    private static void writeIfEmpty(CompoundTag tag, @Nullable UUID owner, @Nullable String team) {
        if (owner == null && (team == null || team.isEmpty())) return;
        // Checked again here so an existing owner or team is never overwritten.
        if (tag.m_128403_(VehicleAccess.TAG_OWNER) || hasTeam(tag)) return;
        // Owner and team are written independently; a PMC with only a team stamps the team alone.
        if (owner != null) tag.m_128362_(VehicleAccess.TAG_OWNER, owner);
        if (team != null && !team.isEmpty()) tag.m_128359_(VehicleAccess.TAG_TEAM, team);
    }
}
