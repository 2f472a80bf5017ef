// Stand-in for the SEM mod's CombatDecisionContext (not served by any registry).
package net.nekoyuni.SimpleEnemyMod.entity.ai.decision;

import net.minecraft.world.entity.LivingEntity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/** A unit's combat decision against one target. */
public record CombatDecisionContext(float threatPressure, float combatConfidence, boolean shouldAdvance,
                                    boolean shouldHoldAmbush, boolean cqbMode, boolean killzone,
                                    String roleProfile, String squadContext, String reason) {

    /** Close quarters below this distance. */
    public static final double CQB_DISTANCE = 8.0;
    /** Friends counted for the squad context within this distance. */
    public static final double SQUAD_RADIUS = 16.0;

    public static CombatDecisionContext evaluate(AbstractUnit unit, LivingEntity target, boolean canSee, double distance) {
        float suppression = unit.getGenericSuppressionLevel();
        float pressure = Math.min(1.0f, unit.getThreatPressure() + suppression * 0.5f);
        float health = unit.m_21233_() > 0 ? unit.m_21223_() / unit.m_21233_() : 0.0f;
        int friends = unit.m_9236_().m_6443_(AbstractUnit.class, unit.m_20191_().m_82400_(SQUAD_RADIUS),
                u -> u != unit && u.m_6084_() && !unit.isHostileTo(u)).size();
        float confidence = health * (canSee ? 1.0f : 0.7f) - suppression * 0.5f + Math.min(0.3f, friends * 0.1f);
        boolean cqb = distance < CQB_DISTANCE;
        boolean killzone = canSee && suppression >= 0.6f;
        boolean advance = confidence > 0.5f && pressure < 0.6f && distance > CQB_DISTANCE && !killzone;
        boolean ambush = !canSee && confidence > 0.4f && distance < 24.0;
        String role = unit instanceof PmcUnitEntity ? "contractor" : "rifleman";
        String squad = friends == 0 ? "alone" : "squad:" + friends;
        String reason = killzone ? "killzone" : advance ? "advance" : ambush ? "ambush" : cqb ? "cqb" : "hold";
        return new CombatDecisionContext(pressure, confidence, advance, ambush, cqb, killzone, role, squad, reason);
    }
}
