package com.ralreza.tacz_sewv.entity.ai.core.gunnery;

import java.util.Locale;

/**
 * One cartridge on board, read from the live weapon: its slot and consumer index, its ids, its role
 * and kind, and the damage figures used for scoring. This class has no Forge or registry dependency.
 */
public record Round(
        int slot,
        int consumerIndex,
        int consumerCount,
        String ammoId,
        String projectileId,
        int role,
        Round.Kind kind,
        double directDamage,
        int pellets,
        double blastDamage,
        double blastRadius,
        double spreadDeg
) {

    /**
     * The round kinds the sorter branches on. {@link #OTHER} (smoke, anti-air and similar) is in
     * no order, so the sorter never picks it.
     */
    public enum Kind { COAX, GRAPESHOT, HE, HEAT, PENETRATOR, MISSILE, OTHER }

    /** Id fragments that mark a missile. */
    private static final String[] MISSILE_CUES = {
            "missile", "hellfire", "malyutka", "sidewinder", "javelin", "agm_", "9m1", "9m3", "kornet"
    };

    /** A grapeshot round: by kind, or by its projectile id. */
    public boolean grapeshot() {
        // True also for a round of another kind whose projectile id says grapeshot. The card then
        // scores it as a grape-shot hit.
        return kind == Kind.GRAPESHOT || projectileId.contains("grapeshot");
    }

    /**
     * Classify a round from its slot role, ammo id, projectile id, shell type and blast damage.
     * Role 1 is coax and role 2 a missile; otherwise the ids and shell type decide, and a main-role
     * (0) round without a shell type falls back to its blast damage.
     */
    public static Kind kindOf(int role, String ammoId, String projectileId, String shellType, double blastDamage) {
        // lower() turns null into an empty string, so null ids and a null shell type never throw.
        String ammo = lower(ammoId);
        String proj = lower(projectileId);
        String shell = lower(shellType);

        // Role wins over ids. A role-1 slot is COAX even with a grapeshot or missile id.
        if (role == 1) {
            return Kind.COAX;
        }
        if (role == 2) {
            return Kind.MISSILE;
        }
        // Grapeshot is tested before the missile cues, so a grapeshot id that also holds a cue
        // stays GRAPESHOT.
        if (proj.contains("grapeshot") || ammo.endsWith("_gs")) {
            return Kind.GRAPESHOT;
        }
        // The cues match anywhere in either id, so the short ones such as "9m1" can match
        // unrelated ids.
        for (String cue : MISSILE_CUES) {
            if (proj.contains(cue) || ammo.contains(cue)) {
                return Kind.MISSILE;
            }
        }

        // Order matters: HEAT, then penetrator, then HE. An ammo id is tested only by its suffix
        // here.
        if (shell.equals("heat") || ammo.endsWith("_heat")) {
            return Kind.HEAT;
        }

        if (shell.equals("ap") || shell.equals("apfsds") || shell.equals("sabot")
                || ammo.endsWith("_ap") || ammo.endsWith("_apfsds") || ammo.endsWith("_sabot")) {
            return Kind.PENETRATOR;
        }

        if (shell.equals("he") || ammo.endsWith("_he")) {
            return Kind.HE;
        }
        // Smoke, white phosphorus and anti-air rounds, and any other named shell type, are OTHER.
        if ((shell.isEmpty() && !ammo.endsWith("_cm") && !ammo.endsWith("_wp") && !ammo.endsWith("_aa"))) {
            // Untyped main round: explosive when it carries blast damage, otherwise a penetrator.
            return role == 0 ? (blastDamage > 0.0 ? Kind.HE : Kind.PENETRATOR) : Kind.OTHER;
        }

        // Reached for a named shell type that none of the tests above know, and for untyped _cm,
        // _wp or _aa ammo.
        return Kind.OTHER;
    }

    /** The ammo id without its namespace. */
    public String shortAmmo() {
        // The split is at the first colon. An id with no colon comes back whole.
        int colon = ammoId.indexOf(':');
        return colon >= 0 ? ammoId.substring(colon + 1) : ammoId;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }
}
