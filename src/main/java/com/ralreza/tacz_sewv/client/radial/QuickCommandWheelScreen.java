/*
 * Opens on a client tick when the wheel key was pressed, with a player present and no other screen
 * open; the screen keeps the aim taken at that moment for every order sent while it is up. Clicks
 * and scrolls are mapped to a wedge by angle from the screen centre, then open a category, toggle
 * a selection leaf, step a leaf's value or dispatch its order. The static formationFilter and
 * supportVariant outlive the screen and are shared with voice orders through dispatch. A
 * successful dispatch clears formationFilter, and queueable orders are wrapped in
 * OrderQueueClient.begin and endOrAwaitPick around the packet send.
 */
package com.ralreza.tacz_sewv.client.radial;

import com.mojang.blaze3d.platform.InputConstants;
import com.ralreza.tacz_sewv.client.TdtSelection;
import com.ralreza.tacz_sewv.command.quick.QuickCommandRegistry;
import com.ralreza.tacz_sewv.item.PlaneRole;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketQuickCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

import org.lwjgl.glfw.GLFW;

/**
 * The quick-command wheel: the {@link QuickCommandRegistry#rootWedges() order tree} plus the
 * select category ({@link SelectLeaves}) as wedges around the screen centre. Clicking a category
 * opens it, clicking a leaf dispatches its order to the {@link WheelScope command scope} as a
 * {@link PacketQuickCommand} at the block aimed at when the wheel opened; scrolling a leaf steps
 * its scale or choice ({@link OrderScales}, {@link FieldChoice}, {@link RoleChoice}); right click
 * goes back; holding Ctrl shows the hovered entry's description. Voice orders reuse
 * {@link #dispatch}.
 */
public class QuickCommandWheelScreen extends Screen {
    /**
     * Hub radius in px: the pointer inside it hits no wedge. RADIUS is how far wedge centres sit
     * from the screen centre; hits count out to 1.6 × 80 = 128 px.
     */
    private static final int INNER = 24;
    private static final int RADIUS = 80;
    private static final int PANEL = 0xC0101418;
    private static final int LABEL = 0xFFE6EDF3;
    /**
     * Fade-in length of the whole wheel, and ease-in length of the Ctrl detail overlay, both
     * measured from System.currentTimeMillis.
     */
    private static final float OPEN_MS = 150f;
    private static final float DETAIL_MS = 250f;
    private static final double AIM_RANGE = 256.0;

    /** The aim taken when the wheel opened (or a voice order was heard): the block under the crosshair, if any. */
    public record Aim(@Nullable BlockPos block) {}

    /**
     * OPEN uses the in-game conflict context, and the other three the GUI context, so A, N and L
     * act only while a screen such as the wheel is open.
     */
    public static final class Keys {
        public static final KeyMapping OPEN = new KeyMapping("key.tacz_sewv.quick_command_wheel",
                KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z, "key.categories.tacz_sewv");
        public static final KeyMapping SELECT_ALL = new KeyMapping("key.tacz_sewv.wheel_select_all",
                KeyConflictContext.GUI, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_A, "key.categories.tacz_sewv");
        public static final KeyMapping SELECT_NONE = new KeyMapping("key.tacz_sewv.wheel_select_none",
                KeyConflictContext.GUI, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_N, "key.categories.tacz_sewv");
        public static final KeyMapping RESCAN = new KeyMapping("key.tacz_sewv.wheel_rescan",
                KeyConflictContext.GUI, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_L, "key.categories.tacz_sewv");

        private Keys() {}
    }

    /** Mod bus: the wheel's key bindings. */
    @Mod.EventBusSubscriber(modid = "tacz_sewv", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Registration {
        private Registration() {}

        @SubscribeEvent
        public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
            // Each mapping has to be registered in this event to show up in the controls menu and
            // be rebindable.
            event.register(Keys.OPEN);
            event.register(Keys.SELECT_ALL);
            event.register(Keys.SELECT_NONE);
            event.register(Keys.RESCAN);
        }
    }

