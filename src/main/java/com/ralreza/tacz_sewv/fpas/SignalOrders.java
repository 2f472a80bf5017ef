package com.ralreza.tacz_sewv.fpas;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.block.ZoneBeaconBlockEntity;
import com.ralreza.tacz_sewv.bridge.IPmcDowned;
import com.ralreza.tacz_sewv.command.quick.QuickCommandUnits;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.crew.CrewRadio;
import com.ralreza.tacz_sewv.entity.ai.core.HullFacts;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleWeapons;
import com.ralreza.tacz_sewv.entity.ai.sensor.CombatantIndex;
import com.ralreza.tacz_sewv.entity.ai.support.FormationSubjects;
import com.ralreza.tacz_sewv.entity.ai.support.MortarSupport;
import com.ralreza.tacz_sewv.entity.ai.support.OrderStandDown;
import com.ralreza.tacz_sewv.entity.ai.support.SmallArmsSupport;
import com.ralreza.tacz_sewv.entity.ai.utility.Facts;
import com.ralreza.tacz_sewv.util.LoadedTerrain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Signal button orders: turn a beacon's radar contacts into unit tasks. {@link #attack}
 * tasks the player's own units near contacts of one class, one task per unit against its
 * first assigned contact.
 */
public final class SignalOrders {
    private SignalOrders() {}

    /** Signal attack-order entry point. Capability is hard law: non-capable allies are
     *  never tasked. */
    public static void attack(ServerPlayer player, List<ZoneBeaconBlockEntity> beacons,
                              RadarContact.Cls cls) {
        // Gather every contact of the class once, and the player's units around each.
        List<RadarContact> enemies = new ArrayList<>();
        List<ZoneBeaconBlockEntity> live = new ArrayList<>();
        // Keyed by entity id so a unit near several contacts or beacons is held once. Insertion
        // order fixes the ally indices used in the assignment.
        Map<Integer, PmcUnitEntity> allies = new LinkedHashMap<>();
        for (ZoneBeaconBlockEntity be : beacons) {
            // Offline or non-editable beacons contribute neither contacts nor allies.
            if (!be.radarOnline() || !be.mayEdit(player)) continue;
            if (!(be.m_58904_() instanceof ServerLevel level)) continue;
            live.add(be);
            List<RadarContact> mine = new ArrayList<>();
            for (RadarContact c : be.contacts()) {
                // A contact seen by several beacons is kept once, from the first beacon in list
                // order. Allies are gathered only around this beacon's newly added contacts.
                if (c.cls() != cls || enemies.stream().anyMatch(e -> e.targetId() == c.targetId())) continue;
                enemies.add(c);
                mine.add(c);
            }
            collectAllies(player, level, mine, allies);
        }
        if (live.isEmpty()) {
            say(player, Component.m_237115_("message.tacz_sewv.signal.no_radar"), ChatFormatting.GRAY);
            return;
        }
        if (enemies.isEmpty()) {
            say(player, Component.m_237110_("message.tacz_sewv.signal.no_contacts",
                            clsName(cls)), ChatFormatting.GRAY);
            return;
        }
        // Drop units the quick-command rules refuse to move.
        List<PmcUnitEntity> units = new ArrayList<>();
        for (PmcUnitEntity pmc : allies.values()) {
            // Refused units are dropped before capability is counted, so the reply never reports
            // them as left out.
            if (QuickCommandUnits.refuseFobOrRoute(player, pmc)) continue;
            units.add(pmc);
        }
        // Non-capable units get no engageable targets, so they are never tasked; the reply
        // reports how many were left out.
        double[][] a = new double[units.size()][];
        boolean[][] able = new boolean[units.size()][enemies.size()];
        int capable = 0;
        for (int i = 0; i < a.length; i++) {
            Vec3 p = units.get(i).m_20201_().m_20182_();
            a[i] = new double[]{p.f_82479_, p.f_82481_};
            boolean can = canHurt(units.get(i), cls);
            // Every contact here shares one class, so capability is all-or-nothing per unit.
            Arrays.fill(able[i], can);
            if (can) capable++;
        }
        if (capable == 0) {
            // An empty unit list means nobody was in reach, which is reported differently from
            // nobody being able.
            say(player, Component.m_237110_(units.isEmpty() ? "message.tacz_sewv.signal.no_units"
                    : "message.tacz_sewv.signal.none_capable", clsName(cls)), ChatFormatting.GRAY);
            return;
        }
        double[][] e = new double[enemies.size()][];
        for (int i = 0; i < e.length; i++) e[i] = new double[]{enemies.get(i).x(), enemies.get(i).z()};
        List<List<Integer>> plan = SignalAssign.assign(a, e, able);
        Map<PmcUnitEntity, Vec3> tasks = new LinkedHashMap<>();
        for (int i = 0; i < units.size(); i++) {
            if (plan.get(i).isEmpty()) continue; // non-capable — not tasked
            // Only the first assigned contact is used; enemies claimed in later rounds are
            // ignored.
            RadarContact c = enemies.get(plan.get(i).get(0));
            PmcUnitEntity pmc = units.get(i);
            Vec3 at = pmc.m_20201_().m_20182_();
            double[] p = SignalAssign.standoff(at.f_82479_, at.f_82481_, c.x(), c.z(),
                    standoffRange(pmc, cls));
            // A player order overrides any current stand-down and formation.
            OrderStandDown.clearForNewOrder(pmc, "SignalOrders");
            FormationSubjects.release(pmc);
            if (pmc.m_20202_() instanceof VehicleEntity hull && hull.m_146895_() == pmc)
                CrewRadio.play(hull, CrewRadio.Line.ORDER_DISPATCH);
            // The target height is the ground at the standoff point, or the contact's own y when
            // that chunk is not loaded.
            tasks.put(pmc, new Vec3(p[0], groundY(pmc.m_9236_(), p[0], p[1], c.y()), p[1]));
        }
        SignalTasks.begin(player.m_20148_(), tasks);
        // units.size() - capable is the number of units left out for lack of capability.
        say(player, Component.m_237110_("message.tacz_sewv.signal.done",
                tasks.size(), enemies.size(), clsName(cls), units.size() - capable), ChatFormatting.GREEN);
    }

