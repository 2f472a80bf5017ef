// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.player.Player (not served by any registry).
package net.minecraft.world.entity.player;

import java.util.OptionalInt;
import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/** A player: profile, inventory (hands and armour live in it), abilities, open menu. */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    /** containerMenu: the open menu (null when none is open) */
    @Nullable public AbstractContainerMenu f_36096_;

    /**
     * The game also gives every player an inventory menu and makes it the open menu, so there the
     * open menu is never null. This stub leaves it null.
     */
    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        this.uuid = profile.getId();
        this.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0f);
    }

    /** getGameProfile */
    public GameProfile m_36316_() { return gameProfile; }

    /** getInventory */
    public Inventory m_150109_() { return inventory; }

    /** getAbilities */
    public Abilities m_150110_() { return abilities; }

    @Override
    public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }

    @Override
    public String m_6302_() { return gameProfile.getName(); }

    /** isCreative */
    public abstract boolean m_7500_();

    @Override
    public abstract boolean m_5833_();

    /** canBeSeenAsEnemy: not while invulnerable by abilities (creative, spectator) */
    @Override
    public boolean m_142066_() { return !abilities.f_35934_ && super.m_142066_(); }

    /**
     * interactOn(entity, hand): Forge's EntityInteract first (canceled: its result), then the
     * entity's own interaction, then, when that passed, the held stack used on a living entity.
     */
    public InteractionResult m_36157_(Entity entity, InteractionHand hand) {
        var event = new PlayerInteractEvent.EntityInteract(this, hand, entity);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        // There is no spectator branch here and no creative restoring of the held stack's count,
        // though the game's player applies both around this call.
        InteractionResult result = entity.m_6096_(this, hand);
        if (result.m_19077_()) return result;
        ItemStack stack = m_21120_(hand);
        if (!stack.m_41619_() && entity instanceof LivingEntity living) {
            InteractionResult used = stack.m_41720_().m_6880_(stack, this, living, hand);
            if (used.m_19077_()) {
                if (stack.m_41619_() && !abilities.f_35937_) m_21008_(hand, ItemStack.f_41583_);
                return used;
            }
        }
        return InteractionResult.PASS;
    }

    /** displayClientMessage(message, actionBar) */
    public void m_5661_(Component message, boolean actionBar) { }

    /** openMenu(provider) */
    public OptionalInt m_5893_(@Nullable MenuProvider provider) { return OptionalInt.empty(); }

    /** closeContainer */
    public void m_6915_() { this.f_36096_ = null; }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.m_20749_());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (stack == null) stack = ItemStack.f_41583_;
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.m_20749_(), stack);
        }
    }

    @Override
    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) {
        // Damage that scales with difficulty is not adjusted here. The game adjusts it and also
        // refuses any such damage that is reduced to zero.
        if (abilities.f_35934_ && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_)) return false;
        return super.m_6469_(source, amount);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        ListTag items = new ListTag();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack s = inventory.m_8020_(i);
            if (s.m_41619_()) continue;
            CompoundTag t = new CompoundTag();
            // Slots keep their container indices, armour 36-39 and offhand 40. The game writes
            // these as 100-103 and 150.
            t.m_128344_("Slot", (byte) i);
            items.add(s.m_41739_(t));
        }
        tag.m_128365_("Inventory", items);
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.m_6211_();
        ListTag items = tag.m_128437_("Inventory", 10);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag t = items.m_128728_(i);
            inventory.m_6836_(t.m_128445_("Slot") & 255, ItemStack.m_41712_(t));
        }
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
    }
}
