package com.ralreza.tacz_sewv.entity.ai.core.gunnery;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.entity.vehicle.damage.DamageModifier;
import com.atsuishio.superbwarfare.init.ModDamageTypes;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.DoubleUnaryOperator;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;

/**
 * Round-versus-hull damage, scored through the target hull's own
 * {@code DamageModifier.compute(vehicle, source, rawDamage)}.
 *
 * <p>Built once per {@code (shooter type, seat, target type)} and cached. If the modifier cannot be
 * read or computed, the card is empty and {@link #of} returns null, which the caller treats as
 * unscored.</p>
 */
public final class PenetrationCard {

    private PenetrationCard() {}

    /** Per-round damage against the hull, the machine-gun damage fraction, and whether any other round hurts. */
    public record Card(double[] damage, double mgFraction, boolean otherRoundHurts) {}

    /** Raw damage of the reference gunfire round used for the fallback fraction. */
    static final double REFERENCE_ROUND = 8.0;

    /**
     * The seat is part of the key because each seat has its own loadout, and damage is indexed by
     * loadout position.
     */
    private record Key(EntityType<?> shooter, int seat, EntityType<?> target) {}

    private static final Map<Key, Card> CACHE = new ConcurrentHashMap<>();

    private static final Map<EntityType<?>, Double> REFERENCE = new ConcurrentHashMap<>();

    /**
     * Sentinel for a failed compute, compared by identity in of(). Its empty array matches only an
     * empty loadout, so a failure against a non-empty loadout is recomputed on every call.
     */
    private static final Card NONE = new Card(new double[0], Double.NaN, false);

    public static void clear() {
        CACHE.clear();
        REFERENCE.clear();
    }

    /**
     * The fraction of a reference gunfire round ({@code compute(gunfire, REFERENCE_ROUND) / REFERENCE_ROUND})
     * the hull lets through, cached per entity type. {@link Double#NaN} means the read failed.
     */
    public static double referenceFraction(VehicleEntity target) {
        // computeIfAbsent stores the boxed NaN as well, so a failed read is not retried until
        // clear().
        return REFERENCE.computeIfAbsent(target.m_6095_(), t -> {
            try {
                DamageModifier modifier = target.getDamageModifier();
                DamageSource gunfire = ModDamageTypes.causeGunFireDamage(target.m_9236_().m_9598_(), null, null);
                // A negative modifier result is clamped to 0. A compute of 2 on the raw 8 gives a
                // fraction of 0.25.
                return Math.max(0F, modifier.compute(target, gunfire, (float) REFERENCE_ROUND)) / REFERENCE_ROUND;
            } catch (Throwable skipped) {
                return Double.NaN;
            }
        });
    }

    /** The card for this shooter seat against this hull — or null when nothing could be scored. */
    @Nullable
    public static Card of(VehicleEntity shooter, int seat, List<Round> loadout, VehicleEntity target) {
        Key key = new Key(shooter.m_6095_(), seat, target.m_6095_());
        Card card = CACHE.get(key);
        // damage[i] must line up with loadout position i, so a cached card of another length is
        // rebuilt.
        if (card == null || card.damage().length != loadout.size()) {
            card = compute(loadout, target);
            CACHE.put(key, card);
        }
        return card == NONE ? null : card;
    }

    private static Card compute(List<Round> loadout, VehicleEntity target) {
        // Any failure, including an unreadable modifier, gives NONE for the whole card.
        try {
            DamageModifier modifier = target.getDamageModifier();
            RegistryAccess access = target.m_9236_().m_9598_();
            // One damage source per kind of hit, shared by every round on the card.
            DamageSource hit = ModDamageTypes.causeProjectileHitDamage(access, null, null);
            DamageSource grape = ModDamageTypes.causeGrapeShotHitDamage(access, null, null);
            DamageSource gunfire = ModDamageTypes.causeGunFireDamage(access, null, null);
            DamageSource blast = ModDamageTypes.causeCustomExplosionDamage(access, null, null);
            DoubleUnaryOperator gun = raw -> modifier.compute(target, gunfire, (float) raw);
            DoubleUnaryOperator blastMod = raw -> modifier.compute(target, blast, (float) raw);
            // Coax rounds are scored as gunfire, grapeshot as grape-shot hits and everything else
            // as projectile hits. Blast damage is always scored through the explosion source.
            return build(loadout,
                    r -> r.kind() == Round.Kind.COAX ? gun
                            : r.grapeshot() ? (raw -> modifier.compute(target, grape, (float) raw))
                            : (raw -> modifier.compute(target, hit, (float) raw)),
                    blastMod, gun);
        } catch (Throwable broken) {
            return NONE;
        }
    }

    /**
     * The scoring, separated from its live inputs.
     *
     * <ul>
     *   <li>{@code mgFraction} is the highest ratio of a coax round's scored damage to its raw damage.</li>
     *   <li>With no coax round of positive raw damage, it falls back to the reference gunfire round.</li>
     *   <li>{@code otherRoundHurts} is true when any non-coax round that is not {@code OTHER} scores above zero.</li>
     * </ul>
     */
    static Card build(List<Round> loadout,
                      Function<Round, DoubleUnaryOperator> direct,
                      DoubleUnaryOperator blastMod,
                      DoubleUnaryOperator gunfire) {
        double[] damage = new double[loadout.size()];
        double mgFraction = Double.NaN;
        boolean otherHurts = false;
        for (int i = 0; i < damage.length; i++) {
            Round r = loadout.get(i);
            damage[i] = expected(r, direct.apply(r), blastMod);
            if (r.kind() == Round.Kind.COAX) {
                // Pellets of zero or less count as one. A coax round of 6 damage scoring 3 gives a
                // fraction of 0.5.
                double raw = r.directDamage() * Math.max(1, r.pellets());
                if (raw > 0) {
                    double f = damage[i] / raw;
                    // With several coax rounds, the most effective one sets the fraction.
                    mgFraction = Double.isNaN(mgFraction) ? f : Math.max(mgFraction, f);
                }
            } else {
                // OTHER rounds are left out, so a smoke round that scores cannot make a hull
                // HARD_ARMOUR.
                if (damage[i] > 0 && r.kind() != Round.Kind.OTHER) {
                    otherHurts = true;
                }
            }
        }
        if (Double.isNaN(mgFraction)) {
            double ref = REFERENCE_ROUND;
            // With reference 8 and a gunfire score of 0.4, the fraction is 0.05, exactly the
            // no-effect threshold.
            mgFraction = Math.max(0, gunfire.applyAsDouble(ref)) / ref;
        }
        return new Card(damage, mgFraction, otherHurts);
    }

    /** Expected damage of one firing unit — a pellet-shot volley scores every pellet. */
    static double expected(Round r, DoubleUnaryOperator directMod, DoubleUnaryOperator blastMod) {
        // The modifier is consulted only for positive direct damage. A negative result counts as
        // 0.
        double direct = r.directDamage() > 0.0 ? Math.max(0.0, directMod.applyAsDouble(r.directDamage())) : 0.0;
        // Every pellet scores the same: 9 pellets scoring 4 each give 36.
        double total = direct * Math.max(1, r.pellets());
        // The blast adds on top of the direct hit when the round has both blast damage and radius.
        if (r.blastDamage() > 0.0 && r.blastRadius() > 0.0) {
            // Blast is added once per firing unit, not once per pellet.
            total += Math.max(0.0, blastMod.applyAsDouble(r.blastDamage()));
        }
        return total;
    }
}
