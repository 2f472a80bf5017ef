package com.ralreza.tacz_sewv.wing.physics;

import org.joml.Vector3dc;

/**
 * Environment samples for one step. {@code g} and {@code rho} are the local
 * gravity and air density.
 */
public record WingEnv(double g, double rho, Vector3dc wind, double groundY, boolean onGround) {}
