// Stand-in for the SBW mod's SeatInfo (not served by any registry).
package com.atsuishio.superbwarfare.data.vehicle.subdata;

import java.util.List;

/** One seat: its offset from the hull centre (x right, y up, z forward) and the weapon names it works. */
public record SeatInfo(double x, double y, double z, List<String> weapons) {}
