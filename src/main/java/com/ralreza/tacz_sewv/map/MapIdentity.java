package com.ralreza.tacz_sewv.map;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.compat.OpenPacCompat;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.invasion.PmcOwnerSupport;

import it.unimi.dsi.fastutil.ints.Int2LongMap;
import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.RUunitEntity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.USunitEntity;

/**
 * Server-side authority for map fog-of-war. Each viewer holds {@code targetId -> expiry tick} grants; a target counts
 * as identified for a viewer until its grant expires. Expired entries are purged lazily on read, a viewer's row on
 * logout, and everything on server stop.
 */
public final class MapIdentity {

    /** viewer -> targetId -> expiry server tick. */
    private static final Object2ObjectMap<UUID, Int2LongOpenHashMap> BY_VIEWER = new Object2ObjectOpenHashMap<>();

    private MapIdentity() {
    }

    /** Whether fog-of-war is active at all. */
    public static boolean enabled() {
        return SewvConfig.MAP_FOG_OF_WAR_ENABLED.get();
    }

    /**
     * The map id of a target: the vehicle it rides if that is a {@link VehicleEntity}, otherwise the target itself.
     */
    public static int mapTargetId(LivingEntity target) {
        Entity mount = target.m_20202_();
        // Using the vehicle's id means every rider of one vehicle shares a single map entry and
        // grant.
        return mount instanceof VehicleEntity ? mount.m_19879_() : target.m_19879_();
    }

    /** Whether {@code viewer} currently holds a live identity grant for {@code targetId}. */
    public static boolean identified(UUID viewer, int targetId, int nowTick) {
        // Reads also purge: an expired grant is removed here, and so is the viewer's row once it
        // empties. No separate sweep is needed.
        if (viewer == null) {
            return false;
        }
        Int2LongOpenHashMap row = BY_VIEWER.get(viewer);
        if (row == null) {
            return false;
        }
        long expires = row.get(targetId);
        // The map returns 0 for absent keys, so containsKey separates a missing grant from one
        // stored as 0.
        if (expires == 0L && !row.containsKey(targetId)) {
            return false;
        }
        // A grant is live only while its expiry is after nowTick. Granted at 1000 with a 200-tick
        // TTL, it holds through tick 1199 and lapses at 1200.
        if (expires <= nowTick) {
            row.remove(targetId);
            if (row.isEmpty()) {
                BY_VIEWER.remove(viewer);
            }
            return false;
        }
        return true;
    }

    /** Grants only {@code viewer}. */
    public static void identify(ServerPlayer viewer, int targetId) {
        // With fog-of-war off, no grant is recorded.
        if (viewer == null || !enabled()) {
            return;
        }
        stamp(viewer.m_20148_(), targetId, viewer.f_8924_.m_129921_());
    }

    /** Grants {@code owner} and every online player allied with them. */
    public static void identifyAllied(MinecraftServer server, UUID owner, int targetId) {
        if (server == null || owner == null || !enabled()) {
            return;
        }
        int now = server.m_129921_();
        // Only online players are stamped, so an offline owner gets no grant. The owner is stamped
        // without an alliance check.
        for (ServerPlayer other : server.m_6846_().m_11314_()) {
            UUID q = other.m_20148_();
            if (!q.equals(owner) && !OpenPacCompat.allied(server, owner, q)) {
                continue;
            }
            stamp(q, targetId, now);
        }
    }

    /**
     * A unit acquired {@code target}. An owned PMC shares with its owner and their allies, an ownerless PMC with its
     * owner team's members and their allies; RU and US units share with every player receiving their scout intel.
     */
    public static void onTargetAcquired(AbstractUnit observer, LivingEntity target) {
        // If any of these checks fails, nobody gets a grant.
        if (!enabled() || observer.m_9236_().m_5776_() || target == null || !target.m_6084_()) {
            return;
        }
        MinecraftServer server = observer.m_20194_();
        if (server == null) {
            return;
        }
        int targetId = mapTargetId(target);
        if (observer instanceof PmcUnitEntity pmc) {
            UUID owner = pmc.getOwnerUUID();
            if (owner != null) {
                identifyAllied(server, owner, targetId);
                return;
            }
            // Ownerless PMCs share through their owner team instead.
            String team = PmcOwnerSupport.ownerTeamOf(pmc);
            // An ownerless PMC with no owner team records nothing. Overlapping allies of several
            // members are stamped repeatedly, and stamp keeps the later expiry.
            if (team != null && observer.m_9236_() instanceof ServerLevel level) {
                for (ServerPlayer member : PmcOwnerSupport.teamMembers(level, team)) {
                    identifyAllied(server, member.m_20148_(), targetId);
                }
            }
            return;
        }
        // Observers of any other unit type grant nothing.
        if (observer instanceof RUunitEntity || observer instanceof USunitEntity) {
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                if (receivesFactionScoutIntel(player, observer)) {
                    identify(player, targetId);
                }
            }
        }
    }

    /** True for faction-friendly observers, or when the player is on the observer's invasion team. */
    private static boolean receivesFactionScoutIntel(ServerPlayer player, AbstractUnit observer) {
        // A faction-friendly observer shares with every online player, whatever their team.
        if (VehicleTargeting.isFactionFriendly(observer)) {
            return true;
        }
        String invTeam = invasionTeamOf(observer);
        return invTeam != null && PmcOwnerSupport.playerOnTeam(player, invTeam);
    }

    /** The {@code sewv:invasion_team} string of a unit, or null when unset or empty. */
    @Nullable
    private static String invasionTeamOf(AbstractUnit crew) {
        String team = crew.getPersistentData().m_128461_("sewv:invasion_team");
        return team == null || team.isEmpty() ? null : team;
    }

    /** Records a grant, keeping any existing one that already expires later. */
    private static void stamp(UUID viewer, int targetId, int nowTick) {
        int ttl = SewvConfig.MAP_IDENTITY_TTL_TICKS.get();
        // The sum is taken in long so a large TTL cannot overflow int; tick 1000 plus a TTL of 200
        // gives 1200.
        long expires = (long) nowTick + ttl;
        Int2LongOpenHashMap row = BY_VIEWER.computeIfAbsent(viewer, u -> new Int2LongOpenHashMap());
        long prev = row.get(targetId);
        // A shorter re-grant never cuts an existing one short, so a stored 1500 survives a new
        // 1200.
        if (row.containsKey(targetId) && prev >= expires) {
            return;
        }
        row.put(targetId, expires);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() != null) {
            // Dropping the row here means a returning player starts with no grants.
            BY_VIEWER.remove(event.getEntity().m_20148_());
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Clearing keeps grants from one server run out of the next one started in the same
        // process.
        BY_VIEWER.clear();
    }

    /** How many grants {@code viewer} currently holds. */
    static int sizeOf(UUID viewer) {
        // This counts stored grants, including expired ones that no read has purged yet.
        Int2LongMap row = BY_VIEWER.get(viewer);
        return row == null ? 0 : row.size();
    }
}
