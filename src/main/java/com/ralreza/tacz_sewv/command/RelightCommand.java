package com.ralreza.tacz_sewv.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * {@code /sewv relight [radius]}: recheck every block-lit cell in a square of
 * chunks around the command source, so stale light levels get recomputed.
 *
 * <p>Work is budgeted per tick so a large recheck streams over several ticks
 * instead of stalling the server thread; several jobs may run at once.
 */
public final class RelightCommand {

    static final int DEFAULT_RADIUS = 8;
    static final int MAX_RADIUS = 32;
    /** 16x16x16 sections each job handles per server tick. */
    static final int SECTIONS_PER_TICK = 48;

    /**
     * Not synchronized. start and the tick handler must run on the same thread.
     */
    private static final List<Running> RUNNING = new ArrayList<>();
    /**
     * The tick handler is registered on the first job and never unregistered. While no job runs,
     * ticks return early.
     */
    private static boolean listening = false;

    private RelightCommand() {
    }

    /** Registers {@code /sewv relight}. */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("sewv").then(
                Commands.m_82127_("relight").requires(RelightCommand::allowed)
                        .executes(ctx -> start(ctx.getSource(), DEFAULT_RADIUS))
                        .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1, MAX_RADIUS))
                                .executes(ctx -> start(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "radius"))))));
    }

    /** Permission level 2, or the owner of an integrated server. */
    private static boolean allowed(CommandSourceStack source) {
        if (source.m_6761_(2)) {
            return true;
        }
        MinecraftServer server = source.m_81377_();
        // Fallback when the source lacks permission level 2: a player who owns the integrated
        // server.
        return server.m_129792_()
                && source.m_81373_() instanceof ServerPlayer player
                && server.m_7779_(player.m_36316_());
    }

    private static int start(CommandSourceStack source, int radius) {
        ChunkPos center = new ChunkPos(BlockPos.m_274446_(source.m_81371_()));
        RUNNING.add(new Running(source, new RelightJob(source.m_81372_(), center.f_45578_, center.f_45579_, radius)));
        if (!listening) {
            MinecraftForge.EVENT_BUS.register(RelightCommand.class);
            listening = true;
        }
        // The side is radius * 2 + 1 chunks, so radius 8 gives 17x17.
        source.m_288197_(() -> Component.m_237113_("Relighting " + (radius * 2 + 1) + "x" + (radius * 2 + 1)
                + " chunks around you..."), false);
        return 1;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || RUNNING.isEmpty()) {
            return;
        }
        // Each job gets its own budget of 48 sections, so N jobs cost up to N × 48 sections per
        // tick. Finished jobs report and are removed in the same pass.
        RUNNING.removeIf(running -> {
            if (!running.job.step(SECTIONS_PER_TICK)) {
                return false;
            }
            running.source.m_288197_(() -> Component.m_237113_("Relight done: rechecked "
                    + running.job.checked() + " lit blocks in " + running.job.sections() + " sections."), false);
            return true;
        });
    }

    /** A command source and its relight job. */
    private record Running(CommandSourceStack source, RelightJob job) {
    }
}
