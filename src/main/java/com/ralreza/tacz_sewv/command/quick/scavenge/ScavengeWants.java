package com.ralreza.tacz_sewv.command.quick.scavenge;

import com.atsuishio.superbwarfare.data.gun.AmmoConsumer;
import com.atsuishio.superbwarfare.data.gun.GunData;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.support.EquipmentDeploy;
import com.ralreza.tacz_sewv.entity.ai.support.GrenadeSupport;
import com.ralreza.tacz_sewv.entity.ai.support.RoleKit;
import com.ralreza.tacz_sewv.entity.ai.support.SmallArmsSupport;
import com.ralreza.tacz_sewv.entity.ai.support.SupportRole;
import com.ralreza.tacz_sewv.entity.ai.support.mines.MineKinds;
import com.ralreza.tacz_sewv.fob.FobResupplySupport;
import com.ralreza.tacz_sewv.item.HandheldRadioItem;
import com.ralreza.tacz_sewv.spawn.TankSpawner;
import com.ralreza.tacz_sewv.util.WorldVehiclePools;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.registries.ForgeRegistries;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * What a scavenging unit is looking for: per item, how many more the unit will take, bounded by the
 * {@code scavenge_*} caps and what it already carries. Built once per pick.
 */
final class ScavengeWants {

    final PmcUnitEntity unit;
    final IItemHandlerModifiable inv;
    final PocketView pockets;
    private final FobResupplySupport.AmmoNeeds taczAmmo;
    private final List<AmmoConsumer> sbwAmmo = new ArrayList<>();
    private final int ammoStacks;
    private final List<String> towIds;
    private final List<String> mortarIds;
    /** Inventory slot of the first armor piece; the others follow by slot index. */
    private static final int FIRST_ARMOR_SLOT = 2;

    /**
     * Caps and vehicle id lists are read once here. A config change takes effect from the next
     * pick.
     */
    private ScavengeWants(ServerLevel level, PmcUnitEntity unit, IItemHandlerModifiable inv) {
        this.unit = unit;
        this.inv = inv;
        this.pockets = new PocketView(inv);
        this.ammoStacks = SewvConfig.SCAVENGE_AMMO_STACKS.get();
        this.taczAmmo = FobResupplySupport.ammoNeeds(unit, ammoStacks);
        // SBW ammo is only wanted for the guns the unit holds.
        addSbwAmmo(unit.m_21205_());
        addSbwAmmo(unit.m_21206_());
        WorldVehiclePools pools = WorldVehiclePools.get(level);
        this.towIds = pools.list(TankSpawner.TankFaction.PMC, WorldVehiclePools.Category.TOW);
        this.mortarIds = pools.list(TankSpawner.TankFaction.PMC, WorldVehiclePools.Category.MORTAR);
    }

    /** Null for a unit with no inventory — nowhere to put anything. */
    @Nullable
    static ScavengeWants of(ServerLevel level, PmcUnitEntity unit) {
        // Move held equipment into the inventory so the counts see it.
        unit.syncEquipmentToInventory();
        IItemHandlerModifiable inv = RoleKit.inventory(unit);
        return inv == null ? null : new ScavengeWants(level, unit, inv);
    }

    private void addSbwAmmo(ItemStack hand) {
        // Empty hand or no usable gun: nothing to add.
        GunData gun = SmallArmsSupport.usableGun(hand);
        if (gun == null) {
            return;
        }
        // Any failure while reading the consumer just leaves this gun's ammo out of the wants.
        try {
            AmmoConsumer consumer = gun.selectedAmmoConsumer();
            if (consumer != null) {
                sbwAmmo.add(consumer);
            }
        } catch (Throwable ignored) {
            // Unreadable consumer: this gun's ammo simply isn't wanted.
        }
    }

    boolean pocketsFull() {
        return pockets.full();
    }

    /** How many of {@code stack} the unit will take under {@code stage}; zero when none. */
    int wanted(ScavengeStage stage, ItemStack stack) {
        if (stack.m_41619_()) {
            return 0;
        }
        return switch (stage) {
            case AMMO -> ammoWanted(stack);
            // The mine test comes first, so a stack that is a mine counts only against the mine
            // cap.
            case EMPLACEMENT -> isMine(stack) ? mineRoom()
                    : isDeployable(stack) ? emplacementRoom() : 0;
            case UTILITY -> {
                Utility u = Utility.of(stack);
                // Counts the whole inventory, including held items synced in by of(). Example: a
                // cap of 4 with 3 carried leaves room for 1.
                yield u == null ? 0 : ScavengeRules.remaining(u.cap(), count(s -> Utility.of(s) == u));
            }
            case ARMOR -> armorWanted(stack);
        };
    }

    /** One when armor scavenging is on and the piece is armor that beats what's worn in its slot. */
    private int armorWanted(ItemStack stack) {
        if (!SewvConfig.SCAVENGE_ARMOR.get()) {
            return 0;
        }
        EquipmentSlot slot = ScavengeItems.armorSlot(stack);
        if (slot == null || slot.m_20743_() != EquipmentSlot.Type.ARMOR) {
            return 0;
        }
        // At most one per piece. With nothing worn, worn() returns the empty stack, and the
        // decision rests on beats.
        return ScavengeItems.beats(stack, worn(slot)) ? 1 : 0;
    }

