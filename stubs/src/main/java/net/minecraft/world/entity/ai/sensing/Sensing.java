// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.sensing.Sensing (not served by any registry).
package net.minecraft.world.entity.ai.sensing;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** A mob's line-of-sight answers, cached for one tick. */
public class Sensing {
    private final Mob mob;
    private final IntSet seen = new IntOpenHashSet();
    private final IntSet unseen = new IntOpenHashSet();

    public Sensing(Mob mob) { this.mob = mob; }

    /** tick: forget last tick's answers */
    public void m_26789_() {
        seen.clear();
        unseen.clear();
    }

    /** hasLineOfSight(entity) */
    public boolean m_148306_(Entity e) {
        int id = e.m_19879_();
        if (seen.contains(id)) return true;
        if (unseen.contains(id)) return false;
        boolean sees = mob.m_142582_(e);
        (sees ? seen : unseen).add(id);
        return sees;
    }
}
