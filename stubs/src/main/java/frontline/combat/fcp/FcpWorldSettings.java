// Stand-in for the Frontline Combat Pack mod's world settings (not served by any registry).
package frontline.combat.fcp;

import java.util.Set;

/** Pack-wide lists: the entity-type ids fought as artillery. */
public final class FcpWorldSettings {
    private FcpWorldSettings() {}

    /** Entity-type ids ("namespace:path") of the pack's artillery pieces. */
    public static final Set<String> ARTILLERY = Set.of("fcp:camo_d30");
}
