package com.ralreza.tacz_sewv.mixin;

/** Soft-dependency plugin for mixins that target the {@code minecolonies} mod. */
public final class MineColoniesMixinPlugin extends AbstractSoftDepMixinPlugin {
    @Override
    protected String modId() {
        return "minecolonies";
    }
}
