// Stand-in for Forge 1.20.1 net.minecraftforge.forgespi.language.IModInfo (not served by any registry).
package net.minecraftforge.forgespi.language;

import org.apache.maven.artifact.versioning.ArtifactVersion;

public interface IModInfo {
    String getModId();

    String getDisplayName();

    ArtifactVersion getVersion();
}
