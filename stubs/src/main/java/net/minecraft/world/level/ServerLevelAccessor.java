// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.ServerLevelAccessor (not served by any registry).
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

/** A level accessor on the server side. */
public interface ServerLevelAccessor extends LevelAccessor {
    /** getLevel */
    ServerLevel m_6018_();
}
