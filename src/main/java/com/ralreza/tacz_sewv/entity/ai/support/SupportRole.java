package com.ralreza.tacz_sewv.entity.ai.support;

import com.atsuishio.superbwarfare.init.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/** The support role a PMC fills, read from the role tool in its main hand. */
public enum SupportRole {
    INFANTRY,
    MEDIC,
    ENGINEER,
    COMBAT_ENGINEER;

    public static SupportRole of(PmcUnitEntity pmc) {
        ItemStack hand = pmc.m_21205_();
        if (isMedicalKit(hand)) return MEDIC;
        if (isRepairTool(hand)) return ENGINEER;
        return isShovel(hand) ? COMBAT_ENGINEER : INFANTRY;
    }

    public static boolean isMedicalKit(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41720_() == ModItems.MEDICAL_KIT.get();
    }

    /** SBW's repair tool (any namespace's {@code repair_tool}). */
    public static boolean isRepairTool(ItemStack stack) {
        return "repair_tool".equals(path(stack));
    }

    /** Any shovel (ids ending in {@code shovel}, vanilla and modded). */
    public static boolean isShovel(ItemStack stack) {
        String p = path(stack);
        return p != null && p.endsWith("shovel");
    }

    /** A tool that belongs to a support role. */
    public static boolean isRoleTool(ItemStack stack) {
        return isMedicalKit(stack) || isRepairTool(stack) || isShovel(stack);
    }

    private static String path(ItemStack stack) {
        if (stack.m_41619_()) return null;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id == null ? null : id.m_135815_();
    }
}
