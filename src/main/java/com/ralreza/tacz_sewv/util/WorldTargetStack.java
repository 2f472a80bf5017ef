/*
 * Persists one targeting stack per TankFaction, made of two ordered string lists: a priority pool
 * and an excluded pool. get resolves one shared instance from the overworld's data storage. On
 * first use, migrate creates it and seeds the excluded pools from WorldTargetPriority data when
 * that data exists. set sends its input through clean, which parses, dedupes and caps both lists,
 * and then calls TargetStack.invalidate. Each faction is saved as a compound under its lower-case
 * name, holding two string lists.
 */
package com.ralreza.tacz_sewv.util;

import com.ralreza.tacz_sewv.entity.ai.targeting.StackEntry;
import com.ralreza.tacz_sewv.entity.ai.targeting.TargetStack;
import com.ralreza.tacz_sewv.spawn.TankSpawner;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * 世界级分阵营攻击目标栈(SavedData,存于主世界 DataStorage)。
 * 每阵营一套栈:priority=优先池,excluded=排除池。
 * 首次创建时以旧版目标优先级存档的排除分类作迁移种子。
 */
public class WorldTargetStack extends SavedData {
    private static final String DATA_NAME = "tacz_sewv_target_stack";
    private static final String LEGACY_NAME = "tacz_sewv_target_priority"; // 迁移种子
    /**
     * clean applies this cap to each pool separately, and every valid distinct entry past the
     * 256th is dropped.
     */
    public static final int MAX_ROWS = 256;

    public record Stack(List<String> priority, List<String> excluded) {
        public Stack {
            // Copying makes both lists unmodifiable, so a Stack returned by of cannot be changed
            // by callers. List.copyOf also rejects null elements.
            priority = List.copyOf(priority);
            excluded = List.copyOf(excluded);
        }
    }

    /** 内置默认优先池。 */
    public static final List<String> DEFAULT_PRIORITY = List.of(
            "@xx_tripod_invasion",
            "cat:organoid",
            "cat:experiments",
            "group:hard_armour",
            "group:light_armour",
            "group:unarmoured_vehicle",
            "group:emplacements",
            "group:heavy_creature",
            "cat:infected",
            "@phayriosisreborn",
            "group:troops",
            "group:players",
            "group:aircraft",
            "cat:monster");

    /** 由旧版排除分类集合构造栈(排除池为 cat: 条目,优先池用默认)。 */
    public static Stack fromLegacy(Set<String> excludedCategories) {
        var excluded = new ArrayList<String>();
        for (var cat : excludedCategories) {
            // Each legacy category gets a cat: prefix and goes through StackEntry.parse. Only
            // entries that parse accepts are kept, stored as the parsed entry's text rather than
            // the raw string.
            var e = StackEntry.parse("cat:" + cat);
            if (e != null) excluded.add(e.text());
        }
        // Only the exclusions come from the legacy input; the priority pool is always
        // DEFAULT_PRIORITY.
        return new Stack(DEFAULT_PRIORITY, excluded);
    }

    private final Map<TankSpawner.TankFaction, Stack> stacks = new EnumMap<>(TankSpawner.TankFaction.class);

    public WorldTargetStack() {
        // Every faction starts with the built-in stack, so load overwrites only the factions whose
        // compound is present in the NBT.
        for (var f : TankSpawner.TankFaction.values()) stacks.put(f, builtInDefault());
    }

    public static Stack builtInDefault() {
        var excluded = new ArrayList<String>();
        for (var cat : WorldTargetPriority.builtInExcluded()) {
            // Unlike fromLegacy, these entries are not passed through StackEntry.parse.
            excluded.add("cat:" + cat);
        }
        return new Stack(DEFAULT_PRIORITY, excluded);
    }

