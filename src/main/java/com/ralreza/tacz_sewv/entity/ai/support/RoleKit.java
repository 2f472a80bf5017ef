package com.ralreza.tacz_sewv.entity.ai.support;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.index.CommonGunIndex;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Brings the item a role needs into a PMC's main hand, drawing it from the
 * off-hand slot or the pocket slots of the unit's item handler.
 */
public final class RoleKit {

    /** A swap names a role, not an item: the unit brings whichever of its
     *  carried items that role accepts. */
    public enum Kit {
        INFANTRY(RoleKit::isGun, "☺"),
        MEDIC(SupportRole::isMedicalKit, "✚"),
        ENGINEER(SupportRole::isRepairTool, "⚒"),
        COMBAT_ENGINEER(SupportRole::isShovel, "⛏");

        private final java.util.function.Predicate<ItemStack> test;
        /** Display glyph for this role. */
        public final String glyph;

        Kit(java.util.function.Predicate<ItemStack> test, String glyph) {
            this.test = test;
            this.glyph = glyph;
        }

        public boolean matches(ItemStack stack) {
            // The empty check comes first, so a role predicate is never asked about an empty
            // stack.
            return !stack.m_41619_() && this.test.test(stack);
        }

        public String key() {
            // Locale.ROOT keeps the lowercasing independent of the default locale, so
            // COMBAT_ENGINEER always becomes "combat_engineer".
            return name().toLowerCase(java.util.Locale.ROOT);
        }

        /** Translation key of the human-facing role label. */
        public String labelKey() {
            // For example MEDIC gives "gui.tacz_sewv.wheel.role.medic".
            return "gui.tacz_sewv.wheel.role." + key();
        }

        /** A role tool that belongs to a different role. */
        boolean conflicts(ItemStack stack) {
            // For INFANTRY every role tool conflicts unless it also passes isGun.
            return SupportRole.isRoleTool(stack) && !matches(stack);
        }

        /** Engineers keep a gun in the off-hand slot while working with their tool. */
        boolean wantsSidearm() {
            return this == ENGINEER || this == COMBAT_ENGINEER;
        }
    }

    /** Outcome of {@link #swapTo}. */
    public enum Result {
        /** Items were moved. */
        DONE,
        /** The kit was already in place; nothing moved. */
        ALREADY,
        /** No carried item fits the kit. */
        NO_ITEM,
        /** The hands are in use by a grenade throw, a drone hand stash or medic treatment. */
        BUSY
    }

    /** Main-hand slot of the unit's item handler. */
    public static final int MAIN_SLOT = 0;
    /** Off-hand slot; also serves as the sidearm slot. */
    public static final int OFF_SLOT = 1;
    /** First general-purpose pocket slot. */
    public static final int FIRST_POCKET = 6;

    private RoleKit() {}

    /** True while the hands are in use by a grenade throw, a drone hand stash
     *  or medic treatment. */
    public static boolean busy(PmcUnitEntity pmc) {
        return UnitHolster.isThrowingGrenade(pmc)
                || pmc.getPersistentData().m_128471_("sewv:grenade_stash")
                || pmc.getPersistentData().m_128471_("sewv_drone_hand_stash")
                || MedicControl.isTreating(pmc);
    }

    public static boolean isGun(ItemStack stack) {
        return !stack.m_41619_() && IGun.getIGunOrNull(stack) != null;
    }