    /** Forge bus: opens the wheel on its key while no screen is open. */
    @Mod.EventBusSubscriber(modid = "tacz_sewv", value = Dist.CLIENT)
    public static final class Poll {
        private Poll() {}

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Only the END phase acts, so each tick is handled once rather than twice.
            if (event.phase != TickEvent.Phase.END) return;
            boolean pressed = false;
            while (Keys.OPEN.m_90859_()) pressed = true;
            Minecraft mc = Minecraft.m_91087_();
            if (!pressed || mc.f_91074_ == null || mc.f_91080_ != null) return;
            // Roles and the selection are refreshed before the screen is built, so its first
            // countNearby and render already see current data; the aim is taken on this same tick.
            RoleChoice.autoPick();
            TdtSelection.scan();
            mc.m_91152_(new QuickCommandWheelScreen(captureAim()));
        }
    }

    /** Restricts formation orders to the units it was matched to; null lets every unit in scope take part. */
    @Nullable
    private static Predicate<PmcUnitEntity> formationFilter;
    /** The support call's delay step (the {@code variant} of {@link QuickCommandRegistry#supportSettings}). */
    private static int supportVariant;

    /**
     * Fixed for the screen's lifetime: every order dispatched from this wheel targets this block,
     * even if the player turns afterwards.
     */
    private final Aim aim;
    /**
     * Built once per opening; whether the select category appears is decided here and not
     * re-checked while the wheel is up.
     */
    private final List<WedgeEntry> root;
    @Nullable
    private WedgeEntry.CategoryEntry category;
    /**
     * The wedge hovered in the last frame; hotSince is when it became hovered and drives the
     * detail overlay's ease-in.
     */
    @Nullable
    private WedgeEntry hot;
    private long openedAt;
    private long hotSince;
    /**
     * 0 while the scope is explicit; recounted on init, on a select toggle, on deselect-all and on
     * rescan.
     */
    private int nearbyCount;

    public QuickCommandWheelScreen(Aim aim) {
        super(Component.m_237115_("gui.tacz_sewv.quick_command_wheel"));
        this.aim = aim;
        // Copied into a fresh list so the select category can be appended, then frozen with
        // List.copyOf.
        List<WedgeEntry> entries = new ArrayList<>(QuickCommandRegistry.rootWedges());
        WedgeEntry.CategoryEntry select = SelectLeaves.category();
        if (select != null) entries.add(select);
        this.root = List.copyOf(entries);
    }

    // ---- Order dispatch (shared with voice orders) ----

    /** A support call the player places starts from the first (shortest) delay step. */
    public static void seedSupportDelay(Player player) {
        // A static field, so the chosen delay step carries over between wheel openings until reset
        // here.
        supportVariant = 0;
    }

    /** Restricts the next formation order to {@code units}. */
    public static void matchFormationFilter(List<Integer> units) {
        // The ids are copied so the predicate keeps the list as passed, and each unit is matched
        // by its entity id.
        List<Integer> ids = List.copyOf(units);
        formationFilter = u -> ids.contains(u.m_19879_());
    }

    /** The block under the crosshair, within {@value #AIM_RANGE} blocks. */
    public static Aim captureAim() {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) return new Aim(null);
        Vec3 eye = player.m_146892_();
        // Ray end point: the eye position plus the look vector scaled to 256 blocks.
        Vec3 to = eye.m_82549_(player.m_20252_(1f).m_82490_(AIM_RANGE));
        // Fluids are ignored, so aiming at water hits the block beneath it.
        BlockHitResult hit = mc.f_91073_.m_45547_(new ClipContext(eye, to, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        return new Aim(hit.m_6662_() == HitResult.Type.BLOCK ? hit.m_82425_() : null);
    }

    /**
     * Sends order {@code id} (with the wheel's current choices and scales) to the units in scope,
     * inside the order queue's bracket when queueable. False, with a hint, when no unit is in scope.
     */
    public static boolean dispatch(String id, String label, Aim aim) {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null) return false;
        // The formation filter narrows only formation pipelines; any other order takes the whole
        // scope.
        List<Integer> units = WheelScope.units(id, QuickCommandRegistry.isFormationPipeline(id) ? formationFilter : null);
        if (units.isEmpty()) {
            player.m_5661_(Component.m_237115_(WheelScope.emptyKey("message.tacz_sewv.quick_command.none_selected")), true);
            return false;
        }
        // The bracket opens before the send and closes after it. With Shift held, quick_move then
        // quick_attack for the same units leaves quick_attack in the move's queued list.
        boolean queued = OrderQueueClient.queueable(id);
        if (queued) OrderQueueClient.begin(id, label, units);
        // The id sent has the current choice or scale baked in; the aim block may be null when
        // nothing was hit.
        NetworkHandler.CHANNEL.sendToServer(new PacketQuickCommand(concreteId(id), units, WheelScope.explicit(), aim.block()));
        if (queued) OrderQueueClient.endOrAwaitPick();
        // Any successful dispatch consumes the filter, formation order or not; an empty scope
        // returns early and keeps it.
        formationFilter = null;
        return true;
    }

    /** The id sent for a leaf: its picked choice, its timer scale or its support delay step baked in. */
    private static String concreteId(String id) {
        // Having settings at step 0 marks a support call; with supportVariant 2 the id sent is id
        // + ":2".
        if (QuickCommandRegistry.supportSettings(id, 0) != null) return id + ":" + supportVariant;
        return switch (id) {
            case "quick_cover_hold" -> QuickCommandRegistry.coverHoldId(OrderScales.get(OrderScales.Scale.HOLD));
            case "quick_patrol" -> id + ":" + OrderScales.patrolRadius();
            case "quick_search" -> id + ":" + OrderScales.searchRadius();
            case "quick_takeoff" -> id + ":" + OrderScales.heliAltitude();
            // A cease-fire scale of 0 sends the plain id; any other value goes through
            // ceaseFireId.
            case "quick_cease_fire" -> OrderScales.get(OrderScales.Scale.CEASE_FIRE) > 0
                    ? QuickCommandRegistry.ceaseFireId(OrderScales.get(OrderScales.Scale.CEASE_FIRE)) : id;
            default -> RoleChoice.concreteId(id);
        };
    }

    // ---- The screen ----

    @Override
    protected void m_7856_() {
        // Restarts the fade-in clock that render measures against.
        openedAt = System.currentTimeMillis();
        countNearby();
    }

    private void countNearby() {
        nearbyCount = WheelScope.explicit() ? 0 : WheelScope.units(false, WheelScope.nearbyRadius(), null).size();
    }

    private List<WedgeEntry> entries() {
        // The opened category's children when one is open, otherwise the root ring.
        return category != null ? category.children() : root;
    }

    /** The wedge under the mouse, or null inside the hub or off the wheel. */
    @Nullable
    private WedgeEntry at(double mx, double my) {
        List<WedgeEntry> entries = entries();
        double dx = mx - this.f_96543_ / 2.0, dy = my - this.f_96544_ / 2.0;
        double r = Math.sqrt(dx * dx + dy * dy);
        // Accepts only the ring from 24 to 128 px; the empty check also keeps the division below
        // from running on zero entries.
        if (entries.isEmpty() || r < INNER || r > RADIUS * 1.6) return null;
        // Wedge 0 is centred straight up, the rest follow clockwise.
        double step = 2 * Math.PI / entries.size();
        // atan2 is 0 to the right and grows clockwise on screen; +π/2 puts 0 straight up and
        // +step/2 centres wedge 0 there. With 4 entries, pointing right gives 0 + π/2 + π/4 =
        // 3π/4, which is index 1.
        double a = Math.atan2(dy, dx) + Math.PI / 2 + step / 2;
        // Java's % keeps the sign, so the second add and modulo bring the angle into 0 to 2π.
        a = ((a % (2 * Math.PI)) + 2 * Math.PI) % (2 * Math.PI);
        // The extra modulo keeps an angle that rounds to exactly 2π on index 0.
        return entries.get((int) (a / step) % entries.size());
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Right click first leaves an open category, and closes the wheel only from the root.
        if (button == 1) {
            if (category != null) category = null;
            else m_7379_();
            return true;
        }
        if (button != 0) return false;
        WedgeEntry e = at(mx, my);
        if (e instanceof WedgeEntry.CategoryEntry c) {
            category = c;
        } else if (e instanceof WedgeEntry.PipelineEntry leaf) {
            // Selection leaves toggle in place and keep the wheel open, then recount nearby units
            // for the bar.
            if (leaf.pipelineId().startsWith("select_")) {
                SelectLeaves.toggle(leaf.pipelineId());
                countNearby();
            } else if (dispatch(leaf.pipelineId(), leaf.labelKey(), aim)) {
                m_7379_();
            }
        }
        // A left click is consumed even when it lands on no wedge.
        return true;
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        if (!(at(mx, my) instanceof WedgeEntry.PipelineEntry leaf)) return false;
        String id = leaf.pipelineId();
        // Reduces the scroll amount to −1, 0 or +1.
        int dir = (int) Math.signum(delta);
        OrderScales.Scale scale = OrderScales.forPipeline(id);
        // Checks run in order, and the first kind that matches takes the scroll. Scales get the
        // Shift state passed along.
        if (scale != null) return OrderScales.step(scale, dir, m_96638_());
        if (QuickCommandRegistry.supportSettings(id, 0) != null) {
            // Support calls step through the delays the order offers.
            int next = supportVariant + dir;
            // Stepping stops at 0 and at the first step without settings: with steps 0 to 2,
            // scrolling up at 2 finds 3 empty and stays at 2.
            if (next < 0 || QuickCommandRegistry.supportSettings(id, next) == null) return false;
            supportVariant = next;
            return true;
        }
        if (RoleChoice.isRoleLeaf(id)) return RoleChoice.step(id, dir);
        // With Shift, a minefield leaf steps its shape instead of its mine choice.
        if (FieldChoice.isMinefieldLeaf(id) && m_96638_()) {
            FieldChoice.stepShape(dir);
            return true;
        }
        return FieldChoice.isChoiceLeaf(id) && FieldChoice.step(id, dir);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // The open key closes the wheel again, so it toggles.
        if (Keys.OPEN.m_90832_(keyCode, scanCode)) {
            m_7379_();
        } else if (Keys.SELECT_ALL.m_90832_(keyCode, scanCode)) {
            // Rescans first so units that came near since the wheel opened are included in
            // select-all.
            TdtSelection.scan();
            TdtSelection.selectAll();
        } else if (Keys.SELECT_NONE.m_90832_(keyCode, scanCode)) {
            TdtSelection.deselectAll();
            countNearby();
        } else if (Keys.RESCAN.m_90832_(keyCode, scanCode)) {
            TdtSelection.scan();
            countNearby();
        } else {
            // Any other key goes to the base screen, where Escape closes it.
            return super.m_7933_(keyCode, scanCode, modifiers);
        }
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        long now = System.currentTimeMillis();
        // Linear progress over 150 ms, eased; 75 ms after opening gives ease(0.5).
        float alpha = WheelUi.ease(Math.min(1f, (now - openedAt) / OPEN_MS));
        WedgeEntry over = at(mouseX, mouseY);
        // hotSince resets only when the hovered wedge changes, so the detail overlay eases in anew
        // for each wedge.
        if (over != hot) {
            hot = over;
            hotSince = now;
        }
        int cx = this.f_96543_ / 2, cy = this.f_96544_ / 2;
        List<WedgeEntry> entries = entries();
        // Max 1 keeps the step finite for a category with no children.
        double step = 2 * Math.PI / Math.max(1, entries.size());
        // Grows to the lowest wedge's bottom edge, so the selection bar is drawn below the ring.
        int labelBottom = cy + RADIUS;
        for (int i = 0; i < entries.size(); i++) {
            WedgeEntry e = entries.get(i);
            // Same layout as at(): index 0 at −π/2, straight up, the rest clockwise.
            double a = i * step - Math.PI / 2;
            int x = cx + (int) Math.round(Math.cos(a) * RADIUS);
            int y = cy + (int) Math.round(Math.sin(a) * RADIUS);
            boolean isHot = e == hot;
            boolean checked = e instanceof WedgeEntry.PipelineEntry p && p.pipelineId().startsWith("select_")
                    && SelectLeaves.checked(p.pipelineId());
            int accent = 0xFF000000 | e.accentRgb();
            String label = e instanceof WedgeEntry.PipelineEntry ? RoleChoice.label(e) : I18n.m_118938_(e.labelKey());
            // Half-width from the label's pixel width, at least 12, plus 4 of padding: a 40 px
            // label gives a 48 × 24 panel.
            int w = Math.max(this.f_96547_.m_92895_(label), 12) / 2 + 4;
            g.m_280509_(x - w, y - 12, x + w, y + 12, FormationPreviewDraw.scaleAlpha(isHot ? 0xE0303A46 : PANEL, alpha));
            // A 1 px accent line along the bottom edge marks the hovered wedge and checked
            // selection leaves.
            if (isHot || checked) g.m_280509_(x - w, y + 11, x + w, y + 12, FormationPreviewDraw.scaleAlpha(accent, alpha));
            g.m_280137_(this.f_96547_, RoleChoice.icon(e), x, y - 10, FormationPreviewDraw.scaleAlpha(accent, alpha));
            g.m_280137_(this.f_96547_, label, x, y + 1, FormationPreviewDraw.scaleAlpha(LABEL, alpha));
            labelBottom = Math.max(labelBottom, y + 12);
        }
        OrderInfo.Text info = OrderInfo.of(hot, category);
        g.m_280137_(this.f_96547_, info.title(), cx, cy - 4, FormationPreviewDraw.scaleAlpha(LABEL, alpha));

        SelectionBarDraw.render(g, this.f_96547_, cx, labelBottom, alpha, TdtSelection.selectedCount(), nearbyCount,
                Keys.SELECT_ALL, Keys.SELECT_NONE, Keys.RESCAN, PANEL);
        if (hot instanceof WedgeEntry.PipelineEntry leaf) {
            ScaleCardDraw.Card card = card(leaf);
            if (card != null) {
                // The card sits 40 px beyond the ring's right-hand label centres.
                ScaleCardDraw.render(g, this.f_96547_, cy, this.f_96543_, cx + RADIUS + 40, alpha, card, true,
                        leaf.accentRgb(), PANEL, LABEL);
            }
        }
        WheelLegendDraw.render(g, this.f_96547_, this.f_96543_, this.f_96544_, alpha, List.of(
                legend("lmb", "issue"), legend("rmb", "cancel"), legend("scroll", "value"), legend("ctrl", "details")), PANEL);
        // Only while Ctrl is held; its ease runs from hotSince over 250 ms.
        if (hot != null && m_96637_()) {
            float t = Math.min(1f, (now - hotSince) / DETAIL_MS);
            DetailOverlayDraw.render(g, this.f_96547_, this.f_96543_, this.f_96544_, WheelUi.ease(t), info);
        }
    }

    /** A legend row from the map legend's key and action names. */
    private static WheelLegendDraw.Row legend(String key, String action) {
        return new WheelLegendDraw.Row(I18n.m_118938_("gui.tacz_sewv.map.legend.key." + key),
                I18n.m_118938_("gui.tacz_sewv.map.legend." + action));
    }

    /** The scale card of a leaf with an adjustable scale or choice; null for other leaves. */
    @Nullable
    private static ScaleCardDraw.Card card(WedgeEntry.PipelineEntry leaf) {
        String id = leaf.pipelineId();
        String title = RoleChoice.label(leaf);
        OrderScales.Scale s = OrderScales.forPipeline(id);
        if (s != null) {
            int v = OrderScales.get(s);
            // The max value's readout is passed as the widest text, so the card keeps its size
            // while scrolling.
            return new ScaleCardDraw.Card(title, value(s, v), value(s, s.max), "", s.fraction(v), true);
        }
        if (RoleChoice.isRoleLeaf(id)) {
            String widest = "";
            for (var kit : RoleChoice.options(id)) {
                String n = I18n.m_118938_(kit.labelKey());
                if (n.length() > widest.length()) widest = n;
            }
            return new ScaleCardDraw.Card(title, I18n.m_118938_(RoleChoice.current(id).labelKey()), widest, "",
                    RoleChoice.fraction(id), true);
        }
        if (FieldChoice.isMinefieldLeaf(id)) {
            return new ScaleCardDraw.Card(title, FieldChoice.mineName(), FieldChoice.widestMineName(),
                    FieldChoice.shapeName(), FieldChoice.mineFraction(), true);
        }
        // Position among the plane roles as 0 to 1: with three roles, the second gives 1 / 2 =
        // 0.5.
        if (FieldChoice.isPlaneRoleLeaf(id)) {
            return new ScaleCardDraw.Card(title, FieldChoice.planeRoleName(), FieldChoice.widestPlaneRoleName(), "",
                    FieldChoice.planeRole().ordinal() / (float) (PlaneRole.values().length - 1), true);
        }
        if (FieldChoice.isChoiceLeaf(id)) {
            String man = I18n.m_118938_("gui.tacz_sewv.wheel.scale.deploy.man");
            String place = I18n.m_118938_("gui.tacz_sewv.wheel.scale.deploy.place");
            // Two states only, so the fraction is 1 for the man setting and 0 otherwise.
            return new ScaleCardDraw.Card(title, I18n.m_118938_(FieldChoice.manValueKey()),
                    man.length() > place.length() ? man : place, "", FieldChoice.manNow() ? 1f : 0f, true);
        }
        return null;
    }

    /** A scale's readout: blocks for radii and altitude, seconds for timers (0 = until ordered otherwise). */
    private static String value(OrderScales.Scale s, int v) {
        return switch (s) {
            // Timers read 0 as ∞ and 30 as "30 s"; every other scale reads in metres.
            case HOLD, CEASE_FIRE -> v == 0 ? "\u221E" : v + " s";
            default -> v + " m";
        };
    }

    @Override
    public boolean m_7043_() {
        // Returning false keeps the game running while the wheel is open.
        return false;
    }
}
