// Stand-in for Minecraft 1.20.1 net.minecraft.client.multiplayer.ClientLevel (not served by any registry).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import javax.annotation.Nullable;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;

/**
 * The client's view of a dimension, as the connection would sync it from the integrated server:
 * the server level's blocks, time and loaded chunks, read straight from it, and the client's own
 * copies of the server's entities (the client's player apart), which {@link #syncEntities()} makes,
 * moves and removes as the entity packets do. The client's {@link #tickEntities()} ticks them.
 */
public class ClientLevel extends Level {
    private final ServerLevel server;
    @Nullable
    private LocalPlayer player;
    /** Ids of the server's entities this level was sent. */
    private final Set<Integer> synced = new HashSet<>();

    public ClientLevel(ServerLevel server) {
        super(server.m_46472_(), true);
        this.server = server;
    }

    /** The client's player joins its level. */
    public void addPlayer(LocalPlayer player) { this.player = player; }

    @Override
    public long m_46467_() { return server.m_46467_(); }

    @Override
    public long m_46468_() { return server.m_46468_(); }

    @Override
    protected boolean isChunkLoaded(int x, int z) { return server.m_7232_(x, z); }

    @Override
    public LevelChunk m_6325_(int x, int z) { return server.m_6325_(x, z); }

    @Override
    public BlockState m_8055_(BlockPos pos) { return server.m_8055_(pos); }

    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) { return server.m_7702_(pos); }

    @Override
    public Scoreboard m_6188_() { return server.m_6188_(); }

    @Override
    public ChunkSource m_7726_() { return server.m_7726_(); }

    @Override
    public List<? extends net.minecraft.world.entity.player.Player> m_6907_() {
        return player == null ? List.of() : List.of(player);
    }

    @Override
    @Nullable
    public Entity m_6815_(int id) {
        Entity own = super.m_6815_(id);
        if (own != null) return own;
        return player != null && player.m_19879_() == id ? player : null;
    }

    @Override
    public Iterable<Entity> allEntities() {
        List<Entity> all = new ArrayList<>();
        super.allEntities().forEach(all::add);
        if (player != null) all.add(player);
        return all;
    }

    @Override
    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> pred) {
        List<Entity> out = super.m_6249_(except, box, pred);
        if (player != null && player != except && player.m_20191_().m_82381_(box) && pred.test(player)) out.add(player);
        return out;
    }

    @Override
    public <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> pred) {
        List<T> out = super.m_142425_(test, box, pred);
        T p = player == null || !player.m_20191_().m_82381_(box) ? null : test.m_141992_(player);
        if (p != null && pred.test(p)) out.add(p);
        return out;
    }

    /**
     * The host's entity sync, once a client tick after the entities tick: a server entity new to
     * this level gets a copy of its type with its id and UUID (the add-entity packet); each copy
     * takes its entity's position, rotation and motion (lerpTo, lerpMotion), changed synched data,
     * equipment and passengers; a copy whose entity left the server level is removed.
     */
    public void syncEntities() {
        for (Entity e : server.allEntities()) {
            int id = e.m_19879_();
            if (player != null && id == player.m_19879_()) continue;
            Entity copy = super.m_6815_(id);
            if (!synced.contains(id)) {
                synced.add(id);
                copy = e.m_6095_().m_20615_(this);
                if (copy == null) continue;
                copy.m_20234_(id);
                copy.m_20084_(e.m_20148_());
                copy.m_7678_(e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146908_(), e.m_146909_());
                copy.m_20088_().assignFrom(e.m_20088_(), true);
                if (!m_7967_(copy)) continue;
            } else if (copy != null) {
                copy.m_6453_(e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146908_(), e.m_146909_(), 3, false);
                copy.m_20088_().assignFrom(e.m_20088_(), false);
            }
            if (copy == null) continue;
            copy.m_6001_(e.m_20184_().f_82479_, e.m_20184_().f_82480_, e.m_20184_().f_82481_);
            copy.m_5616_(e.m_6080_());
            if (e instanceof LivingEntity from && copy instanceof LivingEntity to) {
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    if (!ItemStack.m_41728_(from.m_6844_(slot), to.m_6844_(slot))) to.m_8061_(slot, from.m_6844_(slot).m_41777_());
                }
            }
        }
        for (Entity e : server.allEntities()) {
            Entity copy = m_6815_(e.m_19879_());
            if (copy == null) continue;
            List<Entity> riders = new ArrayList<>();
            for (Entity p : e.m_20197_()) {
                Entity c = m_6815_(p.m_19879_());
                if (c != null) riders.add(c);
            }
            for (Entity c : copy.m_20197_()) if (!riders.contains(c)) c.m_8127_();
            for (Entity c : riders) if (c.m_20202_() != copy) c.m_7998_(copy, true);
        }
        synced.removeIf(id -> {
            Entity e = server.m_6815_(id);
            if (e != null && !e.m_213877_()) return false;
            Entity copy = super.m_6815_(id);
            if (copy != null) copy.m_142687_(Entity.RemovalReason.DISCARDED);
            return true;
        });
    }

    /** tickEntities: the client's own entities (the server ticks its own). */
    @Override
    public void tickEntities() { super.tickEntities(); }
}
