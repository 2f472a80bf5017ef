/*
 * Arms a unit whose class is exactly the RU or US unit class, at most once, from its faction's
 * loadout pool. A persistent flag records the roll. A draw against the pool's share decides
 * whether any weapon is issued. A weighted pick then chooses a row, whose gun id, ammo and fire
 * mode SmallArmsSupport.buildIssued turns into a main-hand stack.
 */
package com.ralreza.tacz_sewv.crew;

import com.ralreza.tacz_sewv.entity.ai.support.SmallArmsSupport;
import com.ralreza.tacz_sewv.loadout.LoadoutManager;
import com.ralreza.tacz_sewv.loadout.LoadoutMerge;
import com.ralreza.tacz_sewv.loadout.LoadoutRow;
import com.ralreza.tacz_sewv.spawn.TankSpawner;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.RUunitEntity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.USunitEntity;

/** Issues a weapon once per unit, picked by weight from the loadout pool of the unit's
 *  faction. */
public final class NpcSbwWeapon {

    private static final String ROLLED = "sewv:sbw_rolled";

    private NpcSbwWeapon() { }

    public static void issue(AbstractUnit unit, boolean loadedFromDisk) {
        // Exact class comparison, so subclasses of either unit class get no faction and are
        // skipped.
        TankSpawner.TankFaction faction =
                unit.getClass() == RUunitEntity.class ? TankSpawner.TankFaction.RU
                : unit.getClass() == USunitEntity.class ? TankSpawner.TankFaction.US
                : null;
        if (faction == null) return;

        CompoundTag data = unit.getPersistentData();
        if (data.m_128471_(ROLLED)) return;
        // Marking before the loadedFromDisk check means units coming back from a save are flagged
        // but never re-armed.
        data.m_128379_(ROLLED, true);
        if (loadedFromDisk) return;

        LoadoutMerge.SbwPool pool = LoadoutManager.sbwPool(faction);
        // An empty pool would make totalWeight zero, so it returns first.
        if (pool.rows().isEmpty()) return;
        // The pool's share acts as the fraction of units that get a weapon at all.
        if (unit.m_217043_().m_188500_() >= pool.share()) return;

        LoadoutRow row = pick(pool, unit.m_217043_().m_188503_(totalWeight(pool)));
        ResourceLocation id = ResourceLocation.m_135820_(row.gunId);
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        /* The unit keeps its hand unchanged when no stack is built. */
        ItemStack stack = SmallArmsSupport.buildIssued(item, row.ammo, row.fireMode, 0);
        if (stack != null) unit.m_21008_(InteractionHand.MAIN_HAND, stack);
    }

    /**
     * Weights below 1 count as 1, so every row keeps some chance and a non-empty pool always
     * totals at least 1.
     */
    private static int totalWeight(LoadoutMerge.SbwPool pool) {
        int total = 0;
        for (LoadoutRow r : pool.rows()) total += Math.max(1, r.weight);
        return total;
    }

    /**
     * Walks the rows subtracting weights until roll goes negative. With weights 3, 1 and 2, rolls
     * 0–2 pick the first row, 3 the second and 4–5 the third.
     */
    private static LoadoutRow pick(LoadoutMerge.SbwPool pool, int roll) {
        for (LoadoutRow r : pool.rows()) {
            roll -= Math.max(1, r.weight);
            if (roll < 0) return r;
        }
        // Reached only if roll is at least the total weight.
        return pool.rows().get(pool.rows().size() - 1);
    }
}
