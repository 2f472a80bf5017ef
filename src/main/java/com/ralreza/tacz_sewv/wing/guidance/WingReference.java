package com.ralreza.tacz_sewv.wing.guidance;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * One tick's reference state handed to the autopilot. {@code FLYPATH} is a flight-path
 * reference with {@code a} as acceleration feed-forward; {@code NOSE_AIM} drives attitude
 * directly toward {@code aim} for attack runs, where flight path may diverge from the
 * gun line.
 */
public record WingReference(double t, Vector3dc p, Vector3dc v, Vector3dc a, Mode mode, Vector3dc aim) {

	/**
	 * FLYPATH follows p/v/a. NOSE_AIM steers attitude toward aim.
	 */
	public enum Mode { FLYPATH, NOSE_AIM }

	public static WingReference flypath(final double t, final Vector3dc p, final Vector3dc v, final Vector3dc a) {
		// aim is null in FLYPATH mode, so read it only after checking mode.
		return new WingReference(t, p, v, a, Mode.FLYPATH, null);
	}

	public static WingReference noseAim(final double t, final Vector3dc p, final Vector3dc v, final Vector3dc aim) {
		return new WingReference(t, p, v, ZERO, Mode.NOSE_AIM, aim);
	}

	/**
	 * Shared by every NOSE_AIM reference and exposed only through the read-only Vector3dc view.
	 */
	private static final Vector3dc ZERO = new Vector3d();
}
