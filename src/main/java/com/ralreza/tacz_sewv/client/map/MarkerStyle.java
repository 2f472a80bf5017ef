package com.ralreza.tacz_sewv.client.map;

/**
 * How world markers paint: icon scale, hover labels and vitals.
 */
public record MarkerStyle(float scale, boolean labels, boolean vitals) {

    /**
     * Full-size icons with hover labels and vitals shown.
     */
    public static final MarkerStyle WORLD_MAP = new MarkerStyle(1.0f, true, true);
}
