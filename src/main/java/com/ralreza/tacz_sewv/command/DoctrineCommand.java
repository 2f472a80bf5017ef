package com.ralreza.tacz_sewv.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.ralreza.tacz_sewv.entity.ai.utility.Doctrine;
import com.ralreza.tacz_sewv.entity.ai.utility.PlayerDoctrineData;
import com.ralreza.tacz_sewv.network.PacketDoctrineSync;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * {@code /doctrine show [player]} / {@code /doctrine set <player> <axes>} —
 * inspect and (OP) edit a player's doctrine.
 *
 * <p>{@code set} takes one integer per {@link Doctrine.Axis}, in axis order,
 * each {@code -5..+5}, separated by commas or spaces.
 *
 * <p>Changes are pushed to the player's client ({@link PacketDoctrineSync}).
 * Anyone may {@code show} their own doctrine; showing another player's or
 * setting one needs permission level 2.
 */
public final class DoctrineCommand {

    private DoctrineCommand() {
    }

    /** Builds the {@code /doctrine} subtree; the caller registers it. */
    public static LiteralArgumentBuilder<CommandSourceStack> node() {
        // Returns the builder only; nothing is registered here.
        return Commands.m_82127_("doctrine")
                // show: own doctrine for everyone; another player's needs op.
                .then(Commands.m_82127_("show")
                        .executes(ctx -> show(ctx.getSource(), ctx.getSource().m_81375_()))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .requires(s -> s.m_6761_(2))
                                .executes(ctx -> show(ctx.getSource(),
                                        EntityArgument.m_91474_(ctx, "player")))))
                // set: always an op operation.
                .then(Commands.m_82127_("set")
                        .requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("axes", StringArgumentType.greedyString())
                                        .executes(ctx -> set(ctx.getSource(),
                                                EntityArgument.m_91474_(ctx, "player"),
                                                StringArgumentType.getString(ctx, "axes"))))));
    }

    private static int show(CommandSourceStack source, ServerPlayer target) {
        PlayerDoctrineData data = PlayerDoctrineData.get(target.m_9236_());
        Doctrine doctrine = data.getDoctrine(target.m_20148_());
        String name = target.m_36316_().getName();
        // A player with no stored doctrine gets the show_none message and no budget.
        if (doctrine == null) {
            source.m_288197_(() -> Component.m_237110_("message.tacz_sewv.doctrine.show_none", new Object[]{name}),
                    false);
        } else {
            String axes = doctrine.toString();
            int budget = data.budget(target.m_20148_());
            source.m_288197_(
                    () -> Component.m_237110_("message.tacz_sewv.doctrine.show", new Object[]{name, axes, budget}),
                    false);
        }
        return 1;
    }

    private static int set(CommandSourceStack source, ServerPlayer target, String raw)
            throws CommandSyntaxException {
        // Trimming first keeps leading whitespace from producing an empty first part. Runs of
        // commas and spaces split once, so "1, -2 3" gives "1", "-2", "3".
        String[] parts = raw.trim().split("[,\\s]+");
        int[] axes = new int[Doctrine.Axis.VALUES.length];
        // The count must match the axis count exactly. The message carries the expected count.
        if (parts.length != axes.length) {
            source.m_81352_(Component.m_237110_("message.tacz_sewv.doctrine.set_bad", new Object[]{axes.length}));
            return 0;
        }
        try {
            for (int i = 0; i < axes.length; i++) {
                axes[i] = Integer.parseInt(parts[i]);
                // An out-of-range value reuses the parse-failure path, so 6 and "x" both give the
                // same set_bad message.
                if (Math.abs(axes[i]) > Doctrine.MAX_RAW) {
                    throw new NumberFormatException();
                }
            }
        } catch (NumberFormatException e) {
            source.m_81352_(Component.m_237110_("message.tacz_sewv.doctrine.set_bad", new Object[]{axes.length}));
            return 0;
        }
        // Stored only after every axis has passed, so a bad value leaves the doctrine unchanged.
        PlayerDoctrineData.get(target.m_9236_()).setDoctrine(target.m_20148_(), Doctrine.ofAxes(axes));
        PacketDoctrineSync.sendTo(target); // push the new doctrine to the player's client
        String name = target.m_36316_().getName();
        source.m_288197_(() -> Component.m_237110_("message.tacz_sewv.doctrine.set_ok", new Object[]{name}), true);
        return 1;
    }
}
