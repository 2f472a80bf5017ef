// Stand-in for Forge 1.20.1 net.minecraftforge.client.settings.KeyConflictContext (not served by any registry).
package net.minecraftforge.client.settings;

import net.minecraft.client.Minecraft;

/** UNIVERSAL: always; GUI: while a screen is open; IN_GAME: while none is. */
public enum KeyConflictContext implements IKeyConflictContext {
    UNIVERSAL {
        @Override
        public boolean isActive() { return true; }
    },
    GUI {
        @Override
        public boolean isActive() { return Minecraft.m_91087_().f_91080_ != null; }
    },
    IN_GAME {
        @Override
        public boolean isActive() { return !GUI.isActive(); }
    }
}
