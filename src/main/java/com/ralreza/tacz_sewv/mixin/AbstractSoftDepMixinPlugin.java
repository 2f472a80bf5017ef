package com.ralreza.tacz_sewv.mixin;

import java.util.List;
import java.util.Set;

import net.minecraftforge.fml.loading.LoadingModList;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Base of the mixin plugins for soft dependencies: the config's mixins apply only when one of
 * {@link #modIds()} is present. Presence comes from the loader's mod list, since {@code ModList}
 * is not built yet when mixin plugins run.
 */
public abstract class AbstractSoftDepMixinPlugin implements IMixinConfigPlugin {

    /** Decided once, on the first mixin asked about. */
    private Boolean present;

    /** The mod the config's mixins target. */
    protected abstract String modId();

    /** Mods any one of which satisfies the plugin; by default just {@link #modId()}. */
    protected List<String> modIds() {
        return List.of(modId());
    }

    private boolean present() {
        if (present == null) {
            LoadingModList mods = LoadingModList.get();
            boolean any = false;
            if (mods != null) {
                for (String id : modIds()) {
                    if (mods.getModFileById(id) != null) { any = true; break; }
                }
            }
            present = any;
        }
        return present;
    }

    @Override
    public void onLoad(String mixinPackage) {}

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return present();
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
}
