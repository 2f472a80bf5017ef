package com.ralreza.tacz_sewv.client.radial;

import com.ralreza.tacz_sewv.command.quick.QuickCommandRegistry;
import com.ralreza.tacz_sewv.command.quick.QuickMinefieldPipeline;
import com.ralreza.tacz_sewv.command.quick.QuickPlaneRolePipeline;
import com.ralreza.tacz_sewv.entity.ai.support.mines.MinefieldPlanner;
import com.ralreza.tacz_sewv.item.PlaneRole;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Client-side state for the wheel's field choices: equipment deploy <em>how</em> ({@link #manNow}), the minefield
 * <em>what</em> ({@link #mineIndex}) and shape, and the plane role.
 */
public final class FieldChoice {

    /**
     * Static state, so a choice persists between openings of the wheel.
     */
    private static boolean manNow = false;
    private static List<String> minePool = List.of();
    private static int mineIndex = 0;           // 0 = auto, 1..n = a mine item from the pool
    private static MinefieldPlanner.ShapeChoice shape = MinefieldPlanner.ShapeChoice.AUTO;
    private static PlaneRole planeRole = PlaneRole.AUTO;

    private FieldChoice() {}

    /** The mine pool's item ids (selectable slots 1..n). */
    public static void setMinePool(List<String> ids) {
        minePool = List.copyOf(ids);
        // Keeps mineIndex within 0..size; a shrunk pool falls back to auto rather than pointing
        // past its end.
        if (mineIndex > minePool.size()) mineIndex = 0;
    }

    // --- Choice leaves, with the dedicated accessors below. ---

    /** {@code true} for a leaf that has in-wedge choices (not a single {@code quick_*} command). */
    public static boolean isChoiceLeaf(String pipelineId) {
        return "quick_deploy_equipment".equals(pipelineId)
                || "quick_minefield".equals(pipelineId)
                || "quick_plane_role".equals(pipelineId);
    }

    public static boolean isPlaneRoleLeaf(String pipelineId) {
        return "quick_plane_role".equals(pipelineId);
    }

    public static boolean isMinefieldLeaf(String pipelineId) {
        return "quick_minefield".equals(pipelineId);
    }

    /** Cycles the wedge's active choice; returns {@code true} if consumed. */
    public static boolean step(String pipelineId, int dir) {
        if ("quick_deploy_equipment".equals(pipelineId)) {
            // Only two deploy options, so any direction just toggles.
            manNow = !manNow;
            return true;
        }
        if (isPlaneRoleLeaf(pipelineId)) {
            planeRole = dir > 0 ? planeRole.next() : planeRole.previous();
            return true;
        }
        if (isMinefieldLeaf(pipelineId)) {
            int n = minePool.size() + 1;             // 0 = auto + one slot per mine item
            // With an empty pool only auto exists, so the scroll is not consumed.
            if (n < 2) return false;
            // Wraps both ways: with 2 mines n is 3 and stepping back from auto lands on slot 2; a
            // zero dir leaves the index alone but still counts as consumed.
            mineIndex = Math.floorMod(mineIndex + Integer.signum(dir), n);
            return true;
        }
        return false;
    }

    /** Cycles the minefield <em>shape</em>. */
    public static void stepShape(int dir) {
        MinefieldPlanner.ShapeChoice[] all = MinefieldPlanner.ShapeChoice.values();
        // Wraps past either end of the enum.
        shape = all[Math.floorMod(shape.ordinal() + Integer.signum(dir), all.length)];
    }

    /**
     * The concrete {@code quick_*} id to send for a chosen entry: the live selection for a choice leaf, or the id as-is.
     */
    public static String concreteId(String pipelineId) {
        if ("quick_deploy_equipment".equals(pipelineId)) {
            return QuickCommandRegistry.deployEquipmentId(manNow);
        }
        if (isPlaneRoleLeaf(pipelineId)) {
            return QuickCommandRegistry.planeRoleId(planeRole);
        }
        if (isMinefieldLeaf(pipelineId)) {
            String item = mineIndex == 0 ? "auto" : minePool.get(mineIndex - 1);
            // The shape goes out as its ordinal, so the order of the ShapeChoice constants is part
            // of the sent id.
            return QuickMinefieldPipeline.id(shape.ordinal(), item);
        }
        return pipelineId;
    }

    /** The leaf's label with the <em>currently picked</em> choice baked in. */
    public static String label(String pipelineId) {
        String key = QuickCommandRegistry.labelKey(pipelineId) + ".picked";
        if ("quick_deploy_equipment".equals(pipelineId)) return I18n.m_118938_(key, I18n.m_118938_(manValueKey()));
        if (isPlaneRoleLeaf(pipelineId)) return I18n.m_118938_(key, planeRoleName());
        // Any other leaf falls through to the mine name, so this is meaningful only for choice
        // leaves.
        return I18n.m_118938_(key, mineName());
    }

    /** A choice-specific glyph for the wedge icon; falls back for other leaves. */
    public static String icon(String pipelineId, String fallback) {
        if ("quick_deploy_equipment".equals(pipelineId)) return manNow ? "⚒" : "⚓";
        // A switch expression over the enum must be exhaustive, so a new PlaneRole needs a case
        // here.
        if (isPlaneRoleLeaf(pipelineId)) return switch (planeRole) {
            case AUTO -> fallback;
            case FIGHTER -> "✈";
            case CAS -> "⌖";
        };
        return fallback;
    }

    /** The current deploy choice as its scale-row <em>value</em> key. */
    public static String manValueKey() {
        return manNow
                ? "gui.tacz_sewv.wheel.scale.deploy.man"
                : "gui.tacz_sewv.wheel.scale.deploy.place";
    }

    public static PlaneRole planeRole() {
        return planeRole;
    }

    public static String planeRoleName() {
        return planeRoleName(planeRole);
    }

    /** A role's display name (also used to measure the widest). */
    public static String planeRoleName(PlaneRole role) {
        return I18n.m_118938_(QuickPlaneRolePipeline.roleKey(role));
    }

    /** The longest plane-role name, for the wheel-size reserve. */
    public static String widestPlaneRoleName() {
        String widest = "";
        for (PlaneRole r : PlaneRole.values()) {
            String n = planeRoleName(r);
            // Compares character counts, not rendered widths.
            if (n.length() > widest.length()) widest = n;
        }
        return widest;
    }

    public static boolean manNow() {
        return manNow;
    }

    public static String mineName() {
        return nameAt(mineIndex);
    }

    private static String nameAt(int index) {
        if (index == 0) return I18n.m_118938_("gui.tacz_sewv.wheel.scale.mine.auto");
        ResourceLocation rl = ResourceLocation.m_135820_(minePool.get(index - 1));
        Item item = rl == null ? null : ForgeRegistries.ITEMS.getValue(rl);
        // Without a registered item the location's own text is shown; a null location shows as
        // "null".
        return item == null ? String.valueOf(rl) : item.m_41466_().getString();
    }

    /** The longest mine name (auto or a mine item), for the wheel-size reserve. */
    public static String widestMineName() {
        String widest = nameAt(0);
        for (int i = 1; i <= minePool.size(); i++) {
            String n = nameAt(i);
            if (n.length() > widest.length()) widest = n;
        }
        return widest;
    }

    /** The marker fraction for the mine choice. */
    public static float mineFraction() {
        int n = minePool.size();
        // Slot n maps to 1, e.g. with 4 mines index 2 gives 0.5; an empty pool stays at 0.
        return n == 0 ? 0f : mineIndex / (float) n;
    }

    public static String shapeName() {
        return I18n.m_118938_("gui.tacz_sewv.wheel.scale.mine.shape." + shape.name().toLowerCase(Locale.ROOT));
    }
}
