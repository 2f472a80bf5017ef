// Stand-in for the SBW mod's GeoVehicleRenderer (not served by any registry).
package com.atsuishio.superbwarfare.client.renderer.entity;

import java.util.List;

import javax.annotation.Nullable;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.tools.SpritePixelHelper;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/** Bone-model vehicle renderer: draws nothing here; the dog-tag bone resolves its icon. */
public class GeoVehicleRenderer<T extends VehicleEntity> {

    public static final String DOG_TAG_BONE = "dog_tag";

    protected final SpritePixelHelper helper = new SpritePixelHelper();
    @Nullable protected ResourceLocation lastDogTagIcon;

    /** Renders a bone and, for the dog-tag bone, looks up the icon. */
    public void renderRecursively(T vehicle, String bone, float partialTicks) {
        if (!DOG_TAG_BONE.equals(bone)) return;
        CompoundTag tag = vehicle.getPersistentData().m_128469_("DogTag");
        List<List<Short>> grid = VehicleRenderer.grid(tag);
        lastDogTagIcon = grid.isEmpty() ? null : helper.getDogTagIcon(grid, tag.m_128461_("Name"));
    }

    @Nullable
    public ResourceLocation getLastDogTagIcon() {
        return lastDogTagIcon;
    }
}
