// Stand-in for the SBW mod's VehicleRenderer (not served by any registry).
package com.atsuishio.superbwarfare.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.tools.SpritePixelHelper;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

/**
 * Vehicle renderer: draws nothing in this host, but resolves the dog-tag icon a vehicle carries
 * (persistent data {@code DogTag}: {@code Name} and {@code Grid}, rows of palette indices).
 */
public class VehicleRenderer<T extends VehicleEntity> {

    protected final SpritePixelHelper helper = new SpritePixelHelper();
    @Nullable protected ResourceLocation lastDogTagIcon;

    public void render(T vehicle, float entityYaw, float partialTicks) {
        CompoundTag tag = vehicle.getPersistentData().m_128469_("DogTag");
        List<List<Short>> grid = grid(tag);
        lastDogTagIcon = grid.isEmpty() ? null : helper.getDogTagIcon(grid, tag.m_128461_("Name"));
    }

    @Nullable
    public ResourceLocation getLastDogTagIcon() {
        return lastDogTagIcon;
    }

    static List<List<Short>> grid(CompoundTag dogTag) {
        ListTag rows = dogTag.m_128437_("Grid", 11);
        List<List<Short>> out = new ArrayList<>(rows.size());
        for (int r = 0; r < rows.size(); r++) {
            List<Short> row = new ArrayList<>();
            for (int v : rows.m_128767_(r)) row.add((short) v);
            out.add(row);
        }
        return out;
    }
}
