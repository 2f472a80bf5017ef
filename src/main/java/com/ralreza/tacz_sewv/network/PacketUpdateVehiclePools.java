package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.spawn.TankSpawner;
import com.ralreza.tacz_sewv.util.PoolEditorAccess;
import com.ralreza.tacz_sewv.util.WorldVehiclePools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Сохранение пулов техники из редактора: клиент → сервер, {@code WorldVehiclePools} по фракциям.
 * После сохранения пул сразу рассылается всем игрокам.
 */
public class PacketUpdateVehiclePools {
    private final Map<TankSpawner.TankFaction, Map<WorldVehiclePools.Category, List<String>>> pools;

    public PacketUpdateVehiclePools(Map<TankSpawner.TankFaction, Map<WorldVehiclePools.Category, List<String>>> pools) {
        this.pools = pools;
    }

    /** Декодируем все пулы из пакета. */
    public PacketUpdateVehiclePools(FriendlyByteBuf buf) {
        // One list is read per faction and category, faction outer and category inner, both in
        // enum order, as the editor's open packet lays them out. encode uses the same nesting.
        this.pools = PacketOpenPoolEditor.readPools(buf);
    }

    /**
     * pools must hold a category map for every faction, because every pair is looked up.
     */
    public void encode(FriendlyByteBuf buf) {
        PacketOpenPoolEditor.writePools(buf, this.pools);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null || !PoolEditorAccess.mayEdit(player)) return;
            WorldVehiclePools data = WorldVehiclePools.get(player.m_284548_());
            for (TankSpawner.TankFaction f : TankSpawner.TankFaction.values()) {
                for (WorldVehiclePools.Category cat : WorldVehiclePools.Category.values()) {
                    List<String> raw = this.pools.get(f).get(cat);
                    // Отбрасываем невалидные ResourceLocation и дубли
                    List<String> cleaned = new ArrayList<>();
                    for (String id : raw) {
                        // Ids whose parse yields null are skipped. Later duplicates are dropped
                        // and the first occurrence keeps its place.
                        if (ResourceLocation.m_135820_(id) == null) continue;
                        if (cleaned.contains(id)) continue;
                        cleaned.add(id);
                    }
                    // Every category of every faction is replaced, so a category sent empty clears
                    // the stored list.
                    data.set(f, cat, cleaned);
                }
            }
            // The broadcast below sends the pool to every online player, including the editor, so
            // no client keeps the old pool.
            player.m_5661_(Component.m_237115_("message.tacz_sewv.pool.saved"), true);
            // Сразу рассылаем обновлённый пул всем игрокам
            for (ServerPlayer p : player.f_8924_.m_6846_().m_11314_())
                PacketMinePool.sendTo(p);
        });
        ctx.get().setPacketHandled(true);
    }
}
