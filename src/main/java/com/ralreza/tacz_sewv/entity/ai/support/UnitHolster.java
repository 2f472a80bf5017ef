package com.ralreza.tacz_sewv.entity.ai.support;

import com.ralreza.tacz_sewv.loadout.WeaponPackPresets;
import com.ralreza.tacz_sewv.spawn.TankSpawner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.RUunitEntity;

/**
 * Weapon holster of units: the engineers' spawn kit, and the grenade hand stash (the main-hand
 * item is put away while a grenade is thrown and restored afterwards).
 */
public final class UnitHolster {
    /** Persistent flag: the main-hand item is stashed for a grenade throw (RoleKit reads it). */
    static final String STASH = "sewv:grenade_stash";
    /** The stashed main-hand item. */
    static final String STASH_ITEM = "sewv:grenade_stash_item";
    /** TaCZ's gun item; the gun it is comes from its {@code GunId} tag. */
    static final ResourceLocation TACZ_GUN = new ResourceLocation("tacz", "modern_kinetic_gun");
    static final ResourceLocation REPAIR_TOOL = new ResourceLocation("superbwarfare", "repair_tool");
    static final ResourceLocation SHOVEL = new ResourceLocation("minecraft", "iron_shovel");

    /** Units in a live throw; a stash without one is stale (an interrupted goal, a reload). */
    private static final Set<Integer> THROWING = new HashSet<>();

    private UnitHolster() {}

    /** Engineer kit: a faction gun in the main hand, the repair tool holstered in the off-hand. */
    public static void equip(AbstractUnit unit) {
        kit(unit, REPAIR_TOOL);
    }

    /** Combat-engineer kit: a faction gun in the main hand, a shovel in the off-hand. */
    public static void equipCombatEngineer(AbstractUnit unit) {
        kit(unit, SHOVEL);
    }

    public static boolean isThrowingGrenade(AbstractUnit unit) {
        return THROWING.contains(unit.m_19879_());
    }

    /** Restores a stash left behind by a throw that is no longer running. */
    public static void sweepGrenadeStashIfStale(AbstractUnit unit) {
        if (unit.getPersistentData().m_128471_(STASH) && !isThrowingGrenade(unit)) restore(unit);
    }

    /** Puts the main-hand item away and the grenade in the hand. */
    public static void beginGrenadeThrow(AbstractUnit unit, ItemStack grenade) {
        CompoundTag data = unit.getPersistentData();
        // A stash still held is restored first so nothing is overwritten.
        if (data.m_128471_(STASH)) restore(unit);
        ItemStack hand = unit.m_21205_();
        if (!hand.m_41619_()) data.m_128365_(STASH_ITEM, hand.m_41739_(new CompoundTag()));
        data.m_128379_(STASH, true);
        unit.m_8061_(EquipmentSlot.MAINHAND, grenade);
        if (unit instanceof PmcUnitEntity pmc) pmc.syncEquipmentToInventory();
        THROWING.add(unit.m_19879_());
    }

    /** Ends the throw: whatever is left of the grenade leaves the hand, the stashed item returns. */
    public static void endGrenadeThrow(AbstractUnit unit) {
        THROWING.remove(unit.m_19879_());
        if (unit.getPersistentData().m_128471_(STASH)) restore(unit);
    }

    private static void restore(AbstractUnit unit) {
        CompoundTag data = unit.getPersistentData();
        ItemStack back = data.m_128441_(STASH_ITEM) ? ItemStack.m_41712_(data.m_128469_(STASH_ITEM)) : ItemStack.f_41583_;
        data.m_128473_(STASH_ITEM);
        data.m_128473_(STASH);
        unit.m_8061_(EquipmentSlot.MAINHAND, back);
        if (unit instanceof PmcUnitEntity pmc) pmc.syncEquipmentToInventory();
    }

    private static void kit(AbstractUnit unit, ResourceLocation tool) {
        ItemStack gun = factionGun(unit);
        if (!gun.m_41619_()) unit.m_8061_(EquipmentSlot.MAINHAND, gun);
        Item t = SmallArmsSupport.item(tool);
        if (t != null) unit.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(t));
        if (unit instanceof PmcUnitEntity pmc) pmc.syncEquipmentToInventory();
    }

    /** A random gun of the unit's side from the stock TaCZ table; empty without TaCZ. */
    private static ItemStack factionGun(AbstractUnit unit) {
        Item item = SmallArmsSupport.item(TACZ_GUN);
        TankSpawner.TankFaction side = unit instanceof PmcUnitEntity ? TankSpawner.TankFaction.PMC
                : unit instanceof RUunitEntity ? TankSpawner.TankFaction.RU : TankSpawner.TankFaction.US;
        List<String> ids = WeaponPackPresets.tables(WeaponPackPresets.Pack.TACZ_DEFAULT).get(side);
        if (item == null || ids == null || ids.isEmpty()) return ItemStack.f_41583_;
        ItemStack stack = new ItemStack(item);
        stack.m_41784_().m_128359_("GunId", ids.get(unit.m_217043_().m_188503_(ids.size())));
        return stack;
    }
}
