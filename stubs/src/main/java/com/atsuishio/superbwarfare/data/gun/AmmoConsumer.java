// Stand-in for the SBW mod's AmmoConsumer (not served by any registry).
package com.atsuishio.superbwarfare.data.gun;

import javax.annotation.Nullable;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.registries.ForgeRegistries;

/** One kind of ammunition a gun takes: the ammo item and the data it overrides. */
public class AmmoConsumer {

    private final String ammo;
    @Nullable private final JsonObject override;

    public AmmoConsumer(String ammo, @Nullable JsonObject override) {
        this.ammo = ammo;
        this.override = override;
    }

    /** The ammo item id. */
    public String getAmmo() {
        return ammo;
    }

    /** Gun data this ammunition overrides (keys as in the gun data), or null. */
    @Nullable
    public JsonObject getOverride() {
        return override;
    }

    public boolean isAmmoItem(ItemStack stack) {
        if (stack.m_41619_()) return false;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id != null && id.toString().equals(ammo);
    }

    /** Rounds of this ammunition the source carries (a player's inventory, or an item handler). */
    public int count(GunData gun, @Nullable Entity source) {
        if (source == null) return 0;
        int n = 0;
        if (source instanceof Player p) {
            for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
                ItemStack s = p.m_150109_().m_8020_(i);
                if (isAmmoItem(s)) n += s.m_41613_();
            }
            return n;
        }
        IItemHandler h = source.getCapability(ForgeCapabilities.ITEM_HANDLER).orElse(null);
        if (h == null) return 0;
        for (int i = 0; i < h.getSlots(); i++) {
            ItemStack s = h.getStackInSlot(i);
            if (isAmmoItem(s)) n += s.m_41613_();
        }
        return n;
    }
}
