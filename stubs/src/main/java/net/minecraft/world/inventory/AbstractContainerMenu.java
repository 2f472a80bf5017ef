// Stand-in for Minecraft 1.20.1 net.minecraft.world.inventory.AbstractContainerMenu (not served by any registry).
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/** An open container: its slots, shared data and click handling. */
public abstract class AbstractContainerMenu {
    /** slots */
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    /** containerId */
    public final int f_38840_;
    @Nullable private final MenuType<?> menuType;
    /**
     * These are only stored: this stub never reads or sends them. The game tracks these values and
     * syncs their changes to the client.
     */
    private final List<ContainerData> dataSlots = new ArrayList<>();

    protected AbstractContainerMenu(@Nullable MenuType<?> type, int id) {
        this.menuType = type;
        this.f_38840_ = id;
    }

    /** getType */
    public MenuType<?> m_6772_() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    /** stillValid(access, player, block): the block is still there and the player within 8 blocks */
    protected static boolean m_38889_(ContainerLevelAccess access, Player player, Block block) {
        return access.m_39299_((level, pos) -> level.m_8055_(pos).m_60713_(block)
                && player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0, true);
    }

    /** addSlot */
    protected Slot m_38897_(Slot slot) {
        // The game also adds matching entries to its change-tracking lists here, which it uses to
        // sync slots. This stub tracks nothing.
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    /** addDataSlots */
    protected void m_38884_(ContainerData data) { dataSlots.add(data); }

    /** getSlot */
    public Slot m_38853_(int i) { return f_38839_.get(i); }

    /** stillValid */
    public abstract boolean m_6875_(Player player);

    /** quickMoveStack */
    public abstract ItemStack m_7648_(Player player, int index);

    /** clickMenuButton */
    public boolean m_6366_(Player player, int id) { return false; }

    /** removed */
    public void m_6877_(Player player) { }

    /** broadcastChanges */
    public void m_38946_() { }

    /**
     * moveItemStackTo(stack, start, end, reverse): merges into matching stacks, then the first
     * empty slot that accepts it; true if anything moved.
     */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41753_()) {
            for (int i = reverse ? end - 1 : start; !stack.m_41619_() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = f_38839_.get(i);
                ItemStack in = slot.m_7993_();
                if (!in.m_41619_() && ItemStack.m_150942_(stack, in)) {
                    int total = in.m_41613_() + stack.m_41613_();
                    int max = slot.m_5866_(stack);
                    if (total <= max) {
                        stack.m_41764_(0);
                        in.m_41764_(total);
                        slot.m_6654_();
                        moved = true;
                    } else if (in.m_41613_() < max) {
                        stack.m_41774_(max - in.m_41613_());
                        in.m_41764_(max);
                        slot.m_6654_();
                        moved = true;
                    }
                }
            }
        }
        if (!stack.m_41619_()) {
            for (int i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
                Slot slot = f_38839_.get(i);
                if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                    int n = Math.min(stack.m_41613_(), slot.m_5866_(stack));
                    slot.m_5852_(stack.m_41620_(n));
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }
}
