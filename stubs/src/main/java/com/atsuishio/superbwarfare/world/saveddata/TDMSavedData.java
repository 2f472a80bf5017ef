// Stand-in for the SBW mod's TDMSavedData (not served by any registry).
package com.atsuishio.superbwarfare.world.saveddata;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.saveddata.SavedData;

/** Whether team-deathmatch mode is on in a level. */
public class TDMSavedData extends SavedData {

    public static final String NAME = "superbwarfare_tdm";
    public static final Companion Companion = new Companion();

    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("Enabled", enabled);
        return tag;
    }

    public static TDMSavedData load(CompoundTag tag) {
        TDMSavedData d = new TDMSavedData();
        d.enabled = tag.m_128471_("Enabled");
        return d;
    }

    /** Static access, in the shape the mod's callers use. */
    public static final class Companion {

        private Companion() {}

        public TDMSavedData get(ServerLevel level) {
            return level.m_8895_().m_164861_(TDMSavedData::load, TDMSavedData::new, NAME);
        }

        /** True when TDM is on in the entity's (server) level. */
        public boolean enabledTDM(Entity entity) {
            return entity.m_9236_() instanceof ServerLevel server && get(server).isEnabled();
        }
    }
}
