package com.ralreza.tacz_sewv.mixin.client;

import com.ralreza.tacz_sewv.client.MapMarkers;
import com.ralreza.tacz_sewv.client.map.FlatMapProjection;
import com.ralreza.tacz_sewv.client.map.SpawnZonePainter;
import com.ralreza.tacz_sewv.client.xaero.MapControls;
import com.ralreza.tacz_sewv.client.xaero.MapLegend;
import com.ralreza.tacz_sewv.client.xaero.MapOrderCatalog;
import com.ralreza.tacz_sewv.client.xaero.OrderCategoryOption;
import com.ralreza.tacz_sewv.client.xaero.OrderEntryOption;
import com.ralreza.tacz_sewv.client.xaero.OrderFlyout;
import com.ralreza.tacz_sewv.client.xaero.UnitOrderOption;
import com.ralreza.tacz_sewv.client.xaero.UnitRibbon;
import com.ralreza.tacz_sewv.client.xaero.WaypointDrag;
import com.ralreza.tacz_sewv.client.xaero.XaeroTheme;
import com.ralreza.tacz_sewv.client.zone.ZoneDrawTool;
import com.ralreza.tacz_sewv.client.zone.ZoneViewClient;
import com.ralreza.tacz_sewv.map.VehicleMarker;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xaero.map.gui.GuiMap;
import xaero.map.gui.IRightClickableElement;
import xaero.map.gui.dropdown.rightclick.GuiRightClickMenu;
import xaero.map.gui.dropdown.rightclick.RightClickOption;

/**
 * The mod's layers on Xaero's World Map: the spawn zones while a zone view is open, the own-unit
 * ribbon along the bottom, the order flyout and the controls legend; the flyout and the ribbon take
 * their clicks and scrolls before the map does. The right-click menu gets the order categories;
 * a left drag moves a grabbed waypoint or, with an armed brush in zone view, paints a zone stroke
 * (keys 1-3 pick the brush, 4 cycles its size). On blank ground and while a route is plotted the
 * mouse works the map controls ({@link MapControls}). Closing the map ends the zone view and the plot.
 */
@Mixin(value = GuiMap.class, remap = false)
public abstract class MixinGuiMap extends Screen {

    @Shadow
    private double cameraX;
    @Shadow
    private double cameraZ;
    @Shadow
    private double scale;
    @Shadow
    private int rightClickX;
    @Shadow
    private int rightClickZ;
    @Shadow
    @Nullable
    private GuiRightClickMenu rightClickMenu;

    protected MixinGuiMap(Component title) {
        super(title);
    }

    @Inject(method = "m_88315_", at = @At("TAIL"))
    private void tacz_sewv$drawLayers(GuiGraphics g, int mx, int my, float partialTick, CallbackInfo ci) {
        if (f_96541_.f_91073_ == null) return;
        ResourceKey<Level> dim = f_96541_.f_91073_.m_46472_();
        String dimId = dim.m_135782_().toString();
        FlatMapProjection mp = tacz_sewv$projection();
        double ppb = mp.pxPerBlock();
        double hw = f_96543_ / 2.0 / ppb, hh = f_96544_ / 2.0 / ppb;
        if (ZoneViewClient.active()) {
            SpawnZonePainter.drawZones(g, mp, dimId, (int) Math.floor(cameraX - hw) >> 4, (int) Math.floor(cameraX + hw) >> 4,
                    (int) Math.floor(cameraZ - hh) >> 4, (int) Math.floor(cameraZ + hh) >> 4);
            if (ZoneDrawTool.stroking()) {
                SpawnZonePainter.drawStroke(g, mp, ZoneDrawTool.stroke(), ZoneDrawTool.brush().previewKind,
                        ZoneDrawTool.brush() == ZoneDrawTool.Brush.ERASE);
            }
        }
        UnitRibbon.render(g, f_96547_, mx, my, f_96543_, f_96544_, 0, 0, new UnitRibbon.View(
                cameraX - hw, cameraX + hw, cameraZ - hh, cameraZ + hh, cameraX, cameraZ, ppb, dim));
        // A double-click on a ribbon unit centres the map on it.
        VehicleMarker jump = UnitRibbon.takeJump();
        if (jump != null) {
            cameraX = jump.x();
            cameraZ = jump.z();
        }
        // Panels at the bottom sit above the ribbon.
        int bottom = f_96544_ - UnitRibbon.reserved();
        if (ZoneViewClient.active()) {
            SpawnZonePainter.drawLegend(g, f_96547_, 6, bottom, (int) Math.floor(cameraX + (mx - f_96543_ / 2.0) / ppb),
                    (int) Math.floor(cameraZ + (my - f_96544_ / 2.0) / ppb), dimId);
        }
        GuiRightClickMenu menu = rightClickMenu;
        OrderFlyout.render(g, f_96547_, mx, my, f_96543_, f_96544_, menu == null ? null : new OrderFlyout.Menu(menu.getX(),
                menu.getY(), menu.getW(), ((AccessorDropDownWidget) (Object) menu).tacz_sewv$scroll()));
        for (BlockPos node : MapControls.nodes()) {
            int[] p = mp.toScreen(node);
            g.m_280509_(p[0] - 2, p[1] - 2, p[0] + 3, p[1] + 3, XaeroTheme.GOLD);
        }
        int[] box = MapControls.box();
        if (box != null) XaeroTheme.outline(g, box[0], box[1], box[2] - box[0], box[3] - box[1], XaeroTheme.TRIM_OPEN);
        MapLegend.render(g, f_96547_, f_96543_, bottom, new MapLegend.State(WaypointDrag.active(),
                WaypointDrag.hovered(WaypointDrag.handles(dim), mx, my, mp) != null,
                OrderFlyout.active(), OrderFlyout.hoveringValue(mx, my), MapControls.plotting(), MapControls.cruisePlot(),
                UnitRibbon.hoveringUnit(mx, my), MapMarkers.selected().size()));
    }

