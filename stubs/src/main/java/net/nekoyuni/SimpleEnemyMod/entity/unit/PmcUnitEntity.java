// Stand-in for the SEM mod's PmcUnitEntity (not served by any registry).
package net.nekoyuni.SimpleEnemyMod.entity.unit;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.nekoyuni.SimpleEnemyMod.entity.ai.goals.PmcOrderGoal;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;

/**
 * A player-owned contractor: takes orders from its owner, keeps a formation slot, and carries an
 * inventory (slot 0 main hand, 1 off hand, 2-5 armour head to feet, 6+ pockets). Its owner is
 * synched data, so the client sees it.
 */
public class PmcUnitEntity extends AbstractUnit {

    public static final int POCKET_SLOTS = 9;
    private static final EquipmentSlot[] EQUIPMENT = {
            EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND, EquipmentSlot.HEAD,
            EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    /** Ticks between two path requests of the follow-commander order. */
    public static final int COMMANDER_GOAL_COOLDOWN = 20;

    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID =
            SynchedEntityData.m_135353_(PmcUnitEntity.class, EntityDataSerializers.f_135041_);

    private OrderType order = OrderType.FOLLOW_COMMANDER;
    private Vec3 moveToTarget = Vec3.f_82478_;
    private int attackTargetId = -1;
    private int formationIndex;
    private int commanderGoalCooldown;
    private final Inventory inventory = new Inventory();
    private final LazyOptional<IItemHandlerModifiable> inventoryCap = LazyOptional.of(() -> inventory);

    public PmcUnitEntity(EntityType<? extends PmcUnitEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(OWNER_UUID, Optional.empty());
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new PmcOrderGoal(this));
        super.m_8099_();
    }

