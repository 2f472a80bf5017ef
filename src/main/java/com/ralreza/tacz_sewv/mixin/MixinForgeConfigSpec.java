/*
 * Hooks the head of ForgeConfigSpec.setConfig so that ConfigKeyMigration rewrites the incoming
 * config before the spec reads any values from it.
 */
package com.ralreza.tacz_sewv.mixin;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.ralreza.tacz_sewv.config.ConfigKeyMigration;
import com.ralreza.tacz_sewv.config.SewvConfig;

import net.minecraftforge.common.ForgeConfigSpec;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Migrates renamed keys in a loaded config before {@link SewvConfig#SPEC} takes it over, via
 * {@link ConfigKeyMigration}.
 */
@Mixin(value = ForgeConfigSpec.class, remap = false)
public abstract class MixinForgeConfigSpec {

    @Inject(method = "setConfig", at = @At("HEAD"))
    private void tacz_sewv$migrateRenamedKeys(CommentedConfig config, CallbackInfo ci) {
        // The identity check against SPEC leaves every other spec's config untouched. A null
        // config is skipped since there is nothing to migrate.
        if ((Object) this == SewvConfig.SPEC && config != null) {
            ConfigKeyMigration.apply(config);
        }
    }
}
