package com.ralreza.tacz_sewv.mixin;

import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the template name of a {@link TemplateStructurePiece}. */
@Mixin(TemplateStructurePiece.class)
public interface AccessorTemplateStructurePiece {

    /**
     * The prefixed accessor name avoids clashing with other methods on the target class.
     */
    @Accessor("templateName")
    String tacz_sewv$templateName();
}
