package com.ralreza.tacz_sewv.command;

import com.mojang.brigadier.CommandDispatcher;
import com.ralreza.tacz_sewv.debug.EntityCleanup;
import com.ralreza.tacz_sewv.debug.GunneryProbe;
import com.ralreza.tacz_sewv.debug.PressureProbe;
import com.ralreza.tacz_sewv.entity.ai.support.UnitLod;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers the server commands: {@code /doctrine}, {@code /sewv relight},
 * {@code /sewv zones add|remove <type>} and the op-only {@code /sewv debug} branch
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

    /** Sends each report line to the source only; answers the line count. */
    private static int print(CommandSourceStack source, List<String> lines) {
        for (String line : lines) {
            source.m_288197_(() -> Component.m_237113_(line), false);
        }
        return lines.size();
    }
}
