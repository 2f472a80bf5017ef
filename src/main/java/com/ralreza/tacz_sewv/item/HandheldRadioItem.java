package com.ralreza.tacz_sewv.item;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * The handheld radio. Its strike and comms settings live in the stack's NBT ({@link RadioSettings});
 * carrying one anywhere in the inventory is enough to call, hear and talk.
 */
public class HandheldRadioItem extends Item {

    public HandheldRadioItem() {
        // Unstackable: each radio keeps its own settings.
        super(new Item.Properties().m_41487_(1));
    }

    public static boolean isRadio(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41720_() instanceof HandheldRadioItem;
    }

    /** The carried radio (offhand, then main hand, then inventory), or EMPTY. */
    public static ItemStack findCarried(Player player) {
        return findCarried(player, s -> true);
    }

    /** The first carried radio that passes {@code filter}, or EMPTY. */
    public static ItemStack findCarried(Player player, Predicate<ItemStack> filter) {
        if (isRadio(player.m_21206_()) && filter.test(player.m_21206_())) return player.m_21206_();
        if (isRadio(player.m_21205_()) && filter.test(player.m_21205_())) return player.m_21205_();
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (isRadio(stack) && filter.test(stack)) return stack;
        }
        return ItemStack.f_41583_;
    }

    /** Whether the player can call support: a radio is carried. */
    public static boolean canCall(Player player) {
        return !findCarried(player).m_41619_();
    }

    /** Whether the radio laser may mark this entity: a live unit or an intact vehicle. */
    public static boolean isDesignatable(Entity entity) {
        if (entity instanceof VehicleEntity v) return v.m_6084_() && !v.isWreck();
        return entity instanceof AbstractUnit u && u.m_6084_();
    }

    /** The crew member a vehicle is designated through: its driver, else any living passenger. */
    @Nullable
    public static LivingEntity representativeCrew(VehicleEntity vehicle) {
        if (vehicle.m_146895_() instanceof LivingEntity driver && driver.m_6084_()) return driver;
        for (Entity e : vehicle.m_20197_()) {
            if (e instanceof LivingEntity l && l.m_6084_()) return l;
        }
        return null;
    }
}
