// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.levelgen.structure.TemplateStructurePiece (not served by any registry).
package net.minecraft.world.level.levelgen.structure;

/** A structure piece built from a named template (the flat world generates none). */
public abstract class TemplateStructurePiece {
    /** templateName */
    protected final String templateName;

    protected TemplateStructurePiece(String templateName) {
        this.templateName = templateName;
    }
}
