package com.ralreza.tacz_sewv.client.territory;

import com.ralreza.tacz_sewv.bridge.ITerritoryPost;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/** Whether a unit is held by a territory post, so quick commands leave it alone. */
public final class TerritoryClient {
    private TerritoryClient() {}

    /** True for a loaded unit assigned to a territory post; an unloaded or unknown id is not held. */
    public static boolean inTerritory(int entityId) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return false;
        Entity e = mc.f_91073_.m_6815_(entityId);
        return e instanceof ITerritoryPost post && post.sewv$hasTerritoryPost();
    }
}
