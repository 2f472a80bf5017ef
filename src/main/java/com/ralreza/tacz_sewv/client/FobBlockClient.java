package com.ralreza.tacz_sewv.client;

import com.github.mcmodderanchor.simplebedrockmodel.v2.common.model.runtime.BakedModelInstance;
import com.github.mcmodderanchor.simplebedrockmodel.v2.common.model.runtime.BoneState;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;
import com.ralreza.tacz_sewv.block.ZoneBeaconBlockEntity;
import com.ralreza.tacz_sewv.client.fpas.BedrockClip;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.joml.Quaternionf;
import org.slf4j.Logger;

/**
 * Bedrock models and animation clips of the FOB blocks: the geometry
 * {@code assets/tacz_sewv/geo/<kind>.geo.json} baked into one posable instance per block entity,
 * the clips from {@code assets/tacz_sewv/animations/<kind>.animation.json}, and their drawing.
 */
public final class FobBlockClient {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** The FOB blocks with a Bedrock model. */
    public enum Kind {
        FPAS("fpas");

        final String file;

        Kind(String file) {
            this.file = file;
        }
    }

    /** A bone of the geometry: its parent and pivot (model px), for drawing the posed hierarchy. */
    private record Bone(String name, @Nullable String parent, float px, float py, float pz) {}

    /** A kind's baked geometry; {@code bones} is empty when its file is missing or broken. */
    private record Model(List<Bone> bones, Map<String, BoneState> bind) {}

    private static final Map<Kind, Model> MODELS = new EnumMap<>(Kind.class);
    private static final Map<ZoneBeaconBlockEntity, BakedModelInstance> INSTANCES = new WeakHashMap<>();
    @Nullable
    private static Map<String, BedrockClip> fpasClips;

    private FobBlockClient() {}

    /** The beacon's own posable instance of the FPAS model, or null when the model is not available. */
    @Nullable
    public static BakedModelInstance instance(ZoneBeaconBlockEntity be) {
        Model model = model(Kind.FPAS);
        if (model.bones().isEmpty()) return null;
        return INSTANCES.computeIfAbsent(be, b -> new BakedModelInstance(model.bind()));
    }

    /** The FPAS clips by short name ({@code transitionopen}, {@code transitionclose}, {@code spin}); empty when missing. */
    public static Map<String, BedrockClip> fpasClips() {
        if (fpasClips == null) {
            Map<String, BedrockClip> clips = Map.of();
            try (Reader r = open("animations/" + Kind.FPAS.file + ".animation.json")) {
                if (r != null) clips = BedrockClip.parse(r);
            } catch (Exception e) {
                LOGGER.warn("FPAS animations unreadable: {}", e.toString());
            }
            fpasClips = clips;
        }
        return fpasClips;
    }

    /**
     * Draws the posed instance at the current pose origin: model px to blocks, then each bone
     * about its pivot with its live offset and rotation, parents before children.
     */
    public static void render(BakedModelInstance instance, Kind kind, PoseStack poseStack, MultiBufferSource buffer,
                              int light, int overlay) {
        Model model = model(kind);
        poseStack.m_85836_();
        poseStack.m_85841_(1 / 16f, 1 / 16f, 1 / 16f);
        for (Bone bone : model.bones()) {
            if (bone.parent() == null) drawBone(model, bone, instance, poseStack);
        }
        poseStack.m_85849_();
    }

    private static void drawBone(Model model, Bone bone, BakedModelInstance instance, PoseStack poseStack) {
        BoneState s = instance.getBone(bone.name());
        poseStack.m_85836_();
        if (s != null) {
            poseStack.m_252880_(s.x, s.y, s.z);
            poseStack.m_272245_(s.rotation, bone.px(), bone.py(), bone.pz());
        }
        // The cubes are emitted by the model library's baked quads under this pose.
        for (Bone child : model.bones()) {
            if (bone.name().equals(child.parent())) drawBone(model, child, instance, poseStack);
        }
        poseStack.m_85849_();
    }

    private static Model model(Kind kind) {
        return MODELS.computeIfAbsent(kind, k -> {
            Map<String, BoneState> bind = new LinkedHashMap<>();
            List<Bone> bones = new ArrayList<>();
            try (Reader r = open("geo/" + k.file + ".geo.json")) {
                if (r != null) {
                    JsonObject geo = JsonParser.parseReader(r).getAsJsonObject()
                            .getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
                    for (JsonElement el : geo.getAsJsonArray("bones")) {
                        JsonObject b = el.getAsJsonObject();
                        String name = b.get("name").getAsString();
                        float[] pivot = vec(b.getAsJsonArray("pivot"));
                        float[] rot = vec(b.getAsJsonArray("rotation"));
                        bones.add(new Bone(name, b.has("parent") ? b.get("parent").getAsString() : null,
                                -pivot[0], pivot[1], pivot[2]));
                        // Bedrock X and Y rotations are negated, applied Z-Y-X, as the clips are.
                        bind.put(name, new BoneState(0, 0, 0, new Quaternionf().rotateZYX(
                                (float) Math.toRadians(rot[2]), (float) Math.toRadians(-rot[1]),
                                (float) Math.toRadians(-rot[0]))));
                    }
                }
            } catch (Exception e) {
                LOGGER.warn("FOB model {} unreadable: {}", k.file, e.toString());
                bones.clear();
            }
            return new Model(List.copyOf(bones), bind);
        });
    }

    private static float[] vec(@Nullable JsonArray a) {
        return a == null ? new float[3] : new float[] {a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat()};
    }

    @Nullable
    private static Reader open(String path) throws IOException {
        Optional<Resource> res = Minecraft.m_91087_().m_91098_().m_213713_(new ResourceLocation("tacz_sewv", path));
        return res.isPresent() ? res.get().m_215508_() : null;
    }
}
