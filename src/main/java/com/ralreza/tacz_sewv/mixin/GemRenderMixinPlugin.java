package com.ralreza.tacz_sewv.mixin;

/** Soft-dependency plugin for mixins that target the {@code gemrender} mod. */
public final class GemRenderMixinPlugin extends AbstractSoftDepMixinPlugin {
    @Override
    protected String modId() {
        return "gemrender";
    }
}
