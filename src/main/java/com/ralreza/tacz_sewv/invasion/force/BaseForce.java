package com.ralreza.tacz_sewv.invasion.force;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * A team base's force: per vehicle category a pool of vehicle ids plus a
 * count of AI vehicles, the infantry spec, which kinds players may deploy at
 * this base, and whether player-driven hulls get an NPC crew.
 */
public final class BaseForce {
    /** aiCount bound per category — see {@link #sanitize()}. */
    public static final int MAX_AI_VEHICLES = 32;

    /** One category's field: pooled vehicle ids + how many AI vehicles are fielded. */
    public static final class VehicleSlot {
        public final List<String> pool = new ArrayList<>();
        /** AI vehicles of this category. */
        public int aiCount;

        VehicleSlot copy() {
            VehicleSlot out = new VehicleSlot();
            out.pool.addAll(pool);
            out.aiCount = aiCount;
            return out;
        }
    }

    private final Map<ForceKind, VehicleSlot> vehicles = new EnumMap<>(ForceKind.class);
    private InfantrySpec infantry = new InfantrySpec();
    /**
     * New forces let players deploy GROUND only.
     */
    private final EnumSet<ForceKind> playerDeploy = EnumSet.of(ForceKind.GROUND);
    /** Whether player-driven hulls get an NPC crew. */
    private boolean npcCrewForPlayers;

    public BaseForce() {
        // Every vehicle kind always has a slot, so vehicles.get on a vehicle kind is never null
        // here.
        for (ForceKind kind : ForceKind.VEHICLES) vehicles.put(kind, new VehicleSlot());
        // Default bases field one ground vehicle.
        vehicles.get(ForceKind.GROUND).aiCount = 1;
    }

    public BaseForce copy() {
        BaseForce out = new BaseForce();
        // Slots are copied, so the copy shares no pool list with this force.
        for (ForceKind kind : ForceKind.VEHICLES) out.vehicles.put(kind, vehicles.get(kind).copy());
        out.infantry = infantry.copy();
        out.playerDeploy.clear();
        out.playerDeploy.addAll(playerDeploy);
        out.npcCrewForPlayers = npcCrewForPlayers;
        return out;
    }

    public VehicleSlot slot(ForceKind kind) {
        // INFANTRY has no slot; only vehicle kinds are accepted.
        if (!kind.isVehicle()) throw new IllegalArgumentException("not a vehicle kind: " + kind);
        return vehicles.get(kind);
    }

    public List<String> pool(ForceKind kind) {
        // The live pool list is returned, so edits change this force directly.
        return slot(kind).pool;
    }

    public int aiCount(ForceKind kind) {
        return slot(kind).aiCount;
    }

    public void setAiCount(ForceKind kind, int count) {
        // Clamped to [0, 32]: -5 becomes 0 and 40 becomes 32.
        slot(kind).aiCount = Math.max(0, Math.min(MAX_AI_VEHICLES, count));
    }

    public InfantrySpec infantry() {
        return infantry;
    }

    public Set<ForceKind> playerDeploy() {
        // The live set is returned; edits change this force.
        return playerDeploy;
    }

    public boolean npcCrewForPlayers() {
        return npcCrewForPlayers;
    }

    public void setNpcCrewForPlayers(boolean on) {
        npcCrewForPlayers = on;
    }

    /**
     * The kinds offered to a player at this base: configured deploy choices,
     * with vehicle kinds only when their pool is filled. INFANTRY has no pool
     * and is offered whenever it is configured.
     */
    public List<ForceKind> deployOptions() {
        List<ForceKind> out = new ArrayList<>();
        // Options follow enum order, GROUND first; a deploy timeout takes the first entry.
        for (ForceKind kind : ForceKind.values()) {
            if (!playerDeploy.contains(kind)) continue;
            if (!kind.isVehicle() || !pool(kind).isEmpty()) out.add(kind);
        }
        return out;
    }

    /** Does this base field any AI vehicle or infantry? */
    public boolean fieldsAnyAi() {
        // Infantry counts by its smallest headcount, so a RANDOM spec of 0 to 8 reports no AI.
        for (ForceKind kind : ForceKind.VEHICLES) if (aiCount(kind) > 0) return true;
        return infantry.minimumCount() > 0;
    }

