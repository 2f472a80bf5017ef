// Stand-in for Forge 1.20.1 net.minecraftforge.common.capabilities.ForgeCapabilities (not served by any registry).
package net.minecraftforge.common.capabilities;

import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.IItemHandler;

/**
 * These are built directly by name, while Forge fetches them through CapabilityManager.
 */
public final class ForgeCapabilities {
    public static final Capability<IEnergyStorage> ENERGY = new Capability<>("net.minecraftforge.energy.IEnergyStorage");
    public static final Capability<IItemHandler> ITEM_HANDLER = new Capability<>("net.minecraftforge.items.IItemHandler");

    private ForgeCapabilities() {}
}
