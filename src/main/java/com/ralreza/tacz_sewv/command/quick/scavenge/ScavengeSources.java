/*
 * Finds the nearest place where a squad unit can take loot it still wants, and then takes it. find
 * scans live entities and block entities in a box around the unit. Each source's contents become
 * offers, and plan clips those offers to the unit's wants, the reservations and the pocket room to
 * produce a Pick. position and inReach report where a picked source stands and whether the unit is
 * close enough. take then reopens the source and dispatches by kind to drain, pack or lift, which
 * check wants, room and permission again because the source may have changed since the scan.
 */
package com.ralreza.tacz_sewv.command.quick.scavenge;

import com.atsuishio.superbwarfare.entity.vehicle.MortarEntity;
import com.atsuishio.superbwarfare.entity.vehicle.Type63Entity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.block.StockpileBlockEntity;
import com.ralreza.tacz_sewv.compat.CorpseCompat;
import com.ralreza.tacz_sewv.entity.ai.support.MortarSupport;
import com.ralreza.tacz_sewv.entity.ai.support.Type63Support;
import com.ralreza.tacz_sewv.entity.ai.support.mines.MineKinds;
import com.ralreza.tacz_sewv.spawn.TankSpawner;
import com.ralreza.tacz_sewv.util.WorldVehiclePools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.registries.ForgeRegistries;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Where individual pieces of loot physically are — finding them, touching them, and taking what we want. Sources are containers,
 * corpses (via {@link com.ralreza.tacz_sewv.compat.CorpseCompat}), loose items, ground mines and idle emplacement vehicles; the
 * nearest source holding anything wanted is picked. {@link Context} keeps the emplacement vehicle type ids collected from the
 * world's vehicle pools.
 */
final class ScavengeSources {

    /**
     * inReach compares a container distance against this value squared (6.25); ENTITY_REACH is
     * widened by half the entity's width.
     */
    private static final double BLOCK_REACH  = 2.5;
    private static final double ENTITY_REACH = 2.0;
    /** Virtual slot meaning "the whole entity" (vehicle hulls, mines). */
    private static final String WHOLE = "whole";

    /**
     * No instances; every member is static.
     */
    private ScavengeSources() {}

    /** Level, issuer, own stockpile and the emplacement vehicle type ids. */
    record Context(ServerLevel level, UUID issuer, @Nullable BlockPos ownStockpile, Set<String> emplacementIds) {

        /**
         * Gathers the TOW and MORTAR pool entries of every tank faction into one set, so
         * duplicates across factions collapse; Set.copyOf stores an unmodifiable copy.
         */
        static Context of(ServerLevel level, UUID issuer, @Nullable BlockPos ownStockpile) {
            Set<String> ids = new HashSet<>();
            WorldVehiclePools pools = WorldVehiclePools.get(level);
            for (TankSpawner.TankFaction faction : TankSpawner.TankFaction.values()) {
                ids.addAll(pools.list(faction, WorldVehiclePools.Category.TOW));
                ids.addAll(pools.list(faction, WorldVehiclePools.Category.MORTAR));
            }
            return new Context(level, issuer, ownStockpile, Set.copyOf(ids));
        }
    }

    /** One source and the slots to take now, sized to the wants left at scan time (pocket room included). */
    record Pick(ScavengeSource source, Map<String, Integer> plan) {}

    /**
     * One non-empty slot: key groups equal items, sample is the stack used to query wants and to
     * simulate pocket room, count is how many may come out, and magazine marks loaded rounds
     * offered in place of the item itself.
     */
    private record Offer(int slot, String key, ItemStack sample, int count, boolean magazine) {}

    // ─── Scanning ──────────────────────────────────────────────────────────

