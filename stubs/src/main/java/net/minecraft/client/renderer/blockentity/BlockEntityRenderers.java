// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.blockentity.BlockEntityRenderers (not served by any registry).
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** The renderer made for each kind of block entity. */
public class BlockEntityRenderers {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS = new HashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRenderer<?>> RENDERERS = new HashMap<>();

    private BlockEntityRenderers() {}

    /** register(type, provider) */
    public static <T extends BlockEntity> void m_173590_(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
        RENDERERS.remove(type);
    }

    /** The renderer of a block entity's type (made on first use), or null when none is registered. */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> BlockEntityRenderer<T> rendererFor(T be) {
        BlockEntityRendererProvider<?> provider = PROVIDERS.get(be.m_58903_());
        if (provider == null) return null;
        return (BlockEntityRenderer<T>) RENDERERS.computeIfAbsent(be.m_58903_(), t -> provider.m_173570_(new BlockEntityRendererProvider.Context()));
    }
}
