// Stand-in for the SBW mod's SpritePixelHelper (not served by any registry).
package com.atsuishio.superbwarfare.tools;

import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

/** Dog-tag icons: one texture id per pixel grid. */
public class SpritePixelHelper {

    /**
     * The texture id for a dog tag's pixel grid (rows of palette indices); equal grids under the
     * same path give the same id.
     */
    public ResourceLocation getDogTagIcon(List<List<Short>> grid, String path) {
        int hash = 1;
        for (List<Short> row : grid) hash = 31 * hash + row.hashCode();
        String clean = path.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_./-]", "_");
        return new ResourceLocation("superbwarfare", "dog_tag/" + clean + "_" + Integer.toHexString(hash));
    }
}
