package com.ralreza.tacz_sewv.fob;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.phys.AABB;

/** One FOB, anchored at its quarters bench ({@link #pos}). */
public class FobInstance {
    /** Half-width of the FOB's ground, in blocks, around the bench. */
    public static final int RADIUS = 32;

    public final BlockPos pos;
    public UUID owner;
    /** The FOB's stockpile, or null until one is placed inside it. */
    @Nullable public BlockPos stockpilePos;
    public final Set<UUID> assignedVehicles = new LinkedHashSet<>();
    public final Set<UUID> assignedLiving = new LinkedHashSet<>();
    /** Residents guard the FOB (patrol) while this is on. */
    public boolean fobCommandActive;
    /** Residents are scrambled out; patrols stand down. */
    public boolean scrambleActive;
    /** Whether the last validation found the bench in place. */
    public boolean valid = true;
    /** Sub-blocks by position (packed long) to their kind, e.g. "parking". */
    public final Map<Long, String> subBlocks = new HashMap<>();
    /** The FOB ground; rebuilt by {@link FobManager#validate}, not saved. */
    @Nullable public AABB cachedMasterAabb;

    public FobInstance(BlockPos pos, UUID owner) {
        this.pos = pos.m_7949_();
        this.owner = owner;
        this.cachedMasterAabb = area(pos);
    }

    /** The ground of a FOB whose bench stands at {@code pos}. */
    public static AABB area(BlockPos pos) {
        return new AABB(pos.m_123341_() - RADIUS, pos.m_123342_() - RADIUS, pos.m_123343_() - RADIUS,
                pos.m_123341_() + RADIUS + 1, pos.m_123342_() + RADIUS + 1, pos.m_123343_() + RADIUS + 1);
    }

    public boolean contains(BlockPos p) {
        return cachedMasterAabb != null
                && cachedMasterAabb.m_82393_(p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5);
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128356_("Pos", pos.m_121878_());
        tag.m_128362_("Owner", owner);
        if (stockpilePos != null) tag.m_128356_("Stockpile", stockpilePos.m_121878_());
        tag.m_128365_("Vehicles", uuids(assignedVehicles));
        tag.m_128365_("Living", uuids(assignedLiving));
        tag.m_128379_("Command", fobCommandActive);
        tag.m_128379_("Scramble", scrambleActive);
        tag.m_128379_("Valid", valid);
        ListTag subs = new ListTag();
        subBlocks.forEach((p, kind) -> {
            CompoundTag c = new CompoundTag();
            c.m_128356_("Pos", p);
            c.m_128359_("Kind", kind);
            subs.add(c);
        });
        tag.m_128365_("Subs", subs);
        return tag;
    }

    static FobInstance load(CompoundTag tag) {
        FobInstance f = new FobInstance(BlockPos.m_122022_(tag.m_128454_("Pos")), tag.m_128342_("Owner"));
        if (tag.m_128441_("Stockpile")) f.stockpilePos = BlockPos.m_122022_(tag.m_128454_("Stockpile"));
        readUuids(tag.m_128437_("Vehicles", 10), f.assignedVehicles);
        readUuids(tag.m_128437_("Living", 10), f.assignedLiving);
        f.fobCommandActive = tag.m_128471_("Command");
        f.scrambleActive = tag.m_128471_("Scramble");
        f.valid = !tag.m_128441_("Valid") || tag.m_128471_("Valid");
        for (Tag t : tag.m_128437_("Subs", 10)) {
            CompoundTag c = (CompoundTag) t;
            f.subBlocks.put(c.m_128454_("Pos"), c.m_128461_("Kind"));
        }
        return f;
    }

    private static ListTag uuids(Set<UUID> ids) {
        ListTag list = new ListTag();
        for (UUID id : ids) {
            CompoundTag c = new CompoundTag();
            c.m_128362_("Id", id);
            list.add(c);
        }
        return list;
    }

    private static void readUuids(ListTag list, Set<UUID> into) {
        for (Tag t : list) into.add(((CompoundTag) t).m_128342_("Id"));
    }
}
