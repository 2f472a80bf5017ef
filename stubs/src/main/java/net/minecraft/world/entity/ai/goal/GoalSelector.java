// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.goal.GoalSelector (not served by any registry).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;
import javax.annotation.Nullable;

import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Runs goals by priority, as vanilla: each full tick stops running goals that may not continue
 * (or whose flags are disabled), starts usable goals whose flags are free or held by a goal
 * that lower-numbered priority may replace, then ticks running goals; between full ticks only
 * goals that require an update every tick are ticked.
 */
public class GoalSelector {
    private static final WrappedGoal NO_GOAL = new WrappedGoal(Integer.MAX_VALUE, new Goal() {
        @Override
        public boolean m_8036_() { return false; }
    }) {
        @Override
        public boolean m_7620_() { return false; }
    };

    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public GoalSelector(@Nullable Supplier<ProfilerFiller> profiler) { }

    /** addGoal(priority, goal) */
    public void m_25352_(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    /** removeAllGoals(filter) */
    public void m_262460_(Predicate<Goal> filter) {
        availableGoals.removeIf(w -> {
            if (!filter.test(w.m_26015_())) return false;
            if (w.m_7620_()) w.m_8041_();
            return true;
        });
    }

    /** removeGoal(goal) */
    public void m_25363_(Goal goal) {
        availableGoals.stream().filter(w -> w.m_26015_() == goal).filter(WrappedGoal::m_7620_)
                .forEach(WrappedGoal::m_8041_);
        availableGoals.removeIf(w -> w.m_26015_() == goal);
    }

    private static boolean goalContainsAnyFlags(WrappedGoal goal, EnumSet<Goal.Flag> flags) {
        for (Goal.Flag f : goal.m_7684_()) if (flags.contains(f)) return true;
        return false;
    }

    private static boolean goalCanBeReplacedForAllFlags(WrappedGoal goal, Map<Goal.Flag, WrappedGoal> locked) {
        for (Goal.Flag f : goal.m_7684_()) {
            if (!locked.getOrDefault(f, NO_GOAL).m_26002_(goal)) return false;
        }
        return true;
    }

    /** tick: a full selection pass */
    public void m_25373_() {
        for (WrappedGoal w : availableGoals) {
            if (w.m_7620_() && (goalContainsAnyFlags(w, disabledFlags) || !w.m_8045_())) w.m_8041_();
        }
        lockedFlags.entrySet().removeIf(e -> !e.getValue().m_7620_());
        for (WrappedGoal w : availableGoals) {
            if (!w.m_7620_() && !goalContainsAnyFlags(w, disabledFlags)
                    && goalCanBeReplacedForAllFlags(w, lockedFlags) && w.m_8036_()) {
                for (Goal.Flag f : w.m_7684_()) {
                    WrappedGoal old = lockedFlags.getOrDefault(f, NO_GOAL);
                    old.m_8041_();
                    lockedFlags.put(f, w);
                }
                w.m_8056_();
            }
        }
        m_186081_(true);
    }

    /** tickRunningGoals(tickAll) */
    public void m_186081_(boolean tickAll) {
        for (WrappedGoal w : availableGoals) {
            if (w.m_7620_() && (tickAll || w.m_183429_())) w.m_8037_();
        }
    }

    /** getAvailableGoals */
    public Set<WrappedGoal> m_148105_() { return availableGoals; }

    /** getRunningGoals */
    public Stream<WrappedGoal> m_25386_() { return availableGoals.stream().filter(WrappedGoal::m_7620_); }

    /** disableControlFlag, enableControlFlag, setControlFlag */
    public void m_25355_(Goal.Flag flag) { disabledFlags.add(flag); }
    public void m_25374_(Goal.Flag flag) { disabledFlags.remove(flag); }
    public void m_25360_(Goal.Flag flag, boolean enabled) {
        if (enabled) m_25374_(flag); else m_25355_(flag);
    }
}
