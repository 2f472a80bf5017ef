package com.ralreza.tacz_sewv.entity.ai.utility;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-player doctrine and doctrine rating, kept in overworld SavedData.
 *
 * <p>The rating grows with the experience the player's PMCs earn; it raises
 * the player's point budget above {@link #BASE_BUDGET} through
 * {@link DoctrineKnobs#budget}.
 */
public final class PlayerDoctrineData extends SavedData {

    private static final String DATA_NAME = "tacz_sewv_player_doctrine";

    /** Budget of a player without rating: the cost of one preset row (four axes at 5). */
    public static final int BASE_BUDGET = 20;

    private final Map<UUID, Doctrine> doctrines = new HashMap<>();
    private final Map<UUID, Integer> ratings = new HashMap<>();

    public static PlayerDoctrineData load(CompoundTag nbt) {
        PlayerDoctrineData data = new PlayerDoctrineData();
        // Type 10 is the NBT compound type, so the list is read as compound entries.
        ListTag list = nbt.m_128437_("players", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            if (!tag.m_128403_("uuid")) continue;
            UUID id = tag.m_128342_("uuid");
            // An entry without axes has a rating but no doctrine chosen yet.
            if (tag.m_128441_("axes")) {
                data.doctrines.put(id, Doctrine.ofAxes(tag.m_128465_("axes")));
            }
            int rating = tag.m_128451_("rating");
            if (rating != 0) data.ratings.put(id, rating);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag nbt) {
        Set<UUID> ids = new HashSet<>(doctrines.keySet());
        ids.addAll(ratings.keySet());
        ListTag list = new ListTag();
        for (UUID id : ids) {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("uuid", id);
            Doctrine d = doctrines.get(id);
            if (d != null) {
                int[] axes = new int[Doctrine.Axis.VALUES.length];
                for (Doctrine.Axis a : Doctrine.Axis.VALUES) axes[a.ordinal()] = d.raw(a);
                tag.m_128385_("axes", axes);
            }
            tag.m_128405_("rating", ratings.getOrDefault(id, 0));
            list.add(tag);
        }
        nbt.m_128365_("players", list);
        return nbt;
    }

    /**
     * The shared store. On a server level it lives in the overworld, so every
     * dimension reads the same copy; elsewhere this is a fresh, unsaved instance.
     */
    public static PlayerDoctrineData get(Level level) {
        if (level instanceof ServerLevel serverLevel) {
            ServerLevel overworld = serverLevel.m_7654_().m_129880_(Level.f_46428_);
            if (overworld != null) {
                // This loads the saved copy on first access and creates an empty one if none exists.
                return overworld.m_8895_().m_164861_(PlayerDoctrineData::load, PlayerDoctrineData::new, DATA_NAME);
            }
        }
        return new PlayerDoctrineData();
    }

    /** The player's doctrine, or null when they never set one. */
    @Nullable
    public Doctrine getDoctrine(UUID player) {
        return doctrines.get(player);
    }

    public void setDoctrine(UUID player, Doctrine doctrine) {
        doctrines.put(player, doctrine);
        // Marking the data dirty is what gets the change written to disk.
        m_77762_();
    }

    /** The player's point budget: the base plus one point per rating step, capped. */
    public int budget(UUID player) {
        return DoctrineKnobs.budget(BASE_BUDGET, ratings.getOrDefault(player, 0));
    }

    /**
     * Adds to the player's rating.
     *
     * @return true if the budget rose with it
     */
    public boolean addRating(UUID player, int amount) {
        if (amount == 0) return false;
        int before = budget(player);
        // Summed as a long and held to the int range, so a long career never wraps negative.
        long sum = (long) ratings.getOrDefault(player, 0) + amount;
        ratings.put(player, (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, sum)));
        m_77762_();
        return budget(player) > before;
    }
}
