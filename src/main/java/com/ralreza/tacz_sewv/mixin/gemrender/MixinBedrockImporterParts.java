package com.ralreza.tacz_sewv.mixin.gemrender;

import com.ralreza.tacz_sewv.TaczSewv;
import com.ralreza.tacz_sewv.config.PerfFlags;
import com.wf.gemrender.bedrock.BedrockImporter;
import com.wf.gemrender.gltf.GltfPaletteLayout;
import com.wf.gemrender.gltf.NodeTable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * In {@code loadParts}, replaces {@link GltfPaletteLayout#ofNodes(NodeTable)} with a layout built
 * through {@link GltfPaletteLayoutAccessor#tacz_sewv$create} when the parts model has more bones
 * than the palette holds and the lift is enabled. The first such use is logged once.
 */
@Mixin(value = BedrockImporter.class, remap = false)
public abstract class MixinBedrockImporterParts {

    /** Bone count above which the parts layout is built directly. */
    private static final int VERTEX_PALETTE_SLOTS = 256;

    /**
     * The compare-and-set keeps the message to one log line, even if several threads load parts at
     * once.
     */
    private static final AtomicBoolean LOGGED = new AtomicBoolean();

    /**
     * With require = 0, a loadParts that no longer calls ofNodes is left alone and loading still
     * works.
     */
    @Redirect(
            method = {"loadParts*"},
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/wf/gemrender/gltf/GltfPaletteLayout;ofNodes(Lcom/wf/gemrender/gltf/NodeTable;)Lcom/wf/gemrender/gltf/GltfPaletteLayout;",
                    remap = false
            ),
            remap = false,
            require = 0
    )
    private static GltfPaletteLayout tacz_sewv$partsLayout(NodeTable table) {
        // With 256 bones or fewer, or with the flag off, the original ofNodes layout is used. For
        // example, 300 bones with the flag on takes the direct path.
        if (table.nodeCount() > VERTEX_PALETTE_SLOTS && PerfFlags.gemrenderPartsPaletteLift()) {
            if (LOGGED.compareAndSet(false, true)) {
                TaczSewv.LOGGER.info(
                        "[sewv] GemRender parts bone cap lifted ({} bones)",
                        table.nodeCount());
            }
            // The node, slot, skin and block collections are passed empty, and only the bone count
            // and the table carry data.
            return GltfPaletteLayoutAccessor.tacz_sewv$create(
                    List.of(), Map.of(), List.of(), Map.of(), table.nodeCount(), table);
        }
        return GltfPaletteLayout.ofNodes(table);
    }
}
