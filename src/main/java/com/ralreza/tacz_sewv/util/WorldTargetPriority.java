/*
 * Keeps, for each faction, a set of excluded mob category names loaded from saved NBT and written
 * back in the same layout. Every faction starts with the built-in passive categories. A faction
 * whose compound or list is missing keeps those defaults, while a stored list replaces them
 * entirely. Callers read the sets only through read-only views.
 */
package com.ralreza.tacz_sewv.util;

import com.ralreza.tacz_sewv.spawn.TankSpawner;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 旧版分阵营目标优先级(SavedData {@code tacz_sewv_target_priority}):每阵营一组被排除的生物分类
 * (MobCategory 名,不带 {@code cat:} 前缀)。现只供 {@link WorldTargetStack} 首次创建时迁移读取,不再写入新值。
 */
public class WorldTargetPriority extends SavedData {

    /** 内置排除的分类:不构成威胁的被动生物。 */
    private static final List<String> BUILT_IN_EXCLUDED = List.of(
            "creature",
            "ambient",
            "axolotls",
            "underground_water_creature",
            "water_creature",
            "water_ambient");

    /**
     * Filled for every TankFaction constant by the constructor, so excludedOf never gets null for
     * a faction.
     */
    private final Map<TankSpawner.TankFaction, Set<String>> excluded = new EnumMap<>(TankSpawner.TankFaction.class);

    private WorldTargetPriority() {
        // Each faction gets its own copy of the defaults, so replacing one faction's set in load
        // leaves the others intact.
        for (var f : TankSpawner.TankFaction.values()) excluded.put(f, new LinkedHashSet<>(BUILT_IN_EXCLUDED));
    }

    public static Iterable<String> builtInExcluded() {
        return BUILT_IN_EXCLUDED;
    }

    public static WorldTargetPriority load(CompoundTag nbt) {
        var data = new WorldTargetPriority();
        for (var f : TankSpawner.TankFaction.values()) {
            var key = f.name().toLowerCase(Locale.ROOT);
            // 10 = compound 标签,9 = list 标签,8 = string 标签;缺失的阵营保持内置排除
            if (!nbt.m_128425_(key, 10)) continue;
            var tag = nbt.m_128469_(key);
            if (!tag.m_128425_("excluded", 9)) continue;
            ListTag list = tag.m_128437_("excluded", 8);
            Set<String> cats = new LinkedHashSet<>();
            for (int i = 0; i < list.size(); i++) {
                var s = list.m_128778_(i);
                // For example, "Monster" is stored as "monster", while an empty or whitespace-only
                // entry is skipped.
                if (!s.isBlank()) cats.add(s.toLowerCase(Locale.ROOT));
            }
            // A present but empty list leaves the faction with no exclusions at all, not the
            // built-ins.
            data.excluded.put(f, cats);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag nbt) {
        for (var f : TankSpawner.TankFaction.values()) {
            var tags = new ListTag();
            // Every faction is written, including one still holding the untouched built-in
            // defaults.
            for (var s : excludedOf(f)) tags.add(StringTag.m_129297_(s));
            var tag = new CompoundTag();
            tag.m_128365_("excluded", tags);
            nbt.m_128365_(f.name().toLowerCase(Locale.ROOT), tag);
        }
        return nbt;
    }

    /** The categories {@code faction} excluded, in stored order. */
    public Set<String> excludedOf(TankSpawner.TankFaction faction) {
        // The view is read-only and shares the backing set rather than copying it.
        return java.util.Collections.unmodifiableSet(excluded.get(faction));
    }
}
