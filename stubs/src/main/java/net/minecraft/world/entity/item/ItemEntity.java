// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.item.ItemEntity (not served by any registry).
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A dropped item stack; falls, and despawns after 6000 ticks. */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        m_32045_(stack);
    }

    @Override
    protected void m_8097_() { }

    /** getItem */
    public ItemStack m_32055_() { return item; }

    /** setItem */
    public void m_32045_(ItemStack stack) { this.item = stack; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (item.m_41619_()) { m_146870_(); return; }
        // Drag is a flat 0.98 on every axis after gravity. The game instead applies block friction
        // on the ground, bounces off it and floats in water.
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0, -0.04, 0).m_82490_(0.98));
        m_6478_(MoverType.SELF, m_20184_());
        if (!m_9236_().m_5776_() && ++age >= 6000) m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Age", age);
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        age = tag.m_128451_("Age");
        item = ItemStack.m_41712_(tag.m_128469_("Item"));
        if (item.m_41619_()) m_146870_();
    }
}
