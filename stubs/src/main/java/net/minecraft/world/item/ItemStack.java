// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.ItemStack (not served by any registry).
package net.minecraft.world.item;

import java.util.Objects;
import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.registries.ForgeRegistries;

/** A count of one item with optional NBT (tag) and damage. */
public final class ItemStack implements ICapabilityProvider {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);

    @Nullable private final Item item;
    private int count;
    @Nullable private CompoundTag tag;

    public ItemStack(@Nullable ItemLike item) { this(item, 1); }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /** of(tag): reads id, Count and tag */
    public static ItemStack m_41712_(CompoundTag t) {
        ResourceLocation id = ResourceLocation.m_135820_(t.m_128461_("id"));
        Item item = id == null || !ForgeRegistries.ITEMS.containsKey(id) ? null : ForgeRegistries.ITEMS.getValue(id);
        if (item == null || item == Items.f_41852_) return f_41583_;
        ItemStack s = new ItemStack(item, t.m_128445_("Count"));
        if (t.m_128425_("tag", 10)) s.tag = t.m_128469_("tag").m_6426_();
        return s;
    }

    /** save(tag) */
    public CompoundTag m_41739_(CompoundTag t) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        t.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        t.m_128344_("Count", (byte) count);
        if (tag != null) t.m_128365_("tag", tag.m_6426_());
        return t;
    }

    /** isEmpty */
    public boolean m_41619_() { return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0; }

    /** getItem */
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }

    /** is(item) */
    public boolean m_150930_(Item other) { return m_41720_() == other; }

    /** is(tag) */
    public boolean m_204117_(TagKey<Item> t) { return t.m_203879_(m_41720_()); }

    /** getCount, setCount, grow, shrink */
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int n) { this.count = n; }
    public void m_41769_(int n) { this.count += n; }
    public void m_41774_(int n) { this.count -= n; }

    /** copy */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack s = new ItemStack(item, count);
        if (tag != null) s.tag = tag.m_6426_();
        return s;
    }

    /** copyWithCount */
    public ItemStack m_255036_(int n) {
        if (m_41619_()) return f_41583_;
        ItemStack s = m_41777_();
        s.m_41764_(n);
        return s;
    }

    /** split(n): takes n off into a new stack */
    public ItemStack m_41620_(int n) {
        int take = Math.min(n, count);
        ItemStack s = m_255036_(take);
        m_41774_(take);
        return s;
    }

    /** getMaxStackSize */
    public int m_41741_() { return m_41720_().m_41459_(); }

    /** isStackable */
    public boolean m_41753_() { return m_41741_() > 1 && !m_41763_(); }

    /** isDamageableItem */
    public boolean m_41763_() { return !m_41619_() && item.m_41462_() > 0 && (tag == null || !tag.m_128471_("Unbreakable")); }

    /** getDamageValue, setDamageValue, getMaxDamage */
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }
    public void m_41721_(int damage) { m_41784_().m_128405_("Damage", Math.max(0, damage)); }
    public int m_41776_() { return m_41720_().m_41462_(); }

    /** hasTag, getTag, getOrCreateTag, setTag */
    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128456_(); }
    @Nullable
    public CompoundTag m_41783_() { return tag; }
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }
    /**
     * This stub only stores the tag, while Minecraft also resets Damage through setDamageValue for
     * items that can be depleted.
     */
    public void m_41751_(@Nullable CompoundTag t) { this.tag = t; }

    /** getOrCreateTagElement(key) */
    public CompoundTag m_41698_(String key) {
        CompoundTag t = m_41784_();
        if (!t.m_128425_(key, 10)) t.m_128365_(key, new CompoundTag());
        return t.m_128469_(key);
    }

    /** getHoverName: custom name or the item's name */
    public Component m_41786_() {
        // The stored name is shown as literal text in this stub, while Minecraft parses it as a
        // JSON text component and uses the item's name if that fails.
        CompoundTag display = tag == null ? null : tag.m_128469_("display");
        if (display != null && display.m_128425_("Name", 8)) return Component.m_237113_(display.m_128461_("Name"));
        return m_41720_().m_7626_(this);
    }

    /** isSameItem(a, b) */
    public static boolean m_41656_(ItemStack a, ItemStack b) { return a.m_150930_(b.m_41720_()); }

    /** isSameItemSameTags(a, b) */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.m_150930_(b.m_41720_()) && (a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag));
    }

    /** matches(a, b): same item, count and tag */
    public static boolean m_41728_(ItemStack a, ItemStack b) {
        if (a.m_41619_() && b.m_41619_()) return true;
        return !a.m_41619_() && !b.m_41619_() && a.count == b.count && m_150942_(a, b);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // Always empty in this stub, while Forge answers with capabilities attached to the stack,
        // which isSameItemSameTags also compares there.
        return LazyOptional.empty();
    }

    @Override
    public String toString() { return m_41613_() + " " + m_41720_(); }
}
