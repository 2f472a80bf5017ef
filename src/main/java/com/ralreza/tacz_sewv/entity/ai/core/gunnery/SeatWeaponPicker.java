package com.ralreza.tacz_sewv.entity.ai.core.gunnery;

import com.atsuishio.superbwarfare.data.gun.AmmoConsumer;
import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.data.gun.GunProp;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.compat.TripodCompat;
import com.ralreza.tacz_sewv.compat.lv.LvCompat;
import com.ralreza.tacz_sewv.entity.ai.core.MobToughness;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleWeapons;
import com.ralreza.tacz_sewv.entity.ai.utility.Doctrine;
import com.ralreza.tacz_sewv.entity.ai.utility.DoctrineKnobs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Weapon and round choice for a vehicle seat.
 * <ul>
 *   <li>{@link #decide} — classifies the target, builds the candidate list and lets the
 *       {@link FireCommand} sorter pick.</li>
 *   <li>{@link #idleRound} — the round to load while idle, from the crew's
 *       {@link Doctrine.Axis#TARGET_PRIORITY}.</li>
 *   <li>{@link #last} — the remembered per-seat decision.</li>
 * </ul>
 */
public final class SeatWeaponPicker {

    private SeatWeaponPicker() {}

    /** TARGET_PRIORITY at or above this loads the penetrator while idle; at or below its negative, HE. */
    public static final double IDLE_INDEX_AXIS = 0.34;

    /** One gate evaluation. */
    public record Decision(
            TargetClass cls,
            double mgFraction,
            List<FireCommand.Option> options,
            @Nullable FireCommand.Pick pick,
            long gameTime,
            String target
    ) {
        /** Step name: {@code fire} = chambered, {@code reload} = ammo change,
         *  {@code last} = last resort, {@code fallback} = nothing picked. */
        public String stepName() {
            if (pick == null) {
                return "fallback";
            }
            return switch (pick.step()) {
                case 1 -> "fire";
                case 2 -> "reload";
                // Only step 3 reaches the default.
                default -> "last";
            };
        }
    }

    /** Per-vehicle, per-seat last decision. Weak so a removed hull drops out by itself. */
    private static final Map<VehicleEntity, Decision[]> LAST = java.util.Collections.synchronizedMap(new WeakHashMap<>());

    public static Decision decide(VehicleEntity vehicle, int seat, LivingEntity target, @Nullable AbstractUnit shooter) {
        List<Round> loadout = SeatLoadout.of(vehicle, seat);

        double mgFraction = Double.NaN;
        PenetrationCard.Card card = null;
        TargetClass cls;
        // Only a VehicleEntity hull gets a card. Its class follows from the card's machine-gun
        // fraction.
        if (target.m_20202_() instanceof VehicleEntity hull) {
            card = PenetrationCard.of(vehicle, seat, loadout, hull);
            // No card means the hull could not be scored.
            cls = card == null ? TargetClass.UNSCORED : TargetClass.ofHull(card.mgFraction(), card.otherRoundHurts());
            if (card != null) {
                mgFraction = card.mgFraction();
            }
        } else if (LvCompat.isArmouredHull(target.m_20202_())) {
            // An armoured hull this card cannot score.
            cls = TargetClass.UNSCORED;
        } else {
            // A tripod counts as heavy even when MobToughness calls it soft.
            cls = TargetClass.ofLiving(TripodCompat.isTripod(target) || !MobToughness.isSoft(target));
        }

        // UNSCORED skips gating and the sorter, so the decision has no options, a null pick and
        // step "fallback".
        List<FireCommand.Option> options = cls == TargetClass.UNSCORED
                ? List.of()
                : options(vehicle, seat, target, shooter, loadout, card);
        FireCommand.Pick pick = cls == TargetClass.UNSCORED ? null : FireCommand.decide(cls, options);

        // mgFraction stays NaN for living targets and unscored hulls.
        Decision d = new Decision(cls, mgFraction, options, pick,
                vehicle.m_9236_().m_46467_(), target.m_6095_().m_147048_());
        remember(vehicle, seat, d);
        return d;
    }

    /** Build the candidate list, with the reason each unusable round is held back. */
    private static List<FireCommand.Option> options(VehicleEntity vehicle, int seat, LivingEntity target,
                                                    @Nullable AbstractUnit shooter, List<Round> loadout,
                                                    @Nullable PenetrationCard.Card card) {
        Entity supplier = vehicle.getAmmoSupplier();
        // Stock is counted at the ammo supplier when there is one, otherwise at the vehicle.
        Entity source = supplier != null ? supplier : vehicle;
        // The cone test uses the width of the target's m_20202_ when it has one, otherwise the
        // target's own.
        Entity body = target.m_20202_() != null ? target.m_20202_() : target;
        double range = Math.sqrt(vehicle.m_20280_(target));

        List<FireCommand.Option> out = new ArrayList<>(loadout.size());
        for (int i = 0; i < loadout.size(); i++) {
            Round r = loadout.get(i);
            // A round whose slot has no gun data gets no option. The card is still read by loadout
            // index i, so positions stay aligned.
            GunData gun = VehicleWeapons.gunData(vehicle, seat, r.slot());
            if (gun == null) {
                continue;
            }
            // A single-consumer round is always chambered. Otherwise it is chambered only when its
            // consumer is the selected ammo type.
            boolean chambered = r.consumerCount() <= 1 || gun.selectedAmmoType.get() == r.consumerIndex();
            // With no card, every option scores 0.0 and the off-card gate is skipped.
            double cardDamage = card == null ? 0.0 : card.damage()[i];

            String why = null;
            // Only the first failing gate is recorded, in this order: off-card, dry, not-ready,
            // out-of-cone.
            if (card != null && cardDamage <= 0.0) {
                why = "off-card";
            } else if (!hasStock(gun, r, chambered, source)) {
                why = "dry";
            } else if (r.role() == VehicleWeapons.ROLE_MISSILE
                    && (!VehicleWeapons.specialReady(vehicle, seat, r.slot())
                    || !VehicleWeapons.specialLinedUp(vehicle, shooter, target))) {
                why = "not-ready";
            } else if (r.kind() == Round.Kind.GRAPESHOT
                    && !FireCommand.inCone(range, r.spreadDeg(), body.m_20205_())) {
                why = "out-of-cone";
            }
            // An option is usable exactly when no reason was recorded.
            out.add(new FireCommand.Option(r, chambered, why == null, cardDamage, why));
        }
        return out;
    }

    /**
     * Whether the round has ammunition: a loaded chambered round, or stock for its consumer at the
     * ammo source. Weapons without consumers, and unreadable stock, count as stocked.
     */
    private static boolean hasStock(GunData gun, Round r, boolean chambered, Entity source) {
        try {
            List<AmmoConsumer> consumers = gun.get(GunProp.AMMO_CONSUMER);
            if (consumers == null || consumers.isEmpty()) {
                return true; // single-ammo weapons
            }
            // A chambered round with ammo loaded needs no stock. An empty or unchambered round is
            // checked against the consumer.
            if (chambered && gun.ammo.get() > 0) {
                return true; // rounds already loaded
            }
            // The index is clamped to the last consumer when the loadout has more consumers than
            // the gun now holds.
            AmmoConsumer c = consumers.get(Math.min(r.consumerIndex(), consumers.size() - 1));
            // A null consumer counts as stocked.
            return c == null || c.count(gun, source) > 0;
        } catch (Throwable t) {
            return true; // unreadable stock does not block the round
        }
    }

    /**
     * The round to load while the seat is idle, or null when nothing should change.
     */
    @Nullable
    public static Round idleRound(VehicleEntity vehicle, int seat, AbstractUnit unit) {
        double axis = DoctrineKnobs.armourPreference(Doctrine.forCrew(unit));
        Round.Kind want = idleKind(axis);
        if (want == null) {
            return null; // balanced doctrine: no standby change
        }
        Entity supplier = vehicle.getAmmoSupplier();
        Entity source = supplier != null ? supplier : vehicle;
        for (Round r : SeatLoadout.of(vehicle, seat)) {
            // Only main-role rounds on a multi-consumer weapon can be switched to.
            if (r.kind() == want && r.role() == VehicleWeapons.ROLE_MAIN && r.consumerCount() >= 2) {
                GunData gun = VehicleWeapons.gunData(vehicle, seat, r.slot());
                if (gun != null && gun.selectedAmmoType.get() != r.consumerIndex()) {
                    if (hasStock(gun, r, false, source)) {
                        return r;
                    }
                    continue; // out of stock: try the next matching round
                }
                // The first matching round that has no gun data, or is already selected, ends the
                // search without looking at later matches.
                return null; // no gun data, or the preferred round is already selected
            }
        }
        return null;
    }

    /** Preferred standby round for a TARGET_PRIORITY value, or null in the balanced middle. */
    @Nullable
    public static Round.Kind idleKind(double targetPriority) {
        if (targetPriority >= IDLE_INDEX_AXIS) {
            return Round.Kind.PENETRATOR;
        }
        if (targetPriority <= -IDLE_INDEX_AXIS) {
            return Round.Kind.HE;
        }
        return null;
    }

    private static void remember(VehicleEntity vehicle, int seat, Decision d) {
        // Seats outside 0 to 31 are not remembered, so a row never has more than 32 entries.
        if (seat < 0 || seat > 31) {
            return;
        }
        synchronized (LAST) {
            Decision[] row = LAST.get(vehicle);
            if (row == null || row.length <= seat) {
                // The row grows to exactly seat + 1 slots, and the copy keeps earlier seats'
                // decisions.
                Decision[] grown = new Decision[seat + 1];
                if (row != null) {
                    System.arraycopy(row, 0, grown, 0, row.length);
                }
                row = grown;
                LAST.put(vehicle, row);
            }
            row[seat] = d;
        }
    }

    @Nullable
    public static Decision last(VehicleEntity vehicle, int seat) {
        synchronized (LAST) {
            Decision[] row = LAST.get(vehicle);
            return row != null && seat >= 0 && seat < row.length ? row[seat] : null;
        }
    }
}
