package com.ralreza.tacz_sewv.command.quick;

import com.ralreza.tacz_sewv.block.StockpileBlockEntity;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.support.RoleKit;
import com.ralreza.tacz_sewv.fob.FobInstance;
import com.ralreza.tacz_sewv.fob.FobManager;
import com.ralreza.tacz_sewv.invasion.PmcOwnerSupport;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.order.OrderReport;
import com.ralreza.tacz_sewv.util.LoadedTerrain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiPredicate;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Drives the “search for new gear” quick order: each PMC is walked to its nearest matching ground
 * item or container, the poll here watches them arrive, equips the grab via
 * {@link RoleKit#equipPickup}, and — when a run finishes (or times out) — sends ONE aggregated
 * report for the whole group.
 *
 * <p><b>Same-target avoidance is a PER-ITEM cap, not exclusive reservation:</b> a ground stack or
 * container stays a valid source while its matching item count exceeds the run's claims on it.
 * Claims release when the PMC's leg ends or it re-targets.
 *
 * <p>Runs and their claims live in memory only.
 */
@Mod.EventBusSubscriber(modid = "tacz_sewv")
public final class GearSearchTracker {

    private static final int POLL_INTERVAL = 10;          // 2/sec is plenty
    private static final double REACH_BLOCKS = 2.0D;
    private static final double REACH_SQ = 4.0D;          // 2-block pickup/open reach, squared
    /** One open run per issuing player (starting another replaces it). */
    private static final Map<UUID, Run> ACTIVE = new HashMap<>();

    private GearSearchTracker() {}

    /** A discovered source: a loose item (entity id ≥ 0) or a container (id −1). */
    record Target(int itemId, BlockPos pos) {
        /** Run-local claim key. */
        Object claimKey() {
            // Ground items are keyed by an Integer entity id and containers by BlockPos, so the
            // two kinds never compare equal in the claims map.
            return itemId >= 0 ? itemId : pos;
        }
    }

    static final class Run {
        final UUID playerId;
        final RoleKit.Kit kit;
        final List<Leg> legs = new ArrayList<>();
        /** Claims held by en-route legs, per source key. */
        final Map<Object, Integer> claims = new HashMap<>();
        long deadline;
        int equipped;
        int missing;

        Run(UUID playerId, RoleKit.Kit kit) {
            this.playerId = playerId;
            this.kit = kit;
        }

        void claim(Target t) {
            claims.merge(t.claimKey(), 1, Integer::sum);
        }

        void unclaim(Target t) {
            // An entry is dropped when it reaches zero, so the map never holds zero or negative
            // counts. Unclaiming a key with no claim does nothing.
            claims.computeIfPresent(t.claimKey(), (k, v) -> v <= 1 ? null : v - 1);
        }

        int claimed(Object key) {
            return claims.getOrDefault(key, 0);
        }
    }

    /** One unit's walk leg. {@code retried} limits a unit to one re-target per run. */
    static final class Leg {
        final int unitId;
        Target target;
        boolean retried;
        boolean done;

        Leg(int unitId, Target target) {
            this.unitId = unitId;
            this.target = target;
        }
    }

    /** Opens a new run for {@code issuer}. */
    static Run newRun(ServerPlayer issuer, RoleKit.Kit kit) {
        return new Run(issuer.m_20148_(), kit);
    }

    /** Starts walking {@code pmc} to {@code target} as part of {@code run} (claims it). */
    static void addLeg(Run run, PmcUnitEntity pmc, Target target) {
        // The claim is taken before the next PMC of the same run searches, so that PMC sees this
        // source as partly used.
        run.claim(target);
        run.legs.add(new Leg(pmc.m_19879_(), target));
        walkTo(pmc, target.pos());
    }

    static void start(Run run, long now) {
        // The deadline is in game-time ticks; tick() compares it with level.getGameTime().
        run.deadline = now + SewvConfig.QUICK_GEAR_SEARCH_TIMEOUT_TICKS.get();
        ACTIVE.put(run.playerId, run);
    }

    /**
     * Drops one player's open run and stops the walks of its unfinished legs. Other players' runs
     * are untouched. Returns whether a run was cancelled.
     */
    public static boolean cancelPlayer(UUID playerId, @Nullable ServerLevel level) {
        // The run is removed even when level is null. Its units are then left on whatever walk
        // they had.
        Run run = ACTIVE.remove(playerId);
        if (run == null) return false;
        if (level != null) {
            for (Leg leg : run.legs) {
                // dropWalk resets only a MOVE_TO_POSITION order, so a unit given another order
                // meanwhile keeps it.
                if (!leg.done && level.m_6815_(leg.unitId) instanceof PmcUnitEntity pmc) {
                    dropWalk(pmc);
                }
            }
        }
        return true;
    }

    /** Whether {@code playerId} has an open gear-search run going. */
    public static boolean isActive(UUID playerId) {
        return ACTIVE.containsKey(playerId);
    }

    /** Whether {@code pmc} is walking to gear for any open gear-search run. */
    public static boolean isSearching(PmcUnitEntity pmc) {
        for (Run run : ACTIVE.values())
            for (Leg leg : run.legs)
                if (!leg.done && leg.unitId == pmc.m_19879_()) return true;
        return false;
    }

    /** Closes any open leg of {@code pmc}, counting it as missing. */
    public static void release(PmcUnitEntity pmc) {
        if (ACTIVE.isEmpty()) return;
        for (Run run : ACTIVE.values())
            for (Leg leg : run.legs)
                if (!leg.done && leg.unitId == pmc.m_19879_()) {
                    // Settled legs are skipped by tick(), so a released unit is counted exactly
                    // once.
                    run.unclaim(leg.target);
                    run.missing++;
                    leg.done = true;
                }
    }

    // ----- Target discovery -----

    /**
     * Nearest source {@code pmc} can take one {@code kit} item from: a loose ground stack or a
     * container whose matching items outnumber the run's claims on it. {@code null} when nothing
     * is left in radius.
     */
    @Nullable
    static Target findTarget(ServerLevel level, UUID issuer, PmcUnitEntity pmc, RoleKit.Kit kit, Run run) {
        double radius = SewvConfig.QUICK_GEAR_SEARCH_RADIUS.get();
        Target best = null;
        double bestDist = Double.MAX_VALUE;
        for (ItemEntity item : level.m_6443_(ItemEntity.class,
                pmc.m_20191_().m_82400_(radius), e -> e.m_6084_() && kit.matches(e.m_32055_()))) {
            // Each claim uses up one item of the stack. A stack of 3 with 2 claims still has 1
            // free item, but with 3 claims it is skipped.
            if (item.m_32055_().m_41613_() - run.claimed(item.m_19879_()) <= 0) continue;
            double d = pmc.m_20280_(item);
            if (d < bestDist) {
                bestDist = d;
                best = new Target(item.m_19879_(), item.m_20183_());
            }
        }
        // Stockpiles only count when they are the issuer's own; other containers are fair sources.
        BlockPos ownStockpile = ownStockpile(level, issuer);
        BlockPos chest = nearestContainer(level, pmc, radius, (be, handler) -> {
            // With no fob, ownStockpile is null and equals(null) is false, so every stockpile is
            // excluded.
            if (be instanceof StockpileBlockEntity && !be.m_58899_().equals(ownStockpile)) return false;
            return count(handler, kit) - run.claimed(be.m_58899_()) > 0;
        });
        // A container competes by distance with ground items on equal terms.
        if (chest != null && pmc.m_20238_(Vec3.m_82512_(chest)) < bestDist) {
            best = new Target(-1, chest);
        }
        return best;
    }

    /**
     * Nearest {@link BlockEntity} whose item capability matches {@code test}, by squared distance
     * from {@code origin}, within the AABB inflated {@code radius} around it. Walks only
     * currently-loaded chunks in range so a search never loads or generates terrain.
     */
    @Nullable
    static BlockPos nearestContainer(ServerLevel level, Entity origin, double radius,
                                     BiPredicate<BlockEntity, IItemHandler> test) {
        AABB box = origin.m_20191_().m_82400_(radius);
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        // blockToSectionCoord is a shift by 4. A box edge at x = -0.3 floors to -1, which is chunk
        // -1.
        int minCx = SectionPos.m_123171_((int) Math.floor(box.f_82288_));
        int maxCx = SectionPos.m_123171_((int) Math.floor(box.f_82291_));
        int minCz = SectionPos.m_123171_((int) Math.floor(box.f_82290_));
        int maxCz = SectionPos.m_123171_((int) Math.floor(box.f_82293_));
        for (int cx = minCx; cx <= maxCx; cx++) {
            for (int cz = minCz; cz <= maxCz; cz++) {
                if (!LoadedTerrain.loaded(level, cx, cz)) continue;
                LevelChunk chunk = level.m_6325_(cx, cz);
                for (BlockEntity be : chunk.m_62954_().values()) {
                    BlockPos pos = be.m_58899_();
                    // Whole chunks overlap the box edges, so block centres outside the inflated
                    // box are filtered here.
                    if (!box.m_82393_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5)) continue;
                    IItemHandler handler = be.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
                    if (handler == null || !test.test(be, handler)) continue;
                    double d = origin.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
                    if (d < bestDist) {
                        bestDist = d;
                        best = pos.m_7949_();
                    }
                }
            }
        }
        return best;
    }

    /** The issuer's fob stockpile position, or null when it has no fob. */
    @Nullable
    private static BlockPos ownStockpile(ServerLevel level, UUID issuer) {
        FobInstance fob = FobManager.get(level).getFobForOwner(issuer);
        return fob == null ? null : fob.stockpilePos;
    }

    /** Count of matching items across the whole handler. */
    private static int count(IItemHandler handler, RoleKit.Kit kit) {
        int n = 0;
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            ItemStack s = handler.getStackInSlot(slot);
            if (kit.matches(s)) n += s.m_41613_();
        }
        return n;
    }

    // ----- Tick loop -----

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase runs, and the empty check comes before any server lookup.
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || server.m_129921_() % POLL_INTERVAL != 0) return;
        Iterator<Map.Entry<UUID, Run>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Run run = it.next().getValue();
            ServerPlayer player = server.m_6846_().m_11259_(run.playerId);
            if (player == null || !(player.m_9236_() instanceof ServerLevel level)) {
                // The run is dropped without stopping its units' walks.
                it.remove();           // offline — no one to report to
                continue;
            }
            if (tick(level, player, run)) {
                // Removed before reporting, so the same run can never report twice.
                it.remove();
                report(player, run);
            }
        }
    }

    /** Advances one run; returns true once every leg is settled. */
    private static boolean tick(ServerLevel level, ServerPlayer player, Run run) {
        // Evaluated once per poll, so every remaining leg times out in the same poll.
        boolean timedOut = level.m_46467_() >= run.deadline;
        for (Leg leg : run.legs) {
            if (leg.done) continue;
            Entity e = level.m_6815_(leg.unitId);
            // Ownership is rechecked each poll, so a unit that changes owner mid-run ends its leg.
            if (!(e instanceof PmcUnitEntity pmc) || !pmc.m_6084_() || !PmcOwnerSupport.isOwner(player, pmc)) {
                // Gone, dead or no longer owned — count it as missing.
                finish(run, leg, false);
                continue;
            }
            // A mounted unit cannot walk to the source, so its leg ends as missing.
            if (timedOut || pmc.m_20202_() != null) {
                dropWalk(pmc);
                finish(run, leg, false);
                continue;
            }
            tickLeg(level, player, run, leg, pmc);
        }
        // A run with no legs settles on its first poll and reports zero equipped.
        for (Leg leg : run.legs) if (!leg.done) return false;
        return true;
    }

    private static void tickLeg(ServerLevel level, ServerPlayer player, Run run, Leg leg, PmcUnitEntity pmc) {
        Vec3 at = targetPos(level, leg.target, run.kit);
        if (at == null) {
            retarget(level, player, run, leg, pmc);
            return;
        }
        if (pmc.m_20238_(at) > REACH_SQ) {
            // Re-issue the walk each poll so it follows a moving item.
            pmc.setOrder(OrderType.MOVE_TO_POSITION);
            pmc.setMoveToTarget(at);
            return;
        }
        // The unit waits at the source and keeps its claim. The deadline still ends the leg if it
        // stays busy.
        if (RoleKit.busy(pmc)) return;     // busy — try again next poll
        ItemStack one = take(level, leg.target, run.kit);
        if (one.m_41619_()) {
            retarget(level, player, run, leg, pmc);   // source emptied meanwhile — next source
            return;
        }
        RoleKit.equipPickup(pmc, run.kit, one);
        // The walk is stopped and the leg settled in the same poll as the equip, which releases
        // its claim.
        dropWalk(pmc);
        finish(run, leg, true);
    }

    /** Target gone: one re-target to a still-free source, else the leg counts as missing. */
    private static void retarget(ServerLevel level, ServerPlayer player, Run run, Leg leg, PmcUnitEntity pmc) {
        run.unclaim(leg.target);
        // The leg's own claim is released first, so its old source is judged without it. A leg
        // that has already re-targeted once settles as missing.
        Target next = leg.retried ? null : findTarget(level, player.m_20148_(), pmc, run.kit, run);
        if (next == null) {
            dropWalk(pmc);
            leg.done = true;
            run.missing++;
            return;
        }
        leg.retried = true;
        leg.target = next;
        run.claim(next);
        walkTo(pmc, next.pos());           // still walking, just to the new source
    }

    /** The leg's current position, or null when the source is gone/stale (handler match, not just presence). */
    @Nullable
    private static Vec3 targetPos(ServerLevel level, Target t, RoleKit.Kit kit) {
        if (t.itemId() >= 0) {
            Entity e = level.m_6815_(t.itemId());
            return (e instanceof ItemEntity item && item.m_6084_() && kit.matches(item.m_32055_()))
                    ? item.m_20182_() : null;
        }
        // Skips unloaded positions so a poll never loads the chunk.
        if (!level.m_46749_(t.pos())) return null;
        IItemHandler h = handlerAt(level, t.pos());
        // Only checks that some matching item remains, not whether the run's claims exceed it.
        // take() settles who actually gets one.
        return (h != null && count(h, kit) > 0) ? Vec3.m_82512_(t.pos()) : null;
    }

    /** Extracts one matching item from the target (ground stack shrinks/despawns, chest slot drains). */
    private static ItemStack take(ServerLevel level, Target t, RoleKit.Kit kit) {
        if (t.itemId() >= 0) {
            if (!(level.m_6815_(t.itemId()) instanceof ItemEntity item) || !kit.matches(item.m_32055_()))
                return ItemStack.f_41583_;
            // The stack is copied, split and set back so the ItemEntity receives a new stack. A
            // stack of 1 leaves rest empty, and the entity is discarded.
            ItemStack rest = item.m_32055_().m_41777_();
            ItemStack one = rest.m_41620_(1);
            if (rest.m_41619_()) item.m_146870_();
            else item.m_32045_(rest);
            return one;
        }
        IItemHandler h = handlerAt(level, t.pos());
        if (h == null) return ItemStack.f_41583_;
        for (int slot = 0; slot < h.getSlots(); slot++)
            if (kit.matches(h.getStackInSlot(slot))) {
                // simulate=false really removes the item. A slot may refuse extraction, so the
                // loop moves on to the next matching slot.
                ItemStack one = h.extractItem(slot, 1, false);
                if (!one.m_41619_()) return one;
            }
        return ItemStack.f_41583_;
    }

    @Nullable
    private static IItemHandler handlerAt(ServerLevel level, BlockPos pos) {
        BlockEntity be = level.m_7702_(pos);
        return be == null ? null : be.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
    }

    private static void finish(Run run, Leg leg, boolean equipped) {
        // The claim is released on every outcome, so a finished leg never holds stock.
        run.unclaim(leg.target);
        leg.done = true;
        if (equipped) run.equipped++;
        else run.missing++;
    }

    /**
     * The single aggregated chat report: a green header counting the units that took something
     * and, when some came up empty, a gray follow-up line counting those.
     */
    static void report(ServerPlayer player, Run run) {
        Component role = Component.m_237110_(run.kit.labelKey());
        NetworkHandler.orderFeedback(player, "search_gear", "message.tacz_sewv.search_gear",
                run.equipped, ChatFormatting.GREEN, role);
        // The gray follow-up line is sent only when at least one unit came up empty.
        if (run.missing > 0) {
            OrderReport.ok(player, NetworkHandler.orderLine(
                    "search_gear", run.missing,
                    Component.m_237110_("message.tacz_sewv.search_gear.missing", role)
                            .m_130940_(ChatFormatting.GRAY)));
        }
    }

    // ----- Walk helpers -----

    private static void walkTo(PmcUnitEntity pmc, BlockPos pos) {
        pmc.setOrder(OrderType.MOVE_TO_POSITION);
        pmc.setMoveToTarget(Vec3.m_82512_(pos));
    }

    /** Ends the walk if the unit is still on it, switching back to free fire. */
    private static void dropWalk(PmcUnitEntity pmc) {
        // Only a walk order is reverted; any other order the unit has is left alone.
        if (pmc.getOrder() == OrderType.MOVE_TO_POSITION) {
            pmc.setOrder(OrderType.FREE_FIRE);
            pmc.m_21573_().m_26573_();
        }
    }
}
