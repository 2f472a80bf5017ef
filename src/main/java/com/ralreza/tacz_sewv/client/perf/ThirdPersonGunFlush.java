package com.ralreza.tacz_sewv.client.perf;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.ralreza.tacz_sewv.config.PerfFlags;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.compat.oculus.OculusCompat;

import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tracks, per nested gun render, whether the third-person optic flush may be skipped.
 * A render is skipped only when {@link PerfFlags#taczThirdPersonFlushSkip()} is on, the
 * display context is a world context ({@link #isWorldContext}), no Oculus render pack is
 * in use, and the gun draws no scope (none installed or built in, or culled by
 * {@link AttachmentLod}).
 * <p>
 * {@link #enter} / {@link #exit} bracket each gun render; {@link #skip()} reports the
 * innermost one. The stack resets at {@code RenderTickEvent} START and records at most
 * {@link #MAX_DEPTH} levels; deeper renders never skip.
 */
@Mod.EventBusSubscriber(modid = "tacz_sewv", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ThirdPersonGunFlush {

    private static final int MAX_DEPTH = 8;
    /**
     * This is a fixed array, so enter and exit allocate nothing per draw.
     */
    private static final boolean[] STACK = new boolean[MAX_DEPTH];
    private static int depth;

    private ThirdPersonGunFlush() {}

    public static void enter(PoseStack poseStack, ItemStack gun, ItemDisplayContext displayContext) {
        // Only the render thread may decide to skip; other threads always push false.
        boolean skip = RenderSystem.isOnRenderThread() && decide(poseStack, gun, displayContext);
        // Beyond MAX_DEPTH the decision is not stored, but depth still counts up so matching exits
        // unwind to the right level.
        if (depth < MAX_DEPTH) {
            STACK[depth] = skip;
        }
        depth++;
    }

    public static void exit() {
        // An unmatched exit stops at 0 instead of going negative.
        if (depth > 0) {
            depth--;
        }
    }

    /** True while the innermost open render overrides the third-person optic flush. */
    public static boolean skip() {
        // At depth 9 or more this returns false. The thread check repeats because any thread can
        // read this shared static state.
        return depth > 0 && depth <= MAX_DEPTH && STACK[depth - 1]
                && com.mojang.blaze3d.systems.RenderSystem.isOnRenderThread();
    }

    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        // Resetting every frame stops an enter without its exit, for example after an exception,
        // from leaking into the next frame.
        if (event.phase == TickEvent.Phase.START) depth = 0;
    }

    /** True for display contexts other than GUI, NONE and first person. */
    public static boolean isWorldContext(ItemDisplayContext displayContext) {
        return displayContext != ItemDisplayContext.GUI
                && displayContext != ItemDisplayContext.NONE
                && !displayContext.m_269069_();
    }

    private static boolean decide(PoseStack poseStack, ItemStack gun, ItemDisplayContext displayContext) {
        // The cheap checks come first. drawsScope runs last because it does attachment lookup and
        // matrix math.
        return PerfFlags.taczThirdPersonFlushSkip() && isWorldContext(displayContext)
                && !OculusCompat.isUsingRenderPack() && !drawsScope(poseStack, gun, displayContext);
    }

    /**
     * True when the gun has a scope (installed, or else built in) that
     * {@link AttachmentLod} does not cull for this draw. Not a gun => false.
     */
    private static boolean drawsScope(PoseStack poseStack, ItemStack gun, ItemDisplayContext displayContext) {
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return false;

        ItemStack scope = iGun.getAttachment(gun, AttachmentType.SCOPE);
        // An installed scope takes precedence. The built-in scope is consulted only when none is
        // installed.
        if (scope.m_41619_()) {
            scope = iGun.getBuiltinAttachment(gun, AttachmentType.SCOPE);
        }
        // The builtin attachment may be null; treat it like an empty stack.
        if (scope == null || scope.m_41619_()) return false;

        // A scope far enough to be culled counts as no scope, so the flush may be skipped.
        return !AttachmentLod.skips(poseStack, displayContext);
    }
}
