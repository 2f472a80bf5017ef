package com.ralreza.tacz_sewv.entity.ai.support.mines;

import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.fob.FobSupport;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Decides whom a mine laid by one of our engineers should not hurt.
 *
 * <p>The test is {@link VehicleTargeting#isNonHostile} (or
 * {@link VehicleTargeting#isSplashProtected} for non-units) from the
 * perspective of the unit that laid the charge, with every passenger of a
 * non-living entity tested the same way.
 */
public final class MineFriends {

    /** Marks a mine laid by one of our engineers; stamped by {@link MineSpawner}. */
    public static final String TAG_LAID = "sewv:laid_mine";

    /** Mine → laying unit's UUID, stamped alongside {@link #TAG_LAID}. */
    public static final String TAG_LAYER = "sewv:mine_layer";

    /** How long a failed owner-perspective lookup is remembered before trying again. */
    private static final long RETRY_TICKS = 100L;

    /**
     * Owner → that owner's perspective unit. The reference is weak so this cache alone does not
     * keep a removed unit reachable.
     */
    private static final Map<UUID, WeakReference<PmcUnitEntity>> PERSPECTIVE = new HashMap<>();
    /**
     * Owner → game time of the last failed lookup. This keeps an owner with no perspective from
     * being looked up on every check.
     */
    private static final Map<UUID, Long> MISSED = new HashMap<>();

    private MineFriends() {}

    /**
     * Does the mine spare the detonating entity?
     *
     * <p>A mine not stamped {@link #TAG_LAID}, or without an owner, spares
     * nobody. A non-living entity is spared only if it has passengers and
     * every one of them is spared.
     *
     * <p>If the laying unit's perspective cannot be resolved, only the owning
     * player and units owned by the owner are spared.
     */
    public static boolean spares(Entity mine, Entity detonating) {
        // Outside a server level nothing is spared.
        if (!(mine.m_9236_() instanceof ServerLevel sl)) return false;
        if (!mine.getPersistentData().m_128471_(TAG_LAID)) return false;
        if (!(mine instanceof OwnableEntity ownable)) return false;
        UUID owner = ownable.m_21805_();
        if (owner == null) return false;

        if (detonating instanceof LivingEntity le) {
            return sparesLiving(sl, mine, owner, le);
        }
        // A vehicle is spared only if its whole passenger set is.
        if (detonating.m_20197_().isEmpty()) return false;
        for (Entity p : detonating.m_20197_()) {
            // One non-living passenger, or one passenger who is not spared, and the whole vehicle
            // is fair game.
            if (!(p instanceof LivingEntity le) || !sparesLiving(sl, mine, owner, le)) return false;
        }
        return true;
    }

    private static boolean sparesLiving(ServerLevel sl, Entity mine, UUID owner, LivingEntity target) {
        // The owner and the owner's own units are spared before any perspective lookup, so they
        // stay spared even when no perspective resolves.
        if (target instanceof Player p && owner.equals(p.m_20148_())) return true;
        if (target instanceof PmcUnitEntity u && owner.equals(u.getOwnerUUID())) return true;

        AbstractUnit from = perspective(sl, mine, owner);
        if (from == null) return false;

        // Units are judged by hostility; every other living entity is judged by splash protection.
        if (target instanceof AbstractUnit u) return VehicleTargeting.isNonHostile(from, u);

        return VehicleTargeting.isSplashProtected(from, target);
    }

    /**
     * The unit whose view decides friendliness: the laying engineer recorded
     * under {@link #TAG_LAYER} if he is still alive, otherwise the owner's
     * perspective from {@link FobSupport#ownerPerspective}, cached per owner.
     * Failed lookups are not retried for {@link #RETRY_TICKS} ticks.
     */
    @Nullable
    private static AbstractUnit perspective(ServerLevel sl, Entity mine, UUID owner) {
        if (mine.getPersistentData().m_128403_(TAG_LAYER)) {
            Entity layer = sl.m_8791_(mine.getPersistentData().m_128342_(TAG_LAYER));
            // The layer decides only while alive; otherwise the owner's perspective takes over.
            if (layer instanceof PmcUnitEntity u && u.m_6084_()) return u;
        }
        WeakReference<PmcUnitEntity> ref = PERSPECTIVE.get(owner);
        PmcUnitEntity cached = ref == null ? null : ref.get();
        // The cached unit is reused only while it is alive and in the same level as the mine.
        if (cached != null && cached.m_6084_() && cached.m_9236_() == sl) return cached;

        long now = sl.m_46467_();
        Long missed = MISSED.get(owner);
        // A miss at tick 1000 returns null through tick 1099; tick 1100 tries the lookup again.
        if (missed != null && now - missed < RETRY_TICKS) return null;

        if (FobSupport.ownerPerspective(sl, owner) instanceof PmcUnitEntity u) {
            PERSPECTIVE.put(owner, new WeakReference<>(u));
            // A success clears the miss, so a later failure opens a fresh window.
            MISSED.remove(owner);
            return u;
        }
        MISSED.put(owner, now);
        return null;
    }
}
