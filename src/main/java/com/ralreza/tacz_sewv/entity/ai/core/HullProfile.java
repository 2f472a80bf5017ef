package com.ralreza.tacz_sewv.entity.ai.core;

/**
 * Immutable per-hull facts, passed as a parameter.
 *
 * @param tracked       tracked hull.
 * @param wheeled       wheeled hull.
 * @param ship          water-only hull.
 * @param amphibious    drives and floats.
 * @param maxUpStep     forward step hop in blocks.
 * @param width         hull footprint width (blocks).
 * @param height        hull height.
 * @param steeringSpeed steering speed of the hull.
 */
public record HullProfile(boolean tracked, boolean wheeled, boolean ship,
                          boolean amphibious, float maxUpStep, double width,
                          double height, double steeringSpeed) { }
