package com.ralreza.tacz_sewv.client.xaero;

import com.ralreza.tacz_sewv.client.MapMarkers;
import com.ralreza.tacz_sewv.client.radial.OrderScales;
import com.ralreza.tacz_sewv.client.radial.WedgeEntry;
import com.ralreza.tacz_sewv.client.radial.WheelUi;
import com.ralreza.tacz_sewv.command.quick.QuickCommandRegistry;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketExitPlatoon;
import com.ralreza.tacz_sewv.network.PacketHelicopterCommand;
import com.ralreza.tacz_sewv.network.PacketQuickCommand;
import com.ralreza.tacz_sewv.network.PacketToggleAutoOrders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.world.entity.player.Player;

/**
 * The order entries of the map right-click menu, grouped into categories.
 * Entries borrow their wheel entry's id, glyph and accent from the radial
 * wheel, so the map menu and the wheel stay alike.
 */
public final class MapOrderCatalog {
    private MapOrderCatalog() {}

    /** An entry's action, run with the map click it was issued at. */
    public interface Run { void run(UnitOrderOption.MapClick click); }

    /** One order row. A {@code scale} entry renders its live value and
     *  takes scroll steps (OrderScales). */
    public record Entry(String wheelId, String label, int accent, boolean enabled,
                        @Nullable OrderScales.Scale scale, Run run) {}

    /** One category row: glyph, label, accent and nested entries. */
    public record Category(String id, String label, String glyph, int accent,
                           List<Entry> entries) {}

    /** An entry backed by {@link UnitOrderOption}, labelled with the
     *  selection count. */
    private static Entry action(String wheelId, UnitOrderOption.Action action,
                                int selectedCount, int attackTargetId) {
        // Unlike leaf(), the label gets no glyph and is formatted with the selection count. The
        // accent is plain RGB, and alpha is added when drawn.
        WedgeEntry.PipelineEntry leaf = WheelUi.leaf(wheelId);
        int accent = leaf != null ? leaf.accentRgb() : 0xFFFFFF;
        String label = I18n.m_118938_(UnitOrderOption.labelKey(action), selectedCount);
        return new Entry(wheelId, label, accent,
                UnitOrderOption.active(action, selectedCount, attackTargetId), null,
                c -> UnitOrderOption.perform(action, c));
    }

    /** A leaf with its own action and the wheel entry's glyph, label and
     *  accent. */
    private static Entry leaf(String wheelId, boolean enabled,
                              @Nullable OrderScales.Scale scale, Run run) {
        // Without a wheel entry, the row falls back to a bullet in white.
        WedgeEntry.PipelineEntry leaf = WheelUi.leaf(wheelId);
        String glyph = leaf != null ? leaf.icon() : "•";
        int accent = leaf != null ? leaf.accentRgb() : 0xFFFFFF;
        return new Entry(wheelId,
                glyph + " " + I18n.m_118938_(QuickCommandRegistry.labelKey(wheelId)),
                accent, enabled, scale, run);
    }

    /** Wraps an entry as a value entry with the given scale. */
    private static Entry scaled(Entry base, OrderScales.Scale scale) {
        // Only the scale changes; the action is the same run as the base entry.
        return new Entry(base.wheelId(), base.label(), base.accent(),
                base.enabled(), scale, base.run());
    }

