// Stand-in for the TACZ gun mod's CommonGunIndex (not served by any registry).
package com.tacz.guns.resource.index;

import com.tacz.guns.resource.pojo.data.gun.GunData;

/** A gun id's entry in the loaded gun packs: its type ("rifle", "pistol", ...) and its data. */
public class CommonGunIndex {
    private final String type;
    private final GunData gunData;

    public CommonGunIndex(String type, GunData gunData) {
        this.type = type;
        this.gunData = gunData;
    }

    public String getType() { return type; }
    public GunData getGunData() { return gunData; }
}
