package com.ralreza.tacz_sewv.mixin;

import java.util.List;

/**
 * Soft-dependency plugin for the Xaero minimap mixins; either Xaero's
 * Minimap or Xaero's Better PVP satisfies it.
 */
public final class XaeroMinimapMixinPlugin extends AbstractSoftDepMixinPlugin {
    @Override protected String modId() { return "xaerominimap"; }
    /**
     * The list form names both mod ids, and either one being present satisfies the plugin.
     */
    @Override protected List<String> modIds() {
        return List.of("xaerominimap", "xaerobetterpvp");
    }
}