    /** Builds the menu's categories; categories left without entries are
     *  dropped. */
    public static List<Category> categories(int selectedCount, int attackTargetId) {
        List<Category> out = new ArrayList<>();

        // The attack row only appears when there is a target.
        add(out, "general", Arrays.asList(
                action("quick_follow", UnitOrderOption.Action.FOLLOW,
                        selectedCount, attackTargetId),
                action("quick_hold", UnitOrderOption.Action.HOLD,
                        selectedCount, attackTargetId),
                action("quick_move", UnitOrderOption.Action.MOVE,
                        selectedCount, attackTargetId),
                attackTargetId >= 0 ? action("quick_attack",
                        UnitOrderOption.Action.ATTACK_THAT,
                        selectedCount, attackTargetId) : null,
                action("quick_suppress", UnitOrderOption.Action.SUPPRESS_HERE,
                        selectedCount, attackTargetId),
                ceaseFire(selectedCount, attackTargetId),
                action("quick_free_fire", UnitOrderOption.Action.FREE_FIRE,
                        selectedCount, attackTargetId),
                action("set_guard", UnitOrderOption.Action.SET_GUARD,
                        selectedCount, attackTargetId),
                action("reach_guard", UnitOrderOption.Action.REACH_GUARD,
                        selectedCount, attackTargetId)));

        // List.of fits here because no entry can be null. The general list uses Arrays.asList
        // because its attack slot may be null, which List.of rejects.
        add(out, "crew", List.of(
                action("bail_out", UnitOrderOption.Action.BAIL_OUT,
                        selectedCount, attackTargetId)));

        add(out, "land", List.of(
                action("quick_entrench", UnitOrderOption.Action.ENTRENCH_HERE,
                        selectedCount, attackTargetId),
                action("quick_route_fob", UnitOrderOption.Action.ROUTE_TO_FOB,
                        selectedCount, attackTargetId)));

        add(out, "air", List.of(
                // Takeoff carries an altitude value.
                scaled(action("quick_takeoff", UnitOrderOption.Action.TAKEOFF,
                        selectedCount, attackTargetId), OrderScales.Scale.ALTITUDE),
                action("quick_landing", UnitOrderOption.Action.LAND_AIRPORT,
                        selectedCount, attackTargetId),
                // Helipad landing: helicopter command 5 for the selection.
                leaf("quick_land_helipad", selectedCount > 0, null,
                        c -> {
                            // The selection is read when the order is issued, not when the menu is
                            // built.
                            Set<Integer> ids = MapMarkers.selected();
                            NetworkHandler.CHANNEL.sendToServer(
                                    new PacketHelicopterCommand(
                                            new ArrayList<>(ids), PacketHelicopterCommand.LAND_HELIPAD, null, 0));
                        }),
                action("quick_emergency_land",
                        UnitOrderOption.Action.EMERGENCY_LAND,
                        selectedCount, attackTargetId),
                action("paratroop", UnitOrderOption.Action.PARATROOP,
                        selectedCount, attackTargetId)));

        // Procedures: search and patrol radii, and the cover-hold timer.
        add(out, "procedures", List.of(
                scaled(action("quick_search", UnitOrderOption.Action.SAD_HERE,
                        selectedCount, attackTargetId), OrderScales.Scale.SEARCH),
                scaled(action("quick_patrol",
                        UnitOrderOption.Action.PATROL_HERE,
                        selectedCount, attackTargetId), OrderScales.Scale.PATROL),
                leaf("quick_cover_hold", selectedCount > 0, OrderScales.Scale.HOLD, c -> {
                    // With no client player there is nothing to place the order at, so nothing is
                    // sent.
                    Player player = Minecraft.m_91087_().f_91074_;
                    if (player == null) return;
                    // The HOLD value is read at click time, so scrolling after the menu opened
                    // still counts.
                    String id = QuickCommandRegistry.coverHoldId(
                            OrderScales.get(OrderScales.Scale.HOLD));
                    NetworkHandler.CHANNEL.sendToServer(
                            new PacketQuickCommand(
                                    id, new ArrayList<>(MapMarkers.selected()), true,
                                    UnitOrderOption.mapPos(player, c.x(), c.y(), c.z())));
                }),
                action("dismiss", UnitOrderOption.Action.DISMISS,
                        selectedCount, attackTargetId)));

        add(out, "platoon", List.of(
                leaf("platoon_exit", selectedCount > 0, null, c ->
                        NetworkHandler.CHANNEL.sendToServer(
                                new PacketExitPlatoon(
                                        new ArrayList<>(
                                                MapMarkers.selected())))),
                leaf("platoon_auto_orders", selectedCount > 0, null, c ->
                        NetworkHandler.CHANNEL.sendToServer(
                                new PacketToggleAutoOrders(
                                        new ArrayList<>(
                                                MapMarkers.selected()))))));

        // Map-only rows: cruise route and preferred pathways.
        List<Entry> mapRows = new ArrayList<>();
        // The map category bypasses add(). It is always present, with a fixed glyph and accent
        // rather than the wheel's.
        mapRows.add(mapAction(UnitOrderOption.Action.CRUISE, selectedCount, attackTargetId));
        mapRows.add(mapAction(UnitOrderOption.Action.PREFERRED_PATHWAYS, selectedCount, attackTargetId));
        // This accent matches mapAction's, so map rows and their category look alike.
        out.add(new Category("map", I18n.m_118938_("gui.tacz_sewv.map.cat.map"),
                "▦", 0x9AA7B4, mapRows));

        return out;
    }

