package com.ralreza.tacz_sewv.command;

import com.mojang.brigadier.CommandDispatcher;
import com.ralreza.tacz_sewv.debug.EntityCleanup;
import com.ralreza.tacz_sewv.debug.GunneryProbe;
import com.ralreza.tacz_sewv.debug.PressureProbe;
import com.ralreza.tacz_sewv.entity.ai.support.UnitLod;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketOpenMiscEditor;
import com.ralreza.tacz_sewv.network.PacketOpenPoolEditor;
import com.ralreza.tacz_sewv.network.PacketOpenTargetStack;
import com.ralreza.tacz_sewv.spawn.TankSpawner;
import com.ralreza.tacz_sewv.util.PoolEditorAccess;
import com.ralreza.tacz_sewv.util.WorldTargetStack;
import com.ralreza.tacz_sewv.util.WorldVehicleClasses;
import com.ralreza.tacz_sewv.util.WorldVehiclePools;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Registers the server commands: {@code /doctrine}, {@code /sewv relight},
 * {@code /sewv zones add|remove <type>}, the editor openers {@code /sewv targetstack},
 * {@code /sewv misceditor} and {@code /sewv pooleditor} (for players who may edit, {@link PoolEditorAccess}) and the op-only
 * {@code /sewv debug} branch
 * ({@code removeSpawnZones <scope>}, {@code cleanup all|nearby|target}, {@code pressure},
 * {@code gunnery}, {@code lod}).
 */
@Mod.EventBusSubscriber(modid = "tacz_sewv")
public final class SewvCommands {

    private SewvCommands() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(DoctrineCommand.node());
        RelightCommand.register(dispatcher); // adds "relight" under the same "sewv" root
        dispatcher.register(Commands.m_82127_("sewv")
                .then(ZoneCommand.zones("zones"))
                .then(Commands.m_82127_("targetstack").executes(ctx -> openEditor(ctx.getSource(),
                        SewvCommands::targetStack)))
                .then(Commands.m_82127_("misceditor").executes(ctx -> openEditor(ctx.getSource(),
                        player -> PacketOpenMiscEditor.of(WorldVehicleClasses.get(player.m_284548_())))))
                .then(Commands.m_82127_("pooleditor").executes(ctx -> openEditor(ctx.getSource(),
                        player -> PacketOpenPoolEditor.of(WorldVehiclePools.get(player.m_284548_())))))
                .then(Commands.m_82127_("debug").requires(s -> s.m_6761_(2))
                        .then(ZoneCommand.debugRemove())
                        .then(Commands.m_82127_("cleanup")
                                .then(Commands.m_82127_("all").executes(ctx -> EntityCleanup.run(ctx.getSource(), true)))
                                .then(Commands.m_82127_("nearby").executes(ctx -> EntityCleanup.run(ctx.getSource(), false)))
                                .then(Commands.m_82127_("target").executes(ctx -> EntityCleanup.target(ctx.getSource()))))
                        .then(Commands.m_82127_("pressure").executes(ctx -> print(ctx.getSource(),
                                PressureProbe.report(ctx.getSource().m_81372_(), ctx.getSource().m_81371_()))))
                        .then(Commands.m_82127_("gunnery").executes(ctx -> print(ctx.getSource(),
                                GunneryProbe.report(ctx.getSource().m_81372_(), ctx.getSource().m_81371_()))))
                        .then(Commands.m_82127_("lod").executes(ctx -> print(ctx.getSource(),
                                List.of(UnitLod.snapshotAndReset()))))));
    }

    /** Sends the editor packet to a player who may edit; the editor's Save is gated the same way. */
    private static int openEditor(CommandSourceStack source, Function<ServerPlayer, Object> packet) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            source.m_81352_(Component.m_237115_("command.tacz_sewv.editor.player_only"));
            return 0;
        }
        if (!PoolEditorAccess.mayEdit(player)) {
            source.m_81352_(Component.m_237115_("command.tacz_sewv.editor.not_allowed"));
            return 0;
        }
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet.apply(player));
        return 1;
    }

    /** The world's stack for every faction, with the built-in stack as the editor's reset target. */
    private static PacketOpenTargetStack targetStack(ServerPlayer player) {
        WorldTargetStack data = WorldTargetStack.get(player.m_284548_());
        Map<TankSpawner.TankFaction, WorldTargetStack.Stack> stacks = new EnumMap<>(TankSpawner.TankFaction.class);
        for (TankSpawner.TankFaction f : TankSpawner.TankFaction.values()) stacks.put(f, data.of(f));
        return new PacketOpenTargetStack(stacks, WorldTargetStack.builtInDefault());
    }

    /** Sends each report line to the source only; answers the line count. */
    private static int print(CommandSourceStack source, List<String> lines) {
        for (String line : lines) {
            source.m_288197_(() -> Component.m_237113_(line), false);
        }
        return lines.size();
    }
}
