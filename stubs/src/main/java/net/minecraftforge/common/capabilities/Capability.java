// Stand-in for Forge 1.20.1 net.minecraftforge.common.capabilities.Capability (not served by any registry).
package net.minecraftforge.common.capabilities;

/** A named kind of per-object service (item handler, energy); compared by identity. */
public final class Capability<T> {
    private final String name;

    public Capability(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Capability[" + name + "]";
    }
}