    /** The nearest scavengeable source holding anything the unit still needs, or null. Entities win distance ties — a corpse
     * to loot beats an equally distant container. */
    @Nullable
    static Pick find(Context ctx, ScavengeWants wants, ScavengeStage stage, double radius,
                     Reservations reserved, Set<Object> tried) {
        PmcUnitEntity unit = wants.unit;
        ServerLevel level = ctx.level();
        AABB box = unit.m_20191_().m_82400_(radius);
        // best and bestDist carry over from the entity pass into the block-entity pass, so a
        // container must be strictly nearer than the best entity to replace it.
        Pick best = null;
        double bestDist = Double.MAX_VALUE;

        // The distance test runs before entityPick, so entities no nearer than the current best
        // never pay for planning.
        for (Entity e : level.m_6249_(null, box, ScavengeSources::interesting)) {
            double d = unit.m_20280_(e);
            if (d >= bestDist) continue;
            Pick pick = entityPick(ctx, wants, stage, e, reserved, tried);
            if (pick != null) { bestDist = d; best = pick; }
        }

        // Shifting a floored block coordinate right by 4 gives its 16-block chunk index; for x =
        // -1, floor is -1 and -1 >> 4 is -1, so negative coordinates fall into chunk -1, not 0.
        int minCx = ((int) Math.floor(box.f_82288_)) >> 4, maxCx = ((int) Math.floor(box.f_82291_)) >> 4;
        int minCz = ((int) Math.floor(box.f_82290_)) >> 4, maxCz = ((int) Math.floor(box.f_82293_)) >> 4;
        for (int cx = minCx; cx <= maxCx; cx++) {
            for (int cz = minCz; cz <= maxCz; cz++) {
                // Chunks that come back null are skipped rather than failing the scan.
                LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
                if (chunk == null) continue;
                for (BlockEntity be : chunk.m_62954_().values()) {
                    BlockPos pos = be.m_58899_();
                    // A chunk may overlap the box only in part, so each block entity's center is
                    // tested against the box itself.
                    if (!box.m_82390_(Vec3.m_82512_(pos))) continue;
                    double d = unit.m_20238_(Vec3.m_82512_(pos));
                    if (d >= bestDist) continue;
                    ScavengeSource src = ScavengeSource.container(pos);
                    // tried holds the keys of sources the caller has already given up on; they are
                    // skipped before any inventory work.
                    if (tried.contains(src.key())) continue;
                    // Other stockpiles are off limits; only the squad's own one may be drawn from.
                    if (be instanceof StockpileBlockEntity && !pos.equals(ctx.ownStockpile)) continue;
                    IItemHandler h = be.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
                    if (h == null) continue;
                    // Containers pass unloadGuns = false, so magazines in them are offered as
                    // whole items; claim permission is only asked once the plan holds something.
                    Map<String, Integer> plan = plan(wants, stage, offers(h, stage, false), src.key(), reserved);
                    if (!plan.isEmpty() && ScavengeAccess.claimAllows(level, pos, ctx.issuer)) {
                        bestDist = d;
                        best = new Pick(src, plan);
                    }
                }
            }
        }
        return best;
    }

    /**
     * Vehicles and mines pass this filter in every stage; entityPick discards them outside
     * EMPLACEMENT.
     */
    private static boolean interesting(Entity e) {
        return e.m_6084_() && (e instanceof ItemEntity
                || e instanceof VehicleEntity
                || mineKind(e) != null
                || CorpseCompat.isCorpse(e));
    }

    @Nullable
    private static Pick entityPick(Context ctx, ScavengeWants wants, ScavengeStage stage, Entity e,
                                   Reservations reserved, Set<Object> tried) {
        ServerLevel level = ctx.level();
        // A loose item is wrapped as a one-slot handler and, like a corpse, may have its magazine
        // unloaded.
        if (e instanceof ItemEntity item) {
            ScavengeSource src = ScavengeSource.entity(ScavengeSource.Kind.ITEM, item.m_20183_(), item.m_19879_());
            if (tried.contains(src.key())) return null;
            Map<String, Integer> plan = plan(wants, stage, offers(new GroundItem(item), stage, true), src.key(), reserved);
            if (plan.isEmpty() || !ScavengeAccess.claimAllows(level, item.m_20183_(), ctx.issuer)) return null;
            return new Pick(src, plan);
        }
        if (CorpseCompat.isCorpse(e)) {
            ScavengeSource src = ScavengeSource.entity(ScavengeSource.Kind.BODY, e.m_20183_(), e.m_19879_());
            if (tried.contains(src.key())) return null;
            IItemHandler h = CorpseCompat.inventory(e);
            if (h == null) return null;
            Map<String, Integer> plan = plan(wants, stage, offers(h, stage, true), src.key(), reserved);
            if (plan.isEmpty() || !ScavengeAccess.claimAllows(level, e.m_20183_(), ctx.issuer)) return null;
            return new Pick(src, plan);
        }
        // Mines are tested before vehicles, so an entity that is both a registered mine and a
        // VehicleEntity is handled as a mine. A whole-entity source is refused if any reservation
        // exists on it at all, not just a share, and it also needs positive room.
        if (stage == ScavengeStage.EMPLACEMENT && mineKind(e) != null) {
            ScavengeSource src = ScavengeSource.entity(ScavengeSource.Kind.MINE, e.m_20183_(), e.m_19879_());
            if (tried.contains(src.key()) || reserved.any(src.key()) || wants.mineRoom() <= 0) return null;
            if (!ScavengeAccess.mineAllows(level, e, ctx.issuer)) return null;
            return new Pick(src, Map.of(WHOLE, 1));
        }
        if (stage == ScavengeStage.EMPLACEMENT && e instanceof VehicleEntity hull) {
            ScavengeSource src = ScavengeSource.entity(ScavengeSource.Kind.HULL, hull.m_20183_(), hull.m_19879_());
            if (tried.contains(src.key()) || reserved.any(src.key()) || wants.emplacementRoom() <= 0) return null;
            if (!packable(ctx, hull) || !ScavengeAccess.hullAllows(level, hull, ctx.issuer)) return null;
            return new Pick(src, Map.of(WHOLE, 1));
        }
        return null;
    }

