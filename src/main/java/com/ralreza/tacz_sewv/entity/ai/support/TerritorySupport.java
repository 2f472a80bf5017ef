package com.ralreza.tacz_sewv.entity.ai.support;

import com.ralreza.tacz_sewv.bridge.ITerritoryPost;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Territory posts: a posted unit returns to its post's centre and holds there, with hysteresis
 * so it does not twitch on the edge, and leaves the walk to fight contact near the post.
 */
public final class TerritorySupport {
    /** Persistent key of the post's centre (a packed block position). */
    static final String CENTRE = "sewv:territory_post";
    /** Holding starts within this distance of the centre ... */
    static final double ARRIVE = 4.0;
    /** ... and ends beyond this one. */
    static final double LEAVE = 8.0;
    /** Contact is fought instead of walking back while within this distance of the centre. */
    static final double LEASH = 48.0;

    private TerritorySupport() {}

    /** Posts the unit at {@code centre}: it walks there and holds it (TerritoryPostGoal). */
    public static void assign(PmcUnitEntity unit, BlockPos centre) {
        unit.getPersistentData().m_128356_(CENTRE, centre.m_121878_());
        ((ITerritoryPost) unit).sewv$setTerritoryPost(true);
    }

    /** Releases the unit from its post; true when it had one. */
    public static boolean release(PmcUnitEntity unit) {
        ITerritoryPost post = (ITerritoryPost) unit;
        boolean had = post.sewv$hasTerritoryPost();
        post.sewv$setTerritoryPost(false);
        unit.getPersistentData().m_128473_(CENTRE);
        return had;
    }

    /** Marks the post reached on arrival and unreached once the unit is pushed off it. */
    public static void noteArrival(PmcUnitEntity unit, ITerritoryPost post) {
        double d = distSqToCentre(post, unit);
        boolean reached = d <= ARRIVE * ARRIVE || post.sewv$hasReachedTerritoryPost() && d <= LEAVE * LEAVE;
        if (reached != post.sewv$hasReachedTerritoryPost()) post.sewv$setTerritoryReached(reached);
    }

    /** Hysteresis: holding goes on to {@link #LEAVE}, a walk goes on down to {@link #ARRIVE}. */
    public static boolean nextHolding(boolean holding, double distSq) {
        return distSq <= (holding ? LEAVE * LEAVE : ARRIVE * ARRIVE);
    }

    public static double distSqToCentre(ITerritoryPost post, PmcUnitEntity unit) {
        double dx = centreX(post) - unit.m_20185_(), dz = centreZ(post) - unit.m_20189_();
        return dx * dx + dz * dz;
    }

    /** A live target near the post comes first; beyond the leash the unit walks back anyway. */
    public static boolean yieldsToContact(PmcUnitEntity unit, ITerritoryPost post) {
        LivingEntity t = unit.m_5448_();
        return t != null && t.m_6084_() && distSqToCentre(post, unit) <= LEASH * LEASH;
    }

    public static double centreX(ITerritoryPost post) {
        return centre(post)[0];
    }

    public static double centreZ(ITerritoryPost post) {
        return centre(post)[1];
    }

    /** Block-centre coordinates of the stored post; a post without one is where its unit stands. */
    private static double[] centre(ITerritoryPost post) {
        Entity e = (Entity) post;
        CompoundTag data = e.getPersistentData();
        if (!data.m_128441_(CENTRE)) return new double[] {e.m_20185_(), e.m_20189_()};
        BlockPos c = BlockPos.m_122022_(data.m_128454_(CENTRE));
        return new double[] {c.m_123341_() + 0.5, c.m_123343_() + 0.5};
    }
}
