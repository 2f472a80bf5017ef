// Stand-in for the TACZ gun mod's GunDisplayInstance (not served by any registry).
package com.tacz.guns.client.resource;

import com.tacz.guns.client.model.bedrock.BedrockModel;

/** A gun's client display: its model. */
public class GunDisplayInstance {
    private final BedrockModel gunModel;

    public GunDisplayInstance(BedrockModel gunModel) {
        this.gunModel = gunModel;
    }

    public BedrockModel getGunModel() {
        return gunModel;
    }
}
