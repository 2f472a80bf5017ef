// Stand-in for the SEM mod's DynamicEventManager (not served by any registry).
package net.nekoyuni.SimpleEnemyMod.procedural.events;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.slf4j.Logger;

import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.procedural.events.system.DynamicEvent;
import net.nekoyuni.SimpleEnemyMod.procedural.events.system.EventCooldownManager;
import net.nekoyuni.SimpleEnemyMod.procedural.events.system.SquadEvent;
import net.nekoyuni.SimpleEnemyMod.registry.ModEntities;
import net.nekoyuni.SimpleEnemyMod.spawn.utils.SpawnHelper;
import net.nekoyuni.SimpleEnemyMod.world.data.EventProbabilityData;

/**
 * The registered procedural events and their shared cooldown. On the server tick each player off
 * cooldown gets one event, picked by weight, 24 to 48 blocks away; the cooldown then starts again
 * (a player's first wait starts when they log in).
 */
public final class DynamicEventManager {

    private static final Logger LOGGER = LogUtils.getLogger();
    /** Players are looked at once a second. */
    private static final int CHECK_INTERVAL = 20;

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

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) COOLDOWN_MANAGER.triggerCooldown(player);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % CHECK_INTERVAL != 0) return;
        for (ServerPlayer player : List.copyOf(event.getServer().m_6846_().m_11314_())) {
            if (player.m_9236_() instanceof ServerLevel level && !COOLDOWN_MANAGER.isOnCooldown(player)
                    && runEvent(level, player)) {
                COOLDOWN_MANAGER.triggerCooldown(player);
            }
        }
    }

    /** Runs one event near the player, picked by weight among those switched on that may run; false when none ran. */
    private static boolean runEvent(ServerLevel level, ServerPlayer player) {
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
        double distance = 24.0 + level.f_46441_.m_188500_() * 24.0;
        BlockPos pos = SpawnHelper.findValidSpawn(level, BlockPos.m_274561_(player.m_20185_() + Math.cos(angle) * distance,
                player.m_20186_(), player.m_20189_() + Math.sin(angle) * distance));
        if (pos == null) return false;
        EventProbabilityData flags = EventProbabilityData.get(level);
        List<DynamicEvent> open = new ArrayList<>();
        double total = 0.0;
        for (DynamicEvent e : REGISTERED_EVENTS.values()) {
            if (!flags.isEventActive(e.getId()) || !e.canExecute(level, player)) continue;
            open.add(e);
            total += e.getBaseChance() * e.getBiomeModifier(level, pos);
        }
        double roll = level.f_46441_.m_188500_() * total;
        for (DynamicEvent e : open) {
            roll -= e.getBaseChance() * e.getBiomeModifier(level, pos);
            if (roll > 0.0) continue;
            boolean ran = e.execute(level, player, pos);
            if (ran) LOGGER.info("[SEM] event {} at {} for {}", e.getId(), pos.m_123344_(), player.m_36316_().getName());
            return ran;
        }
        return false;
    }
}
