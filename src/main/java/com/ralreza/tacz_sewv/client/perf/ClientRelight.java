/*
 * Adds a client-only `/sewvc relight [radius]` command that starts a shared RelightJob around the
 * player's chunk coordinates in the current client level. The radius defaults to 8 and is limited
 * to 1..32. At the end of each client tick, the job advances up to SECTIONS_PER_TICK sections
 * until its step reports completion, and then the player gets a summary. The job is dropped if the
 * client level changes or a client-side level unloads.
 */
package com.ralreza.tacz_sewv.client.perf;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.ralreza.tacz_sewv.command.RelightJob;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client half of the shared {@link RelightJob}: the {@code /sewvc relight [radius]}
 * command (radius default 8, max 32), stepped a fixed number of sections per client tick.
 */
@Mod.EventBusSubscriber(modid = "tacz_sewv", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientRelight {

    /**
     * Caps relight work per tick so a large radius is spread over many frames instead of stalling
     * one.
     */
    private static final int SECTIONS_PER_TICK = 48;

    /**
     * Only one job exists at a time; running the command again replaces an unfinished job, which
     * is then never completed.
     */
    private static RelightJob job;

    private ClientRelight() {}

    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("sewvc")
                .then(Commands.m_82127_("relight")
                .executes(ctx -> start(ctx.getSource(), 8))
                .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1, 32))
                .executes(ctx -> start(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "radius"))))));
    }

    private static int start(CommandSourceStack source, int radius) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // Returns 0 (command failure) when there is no client level or player to relight around.
        if (mc.f_91073_ == null || player == null) return 0;
        job = new RelightJob(mc.f_91073_, player.m_146902_().f_45578_, player.m_146902_().f_45579_, radius);
        source.m_288197_(() -> Component.m_237113_("Relighting client light around you..."), false);
        return 1;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (job == null) return;
        Minecraft mc = Minecraft.m_91087_();
        // The job is bound to the level instance it was built with, so a world or dimension switch
        // discards it instead of stepping a stale level.
        if (mc.f_91073_ != job.level()) {
            job = null;
            return;
        }
        // A true return from step means the job has finished; its counters are read once for the
        // summary before the job is cleared.
        if (job.step(SECTIONS_PER_TICK)) {
            if (mc.f_91074_ != null) {
                mc.f_91074_.m_5661_(Component.m_237113_(
                        "Client relight done: rechecked " + job.checked() + " lit blocks in " + job.sections() + " sections."), false);
            }
            job = null;
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // The isClientSide check ignores server-level unloads, which an integrated server also
        // fires on this bus.
        if (event.getLevel().m_5776_()) job = null;
    }
}
