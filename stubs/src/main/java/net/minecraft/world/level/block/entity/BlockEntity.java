// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.entity.BlockEntity (not served by any registry).
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.registries.ForgeRegistries;

/** Data and behaviour kept at one block position, saved with NBT. */
public abstract class BlockEntity implements ICapabilityProvider {
    private final BlockEntityType<?> type;
    /** level */
    @Nullable protected Level f_58857_;
    /** worldPosition */
    protected final BlockPos f_58858_;
    /** remove */
    protected boolean f_58859_;
    private BlockState blockState;
    @Nullable private CompoundTag persistentData;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.blockState = state;
    }

    /** getType */
    public BlockEntityType<?> m_58903_() { return type; }

    /** getLevel, setLevel, hasLevel */
    @Nullable
    public Level m_58904_() { return f_58857_; }
    public void m_142339_(Level level) { this.f_58857_ = level; }
    public boolean m_58898_() { return f_58857_ != null; }

    /** getBlockPos, getBlockState */
    public BlockPos m_58899_() { return f_58858_; }
    public BlockState m_58900_() { return blockState; }

    /** setBlockState */
    public void m_155250_(BlockState state) { this.blockState = state; }

    /** setChanged */
    public void m_6596_() { }

    /** isRemoved, setRemoved, clearRemoved */
    public boolean m_58901_() { return f_58859_; }
    public void m_7651_() {
        this.f_58859_ = true;
        invalidateCaps();
    }
    public void m_6339_() { this.f_58859_ = false; }

    /** load */
    public void m_142466_(CompoundTag tag) {
        if (tag.m_128425_("ForgeData", 10)) persistentData = tag.m_128469_("ForgeData").m_6426_();
    }

    /** saveAdditional */
    protected void m_183515_(CompoundTag tag) {
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
    }

    /** saveWithoutMetadata */
    public final CompoundTag m_187482_() {
        CompoundTag t = new CompoundTag();
        m_183515_(t);
        return t;
    }

    /** saveWithFullMetadata: with id and position */
    public final CompoundTag m_187480_() {
        CompoundTag t = m_187482_();
        ResourceLocation id = ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(type);
        // An unregistered type only leaves out "id" in this stub; Minecraft throws instead.
        if (id != null) t.m_128359_("id", id.toString());
        t.m_128405_("x", f_58858_.m_123341_());
        t.m_128405_("y", f_58858_.m_123342_());
        t.m_128405_("z", f_58858_.m_123343_());
        return t;
    }

    /** getUpdatePacket */
    @Nullable
    public Packet<ClientGamePacketListener> m_58483_() { return null; }

    /** getUpdateTag */
    public CompoundTag m_5995_() { return new CompoundTag(); }

    /** getPersistentData (Forge) */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** onLoad (Forge): after the block entity joins a level */
    public void onLoad() { }

    /** onChunkUnloaded (Forge) */
    public void onChunkUnloaded() { }

    /** invalidateCaps, reviveCaps (Forge) */
    public void invalidateCaps() { }
    /**
     * Both capability hooks do nothing because this stub keeps no capabilities; Forge invalidates
     * and revives the attached ones.
     */
    public void reviveCaps() { }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // This is always empty because nothing can be attached, while Forge looks the capability
        // up among the attached providers.
        return LazyOptional.empty();
    }

    /** getRenderBoundingBox (Forge) */
    public AABB getRenderBoundingBox() { return new AABB(f_58858_); }
}
