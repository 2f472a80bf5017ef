package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.spawn.TankSpawner;
import com.ralreza.tacz_sewv.util.PoolEditorAccess;
import com.ralreza.tacz_sewv.util.VehiclePoolCatalogSource;
import com.ralreza.tacz_sewv.util.WorldTargetStack;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Сохранение стеков целей из редактора: клиент → сервер. На фракцию — {@link WorldTargetStack.Stack}
 * {@code {priority[], excluded[]}}. Сервер кладёт их в {@link WorldTargetStack}, проверяя ID по каталогу техники;
 * применяется только для игроков с правом редактирования.
 */
public class PacketUpdateTargetStack {
    /** Стеки по фракциям. */
    private final Map<TankSpawner.TankFaction, WorldTargetStack.Stack> stacks;

    public PacketUpdateTargetStack(Map<TankSpawner.TankFaction, WorldTargetStack.Stack> stacks) {
        this.stacks = stacks;
    }

    /** Декодируем стеки из пакета. */
    public PacketUpdateTargetStack(FriendlyByteBuf buf) {
        // The wire layout is shared with PacketOpenTargetStack, so both packets must change
        // together.
        this.stacks = PacketOpenTargetStack.readStacks(buf);
    }

    public void encode(FriendlyByteBuf buf) { PacketOpenTargetStack.writeStacks(buf, this.stacks); }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Packets from non-players or from players without edit rights are dropped with no
            // reply.
            if (player == null || !PoolEditorAccess.mayEdit(player)) return;
            WorldTargetStack data = WorldTargetStack.get(player.m_284548_());
            // ID, которых нет в каталоге техники, отбрасываются.
            for (TankSpawner.TankFaction f : TankSpawner.TankFaction.values()) {
                WorldTargetStack.Stack s = this.stacks.get(f);
                if (s != null)
                    data.set(f, s.priority(), s.excluded(),
                            VehiclePoolCatalogSource::isVehicleId);
            }
            // A single confirmation is sent after all factions are stored.
            player.m_5661_(Component.m_237115_("message.tacz_sewv.target_stack.saved"), true);
        });
        ctx.get().setPacketHandled(true);
    }
}
