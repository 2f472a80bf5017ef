package com.ralreza.tacz_sewv.crew;

import com.ralreza.tacz_sewv.diplomacy.DiplomacyData;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

/**
 * Vehicle access rules, kept free of live-world lookups.
 *
 * <p>A hull may carry an ownership stamp (owner uuid and/or team name) in its
 * persistent data. A viewer is let in only when every player/PMC occupant and
 * the stamp authorize them, and every RU/US crew member belongs to a side the
 * viewer is allied with.
 */
public final class VehicleAccess {

    /** Persistent-data keys: owner UUID and owner team name. */
    public static final String TAG_OWNER = "sewv:hull_owner";
    public static final String TAG_TEAM = "sewv:hull_owner_team";

    /** What kind of crew entity is sitting in the hull. */
    public enum Kind { PLAYER, PMC, RU, US }

    /** Hull verdict. FOREIGN = owned by someone else; HOSTILE = crewed by a
     *  side the viewer is not allied with. */
    public enum Verdict { ALLOW, FOREIGN, HOSTILE }

    /** One occupant of the hull. owner/team are set for players/PMCs, null
     *  for NPC crew. */
    public record Occupant(Kind kind, @Nullable UUID owner, @Nullable String team) {}

    /** Hull-side ownership stamp, if any. The owner may be null while a team
     *  name remains; either is enough to mark the hull as owned. */
    public record Stamp(@Nullable UUID owner, @Nullable String team) {
        /**
         * An empty team string does not count, so a stamp holding only "" leaves the hull
         * unclaimed.
         */
        public boolean present() {
            return owner != null || (team != null && !team.isEmpty());
        }
    }

    /** Raw facts {@link #verdict} decides from. */
    public record Facts(List<Occupant> occupants, @Nullable Stamp stamp) {}

    /** "Who am I" for the ownership exemption.
     * @param allyOf optional test whether the viewer may share a vehicle with
     *               the given owner; null means strict own/own-team ownership. */
    public record Viewer(@Nullable UUID id, @Nullable String team,
            @Nullable Predicate<UUID> allyOf) {
        /** Strict own/own-team viewer. */
        public Viewer(@Nullable UUID id, @Nullable String team) {
            this(id, team, null);
        }
    }

    private VehicleAccess() {}

    /** Does this hull deny the viewer entry/seat? */
    public static boolean denies(Viewer viewer, Facts facts, @Nullable DiplomacyData.Relation ru,
            @Nullable DiplomacyData.Relation us) {
        // Both FOREIGN and HOSTILE deny; only ALLOW lets the viewer in.
        return verdict(viewer, facts, ru, us) != Verdict.ALLOW;
    }

    /**
     * Occupants are checked in list order and the first failing one decides, so a hull with a
     * foreign player and hostile crew reports whichever comes first. The stamp is checked only
     * after every occupant passes.
     */
    public static Verdict verdict(Viewer viewer, Facts facts, @Nullable DiplomacyData.Relation ru,
            @Nullable DiplomacyData.Relation us) {
        String stampTeam = facts.stamp() == null ? null : facts.stamp().team();
        for (Occupant o : facts.occupants()) {
            switch (o.kind()) {
                case PLAYER -> {
                    // A player occupant without a team is judged with the stamp's team, so a
                    // teamless rider in a team-stamped hull admits that team's members.
                    String team = o.team() != null ? o.team() : stampTeam;
                    if (!authorized(viewer, o.owner(), team)) {
                        return Verdict.FOREIGN;
                    }
                }
                case PMC -> {
                    // An unclaimed PMC, with no owner and no non-empty team, never blocks anyone.
                    if ((o.owner() != null || (o.team() != null && !o.team().isEmpty()))
                            && !authorized(viewer, o.owner(), o.team())) {
                        return Verdict.FOREIGN;
                    }
                }
                // NPC crew only lets in viewers allied with its side.
                case RU -> { if (ru != DiplomacyData.Relation.ALLY) return Verdict.HOSTILE; }
                case US -> { if (us != DiplomacyData.Relation.ALLY) return Verdict.HOSTILE; }
            }
        }
        // A missing or empty stamp adds no ownership check.
        if (facts.stamp() != null && facts.stamp().present()
                && !authorized(viewer, facts.stamp().owner(), facts.stamp().team())) {
            return Verdict.FOREIGN;
        }
        return Verdict.ALLOW;
    }

    /** True when the viewer is the owner, shares the owner's team, or is
     *  accepted by the viewer's ally test for that owner. */
    public static boolean authorized(Viewer viewer, @Nullable UUID owner, @Nullable String ownerTeam) {
        // A null viewer id or owner never matches, even if both are null.
        if (viewer.id() != null && owner != null && viewer.id().equals(owner)) return true;
        // Empty team names never match, so two teamless parties are not treated as team-mates.
        if (ownerTeam != null && !ownerTeam.isEmpty() && viewer.team() != null
                && ownerTeam.equals(viewer.team())) return true;
        // The ally test needs a known owner uuid; a team-only stamp is never shared with allies.
        return owner != null && viewer.allyOf() != null && viewer.allyOf().test(owner);
    }
}
