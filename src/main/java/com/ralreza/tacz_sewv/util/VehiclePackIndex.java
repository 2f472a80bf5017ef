/*
 * Keeps a cached list of the preset vehicle packs whose mod is loaded, each paired with
 * per-faction declared counts and a count of ids that resolve to registered entity types.
 * present() builds the list lazily through ensureLoaded. rebuild replaces the whole list with a
 * new unmodifiable one, so a caller holding an older list keeps a stable snapshot.
 */
package com.ralreza.tacz_sewv.util;

import com.ralreza.tacz_sewv.spawn.TankSpawner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 本地已装子包及其评估的派生视图:首次 {@link #present()} / {@link #ensureLoaded()} 时解析,
 * {@link #rebuild()} 强制重扫。
 *
 * @see VehiclePackPresets
 */
public final class VehiclePackIndex {

    /** 单包本地评估:三阵营各自声明数 + 声明 id 中已注册的实体数 / 声明总数。 */
    public record Assessment(int ru, int us, int pmc, int live, int total) {
    }

    /** 本地已装子包 + 其评估。 */
    public record Entry(VehiclePackPresets.Pack pack, Assessment assessment) {
    }

    /**
     * The field is volatile so that a list published by rebuild on one thread is visible to
     * readers on another. It stays empty until the first rebuild.
     */
    private static volatile List<Entry> present = List.of();
    private static volatile boolean loaded;

    private VehiclePackIndex() {
    }

    /** 未加载过才触发一次解析。 */
    public static void ensureLoaded() {
        // The check and the rebuild are not one atomic step, so two first callers may each run
        // rebuild; the last assignment of present wins.
        if (loaded) {
            return;
        }
        rebuild();
    }

    /** 强制重扫本地已装子包与评估。 */
    public static void rebuild() {
        var out = new ArrayList<Entry>();
        for (var p : VehiclePackPresets.packs()) {
            if (isPresent(p)) {
                out.add(new Entry(p, assess(p)));
            }
        }
        // present is written before loaded, so a thread that sees loaded as true also sees the new
        // list under volatile ordering.
        present = Collections.unmodifiableList(out);
        loaded = true;
    }

    public static List<Entry> present() {
        ensureLoaded();
        return present;
    }

    /** 该子包的 mod 是否本地已装。 */
    public static boolean isPresent(VehiclePackPresets.Pack p) {
        return ModList.get().isLoaded(p.modId);
    }

    /**
     * ru, us and pmc come from factionCount, and total is the size of allIds. live counts the ids
     * that parse and are keys in the entity type registry. For example, 10 declared ids with 7
     * registered give live 7 and total 10.
     */
    public static Assessment assess(VehiclePackPresets.Pack p) {
        int ru = VehiclePackPresets.factionCount(p, TankSpawner.TankFaction.RU);
        int us = VehiclePackPresets.factionCount(p, TankSpawner.TankFaction.US);
        int pmc = VehiclePackPresets.factionCount(p, TankSpawner.TankFaction.PMC);
        var all = VehiclePackPresets.allIds(p);
        int live = 0;
        for (var id : all) {
            // An id that fails to parse counts toward total but never toward live.
            var rl = ResourceLocation.m_135820_(id);
            if (rl != null && ForgeRegistries.ENTITY_TYPES.containsKey(rl)) {
                live++;
            }
        }
        return new Assessment(ru, us, pmc, live, all.size());
    }

    /** 各阵营声明计数。 */
    public static Map<TankSpawner.TankFaction, Integer> factionCounts(VehiclePackPresets.Pack p) {
        // Unlike assess, this iterates every TankFaction value rather than only the three fixed
        // fields of Assessment.
        var out = new EnumMap<TankSpawner.TankFaction, Integer>(TankSpawner.TankFaction.class);
        for (var f : TankSpawner.TankFaction.values()) {
            out.put(f, VehiclePackPresets.factionCount(p, f));
        }
        return out;
    }
}
