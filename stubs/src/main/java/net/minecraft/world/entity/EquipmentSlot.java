// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.EquipmentSlot (not served by any registry).
package net.minecraft.world.entity;

/** A hand or armour slot of a living entity. */
public enum EquipmentSlot {
    MAINHAND(Type.HAND, 0, 0, "mainhand"),
    OFFHAND(Type.HAND, 1, 5, "offhand"),
    FEET(Type.ARMOR, 0, 1, "feet"),
    LEGS(Type.ARMOR, 1, 2, "legs"),
    CHEST(Type.ARMOR, 2, 3, "chest"),
    HEAD(Type.ARMOR, 3, 4, "head");

    private final Type type;
    private final int index;
    private final int filterFlag;
    private final String name;

    EquipmentSlot(Type type, int index, int filterFlag, String name) {
        this.type = type;
        this.index = index;
        this.filterFlag = filterFlag;
        this.name = name;
    }

    /** getType */
    public Type m_20743_() { return type; }

    /** getIndex: index within its type */
    public int m_20749_() { return index; }

    /** getFilterFlag */
    public int m_20750_() { return filterFlag; }

    /** getName */
    public String m_20751_() { return name; }

    /** isArmor */
    public boolean m_254934_() { return type == Type.ARMOR; }

    /** Hands or armour. */
    public enum Type { HAND, ARMOR }
}
