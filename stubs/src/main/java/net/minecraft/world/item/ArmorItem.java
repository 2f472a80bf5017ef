// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.ArmorItem (not served by any registry).
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

/** A piece of armour: its slot, defense and toughness. */
public class ArmorItem extends Item {
    private final Type type;
    private final int defense;
    private final float toughness;

    public ArmorItem(Type type, int defense, float toughness, Properties properties) {
        super(properties);
        this.type = type;
        this.defense = defense;
        this.toughness = toughness;
    }

    /** getType */
    public Type m_266204_() { return type; }

    /** getEquipmentSlot */
    public EquipmentSlot m_40402_() { return type.m_266308_(); }

    /** getDefense */
    public int m_40404_() { return defense; }

    /** getToughness */
    public float m_40405_() { return toughness; }

    /** The armour piece kinds. */
    public enum Type {
        HELMET(EquipmentSlot.HEAD), CHESTPLATE(EquipmentSlot.CHEST), LEGGINGS(EquipmentSlot.LEGS), BOOTS(EquipmentSlot.FEET);

        private final EquipmentSlot slot;

        Type(EquipmentSlot slot) { this.slot = slot; }

        /** getSlot */
        public EquipmentSlot m_266308_() { return slot; }
    }
}
