/*
 * Decides at most once per unit whether it receives night-vision gear. A persistent flag marks the
 * roll as spent, then a night check and the configured chance gate the issue. pickItem draws
 * uniformly among the configured ids that NvgSupport can resolve, and NvgSupport.tryEquip fits the
 * chosen stack.
 */
package com.ralreza.tacz_sewv.crew;

import com.ralreza.tacz_sewv.config.SewvConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/** Rolls, once per unit, whether it gets night-vision gear. */
public final class NpcNvg {

    /**
     * Key in the unit's persistent data recording that the roll has already happened.
     */
    private static final String ROLLED = "sewv:nvg_rolled";

    private NpcNvg() { }

    public static void issue(AbstractUnit unit) {
        CompoundTag data = unit.getPersistentData();
        if (data.m_128471_(ROLLED)) return;
        // The flag is set before the night and chance checks, so a unit that spawns by day or
        // fails the roll is never rolled again.
        data.m_128379_(ROLLED, true);

        /* Only issued at night. */
        if (!unit.m_9236_().m_46462_()) return;
        double chance = SewvConfig.NVG_SPAWN_CHANCE.get();
        // A chance of zero or less disables issue without drawing a random number.
        if (chance <= 0d) return;
        RandomSource rnd = unit.m_217043_();
        // The unit passes only when the random draw is below the chance.
        if (rnd.m_188500_() >= chance) return;

        Item item = pickItem(rnd);
        // Null when no configured id resolves; the unit then gets nothing but stays flagged.
        if (item == null) return;
        NvgSupport.tryEquip(unit, new ItemStack(item));
    }

    private static Item pickItem(RandomSource rnd) {
        List<Item> valid = new ArrayList<>();
        for (String id : SewvConfig.NVG_ELIGIBLE_ITEMS.get()) {
            Item item = NvgSupport.resolve(id);
            if (item != null) valid.add(item);
        }
        if (valid.isEmpty()) return null;
        // Each resolvable entry has the same odds, so an id listed twice in the config is twice as
        // likely.
        return valid.get(rnd.m_188503_(valid.size()));
    }
}
