package com.ralreza.tacz_sewv.entity.ai.support;

import com.atsuishio.superbwarfare.entity.vehicle.MortarEntity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Mortar crew claims. A claim is written on both sides by UUID (the unit names its piece, the
 * piece names its crew), so it survives a reload and a one-sided leftover never counts.
 */
public final class MortarSupport {
    static final String CLAIM = "sewv:mortar_claim";
    /** On the claimed piece: the crew's UUID. */
    static final String CREW = "sewv:crew";

    private MortarSupport() {}

    public static boolean hasMortarClaim(AbstractUnit unit) {
        return claimed(unit, CLAIM) != null;
    }

    public static void releaseClaim(AbstractUnit unit) {
        release(unit, CLAIM);
    }

    /** Claims the mortar for the unit and sends it to man the piece. */
    public static void claim(PmcUnitEntity pmc, MortarEntity mortar) {
        claim(pmc, mortar, CLAIM);
    }

    /** The unit crewing the mortar: one sitting on it, else its live claimant; {@code except} is
     *  never answered. */
    @Nullable
    public static AbstractUnit crewOf(MortarEntity mortar, @Nullable AbstractUnit except) {
        return crew(mortar, CLAIM, except);
    }

    // ---- claims shared with Type63Support ----

    static void claim(PmcUnitEntity pmc, Entity piece, String key) {
        release(pmc, key);
        // The piece's previous claimant loses it.
        AbstractUnit old = crew(piece, key, pmc);
        if (old != null) release(old, key);
        pmc.getPersistentData().m_128362_(key, piece.m_20148_());
        piece.getPersistentData().m_128362_(CREW, pmc.m_20148_());
        BoardOrders.issueCleared(pmc, piece.m_19879_(), false);
    }

    static void release(AbstractUnit unit, String key) {
        CompoundTag data = unit.getPersistentData();
        if (!data.m_128403_(key)) return;
        Entity piece = entity(unit, data.m_128342_(key));
        data.m_128473_(key);
        if (piece != null && piece.getPersistentData().m_128403_(CREW)
                && unit.m_20148_().equals(piece.getPersistentData().m_128342_(CREW))) {
            piece.getPersistentData().m_128473_(CREW);
        }
    }

    /** The live piece the unit has claimed under {@code key}, or null. */
    @Nullable
    static Entity claimed(AbstractUnit unit, String key) {
        CompoundTag data = unit.getPersistentData();
        if (!unit.m_6084_() || !data.m_128403_(key)) return null;
        Entity piece = entity(unit, data.m_128342_(key));
        if (piece == null || !piece.m_6084_() || !piece.getPersistentData().m_128403_(CREW)
                || !unit.m_20148_().equals(piece.getPersistentData().m_128342_(CREW))) return null;
        return piece;
    }

    @Nullable
    static AbstractUnit crew(Entity piece, String key, @Nullable AbstractUnit except) {
        for (Entity p : piece.m_20197_()) {
            if (p instanceof AbstractUnit u && u != except && u.m_6084_()) return u;
        }
        if (!piece.getPersistentData().m_128403_(CREW)) return null;
        Entity e = entity(piece, piece.getPersistentData().m_128342_(CREW));
        return e instanceof AbstractUnit u && u != except && claimed(u, key) == piece ? u : null;
    }

    @Nullable
    private static Entity entity(Entity near, UUID id) {
        return near.m_9236_() instanceof ServerLevel level ? level.m_8791_(id) : null;
    }
}
