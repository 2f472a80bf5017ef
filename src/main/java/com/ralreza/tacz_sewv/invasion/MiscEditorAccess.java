package com.ralreza.tacz_sewv.invasion;

import java.util.ArrayList;
import java.util.List;

import com.ralreza.tacz_sewv.util.VehiclePoolCatalogSource;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** The misc editor's catalogue of candidate Advanced Armor ids. */
public final class MiscEditorAccess {
    private MiscEditorAccess() {}

    /** Every registered vehicle id, sorted. */
    public static List<String> armorCatalog() {
        List<String> out = new ArrayList<>();
        for (ResourceLocation id : ForgeRegistries.ENTITY_TYPES.getKeys()) {
            if (VehiclePoolCatalogSource.isVehicleId(id.toString())) out.add(id.toString());
        }
        out.sort(null);
        return out;
    }
}
