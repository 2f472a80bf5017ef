package com.ralreza.tacz_sewv.spawn;

/**
 * Crewed vehicle spawner and the faction enum.
 */
public final class TankSpawner {

    /**
     * The three sides. {@code values()} order is a wire format (packets, editor tabs) and the key
     * order of every EnumMap over it, so constants are only ever appended.
     */
    public enum TankFaction { RU, US, PMC }

    private TankSpawner() {
    }
}
