package com.ralreza.tacz_sewv.command.quick.scavenge;

import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.IGun;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Deduplicated, count-aggregated loot record for a scavenge trip, split by {@link ScavengeStage}.
 * Insertion order preserves the order in which items were taken.
 */
final class ScavengeTally {

    /** Per stage, at most this many distinct names are listed; the rest collapse into a "more" entry. */
    static final int SHOWN = 6;

    private static final class Line {
        /**
         * The name is copied on first sight; later adds under the same key keep that first name.
         */
        final Component name;
        int count;
        Line(Component name) {
            this.name = name;
        }
    }

    /**
     * An EnumMap, so iteration follows stage order. A stage entry exists only once a positive
     * count arrives, which is what isEmpty relies on.
     */
    private final Map<ScavengeStage, Map<String, Line>> byStage = new EnumMap<>(ScavengeStage.class);

    /** A count of one stack variant, keyed by item id and ammo or gun id. */
    void add(ScavengeStage stage, ItemStack stack, int count) {
        // Zero or negative counts and empty stacks are ignored, so no empty line is ever created.
        if (count <= 0 || stack.m_41619_()) return;
        add(stage, keyOf(stack), stack.m_41786_(), count);
    }

    void add(ScavengeStage stage, String key, Component name, int count) {
        if (count <= 0) return;
        byStage.computeIfAbsent(stage, s -> new LinkedHashMap<>())
               .computeIfAbsent(key, k -> new Line(name.m_6881_()))
               .count += count;
    }

    boolean isEmpty() {
        return byStage.isEmpty();
    }

    /** One header line per stage with loot, in stage order. Empty when nothing counted. */
    List<Component> lines() {
        List<Component> out = new ArrayList<>();
        for (ScavengeStage stage : ScavengeStage.values()) {
            Map<String, Line> lines = byStage.get(stage);
            if (lines == null || lines.isEmpty()) continue;
            List<Line> sorted = new ArrayList<>(lines.values());
            // List.sort is stable, so equal counts stay in take order.
            sorted.sort((a, b) -> Integer.compare(b.count, a.count)); // stable: ties keep take order
            MutableComponent list = Component.m_237119_();
            // With eight names, six are listed and the "more" entry reports 2.
            int shown = Math.min(SHOWN, sorted.size());
            for (int i = 0; i < shown; i++) {
                if (i > 0) list.m_130946_(", ");
                Line line = sorted.get(i);
                list.m_7220_(Component.m_237110_("message.tacz_sewv.scavenge.entry", line.count, line.name));
            }
            if (sorted.size() > shown) {
                list.m_130946_(", ").m_7220_(Component.m_237110_("message.tacz_sewv.scavenge.more", sorted.size() - shown));
            }
            out.add(Component.m_237110_("message.tacz_sewv.scavenge.stage." + stage.key(), list).m_130940_(ChatFormatting.GRAY));
        }
        return out;
    }

    /** Item registry id plus the ammo or gun id, if any, so different ammo and guns on the same item stay distinct. */
    static String keyOf(ItemStack stack) {
        // String.valueOf turns a missing registry id into the text "null" rather than throwing.
        String key = String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
        IAmmo ammo = IAmmo.getIAmmoOrNull(stack);
        // Ammo is checked before gun, so an item that is both is keyed by its ammo id.
        if (ammo != null) return key + "|" + ammo.getAmmoId(stack);
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun != null) return key + "|" + gun.getGunId(stack);
        return key;
    }
}
