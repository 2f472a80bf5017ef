package com.ralreza.tacz_sewv.client.skin;

import com.ralreza.tacz_sewv.crew.CrewFacts;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Client map of vehicle faction skins, by entity id, as the server syncs them. */
@OnlyIn(Dist.CLIENT)
public final class VehicleSkinClient {
    /** A hull's skin: its faction and camo salt. */
    public record Skin(CrewFacts.Faction faction, int salt) {}

    private static final Map<Integer, Skin> SKINS = new HashMap<>();

    private VehicleSkinClient() {}

    /** A null faction clears the hull's skin. */
    public static void put(int entityId, @Nullable CrewFacts.Faction faction, int salt) {
        if (faction == null) SKINS.remove(entityId);
        else SKINS.put(entityId, new Skin(faction, salt));
    }

    @Nullable
    public static Skin get(int entityId) {
        return SKINS.get(entityId);
    }
}
