package com.ralreza.tacz_sewv.mixin;

import com.ralreza.tacz_sewv.compat.fcp.FcpCompat;

import net.minecraftforge.fml.loading.LoadingModList;
import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/**
 * Soft-dependency plugin for the Frontline Combat Pack mixins. Their targets exist from FCP 2.0.0
 * on, the same floor as {@code FcpCompat.MIN_VERSION}; FcpCompat itself is not loaded here, so
 * no game class loads while mixins are being prepared.
 */
public final class FcpMixinPlugin extends AbstractSoftDepMixinPlugin {
    private static final DefaultArtifactVersion MIN_VERSION = new DefaultArtifactVersion("2.0.0");

    @Override protected String modId() { return FcpCompat.MODID; }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return super.shouldApplyMixin(targetClassName, mixinClassName) && supportedVersion();
    }

    private boolean supportedVersion() {
        ModFileInfo file = LoadingModList.get().getModFileById(modId());
        for (IModInfo info : file.getMods()) {
            if (info.getModId().equals(modId())) {
                return info.getVersion() != null && info.getVersion().compareTo(MIN_VERSION) >= 0;
            }
        }
        return false;
    }
}