    public static WorldTargetStack load(CompoundTag nbt) {
        var data = new WorldTargetStack();
        for (var f : TankSpawner.TankFaction.values()) {
            var key = f.name().toLowerCase(Locale.ROOT);
            // 10 = compound 标签,8 = string 标签
            if (nbt.m_128425_(key, 10)) {
                var tag = nbt.m_128469_(key);
                // Loaded lists bypass clean, so duplicates or more than MAX_ROWS entries in saved
                // data are kept. read drops only blank strings.
                data.stacks.put(f, new Stack(
                        read(tag.m_128437_("priority", 8)),
                        read(tag.m_128437_("excluded", 8))));
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag nbt) {
        for (var f : TankSpawner.TankFaction.values()) {
            var tag = new CompoundTag();
            // This goes through of, so a faction missing from the map still writes its built-in
            // default.
            var s = of(f);
            tag.m_128365_("priority", write(s.priority()));
            tag.m_128365_("excluded", write(s.excluded()));
            nbt.m_128365_(f.name().toLowerCase(Locale.ROOT), tag);
        }
        return nbt;
    }

    public static WorldTargetStack get(Level level) {
        if (level instanceof ServerLevel serverLevel) {
            // Every dimension resolves to the overworld's copy, so a call from any ServerLevel
            // sees the same faction stacks.
            var overworld = serverLevel.m_7654_().m_129880_(Level.f_46428_);
            if (overworld != null) {
                var storage = overworld.m_8895_();
                // load is used when saved data under DATA_NAME exists; otherwise migrate builds
                // the first instance.
                return storage.m_164861_(WorldTargetStack::load,
                        () -> migrate(storage), DATA_NAME);
            }
        }
        // A non-server level, or a server with no overworld, gets a fresh default instance that
        // nothing keeps a reference to, so edits to it are not persisted.
        return new WorldTargetStack();
    }

    /** 首次无栈档时:以旧档的排除分类作种子(优先池保持默认),旧档不删;无旧档则返回内置默认栈。 */
    private static WorldTargetStack migrate(DimensionDataStorage storage) {
        var data = new WorldTargetStack();
        // A null result means no legacy data was found, and data then keeps the constructor's
        // built-in stacks.
        var legacy = storage.m_164858_(WorldTargetPriority::load, LEGACY_NAME);
        if (legacy != null) {
            for (var f : TankSpawner.TankFaction.values()) {
                data.stacks.put(f, fromLegacy(legacy.excludedOf(f)));
            }
            data.m_77762_();
        }
        return data;
    }

    public Stack of(TankSpawner.TankFaction faction) {
        // computeIfAbsent also stores the default, so later calls for the same faction return the
        // same Stack instance.
        return stacks.computeIfAbsent(faction, f -> builtInDefault());
    }

    public void set(TankSpawner.TankFaction faction, List<String> priority, List<String> excluded,
                    java.util.function.Predicate<String> isVehicleType) {
        // This replaces the faction's whole stack, so a caller must pass both pools even to change
        // only one.
        this.stacks.put(faction, clean(priority, excluded, isVehicleType));
        this.m_77762_();
        TargetStack.invalidate();
    }

    /** 净化:按 StackEntry 资格、长度上限过滤,排除池去掉优先池已有及不可排除的条目;同条目去重留首现。 */
    public static Stack clean(@Nullable List<String> priority, @Nullable List<String> excluded,
                              java.util.function.Predicate<String> isVehicleType) {
        var p = new LinkedHashSet<String>();
        if (priority != null) {
            for (var raw : priority) {
                var e = StackEntry.parse(raw);
                // The LinkedHashSet absorbs duplicates and keeps each entry at its first position.
                // p.size() counts distinct entries, so the 256 cap applies after dedupe.
                if (e != null && p.size() < MAX_ROWS) p.add(e.text());
            }
        }
        var x = new LinkedHashSet<String>();
        if (excluded != null) {
            for (var raw : excluded) {
                var e = StackEntry.parse(raw);
                // The priority pool wins over exclusion. For example, priority ["cat:monster"]
                // with excluded ["cat:monster", "cat:infected"] leaves excluded as
                // ["cat:infected"], provided both parse and the second is excludable.
                if (e != null && !p.contains(e.text()) && e.excludable(isVehicleType) && x.size() < MAX_ROWS) {
                    x.add(e.text());
                }
            }
        }
        // The sets are copied into ArrayLists here, and the Stack constructor then copies them
        // again into unmodifiable lists.
        return new Stack(new ArrayList<>(p), new ArrayList<>(x));
    }

    private static List<String> read(ListTag tags) {
        var out = new ArrayList<String>();
        for (int i = 0; i < tags.size(); i++) {
            var s = tags.m_128778_(i);
            // Blank strings are skipped, so an empty or whitespace-only entry in saved NBT never
            // reaches a Stack.
            if (!s.isBlank()) out.add(s);
        }
        return out;
    }

    private static ListTag write(List<String> rows) {
        var tags = new ListTag();
        for (var s : rows) tags.add(StringTag.m_129297_(s));
        return tags;
    }
}
