// Stand-in for Minecraft 1.20.1 net.minecraft.world.inventory.SimpleContainerData (not served by any registry).
package net.minecraft.world.inventory;

/** ContainerData over a plain array. */
public class SimpleContainerData implements ContainerData {
    private final int[] ints;

    public SimpleContainerData(int size) { this.ints = new int[size]; }

    @Override
    public int m_6413_(int index) { return ints[index]; }

    @Override
    public void m_8050_(int index, int value) { ints[index] = value; }

    @Override
    public int m_6499_() { return ints.length; }
}