    /** Drops invalid and duplicate ids and clamps counts into their bounds. */
    public void sanitize() {
        for (ForceKind kind : ForceKind.VEHICLES) {
            VehicleSlot slot = vehicles.get(kind);
            List<String> cleaned = new ArrayList<>();
            for (String id : slot.pool) {
                // An id must be non-null, pass the ResourceLocation check and be new; the first
                // occurrence wins and order is kept.
                if (id != null && ResourceLocation.m_135820_(id) != null && !cleaned.contains(id))
                    cleaned.add(id);
            }
            slot.pool.clear();
            slot.pool.addAll(cleaned);
            // Re-clamps the count through setAiCount.
            setAiCount(kind, slot.aiCount);
        }
        infantry.clamp();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        for (ForceKind kind : ForceKind.VEHICLES) {
            VehicleSlot slot = vehicles.get(kind);
            CompoundTag v = new CompoundTag();
            ListTag pool = new ListTag();
            for (String id : slot.pool) pool.add(StringTag.m_129297_(id));
            v.m_128365_("Pool", pool);
            v.m_128405_("Count", slot.aiCount);
            // Keys come from ForceKind.key(), so renaming a key leaves older saved data unread.
            tag.m_128365_(kind.key(), v);
        }
        CompoundTag inf = new CompoundTag();
        infantry.save(inf);
        tag.m_128365_(ForceKind.INFANTRY.key(), inf);
        ListTag deploy = new ListTag();
        // Deploy kinds are saved by key, not ordinal, so enum reordering does not affect saves.
        for (ForceKind kind : playerDeploy) deploy.add(StringTag.m_129297_(kind.key()));
        tag.m_128365_("Deploy", deploy);
        tag.m_128379_("NpcCrew", npcCrewForPlayers);
        return tag;
    }

    /** Tolerant decode: missing keys fall back to empty values. */
    public static BaseForce load(CompoundTag tag) {
        BaseForce out = new BaseForce();
        for (ForceKind kind : ForceKind.VEHICLES) {
            VehicleSlot slot = out.vehicles.get(kind);
            // Categories missing from the tag field nothing.
            slot.aiCount = 0;
            // NBT type 10 is a compound; 8 below is a string.
            if (tag.m_128425_(kind.key(), 10)) {
                CompoundTag v = tag.m_128469_(kind.key());
                ListTag pool = v.m_128437_("Pool", 8);
                for (int i = 0; i < pool.size(); i++) slot.pool.add(pool.m_128778_(i));
                slot.aiCount = v.m_128451_("Count");
            }
        }
        if (tag.m_128425_(ForceKind.INFANTRY.key(), 10)) {
            out.infantry.load(tag.m_128469_(ForceKind.INFANTRY.key()));
        }
        // Cleared so a tag with no Deploy list yields no deploy kinds, not the GROUND default;
        // unknown keys are skipped.
        out.playerDeploy.clear();
        ListTag deploy = tag.m_128437_("Deploy", 8);
        for (int i = 0; i < deploy.size(); i++) {
            ForceKind kind = ForceKind.byKey(deploy.m_128778_(i));
            if (kind != null) out.playerDeploy.add(kind);
        }
        // A missing NpcCrew reads as false.
        out.npcCrewForPlayers = tag.m_128471_("NpcCrew");
        // Clamps counts and drops bad or duplicate ids from the saved data.
        out.sanitize();
        return out;
    }

    /** Builds a force from the legacy model: one ground pool + one count. */
    public static BaseForce fromLegacy(List<String> vehiclePool, int aiVehicleCount, boolean npcCrew) {
        BaseForce out = new BaseForce();
        // The GROUND count starts at 1 from the constructor and is replaced by the clamped legacy
        // count.
        out.pool(ForceKind.GROUND).addAll(vehiclePool);
        out.setAiCount(ForceKind.GROUND, aiVehicleCount);
        out.playerDeploy.clear();
        out.playerDeploy.add(ForceKind.GROUND);
        out.npcCrewForPlayers = npcCrew;
        out.sanitize();
        return out;
    }

    public void write(FriendlyByteBuf buf) {
        for (ForceKind kind : ForceKind.VEHICLES) {
            VehicleSlot slot = vehicles.get(kind);
            // Per vehicle kind, in VEHICLES order: count, pool size, then ids of up to 256 chars.
            // read must mirror this order.
            buf.m_130130_(slot.aiCount);
            buf.m_130130_(slot.pool.size());
            for (String id : slot.pool) buf.m_130072_(id, 256);
        }
        infantry.write(buf);
        int mask = 0;
        // Deploy kinds as an ordinal bitmask: GROUND and INFANTRY give 1 | 8 = 9. Reordering
        // ForceKind changes the meaning.
        for (ForceKind kind : playerDeploy) mask |= 1 << kind.ordinal();
        buf.m_130130_(mask);
        buf.writeBoolean(npcCrewForPlayers);
    }

    public static BaseForce read(FriendlyByteBuf buf) {
        BaseForce out = new BaseForce();
        for (ForceKind kind : ForceKind.VEHICLES) {
            VehicleSlot slot = out.vehicles.get(kind);
            // Counts are taken raw here and clamped by sanitize at the end.
            slot.aiCount = buf.m_130242_();
            int n = buf.m_130242_();
            // A pool size outside 0..512 rejects the whole buffer before any id is read.
            if (n < 0 || n > 512) throw new IllegalArgumentException("pool size out of range: " + n);
            for (int i = 0; i < n; i++) slot.pool.add(buf.m_130136_(256));
        }
        out.infantry.read(buf);
        int mask = buf.m_130242_();
        out.playerDeploy.clear();
        for (ForceKind kind : ForceKind.values()) {
            if ((mask & (1 << kind.ordinal())) != 0) out.playerDeploy.add(kind);
        }
        out.npcCrewForPlayers = buf.readBoolean();
        // Clamps counts and drops bad ids from the sender.
        out.sanitize();
        return out;
    }
}