    /** Closing the map (or leaving it for another screen) ends the zone view and the plot. */
    @Inject(method = "m_7861_", at = @At("TAIL"))
    private void tacz_sewv$endZoneView(CallbackInfo ci) {
        ZoneViewClient.closeView();
        MapControls.endPlot();
    }

    /** The map's right-click menu: the order categories (their entries open in the flyout) and cancel. */
    @Inject(method = "getRightClickOptions", at = @At("RETURN"))
    private void tacz_sewv$orderOptions(CallbackInfoReturnable<ArrayList<RightClickOption>> cir) {
        ArrayList<RightClickOption> options = cir.getReturnValue();
        int selected = MapMarkers.selected().size();
        UnitOrderOption.MapClick at = new UnitOrderOption.MapClick(rightClickX + 0.5, Double.NaN, rightClickZ + 0.5,
                tacz_sewv$targetAt(rightClickX + 0.5, rightClickZ + 0.5));
        List<MapOrderCatalog.Category> cats = MapOrderCatalog.categories(selected, at.targetId());
        IRightClickableElement target = (IRightClickableElement) this;
        int first = options.size();
        for (MapOrderCatalog.Category cat : cats) {
            options.add(new OrderCategoryOption(options.size(), target, cat));
        }
        options.add(new OrderEntryOption(options.size(), target, MapOrderCatalog.cancel(selected), at));
        OrderFlyout.prepare(cats, first, at);
    }

    /** The entity id of the nearest non-own, non-allied marker within grab range of a map point, -1 for none. */
    @Unique
    private int tacz_sewv$targetAt(double x, double z) {
        if (f_96541_.f_91073_ == null) return -1;
        double reach = WaypointDrag.PICK_PX / tacz_sewv$projection().pxPerBlock();
        int best = -1;
        double bestD = reach * reach;
        for (VehicleMarker m : MapMarkers.markers()) {
            if (m.allegiance() == VehicleMarker.Allegiance.OWN || m.allegiance() == VehicleMarker.Allegiance.ALLIED
                    || !f_96541_.f_91073_.m_46472_().equals(m.dimension())) {
                continue;
            }
            double d = (m.x() - x) * (m.x() - x) + (m.z() - z) * (m.z() - z);
            if (d <= bestD) {
                bestD = d;
                best = m.vehicleId();
            }
        }
        return best;
    }

    /** The map's current world-to-GUI projection. */
    @Unique
    private FlatMapProjection tacz_sewv$projection() {
        // Xaero's scale counts framebuffer pixels per block; the layers draw in GUI pixels.
        return new FlatMapProjection(cameraX, cameraZ, scale / f_96541_.m_91268_().m_85449_(), f_96543_, f_96544_);
    }

    /** The block under a GUI point, at the player's height (the map has no heights). */
    @Unique
    private BlockPos tacz_sewv$cursor(double mx, double my) {
        FlatMapProjection mp = tacz_sewv$projection();
        return BlockPos.m_274561_(mp.cameraX() + (mx - f_96543_ / 2.0) / mp.pxPerBlock(), f_96541_.f_91074_.m_20186_(),
                mp.cameraZ() + (my - f_96544_ / 2.0) / mp.pxPerBlock());
    }

