package com.ralreza.tacz_sewv.compat;

import com.ralreza.tacz_sewv.util.ListsItemHandler;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.items.IItemHandler;

/**
 * Corpse mod ({@code corpse}) bridge: a corpse's dropped inventory as a take-only item handler, so
 * scavengers can loot bodies. With the mod absent nothing is a corpse.
 */
public final class CorpseCompat {

  public static final String MODID = "corpse";

  // Matched by class name, so nothing of the mod is needed to compile.
  private static final String CORPSE_CLASS = "de.maxhenkel.corpse.entities.CorpseEntity";

  /** The parts of a corpse's death record that hold items, in slot order. */
  private static final String[] PARTS = {
    "getMainInventory", "getArmorInventory", "getOffHandInventory", "getAdditionalItems"
  };

  private static final SoftApi API = new SoftApi("Corpse");

  private CorpseCompat() {}

  public static boolean isCorpse(Entity e) {
    return e != null && ModList.get().isLoaded(MODID) && CORPSE_CLASS.equals(e.getClass().getName());
  }

  /** The corpse's items (insertion refused); null for anything that is not a readable corpse. */
  @Nullable
  @SuppressWarnings("unchecked")
  public static IItemHandler inventory(@Nullable Entity e) {
    if (!isCorpse(e)) {
      return null;
    }
    Object death = API.call(e, "getDeath");
    List<NonNullList<ItemStack>> lists = new ArrayList<>(PARTS.length);
    for (String part : PARTS) {
      if (API.call(death, part) instanceof NonNullList<?> list) {
        lists.add((NonNullList<ItemStack>) list);
      }
    }
    if (lists.isEmpty()) {
      return null;
    }
    // Every take hands the record back to the corpse, so it keeps the emptied slots.
    return new ListsItemHandler(lists, () -> API.call(e, "setDeath", death));
  }
}