    /** Standalone cancel entry: sends the quick_cancel command for the
     *  selection. */
    public static Entry cancel(int selectedCount) {
        // Enabled only with a selection. The command carries no map position.
        return leaf("quick_cancel", selectedCount > 0, null,
                c -> NetworkHandler.CHANNEL.sendToServer(
                        new PacketQuickCommand(
                                "quick_cancel",
                                new ArrayList<>(MapMarkers.selected()), true, null)));
    }

    /**
     * Null entries are dropped, and a category left empty is not added at all.
     */
    private static void add(List<Category> out, String id, List<Entry> entries) {
        List<Entry> kept = new ArrayList<>();
        for (Entry e : entries) if (e != null) kept.add(e);
        if (kept.isEmpty()) return;
        // One key serves as both the label and the wheel lookup. A wheel category is matched only
        // if it uses this exact label key.
        String key = "gui.tacz_sewv.wheel.cat." + id;
        // Borrow the wheel category's glyph and accent; categories the
        // wheel lacks fall back to a bullet in white.
        WedgeEntry.CategoryEntry root = wheelCategory(key);
        String glyph = root != null ? root.icon() : "•";
        int accent = root != null ? root.accentRgb() : 0xFFFFFF;
        out.add(new Category(id, I18n.m_118938_(key), glyph, accent, kept));
    }

    /** The wheel's root category with the given label key, if any. */
    @Nullable
    private static WedgeEntry.CategoryEntry wheelCategory(String labelKey) {
        // The first root category with the label key wins.
        for (WedgeEntry e : QuickCommandRegistry.rootWedges()) {
            if (e instanceof WedgeEntry.CategoryEntry cat
                    && cat.labelKey().equals(labelKey)) {
                return cat;
            }
        }
        return null;
    }

    /** Map-only rows: no wheel id, the map accent. */
    private static Entry mapAction(UnitOrderOption.Action action, int selectedCount,
                                   int attackTargetId) {
        // The empty wheel id means the flyout shows no detail card for these rows.
        return new Entry("",
                I18n.m_118938_(UnitOrderOption.labelKey(action), selectedCount), 0x9AA7B4,
                UnitOrderOption.active(action, selectedCount, attackTargetId), null,
                c -> UnitOrderOption.perform(action, c));
    }

    /** Cease-fire as a value order in seconds; 0 is open-ended. A timed
     *  cease-fire is sent as the quick command {@code ceaseFireId(sec)}. */
    private static Entry ceaseFire(int selectedCount, int attackTargetId) {
        Entry plain = action("quick_cease_fire",
                UnitOrderOption.Action.CEASE_FIRE, selectedCount, attackTargetId);
        // This is built by hand rather than with scaled(), because the run is replaced as well.
        return new Entry(plain.wheelId(), plain.label(), plain.accent(),
                plain.enabled(), OrderScales.Scale.CEASE_FIRE, c -> {
            // Read at click time, so the value shown in the flyout is the one sent.
            int sec = OrderScales.get(OrderScales.Scale.CEASE_FIRE);
            // No timer: issue the plain cease-fire.
            if (sec <= 0) {
                plain.run().run(c);
                return;
            }
            // The timed form sends the selection without a map position.
            NetworkHandler.CHANNEL.sendToServer(
                    new PacketQuickCommand(
                            QuickCommandRegistry.ceaseFireId(sec),
                            new ArrayList<>(
                                    MapMarkers.selected()), true, null));
        });
    }

}
