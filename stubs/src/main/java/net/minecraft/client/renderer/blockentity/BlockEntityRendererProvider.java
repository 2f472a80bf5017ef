// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider (not served by any registry).
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

/** Makes a block entity renderer from the renderer context. */
@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    /** create */
    BlockEntityRenderer<T> m_173570_(Context context);

    class Context {
    }
}
