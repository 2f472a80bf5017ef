// Stand-in for Forge 1.20.1 net.minecraftforge.common.MinecraftForge (not served by any registry).
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The game event bus (ticks, entities, players, server lifecycle, commands). */
    public static final IEventBus EVENT_BUS = new EventBus();
}
