package com.ralreza.tacz_sewv.client.radial;

import com.ralreza.tacz_sewv.command.quick.QuickCommandRegistry;
import com.ralreza.tacz_sewv.entity.ai.support.RoleKit;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Role selection for the quick wheel's two kit leaves — the search-gear kit and the swap-role
 * kit. Each leaf keeps its own chosen index into its kit list; the player steps through the
 * options and {@link #autoPick} resets both to a default.
 */
public final class RoleChoice {

    /**
     * Each role leaf keeps its own static index, so a choice lasts across wheel openings until it
     * is stepped or autoPick resets it.
     */
    private static int searchIndex = 0;
    private static int swapIndex = 0;

    private RoleChoice() {}

    /** {@code true} for the kit leaves that carry their own options. */
    public static boolean isRoleLeaf(String pipelineId) {
        return "quick_search_gear".equals(pipelineId)
                || "quick_swap_role".equals(pipelineId);
    }

    /** The option list backing a role leaf, or {@code null} for a non-role leaf. */
    @Nullable
    private static List<RoleKit.Kit> kits(String pipelineId) {
        if ("quick_search_gear".equals(pipelineId)) return QuickCommandRegistry.SEARCH_KITS;
        if ("quick_swap_role".equals(pipelineId)) return QuickCommandRegistry.SWAP_KITS;
        return null;
    }

    private static int index(String pipelineId) {
        // Any id other than the search-gear leaf reads swapIndex, so only role-leaf ids give a
        // meaningful index here.
        return "quick_search_gear".equals(pipelineId) ? searchIndex : swapIndex;
    }

    /**
     * Steps a role leaf's choice one option in the direction of {@code dir}'s sign, wrapping.
     *
     * @return {@code true} when {@code pipelineId} is a role leaf with at least two options and
     *         was stepped, {@code false} otherwise.
     */
    public static boolean step(String pipelineId, int dir) {
        List<RoleKit.Kit> options = kits(pipelineId);
        // With fewer than two options there is nothing to step to, so the stored index is left
        // untouched.
        if (options == null || options.size() < 2) return false;
        // Only the sign of dir counts, and floorMod wraps below zero: index 0, dir -5, three
        // options gives floorMod(-1, 3) = 2.
        int next = Math.floorMod(index(pipelineId) + Integer.signum(dir), options.size());
        if ("quick_search_gear".equals(pipelineId)) searchIndex = next;
        else swapIndex = next;
        return true;
    }

    /**
     * The option currently chosen for a role leaf. Callers must verify {@link #isRoleLeaf} first;
     * any other id throws {@link IllegalArgumentException}.
     */
    public static RoleKit.Kit current(String pipelineId) {
        List<RoleKit.Kit> options = kits(pipelineId);
        if (options == null) {
            throw new IllegalArgumentException(pipelineId);
        }
        // The index is clamped to the last option in case it is larger than the current list.
        return options.get(Math.min(index(pipelineId), options.size() - 1));
    }

    /** The selectable kits for a role leaf. Empty for any non-role leaf. */
    public static java.util.List<RoleKit.Kit> options(String pipelineId) {
        java.util.List<RoleKit.Kit> options = kits(pipelineId);
        return options == null ? java.util.List.of() : options;
    }

    /** Where the chosen option sits in its list, as a 0..1 fraction. Falls back to 1.0 when
     *  there is at most one option. */
    public static float fraction(String pipelineId) {
        java.util.List<RoleKit.Kit> options = options(pipelineId);
        int n = options.size();
        // The stored index is divided by the last position: three options at index 1 give 1 / 2 =
        // 0.5, and index 2 gives 1.0.
        return n <= 1 ? 1f : (float) index(pipelineId) / (n - 1);
    }

    /**
     * Selects, for both role leaves, the first kit that not every unit in the wheel's scope
     * holds yet. Falls back to the first option when there is no level, no units in scope, or
     * every unit already holds every kit.
     */
    public static void autoPick() {
        searchIndex = missingIndex("quick_search_gear");
        swapIndex = missingIndex("quick_swap_role");
    }

    private static int missingIndex(String pipelineId) {
        Minecraft mc = Minecraft.m_91087_();
        List<RoleKit.Kit> options = options(pipelineId);
        // Without a client level no entity can be looked up, so the first option is kept.
        if (mc.f_91073_ == null || options.isEmpty()) return 0;
        // Resolve the units in scope; with none there is nothing to read, so keep the first option.
        List<PmcUnitEntity> units = new ArrayList<>();
        for (int id : WheelScope.units(pipelineId, null)) {
            // Ids that don't resolve to a PmcUnitEntity in the client level are dropped.
            if (mc.f_91073_.m_6815_(id) instanceof PmcUnitEntity unit) units.add(unit);
        }
        if (units.isEmpty()) return 0;
        // Kits are tried in list order, so the earliest kit that some unit lacks wins.
        for (int i = 0; i < options.size(); i++) {
            RoleKit.Kit kit = options.get(i);
            Predicate<PmcUnitEntity> has = u -> RoleKit.holds(u, kit);
            if (!units.stream().allMatch(has)) return i; // first kit not every unit holds
        }
        // Every unit already holds every kit, so the choice goes back to the first option.
        return 0;
    }

    /**
     * The label to show on a leaf: field-choice leaves defer to {@link FieldChoice}, role leaves
     * show the command plus the currently-selected kit, and other leaves return their plain label.
     */
    public static String label(WedgeEntry entry) {
        // Field-choice leaves are checked before role leaves, so FieldChoice takes any id that
        // passes its test.
        if (entry instanceof WedgeEntry.PipelineEntry c && FieldChoice.isChoiceLeaf(c.pipelineId())) {
            return FieldChoice.label(c.pipelineId());
        }
        if (entry instanceof WedgeEntry.PipelineEntry c && isRoleLeaf(c.pipelineId())) {
            // The leaf's own label key with ".picked" appended, given the translated name of the
            // chosen kit as its argument.
            return I18n.m_118938_(QuickCommandRegistry.labelKey(c.pipelineId()) + ".picked",
                    I18n.m_118938_(current(c.pipelineId()).labelKey()));
        }
        return I18n.m_118938_(entry.labelKey(), entry.labelArgs());
    }

    /**
     * The glyph to draw on a leaf: field-choice leaves defer to {@link FieldChoice}, role leaves
     * show the current kit's glyph, and other leaves keep their command icon.
     */
    public static String icon(WedgeEntry entry) {
        if (entry instanceof WedgeEntry.PipelineEntry c && FieldChoice.isChoiceLeaf(c.pipelineId())) {
            return FieldChoice.icon(c.pipelineId(), entry.icon());
        }
        if (entry instanceof WedgeEntry.PipelineEntry c && isRoleLeaf(c.pipelineId())) {
            return current(c.pipelineId()).glyph;
        }
        return entry.icon();
    }

    /** The concrete pipeline id the current choice resolves to. */
    public static String concreteId(String pipelineId) {
        // The same order as label and icon: field-choice leaves resolve first, and ids that are
        // neither kind come back unchanged.
        if (FieldChoice.isChoiceLeaf(pipelineId)) return FieldChoice.concreteId(pipelineId);
        if ("quick_search_gear".equals(pipelineId)) {
            return QuickCommandRegistry.searchGearId(current(pipelineId));
        }
        if ("quick_swap_role".equals(pipelineId)) {
            return QuickCommandRegistry.swapRoleId(current(pipelineId));
        }
        return pipelineId;
    }
}
