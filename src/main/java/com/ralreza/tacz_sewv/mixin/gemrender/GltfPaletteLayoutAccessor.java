package com.ralreza.tacz_sewv.mixin.gemrender;

import com.wf.gemrender.gltf.GltfPaletteLayout;
import com.wf.gemrender.gltf.NodeTable;

import java.util.List;
import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invokes the {@link GltfPaletteLayout} constructor directly, so a layout can be built
 * without going through {@code ofNodes}.
 */
@Mixin(value = GltfPaletteLayout.class, remap = false)
public interface GltfPaletteLayoutAccessor {

	@Invoker(value = "<init>", remap = false)
	static GltfPaletteLayout tacz_sewv$create(List nodes, Map nodeSlots, List skins, Map skinBlocks,
			int boneCount, NodeTable table) {
		// This line never runs, because Mixin replaces the body with a call to the constructor.
		throw new AssertionError();
	}
}