    @Inject(method = "m_6375_", at = @At("HEAD"), cancellable = true)
    private void tacz_sewv$ribbonClick(double mx, double my, int button, CallbackInfoReturnable<Boolean> cir) {
        if (OrderFlyout.mouseClicked(mx, my, button)) {
            // An order issued from the flyout closes the menu it came from.
            if (OrderFlyout.consumeFired()) rightClickMenu = null;
            cir.setReturnValue(true);
            return;
        }
        if (f_96541_.f_91073_ == null) return;
        ResourceKey<Level> dim = f_96541_.f_91073_.m_46472_();
        if (UnitRibbon.mouseClicked(mx, my, button, Screen.m_96638_(), dim)) {
            cir.setReturnValue(true);
            return;
        }
        if (rightClickMenu != null || button > 2 || button == 1 && !MapControls.plotting()) return;
        FlatMapProjection mp = tacz_sewv$projection();
        if (MapControls.plotting() && button != 2) {
            MapControls.plotClick(mx, my, button, tacz_sewv$cursor(mx, my), mp);
            cir.setReturnValue(true);
        } else if (button == 2) {
            MapControls.press(mx, my, 2, tacz_sewv$cursor(mx, my));
            cir.setReturnValue(true);
        } else if (ZoneDrawTool.armed()) {
            ZoneDrawTool.begin(mp.cameraX() + (mx - f_96543_ / 2.0) / mp.pxPerBlock(),
                    mp.cameraZ() + (my - f_96544_ / 2.0) / mp.pxPerBlock());
            cir.setReturnValue(true);
        } else if (WaypointDrag.begin(mx, my, mp, dim, Screen.m_96638_())) {
            cir.setReturnValue(true);
        } else {
            MapControls.press(mx, my, 0, tacz_sewv$cursor(mx, my));
        }
    }

    /** A left drag feeds the grabbed waypoint, the zone stroke or a line move, a middle drag the box, instead of panning the map. */
    @Inject(method = "m_7979_", at = @At("HEAD"), cancellable = true)
    private void tacz_sewv$drag(double mx, double my, int button, double dx, double dy, CallbackInfoReturnable<Boolean> cir) {
        if (MapControls.drag(mx, my, button)) {
            cir.setReturnValue(true);
        } else if (button != 0) {
            return;
        } else if (WaypointDrag.active()) {
            WaypointDrag.sample(mx, my, tacz_sewv$cursor(mx, my));
            cir.setReturnValue(true);
        } else if (ZoneDrawTool.stroking()) {
            FlatMapProjection mp = tacz_sewv$projection();
            ZoneDrawTool.sample(mp.cameraX() + (mx - f_96543_ / 2.0) / mp.pxPerBlock(),
                    mp.cameraZ() + (my - f_96544_ / 2.0) / mp.pxPerBlock());
            cir.setReturnValue(true);
        }
    }

    /** Releasing the left button drops the waypoint, commits the stroke, selects or line-moves; the middle one box-selects. */
    @Inject(method = "m_6348_", at = @At("HEAD"), cancellable = true)
    private void tacz_sewv$release(double mx, double my, int button, CallbackInfoReturnable<Boolean> cir) {
        if (f_96541_.f_91073_ != null && MapControls.release(mx, my, button, tacz_sewv$cursor(mx, my), tacz_sewv$projection(),
                f_96541_.f_91073_.m_46472_(), Screen.m_96638_())) {
            cir.setReturnValue(true);
        } else if (button != 0) {
            return;
        } else if (WaypointDrag.active()) {
            WaypointDrag.release(mx, my, tacz_sewv$cursor(mx, my));
            cir.setReturnValue(true);
        } else if (ZoneDrawTool.stroking()) {
            FlatMapProjection mp = tacz_sewv$projection();
            ZoneDrawTool.sample(mp.cameraX() + (mx - f_96543_ / 2.0) / mp.pxPerBlock(),
                    mp.cameraZ() + (my - f_96544_ / 2.0) / mp.pxPerBlock());
            ZoneDrawTool.commit();
            cir.setReturnValue(true);
        }
    }

    /** Esc closes the flyout, then aborts a drag, stroke or plot, before the map; in zone view 1-3 pick the brush, 4 its size. */
    @Inject(method = "m_7933_", at = @At("HEAD"), cancellable = true)
    private void tacz_sewv$key(int key, int scan, int modifiers, CallbackInfoReturnable<Boolean> cir) {
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            if (OrderFlyout.escape()) {
                cir.setReturnValue(true);
            } else if (WaypointDrag.active()) {
                WaypointDrag.cancel();
                cir.setReturnValue(true);
            } else if (ZoneDrawTool.stroking()) {
                ZoneDrawTool.cancelStroke();
                cir.setReturnValue(true);
            } else if (MapControls.plotting()) {
                MapControls.endPlot();
                cir.setReturnValue(true);
            }
        } else if (ZoneDrawTool.allowed() && key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_4) {
            if (key == GLFW.GLFW_KEY_4) {
                ZoneDrawTool.cycleSize();
            } else {
                ZoneDrawTool.select(ZoneDrawTool.Brush.values()[key - GLFW.GLFW_KEY_0]);
            }
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "m_6050_", at = @At("HEAD"), cancellable = true)
    private void tacz_sewv$ribbonScroll(double mx, double my, double delta, CallbackInfoReturnable<Boolean> cir) {
        if (OrderFlyout.mouseScrolled(mx, my, delta) || UnitRibbon.mouseScrolled(mx, my, delta)) {
            cir.setReturnValue(true);
        }
    }
}
