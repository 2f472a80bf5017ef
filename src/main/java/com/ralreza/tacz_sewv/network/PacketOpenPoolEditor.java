package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.client.editor.PoolEditorClient;
import com.ralreza.tacz_sewv.spawn.TankSpawner;
import com.ralreza.tacz_sewv.util.WorldVehiclePools;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Opens the vehicle-pool editor on the client: the world's pools and the pools a new world starts
 * with, each one string list per faction and category (faction outer, both in enum order). Also
 * the string-list codec that the pool, vehicle-class and target-stack packets share.
 */
public class PacketOpenPoolEditor {

    private final Map<TankSpawner.TankFaction, Map<WorldVehiclePools.Category, List<String>>> pools;
    private final Map<TankSpawner.TankFaction, Map<WorldVehiclePools.Category, List<String>>> defaults;

    public PacketOpenPoolEditor(Map<TankSpawner.TankFaction, Map<WorldVehiclePools.Category, List<String>>> pools,
                                Map<TankSpawner.TankFaction, Map<WorldVehiclePools.Category, List<String>>> defaults) {
        this.pools = pools;
        this.defaults = defaults;
    }

    /** The world's pools, with the built-in pools as the editor's reset target. */
    public static PacketOpenPoolEditor of(WorldVehiclePools data) {
        Map<TankSpawner.TankFaction, Map<WorldVehiclePools.Category, List<String>>> pools = new EnumMap<>(TankSpawner.TankFaction.class);
        Map<TankSpawner.TankFaction, Map<WorldVehiclePools.Category, List<String>>> defaults = new EnumMap<>(TankSpawner.TankFaction.class);
        for (TankSpawner.TankFaction f : TankSpawner.TankFaction.values()) {
            pools.put(f, new EnumMap<>(WorldVehiclePools.Category.class));
            defaults.put(f, new EnumMap<>(WorldVehiclePools.Category.class));
            for (WorldVehiclePools.Category c : WorldVehiclePools.Category.values()) {
                pools.get(f).put(c, data.list(f, c));
                defaults.get(f).put(c, WorldVehiclePools.defaultPool(f, c));
            }
        }
        return new PacketOpenPoolEditor(pools, defaults);
    }

    public PacketOpenPoolEditor(FriendlyByteBuf buf) {
        this.pools = readPools(buf);
        this.defaults = readPools(buf);
    }

    public void encode(FriendlyByteBuf buf) {
        writePools(buf, pools);
        writePools(buf, defaults);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> PoolEditorClient.openScreen(pools, defaults)));
        ctx.get().setPacketHandled(true);
    }

    /** One list per faction and category, faction outer and category inner, both in enum order. */
    static Map<TankSpawner.TankFaction, Map<WorldVehiclePools.Category, List<String>>> readPools(FriendlyByteBuf buf) {
        Map<TankSpawner.TankFaction, Map<WorldVehiclePools.Category, List<String>>> out = new EnumMap<>(TankSpawner.TankFaction.class);
        for (TankSpawner.TankFaction f : TankSpawner.TankFaction.values()) {
            Map<WorldVehiclePools.Category, List<String>> byCat = new EnumMap<>(WorldVehiclePools.Category.class);
            for (WorldVehiclePools.Category cat : WorldVehiclePools.Category.values()) byCat.put(cat, readStringList(buf));
            out.put(f, byCat);
        }
        return out;
    }

    /** The inverse of {@link #readPools}; the map must hold a category map for every faction. */
    static void writePools(FriendlyByteBuf buf, Map<TankSpawner.TankFaction, Map<WorldVehiclePools.Category, List<String>>> pools) {
        for (TankSpawner.TankFaction f : TankSpawner.TankFaction.values())
            for (WorldVehiclePools.Category cat : WorldVehiclePools.Category.values())
                writeStringList(buf, pools.get(f).get(cat));
    }

    /** A var-int count, then that many UTF strings. */
    public static List<String> readStringList(FriendlyByteBuf buf) {
        return buf.m_236845_(FriendlyByteBuf::m_130277_);
    }

    /** The inverse of {@link #readStringList}; a null list is written as an empty one. */
    public static void writeStringList(FriendlyByteBuf buf, List<String> list) {
        buf.m_236828_(list == null ? List.of() : list, FriendlyByteBuf::m_130070_);
    }
}
