/*
 * Builds Brigadier command trees for labelling spawn-zone chunks and for bulk-clearing manual
 * labels, and runs them against SpawnZoneData. The zones tree lets a player add or remove a manual
 * type on the chunk they stand in. The removeSpawnZones tree clears manual marks around the source
 * or across every level, optionally filtered by type. Each executor sends a translated success or
 * error message and returns a count as the command result.
 */
package com.ralreza.tacz_sewv.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.ralreza.tacz_sewv.zone.SpawnZoneData;
import com.ralreza.tacz_sewv.zone.ZoneGeometry;
import com.ralreza.tacz_sewv.zone.ZoneType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

/** Building parts of the spawn-zone labelling commands. */
final class ZoneCommand {

    /**
     * These only feed tab suggestions; ZoneType.parse decides which words are accepted, so typing
     * outside this list is still parsed.
     */
    private static final String[] TYPES = {"prioritization", "nozone"};
    private static final String[] SCOPES = {"all", "nearby", "all_prioritization", "all_nozones"};
    /**
     * Offsets from -8 to 8 on each axis of the centre chunk count as nearby.
     */
    private static final int NEARBY_CHUNKS = 8;              // 17x17-chunk square around you

    private ZoneCommand() {}

    /**
     * Produces "<literal> add <type>" and "<literal> remove <type>", both behind a permission
     * check at level 2.
     */
    static LiteralArgumentBuilder<CommandSourceStack> zones(String literal) {
        return Commands.m_82127_(literal)
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("add").then(typeArg(true)))
                .then(Commands.m_82127_("remove").then(typeArg(false)));
    }

    /**
     * Add and remove share one argument shape; the flag picks which branch of mark runs.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> typeArg(boolean add) {
        return Commands.m_82129_("type", StringArgumentType.word())
                .suggests((ctx, b) -> SharedSuggestionProvider.m_82967_(TYPES, b))
                .executes(ctx -> mark(ctx.getSource(), StringArgumentType.getString(ctx, "type"), add));
    }

    /**
     * Any word is accepted as scope here; remove rejects unknown ones with the bad_scope error.
     */
    static LiteralArgumentBuilder<CommandSourceStack> debugRemove() {
        return Commands.m_82127_("removeSpawnZones")
                .then(Commands.m_82129_("scope", StringArgumentType.word())
                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82967_(SCOPES, b))
                        .executes(ctx -> remove(ctx.getSource(), StringArgumentType.getString(ctx, "scope"))));
    }

    private static int mark(CommandSourceStack src, String typeName, boolean add) {
        // The target chunk comes from the player's position, so sources without a ServerPlayer
        // entity are refused.
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(Component.m_237110_("command.tacz_sewv.zones.player_only"));
            return 0;
        }
        ZoneType type = ZoneType.parse(typeName);
        if (type == null) {
            src.m_81352_(Component.m_237110_("command.tacz_sewv.zones.bad_type", typeName));
            return 0;
        }

        ServerLevel level = player.m_284548_();
        ChunkPos cp = player.m_146902_();
        SpawnZoneData data = SpawnZoneData.get(level);
        // Locale.ROOT keeps the key stable whatever the server's default locale, e.g. a constant
        // PRIORITY maps to "gui.tacz_sewv.zones.type.priority".
        Component label = Component.m_237110_("gui.tacz_sewv.zones.type." + type.name().toLowerCase(java.util.Locale.ROOT));

        if (add) {
            // setManual reports whether the chunk's mark actually changed, so re-adding the same
            // type gives the unchanged message and result 0.
            boolean changed = data.setManual(cp.f_45578_, cp.f_45579_, type);
            src.m_288197_(() -> Component.m_237110_(
                    changed ? "command.tacz_sewv.zones.added" : "command.tacz_sewv.zones.unchanged",
                    label, cp.f_45578_, cp.f_45579_), true);
            return changed ? 1 : 0;
        }

        // only a chunk manually marked with this type can be unmarked
        if (data.layers().manualType(ZoneGeometry.pack(cp.f_45578_, cp.f_45579_)) != type) {
            src.m_81352_(Component.m_237110_("command.tacz_sewv.zones.not_marked", label, cp.f_45578_, cp.f_45579_));
            return 0;
        }
        // Unmarking writes NEUTRAL instead of deleting an entry.
        data.setManual(cp.f_45578_, cp.f_45579_, ZoneType.NEUTRAL);
        src.m_288197_(() -> Component.m_237110_("command.tacz_sewv.zones.removed", label, cp.f_45578_, cp.f_45579_), true);
        // Beacon coverage is checked separately, after the manual mark is gone, so the player is
        // warned the chunk may still be zoned.
        if (data.layers().beaconCovered(ZoneGeometry.pack(cp.f_45578_, cp.f_45579_))) {
            // a beacon still covers this chunk
            src.m_288197_(() -> Component.m_237110_("command.tacz_sewv.zones.beacon_still"), false);
        }
        return 1;
    }

    private static int remove(CommandSourceStack src, String scope) {
        int removed = 0;
        int beaconLeft = 0;
        switch (scope) {
            case "nearby" -> {
                ServerLevel level = src.m_81372_();
                // Flooring before the shift matters for negatives: x = -0.5 floors to -1 and >> 4
                // gives chunk -1, whereas an int cast would give 0 and chunk 0.
                int cx = (int) Math.floor(src.m_81371_().f_82479_) >> 4;
                int cz = (int) Math.floor(src.m_81371_().f_82481_) >> 4;
                SpawnZoneData data = SpawnZoneData.get(level);
                removed = data.clearManual(null, k ->
                        Math.abs(ZoneGeometry.x(k) - cx) <= NEARBY_CHUNKS && Math.abs(ZoneGeometry.z(k) - cz) <= NEARBY_CHUNKS);
                // beaconCoverCount takes no filter, so this counts the whole level, not only the
                // square.
                beaconLeft = data.layers().beaconCoverCount();
            }
            case "all", "all_prioritization", "all_nozones" -> {
                ZoneType only = switch (scope) {
                    case "all_prioritization" -> ZoneType.PRIORITY;
                    case "all_nozones" -> ZoneType.NOZONE;
                    default -> null;   // "all"
                };
                // Every level the server returns is cleared and its counts summed.
                for (ServerLevel level : src.m_81377_().m_129785_()) {
                    SpawnZoneData data = SpawnZoneData.get(level);
                    removed += data.clearManual(only, null);
                    beaconLeft += data.layers().beaconCoverCount();
                }
            }
            default -> {
                src.m_81352_(Component.m_237110_("command.tacz_sewv.zones.bad_scope", scope));
                return 0;
            }
        }
        int r = removed;      // effectively final copies for the lambda
        int b = beaconLeft;
        src.m_288197_(() -> Component.m_237110_("command.tacz_sewv.zones.cleared", r, b), true);
        // The result is the number of cleared marks, so clearing nothing returns 0 even though a
        // message is still sent.
        return removed;
    }
}
