/*
 * Adapts a Spec to Xaero's minimap element pipeline so each marker kind only supplies its
 * elements, positions and painting. One Ctx instance is created in the constructor and handed to
 * the superclass; preRender overwrites its fields, and the same object is then passed to the
 * Spec's x, y, z and paint calls. The Provider walks the Spec's elements through an iterator held
 * between begin and end, and the Reader turns each Spec into fixed box sizes, a dimension filter
 * and non-interactive menu answers. renderElement wraps each paint in a pushed, translated and
 * scaled pose.
 */
package com.ralreza.tacz_sewv.client.xaerominimap;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.ralreza.tacz_sewv.client.map.MarkerStyle;
import com.ralreza.tacz_sewv.config.ClientConfig;

import java.util.Iterator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import xaero.common.graphics.renderer.multitexture.MultiTextureRenderTypeRendererProvider;
import xaero.hud.minimap.element.render.MinimapElementReader;
import xaero.hud.minimap.element.render.MinimapElementRenderInfo;
import xaero.hud.minimap.element.render.MinimapElementRenderLocation;
import xaero.hud.minimap.element.render.MinimapElementRenderProvider;
import xaero.hud.minimap.element.render.MinimapElementRenderer;

/**
 * Shared engine for the minimap's marker element renderers: a {@link MinimapElementRenderer}
 * driven by a {@link Spec}, which supplies the elements, their positions, painting, render
 * location and order.
 * <p>
 * Per-frame inputs live in the reused {@link Ctx} scratch, filled in {@link #preRender}.
 */
public final class MinimapMarkerRenderer<E> extends MinimapElementRenderer<E, MinimapMarkerRenderer.Ctx> {
    /**
     * Per-element behaviour the minimap drives through generic glue.
     */
    abstract static class Spec<E> {
        /**
         * Compared by identity in shouldRender, so a renderer draws at one render location only.
         */
        private final MinimapElementRenderLocation location;
        /**
         * Returned unchanged by getOrder.
         */
        private final int order;
        /**
         * Half-size of the square interaction and render boxes, which run from -box to +box; a box
         * of 6 gives a 12 by 12 area before the optional scale is applied.
         */
        private final int box;

        Spec(MinimapElementRenderLocation location, int order, int box) {
            this.location = location;
            this.order = order;
            this.box = box;
        }

        /** Setup before a drawing pass; default no-op. */
        void prepare() {
        }

        /** The markers to draw this frame. */
        abstract Iterable<E> elements();

        /** The marker's dimension; {@code null} shows it in every dimension. */
        abstract ResourceKey<Level> dimension(E element);

        /** The marker's render position. */
        abstract double x(E element, Ctx ctx);

        /**
         * Receives the shared Ctx like x, so a Spec can use renderPos or partialTicks when placing
         * the element.
         */
        abstract double y(E element, Ctx ctx);

        abstract double z(E element, Ctx ctx);

        /**
         * Paint the sprite at the origin (the pose is already translated and scaled);
         * {@code offMinimap} is Xaero's out-of-bounds flag. Returns whether anything was drawn.
         */
        abstract boolean paint(GuiGraphics g, E element, boolean offMinimap, Ctx ctx);

        /** Menu and filter name. */
        abstract String name(E element);

        /**
         * Runtime switch on top of config, evaluated in {@link #shouldRender} each frame;
         * default always on.
         */
        boolean enabled() {
            // ANDed after the location and config checks in shouldRender, so returning false hides
            // every element of this Spec for that frame.
            return true;
        }
    }

    /**
     * Per-frame draw scratch, written by {@link MinimapMarkerRenderer#preRender} and read by
     * everything below it.
     */
    public static final class Ctx {
        /**
         * Written from info.mapDimension each frame; the Reader compares it with each element's
         * dimension.
         */
        ResourceKey<Level> mapDimension;
        /**
         * Default values only matter if a Spec reads the Ctx before the first preRender.
         */
        Vec3 renderPos = Vec3.f_82478_;
        float partialTicks;
        double coordinateScale = 1.0;
        float bearingOffsetDeg;
        /**
         * Replaced every preRender with a style built from the configured minimap icon scale.
         */
        MarkerStyle style = MarkerStyle.WORLD_MAP;
    }

