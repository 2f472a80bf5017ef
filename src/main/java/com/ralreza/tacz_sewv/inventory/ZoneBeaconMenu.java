/*
 * Drives the zone beacon screen: one battery slot from the beacon plus the player's 36 inventory
 * slots, and ten synced integers that the accessors decode into energy, capacity, upkeep, radius,
 * power, maximum radius and mode. Button ids sent from the screen reach the button handler, which
 * checks edit rights, then steps the radius, toggles the mode or issues an attack order for a
 * contact class. Shift-clicks move stacks between the battery slot and the inventory.
 */
package com.ralreza.tacz_sewv.inventory;

import com.ralreza.tacz_sewv.block.ZoneBeaconBlockEntity;
import com.ralreza.tacz_sewv.fpas.RadarContact;
import com.ralreza.tacz_sewv.fpas.SignalOrders;
import com.ralreza.tacz_sewv.init.ModBlocks;
import com.ralreza.tacz_sewv.init.ModMenus;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

public class ZoneBeaconMenu extends AbstractContainerMenu {

    /** Button ids (client → server). */
    public static final int BUTTON_SMALLER = 0;
    public static final int BUTTON_LARGER = 1;
    public static final int BUTTON_MODE = 2;
    /**
     * Every id from 3 upward is an attack order: id 5, for instance, is decoded back to contact
     * class ordinal 2.
     */
    public static final int BUTTON_ATTACK = 3; // + contact class ordinal

    /**
     * Number of synced data slots: energy, capacity and upkeep as 16-bit
     * low/high pairs, plus radius, powered flag, max radius and mode.
     */
    public static final int DATA_COUNT = 10;

    /** Battery slot and player inventory positions. */
    public static final int SLOT_X = 150, SLOT_Y = 80;
    public static final int INV_X = 7, INV_Y = 119;

    private final ContainerLevelAccess access;
    private final ContainerData data;
    private final ZoneBeaconBlockEntity beacon;

    public ZoneBeaconMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        // Client path: starts from blank data of DATA_COUNT slots, which the synced values from
        // the server fill in.
        this(id, inv, inv.f_35978_.m_9236_().m_7702_(buf.m_130135_()),
                new SimpleContainerData(DATA_COUNT));
    }

    public ZoneBeaconMenu(int id, Inventory inv, BlockEntity be, ContainerData data) {
        super(ModMenus.ZONE_BEACON.get(), id);
        // Any block entity that is not a zone beacon, or none, leaves beacon null; the menu still
        // opens but refuses every button.
        this.beacon = be instanceof ZoneBeaconBlockEntity z ? z : null;
        this.access = be != null ? ContainerLevelAccess.m_39289_(be.m_58904_(), be.m_58899_())
                : ContainerLevelAccess.f_39287_;
        this.data = data;

        // A throwaway one-slot handler keeps the layout fixed without a beacon: index 0 is the
        // battery, 1 to 27 the main inventory, 28 to 36 the hotbar.
        ItemStackHandler batterySlots = this.beacon != null ? this.beacon.battery()
                : new ItemStackHandler(1);
        m_38897_(new SlotItemHandler(batterySlots, 0, SLOT_X, SLOT_Y));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory index col + row * 9 + 9 skips hotbar slots 0 to 8; e.g. row 1, col 2
                // is index 20, drawn at x 43, y 137.
                m_38897_(new Slot(inv, col + row * 9 + 9, INV_X + col * 18, INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // The hotbar sits 4 pixels below the main grid, at y 119 + 54 + 4 = 177.
            m_38897_(new Slot(inv, col, INV_X + col * 18, INV_Y + 3 * 18 + 4));
        }
        m_38884_(data);
    }

    public int energy() {
        // Values travel as 16-bit halves; the low half is masked so any sign extension cannot
        // reach the high bits, e.g. low 0x86A0 and high 1 give 100000. & binds tighter than |, so
        // no parentheses are needed.
        return data.m_6413_(0) & 0xFFFF | data.m_6413_(1) << 16;
    }

    public int capacity() {
        return data.m_6413_(2) & 0xFFFF | data.m_6413_(3) << 16;
    }

    public int radius() {
        return data.m_6413_(4);
    }

    public boolean powered() {
        return data.m_6413_(5) != 0;
    }

    /** Upkeep, joined from two 16-bit halves. */
    public int upkeep() {
        return data.m_6413_(6) & 0xFFFF | data.m_6413_(7) << 16;
    }

    public int maxRadius() {
        return data.m_6413_(8);
    }

    /** The zone's current mode (synced from server). */
    public ZoneBeaconBlockEntity.Mode mode() {
        // Only value 1 means MTI; 0 or any other value reads as ECM.
        return data.m_6413_(9) == 1 ? ZoneBeaconBlockEntity.Mode.MTI
                : ZoneBeaconBlockEntity.Mode.ECM;
    }

    /** Whether this menu was opened for {@code be}. */
    public boolean isFor(ZoneBeaconBlockEntity be) {
        return this.beacon == be;
    }

    /** The beacon this menu was opened for ({@code null} if the block entity was not a beacon). */
    @Nullable
    public ZoneBeaconBlockEntity beacon() {
        return beacon;
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Server-side re-check: a button id from a player who may not edit
        // this beacon is dropped, not acted on.
        if (beacon == null || !beacon.mayEdit(player)) {
            return false;
        }
        return switch (id) {
            case BUTTON_SMALLER -> beacon.stepRadius(-1);
            case BUTTON_LARGER -> beacon.stepRadius(1);
            case BUTTON_MODE -> {
                beacon.toggleMode(); // ECM ↔ MTI
                yield true;
            }
            default -> {
                // Ids 0 to 2 are handled above, so cls is negative only for negative ids; e.g. id
                // 3 gives class 0.
                int cls = id - BUTTON_ATTACK;
                // Requiring a ServerPlayer keeps the attack order on the server side; on the
                // client this branch yields false.
                if (cls >= 0 && cls < RadarContact.Cls.values().length
                        && player instanceof ServerPlayer sp) {
                    SignalOrders.attack(sp, List.of(beacon),
                            RadarContact.Cls.values()[cls]);
                    yield true;
                }
                yield false;
            }
        };
    }

    @Override
    public boolean m_6875_(Player player) {
        return m_38889_(access, player, ModBlocks.ZONE_BEACON.get());
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        // Battery slot 0 sends its stack into slots 1 through the end; any other slot sends its
        // stack into slot 0 only.
        if (index == 0) {
            if (!m_38903_(stack, 1, this.f_38839_.size(), true)) return ItemStack.f_41583_;
        } else if (!m_38903_(stack, 0, 1, false)) {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        // Returns the copy of the original stack when something moved, and the empty stack when
        // the slot was empty or the move call reported failure.
        return copy;
    }
}
