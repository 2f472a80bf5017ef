package com.ralreza.tacz_sewv.item;

import com.ralreza.tacz_sewv.block.ZoneBeaconBlockEntity;
import com.ralreza.tacz_sewv.init.ModItems;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Signal Relay: binds several {@link ZoneBeaconBlockEntity} computers to one
 * item. Using the item on a zone beacon toggles that beacon's binding.
 *
 * <p>Storage is {@code {Dim, Pos}} entries in the stack's {@code SignalRadars}
 * tag. Resolution is staleness-tolerant: the binding survives an unloaded
 * chunk and is pruned only when the server can see the chunk and the beacon
 * is gone.
 */
public class SignalRelayItem extends Item {

    /** Upper bound on simultaneously bound computers. */
    public static final int MAX_BINDINGS = 8;

    private static final String TAG = "SignalRadars";

    public SignalRelayItem() {
        // Unstackable, so each relay carries its own binding list in its tag.
        super(new Item.Properties().m_41487_(1));
    }

    /** One binding: the dimension registry id + the computer's position. */
    public record Binding(String dimension, BlockPos pos) {
    }

    /** All current bindings, in insertion order. */
    public static List<Binding> bindings(ItemStack stack) {
        List<Binding> out = new ArrayList<>();
        if (stack.m_41783_() == null) return out;
        // Type 10 selects compound entries; if the key holds some other list type, this yields no
        // bindings.
        for (Tag t : stack.m_41783_().m_128437_(TAG, 10)) {
            CompoundTag c = (CompoundTag) t;
            // Pos is the packed long written by write(); the two must stay symmetric.
            out.add(new Binding(c.m_128461_("Dim"), BlockPos.m_122022_(c.m_128454_("Pos"))));
        }
        return out;
    }

    private static void write(ItemStack stack, List<Binding> list) {
        ListTag tag = new ListTag();
        for (Binding b : list) {
            CompoundTag c = new CompoundTag();
            c.m_128359_("Dim", b.dimension());
            c.m_128356_("Pos", b.pos().m_121878_());
            tag.add(c);
        }
        // Replaces the whole list, so order and removals take effect as given.
        stack.m_41784_().m_128365_(TAG, tag);
    }

    /** The bound relay in the player's offhand (preferred) or main inventory. */
    public static ItemStack findBound(Player player) {
        // The offhand wins. Relays with no bindings are skipped, so an empty relay never shadows a
        // bound one.
        if (isBound(player.m_21206_())) return player.m_21206_();
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (isBound(stack)) return stack;
        }
        return ItemStack.f_41583_;
    }

    private static boolean isBound(ItemStack stack) {
        return stack.m_150930_(ModItems.SIGNAL_RELAY.get())
                && stack.m_41783_() != null
                && !stack.m_41783_().m_128437_(TAG, 10).isEmpty();
    }

    /**
     * Live {@link ZoneBeaconBlockEntity} handles for the bound computers.
     * Drops bindings only when their chunk is loaded yet the beacon is gone;
     * an unloaded chunk or unknown dimension keeps the binding.
     */
    public static List<ZoneBeaconBlockEntity> resolve(ServerPlayer player, ItemStack stack) {
        List<ZoneBeaconBlockEntity> out = new ArrayList<>();
        List<Binding> keep = new ArrayList<>();
        for (Binding b : bindings(stack)) {
            // A malformed id parses to null and is then treated like an unknown dimension, so the
            // binding is kept.
            ResourceLocation dim = ResourceLocation.m_135820_(b.dimension());
            ServerLevel level = dim == null ? null
                    : player.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dim));
            // The loaded check stops resolve from loading chunks. It also keeps a binding alive
            // while its beacon is out of view.
            if (level == null || !level.m_46749_(b.pos())) {
                keep.add(b); // unknown dim / unloaded chunk: keep the binding
                continue;
            }
            if (level.m_7702_(b.pos()) instanceof ZoneBeaconBlockEntity be) {
                keep.add(b);
                out.add(be);
            }
            // else: loaded but no beacon → destroyed → drop
        }
        // keep is an ordered subset of the stored list, so a size difference means something was
        // dropped. The tag is rewritten only then.
        if (keep.size() != bindings(stack).size()) {
            write(stack, keep);
        }
        return out;
    }

    @Override
    public InteractionResult onItemUseFirst(ItemStack unused, UseOnContext ctx) {
        Level level = ctx.m_43725_();
        // This runs before the block's own use, so clicking a beacon toggles the binding. Other
        // blocks pass through untouched.
        if (!(level.m_7702_(ctx.m_8083_()) instanceof ZoneBeaconBlockEntity be)) {
            return InteractionResult.PASS;
        }
        // The client only reports success; the binding changes server-side.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        Player player = ctx.m_43723_();
        if (player == null) return InteractionResult.PASS;
        if (!be.mayEdit(player)) {
            player.m_5661_(Component.m_237115_("message.tacz_sewv.zone_beacon.not_owner")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }

        ItemStack stack = ctx.m_43722_();
        List<Binding> list = bindings(stack);
        // m_7949_ stores an immutable copy of the position. Record equality on the dimension
        // string and pos is what lets remove() find an existing binding.
        Binding here = new Binding(level.m_46472_().m_135782_().toString(), ctx.m_8083_().m_7949_());
        String msg;
        // Clicking an already-bound beacon unbinds it, even when the list is full.
        if (list.remove(here)) {
            msg = "message.tacz_sewv.signal_relay.unbound";
        } else {
            // The limit only blocks new bindings.
            if (list.size() >= MAX_BINDINGS) {
                player.m_5661_(Component.m_237110_("message.tacz_sewv.signal_relay.full", MAX_BINDINGS)
                        .m_130940_(ChatFormatting.RED), true);
                return InteractionResult.FAIL;
            }
            list.add(here);
            msg = "message.tacz_sewv.signal_relay.bound";
        }
        write(stack, list);
        player.m_5661_(Component.m_237110_(msg, list.size(), MAX_BINDINGS)
                .m_130940_(ChatFormatting.GREEN), true);
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.tacz_sewv.signal_relay.desc").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("item.tacz_sewv.signal_relay.bindings",
                bindings(stack).size(), MAX_BINDINGS).m_130940_(ChatFormatting.DARK_AQUA));
    }
}
