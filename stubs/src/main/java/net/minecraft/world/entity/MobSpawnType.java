// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.MobSpawnType (not served by any registry).
package net.minecraft.world.entity;

/** Why a mob was spawned. */
public enum MobSpawnType {
    NATURAL, CHUNK_GENERATION, SPAWNER, STRUCTURE, BREEDING, MOB_SUMMONED, JOCKEY, EVENT, CONVERSION,
    REINFORCEMENT, TRIGGERED, BUCKET, SPAWN_EGG, COMMAND, DISPENSER, PATROL
}
