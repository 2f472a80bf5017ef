// Stand-in for the SEM mod's squad spawning events (not served by any registry).
package net.nekoyuni.SimpleEnemyMod.procedural.events.system;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.spawn.utils.SpawnHelper;

/** Spawns one squad per listed faction, the squads placed apart along x. */
public class SquadEvent extends DynamicEvent {

    private final List<Supplier<EntityType<? extends AbstractUnit>>> squads;
    private final int squadSize;
    private final int spacing;

    public SquadEvent(String id, double baseChance, int squadSize, int spacing,
                      List<Supplier<EntityType<? extends AbstractUnit>>> squads) {
        super(id, baseChance);
        this.squads = squads;
        this.squadSize = squadSize;
        this.spacing = spacing;
    }

    @Override
    public boolean execute(ServerLevel level, ServerPlayer player, BlockPos pos) {
        int spawned = 0;
        for (int s = 0; s < squads.size(); s++) {
            BlockPos centre = pos.m_7918_((s * 2 - (squads.size() - 1)) * spacing / 2, 0, 0);
            EntityType<? extends AbstractUnit> type = squads.get(s).get();
            for (int i = 0; i < squadSize; i++) {
                BlockPos at = SpawnHelper.findValidSpawn(level, centre.m_7918_(i % 3 - 1, 0, i / 3 - 1));
                if (at == null) continue;
                AbstractUnit unit = type.m_20615_(level);
                if (unit == null) continue;
                unit.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5,
                        level.f_46441_.m_188501_() * 360.0f, 0.0f);
                unit.equipRandomGun();
                if (level.m_7967_(unit)) spawned++;
            }
        }
        return spawned > 0;
    }
}
