package com.ralreza.tacz_sewv.mixin;

/** Soft-dependency plugin for mixins that target the {@code corpse} mod. */
public final class CorpseMixinPlugin extends AbstractSoftDepMixinPlugin {
    @Override
    protected String modId() {
        return "corpse";
    }
}
