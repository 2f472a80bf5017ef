// Stand-in for the Xaero minimap mod's HudMod (not served by any registry).
package xaero.common;

import xaero.hud.minimap.Minimap;

/** The minimap mod's instance ({@link #INSTANCE}, null until the mod is constructed) and its minimap. */
public abstract class HudMod {
    public static HudMod INSTANCE;

    private final Minimap minimap = new Minimap();

    protected HudMod() {
        INSTANCE = this;
    }

    public Minimap getMinimap() {
        return minimap;
    }
}
