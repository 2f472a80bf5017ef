package com.ralreza.tacz_sewv.mixin;

/**
 * Soft-dependency plugin for the mixins that need xx_tripod_invasion.
 */
public final class TripodMixinPlugin extends AbstractSoftDepMixinPlugin {
    /**
     * Mixins under this plugin apply only when this mod id is present.
     */
    @Override protected String modId() { return "xx_tripod_invasion"; }
}