    /**
     * Kept here because the same Spec is also held by the Provider and Reader given to the
     * superclass.
     */
    private final Spec<E> spec;

    MinimapMarkerRenderer(final Spec<E> spec) {
        super(new Reader<>(spec), new Provider<>(spec), new Ctx());
        this.spec = spec;
    }

    /**
     * Pushes the pose, moves it to the element's partial position at the given depth, scales x and
     * y only (z stays 1), lets the Spec paint at the origin, then pops so the next element starts
     * from the untouched pose.
     */
    public boolean renderElement(final E element, final boolean highlighted, final boolean outOfBounds,
                                 final double optionalDepth, final float optionalScale, final double partialX,
                                 final double partialY, final MinimapElementRenderInfo info,
                                 final GuiGraphics guiGraphics, final MultiBufferSource.BufferSource buffers) {
        final PoseStack pose = guiGraphics.m_280168_();
        pose.m_85836_();
        pose.m_85837_(partialX, partialY, optionalDepth);
        pose.m_85841_(optionalScale, optionalScale, 1.0F);
        // Passes Xaero's outOfBounds as offMinimap, and the result of paint becomes this method's
        // return value.
        final boolean drawn = this.spec.paint(guiGraphics, element, outOfBounds, this.context);
        pose.m_85849_();
        return drawn;
    }

    /**
     * Refreshes every Ctx field from the frame info before any element is painted, then lets the
     * Spec run its own setup.
     */
    public void preRender(final MinimapElementRenderInfo info, final MultiBufferSource.BufferSource buffers,
                          final MultiTextureRenderTypeRendererProvider provider) {
        this.context.mapDimension = info.mapDimension;
        this.context.renderPos = info.renderPos;
        this.context.partialTicks = info.partialTicks;
        this.context.coordinateScale = info.backgroundCoordinateScale;
        // Taken from XaeroMinimapCompat, not from the render info.
        this.context.bearingOffsetDeg = XaeroMinimapCompat.bearingOffsetDeg();
        // minimap marker style at the configured icon scale
        this.context.style = new MarkerStyle(ClientConfig.MINIMAP_ICON_SCALE.get().floatValue(), false, true);
        // Blending is turned on once for the whole pass so translucent sprites blend.
        RenderSystem.enableBlend();
        this.spec.prepare();
    }

    /**
     * Nothing to undo: blending and the Ctx are left as preRender set them.
     */
    public void postRender(final MinimapElementRenderInfo info, final MultiBufferSource.BufferSource buffers,
                           final MultiTextureRenderTypeRendererProvider provider) {
    }

    /**
     * Three gates, checked in order: the matching location, the client config switch, then the
     * Spec's own runtime switch.
     */
    public boolean shouldRender(final MinimapElementRenderLocation location) {
        return location == this.spec.location
            && ClientConfig.minimapMarkersEnabled()
            && this.spec.enabled();
    }

    public int getOrder() {
        return this.spec.order;
    }

    // ---- Provider: hand the reader the spec's elements for this frame ---------------------------

    private static final class Provider<E> extends MinimapElementRenderProvider<E, Ctx> {
        private final Spec<E> spec;
        /**
         * Non-null only between begin and end; it holds this frame's pass over the Spec's
         * elements.
         */
        private Iterator<E> iterator;

        Provider(final Spec<E> spec) {
            this.spec = spec;
        }

        @Override
        public void begin(final MinimapElementRenderLocation location, final Ctx context) {
            // Calls elements() afresh each pass, so the Spec can return a new or changed
            // collection every frame.
            this.iterator = this.spec.elements().iterator();
        }

        @Override
        public boolean hasNext(final MinimapElementRenderLocation location, final Ctx context) {
            // A null iterator, before begin or after end, reads as empty.
            return this.iterator != null && this.iterator.hasNext();
        }

