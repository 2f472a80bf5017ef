// Stand-in for Forge 1.20.1 net.minecraftforge.network.NetworkDirection (not served by any registry).
package net.minecraftforge.network;

import net.minecraftforge.fml.LogicalSide;

/**
 * Only the two play directions; Forge also defines login directions.
 */
public enum NetworkDirection {
    PLAY_TO_SERVER(LogicalSide.SERVER),
    PLAY_TO_CLIENT(LogicalSide.CLIENT);

    private final LogicalSide receptionSide;

    NetworkDirection(LogicalSide receptionSide) {
        this.receptionSide = receptionSide;
    }

    public LogicalSide getReceptionSide() {
        return receptionSide;
    }
}
