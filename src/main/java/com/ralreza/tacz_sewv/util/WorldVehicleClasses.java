package com.ralreza.tacz_sewv.util;

import com.ralreza.tacz_sewv.spawn.TankSpawner;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 世界级载具分类(SavedData,存于主世界 DataStorage):
 * Misc Cues = 每种乘员提示音对应的载具 id 列表;Advanced Armor = 每阵营的先进装甲载具 id 列表。
 * 新世界以 Superb Warfare 的 {@link MiscPackPresets} 表作种子。
 */
public class WorldVehicleClasses extends SavedData {
    private static final String DATA_NAME = "tacz_sewv_vehicle_classes";

    /**
     * Crew cue classes a vehicle id can be listed under, for lines its engine type cannot tell.
     * {@code values()} order is the wire order of the class packets, so constants are only ever
     * appended.
     */
    public enum CueKind {
        TANK,   // spotted as a tank: target_tank instead of target_generic
        TURRET  // has a traversing turret: traverse_left/right and damage_turret lines
    }

    private final Map<CueKind, List<String>> cues = new EnumMap<>(CueKind.class);
    private final Map<TankSpawner.TankFaction, List<String>> armor = new EnumMap<>(TankSpawner.TankFaction.class);

    public WorldVehicleClasses() {
        // Every list starts with the default, and load overwrites only the lists present in the
        // tag.
        MiscPackPresets.Tables defaults = builtInDefault();
        cues.putAll(defaults.cues());
        armor.putAll(defaults.armor());
    }

    /** The tables a new world starts with: Superb Warfare's curated tables. */
    public static MiscPackPresets.Tables builtInDefault() {
        return MiscPackPresets.tables(VehiclePackPresets.SUPERB_WARFARE);
    }

    public static WorldVehicleClasses load(CompoundTag nbt) {
        var data = new WorldVehicleClasses();
        // 10 = compound 标签,9 = list 标签,8 = string 标签
        var cueTag = nbt.m_128469_("cues");
        for (var k : CueKind.values()) {
            var key = k.name().toLowerCase(Locale.ROOT);
            if (cueTag.m_128425_(key, 9)) data.cues.put(k, WorldVehiclePools.read(cueTag.m_128437_(key, 8)));
        }
        var armorTag = nbt.m_128469_("armor");
        for (var f : TankSpawner.TankFaction.values()) {
            var key = f.name().toLowerCase(Locale.ROOT);
            if (armorTag.m_128425_(key, 9)) data.armor.put(f, WorldVehiclePools.read(armorTag.m_128437_(key, 8)));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag nbt) {
        var cueTag = new CompoundTag();
        cues.forEach((k, ids) -> cueTag.m_128365_(k.name().toLowerCase(Locale.ROOT), WorldVehiclePools.write(ids)));
        nbt.m_128365_("cues", cueTag);
        var armorTag = new CompoundTag();
        armor.forEach((f, ids) -> armorTag.m_128365_(f.name().toLowerCase(Locale.ROOT), WorldVehiclePools.write(ids)));
        nbt.m_128365_("armor", armorTag);
        return nbt;
    }

    public static WorldVehicleClasses get(ServerLevel level) {
        // Always kept in overworld storage, so every dimension shares one copy.
        ServerLevel overworld = level.m_7654_().m_129880_(Level.f_46428_);
        var storage = (overworld != null ? overworld : level).m_8895_();
        return storage.m_164861_(WorldVehicleClasses::load, WorldVehicleClasses::new, DATA_NAME);
    }

    /** Every cue kind's ids, for the misc editor. */
    public Map<CueKind, List<String>> cues() {
        return Collections.unmodifiableMap(cues);
    }

    /** Every faction's advanced-armour ids, for the misc editor. */
    public Map<TankSpawner.TankFaction, List<String>> armor() {
        return Collections.unmodifiableMap(armor);
    }

    /** Replaces the ids listed under {@code kind}; an empty list clears it. */
    public void setCues(CueKind kind, List<String> ids) {
        cues.put(kind, List.copyOf(ids));
        this.m_77762_();
    }

    /** Replaces {@code faction}'s advanced-armour ids; an empty list clears it. */
    public void setArmor(TankSpawner.TankFaction faction, List<String> ids) {
        armor.put(faction, List.copyOf(ids));
        this.m_77762_();
    }
}