    /** What the unit wears in {@code slot}, or empty when the inventory has no such slot. */
    ItemStack worn(EquipmentSlot slot) {
        // The slot index from m_20749_ is offset from FIRST_ARMOR_SLOT. Example: index 1 maps to
        // inventory slot 3.
        int index = FIRST_ARMOR_SLOT + slot.m_20749_();
        return index < inv.getSlots() ? inv.getStackInSlot(index) : ItemStack.f_41583_;
    }

    /** Puts {@code piece} into its armor slot and returns a copy of what was there; returns
     *  {@code piece} itself when it has no slot to go in. */
    ItemStack wear(ItemStack piece) {
        EquipmentSlot slot = ScavengeItems.armorSlot(piece);
        if (slot == null) {
            return piece;
        }
        int index = FIRST_ARMOR_SLOT + slot.m_20749_();
        if (index >= inv.getSlots()) {
            return piece;
        }
        // A copy is taken before the overwrite, so the returned stack stays independent of the
        // slot.
        ItemStack old = inv.getStackInSlot(index).m_41777_();
        // piece goes in as given, so the caller should not keep using that stack.
        inv.setStackInSlot(index, piece);
        return old;
    }

    // -- ammo ---------------------------------------------------------------------------------

    private int ammoWanted(ItemStack stack) {
        // TACZ needs take precedence. SBW consumers are consulted only when TACZ wants none of the
        // stack.
        int tacz = taczAmmo.wanted(stack);
        if (tacz > 0) {
            return tacz;
        }
        for (AmmoConsumer consumer : sbwAmmo) {
            if (!consumer.isAmmoItem(stack)) {
                continue;
            }
            // Only the pockets are counted here, unlike the caps, which count the whole inventory.
            int have = countPockets(consumer::isAmmoItem);
            // Up to `ammoStacks` full stacks in the pockets.
            return Math.max(0, ammoStacks * stack.m_41741_() - have);
        }
        return 0;
    }

    // -- emplacement & mines --------------------------------------------------------------------

    int emplacementRoom() {
        return ScavengeRules.remaining(SewvConfig.SCAVENGE_EMPLACEMENT_CAP.get(), count(this::isDeployable));
    }

    int mineRoom() {
        return ScavengeRules.remaining(SewvConfig.SCAVENGE_MINE_CAP.get(), count(ScavengeWants::isMine));
    }

    /** Resolvable by {@link EquipmentDeploy#resolve}, so "wanted" means the unit can deploy it. */
    boolean isDeployable(ItemStack stack) {
        return EquipmentDeploy.resolve(stack, 0, towIds, mortarIds) != null;
    }

    static boolean isMine(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id != null && MineKinds.all().containsKey(id);
    }

    // -- counts -------------------------------------------------------------------------------

    private int count(Predicate<ItemStack> test) {
        int n = 0;
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack s = inv.getStackInSlot(i);
            if (!s.m_41619_() && test.test(s)) {
                // Counts items, not stacks. Two stacks of 5 give 10.
                n += s.m_41613_();
            }
        }
        return n;
    }

    private int countPockets(Predicate<ItemStack> test) {
        int n = 0;
        for (int i = 0; i < pockets.getSlots(); i++) {
            ItemStack s = pockets.getStackInSlot(i);
            if (!s.m_41619_() && test.test(s)) {
                n += s.m_41613_();
            }
        }
        return n;
    }

    /** The carried-kit categories the UTILITY stage recognises, each with its own cap. */
    enum Utility {
        GRENADE,
        MEDKIT,
        SHOVEL,
        REPAIR_TOOL,
        RADIO;

        int cap() {
            return switch (this) {
                case GRENADE -> SewvConfig.SCAVENGE_GRENADE_CAP.get();
                case MEDKIT -> SewvConfig.SCAVENGE_MEDKIT_CAP.get();
                case SHOVEL -> SewvConfig.SCAVENGE_SHOVEL_CAP.get();
                case REPAIR_TOOL -> SewvConfig.SCAVENGE_REPAIR_TOOL_CAP.get();
                case RADIO -> SewvConfig.SCAVENGE_RADIO_CAP.get();
            };
        }

        /** The first category the stack belongs to, or null. */
        @Nullable
        static Utility of(ItemStack stack) {
            if (stack.m_41619_()) {
                return null;
            }
            if (GrenadeSupport.isGrenadeItem(stack)) {
                return GRENADE;
            }
            if (SupportRole.isMedicalKit(stack)) {
                return MEDKIT;
            }
            if (SupportRole.isShovel(stack)) {
                return SHOVEL;
            }
            if (SupportRole.isRepairTool(stack)) {
                return REPAIR_TOOL;
            }
            if (HandheldRadioItem.isRadio(stack)) {
                return RADIO;
            }
            return null;
        }
    }
}
