// Stand-in host part (no published counterpart): a broken block's loot, as the server's block loot tables give it.
package host;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Reads a block's loot table ({@code data/<ns>/loot_tables/blocks/<path>.json} on the class path) and
 * drops what its pools give, as item entities at the block: constant rolls, item entries, and the
 * block_state_property and survives_explosion conditions (the plain block tables); no explosion
 * breaks blocks in this host, so survives_explosion always passes.
 */
public final class BlockLoot {
    private static ClassPathResources data;

    private BlockLoot() {}

    /** Spawns the loot of a block broken with drops (Block.dropResources), printing each drop. */
    public static void drop(Level level, BlockPos pos, BlockState state) {
        ResourceLocation block = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        if (block == null) return;
        if (data == null) data = new ClassPathResources("data");
        Optional<Resource> file = data.m_213713_(new ResourceLocation(block.m_135827_(), "loot_tables/blocks/" + block.m_135815_() + ".json"));
        if (file.isEmpty()) return;
        JsonObject table;
        try (Reader r = file.get().m_215508_()) {
            table = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonElement p : array(table, "pools")) {
            JsonObject pool = p.getAsJsonObject();
            if (!passes(pool, block, state)) continue;
            // Only a plain number works for rolls here, and bonus_rolls is ignored; vanilla also
            // accepts number providers such as uniform ranges.
            for (int roll = 0; roll < pool.get("rolls").getAsFloat(); roll++) {
                List<JsonObject> entries = new ArrayList<>();
                for (JsonElement e : array(pool, "entries")) {
                    if (passes(e.getAsJsonObject(), block, state)) entries.add(e.getAsJsonObject());
                }
                if (entries.isEmpty()) continue;
                // The pick is uniform and ignores each entry's weight, whereas vanilla chooses
                // among the passing entries by weight.
                JsonObject entry = entries.get(level.f_46441_.m_188503_(entries.size()));
                if (!entry.get("type").getAsString().equals("minecraft:item")) throw new IllegalArgumentException("loot entry not simulated: " + entry);
                String name = entry.get("name").getAsString();
                // The stack always holds one item, because entry and pool functions such as
                // set_count are never applied, unlike vanilla.
                ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(name)));
                // The drop spawns exactly at the block centre, whereas vanilla adds a small random
                // offset.
                level.m_7967_(new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack));
                Host.print("[drop] " + name + " x" + stack.m_41613_());
            }
        }
    }

    private static boolean passes(JsonObject holder, ResourceLocation block, BlockState state) {
        for (JsonElement c : array(holder, "conditions")) {
            JsonObject condition = c.getAsJsonObject();
            switch (condition.get("condition").getAsString()) {
                case "minecraft:survives_explosion" -> { }
                case "minecraft:block_state_property" -> {
                    if (!block.toString().equals(condition.get("block").getAsString())) return false;
                    for (Map.Entry<String, JsonElement> want : condition.getAsJsonObject("properties").entrySet()) {
                        if (!want.getValue().getAsString().equals(value(state, want.getKey()))) return false;
                    }
                }
                default -> throw new IllegalArgumentException("loot condition not simulated: " + condition);
            }
        }
        return true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String value(BlockState state, String property) {
        for (Map.Entry<Property<?>, Comparable<?>> e : state.m_61148_().entrySet()) {
            if (e.getKey().m_61708_().equals(property)) return ((Property) e.getKey()).m_6940_(e.getValue());
        }
        return null;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }
}
