// Stand-in for the PlayerRevive mod's PlayerReviveServer (not served by any registry).
package team.creative.playerrevive.server;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;

/** Which players are bleeding out (downed instead of dead), and getting them back up; each change prints a
 *  {@code [revive]} line, as the bleeding overlay would show it. */
public final class PlayerReviveServer {
    /** Health a player is left with when bleeding starts, and gets back when revived. */
    static final float BLEEDING_HEALTH = 1.0f;
    static final float REVIVED_HEALTH = 2.0f;

    private static final Set<Player> BLEEDING = Collections.newSetFromMap(new WeakHashMap<>());

    private PlayerReviveServer() {}

    public static boolean isBleeding(Player player) {
        return BLEEDING.contains(player);
    }

    /** Downs the player instead of letting them die. */
    static void startBleeding(Player player) {
        BLEEDING.add(player);
        player.m_21153_(BLEEDING_HEALTH);
        host.Host.print("[revive] " + player.m_36316_().getName() + " is bleeding out");
    }

    /** Ends the bleeding without getting up (the player dies). */
    static void stopBleeding(Player player) {
        if (BLEEDING.remove(player)) host.Host.print("[revive] " + player.m_36316_().getName() + " died");
    }

    /** Ends the bleeding and gets the player up. */
    public static void revive(Player player) {
        if (!BLEEDING.remove(player)) return;
        player.m_21153_(REVIVED_HEALTH);
        host.Host.print("[revive] " + player.m_36316_().getName() + " is back up");
    }
}
