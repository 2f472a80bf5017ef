// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.MobCategory (not served by any registry).
package net.minecraft.world.entity;

/** A spawn category of entity types. */
public enum MobCategory {
    MONSTER("monster"), CREATURE("creature"), AMBIENT("ambient"), AXOLOTLS("axolotls"),
    UNDERGROUND_WATER_CREATURE("underground_water_creature"), WATER_CREATURE("water_creature"),
    WATER_AMBIENT("water_ambient"), MISC("misc");

    private final String name;

    MobCategory(String name) { this.name = name; }

    /** getName */
    public String m_21607_() { return name; }
}