    // ─── Contents & planning ────────────────────────────────────────────

    /** Everything offered by a source, as takeable offers (magazines as 1-round samples + loaded count). */
    private static List<Offer> offers(IItemHandler h, ScavengeStage stage, boolean unloadGuns) {
        // Only in the AMMO stage with unloadGuns set is a stack tested for a magazine round; an
        // empty round means no loaded magazine, and the stack falls through to be offered as
        // itself.
        List<Offer> out = new ArrayList<>();
        for (int slot = 0; slot < h.getSlots(); slot++) {
            ItemStack s = h.getStackInSlot(slot);
            if (s.m_41619_()) continue;
            if (unloadGuns && stage == ScavengeStage.AMMO) {
                ItemStack round = ScavengeItems.magazineRound(s);
                if (!round.m_41619_()) {
                    // The offer's count is the loaded round count, not the magazine's stack size.
                    out.add(new Offer(slot, ScavengeTally.keyOf(round), round, ScavengeItems.magazineCount(s), true));
                    continue;
                }
            }
            out.add(new Offer(slot, ScavengeTally.keyOf(s), s, s.m_41613_(), false));
        }
        return out;
    }

    /** Slots to take now: take-all minus reservations, clipped to the wants left and the pocket room (simulated against the
     * real inventory, so what cannot fit contributes nothing). Armor bypasses room — it swaps in, the old layer
     * goes back where it came from. */
    private static Map<String, Integer> plan(ScavengeWants wants, ScavengeStage stage, List<Offer> offers,
                                             Object sourceKey, Reservations reserved) {
        // Offers with the same key are summed across slots, and the first slot's stack becomes the
        // sample; LinkedHashMap keeps first-seen order, so the plan lists keys in slot order.
        Map<String, Integer> avail = new LinkedHashMap<>();
        Map<String, ItemStack> samples = new HashMap<>();
        for (Offer o : offers) {
            avail.merge(o.key(), o.count(), Integer::sum);
            samples.putIfAbsent(o.key(), o.sample());
        }
        Map<String, Integer> out = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> entry : avail.entrySet()) {
            ItemStack sample = samples.get(entry.getKey());
            // ScavengeRules.planned gets the wanted amount, the amount available here and the
            // amount already reserved at this source for this key.
            int n = ScavengeRules.planned(wants.wanted(stage, sample), entry.getValue(), reserved.reserved(sourceKey, entry.getKey()));
            // Pocket room is simulated with n copies of the sample: 40 planned rounds with room
            // for 25 gives 25, and a key that fits nowhere drops out of the plan.
            if (n > 0 && stage != ScavengeStage.ARMOR) n = Math.min(n, fits(wants, sample.m_255036_(n)));
            if (n > 0) out.put(entry.getKey(), n);
        }
        return out;
    }

    /**
     * A hull qualifies only if it is alive, not a wreck, has an empty m_20197_ list, has a type id
     * among the pooled emplacement ids, and, if it is a mortar, has no crew, or, if it is a
     * Type63, is not claimed.
     */
    private static boolean packable(Context ctx, VehicleEntity hull) {
        if (!hull.m_6084_() || hull.isWreck() || !hull.m_20197_().isEmpty()) return false;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(hull.m_6095_());
        if (id == null || !ctx.emplacementIds.contains(id.toString())) return false;
        if (hull instanceof MortarEntity mortar && MortarSupport.crewOf(mortar, null) != null) return false;
        return !(hull instanceof Type63Entity t63) || !Type63Support.isClaimed(t63, null);
    }

    @Nullable
    private static MineKinds.Kind mineKind(Entity e) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        if (id == null) return null;
        for (MineKinds.Kind kind : MineKinds.all().values()) {
            if (kind.entity().equals(id)) return kind;
        }
        return null;
    }

    // ─── Reach & taking ────────────────────────────────────────────────

    /** Current standing position of a source, or null when the source is gone. */
    @Nullable
    static Vec3 position(ServerLevel level, ScavengeSource src) {
        // A container counts as present only while its position passes the level check and a block
        // entity there still offers an item handler.
        if (src.kind() == ScavengeSource.Kind.CONTAINER) {
            return level.m_46749_(src.pos()) && handlerAt(level, src.pos()) != null ? Vec3.m_82539_(src.pos()) : null;
        }
        // Entities are looked up by id on each call, so one that is gone or dead yields null.
        Entity e = level.m_6815_(src.entityId());
        return e != null && e.m_6084_() ? e.m_20182_() : null;
    }

    /** Reached when within block reach of the container's center, or inside a flat circle about the entity and within
     * vertical reach. */
    static boolean inReach(ServerLevel level, PmcUnitEntity unit, ScavengeSource src, Vec3 at) {
        if (src.kind() == ScavengeSource.Kind.CONTAINER) {
            return unit.m_20238_(Vec3.m_82512_(src.pos())) <= BLOCK_REACH * BLOCK_REACH;
        }
        Entity e = level.m_6815_(src.entityId());
        // Half the entity's width widens the circle: width 1.0 gives r = 2.5. If the entity has
        // vanished, r stays 2.0 around the given point.
        double r = ENTITY_REACH + (e == null ? 0.0 : e.m_20205_() * 0.5);
        double dx = unit.m_20185_() - at.f_82479_, dz = unit.m_20189_() - at.f_82481_;
        return dx * dx + dz * dz <= r * r && Math.abs(unit.m_20186_() - at.f_82480_) <= 3.0;
    }

    /** Takes the planned amount from the source into the occupant's pockets (or the worn armor slot); leftovers go back into
     * the source or are dropped at the feet. Returns total items taken (hulls and mines: 1 when taken, 0 when refused). */
    static int take(Context ctx, ScavengeWants wants, ScavengeStage stage, ScavengeSource src,
                    Map<String, Integer> plan, ScavengeTally tally) {
        ServerLevel level = ctx.level();
        // Each branch fetches the source again and yields 0 when it is gone or of the wrong type,
        // so a stale Pick takes nothing instead of failing.
        return switch (src.kind()) {
            case CONTAINER -> {
                IItemHandler h = handlerAt(level, src.pos());
                yield h == null ? 0 : drain(wants, stage, h, false, plan, tally);
            }
            case BODY -> {
                IItemHandler h = CorpseCompat.inventory(level.m_6815_(src.entityId()));
                yield h == null ? 0 : drain(wants, stage, h, true, plan, tally);
            }
            case ITEM -> level.m_6815_(src.entityId()) instanceof ItemEntity item
                    ? drain(wants, stage, new GroundItem(item), true, plan, tally) : 0;
            case HULL -> level.m_6815_(src.entityId()) instanceof VehicleEntity hull
                    ? pack(ctx, wants, hull, tally) : 0;
            case MINE -> {
                // One kit piece: ground mines are inventory items again, the entity is consumed whole.
                Entity mine = level.m_6815_(src.entityId());
                yield mine == null ? 0 : lift(ctx, wants, mine, tally);
            }
        };
    }

    private static int drain(ScavengeWants wants, ScavengeStage stage, IItemHandler source, boolean unloadGuns,
                             Map<String, Integer> plan, ScavengeTally tally) {
        // left starts as a copy of the plan and drops by each taken count, so slots sharing a key
        // share one limit: a plan of 30 over two slots of 20 takes 20, then 10.
        Map<String, Integer> left = new HashMap<>(plan);
        int moved = 0;
        for (Offer o : offers(source, stage, unloadGuns)) {
            int limit = left.getOrDefault(o.key(), 0);
            if (limit <= 0) continue;
            // wants is asked again for each offer, since the pockets and wants may have moved on
            // since the plan was made.
            int n = Math.min(limit, Math.min(o.count(), wants.wanted(stage, o.sample())));
            if (n <= 0) continue;

            ItemStack got;
            if (o.magazine()) {
                // Unload in place: the magazine stays, the rounds join the taken stack.
                if (!(source instanceof IItemHandlerModifiable m)) continue;
                n = stage == ScavengeStage.ARMOR ? n : Math.min(n, fits(wants, o.sample().m_255036_(n)));
                if (n <= 0) continue;
                // The magazine is written back with n rounds removed, and the taken rounds are
                // built from the one-round sample; nothing is extracted through the handler.
                m.setStackInSlot(o.slot(), ScavengeItems.unload(source.getStackInSlot(o.slot()), n));
                got = o.sample().m_255036_(n);
            } else {
                if (stage != ScavengeStage.ARMOR) {
                    // Extraction is simulated first, so the fit is measured on what the slot would
                    // really give; the real extract then takes only that many. Armor skips the fit
                    // because it is worn, not pocketed.
                    n = Math.min(n, fits(wants, source.extractItem(o.slot(), n, true)));
                    if (n <= 0) continue;
                }
                got = source.extractItem(o.slot(), n, false);
                if (got.m_41619_()) continue;
            }
            // The count is read before receive hands the stack to wear or to the pockets; the
            // tally gets a one-item copy as the key sample.
            int count = got.m_41613_();
            receive(wants, stage, got, source);
            tally.add(stage, got.m_255036_(1), count);
            left.merge(o.key(), -count, Integer::sum);
            moved += count;
        }
        return moved;
    }

    /**
     * Armor is worn directly, and the layer it replaces goes back to the source.
     */
    private static void receive(ScavengeWants wants, ScavengeStage stage, ItemStack got, IItemHandler source) {
        if (stage == ScavengeStage.ARMOR) {
            ItemStack old = wants.wear(got);
            if (!old.m_41619_()) giveBack(wants, source, old);
            return;
        }
        // The pockets get a copy; whatever does not fit returns to the source or is dropped.
        ItemStack rest = ItemHandlerHelper.insertItemStacked(wants.pockets, got.m_41777_(), false);
        if (!rest.m_41619_()) giveBack(wants, source, rest);
    }

    private static int pack(Context ctx, ScavengeWants wants, VehicleEntity hull, ScavengeTally tally) {
        // Room, packability and permission are checked again at take time because the hull may
        // have changed since the scan.
        if (wants.emplacementRoom() <= 0 || !packable(ctx, hull)) return 0;
        if (!ScavengeAccess.hullAllows(ctx.level(), hull, ctx.issuer)) return 0;
        List<ItemStack> items = hull.getRetrieveItems();
        // Packing needs one empty pocket slot per retrieved stack: 3 stacks need 3 empty slots
        // even if they could merge into partly filled ones. Any overflow is still dropped at the
        // unit's position.
        if (items.isEmpty() || emptyPockets(wants) < items.size()) return 0;

        for (ItemStack stack : items) {
            ItemStack rest = ItemHandlerHelper.insertItemStacked(wants.pockets, stack.m_41777_(), false);
            if (!rest.m_41619_()) Containers.m_18992_(ctx.level(), wants.unit.m_20185_(), wants.unit.m_20186_(), wants.unit.m_20189_(), rest);
        }
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(hull.m_6095_());
        // Hull tally lines are keyed "hull|" plus the type id, so each vehicle type counts
        // separately.
        tally.add(ScavengeStage.EMPLACEMENT, "hull|" + id, hull.m_6095_().m_20676_(), 1);
        // The hull is removed only after its items have been handed out.
        hull.m_146870_();
        return 1;
    }

    /** Recovers one mine kit piece from the entity: the pockets take the item, the entity is consumed whole. */
    private static int lift(Context ctx, ScavengeWants wants, Entity mine, ScavengeTally tally) {
        // A mine yields exactly one item; if even that one does not fit, nothing happens and the
        // mine entity stays.
        MineKinds.Kind kind = mineKind(mine);
        if (kind == null || wants.mineRoom() <= 0 || !ScavengeAccess.mineAllows(ctx.level(), mine, ctx.issuer)) return 0;
        Item item = ForgeRegistries.ITEMS.getValue(kind.item());
        if (item == null) return 0;
        ItemStack stack = new ItemStack(item);
        if (fits(wants, stack) <= 0) return 0;
        // The copy is taken before insertion because stack itself is handed to the pockets, and
        // the tally needs an intact sample.
        ItemStack copy = stack.m_41777_();
        ItemHandlerHelper.insertItemStacked(wants.pockets, stack, false);
        mine.m_146870_();
        tally.add(ScavengeStage.EMPLACEMENT, copy, 1);
        return 1;
    }

    /** How many of the stack the pockets can actually absorb (simulation against the real inventory). */
    private static int fits(ScavengeWants wants, ItemStack stack) {
        // Returns the amount the simulated insert absorbs, with the inventory unchanged: offering
        // 16 with 4 left over gives 12.
        if (stack.m_41619_()) return 0;
        ItemStack rest = ItemHandlerHelper.insertItemStacked(wants.pockets, stack.m_41777_(), true);
        return stack.m_41613_() - rest.m_41613_();
    }

    /**
     * Counts fully empty slots only; partly filled slots do not count, whatever room they have.
     */
    private static int emptyPockets(ScavengeWants wants) {
        int n = 0;
        for (int slot = 0; slot < wants.pockets.getSlots(); slot++) {
            if (wants.pockets.getStackInSlot(slot).m_41619_()) n++;
        }
        return n;
    }

    /** A swapped-out armor layer (or leftovers that did not fit) goes back into its source when room allows, else it is
     * dropped at the unit's feet. */
    private static void giveBack(ScavengeWants wants, IItemHandler source, ItemStack rest) {
        // GroundItem refuses every insert, so leftovers from a ground item are always dropped at
        // the unit's feet.
        ItemStack left = ItemHandlerHelper.insertItemStacked(source, rest, false);
        if (!left.m_41619_()) {
            Containers.m_18992_(wants.unit.m_9236_(), wants.unit.m_20185_(), wants.unit.m_20186_(), wants.unit.m_20189_(), left);
        }
    }

    @Nullable
    private static IItemHandler handlerAt(ServerLevel level, BlockPos pos) {
        // Returns null when there is no block entity or it exposes no item handler.
        BlockEntity be = level.m_7702_(pos);
        return be == null ? null : be.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
    }

    /** A loose item as a single-slot, fully-extractable handler. */
    private static final class GroundItem implements IItemHandlerModifiable {
        private final ItemEntity item;

        GroundItem(ItemEntity item) { this.item = item; }

        @Override public int getSlots() { return 1; }
        /**
         * The slot index is ignored; a dead item entity reads as empty.
         */
        @Override public ItemStack getStackInSlot(int slot) { return item.m_6084_() ? item.m_32055_() : ItemStack.f_41583_; }
        @Override public void setStackInSlot(int slot, ItemStack stack) {
            // Writing an empty stack removes the item entity, so taking the last items consumes
            // it.
            if (stack.m_41619_()) item.m_146870_(); else item.m_32045_(stack);
        }
        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return stack; }
        /**
         * A partial extract writes back a reduced copy: taking 5 from 12 leaves 7 on the ground
         * and returns 5.
         */
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
            ItemStack in = getStackInSlot(slot);
            if (in.m_41619_() || amount <= 0) return ItemStack.f_41583_;
            int n = Math.min(amount, in.m_41613_());
            ItemStack out = in.m_255036_(n);
            if (!simulate) {
                ItemStack rest = in.m_41777_();
                rest.m_41774_(n);
                setStackInSlot(slot, rest);
            }
            return out;
        }
        /**
         * isItemValid returning false and insertItem handing the stack back make the wrapper
         * take-only.
         */
        @Override public int getSlotLimit(int slot) { return 64; }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return false; }
    }
}
