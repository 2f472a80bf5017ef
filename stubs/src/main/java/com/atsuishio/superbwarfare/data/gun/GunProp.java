// Stand-in for the SBW mod's GunProp (not served by any registry).
package com.atsuishio.superbwarfare.data.gun;

import java.util.List;
import java.util.function.Function;

/** A typed property of a gun, read from its default data. */
public final class GunProp<T> {

    public static final GunProp<List<AmmoConsumer>> AMMO_CONSUMER =
            new GunProp<>("AmmoConsumer", DefaultGunData::getAmmoConsumers);
    public static final GunProp<Integer> MAGAZINE = new GunProp<>("Magazine", d -> d.magazine);
    public static final GunProp<Integer> RPM = new GunProp<>("RPM", d -> d.rpm);

    private final String name;
    private final Function<DefaultGunData, T> reader;

    private GunProp(String name, Function<DefaultGunData, T> reader) {
        this.name = name;
        this.reader = reader;
    }

    public String name() {
        return name;
    }

    T read(DefaultGunData data) {
        return reader.apply(data);
    }
}
