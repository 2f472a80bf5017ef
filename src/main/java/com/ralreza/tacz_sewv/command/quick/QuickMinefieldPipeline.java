package com.ralreza.tacz_sewv.command.quick;

import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.sensor.ThreatBearing;
import com.ralreza.tacz_sewv.entity.ai.support.OrderStandDown;
import com.ralreza.tacz_sewv.entity.ai.support.RoleKit;
import com.ralreza.tacz_sewv.entity.ai.support.SupportRole;
import com.ralreza.tacz_sewv.entity.ai.support.mines.MineKinds;
import com.ralreza.tacz_sewv.entity.ai.support.mines.MineSites;
import com.ralreza.tacz_sewv.entity.ai.support.mines.MineSpawner;
import com.ralreza.tacz_sewv.entity.ai.support.mines.MinefieldPlanner;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.spawn.TankSpawner;
import com.ralreza.tacz_sewv.util.WorldVehiclePools;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Issues a minefield order to the selected combat engineers.
 *
 * <p>Pipeline id: {@code quick_minefield:<shapeId>:<item>}. An item of
 * {@value #AUTO} picks the kind the engineers carry the most of; a specific
 * item id orders that mine and nothing else.
 *
 * <p>Spacing comes from the mine kind; the shape comes from the order.
 */
public final class QuickMinefieldPipeline implements QuickCommandPipeline {

    public static final String AUTO = "auto";

    private final MinefieldPlanner.ShapeChoice shape;
    /** {@code null} means "whatever the engineers carry the most of". */
    @Nullable
    private final ResourceLocation item;

    public QuickMinefieldPipeline(MinefieldPlanner.ShapeChoice shape, @Nullable ResourceLocation item) {
        this.shape = shape;
        this.item = item;
    }

    /**
     * id(2, "auto") gives "quick_minefield:2:auto".
     */
    public static String id(int shape, String item) {
        return "quick_minefield:" + shape + ":" + item;
    }

    /** {@code null} when {@code id} is not a well-formed minefield order. */
    @Nullable
    public static QuickMinefieldPipeline parse(String id) {
        if (!id.startsWith("quick_minefield:")) {
            return null;
        }
        // The limit of 3 keeps the item id's own colon: "quick_minefield:1:modid:mine" splits into
        // "quick_minefield", "1" and "modid:mine".
        String[] parts = id.split(":", 3);
        if (parts.length < 3) {
            return null;
        }
        int shape;
        try {
            shape = Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            return null;
        }
        ResourceLocation item = AUTO.equals(parts[2]) ? null : ResourceLocation.m_135820_(parts[2]);
        return new QuickMinefieldPipeline(MinefieldPlanner.ShapeChoice.byId(shape), item);
    }

    @Override
    public void execute(ServerPlayer issuer, QuickCommandContext context) {
        ServerLevel level = issuer.m_284548_();
        double radius = context.unitRadius(SewvConfig.QUICK_LAND_RADIUS.get());

        List<PmcUnitEntity> engineers = new ArrayList<>();
        for (PmcUnitEntity pmc : QuickCommandUnits.onFootOwned(issuer, level, context.unitIds(), radius)) {
            if (SupportRole.of(pmc) == SupportRole.COMBAT_ENGINEER) {
                engineers.add(pmc);
            }
        }
        if (engineers.isEmpty()) {
            fail(issuer, "message.tacz_sewv.minefield.no_engineers");
            return;
        }

        MineKinds.Kind kind = pickKind(level, engineers);
        if (kind == null) {
            fail(issuer, "message.tacz_sewv.minefield.no_mines");
            return;
        }

        // Everything the selected engineers carry of the chosen kind — one pass.
        // It is what sizes the field and the carry split.
        List<PmcUnitEntity> crew = new ArrayList<>();
        List<Integer> carried = new ArrayList<>();
        int total = 0;
        for (PmcUnitEntity pmc : engineers) {
            // pickKind returned a kind only when some engineer carries it, so crew is never empty
            // and crew.get(0) below cannot fail.
            int n = MinefieldTracker.countMines(RoleKit.inventory(pmc), kind);
            if (n > 0) {
                crew.add(pmc);
                carried.add(n);
                total += n;
            }
        }
        // The field never exceeds the configured cap: 14 carried with a cap of 10 plans 10 mines.
        int count = Math.min(total, SewvConfig.MINEFIELD_MAX_MINES.get());

        // Anchor at the aimed block when it is in range, otherwise at the crew's
        // centre; face the nearest threat, or the look direction when there is none.
        Vec3 anchor = anchor(issuer, context.aimBlock(), crew);
        // The threat is searched around the anchor, not around any engineer.
        Vec3 threat = ThreatBearing.nearest(
                level, crew.get(0), anchor, SewvConfig.MINEFIELD_THREAT_RADIUS.get());
        Vec3 look = issuer.m_20154_();
        // Flattened to the horizontal so a steep look still gives a level facing.
        Vec3 fallback = new Vec3(look.f_82479_, 0.0, look.f_82481_);

        MinefieldPlanner.Plan plan = MinefieldPlanner.lay(anchor, threat, fallback,
                kind.placement(), shape, count, kind.spacing(),
                SewvConfig.MINEFIELD_STANDOFF.get());

        // Each slot is settled to a site once, at order time; a slot with no
        // usable site is skipped.
        List<MinefieldTracker.Planned> sites = new ArrayList<>();
        List<Vec3> taken = new ArrayList<>();
        for (int i = 0; i < plan.slots().length; i++) {
            // taken grows as sites settle, so each later slot keeps its spacing from the sites
            // kept before it; the loop order decides which slot wins a tight spot.
            MinefieldTracker.Planned p = site(level, kind, plan, i, anchor.f_82480_, taken, crew.get(0), issuer);
            if (p != null) {
                sites.add(p);
                taken.add(Vec3.m_82539_(p.pos()));
            }
        }
        if (sites.isEmpty()) {
            NetworkHandler.orderFeedback(issuer, "minefield", "message.tacz_sewv.minefield.no_ground",
                    0, ChatFormatting.GRAY, itemName(kind.item()));
            return;
        }

        // The carry split works over kept slots, so rebuild the positions it sees.
        Vec3[] slotPos = taken.toArray(new Vec3[0]);
        Vec3[] engPos = new Vec3[crew.size()];
        int[] carry = new int[crew.size()];
        for (int i = 0; i < crew.size(); i++) {
            engPos[i] = crew.get(i).m_20182_();
            carry[i] = carried.get(i);
        }
        List<List<Integer>> shares = MinefieldPlanner.split(
                plan.frame(), plan.shape(), slotPos, engPos, carry);

        // Any earlier run for this player is cancelled before the new one starts.
        MinefieldTracker.cancelPlayer(issuer.m_20148_());
        MinefieldTracker.Run run = MinefieldTracker.newRun(issuer, kind);
        int working = 0;
        for (int i = 0; i < crew.size(); i++) {
            List<Integer> share = shares.get(i);
            // clearForNewOrder comes after this check, so an engineer with no share keeps his
            // current order.
            if (share.isEmpty()) {
                continue; // no slots assigned to this engineer
            }
            PmcUnitEntity pmc = crew.get(i);
            OrderStandDown.clearForNewOrder(pmc, "Minefield");
            List<MinefieldTracker.Planned> legPlan = new ArrayList<>(share.size());
            for (int idx : share) {
                legPlan.add(sites.get(idx));
            }
            MinefieldTracker.addLeg(run, pmc, legPlan);
            working++;
        }
        // The second argument is the mines asked for minus the sites kept: count 10 with 7 sites
        // gives 3.
        MinefieldTracker.start(run, level.m_46467_(), count - sites.size());

        // working counts engineers given a leg, which can be fewer than crew.
        NetworkHandler.orderFeedback(issuer, "minefield", "message.tacz_sewv.minefield.started",
                working, ChatFormatting.GREEN, sites.size(), itemName(kind.item()));
    }

    /**
     * The kind to lay with.
     *
     * <p>Of the PMC mine pool, narrowed to the named item if one was given, the
     * defined kind the engineers carry the most of.
     */
    @Nullable
    private MineKinds.Kind pickKind(ServerLevel level, List<PmcUnitEntity> engineers) {
        List<String> pool = WorldVehiclePools.get(level).list(
                TankSpawner.TankFaction.PMC,
                WorldVehiclePools.Category.MINE);

        MineKinds.Kind best = null;
        int bestCount = 0;
        for (String id : pool) {
            ResourceLocation rl = ResourceLocation.m_135820_(id);
            if (rl == null || (item != null && !item.equals(rl))) {
                continue;
            }
            MineKinds.Kind kind = MineKinds.of(rl);
            if (kind == null) {
                continue; // no mine definition for this item
            }
            int n = 0;
            for (PmcUnitEntity pmc : engineers) {
                n += MinefieldTracker.countMines(RoleKit.inventory(pmc), kind);
            }
            // The strict comparison keeps the earlier pool entry on a tie.
            if (n > bestCount) {
                bestCount = n;
                best = kind;
            }
        }
        return best; // null when none of it is carried, or the name is unknown
    }

    /**
     * What the order's shape is measured from.
     *
     * <p>The block above the aimed one, if it is within the configured range;
     * otherwise the engineers' average position.
     */
    private static Vec3 anchor(ServerPlayer issuer, @Nullable BlockPos aim, List<PmcUnitEntity> crew) {
        double range = SewvConfig.MINEFIELD_MAX_RANGE.get();
        // The range check measures to the aimed block's centre and compares squares; the anchor is
        // the bottom centre of the block above.
        if (aim != null && issuer.m_20182_().m_82557_(Vec3.m_82512_(aim)) <= range * range) {
            return Vec3.m_82539_(aim.m_7494_());
        }
        double x = 0.0;
        double y = 0.0;
        double z = 0.0;
        for (PmcUnitEntity pmc : crew) {
            x += pmc.m_20185_();
            y += pmc.m_20186_();
            z += pmc.m_20189_();
        }
        // crew is non-empty here, so the division is safe.
        return new Vec3(x / crew.size(), y / crew.size(), z / crew.size());
    }

    /**
     * One slot, settled to a site — or {@code null} when there is none.
     *
     * <p>A wall mine needs a wall spot the mine survives on; other mines need
     * ground.
     */
    @Nullable
    private static MinefieldTracker.Planned site(ServerLevel level, MineKinds.Kind kind,
            MinefieldPlanner.Plan plan, int i, double anchorY, List<Vec3> taken,
            PmcUnitEntity probe, ServerPlayer issuer) {
        Vec3 slot = plan.slots()[i];

        if (kind.placement() == MineKinds.Placement.WALL) {
            MineSites.WallSpot spot = MineSites.wall(level, slot, anchorY, plan.frame(),
                    taken, kind.spacing(), issuer.m_20148_());
            // A wall spot is kept only if the mine would also survive there, tested with the probe
            // unit.
            if (spot == null || !MineSpawner.wallSurvives(level, kind, spot.pos(), spot.face(), probe)) {
                return null;
            }
            return new MinefieldTracker.Planned(spot.pos(), spot.face(), plan.yaws()[i]);
        }

        BlockPos feet = MineSites.ground(level, slot, anchorY, taken, kind.spacing(), issuer.m_20148_());
        return feet == null ? null : new MinefieldTracker.Planned(feet, null, plan.yaws()[i]);
    }

    private static Component itemName(ResourceLocation id) {
        Item item = ForgeRegistries.ITEMS.getValue(id);
        // Falls back to the raw id text when the registry returns no item.
        return item == null ? Component.m_237113_(id.toString()) : item.m_41466_();
    }

    private static void fail(ServerPlayer issuer, String key) {
        NetworkHandler.orderFeedback(issuer, "minefield", key, 0, ChatFormatting.GRAY);
    }
}