    /** True for TACZ guns whose index type is "pistol". */
    public static boolean isPistol(ItemStack stack) {
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) return false;
        // Any exception or error from the index lookup counts as not a pistol, as does a gun id
        // with no common index.
        try {
            return TimelessAPI.getCommonGunIndex(gun.getGunId(stack))
                    .map(CommonGunIndex::getType)
                    .map("pistol"::equals)
                    .orElse(false);
        } catch (Throwable nope) {
            return false;
        }
    }

    /** Any gun that is not a pistol. */
    private static boolean isPrimary(ItemStack stack) {
        return isGun(stack) && !isPistol(stack);
    }

    /** Is the kit already in the main hand? Infantry additionally requires that
     *  no role tool sits in the off-hand. */
    public static boolean holds(PmcUnitEntity pmc, Kit kit) {
        if (kit == Kit.INFANTRY) {
            return kit.matches(pmc.m_21205_()) && !SupportRole.isRoleTool(pmc.m_21206_());
        } else {
            return kit.matches(pmc.m_21205_());
        }
    }

    /** Whether the unit carries an item for this kit in its off-hand or pocket slots. */
    public static boolean carries(PmcUnitEntity pmc, Kit kit) {
        IItemHandlerModifiable inv = inventory(pmc);
        // Only the off-hand and pocket slots are searched; an item already in the main hand does
        // not count.
        return inv != null && findSource(inv, kit) >= 0;
    }

    /**
     * Bring the named kit into the main hand. The displaced main-hand item takes
     * the source slot, or the empty off-hand slot when it is a pistol. A
     * conflicting role tool is cleared from the off-hand and engineers get a
     * sidearm.
     *
     * @return DONE if anything moved, ALREADY if nothing had to, otherwise the
     *         reason the swap was refused.
     */
    public static Result swapTo(PmcUnitEntity pmc, Kit kit) {
        if (busy(pmc)) return Result.BUSY;
        IItemHandlerModifiable inv = inventory(pmc);
        if (inv == null) return Result.NO_ITEM;
        // Write the held equipment into the handler before reading it.
        pmc.syncEquipmentToInventory();
        boolean moved;
        if (kit == Kit.INFANTRY) {
            // Prefer a non-pistol gun; fall back to any gun only when the hand holds none.
            ItemStack hand = inv.getStackInSlot(MAIN_SLOT);
            // A primary already in hand leaves src at -1, so nothing moves. A held pistol is
            // swapped only for a primary found elsewhere.
            int src = isPrimary(hand) ? -1 : find(inv, RoleKit::isPrimary);
            // The any-gun fallback applies only to an empty or non-gun hand, so a held pistol is
            // kept when no primary is carried.
            if (src < 0 && !isGun(hand)) src = find(inv, RoleKit::isGun);
            // NO_ITEM only when the hand has no gun and none is carried; a held pistol without a
            // carried primary goes on to the off-hand steps with moved false.
            if (src < 0 && !isGun(hand)) return Result.NO_ITEM;
            moved = src >= 0 && intoMain(inv, src);
        } else if (!kit.matches(inv.getStackInSlot(MAIN_SLOT))) {
            int src = findSource(inv, kit);
            if (src < 0) return Result.NO_ITEM;
            moved = intoMain(inv, src);
        } else {
            moved = false; // already in hand — falls through to the off-hand logic
        }

        // |= evaluates both calls every time, so the off-hand is cleaned and a sidearm armed even
        // when the main hand already matched. Clearing runs first so a conflicting tool is stowed
        // before armSidearm looks at the off-hand slot.
        moved |= clearOffHand(pmc, inv, kit);
        // Engineers also get a gun in the off-hand slot.
        moved |= armSidearm(inv, kit);

        return moved ? Result.DONE : Result.ALREADY;
    }

    /** Move the item at {@code src} into the main hand. The old main-hand item
     *  goes to {@code src}, or to the empty off-hand slot when it is a pistol and
     *  {@code src} is not the off-hand slot. Both stacks are copied before any
     *  write. */
    private static boolean intoMain(IItemHandlerModifiable inv, int src) {
        // Both stacks are copied before the first write, so the writes below never hand the same
        // stack instance to two slots.
        ItemStack wanted = inv.getStackInSlot(src).m_41777_();
        ItemStack old = inv.getStackInSlot(MAIN_SLOT).m_41777_();
        // Example: a pistol in the main hand, the primary in pocket 7 and an empty off-hand.
        // Pocket 7 is emptied, the pistol goes to the off-hand and the primary to the main hand.
        // When src is the off-hand itself, the pistol simply takes its place there.
        if (src != OFF_SLOT && isPistol(old) && inv.getStackInSlot(OFF_SLOT).m_41619_()) {
            inv.setStackInSlot(src, ItemStack.f_41583_);
            inv.setStackInSlot(OFF_SLOT, old);
        } else {
            inv.setStackInSlot(src, old);
        }
        // The main hand is written last, after the source slot has received the displaced item.
        inv.setStackInSlot(MAIN_SLOT, wanted);
        return true;
    }

    /** For kits that want a sidearm, swap a pistol (or, failing that, any gun)
     *  from the pockets into the off-hand slot. Does nothing if the off-hand slot
     *  already holds a gun. */
    private static boolean armSidearm(IItemHandlerModifiable inv, Kit kit) {
        // Only the pockets are searched for a sidearm, never the main hand.
        if (!kit.wantsSidearm() || isGun(inv.getStackInSlot(OFF_SLOT))) return false;
        int src = findPocket(inv, RoleKit::isPistol);
        if (src < 0) src = findPocket(inv, RoleKit::isGun); // last resort
        if (src < 0) return false; // nothing to arm
        ItemStack gun = inv.getStackInSlot(src).m_41777_();
        // A true swap: whatever the off-hand held, empty or a non-gun item, goes to the gun's
        // pocket, so nothing is lost.
        inv.setStackInSlot(src, inv.getStackInSlot(OFF_SLOT).m_41777_());
        inv.setStackInSlot(OFF_SLOT, gun);
        return true;
    }

    /**
     * Put a picked-up item in the main hand, stow the previous main-hand item in
     * the pockets (dropping it if they are full), clear a conflicting off-hand
     * tool and arm a sidearm if the kit wants one.
     *
     * @return false if there is no inventory to equip into or the item is empty
     */
    public static boolean equipPickup(PmcUnitEntity pmc, Kit kit, ItemStack one) {
        IItemHandlerModifiable inv = inventory(pmc);
        if (inv == null || one.m_41619_()) return false;
        // Write the held equipment into the handler before reading it.
        pmc.syncEquipmentToInventory();
        // Copied before the main slot is overwritten; without the copy the old item would be lost.
        ItemStack old = inv.getStackInSlot(MAIN_SLOT).m_41777_();
        // The picked-up item is not checked against the kit; the kit only drives the off-hand and
        // sidearm steps.
        inv.setStackInSlot(MAIN_SLOT, one);
        stow(pmc, inv, old);
        clearOffHand(pmc, inv, kit);
        armSidearm(inv, kit);
        return true;
    }

    /** The unit's modifiable item handler, or null when it has none or no more
     *  than {@link #FIRST_POCKET} slots. */
    @Nullable
    public static IItemHandlerModifiable inventory(PmcUnitEntity pmc) {
        IItemHandler handler = pmc.getCapability(ForgeCapabilities.ITEM_HANDLER).orElse(null);
        // More than FIRST_POCKET slots guarantees that pocket slot 6 exists; a handler with
        // exactly 7 slots has a single pocket.
        return handler instanceof IItemHandlerModifiable mod
                && handler.getSlots() > FIRST_POCKET ? mod : null;
    }

    private static int findSource(IItemHandler inv, Kit kit) {
        // Infantry takes any gun; other kits need their own tool. The off-hand
        // slot is checked before the pockets.
        return kit == Kit.INFANTRY
                ? find(inv, RoleKit::isGun)
                : find(inv, kit::matches);
    }

    private static int find(IItemHandler inv, java.util.function.Predicate<ItemStack> test) {
        // The off-hand wins over the pockets; the main hand and slots 2 to 5 are never searched.
        if (test.test(inv.getStackInSlot(OFF_SLOT))) return OFF_SLOT;
        return findPocket(inv, test);
    }

    /** Searches the pocket slots (from {@link #FIRST_POCKET}) only. */
    private static int findPocket(IItemHandler inv, java.util.function.Predicate<ItemStack> test) {
        for (int i = FIRST_POCKET; i < inv.getSlots(); i++) {
            if (test.test(inv.getStackInSlot(i))) return i;
        }
        return -1;
    }

    /** Move a different role's tool out of the off-hand slot into the pockets,
     *  dropping it at the unit's feet if they are full. */
    private static boolean clearOffHand(PmcUnitEntity pmc, IItemHandlerModifiable inv, Kit kit) {
        ItemStack tool = inv.getStackInSlot(OFF_SLOT);
        if (!kit.conflicts(tool)) return false;
        // Copied before the slot is emptied, so the stowed stack is independent of the handler's
        // slot.
        ItemStack parked = tool.m_41777_();
        inv.setStackInSlot(OFF_SLOT, ItemStack.f_41583_);
        stow(pmc, inv, parked);
        return true;
    }

    /** Insert into the pockets; whatever does not fit drops at the unit's position. */
    private static void stow(PmcUnitEntity pmc, IItemHandlerModifiable inv, ItemStack stack) {
        if (stack.m_41619_()) return;
        for (int i = FIRST_POCKET; i < inv.getSlots() && !stack.m_41619_(); i++) {
            // insertItem with simulate false commits the insert and returns the remainder, which
            // may merge into partly filled pockets. The loop stops once nothing is left.
            stack = inv.insertItem(i, stack, false);
        }
        if (!stack.m_41619_()) {
            net.minecraft.world.Containers.m_18992_(
                    pmc.m_9236_(), pmc.m_20185_(), pmc.m_20186_(), pmc.m_20189_(), stack);
        }
    }
}
