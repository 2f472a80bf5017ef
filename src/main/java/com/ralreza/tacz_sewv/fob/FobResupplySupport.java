package com.ralreza.tacz_sewv.fob;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.block.StockpileBlockEntity;
import com.ralreza.tacz_sewv.entity.ai.support.RoleKit;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.builder.AmmoItemBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * FOB resupply of resident PMCs (TaCZ ammo for the guns they hold, from the FOB stockpile) and of
 * their hulls (repair). A resident runs low, walks back to the stockpile and tops up there.
 */
public final class FobResupplySupport {
    /** Reach to the stockpile, in blocks, within which the top-up runs. */
    private static final double REACH = 6.0;
    /** Full ammo stacks a resident tops up to. */
    private static final int AMMO_STACKS = 2;
    /** A hull below this share of its health goes back for repair. */
    private static final float REPAIR_BELOW = 0.5F;
    /** Health share a hull regains per top-up second. */
    private static final float REPAIR_STEP = 0.05F;

    private FobResupplySupport() {}

    /** TaCZ ammo wanted, by ammo id: rounds short of the target count. */
    public record AmmoNeeds(Map<ResourceLocation, Integer> short_) {
        /** Rounds of {@code stack}'s ammo still wanted; zero for anything else. */
        public int wanted(ItemStack stack) {
            IAmmo ammo = IAmmo.getIAmmoOrNull(stack);
            if (ammo == null) return 0;
            return Math.max(0, short_.getOrDefault(ammo.getAmmoId(stack), 0));
        }

        public boolean any() {
            return short_.values().stream().anyMatch(n -> n > 0);
        }
    }

    /** Ammo for the TaCZ guns in the unit's hands, up to {@code stacks} full stacks each, less what it carries. */
    public static AmmoNeeds ammoNeeds(PmcUnitEntity unit, int stacks) {
        Map<ResourceLocation, Integer> out = new HashMap<>();
        IItemHandler inv = RoleKit.inventory(unit);
        for (ItemStack hand : new ItemStack[]{unit.m_21205_(), unit.m_21206_()}) {
            IGun gun = IGun.getIGunOrNull(hand);
            ResourceLocation gunId = gun == null ? null : gun.getGunId(hand);
            ResourceLocation ammoId = gunId == null ? null
                    : TimelessAPI.getCommonGunIndex(gunId).map(i -> i.getGunData().getAmmoId()).orElse(null);
            if (ammoId == null || out.containsKey(ammoId)) continue;
            int target = stacks * AmmoItemBuilder.create().setId(ammoId).setCount(1).build().m_41741_();
            out.put(ammoId, target - count(inv, ammoId));
        }
        return new AmmoNeeds(out);
    }

    private static int count(@Nullable IItemHandler inv, ResourceLocation ammoId) {
        if (inv == null) return 0;
        int n = 0;
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack s = inv.getStackInSlot(i);
            IAmmo ammo = IAmmo.getIAmmoOrNull(s);
            if (ammo != null && ammoId.equals(ammo.getAmmoId(s))) n += s.m_41613_();
        }
        return n;
    }

    /** The stockpile of the unit's FOB, when it stands in a loaded chunk. */
    @Nullable
    private static StockpileBlockEntity stockpile(PmcUnitEntity unit) {
        BlockPos cmd = FobSupport.stampPos(unit);
        if (cmd == null || !(unit.m_9236_() instanceof ServerLevel level)) return null;
        FobInstance fob = FobManager.get(level).getFob(cmd);
        if (fob == null || fob.stockpilePos == null || !level.m_46749_(fob.stockpilePos)) return null;
        return level.m_7702_(fob.stockpilePos) instanceof StockpileBlockEntity pile ? pile : null;
    }

    private static boolean needs(PmcUnitEntity unit, @Nullable VehicleEntity vehicle) {
        if (vehicle != null && vehicle.getMaxHealth() > 0 && vehicle.getHealth() < vehicle.getMaxHealth() * REPAIR_BELOW) {
            return true;
        }
        // Low: under one full stack, half the top-up target.
        return ammoNeeds(unit, AMMO_STACKS / 2).any();
    }

    /** In reach of its FOB stockpile and short of something. */
    public static boolean shouldResupply(PmcUnitEntity unit, @Nullable VehicleEntity vehicle) {
        StockpileBlockEntity pile = stockpile(unit);
        if (pile == null) return false;
        double d = (vehicle != null ? vehicle : unit).m_20275_(pile.m_58899_().m_123341_() + 0.5,
                pile.m_58899_().m_123342_() + 0.5, pile.m_58899_().m_123343_() + 0.5);
        if (d > REACH * REACH) return false;
        // Once there, top up fully: ammo short at all, or a hull not yet whole.
        return ammoNeeds(unit, AMMO_STACKS).any()
                || (vehicle != null && vehicle.getHealth() < vehicle.getMaxHealth());
    }

    /** The stockpile to walk to when the unit runs low; null when it need not or cannot. */
    @Nullable
    public static BlockPos resupplyDestination(PmcUnitEntity unit, @Nullable VehicleEntity vehicle) {
        StockpileBlockEntity pile = stockpile(unit);
        return pile != null && needs(unit, vehicle) ? pile.m_58899_() : null;
    }

    /** One top-up step per second: a stack of wanted ammo from the stockpile, and some hull repair. */
    public static void tickResupply(PmcUnitEntity unit, @Nullable VehicleEntity vehicle) {
        if ((unit.m_9236_().m_46467_() + unit.m_19879_()) % 20L != 0L) return;
        if (vehicle != null && vehicle.getHealth() < vehicle.getMaxHealth()) {
            vehicle.setHealth(Math.min(vehicle.getMaxHealth(), vehicle.getHealth() + vehicle.getMaxHealth() * REPAIR_STEP));
        }
        StockpileBlockEntity pile = stockpile(unit);
        IItemHandler inv = RoleKit.inventory(unit);
        if (pile == null || inv == null) return;
        AmmoNeeds needs = ammoNeeds(unit, AMMO_STACKS);
        IItemHandler from = pile.items();
        for (int i = 0; i < from.getSlots(); i++) {
            int want = needs.wanted(from.getStackInSlot(i));
            if (want <= 0) continue;
            ItemStack taken = from.extractItem(i, want, true);
            ItemStack left = ItemHandlerHelper.insertItemStacked(inv, taken, false);
            from.extractItem(i, taken.m_41613_() - left.m_41613_(), false);
            return;
        }
    }
}
