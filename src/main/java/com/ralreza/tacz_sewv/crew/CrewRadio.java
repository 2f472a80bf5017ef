package com.ralreza.tacz_sewv.crew;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.bridge.IHullRadio;
import com.ralreza.tacz_sewv.init.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Crew radio callouts. A hull's lines go through its {@link RadioQueue} (one line on the air at a
 * time) and play at the hull from the {@code ModSounds.crew} pool of the speaker's voice:
 * {@code <line>_<voice>}, a PMC owner's chosen voice falling back to {@code <line>_pmc}.
 */
public final class CrewRadio {

    /** The lines; each names its sound-pool prefix and its {@link RadioQueue} tier. */
    public enum Line {
        ORDER_DISPATCH("order_dispatch", RadioQueue.HARD),
        UNIT_HEAL("unit_heal", RadioQueue.SOFT),
        TARGET_HIT("target_hit", RadioQueue.SOFT),
        TARGET_DESTROYED("target_destroyed", RadioQueue.HARD),
        VEHICLE_BAIL("vehicle_bail", RadioQueue.HARD),
        CREW_DOWN("crew_down", RadioQueue.URGENT);

        final String prefix;
        final int tier;

        Line(String prefix, int tier) {
            this.prefix = prefix;
            this.tier = tier;
        }
    }

    private static final float VOLUME = 2.0F;

    /** Plays a queued line at the hull: the payload is the pool chosen when the line was offered. */
    private static final RadioQueue.Sink SINK = new RadioQueue.Sink() {
        @Override
        public boolean ready(Object ctx, int tier) {
            return !((Entity) ctx).m_213877_();
        }

        @Override
        public int play(Object ctx, int line, Object data) {
            return sound((Entity) ctx, (ModSounds.SoundPool) data);
        }
    };

    private CrewRadio() { }

    /** Callouts are on once the crew sounds are registered. */
    public static boolean enabled() {
        ModSounds.SoundPool probe = ModSounds.crew("crew_down_pmc");
        try {
            return probe != null && probe.event(0) != null;
        } catch (NullPointerException notRegistered) {
            // A RegistryObject read before registration throws.
            return false;
        }
    }

    /** A crew member died aboard: another unit aboard reports it. */
    public static void onCrewDeath(VehicleEntity hull, AbstractUnit dead) {
        AbstractUnit speaker = speaker(hull, dead);
        if (speaker != null) offer(hull, speaker, Line.CREW_DOWN);
    }

    /** The hull a killer or shooter crews: the hull itself, or the hull a unit rides; null otherwise. */
    @Nullable
    public static VehicleEntity crewedHullOf(@Nullable Entity e) {
        VehicleEntity hull = e instanceof VehicleEntity v ? v
                : e instanceof AbstractUnit u && u.m_20202_() instanceof VehicleEntity v ? v : null;
        return hull != null && speaker(hull, null) != null ? hull : null;
    }

    public static void onKill(VehicleEntity hull) {
        play(hull, Line.TARGET_DESTROYED);
    }

    public static void onHitLanded(VehicleEntity hull) {
        play(hull, Line.TARGET_HIT);
    }

    /** The last unit is leaving; it is still aboard when this runs, and calls the bail-out. */
    public static void onHullEmptied(VehicleEntity hull) {
        play(hull, Line.VEHICLE_BAIL);
    }

    /** Starts the hull's next queued line once the air is clear; run from the hull's tick. */
    public static void drain(VehicleEntity hull, RadioQueue q) {
        q.drain(hull.m_9236_().m_46467_(), hull, SINK);
    }

    /** Queues a line spoken by the hull's crew (the driver first); nothing without a unit aboard. */
    public static void play(VehicleEntity hull, Line line) {
        AbstractUnit speaker = speaker(hull, null);
        if (speaker != null) offer(hull, speaker, line);
    }

    /** A unit speaks: through its hull's queue when riding one, else at once where it stands. */
    public static void speakUnit(PmcUnitEntity unit, Line line) {
        if (unit.m_20202_() instanceof VehicleEntity hull) {
            offer(hull, unit, line);
            return;
        }
        ModSounds.SoundPool pool = pool(unit, line);
        if (pool != null && enabled()) sound(unit, pool);
    }

    private static void offer(VehicleEntity hull, AbstractUnit speaker, Line line) {
        ModSounds.SoundPool pool = pool(speaker, line);
        if (pool == null || !enabled() || hull.m_9236_().m_5776_()) return;
        // One group per line: the same line never stacks on itself.
        ((IHullRadio) hull).sewv$radio().offer(hull.m_9236_().m_46467_(), line.ordinal(), line.ordinal(),
                line.tier, pool, hull, SINK);
    }

    /** Plays the pool's next clip at the entity; returns its length in ticks. */
    private static int sound(Entity at, ModSounds.SoundPool pool) {
        int clip = pool.draw();
        at.m_9236_().m_5594_(null, at.m_20183_(), pool.event(clip), SoundSource.VOICE, VOLUME, 1.0F);
        return pool.ticks(clip);
    }

    /** The speaker's pool for the line: its voice's, else its side's default; null when neither exists. */
    @Nullable
    private static ModSounds.SoundPool pool(AbstractUnit speaker, Line line) {
        CrewFacts.Faction side = CrewFacts.factionOfCrew(speaker);
        if (side == null) return null;
        String fallback = line.prefix + "_" + side.name().toLowerCase(java.util.Locale.ROOT);
        if (!(speaker instanceof PmcUnitEntity pmc)) return ModSounds.crew(fallback);
        ModSounds.SoundPool voiced = ModSounds.crew(line.prefix + "_"
                + VoicePreference.get(pmc.m_20194_(), pmc.getOwnerUUID()));
        return voiced != null ? voiced : ModSounds.crew(fallback);
    }

    /** The driver if a unit, else the first unit aboard other than {@code except}. */
    @Nullable
    private static AbstractUnit speaker(VehicleEntity hull, @Nullable AbstractUnit except) {
        if (hull.m_146895_() instanceof AbstractUnit d && d != except && d.m_6084_()) return d;
        for (Entity e : hull.m_20197_()) {
            if (e instanceof AbstractUnit u && u != except && u.m_6084_()) return u;
        }
        return null;
    }
}
