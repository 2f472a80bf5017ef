// Stand-in for Minecraft 1.20.1 net.minecraft.client.multiplayer.ClientLevel (not served by any registry).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import javax.annotation.Nullable;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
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
 * the server level's entities, blocks, time and loaded chunks, read straight from it (entities are
 * the server's own objects, the client's player apart). Entities added to this level itself are
 * the client's own copies (as a spawn packet makes them): looked up first by id, and ticked by the
 * client's {@link #tickEntities()}.
 */
public class ClientLevel extends Level {
    private final ServerLevel server;
    @Nullable
    private LocalPlayer player;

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
        if (player != null && player.m_19879_() == id) return player;
        return server.m_6815_(id);
    }

    @Override
    public Iterable<Entity> allEntities() {
        List<Entity> all = new ArrayList<>();
        super.allEntities().forEach(all::add);
        server.allEntities().forEach(all::add);
        return all;
    }

    @Override
    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> pred) {
        List<Entity> out = super.m_6249_(except, box, pred);
        out.addAll(server.m_6249_(except, box, pred));
        return out;
    }

    @Override
    public <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> pred) {
        List<T> out = super.m_142425_(test, box, pred);
        out.addAll(server.m_142425_(test, box, pred));
        return out;
    }

    /** tickEntities: the client's own entities (the server ticks its own). */
    @Override
    public void tickEntities() { super.tickEntities(); }
}
