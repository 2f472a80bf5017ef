package com.ralreza.tacz_sewv.entity.ai.support;

import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.item.gun.GunItem;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.index.CommonGunIndex;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/** Small-arms facts of units: launchers, anti-armour weapons, and weapons issued to them. */
public final class SmallArmsSupport {
    /** SBW shoulder launchers. */
    static final Set<String> SBW_LAUNCHERS = Set.of("rpg", "javelin", "m_79", "secondary_cataclysm");
    /** SBW launchers that defeat armour. */
    static final Set<String> SBW_ANTI_ARMOR = Set.of("rpg", "javelin");
    /** TaCZ's gun type of rocket launchers. */
    static final String TACZ_LAUNCHER_TYPE = "rpg";
    /** The anti-armour weapon dismounting riders are issued. */
    static final ResourceLocation ISSUED_AT = new ResourceLocation("superbwarfare", "rpg");

    private SmallArmsSupport() {}

    public static boolean holdsLauncher(AbstractUnit unit) {
        ItemStack hand = unit.m_21205_();
        String sbw = sbwPath(hand);
        return sbw != null ? SBW_LAUNCHERS.contains(sbw) : taczLauncher(hand);
    }

    public static boolean holdsAntiArmor(AbstractUnit unit) {
        ItemStack hand = unit.m_21205_();
        String sbw = sbwPath(hand);
        return sbw != null ? SBW_ANTI_ARMOR.contains(sbw) : taczLauncher(hand);
    }

    /** Hands the unit an anti-armour launcher; its gun moves to a free off-hand. False when it
     *  already holds one or the launcher is not installed. */
    public static boolean issueAtWeapon(AbstractUnit unit) {
        if (holdsAntiArmor(unit)) return false;
        ItemStack launcher = buildIssued(item(ISSUED_AT), null, null, 0);
        if (launcher == null) return false;
        ItemStack gun = unit.m_21205_();
        if (!gun.m_41619_() && unit.m_21206_().m_41619_()) unit.m_8061_(EquipmentSlot.OFFHAND, gun);
        unit.m_8061_(EquipmentSlot.MAINHAND, launcher);
        if (unit instanceof PmcUnitEntity pmc) pmc.syncEquipmentToInventory();
        return true;
    }

    /** The live data of an SBW hand gun, or null for anything else. */
    @Nullable
    public static GunData usableGun(ItemStack stack) {
        if (stack.m_41619_() || !(stack.m_41720_() instanceof GunItem) || stack.m_41720_() == GunItem.VEHICLE) return null;
        return GunData.from(stack);
    }

    /**
     * A gun stack to issue: the item with its ammunition type, fire mode and loaded rounds
     * (0 = as the gun comes) written into its {@code GunData} tag; null when the item is no gun.
     */
    @Nullable
    public static ItemStack buildIssued(@Nullable Item item, @Nullable String ammo, @Nullable String fireMode, int loaded) {
        if (item == null) return null;
        ItemStack stack = new ItemStack(item);
        if (stack.m_41619_() || !(item instanceof GunItem) && IGun.getIGunOrNull(stack) == null) return null;
        CompoundTag data = stack.m_41698_("GunData");
        if (ammo != null && !ammo.isBlank()) data.m_128359_("AmmoType", ammo);
        if (fireMode != null && !fireMode.isBlank()) data.m_128359_("FireMode", fireMode);
        if (loaded > 0) data.m_128405_("Ammo", loaded);
        return stack;
    }

    /** A registered item, or null (the registry answers air for unknown ids). */
    @Nullable
    static Item item(ResourceLocation id) {
        return ForgeRegistries.ITEMS.containsKey(id) ? ForgeRegistries.ITEMS.getValue(id) : null;
    }

    @Nullable
    private static String sbwPath(ItemStack stack) {
        if (stack.m_41619_() || !(stack.m_41720_() instanceof GunItem)) return null;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id == null ? "" : id.m_135815_();
    }

    private static boolean taczLauncher(ItemStack stack) {
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) return false;
        try {
            ResourceLocation id = gun.getGunId(stack);
            return id != null && TimelessAPI.getCommonGunIndex(id).map(CommonGunIndex::getType)
                    .map(TACZ_LAUNCHER_TYPE::equals).orElse(false);
        } catch (Throwable unreadable) {
            return false;
        }
    }
}
