package com.ralreza.tacz_sewv.crew;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * The single access point for a unit's inventory.
 * <p>
 * <b>PMC units only.</b> Only the PMC unit carries an inventory; the Russian unit
 * ({@code ruunit}) and every other entity are treated as "no inventory" here, in one place,
 * instead of {@code instanceof} checks scattered through the mod.
 * <p>
 * The inventory is exposed as a standard NeoForge {@link IItemHandler}.
 */
public final class UnitInventory {

    private UnitInventory() {
    }

    /**
     * The unit's inventory, or {@code null} when the entity is not a PMC (which includes the
     * RU unit and every non-SEM entity we may be asked about).
     */
    @Nullable
    public static IItemHandler of(@Nullable Entity entity) {
        // A null entity also fails this instanceof test, so null input needs no separate check and
        // ends at the null return, as do RU units and every other entity.
        if (entity instanceof PmcUnitEntity pmc) {
            return pmc.getCapability(Capabilities.ItemHandler.ENTITY, null);
        }
        return null;
    }
}
