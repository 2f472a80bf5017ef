package com.ralreza.tacz_sewv.command.quick;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.airport.HelipadRegistry;
import com.ralreza.tacz_sewv.airport.HelipadTraffic;
import com.ralreza.tacz_sewv.bridge.IEntrenched;
import com.ralreza.tacz_sewv.client.radial.WedgeEntry;
import com.ralreza.tacz_sewv.command.quick.scavenge.QuickScavengePipeline;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.core.HullFacts;
import com.ralreza.tacz_sewv.entity.ai.formation.FormationSpec;
import com.ralreza.tacz_sewv.entity.ai.formation.FormationTemplates;
import com.ralreza.tacz_sewv.entity.ai.support.CoverHoldGeometry;
import com.ralreza.tacz_sewv.entity.ai.support.EntrenchSupport;
import com.ralreza.tacz_sewv.entity.ai.support.FormationComposition;
import com.ralreza.tacz_sewv.entity.ai.support.FormationShape;
import com.ralreza.tacz_sewv.entity.ai.support.FormationSubjects;
import com.ralreza.tacz_sewv.entity.ai.support.OrderStandDown;
import com.ralreza.tacz_sewv.entity.ai.support.PathwaySupport;
import com.ralreza.tacz_sewv.entity.ai.support.PatrolSupport;
import com.ralreza.tacz_sewv.entity.ai.support.RoleKit;
import com.ralreza.tacz_sewv.entity.ai.support.TerritorySupport;
import com.ralreza.tacz_sewv.entity.ai.support.TimedCeaseFire;
import com.ralreza.tacz_sewv.entity.ai.support.mines.MinefieldPlanner;
import com.ralreza.tacz_sewv.fob.FobInstance;
import com.ralreza.tacz_sewv.fob.FobManager;
import com.ralreza.tacz_sewv.fob.FobSupport;
import com.ralreza.tacz_sewv.fpas.RadarContact;
import com.ralreza.tacz_sewv.item.PlaneRole;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.order.AttackOrderRestore;
import com.ralreza.tacz_sewv.order.OrderGuard;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * The quick orders: the command wheel's tree (labels, glyphs, accents) and, on the server, the
 * {@link QuickCommandPipeline} behind each {@code quick_*} id. Parameterised ids carry their value
 * after a colon: {@code quick_cover_hold:<sec>}, {@code quick_cease_fire:<sec>},
 * {@code quick_deploy_equipment:<man|place>}, {@code quick_plane_role:<role>},
 * {@code quick_search_gear:<kit>}, {@code quick_swap_role:<kit>} and
 * {@code quick_minefield:<shape>:<item|auto>}; the signal attacks are {@code quick_signal_<cls>}.
 *
 * <p>The patrol and search radii ride the same way: {@code quick_patrol:<blocks>},
 * {@code quick_search:<blocks>}. An attack takes the entity under the issuer's crosshair.
 * The take-off height rides so too: {@code quick_takeoff:<blocks>}. The formation orders carry
 * their shape: {@code quick_formation:<shape>} ({@link #formationId}).
 */
public final class QuickCommandRegistry {
    private QuickCommandRegistry() {}

    /** Kits a search-gear order can fetch. */
    public static final List<RoleKit.Kit> SEARCH_KITS =
            List.of(RoleKit.Kit.MEDIC, RoleKit.Kit.ENGINEER, RoleKit.Kit.COMBAT_ENGINEER);
    /** Kits a swap-role order can put in hand; the gun first, to swap back. */
    public static final List<RoleKit.Kit> SWAP_KITS = List.of(RoleKit.Kit.values());

    /** Persistent-data flag of a unit whose platoon takes automatic orders. */
    public static final String AUTO_ORDERS = "sewv:auto_orders";

    private static final String LABEL_PREFIX = "gui.tacz_sewv.wheel.";
    /** Wheel glyphs of the formation shapes, in {@link FormationShape} order. */
    private static final String[] FORMATION_ICONS = {"═", "║", "⋀", "◯", "⟋", "⟍"};
    /** Reach of the crosshair pick of an attack order, in blocks. */
    private static final double ATTACK_RANGE = 128.0;

    /** Pipelines by exact id; parameterised ids are built in {@link #pipeline}. */
    private static final Map<String, QuickCommandPipeline> PIPELINES = new LinkedHashMap<>();
    private static final List<WedgeEntry> ROOT;

    static {
        PIPELINES.put("quick_follow", sem(OrderType.FOLLOW_COMMANDER, "follow"));
        PIPELINES.put("quick_hold", sem(OrderType.HOLD_POSITION, "hold"));
        PIPELINES.put("quick_cease_fire", sem(OrderType.CEASE_FIRE, "cease_fire"));
        PIPELINES.put("quick_free_fire", sem(OrderType.FREE_FIRE, "free_fire"));
        PIPELINES.put("quick_move", QuickCommandRegistry::move);
        PIPELINES.put("quick_attack", QuickCommandRegistry::attack);
        PIPELINES.put("quick_entrench", QuickCommandRegistry::entrench);
        PIPELINES.put("quick_route_fob", QuickCommandRegistry::routeFob);
        PIPELINES.put("quick_patrol", area(0, 0));
        PIPELINES.put("quick_search", area(1, 0));
        PIPELINES.put("quick_cancel", QuickCommandRegistry::cancel);
        PIPELINES.put("quick_suppress", new QuickSuppressPipeline());
        PIPELINES.put("quick_dismount", new QuickDismountPipeline());
        PIPELINES.put("quick_scavenge", new QuickScavengePipeline());
        // Bare choice leaves run with the wheel's starting choices.
        PIPELINES.put("quick_cover_hold", new QuickCoverHoldPipeline(0));
        PIPELINES.put("quick_deploy_equipment", new QuickDeployEquipmentPipeline(false));
        PIPELINES.put("quick_plane_role", new QuickPlaneRolePipeline(PlaneRole.AUTO));
        PIPELINES.put("quick_minefield", new QuickMinefieldPipeline(MinefieldPlanner.ShapeChoice.AUTO, null));
        PIPELINES.put("quick_land_helipad", QuickCommandRegistry::landAtHelipads);
        PIPELINES.put("quick_takeoff", new QuickFlightPipeline(QuickFlightPipeline.Kind.TAKEOFF));
        PIPELINES.put("quick_landing", new QuickFlightPipeline(QuickFlightPipeline.Kind.LANDING));
        PIPELINES.put("quick_emergency_land", new QuickFlightPipeline(QuickFlightPipeline.Kind.EMERGENCY_LAND));
        PIPELINES.put("quick_evac", new QuickFlightPipeline(QuickFlightPipeline.Kind.EVAC));
        PIPELINES.put("paratroop", new QuickFlightPipeline(QuickFlightPipeline.Kind.PARATROOP));
        PIPELINES.put("platoon_exit", QuickCommandRegistry::exitPlatoon);
        PIPELINES.put("platoon_auto_orders", QuickCommandRegistry::toggleAutoOrders);
        // The world map's own orders (UnitOrderOption).
        PIPELINES.put("set_guard", guard(false));
        PIPELINES.put("reach_guard", guard(true));
        PIPELINES.put("dismiss", QuickCommandRegistry::dismiss);
        PIPELINES.put("bail_out", new QuickBailOutPipeline());
        PIPELINES.put("map_cruise", QuickCommandRegistry::cruise);
        PIPELINES.put("map_preferred_pathways", QuickCommandRegistry::pathways);

        List<WedgeEntry> formation = new ArrayList<>();
        for (FormationShape shape : FormationShape.values()) {
            formation.add(leaf(formationId(shape), FORMATION_ICONS[shape.ordinal()], 0x27AE60));
        }
        List<WedgeEntry> signal = new ArrayList<>();
        for (RadarContact.Cls cls : RadarContact.Cls.values()) {
            PIPELINES.put("quick_signal_" + cls.key(), new QuickSignalPipeline(cls));
            signal.add(leaf("quick_signal_" + cls.key(), "◎", cls.rgb));
        }
        ROOT = List.of(
                category("general", "⚑", 0x6FCF97,
                        leaf("quick_follow", "➜", 0x6FCF97),
                        leaf("quick_hold", "■", 0x6FCF97),
                        leaf("quick_move", "➤", 0x6FCF97),
                        leaf("quick_attack", "✖", 0xEB5757),
                        leaf("quick_suppress", "☄", 0xEB5757),
                        leaf("quick_cease_fire", "✋", 0xF2C94C),
                        leaf("quick_free_fire", "✦", 0xEB5757),
                        leaf("quick_cancel", "⨯", 0xBDBDBD)),
                category("crew", "☺", 0xF2C94C,
                        leaf("quick_dismount", "⇩", 0xF2C94C),
                        leaf("quick_search_gear", "⌕", 0xF2C94C),
                        leaf("quick_swap_role", "⇄", 0xF2C94C),
                        leaf("quick_scavenge", "♻", 0xF2C94C)),
                category("land", "▬", 0xC8A165,
                        leaf("quick_entrench", "⛏", 0xC8A165),
                        leaf("quick_route_fob", "⌂", 0xC8A165),
                        leaf("quick_deploy_equipment", "⚓", 0xC8A165),
                        leaf("quick_minefield", "✹", 0xC8A165)),
                category("air", "✈", 0x56CCF2,
                        leaf("quick_takeoff", "⇧", 0x56CCF2),
                        leaf("quick_landing", "⇓", 0x56CCF2),
                        leaf("quick_land_helipad", "Ⓗ", 0x56CCF2),
                        leaf("quick_emergency_land", "⚠", 0xEB5757),
                        leaf("quick_plane_role", "✈", 0x56CCF2),
                        leaf("quick_evac", "⤒", 0x56CCF2)),
                category("procedures", "⟳", 0xBB6BD9,
                        leaf("quick_search", "⌖", 0xBB6BD9),
                        leaf("quick_patrol", "⟳", 0xBB6BD9),
                        leaf("quick_cover_hold", "⛨", 0xBB6BD9)),
                new WedgeEntry.CategoryEntry(labelKey("cat.formation"), "⋀", 0x27AE60, formation),
                new WedgeEntry.CategoryEntry(labelKey("cat.signal"), "◎", 0xE85A4A, signal),
                category("platoon", "⚐", 0x9AA7B4,
                        leaf("platoon_exit", "⏏", 0x9AA7B4),
                        leaf("platoon_auto_orders", "⚙", 0x9AA7B4)));
    }

    /** The wheel's root wedges (the select category is added by the wheel itself). */
    public static List<WedgeEntry> rootWedges() {
        return ROOT;
    }

    /** Label key of a wheel id or label id: {@code gui.tacz_sewv.wheel.<id>}. */
    public static String labelKey(String id) {
        return LABEL_PREFIX + id;
    }

    /** Whether the order acts only on units on foot. */
    public static boolean requiresOnFoot(String id) {
        String base = base(id);
        return base.equals("quick_deploy_equipment") || base.equals("quick_minefield")
                || base.equals("quick_search_gear") || base.equals("quick_swap_role")
                || base.equals("quick_scavenge");
    }

    /** Whether the order forms the units into a formation: the {@code quick_formation:<shape>} orders. */
    public static boolean isFormationPipeline(String id) {
        return id.startsWith("quick_formation:");
    }

    /** The formation order of {@code shape}: {@code quick_formation:<shape>}. */
    public static String formationId(FormationShape shape) {
        return "quick_formation:" + shape.name().toLowerCase(java.util.Locale.ROOT);
    }

    /** The call-in settings of a radio support order at {@code variant}; null for orders that are
     *  not support calls, which is every quick order. */
    @Nullable
    public static Object supportSettings(String id, int variant) {
        return null;
    }

    public static String searchGearId(RoleKit.Kit kit) {
        return "quick_search_gear:" + kit.key();
    }

    public static String swapRoleId(RoleKit.Kit kit) {
        return "quick_swap_role:" + kit.key();
    }

    public static String deployEquipmentId(boolean man) {
        return "quick_deploy_equipment:" + (man ? "man" : "place");
    }

    public static String planeRoleId(PlaneRole role) {
        return "quick_plane_role:" + role.key();
    }

    /** Cover and hold for {@code sec} seconds; 0 holds until ordered otherwise. */
    public static String coverHoldId(int sec) {
        return "quick_cover_hold:" + sec;
    }

    /** Cease fire for {@code sec} seconds, then resume. */
    public static String ceaseFireId(int sec) {
        return "quick_cease_fire:" + sec;
    }

    /** The server pipeline of a quick order id, or null when the id names none. */
    @Nullable
    public static QuickCommandPipeline pipeline(String id) {
        QuickCommandPipeline fixed = PIPELINES.get(id);
        if (fixed != null) return fixed;
        if (id.startsWith("quick_minefield:")) return QuickMinefieldPipeline.parse(id);
        int colon = id.indexOf(':');
        if (colon < 0) return null;
        String arg = id.substring(colon + 1);
        try {
            return switch (id.substring(0, colon)) {
                case "quick_cover_hold" -> new QuickCoverHoldPipeline(Math.max(0, Integer.parseInt(arg)));
                case "quick_cease_fire" -> new QuickTimedCeaseFirePipeline(Math.max(TimedCeaseFire.MIN_SECONDS,
                        Math.min(TimedCeaseFire.MAX_SECONDS, Integer.parseInt(arg))));
                case "quick_deploy_equipment" -> new QuickDeployEquipmentPipeline("man".equals(arg));
                case "quick_plane_role" -> new QuickPlaneRolePipeline(PlaneRole.byKey(arg));
                case "quick_takeoff" -> new QuickFlightPipeline(QuickFlightPipeline.Kind.TAKEOFF, Integer.parseInt(arg));
                case "quick_search_gear" -> new QuickSearchGearPipeline(kit(arg));
                case "quick_swap_role" -> new QuickSwapRolePipeline(kit(arg));
                case "quick_patrol" -> area(0, Math.max(0, Integer.parseInt(arg)));
                case "quick_search" -> area(1, Math.max(0, Integer.parseInt(arg)));
                case "quick_formation" -> formation(FormationShape.valueOf(arg.toUpperCase(java.util.Locale.ROOT)));
                default -> null;
            };
        } catch (IllegalArgumentException e) {
            // Malformed numbers, unknown kits and unknown shapes name no pipeline.
            return null;
        }
    }

    private static RoleKit.Kit kit(String key) {
        return RoleKit.Kit.valueOf(key.toUpperCase(java.util.Locale.ROOT));
    }

    private static String base(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? id : id.substring(0, colon);
    }

    private static WedgeEntry.PipelineEntry leaf(String id, String icon, int accent) {
        return new WedgeEntry.PipelineEntry(labelKey(id), icon, id, accent);
    }

    private static WedgeEntry.CategoryEntry category(String id, String icon, int accent, WedgeEntry... children) {
        return new WedgeEntry.CategoryEntry(labelKey("cat." + id), icon, accent, List.of(children));
    }

    /** A plain SEM order; the report line is {@code message.tacz_sewv.sem_order.<name>}. */
    private static QuickCommandPipeline sem(OrderType order, String name) {
        return (issuer, context) -> {
            int n = QuickSemOrders.apply(issuer, context.unitIds(),
                    context.unitRadius(SewvConfig.QUICK_LAND_RADIUS.get()), order, (pmc, before) -> {});
            NetworkHandler.orderFeedback(issuer, name, "message.tacz_sewv.sem_order." + name, n,
                    n > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY, n);
        };
    }

    /** Move to the block above the aimed one. */
    private static void move(ServerPlayer issuer, QuickCommandPipeline.QuickCommandContext context) {
        if (context.aimBlock() == null) {
            NetworkHandler.orderFeedback(issuer, "move", "message.tacz_sewv.sem_order.no_point", 0, ChatFormatting.GRAY);
            return;
        }
        Vec3 dest = Vec3.m_82539_(context.aimBlock().m_7494_());
        int n = QuickSemOrders.apply(issuer, context.unitIds(), context.unitRadius(SewvConfig.QUICK_LAND_RADIUS.get()),
                OrderType.MOVE_TO_POSITION, (pmc, before) -> pmc.setMoveToTarget(dest));
        NetworkHandler.orderFeedback(issuer, "move", "message.tacz_sewv.sem_order.move", n,
                n > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY, n);
    }

    /** The units attack the entity under the issuer's crosshair, picked as the client picks it;
     *  each unit remembers the target, so the order outlives a reload. */
    private static void attack(ServerPlayer issuer, QuickCommandPipeline.QuickCommandContext context) {
        Vec3 eye = issuer.m_146892_();
        Vec3 to = eye.m_82549_(issuer.m_20252_(1f).m_82490_(ATTACK_RANGE));
        BlockHitResult wall = issuer.m_9236_().m_45547_(new ClipContext(eye, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, issuer));
        if (wall.m_6662_() != HitResult.Type.MISS) to = wall.m_82450_();
        EntityHitResult hit = ProjectileUtil.m_37287_(issuer, eye, to, new AABB(eye, to).m_82400_(1.0),
                e -> !e.m_5833_() && e.m_6087_(), eye.m_82557_(to));
        if (hit == null) {
            NetworkHandler.orderFeedback(issuer, "attack", "message.tacz_sewv.sem_order.no_target", 0, ChatFormatting.GRAY);
            return;
        }
        int target = hit.m_82443_().m_19879_();
        int n = QuickSemOrders.apply(issuer, context.unitIds(), context.unitRadius(SewvConfig.QUICK_LAND_RADIUS.get()),
                OrderType.ATTACK_THAT_TARGET, target, (pmc, before) -> AttackOrderRestore.remember(pmc, target));
        NetworkHandler.orderFeedback(issuer, "attack", "message.tacz_sewv.sem_order.attack", n,
                n > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY, n, hit.m_82443_().m_5446_());
    }

    /** The units on foot dig in, spread across the aimed point (without one, each where it stands),
     *  and fight from there. */
    private static void entrench(ServerPlayer issuer, QuickCommandPipeline.QuickCommandContext context) {
        List<Integer> foot = onFoot(issuer, context);
        BlockPos aim = context.aimBlock();
        double ax = aim == null ? 0 : aim.m_123341_() + 0.5, az = aim == null ? 0 : aim.m_123343_() + 0.5;
        double[] bearing = CoverHoldGeometry.bearing(issuer.m_20185_(), issuer.m_20189_(), ax, az, issuer.m_146908_());
        int[] slot = {0};
        int n = QuickSemOrders.apply(issuer, foot, Double.MAX_VALUE, OrderType.FREE_FIRE, (pmc, before) -> {
            ((IEntrenched) pmc).sewv$setEntrenched(true);
            if (aim == null) return;
            double[] at = CoverHoldGeometry.spreadOrigin(ax, az, bearing, slot[0]++, foot.size());
            EntrenchSupport.digAt(pmc, BlockPos.m_274561_(at[0], aim.m_123342_() + 1, at[1]));
        });
        NetworkHandler.orderFeedback(issuer, "entrench", "message.tacz_sewv.entrench", n,
                n > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY, n);
    }

    /** Patrol (mode 0) or search (1) around the aimed point, {@code radius} blocks out (0: the
     *  mode's own radius), for the units on foot. */
    private static QuickCommandPipeline area(int mode, int radius) {
        String name = mode == 1 ? "search" : "patrol";
        return (issuer, context) -> {
            if (context.aimBlock() == null) {
                NetworkHandler.orderFeedback(issuer, name, "message.tacz_sewv.sem_order.no_point", 0, ChatFormatting.GRAY);
                return;
            }
            BlockPos origin = context.aimBlock().m_7494_();
            int n = QuickSemOrders.apply(issuer, onFoot(issuer, context), Double.MAX_VALUE, OrderType.FREE_FIRE,
                    (pmc, before) -> PatrolSupport.assign(pmc, mode, origin, radius));
            NetworkHandler.orderFeedback(issuer, name, "message.tacz_sewv." + name, n,
                    n > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY, n);
        };
    }

    /** The owned units on foot among the order's, without those on FOB duty or routing home. */
    private static List<Integer> onFoot(ServerPlayer issuer, QuickCommandPipeline.QuickCommandContext context) {
        List<Integer> foot = new ArrayList<>();
        for (PmcUnitEntity pmc : QuickCommandUnits.onFootOwned(issuer, issuer.m_284548_(), context.unitIds(),
                context.unitRadius(SewvConfig.QUICK_LAND_RADIUS.get()), true)) foot.add(pmc.m_19879_());
        return foot;
    }

    /** Posts the units on foot: each where it stands ({@code set_guard}), or all at the aimed point
     *  ({@code reach_guard}), which they walk to; the post holds them there (TerritoryPostGoal). */
    private static QuickCommandPipeline guard(boolean reach) {
        String name = reach ? "reach_guard" : "set_guard";
        return (issuer, context) -> {
            if (reach && context.aimBlock() == null) {
                NetworkHandler.orderFeedback(issuer, name, "message.tacz_sewv.sem_order.no_point", 0, ChatFormatting.GRAY);
                return;
            }
            BlockPos at = reach ? context.aimBlock().m_7494_() : null;
            int n = QuickSemOrders.apply(issuer, onFoot(issuer, context), Double.MAX_VALUE, OrderType.FREE_FIRE,
                    (pmc, before) -> TerritorySupport.assign(pmc, at != null ? at : pmc.m_20183_()));
            NetworkHandler.orderFeedback(issuer, name, "message.tacz_sewv." + name, n,
                    n > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY, n);
        };
    }

    /** Releases the units from their guard posts. */
    private static void dismiss(ServerPlayer issuer, QuickCommandPipeline.QuickCommandContext context) {
        int n = 0;
        for (PmcUnitEntity pmc : QuickCommandUnits.owned(issuer, issuer.m_284548_(), context.unitIds(),
                context.unitRadius(SewvConfig.QUICK_LAND_RADIUS.get()))) {
            if (TerritorySupport.release(pmc)) n++;
        }
        NetworkHandler.orderFeedback(issuer, "dismiss", "message.tacz_sewv.dismiss", n, ChatFormatting.YELLOW, n);
    }

    /** The units on foot cruise the nodes plotted on the map in a loop or, with fewer than two,
     *  between where each stands and the aimed point, to and fro. */
    private static void cruise(ServerPlayer issuer, QuickCommandPipeline.QuickCommandContext context) {
        if (context.aimBlock() == null) {
            NetworkHandler.orderFeedback(issuer, "cruise", "message.tacz_sewv.sem_order.no_point", 0, ChatFormatting.GRAY);
            return;
        }
        BlockPos to = context.aimBlock().m_7494_();
        List<BlockPos> plotted = context.route().stream().map(BlockPos::m_7494_).toList();
        int n = QuickSemOrders.apply(issuer, onFoot(issuer, context), Double.MAX_VALUE, OrderType.FREE_FIRE,
                (pmc, before) -> PatrolSupport.assignCruise(pmc, plotted.size() > 1 ? plotted : List.of(pmc.m_20183_(), to)));
        NetworkHandler.orderFeedback(issuer, "cruise", "message.tacz_sewv.cruise", n,
                n > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY, n);
    }

    /** The units on foot walk by a pathway of legs (PathwayGoal) through the places plotted on the
     *  map or, without any, to the aimed point. */
    private static void pathways(ServerPlayer issuer, QuickCommandPipeline.QuickCommandContext context) {
        if (context.aimBlock() == null) {
            NetworkHandler.orderFeedback(issuer, "preferred_pathways", "message.tacz_sewv.sem_order.no_point", 0,
                    ChatFormatting.GRAY);
            return;
        }
        List<BlockPos> places = context.route().isEmpty() ? List.of(context.aimBlock().m_7494_())
                : context.route().stream().map(BlockPos::m_7494_).toList();
        int n = QuickSemOrders.apply(issuer, onFoot(issuer, context), Double.MAX_VALUE, OrderType.FREE_FIRE,
                (pmc, before) -> PathwaySupport.assign(pmc, PathwaySupport.legsThrough(pmc, places)));
        NetworkHandler.orderFeedback(issuer, "preferred_pathways", "message.tacz_sewv.preferred_pathways", n,
                n > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY, n);
    }

    /** The units become residents of the issuer's FOB and head back to it; they take no other
     *  order until they are there (see {@link FobSupport#ROUTE_PENDING}). */
    private static void routeFob(ServerPlayer issuer, QuickCommandPipeline.QuickCommandContext context) {
        FobManager fobs = FobManager.get(issuer.m_284548_());
        FobInstance fob = fobs.getFobForOwner(issuer.m_20148_());
        if (fob == null) {
            NetworkHandler.orderFeedback(issuer, "route_fob", "message.tacz_sewv.route_fob.no_fob", 0, ChatFormatting.GRAY);
            return;
        }
        Vec3 dest = Vec3.m_82539_(fob.pos.m_7494_());
        int n = QuickSemOrders.apply(issuer, context.unitIds(), context.unitRadius(SewvConfig.QUICK_LAND_RADIUS.get()),
                OrderType.MOVE_TO_POSITION, (pmc, before) -> {
                    pmc.setMoveToTarget(dest);
                    pmc.getPersistentData().m_128356_(FobSupport.STAMP, fob.pos.m_121878_());
                    pmc.getPersistentData().m_128379_(FobSupport.ROUTE_PENDING, true);
                    fobs.relist(fob, pmc, false);
                });
        NetworkHandler.orderFeedback(issuer, "route_fob", "message.tacz_sewv.route_fob", n,
                n > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY, n);
    }

    /** The units form {@code shape} around a leader elected among them ({@link FormationSubjects#assignLed}),
     *  facing the issuer's heading, spaced and rowed as the formation templates give for the shape
     *  (the firing-line row without one); fewer than two are told they are too few. */
    private static QuickCommandPipeline formation(FormationShape shape) {
        return (issuer, context) -> {
            List<PmcUnitEntity> units = new ArrayList<>();
            for (PmcUnitEntity pmc : QuickCommandUnits.owned(issuer, issuer.m_284548_(), context.unitIds(),
                    context.unitRadius(SewvConfig.QUICK_LAND_RADIUS.get()))) {
                if (!OrderGuard.rejectIfDowned(issuer, pmc) && !FobSupport.blocksOrders(pmc)) units.add(pmc);
            }
            FormationSpec spec = FormationTemplates.active()
                    .lookup(null, shape.name().toLowerCase(java.util.Locale.ROOT)).spec(units.size(), 1.0);
            // One unit class holds the group together; a mixed selection takes any.
            FormationComposition.Kind kind = units.stream().map(FormationComposition::classify).distinct().count() == 1
                    ? FormationComposition.classify(units.get(0)) : null;
            FormationSubjects.Led led = FormationSubjects.assignLed(issuer, units, shape,
                    Direction.m_122364_(issuer.m_146908_()), issuer.m_146908_(), spec.rowSize(), (float) spec.spacing(),
                    0f, kind);
            if (led == null) return;
            NetworkHandler.orderFeedback(issuer, "formation", "message.tacz_sewv.formation", led.formed() + 1,
                    ChatFormatting.GREEN, led.formed() + 1, Component.m_237115_(labelKey(formationId(shape))),
                    led.leader().m_19879_());
        };
    }

    /** Drops every standing task (cover hold, suppression, timed hold, mines, searches, scavenging). */
    private static void cancel(ServerPlayer issuer, QuickCommandPipeline.QuickCommandContext context) {
        int n = 0;
        for (PmcUnitEntity pmc : QuickCommandUnits.owned(issuer, issuer.m_284548_(), context.unitIds(),
                context.unitRadius(SewvConfig.QUICK_LAND_RADIUS.get()))) {
            if (OrderGuard.rejectIfDowned(issuer, pmc)) continue;
            if (OrderStandDown.hasStandingTask(pmc)) n++;
            OrderStandDown.clearForNewOrder(pmc, "QuickCancel");
        }
        NetworkHandler.orderFeedback(issuer, "cancel", "message.tacz_sewv.cancel", n, ChatFormatting.YELLOW, n);
    }

    /** Takes the units out of their formation group. */
    private static void exitPlatoon(ServerPlayer issuer, QuickCommandPipeline.QuickCommandContext context) {
        int n = 0;
        for (PmcUnitEntity pmc : QuickCommandUnits.owned(issuer, issuer.m_284548_(), context.unitIds(),
                context.unitRadius(SewvConfig.QUICK_LAND_RADIUS.get()))) {
            FormationSubjects.release(pmc);
            n++;
        }
        NetworkHandler.orderFeedback(issuer, "platoon_exit", "message.tacz_sewv.platoon_exit", n, ChatFormatting.YELLOW, n);
    }

    /** Turns automatic orders on for all the units when any of them has them off, else off for all. */
    private static void toggleAutoOrders(ServerPlayer issuer, QuickCommandPipeline.QuickCommandContext context) {
        List<PmcUnitEntity> units = QuickCommandUnits.owned(issuer, issuer.m_284548_(), context.unitIds(),
                context.unitRadius(SewvConfig.QUICK_LAND_RADIUS.get()));
        boolean on = units.stream().anyMatch(u -> !u.getPersistentData().m_128471_(AUTO_ORDERS));
        for (PmcUnitEntity pmc : units) pmc.getPersistentData().m_128379_(AUTO_ORDERS, on);
        NetworkHandler.orderFeedback(issuer, "platoon_auto_orders",
                "message.tacz_sewv.platoon_auto_orders." + (on ? "on" : "off"), units.size(), ChatFormatting.YELLOW);
    }

    /** Each helicopter pilot among the units (or flying one of them) heads for the nearest pad that
     *  is neither occupied nor taken by another helicopter of this order. */
    private static void landAtHelipads(ServerPlayer sender, QuickCommandPipeline.QuickCommandContext context) {
        ServerLevel level = sender.m_284548_();
        Set<PmcUnitEntity> pilots = new LinkedHashSet<>();
        for (PmcUnitEntity pmc : QuickCommandUnits.owned(sender, level, context.unitIds(),
                context.unitRadius(SewvConfig.PLANE_COMMAND_RADIUS.get()))) {
            if (pmc.m_20202_() instanceof VehicleEntity hull && HullFacts.isHelicopterHull(hull)
                    && hull.m_146895_() instanceof PmcUnitEntity pilot) pilots.add(pilot);
        }
        Set<BlockPos> free = new HashSet<>();
        for (BlockPos pad : HelipadRegistry.get(level).pads()) {
            if (!HelipadTraffic.isOccupied(level, pad)) free.add(pad);
        }
        int sent = 0;
        for (PmcUnitEntity pilot : pilots) {
            BlockPos best = null;
            for (BlockPos pad : free) {
                if (best == null || pilot.m_20275_(pad.m_123341_() + 0.5, pad.m_123342_(), pad.m_123343_() + 0.5)
                        < pilot.m_20275_(best.m_123341_() + 0.5, best.m_123342_(), best.m_123343_() + 0.5)) best = pad;
            }
            if (best == null) break;
            free.remove(best);
            Vec3 dest = Vec3.m_82539_(best.m_7494_());
            sent += QuickSemOrders.apply(sender, List.of(pilot.m_19879_()), Double.MAX_VALUE,
                    OrderType.MOVE_TO_POSITION, (p, before) -> p.setMoveToTarget(dest));
        }
        NetworkHandler.orderFeedback(sender, "land_helipad", sent > 0 ? "message.tacz_sewv.land_helipad"
                : "message.tacz_sewv.land_helipad.no_pad", sent, sent > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY, sent);
    }
}
