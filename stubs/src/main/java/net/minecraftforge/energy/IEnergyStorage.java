// Stand-in for Forge 1.20.1 net.minecraftforge.energy.IEnergyStorage (not served by any registry).
package net.minecraftforge.energy;

/** A store of Forge Energy (FE). */
public interface IEnergyStorage {
    /** Adds up to maxReceive; answers how much was (or would be) accepted. */
    int receiveEnergy(int maxReceive, boolean simulate);

    /** Removes up to maxExtract; answers how much was (or would be) removed. */
    int extractEnergy(int maxExtract, boolean simulate);

    int getEnergyStored();

    int getMaxEnergyStored();

    boolean canExtract();

    boolean canReceive();
}
