/*
 * Turns registry id strings into a list of distinct items, or returns an empty list when the
 * owning mod is absent.
 */
package com.ralreza.tacz_sewv.compat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class AmmoCompat {

  private AmmoCompat() {}

  public static List<Item> resolve(boolean modPresent, String... ids) {
    if (!modPresent) {
      return List.of();
    }
    List<Item> ammo = new ArrayList<>(ids.length);
    for (String id : ids) {
      Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
      // Skips ids whose lookup gives null or Items.f_41852_, and repeated items, so each item
      // appears once in first-seen order.
      if (item != null && item != Items.f_41852_ && !ammo.contains(item)) {
        ammo.add(item);
      }
    }
    return ammo;
  }
}
