package com.ralreza.tacz_sewv.client;

import com.github.mcmodderanchor.simplebedrockmodel.v2.common.model.runtime.BakedModelInstance;
import com.github.mcmodderanchor.simplebedrockmodel.v2.common.model.runtime.BoneState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ralreza.tacz_sewv.block.ZoneBeaconBlockEntity;
import com.ralreza.tacz_sewv.client.fpas.BedrockClip;
import com.ralreza.tacz_sewv.client.fpas.FpasPose;
import com.ralreza.tacz_sewv.init.ModSounds;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class ZoneBeaconRenderer implements BlockEntityRenderer<ZoneBeaconBlockEntity> {

    public ZoneBeaconRenderer(BlockEntityRendererProvider.Context context) {}

    /** Bones posed from the FPAS open/close clips. */
    private static final String[] CLIP_BONES = { "dish", "hydraulicjacks", "gunmetal" };

    /** Ticks without a render after which a loop stops itself. */
    private static final int LOOP_GRACE_TICKS = 5;

    /** Per-block deployment and azimuth state, weakly keyed by block entity. */
    private static final Map<ZoneBeaconBlockEntity, State> states =
            new WeakHashMap<>();

    private static final class State {
        final FpasPose pose;
        /**
         * World game time plus partial tick at the last render. Loop compares it to detect that
         * rendering stopped.
         */
        double last;
        /** Whether this frame's pose wants to rotate azimuth. */
        boolean azMoving;
        /** Whether this frame's pose wants the hydraulics loop. */
        boolean hydraulics;
        /** Active looping sounds; each stops itself in its tick. */
        @Nullable Loop azLoop;
        @Nullable Loop hydraulicsLoop;

        State(FpasPose pose, double now) {
            this.pose = pose;
            this.last = now;
        }
    }

    @Override
    public void m_6922_(ZoneBeaconBlockEntity be, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {
        var instance = FobBlockClient.instance(be);
        // Without a baked instance or a level nothing is drawn, not even the static model.
        if (instance == null || be.m_58904_() == null) return;
        // Start from the bind pose; the bone writes below are relative to it.
        instance.resetPose();
        var clips = FobBlockClient.fpasClips();
        var cOpen = clips.get("transitionopen");
        var cClose = clips.get("transitionclose");
        var cSpin = clips.get("spin");
        var radar = instance.getBone("radar");
        // Without the radar bone or the FPAS clips the model is drawn unanimated.
        if (radar != null && cOpen != null && cClose != null && cSpin != null) {
            double now = be.m_58904_().m_46467_() + (double) partialTick;
            // Created on the first animated render only. Clip lengths go from seconds to ticks
            // (×20) and later clip reloads do not rebuild the pose.
            var state = states.computeIfAbsent(be, b -> new State(new FpasPose(
                    cOpen.length() * 20f, cClose.length() * 20f,
                    spinRate(cSpin), be.powered()), now));
            // Clamped to 0–20 ticks. A long render gap advances the pose by at most one second,
            // and a backward time jump advances it by nothing.
            float dt = Mth.m_14036_((float) (now - state.last), 0f, 20f);
            state.last = now;
            // An aim point is used only in MTI mode. Otherwise bearing stays NaN for step.
            Vec3 aim =
                    be.mode() == ZoneBeaconBlockEntity.Mode.MTI ? be.aim() : null;
            float bearing = Float.NaN;
            if (aim != null) {
                double dx = aim.f_82479_ - (be.m_58899_().m_123341_() + 0.5);
                double dz = aim.f_82481_ - (be.m_58899_().m_123343_() + 0.5);
                // Bearing in degrees from the block center. An aim straight at -Z gives 0°, and
                // one straight at +X gives -90°.
                bearing = (float) Math.toDegrees(Math.atan2(-dx, -dz));
            }
            state.pose.step(be.powered(), bearing, dt);
            radar.rotation.mul(Axis.f_252436_.m_252977_(state.pose.azimuth()));
            switch (state.pose.phase()) {
                case OPENING -> applyClip(instance, cOpen, state.pose.clipTime() / 20f);
                case CLOSING -> applyClip(instance, cClose, state.pose.clipTime() / 20f);
                // CLOSED holds the last frame of the close clip.
                case CLOSED -> applyClip(instance, cClose, cClose.length());
                // The remaining phases leave the clip bones at the bind pose from resetPose.
                default -> { /* no clip applied */ }
            }
            // Runs after step so sound edges follow this frame's pose.
            sounds(be, state, state.pose.azSlewing(aim != null), state.pose.hydraulicsMoving());
        }
        poseStack.m_85836_();
        // Centers the model on the block; the pose is popped right after drawing.
        poseStack.m_85837_(0.5D, 0.0D, 0.5D);
        FobBlockClient.render(instance, FobBlockClient.Kind.FPAS, poseStack, buffer,
                packedLight, packedOverlay);
        poseStack.m_85849_();
    }

    /** Azimuth rate in degrees per tick: the radar bone's final rotation in
     *  the spin clip spread over the clip's length. */
    private static float spinRate(BedrockClip spin) {
        float[] end = spin.sample("radar", BedrockClip.Channel.ROTATION, spin.length());
        if (end == null || spin.length() <= 0f) return 0f;
        // Degrees per tick. A final Y rotation of -360 over a 2 s clip gives 360 / 40 = 9. A
        // missing sample or a non-positive length yields 0, so there is no spin.
        return -end[1] / (spin.length() * 20f);
    }

    /** Applies a clip's rotation and position for the clip bones at
     *  {@code seconds}, converting Bedrock axes to the model's. */
    private static void applyClip(BakedModelInstance instance, BedrockClip clip, float seconds) {
        for (String name : CLIP_BONES) {
            BoneState bone = instance.getBone(name);
            if (bone == null) continue;
            float[] r = clip.sample(name, BedrockClip.Channel.ROTATION, seconds);
            if (r != null) {
                // Bedrock X and Y rotations are negated and Z is kept, applied in ZYX order after
                // the degree-to-radian conversion.
                bone.rotation.mul(new Quaternionf().rotateZYX(
                        r[2] * ((float) Math.PI / 180F),
                        -r[1] * ((float) Math.PI / 180F),
                        -r[0] * ((float) Math.PI / 180F)));
            }
            float[] p = clip.sample(name, BedrockClip.Channel.POSITION, seconds);
            if (p != null) {
                // Position X is negated to match the rotation's axis flip.
                bone.x -= p[0];
                bone.y += p[1];
                bone.z += p[2];
            }
        }
    }

    /** Starts the FPAS loops while moving and plays a stop sound when a
     *  movement ends. */
    private static void sounds(ZoneBeaconBlockEntity be, State s, boolean azMoving, boolean hydraulics) {
        SoundManager sm = Minecraft.m_91087_().m_91106_();
        // A new loop starts only when none exists or the previous one stopped. This keeps each
        // kind to one playing loop per block.
        if (azMoving && (s.azLoop == null || s.azLoop.m_7801_())) {
            s.azLoop = new Loop(ModSounds.FPAS_AZIMUTH.get(), be, s, true, 0.8f);
            sm.m_120367_(s.azLoop);
        }
        if (hydraulics && (s.hydraulicsLoop == null || s.hydraulicsLoop.m_7801_())) {
            s.hydraulicsLoop = new Loop(ModSounds.FPAS_HYDRAULICS.get(), be, s, false, 0.6f);
            sm.m_120367_(s.hydraulicsLoop);
        }
        // Falling edge of either motion. Only one stop sound plays even when both end in the same
        // frame.
        if ((s.azMoving && !azMoving) || (s.hydraulics && !hydraulics)) {
            Vec3 at = Vec3.m_82539_(be.m_58899_()).m_82520_(0, 2, 0);
            sm.m_120367_(new SimpleSoundInstance(
                    ModSounds.FPAS_STOP.get(),
                    SoundSource.BLOCKS, 1f, 1f,
                    SoundInstance.m_235150_(),
                    at.f_82479_, at.f_82480_, at.f_82481_));
        }
        // Stored after the edge test. Each Loop reads these flags in its tick to decide whether to
        // stop.
        s.azMoving = azMoving;
        s.hydraulics = hydraulics;
    }

    /** FPAS loop positioned above the block; stops once its motion ends, the
     *  block is gone, or the block hasn't rendered for
     *  {@link #LOOP_GRACE_TICKS} ticks. */
    private static final class Loop extends AbstractTickableSoundInstance {
        private final ZoneBeaconBlockEntity be;
        private final State state;
        private final boolean azimuth;

        Loop(SoundEvent event, ZoneBeaconBlockEntity be, State state,
             boolean azimuth, float volume) {
            super(event, SoundSource.BLOCKS,
                    SoundInstance.m_235150_());
            this.be = be;
            this.state = state;
            this.azimuth = azimuth;
            // Loops with no delay between repeats until it stops itself.
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119573_ = volume;
            var at = Vec3.m_82539_(be.m_58899_()).m_82520_(0, 2, 0);
            this.f_119575_ = at.f_82479_;
            this.f_119576_ = at.f_82480_;
            this.f_119577_ = at.f_82481_;
        }

        @Override
        public void m_7788_() {
            boolean moving = azimuth ? state.azMoving : state.hydraulics;
            // Game time is whole ticks while last includes partial ticks. The loop therefore stops
            // once no render has happened for more than 5 ticks.
            if (be.m_58901_() || be.m_58904_() == null || !moving
                    || be.m_58904_().m_46467_() - state.last > LOOP_GRACE_TICKS) {
                m_119609_();
            }
        }
    }
}