    /** Standoff range: zero for aircrew, the preferred weapon range for vehicle crews, and
     *  the configured infantry range (1.5 times with anti-armor) for units on foot. */
    static double standoffRange(PmcUnitEntity pmc, RadarContact.Cls cls) {
        // Zero range makes standoff return the contact's own x/z, unless the unit is already on
        // it.
        if (SignalTasks.aircrew(pmc)) return 0.0;
        if (pmc.m_20202_() instanceof VehicleEntity)
            return Facts.preferredRange(cls == RadarContact.Cls.INFANTRY
                    ? VehicleWeapons.TargetCategory.FACTION_UNIT
                    : VehicleWeapons.TargetCategory.VEHICLE);
        double r = SewvConfig.SIGNAL_INFANTRY_RANGE.get();
        // Example: a configured 40 becomes 60 with anti-armor, and the unit then stands off at 60
        // * 0.85 = 51.
        return SmallArmsSupport.holdsAntiArmor(pmc) ? r * 1.5 : r;
    }

    /** Ground height at x/z, or the fallback when the chunk isn't loaded. */
    private static double groundY(Level level, double x, double z, double fallback) {
        // Flooring before the cast puts negative coordinates on the right block: -0.5 gives -1,
        // not 0. The >> 4 then gives chunk -1.
        int bx = (int) Math.floor(x);
        int bz = (int) Math.floor(z);
        if (!LoadedTerrain.loaded(level, bx >> 4, bz >> 4)) return fallback;
        return level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
    }

    /**
     * Capability predicate. Vehicle crews may hurt every class but planes, which need
     * aircrew or an anti-air hull; units on foot may hurt infantry, and vehicles only when
     * configured so or holding anti-armor.
     */
    static boolean canHurt(PmcUnitEntity pmc, RadarContact.Cls cls) {
        if (pmc.m_20202_() instanceof VehicleEntity hull) {
            // On a hull, only planes need a further check; every other class is allowed.
            if (cls != RadarContact.Cls.PLANE) return true;
            return SignalTasks.aircrew(pmc) || HullFacts.isAntiAirHull(hull);
        }
        if (cls == RadarContact.Cls.INFANTRY) return true;
        return SewvConfig.SIGNAL_INFANTRY_ENGAGES_VEHICLES.get()
                || SmallArmsSupport.holdsAntiArmor(pmc);
    }

    /** The player's own living units within the configured radius of each contact, on foot
     *  or driving their hull, not downed and without a mortar claim. */
    private static void collectAllies(ServerPlayer player, ServerLevel level,
                                      List<RadarContact> contacts, Map<Integer, PmcUnitEntity> out) {
        CombatantIndex.Snapshot snap = CombatantIndex.snapshot(level);
        // Without a snapshot for this level, this beacon yields no allies.
        if (snap == null) return;
        double r = SewvConfig.SIGNAL_ALLY_RADIUS.get();
        for (RadarContact c : contacts) {
            for (CombatantIndex.Entry entry : snap.query(c.x(), c.z(), r,
                    level.m_141937_(), level.m_151558_())) {
                if (!(entry.living instanceof PmcUnitEntity pmc)) continue;
                // A unit already collected through an earlier contact is skipped, so the first
                // contact to reach it wins.
                if (!pmc.m_6084_() || out.containsKey(pmc.m_19879_()) || !player.m_20148_().equals(pmc.getOwnerUUID())) continue;
                // Only units on foot or driving their own hull.
                if (pmc.m_20202_() != null && !(pmc.m_20202_() instanceof VehicleEntity hull && hull.m_146895_() == pmc)) continue;
                double dx = entry.x - c.x();
                double dz = entry.z - c.z();
                // This exact horizontal circle test decides membership, whatever the query
                // returned.
                if (dx * dx + dz * dz > r * r) continue;
                if (pmc instanceof IPmcDowned d && d.sewv$isDowned()) continue;
                if (MortarSupport.hasMortarClaim(pmc)) continue;
                out.put(pmc.m_19879_(), pmc);
            }
        }
    }

    public static Component clsName(RadarContact.Cls cls) {
        // The translation key comes from Cls.key(), e.g. gui.tacz_sewv.fpas.cls.rotor.
        return Component.m_237115_("gui.tacz_sewv.fpas.cls." + cls.key());
    }

    private static void say(ServerPlayer player, Component msg, ChatFormatting color) {
        player.m_5661_(msg.m_6881_().m_130940_(color), true);
    }
}
