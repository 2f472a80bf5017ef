package com.ralreza.tacz_sewv.mixin;

/** Soft-dependency plugin for the mixins that target Xaero's World Map. */
public final class XaeroWorldMapMixinPlugin extends AbstractSoftDepMixinPlugin {
    @Override protected String modId() { return "xaeroworldmap"; }
}
