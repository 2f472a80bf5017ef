// Stand-in for Minecraft 1.20.1 net.minecraft.commands.Commands (not served by any registry).
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import javax.annotation.Nullable;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The server's command dispatcher, its builder helpers, and running one command line. */
public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger(Commands.class);

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** One word up to the next space (selectors such as {@code @s} included), read as an entity by {@link #entity}. */
    private static final ArgumentType<String> ENTITY = reader -> {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    };

    /** The vanilla commands the launcher needs: {@code summon <id> [x y z [nbt]]} (coordinates may be {@code ~}-relative),
     *  {@code team add <team>}, {@code team join <team> <player...>}, {@code ride <entity> mount <vehicle>},
     *  {@code ride <entity> dismount}, {@code item replace entity <entity> weapon.mainhand|weapon.offhand with <item>[nbt] [count]},
     *  {@code tp [entity] <x y z> [facing <x y z>]}, {@code gamemode <mode> [player]}, {@code kill [entity]},
     *  {@code damage <entity> <amount>} (a generic hit) and {@code data get entity <entity> [path]}
     *  (a path of keys and list indexes: {@code Health}, {@code Attributes[0].Name}). An entity is {@code @s},
     *  a player name or an entity id number. */
    public Commands() {
        dispatcher.register(m_82127_("summon").requires(s -> s.m_6761_(2))
                .then(m_82129_("args", StringArgumentType.greedyString()).executes(c -> summon(c.getSource(),
                        StringArgumentType.getString(c, "args").trim().split("\\s+", 5)))));
        dispatcher.register(m_82127_("team").requires(s -> s.m_6761_(2))
                .then(m_82127_("add").then(m_82129_("team", StringArgumentType.word()).executes(c -> teamAdd(c.getSource(),
                        StringArgumentType.getString(c, "team")))))
                .then(m_82127_("join").then(m_82129_("team", StringArgumentType.word())
                        .then(m_82129_("members", StringArgumentType.greedyString()).executes(c -> teamJoin(c.getSource(),
                                StringArgumentType.getString(c, "team"), StringArgumentType.getString(c, "members").trim().split("\\s+")))))));
        dispatcher.register(m_82127_("ride").requires(s -> s.m_6761_(2))
                .then(m_82129_("target", ENTITY)
                        .then(m_82127_("mount").then(m_82129_("vehicle", ENTITY).executes(c -> mount(c.getSource(),
                                StringArgumentType.getString(c, "target"), StringArgumentType.getString(c, "vehicle")))))
                        .then(m_82127_("dismount").executes(c -> dismount(c.getSource(), StringArgumentType.getString(c, "target"))))));
        dispatcher.register(m_82127_("item").requires(s -> s.m_6761_(2))
                .then(m_82127_("replace").then(m_82127_("entity").then(m_82129_("target", ENTITY)
                        .then(m_82129_("slot", StringArgumentType.word()).then(m_82127_("with")
                                .then(m_82129_("item", StringArgumentType.greedyString()).executes(c -> itemReplace(c.getSource(),
                                        StringArgumentType.getString(c, "target"), StringArgumentType.getString(c, "slot"),
                                        StringArgumentType.getString(c, "item"))))))))));
        dispatcher.register(m_82127_("tp").requires(s -> s.m_6761_(2))
                .then(m_82129_("args", StringArgumentType.greedyString()).executes(c -> teleport(c.getSource(),
                        StringArgumentType.getString(c, "args").trim().split("\\s+")))));
        dispatcher.register(m_82127_("gamemode").requires(s -> s.m_6761_(2))
                .then(m_82129_("mode", StringArgumentType.word()).executes(c -> gameMode(c.getSource(), StringArgumentType.getString(c, "mode"), null))
                        .then(m_82129_("target", ENTITY).executes(c -> gameMode(c.getSource(),
                                StringArgumentType.getString(c, "mode"), StringArgumentType.getString(c, "target"))))));
        dispatcher.register(m_82127_("data").requires(s -> s.m_6761_(2))
                .then(m_82127_("get").then(m_82127_("entity").then(m_82129_("target", ENTITY)
                        .executes(c -> dataGet(c.getSource(), StringArgumentType.getString(c, "target"), null))
                        // The path is one word, read as the entity's is.
                        .then(m_82129_("path", ENTITY).executes(c -> dataGet(c.getSource(),
                                StringArgumentType.getString(c, "target"), StringArgumentType.getString(c, "path"))))))));
        dispatcher.register(m_82127_("kill").requires(s -> s.m_6761_(2)).executes(c -> kill(c.getSource(), "@s"))
                .then(m_82129_("target", ENTITY).executes(c -> kill(c.getSource(), StringArgumentType.getString(c, "target")))));
        dispatcher.register(m_82127_("damage").requires(s -> s.m_6761_(2))
                .then(m_82129_("target", ENTITY).then(m_82129_("amount", StringArgumentType.word()).executes(c -> damage(c.getSource(),
                        StringArgumentType.getString(c, "target"), StringArgumentType.getString(c, "amount"))))));
    }

    /** One entity by {@code @s}, player name or entity id number; null (after a failure message) when there is none. */
    @Nullable
    private static Entity entity(CommandSourceStack source, String word) {
        Entity e;
        // Only @s, a player name or a number are understood here. A number is taken as the level's
        // entity id, which Minecraft's entity argument does not accept. Other selectors such as @e
        // or @p, and UUIDs, go to the player-name lookup and find nothing.
        if (word.equals("@s")) e = source.m_81373_();
        else if (word.matches("\\d+")) e = source.m_81372_().m_6815_(Integer.parseInt(word));
        else e = source.m_81377_().m_6846_().m_11255_(word);
        if (e == null) source.m_81352_(Component.m_237113_("No entity was found"));
        return e;
    }

    private static int mount(CommandSourceStack source, String targetWord, String vehicleWord) {
        Entity target = entity(source, targetWord), vehicle = target == null ? null : entity(source, vehicleWord);
        if (vehicle == null) return 0;
        String fail = null;
        if (target.m_20202_() != null) fail = target.m_5446_().getString() + " is already riding " + target.m_20202_().m_5446_().getString();
        else if (vehicle instanceof Player) fail = "Can't mount player";
        else if (target == vehicle || rides(vehicle, target)) fail = "Can't mount entity on itself or any of its passengers";
        else if (target.m_9236_() != vehicle.m_9236_()) fail = "Can't mount entity in different dimension";
        else if (!target.m_7998_(vehicle, true)) fail = target.m_5446_().getString() + " couldn't start riding " + vehicle.m_5446_().getString();
        if (fail != null) {
            source.m_81352_(Component.m_237113_(fail));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_(target.m_5446_().getString() + " started riding " + vehicle.m_5446_().getString()), true);
        return 1;
    }

    /** Whether the entity is one of the vehicle's passengers, directly or not. */
    private static boolean rides(Entity entity, Entity vehicle) {
        for (Entity p : vehicle.m_146897_()) if (p == entity) return true;
        return false;
    }

    private static int dismount(CommandSourceStack source, String targetWord) {
        Entity target = entity(source, targetWord);
        if (target == null) return 0;
        Entity vehicle = target.m_20202_();
        if (vehicle == null) {
            source.m_81352_(Component.m_237113_(target.m_5446_().getString() + " is not riding any vehicle"));
            return 0;
        }
        target.m_8127_();
        source.m_288197_(() -> Component.m_237113_(target.m_5446_().getString() + " stopped riding " + vehicle.m_5446_().getString()), true);
        return 1;
    }

    /** The item is {@code id}, {@code id{nbt}} and an optional count after it. */
    private static int itemReplace(CommandSourceStack source, String targetWord, String slot, String itemText) {
        Entity target = entity(source, targetWord);
        if (target == null) return 0;
        // Only the hand slots are known here, so armor, container and other slot names end in the
        // missing-slot failure below, where Minecraft's item replace would accept them.
        InteractionHand hand = slot.equals("weapon.mainhand") || slot.equals("weapon") ? InteractionHand.MAIN_HAND
                : slot.equals("weapon.offhand") ? InteractionHand.OFF_HAND : null;
        String text = itemText.trim();
        int brace = text.indexOf('{'), close = text.lastIndexOf('}');
        String id = (brace < 0 ? text.split("\\s+")[0] : text.substring(0, brace)).trim();
        String rest = (brace < 0 ? text.substring(id.length()) : text.substring(close + 1)).trim();
        ItemStack stack;
        try {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
            if (item == null || !ForgeRegistries.ITEMS.containsKey(new ResourceLocation(id))) {
                source.m_81352_(Component.m_237113_("Unknown item '" + id + "'"));
                return 0;
            }
            stack = new ItemStack(item, rest.isEmpty() ? 1 : Integer.parseInt(rest));
            if (brace >= 0) stack.m_41751_(TagParser.m_129359_(text.substring(brace, close + 1)));
        } catch (CommandSyntaxException | NumberFormatException e) {
            source.m_81352_(Component.m_237113_("Invalid item: " + e.getMessage()));
            return 0;
        }
        if (hand == null || !(target instanceof LivingEntity living)) {
            source.m_81352_(Component.m_237113_("Target " + target.m_5446_().getString() + " doesn't have slot " + slot));
            return 0;
        }
        living.m_21008_(hand, stack);
        source.m_288197_(() -> Component.m_237113_("Replaced a slot on " + target.m_5446_().getString() + " with [" + stack.m_41786_().getString() + "]"), true);
        return 1;
    }

    /** {@code [target] x y z [facing x y z]}: moves there, then turns from its feet (the source's anchor) toward the point. */
    private static int teleport(CommandSourceStack source, String[] args) {
        boolean self = args.length == 3 || args.length == 7;
        // Only the coordinate forms are taken. Teleporting to another entity, explicit rotations
        // or facing an entity, which Minecraft's tp accepts, all fail here with the usage line.
        if (!self && args.length != 4 && args.length != 8 || args.length > 4 && !args[args.length - 4].equals("facing")) {
            source.m_81352_(Component.m_237113_("Usage: tp [entity] <x y z> [facing <x y z>]"));
            return 0;
        }
        Entity target = self ? source.m_81373_() : entity(source, args[0]);
        if (target == null) return 0;
        int i = self ? 0 : 1;
        Vec3 from = source.m_81371_();
        try {
            target.m_6021_(coord(args[i], from.f_82479_), coord(args[i + 1], from.f_82480_), coord(args[i + 2], from.f_82481_));
            if (args.length > 4) target.m_7618_(EntityAnchorArgument.Anchor.FEET,
                    new Vec3(coord(args[i + 4], from.f_82479_), coord(args[i + 5], from.f_82480_), coord(args[i + 6], from.f_82481_)));
        } catch (NumberFormatException e) {
            source.m_81352_(Component.m_237113_("Expected a coordinate: " + String.join(" ", args)));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Teleported " + target.m_5446_().getString() + " to "
                + target.m_20185_() + ", " + target.m_20186_() + ", " + target.m_20189_()), true);
        return 1;
    }

    private static int gameMode(CommandSourceStack source, String mode, @Nullable String targetWord) {
        GameType type = null;
        for (GameType t : GameType.values()) if (t.m_46405_().equals(mode)) type = t;
        Entity target = targetWord == null ? source.m_81373_() : entity(source, targetWord);
        if (type == null || !(target instanceof ServerPlayer player)) {
            source.m_81352_(Component.m_237113_(type == null ? "Unknown game mode: " + mode : "No player was found"));
            return 0;
        }
        if (!player.m_143403_(type)) return 0;
        String name = Character.toUpperCase(mode.charAt(0)) + mode.substring(1) + " Mode";
        source.m_288197_(() -> Component.m_237113_(player == source.m_81373_() ? "Set own game mode to " + name
                : "Set " + player.m_5446_().getString() + "'s game mode to " + name), true);
        return 1;
    }

    /** The entity's saved data, or the one value at the path; the result is the value as a number (a size or length otherwise). */
    private static int dataGet(CommandSourceStack source, String targetWord, @Nullable String path) {
        Entity target = entity(source, targetWord);
        if (target == null) return 0;
        Tag tag = target.m_20240_(new CompoundTag());
        if (path != null) {
            // Paths are split only at dots and before brackets, so keys and [n] or [-n] are read,
            // with [-1] counting from the list's end as in Minecraft. Minecraft's [] for all
            // elements, {...} filters and quoted keys find nothing here.
            for (String part : path.split("\\.|(?=\\[)")) {
                if (part.matches("\\[-?\\d+]") && tag instanceof ListTag list) {
                    int i = Integer.parseInt(part.substring(1, part.length() - 1));
                    if (i < 0) i += list.size();
                    tag = i >= 0 && i < list.size() ? list.get(i) : null;
                } else {
                    tag = tag instanceof CompoundTag c ? c.m_128423_(part) : null;
                }
                if (tag == null) {
                    source.m_81352_(Component.m_237113_("Found no elements matching " + path));
                    return 0;
                }
            }
        }
        Tag found = tag;
        source.m_288197_(() -> Component.m_237113_(target.m_5446_().getString() + " has the following entity data: " + found), false);
        return path == null ? 1 : found instanceof NumericTag n ? (int) Math.floor(n.m_7061_()) : found instanceof ListTag l ? l.size()
                : found instanceof CompoundTag c ? c.m_128440_() : found.m_7916_().length();
    }

    private static int kill(CommandSourceStack source, String targetWord) {
        Entity target = entity(source, targetWord);
        if (target == null) return 0;
        target.m_6074_();
        source.m_288197_(() -> Component.m_237113_("Killed " + target.m_5446_().getString()), true);
        return 1;
    }

    /** A hit of the generic damage type, as vanilla's damage command without a type. */
    private static int damage(CommandSourceStack source, String targetWord, String amountWord) {
        float amount;
        try {
            amount = Float.parseFloat(amountWord);
        } catch (NumberFormatException e) {
            source.m_81352_(Component.m_237113_("Invalid float '" + amountWord + "'"));
            return 0;
        }
        if (!(amount >= 0.0f)) {
            source.m_81352_(Component.m_237113_("Float must not be less than 0.0, found " + amount));
            return 0;
        }
        Entity target = entity(source, targetWord);
        if (target == null) return 0;
        if (!target.m_6469_(source.m_81372_().m_269111_().m_269264_(), amount)) {
            source.m_81352_(Component.m_237113_("Target is invulnerable to the given damage type"));
            return 0;
        }
        float applied = amount;
        source.m_288197_(() -> Component.m_237113_("Applied " + applied + " damage to " + target.m_5446_().getString()), true);
        return 1;
    }

    private static int teamAdd(CommandSourceStack source, String name) {
        var board = source.m_81377_().m_129896_();
        if (board.m_83489_(name) != null) {
            source.m_81352_(Component.m_237113_("A team already exists by that name"));
            return 0;
        }
        board.m_83492_(name);
        source.m_288197_(() -> Component.m_237113_("Created team [" + name + "]"), true);
        return 1;
    }

    private static int teamJoin(CommandSourceStack source, String name, String[] members) {
        var board = source.m_81377_().m_129896_();
        var team = board.m_83489_(name);
        if (team == null) {
            source.m_81352_(Component.m_237113_("Unknown team '" + name + "'"));
            return 0;
        }
        // Each word joins as written, so @s or another selector would be added as a literal name,
        // unlike Minecraft, which resolves selectors to the entities' score names. The result
        // counts the words given.
        for (String member : members) board.m_6546_(member, team);
        source.m_288197_(() -> Component.m_237113_("Added " + members.length + " entities to team " + name), true);
        return members.length;
    }

    /** With an NBT compound after the position, the entity loads it over its own saved data, as vanilla's summon does. */
    private static int summon(CommandSourceStack source, String[] args) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(args[0]));
        Vec3 at = source.m_81371_();
        // With two or three words after the id, the extra words are ignored and the source's
        // position is used, where Minecraft reports incomplete coordinates. The split stops at
        // five parts, so NBT containing spaces stays whole in the fifth.
        if (args.length >= 4) {
            at = new Vec3(coord(args[1], at.f_82479_), coord(args[2], at.f_82480_), coord(args[3], at.f_82481_));
        }
        Entity entity = type == null || !ForgeRegistries.ENTITY_TYPES.containsKey(new ResourceLocation(args[0]))
                ? null : type.m_20615_(source.m_81372_());
        if (entity == null) {
            source.m_81352_(Component.m_237113_("Unable to summon entity"));
            return 0;
        }
        if (args.length == 5) {
            try {
                entity.m_20258_(entity.m_20240_(new CompoundTag()).m_128391_(TagParser.m_129359_(args[4])));
            } catch (CommandSyntaxException e) {
                source.m_81352_(Component.m_237113_(e.getRawMessage().getString()));
                return 0;
            }
        }
        entity.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        if (entity instanceof Mob mob && args.length < 5) {
            mob.m_6518_(source.m_81372_(), source.m_81372_().m_6436_(entity.m_20183_()), MobSpawnType.COMMAND, null, null);
        }
        source.m_81372_().m_7967_(entity);
        source.m_288197_(() -> Component.m_237113_("Summoned new " + entity.m_7755_().getString() + " #" + entity.m_19879_()), true);
        return 1;
    }

    private static double coord(String word, double base) {
        // Only absolute and ~ coordinates parse. Minecraft's ^ local coordinates throw
        // NumberFormatException here, which teleport reports as an expected coordinate and summon
        // does not catch.
        return word.startsWith("~") ? base + (word.length() > 1 ? Double.parseDouble(word.substring(1)) : 0) : Double.parseDouble(word);
    }

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /**
     * Runs one command line (a leading {@code /} is dropped) as {@code source}. A syntax error is
     * reported to the source as the message and a line showing where parsing stopped; any other
     * exception as "An unexpected error occurred". Returns the command's result, 0 on failure.
     */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int end = Math.min(e.getInput().length(), e.getCursor());
                source.m_81352_(Component.m_237113_((end > 10 ? "..." : "")
                        + e.getInput().substring(Math.max(0, end - 10)) + "<--[HERE]"));
            }
            return 0;
        } catch (Exception e) {
            LOGGER.error("Command exception: /{}", line, e);
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
            return 0;
        }
    }
}
