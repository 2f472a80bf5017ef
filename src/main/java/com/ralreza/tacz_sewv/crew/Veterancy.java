package com.ralreza.tacz_sewv.crew;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.entity.ai.utility.DoctrineKnobs;
import com.ralreza.tacz_sewv.entity.ai.utility.PlayerDoctrineData;
import com.ralreza.tacz_sewv.network.PacketDoctrineSync;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Veterancy — owned PMC units gain experience from kills, destroyed crewed hulls
 * and survived engagements; the level is derived from the XP by
 * {@link DoctrineKnobs#veterancyLevel}.
 *
 * <h3>Attribution</h3>
 * <ul>
 *   <li>A dismounted {@code PmcUnitEntity} that gets a kill is credited directly.</li>
 *   <li>A kill by a vehicle, or by a unit riding one, credits every PMC aboard
 *       that vehicle.</li>
 *   <li>Kills of the same side (same owner) earn nothing.</li>
 * </ul>
 *
 * <p>Wrecks earn no survive XP.
 */
@Mod.EventBusSubscriber(modid = "tacz_sewv")
public final class Veterancy {

    /**
     * Hull kills are worth twice a kill (6 vs 3), and a survived engagement is worth 1.
     */
    private Veterancy() {}

    /** Persistent XP tag (individual crew member). */
    public static final String TAG_XP = "sewv:vet_xp";
    /** On a vehicle: hull kill already credited (credit once per hull). */
    private static final String TAG_HULL_CREDITED = "sewv:vet_credited";
    /** On a vehicle: last survive-XP tick (per-hull cooldown). */
    private static final String TAG_SURVIVED_AT = "sewv:vet_survived_at";

    static final int KILL_XP = 3;
    static final int HULL_KILL_XP = 6;
    static final int SURVIVE_XP = 1;

    /** 30s at 20 TPS — one survive-XP per hull per cooldown. */
    private static final long SURVIVE_COOLDOWN_TICKS = 600L;

    /** Current individual veterancy level; non-PMC entities are always 0. */
    public static int level(Entity unit) {
        // Only PMC units carry veterancy, so other entities report level 0 whatever tags they
        // hold.
        if (!(unit instanceof PmcUnitEntity)) return 0;
        return DoctrineKnobs.veterancyLevel(xp(unit));
    }

    /** Average level of the PMCs aboard a hull (0 without any). */
    public static int crewLevel(Entity hull) {
        int sum = 0, n = 0;
        for (Entity passenger : hull.m_20197_()) {
            if (passenger instanceof PmcUnitEntity) {
                sum += level(passenger);
                n++;
            }
        }
        // Integer division truncates the average, so crew levels 1 and 2 give 1. A hull with no
        // PMC aboard gives 0 rather than dividing by zero.
        return n == 0 ? 0 : sum / n;
    }

    public static int xp(Entity unit) {
        // An absent tag reads as 0, so a PMC that has never been credited has 0 XP.
        return unit.getPersistentData().m_128451_(TAG_XP);
    }

    /** One owner's promotions in this award batch — aggregated so a hull
     *  carrying several veterans who all climb produces ONE line. A single
     *  promotion names the unit; several are just counted. */
    private static final class Report {
        final ServerPlayer player;
        Component promoted;   // last promotion (names the unit)
        int promotions;
        boolean budgetUp;

        Report(ServerPlayer player) { this.player = player; }

        void send() {
            if (promotions == 0 && !budgetUp) return;
            MutableComponent line = Component.m_237119_();
            if (promotions == 1) {
                // A single promotion shows the named line. Several in one batch collapse into a
                // count.
                line.m_7220_(promoted);
            } else if (promotions > 1) {
                line.m_7220_(Component.m_237110_("message.tacz_sewv.veterancy.promoted_many", promotions));
            }
            if (budgetUp) {
                // The spacer is only needed when promotion text comes before the budget text.
                if (promotions > 0) line.m_130946_("   ");
                line.m_7220_(Component.m_237110_("message.tacz_sewv.veterancy.budget",
                        PlayerDoctrineData.get(player.m_9236_()).budget(player.m_20148_())));
                PacketDoctrineSync.sendTo(player);
            }
            // Passing true shows the line above the hotbar rather than in chat.
            player.m_5661_(line.m_130940_(ChatFormatting.GOLD), true);
        }
    }

    /** Grant XP to an owned PMC and add it to the owner's doctrine rating.
     *  Level-ups and budget increases land in {@code reports} so one awarder
     *  can fold several into a single line. */
    static void award(PmcUnitEntity pmc, int amount, Map<UUID, Report> reports) {
        UUID owner = pmc.getOwnerUUID();
        // Unowned PMCs, non-positive amounts and client-side calls change nothing.
        if (owner == null || amount <= 0 || pmc.m_9236_().m_5776_()) return;

        CompoundTag tag = pmc.getPersistentData();
        // The level is read before and after the add, so a promotion is only reported when a
        // threshold is crossed. A jump of several levels still counts as one promotion, named with
        // the final level.
        int before = DoctrineKnobs.veterancyLevel(tag.m_128451_(TAG_XP));
        tag.m_128405_(TAG_XP, tag.m_128451_(TAG_XP) + amount);
        int after = DoctrineKnobs.veterancyLevel(tag.m_128451_(TAG_XP));

        MinecraftServer server = pmc.m_20194_();
        // The XP is already stored at this point. Without a server only the rating and the report
        // are skipped.
        if (server == null) return;
        // The owner's rating grows by the same amount as the XP. The return value says whether
        // that raised the budget.
        boolean budgetUp = PlayerDoctrineData.get(pmc.m_9236_()).addRating(owner, amount);
        ServerPlayer player = server.m_6846_().m_11259_(owner);
        if (player == null) return; // owner offline — the rating still counts
        if (after > before || budgetUp) {
            // There is one Report per owner, so all awards in a batch to the same owner share a
            // line.
            Report report = reports.computeIfAbsent(owner, k -> new Report(player));
            if (after > before) {
                report.promotions++;
                // Each promotion overwrites the last one. It is only shown when promotions is
                // exactly 1.
                report.promoted = Component.m_237110_("message.tacz_sewv.veterancy.promoted",
                        pmc.m_5446_(),
                        Component.m_237115_("gui.tacz_sewv.veterancy." + after));
            }
            // The flags are OR-ed, so a budget rise from any award in the batch survives later
            // awards that raised nothing.
            report.budgetUp |= budgetUp;
        }
    }

    /** One summary line per owner after a batch. */
    private static void announce(Map<UUID, Report> reports) {
        for (Report report : reports.values()) report.send();
    }

    /**
     * Credit a kill to whoever owns the killing power.
     *
     * @param attacker the entity credited with the kill
     * @param victim   who died (used to skip same-side kills)
     * @param amount   XP to grant the credited crew
     */
    static void credit(Entity attacker, Entity victim, int amount) {
        // A fresh map per call means each kill or hull credit produces its own announcement.
        Map<UUID, Report> reports = new HashMap<>();
        // A PMC is dismounted when it has no vehicle. A mounted PMC goes through the hull branch
        // so the whole crew shares the credit.
        if (attacker instanceof PmcUnitEntity pmc && pmc.m_20202_() == null) {
            // Dismounted PMC got the kill: direct award.
            if (!sameSide(pmc, victim)) award(pmc, amount, reports);
            announce(reports);
        } else {
            // The hull is either the attacker itself or the VehicleEntity an AbstractUnit is
            // riding. Riding anything else credits nobody.
            VehicleEntity hull = attacker instanceof VehicleEntity v ? v
                    : (attacker instanceof AbstractUnit u
                            && u.m_20202_() instanceof VehicleEntity mounted) ? mounted : null;
            if (hull == null) return;
            // Crew shares the credit: every PMC aboard the hull is awarded.
            for (Entity passenger : hull.m_20197_()) {
                if (passenger instanceof PmcUnitEntity crewPmc
                        && !sameSide(crewPmc, victim)) {
                    award(crewPmc, amount, reports);
                }
            }
            announce(reports);
        }
    }

    /**
     * Best-effort allegiance test, used only to decide whether a kill counts
     * for veterancy credit. Covers a player with the same UUID as the owner, a
     * PMC of the same owner, and a vehicle carrying a PMC of the same owner.
     * An unowned PMC is treated as same side, so it never earns credit.
     */
    private static boolean sameSide(PmcUnitEntity pmc, Entity victim) {
        UUID owner = pmc.getOwnerUUID();
        // An owner UUID is required, because every later test compares against it.
        if (owner == null) return true; // unowned attacker can't credit
        if (victim instanceof Player p) return owner.equals(p.m_20148_());
        if (victim instanceof PmcUnitEntity v) return owner.equals(v.getOwnerUUID());
        if (victim instanceof VehicleEntity vh) {
            for (Entity rider : vh.m_20197_()) {
                if (rider instanceof PmcUnitEntity rp && owner.equals(rp.getOwnerUUID())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Credit kills of units and players; routed by {@link #credit}. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = false)
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;
        // Only units and players count as kills. Other living entities earn nothing.
        if (!(victim instanceof AbstractUnit)
                && !(victim instanceof Player)) return;

        // Victims riding a vehicle earn no kill credit.
        if (victim.m_20202_() instanceof VehicleEntity) return;

        net.minecraft.world.damagesource.DamageSource src = event.getSource();
        // This is the entity responsible for the damage (for example the shooter behind a
        // projectile), not the direct hitter. Environmental deaths have none and are skipped.
        Entity attacker = src.m_7639_();
        if (attacker == null) return;
        credit(attacker, victim, KILL_XP);
    }

    /** Credit a destroyed hull to its attacker — once per hull, and only if
     *  the hull still carried riders. */
    public static void onHullDestroyed(VehicleEntity hull, Entity attacker) {
        if (hull.m_9236_().m_5776_() || attacker == null) return;
        CompoundTag hullTag = hull.getPersistentData();
        if (hullTag.m_128471_(TAG_HULL_CREDITED)) return;
        // The flag is set before the empty check, so a hull found empty is also marked and can
        // never be credited later.
        hullTag.m_128379_(TAG_HULL_CREDITED, true);
        if (hull.m_20197_().isEmpty()) return;
        // The hull is passed as the victim, so sameSide checks its riders for PMCs of the
        // attacker's owner.
        credit(attacker, hull, HULL_KILL_XP);
    }

    /**
     * A hull that survived a fight earns each aboard PMC minor engagement XP.
     * Wrecks earn nothing.
     */
    public static void onEngagementSurvived(VehicleEntity hull) {
        if (hull.m_9236_().m_5776_() || hull.isWreck()) return;
        // Per-hull cooldown: at most one award per SURVIVE_COOLDOWN_TICKS.
        long now = hull.m_9236_().m_46467_();
        CompoundTag hullTag = hull.getPersistentData();
        // The first award on a hull has no stamp and always passes.
        if (hullTag.m_128441_(TAG_SURVIVED_AT)
                && now - hullTag.m_128454_(TAG_SURVIVED_AT) < SURVIVE_COOLDOWN_TICKS) {
            return;
        }
        // The stamp is written even when no PMC is aboard, so an empty hull still consumes its
        // cooldown.
        hullTag.m_128356_(TAG_SURVIVED_AT, now);
        Map<UUID, Report> reports = new HashMap<>();
        for (Entity passenger : hull.m_20197_()) {
            // Survive XP has no side test. award itself skips unowned PMCs.
            if (passenger instanceof PmcUnitEntity pmc) award(pmc, SURVIVE_XP, reports);
        }
        announce(reports);
    }
}
