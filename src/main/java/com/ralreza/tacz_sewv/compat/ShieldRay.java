package com.ralreza.tacz_sewv.compat;

public final class ShieldRay {

  private ShieldRay() {}

  // Ray against an ellipsoid with horizontal radius rx and vertical radius ry; the y axis is
  // scaled by rx / ry so the test becomes a ray against a sphere of radius rx.
  public static boolean hits(
      double px, double py, double pz, double dx, double dy, double dz,
      double cx, double cy, double cz, double rx, double ry) {
    if (rx <= 0.0 || ry <= 0.0) {
      return false;
    }
    double k = rx / ry;
    double ox = px - cx;
    double oy = (py - cy) * k;
    double oz = pz - cz;
    double vy = dy * k;
    double a = dx * dx + vy * vy + dz * dz;
    // A zero-length direction cannot hit anything.
    if (a < 1.0e-12) {
      return false;
    }
    double c = ox * ox + oy * oy + oz * oz - rx * rx;
    // A ray starting inside or on the ellipsoid counts as a hit.
    if (c <= 0.0) {
      return true;
    }
    double b = 2.0 * (ox * dx + oy * vy + oz * dz);
    // From outside, a hit needs the ray to head toward the centre and a real root. Intersections
    // behind the origin are never counted.
    return b < 0.0 && b * b - 4.0 * a * c >= 0.0;
  }
}
