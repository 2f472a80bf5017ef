// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.pathfinder.BlockPathTypes (not served by any registry).
package net.minecraft.world.level.pathfinder;

/** What a path node stands on, with its cost malus (negative = impassable). */
public enum BlockPathTypes {
    BLOCKED(-1.0f), OPEN(0.0f), WALKABLE(0.0f), WALKABLE_DOOR(0.0f), TRAPDOOR(0.0f), POWDER_SNOW(-1.0f),
    DANGER_POWDER_SNOW(0.0f), FENCE(-1.0f), LAVA(-1.0f), WATER(8.0f), WATER_BORDER(8.0f), RAIL(0.0f),
    UNPASSABLE_RAIL(-1.0f), DANGER_FIRE(8.0f), DAMAGE_FIRE(16.0f), DANGER_OTHER(8.0f), DAMAGE_OTHER(-1.0f),
    DOOR_OPEN(0.0f), DOOR_WOOD_CLOSED(-1.0f), DOOR_IRON_CLOSED(-1.0f), BREACH(4.0f), LEAVES(-1.0f),
    STICKY_HONEY(8.0f), COCOA(0.0f);

    private final float malus;

    BlockPathTypes(float malus) { this.malus = malus; }

    /** getMalus */
    public float m_77124_() { return malus; }

    /**
     * create(name, malus) (Forge): a further path type, as Forge's enum extension makes one at run
     * time; the new constant is not listed by values().
     */
    public static BlockPathTypes create(String name, float malus) {
        try {
            java.lang.reflect.Field uf = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            uf.setAccessible(true);
            sun.misc.Unsafe u = (sun.misc.Unsafe) uf.get(null);
            BlockPathTypes t = (BlockPathTypes) u.allocateInstance(BlockPathTypes.class);
            u.putObject(t, u.objectFieldOffset(Enum.class.getDeclaredField("name")), name);
            u.putInt(t, u.objectFieldOffset(Enum.class.getDeclaredField("ordinal")), values().length + EXTRA.size());
            u.putFloat(t, u.objectFieldOffset(BlockPathTypes.class.getDeclaredField("malus")), malus);
            EXTRA.add(t);
            return t;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot add path type " + name, e);
        }
    }

    private static final java.util.List<BlockPathTypes> EXTRA = new java.util.ArrayList<>();
}
