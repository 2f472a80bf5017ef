package com.ralreza.tacz_sewv.bridge;

import com.ralreza.tacz_sewv.item.PlaneRole;

/** The plane role ordered to a pilot unit; every rider of its hull shares it. */
public interface IHelicopterPilot {
    PlaneRole sewv$getPlaneRole();
    void sewv$setPlaneRole(PlaneRole role);
}
