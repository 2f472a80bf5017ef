package com.ralreza.tacz_sewv.entity.ai.support.mines;

import com.atsuishio.superbwarfare.entity.projectile.EDDEntity;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

import org.slf4j.Logger;

/**
 * Puts mine entities into the world on behalf of an engineer: creates the
 * entity from its registered type, sets its owner, stamps our tags and
 * spawns it.
 */
public final class MineSpawner {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Cached {@code setOwnerUUID(UUID)} per mine class, or {@link #NONE}. */
    private static final Map<Class<?>, Method> OWNER_SETTERS = new ConcurrentHashMap<>();
    /**
     * A sentinel rather than null, because ConcurrentHashMap cannot hold null values. Caching it
     * lets a class with no setter skip the reflective lookup after the first try.
     */
    private static final Method NONE;
    static {
        try {
            // Object.hashCode always exists, so this lookup cannot fail.
            NONE = Object.class.getMethod("hashCode");       // any method: the "no such" sentinel
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e); // unreachable
        }
    }

    private MineSpawner() {}

    /**
     * Lay one charge on the ground.
     *
     * @param feet   the block position the charge stands in
     * @param yaw    facing for the charge
     * @return whether a charge went in
     */
    public static boolean ground(ServerLevel level, MineKinds.Kind kind, BlockPos feet, float yaw,
                                 PmcUnitEntity engineer, UUID owner) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(kind.entity());
        // An entity id that is not registered lays nothing.
        if (type == null) return false;

        Entity mine = type.m_20615_(level);
        if (mine == null) return false;

        Vec3 at = Vec3.m_82539_(feet);
        mine.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0.0F);
        mine.m_146922_(yaw);
        mine.m_20256_(Vec3.f_82478_);

        return finish(level, mine, engineer, owner);
    }

    /**
     * Stick one EDD to a wall. The kind's entity type must be an EDD;
     * otherwise the kind is skipped with a warning.
     */
    public static boolean wall(ServerLevel level, MineKinds.Kind kind, BlockPos pos, Direction face,
                               PmcUnitEntity engineer, UUID owner) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(kind.entity());
        if (type == null) return false;
        EDDEntity edd;
        try {
            @SuppressWarnings("unchecked")
            EntityType<? extends EDDEntity> eddType = (EntityType<? extends EDDEntity>) type;
            if (!(type.m_20615_(level) instanceof EDDEntity)) throw new ClassCastException();
            // Any ClassCastException while building the EDD counts as a kind that is not an EDD.
            edd = new EDDEntity((EntityType) eddType, engineer, level, pos, face, 0);
        } catch (ClassCastException e) {
            LOGGER.warn("[sewv] Mine kind {} is a wall mine but {} is not an EDD - skipped", kind.item(), kind.entity());
            return false;
        }
        // SBW's own survival check for the placed EDD.
        if (!edd.m_7088_()) return false;

        return finish(level, edd, engineer, owner);
    }

    /**
     * Builds the EDD {@link #wall} would place and asks SBW's own check
     * whether it would survive there, without spawning or tagging it.
     */
    public static boolean wallSurvives(ServerLevel level, MineKinds.Kind kind, BlockPos pos, Direction face,
                                       PmcUnitEntity engineer) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(kind.entity());
        if (type == null) return false;
        try {
            @SuppressWarnings("unchecked")
            EntityType<? extends EDDEntity> eddType = (EntityType<? extends EDDEntity>) type;
            if (!(type.m_20615_(level) instanceof EDDEntity)) return false;
            // Built only to probe; it is never added to the level or tagged.
            return new EDDEntity((EntityType) eddType, engineer, level, pos, face, 0).m_7088_();
        } catch (ClassCastException e) {
            return false;
        }
    }

    private static boolean finish(ServerLevel level, Entity mine, PmcUnitEntity engineer, UUID owner) {
        // A mine without an owner would hit friendlies, so it is not laid.
        if (!setOwner(mine, owner)) {
            LOGGER.warn("[sewv] {} has no setOwnerUUID(UUID) - a mine nobody owns would hit friendlies, skipped",
                    ForgeRegistries.ENTITY_TYPES.getKey(mine.m_6095_()));
            return false;
        }
        // Tags read back by MineFriends when the mine decides whom to spare.
        mine.getPersistentData().m_128379_(MineFriends.TAG_LAID, true);
        // Both tags are written before the mine enters the level, so it is never in the world
        // without them.
        mine.getPersistentData().m_128362_(MineFriends.TAG_LAYER, engineer.m_20148_());
        // If the level refuses the entity, nothing counts as laid and the engineer does not swing.
        if (!level.m_7967_(mine)) return false;

        // The arm swing plays only after a successful spawn.
        engineer.m_21011_(InteractionHand.MAIN_HAND, true);
        return true;
    }

    private static boolean setOwner(Entity mine, UUID owner) {
        // Keyed by the concrete class, so each mine class is searched once.
        Method m = OWNER_SETTERS.computeIfAbsent(mine.getClass(), MineSpawner::findSetter);
        if (m == NONE) return false;
        try {
            // Any reflective failure counts as unowned, so the caller does not lay the mine.
            m.invoke(mine, owner);
            return true;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    private static Method findSetter(Class<?> c) {
        try {
            // getMethod sees only public methods, inherited ones included.
            return c.getMethod("setOwnerUUID", UUID.class);
        } catch (NoSuchMethodException e) {
            return NONE;
        }
    }
}