        @Override
        public E getNext(final MinimapElementRenderLocation location, final Ctx context) {
            // Relies on begin having run; calling it without begin would dereference a null
            // iterator.
            return this.iterator.next();
        }

        @Override
        public void end(final MinimapElementRenderLocation location, final Ctx context) {
            // Drops the iterator so the collection it walks is not held past the pass.
            this.iterator = null;
        }
    }

    // ---- Reader: geometry forwarding plus fixed defaults -----------------------------------------

    private static final class Reader<E> extends MinimapElementReader<E, Ctx> {
        private final Spec<E> spec;

        Reader(final Spec<E> spec) {
            this.spec = spec;
        }

        /**
         * Hides an element only when both dimensions are known and differ; for example, a marker
         * in the Nether is hidden while the map shows the Overworld, but a marker with a null
         * dimension shows everywhere.
         */
        @Override
        public boolean isHidden(final E element, final Ctx context) {
            final ResourceKey<Level> dim = this.spec.dimension(element);
            return dim != null && context.mapDimension != null && !context.mapDimension.equals(dim);
        }

        /**
         * Every element uses the background's coordinate scale, the same value preRender stores in
         * the Ctx.
         */
        @Override
        public double getCoordinateScale(final E element, final Ctx context, final MinimapElementRenderInfo info) {
            return info.backgroundCoordinateScale;
        }

        @Override
        public double getRenderX(final E element, final Ctx context, final float partialTicks) {
            return this.spec.x(element, context);
        }

        @Override
        public double getRenderY(final E element, final Ctx context, final float partialTicks) {
            return this.spec.y(element, context);
        }

        @Override
        public double getRenderZ(final E element, final Ctx context, final float partialTicks) {
            return this.spec.z(element, context);
        }

        /**
         * All eight box getters return the same half-size, so each box is square and centred on
         * the element.
         */
        @Override
        public int getInteractionBoxLeft(final E element, final Ctx context, final float partialTicks) {
            return -this.spec.box;
        }

        @Override
        public int getInteractionBoxRight(final E element, final Ctx context, final float partialTicks) {
            return this.spec.box;
        }

        @Override
        public int getInteractionBoxTop(final E element, final Ctx context, final float partialTicks) {
            return -this.spec.box;
        }

        @Override
        public int getInteractionBoxBottom(final E element, final Ctx context, final float partialTicks) {
            return this.spec.box;
        }

        @Override
        public int getRenderBoxLeft(final E element, final Ctx context, final float partialTicks) {
            return -this.spec.box;
        }

        @Override
        public int getRenderBoxRight(final E element, final Ctx context, final float partialTicks) {
            return this.spec.box;
        }

        @Override
        public int getRenderBoxTop(final E element, final Ctx context, final float partialTicks) {
            return -this.spec.box;
        }

        @Override
        public int getRenderBoxBottom(final E element, final Ctx context, final float partialTicks) {
            return this.spec.box;
        }

        // not interactable: these only meet the reader's contract
        public int getLeftSideLength(final E element, final Minecraft mc) {
            // Nine pixels plus the rendered width of the menu name from the default font.
            return 9 + mc.f_91062_.m_92895_(this.getMenuName(element));
        }

        /**
         * Menu and filter names both come from the Spec's name.
         */
        public String getMenuName(final E element) {
            return this.spec.name(element);
        }

        public String getFilterName(final E element) {
            return this.getMenuName(element);
        }

        public int getMenuTextFillLeftPadding(final E element) {
            return 0;
        }

        /**
         * Opaque black in ARGB.
         */
        public int getRightClickTitleBackgroundColor(final E element) {
            return 0xFF000000;
        }

        /**
         * Always false at every location, so these elements take no clicks or menu actions.
         */
        public boolean isInteractable(final MinimapElementRenderLocation location, final E element) {
            return false;
        }

        // interaction and render boxes scale with the optional scale
        public boolean shouldScaleBoxWithOptionalScale() {
            // True, so the interaction and render boxes grow or shrink with the optionalScale that
            // renderElement also applies to the pose.
            return true;
        }
    }
}