    @Override
    public void equipRandomGun() {
        this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(net.minecraft.world.item.Items.f_42717_));
        syncEquipmentToInventory();
    }

    @Override
    protected boolean hostileToPlayers() {
        return false;
    }

    @Override
    public boolean isHostileTo(LivingEntity other) {
        if (order == OrderType.CEASE_FIRE) return false;
        if (other instanceof PmcUnitEntity p && p.getOwnerUUID() != null && p.getOwnerUUID().equals(getOwnerUUID())) return false;
        return super.isHostileTo(other);
    }

    // ---- owner ----

    @Nullable
    public UUID getOwnerUUID() {
        return this.f_19804_.m_135370_(OWNER_UUID).orElse(null);
    }

    public void setOwner(@Nullable UUID owner) {
        this.f_19804_.m_135381_(OWNER_UUID, Optional.ofNullable(owner));
    }

    @Nullable
    public Player getOwner() {
        UUID owner = getOwnerUUID();
        return owner == null ? null : m_9236_().m_46003_(owner);
    }

    // ---- orders ----

    public OrderType getOrder() {
        return order;
    }

    public void setOrder(OrderType order) {
        this.order = order;
        if (order == OrderType.CEASE_FIRE) this.m_6710_(null);
        this.commanderGoalCooldown = 0;
    }

    public Vec3 getMoveToTarget() {
        return moveToTarget;
    }

    public void setMoveToTarget(Vec3 target) {
        this.moveToTarget = target;
    }

    public int getAttackTargetId() {
        return attackTargetId;
    }

    public void setAttackTargetId(int id) {
        this.attackTargetId = id;
    }

    public int getFormationIndex() {
        return formationIndex;
    }

    public void setFormationIndex(int index) {
        this.formationIndex = index;
    }

    /** Ticks left before the follow-commander order asks for a new path. */
    public int getCommanderGoalCooldown() {
        return commanderGoalCooldown;
    }

    /** Counts the cooldown down; true when it has run out (and restarts it). */
    public boolean tickCommanderGoalCooldown() {
        if (commanderGoalCooldown > 0) {
            commanderGoalCooldown--;
            return false;
        }
        commanderGoalCooldown = COMMANDER_GOAL_COOLDOWN;
        return true;
    }

    public void resetCommanderGoalCooldown() {
        this.commanderGoalCooldown = 0;
    }

    // ---- inventory ----

    /** Writes the worn and held equipment into the inventory's equipment slots. */
    public void syncEquipmentToInventory() {
        for (int i = 0; i < EQUIPMENT.length; i++) {
            inventory.items.set(i, this.m_6844_(EQUIPMENT[i]).m_41777_());
        }
    }

    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ITEM_HANDLER) return inventoryCap.cast();
        return super.getCapability(cap, side);
    }

    public <T> LazyOptional<T> getCapability(Capability<T> cap) {
        return getCapability(cap, null);
    }

    /** The unit's items; writes into an equipment slot also change what the unit wears. */
    private final class Inventory implements IItemHandlerModifiable {
        final NonNullList<ItemStack> items = NonNullList.m_122780_(EQUIPMENT.length + POCKET_SLOTS, ItemStack.f_41583_);

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            items.set(slot, stack);
            if (slot < EQUIPMENT.length) PmcUnitEntity.this.m_8061_(EQUIPMENT[slot], stack.m_41777_());
        }

        @Override
        public int getSlots() {
            return items.size();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return items.get(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (stack.m_41619_()) return ItemStack.f_41583_;
            ItemStack have = items.get(slot);
            int limit = Math.min(getSlotLimit(slot), stack.m_41741_());
            if (!have.m_41619_()) {
                if (!ItemStack.m_150942_(have, stack)) return stack;
                limit -= have.m_41613_();
            }
            if (limit <= 0) return stack;
            int moved = Math.min(limit, stack.m_41613_());
            if (!simulate) {
                ItemStack put = have.m_41619_() ? stack.m_41777_() : have.m_41777_();
                put.m_41764_(have.m_41619_() ? moved : have.m_41613_() + moved);
                setStackInSlot(slot, put);
            }
            ItemStack rest = stack.m_41777_();
            rest.m_41764_(stack.m_41613_() - moved);
            return rest.m_41613_() <= 0 ? ItemStack.f_41583_ : rest;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            ItemStack have = items.get(slot);
            if (amount <= 0 || have.m_41619_()) return ItemStack.f_41583_;
            int moved = Math.min(amount, have.m_41613_());
            ItemStack out = have.m_41777_();
            out.m_41764_(moved);
            if (!simulate) {
                ItemStack left = have.m_41777_();
                left.m_41764_(have.m_41613_() - moved);
                setStackInSlot(slot, left.m_41613_() <= 0 ? ItemStack.f_41583_ : left);
            }
            return out;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 64;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return true;
        }
    }

    // ---- save ----

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (getOwnerUUID() != null) tag.m_128362_("Owner", getOwnerUUID());
        tag.m_128359_("Order", order.name());
        tag.m_128347_("MoveX", moveToTarget.f_82479_);
        tag.m_128347_("MoveY", moveToTarget.f_82480_);
        tag.m_128347_("MoveZ", moveToTarget.f_82481_);
        tag.m_128405_("FormationIndex", formationIndex);
        ListTag pockets = new ListTag();
        for (int i = EQUIPMENT.length; i < inventory.items.size(); i++) {
            CompoundTag slot = new CompoundTag();
            slot.m_128405_("Slot", i);
            inventory.items.get(i).m_41739_(slot);
            pockets.add(slot);
        }
        tag.m_128365_("Pockets", pockets);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        setOwner(tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null);
        if (tag.m_128441_("Order")) {
            try {
                order = OrderType.valueOf(tag.m_128461_("Order"));
            } catch (IllegalArgumentException e) {
                order = OrderType.FOLLOW_COMMANDER;
            }
        }
        moveToTarget = new Vec3(tag.m_128459_("MoveX"), tag.m_128459_("MoveY"), tag.m_128459_("MoveZ"));
        formationIndex = tag.m_128451_("FormationIndex");
        ListTag pockets = tag.m_128437_("Pockets", 10);
        for (int i = 0; i < pockets.size(); i++) {
            CompoundTag slot = pockets.m_128728_(i);
            int at = slot.m_128451_("Slot");
            if (at >= EQUIPMENT.length && at < inventory.items.size()) inventory.items.set(at, ItemStack.m_41712_(slot));
        }
        syncEquipmentToInventory();
    }
}
