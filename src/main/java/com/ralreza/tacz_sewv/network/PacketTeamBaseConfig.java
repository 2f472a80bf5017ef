/*
 * Moves a team base's position and configuration in both directions. Encoding writes the position
 * and then the config, and the buffer constructor reads them back in that order. In handle, a
 * missing sender marks the client side, which records the packet with SiteGuiClient and opens the
 * editor. A sending player instead saves the config onto the base.
 */
package com.ralreza.tacz_sewv.network;

import java.util.function.Supplier;

import com.ralreza.tacz_sewv.block.TeamBaseBlockEntity;
import com.ralreza.tacz_sewv.client.SiteGuiClient;
import com.ralreza.tacz_sewv.client.gui.TeamBaseScreen;
import com.ralreza.tacz_sewv.invasion.InvasionBlockEditor;
import com.ralreza.tacz_sewv.invasion.InvasionDiplomacy;
import com.ralreza.tacz_sewv.invasion.force.TeamBaseConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * A team base's configuration. Server -> client opens the team base editor with it; client ->
 * server saves the edited copy onto the base (editors only).
 */
public record PacketTeamBaseConfig(BlockPos pos, TeamBaseConfig config) {

    public PacketTeamBaseConfig(FriendlyByteBuf buf) {
        this(buf.m_130135_(), TeamBaseConfig.read(buf));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        config.write(buf);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The sender is read before work is queued, and null here is what selects the client
        // branch.
        ServerPlayer sender = ctx.get().getSender();
        ctx.get().enqueueWork(() -> {
            if (sender == null) {
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                    SiteGuiClient.accept(this);
                    TeamBaseScreen.open(this);
                });
                return;
            }
            if (!InvasionBlockEditor.mayEdit(sender)) {
                InvasionBlockEditor.deny(sender);
                return;
            }
            ServerLevel level = sender.m_284548_();
            // The save is dropped silently unless the level check on pos passes and the block
            // entity there is a team base.
            if (!level.m_46749_(pos) || !(level.m_7702_(pos) instanceof TeamBaseBlockEntity be)) return;
            config.applyTo(be);
            // Teams and enemies may have changed.
            InvasionDiplomacy.sync(level);
        });
        ctx.get().setPacketHandled(true);
    }
}
