package com.ralreza.tacz_sewv.mixin.client;

import com.ralreza.tacz_sewv.client.MapMarkers;
import com.ralreza.tacz_sewv.client.map.FlatMapProjection;
import com.ralreza.tacz_sewv.client.map.SpawnZonePainter;
import com.ralreza.tacz_sewv.client.xaero.MapLegend;
import com.ralreza.tacz_sewv.client.xaero.OrderFlyout;
import com.ralreza.tacz_sewv.client.xaero.UnitRibbon;
import com.ralreza.tacz_sewv.client.xaero.WaypointDrag;
import com.ralreza.tacz_sewv.client.zone.ZoneDrawTool;
import com.ralreza.tacz_sewv.client.zone.ZoneViewClient;
import com.ralreza.tacz_sewv.map.VehicleMarker;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xaero.map.gui.GuiMap;

/**
 * The mod's layers on Xaero's World Map: the spawn zones while a zone view is open, the own-unit
 * ribbon along the bottom and the controls legend; the ribbon takes its clicks and scrolls before
 * the map does. Closing the map ends the zone view.
 */
@Mixin(value = GuiMap.class, remap = false)
public abstract class MixinGuiMap extends Screen {

    @Shadow
    private double cameraX;
    @Shadow
    private double cameraZ;
    @Shadow
    private double scale;

    protected MixinGuiMap(Component title) {
        super(title);
    }

    @Inject(method = "m_88315_", at = @At("TAIL"))
    private void tacz_sewv$drawLayers(GuiGraphics g, int mx, int my, float partialTick, CallbackInfo ci) {
        if (f_96541_.f_91073_ == null) return;
        ResourceKey<Level> dim = f_96541_.f_91073_.m_46472_();
        String dimId = dim.m_135782_().toString();
        // Xaero's scale counts framebuffer pixels per block; the layers draw in GUI pixels.
        double ppb = scale / f_96541_.m_91268_().m_85449_();
        FlatMapProjection mp = new FlatMapProjection(cameraX, cameraZ, ppb, f_96543_, f_96544_);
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
        MapLegend.render(g, f_96547_, f_96543_, bottom, new MapLegend.State(WaypointDrag.active(),
                WaypointDrag.hovered(WaypointDrag.handles(dim), mx, my, mp) != null,
                OrderFlyout.active(), OrderFlyout.hoveringValue(mx, my), false, false,
                UnitRibbon.hoveringUnit(mx, my), MapMarkers.selected().size()));
    }

    /** Closing the map (or leaving it for another screen) ends the zone view. */
    @Inject(method = "m_7861_", at = @At("TAIL"))
    private void tacz_sewv$endZoneView(CallbackInfo ci) {
        ZoneViewClient.closeView();
    }

    @Inject(method = "m_6375_", at = @At("HEAD"), cancellable = true)
    private void tacz_sewv$ribbonClick(double mx, double my, int button, CallbackInfoReturnable<Boolean> cir) {
        if (f_96541_.f_91073_ != null
                && UnitRibbon.mouseClicked(mx, my, button, Screen.m_96638_(), f_96541_.f_91073_.m_46472_())) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "m_6050_", at = @At("HEAD"), cancellable = true)
    private void tacz_sewv$ribbonScroll(double mx, double my, double delta, CallbackInfoReturnable<Boolean> cir) {
        if (UnitRibbon.mouseScrolled(mx, my, delta)) {
            cir.setReturnValue(true);
        }
    }
}
