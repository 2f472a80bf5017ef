package com.ralreza.tacz_sewv.util;

import com.ralreza.tacz_sewv.entity.ai.support.mines.MineKinds;
import com.ralreza.tacz_sewv.spawn.TankSpawner;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 世界级分阵营载具池(SavedData,存于主世界 DataStorage)。
 * 每阵营每类别一份 {@code namespace:path} id 列表;新世界以 Superb Warfare 预设(及内置地雷种类)作种子。
 */
public class WorldVehiclePools extends SavedData {
    private static final String DATA_NAME = "tacz_sewv_vehicle_pools";

    /**
     * Pool categories. {@code values()} order is the wire order of the pool packets, so constants
     * are only ever appended.
     */
    public enum Category {
        GROUND,  // tracked and wheeled hulls
        SURFACE, // boats and ships
        ROTOR,   // helicopters
        PLANE,   // fixed wing
        MINE,    // mine items engineers lay
        TOW,     // emplaced guns and launchers
        MORTAR   // mortars
    }

    private final Map<TankSpawner.TankFaction, Map<Category, List<String>>> pools =
            new EnumMap<>(TankSpawner.TankFaction.class);

    public WorldVehiclePools() {
        // Every pool starts with its default, and load overwrites only the pools present in the
        // tag.
        for (var f : TankSpawner.TankFaction.values()) {
            Map<Category, List<String>> byCat = new EnumMap<>(Category.class);
            for (var c : Category.values()) byCat.put(c, defaultPool(f, c));
            pools.put(f, byCat);
        }
    }

    /** 内置默认池:地雷为内置地雷种类(按 id 排序),其余取 Superb Warfare 预设。 */
    public static List<String> defaultPool(TankSpawner.TankFaction faction, Category category) {
        if (category == Category.MINE) {
            var ids = new ArrayList<String>();
            for (ResourceLocation id : MineKinds.fallback().keySet()) ids.add(id.toString());
            ids.sort(String::compareTo);
            return List.copyOf(ids);
        }
        return VehiclePackPresets.pool(VehiclePackPresets.SUPERB_WARFARE, faction, category);
    }

    public static WorldVehiclePools load(CompoundTag nbt) {
        var data = new WorldVehiclePools();
        for (var f : TankSpawner.TankFaction.values()) {
            var key = f.name().toLowerCase(Locale.ROOT);
            // 10 = compound 标签,9 = list 标签,8 = string 标签
            if (!nbt.m_128425_(key, 10)) continue;
            var tag = nbt.m_128469_(key);
            for (var c : Category.values()) {
                var cat = c.name().toLowerCase(Locale.ROOT);
                // A category missing from the tag keeps its default; a stored empty list stays
                // empty.
                if (tag.m_128425_(cat, 9)) data.pools.get(f).put(c, read(tag.m_128437_(cat, 8)));
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag nbt) {
        for (var f : TankSpawner.TankFaction.values()) {
            var tag = new CompoundTag();
            for (var c : Category.values()) tag.m_128365_(c.name().toLowerCase(Locale.ROOT), write(list(f, c)));
            nbt.m_128365_(f.name().toLowerCase(Locale.ROOT), tag);
        }
        return nbt;
    }

    public static WorldVehiclePools get(ServerLevel level) {
        // Always kept in overworld storage, so every dimension shares one copy.
        ServerLevel overworld = level.m_7654_().m_129880_(Level.f_46428_);
        var storage = (overworld != null ? overworld : level).m_8895_();
        return storage.m_164861_(WorldVehiclePools::load, WorldVehiclePools::new, DATA_NAME);
    }

    /** The pool's ids, in stored order; immutable. */
    public List<String> list(TankSpawner.TankFaction faction, Category category) {
        return pools.get(faction).get(category);
    }

    /** Replaces one pool; an empty list clears it. */
    public void set(TankSpawner.TankFaction faction, Category category, List<String> ids) {
        pools.get(faction).put(category, List.copyOf(ids));
        this.m_77762_();
    }

    /** Non-blank ids of a string list tag; shared with {@link WorldVehicleClasses}. */
    static List<String> read(ListTag tags) {
        var out = new ArrayList<String>();
        for (int i = 0; i < tags.size(); i++) {
            var s = tags.m_128778_(i);
            if (!s.isBlank()) out.add(s);
        }
        return List.copyOf(out);
    }

    static ListTag write(List<String> ids) {
        var tags = new ListTag();
        for (var s : ids) tags.add(StringTag.m_129297_(s));
        return tags;
    }
}
