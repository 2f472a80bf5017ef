// Stand-in for the SEM mod's DynamicEventManager (not served by any registry).
package net.nekoyuni.SimpleEnemyMod.procedural.events;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.procedural.events.system.DynamicEvent;
import net.nekoyuni.SimpleEnemyMod.procedural.events.system.EventCooldownManager;
import net.nekoyuni.SimpleEnemyMod.procedural.events.system.SquadEvent;
import net.nekoyuni.SimpleEnemyMod.registry.ModEntities;

/** The registered procedural events and their shared cooldown. */
public final class DynamicEventManager {

    private static final Map<String, DynamicEvent> REGISTERED_EVENTS = new LinkedHashMap<>();
    private static final EventCooldownManager COOLDOWN_MANAGER = new EventCooldownManager();

    static {
        register(new SquadEvent("military_patrol", 3.0, 4, 0,
                List.<Supplier<EntityType<? extends AbstractUnit>>>of(() -> ModEntities.RUUNIT.get())));
        register(new SquadEvent("far_combat", 1.0, 4, 24,
                List.<Supplier<EntityType<? extends AbstractUnit>>>of(() -> ModEntities.RUUNIT.get(), () -> ModEntities.USUNIT.get())));
        register(new SquadEvent("large_combat", 0.5, 6, 32,
                List.<Supplier<EntityType<? extends AbstractUnit>>>of(() -> ModEntities.RUUNIT.get(), () -> ModEntities.USUNIT.get())));
    }

    private DynamicEventManager() {}

    public static void register(DynamicEvent event) {
        REGISTERED_EVENTS.put(event.getId(), event);
    }

    public static EventCooldownManager getCooldownManager() {
        return COOLDOWN_MANAGER;
    }
}
