package com.ralreza.tacz_sewv.wing.physics;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The configurable physics surface — the complete parameter set of one airframe.
 *
 * <p>Built from a key/value map, with defaults for every optional key.
 *
 * <p>Coefficient conventions: lift blends {@code cl0 + clAlpha·α} onto
 * {@code clPost·sin 2α} past the stall, drag
 * {@code CD = cd0 + inducedK·CL², inducedK = 1/(π·oswald·AR)}, moments
 * {@code CM = cm0 + cmAlpha·α + cmq·q̂ + cmDe·(elevator)} with
 * {@code q̂ = q·c/(2V)}, lateral moments
 * {@code C = cBeta·β + cP·p̂ + cR·r̂ + cDx·(deflection)} with roll/yaw in similar
 * nondimensional rates. Angles are in radians.
 */
public final class WingAirframe {

    public static final double RHO0 = 1.225; // kg/m^3 standard-day sea-level density (reference only)

    /** Every key an airframe must resolve, either given or defaulted. */
    public static final List<String> KEYS = List.of(
            "mass", "refWidth",
            "inertia.0", "inertia.1", "inertia.2",
            "wing.span", "wing.area", "wing.cl0", "wing.clAlpha", "wing.alphaStallDeg",
            "wing.stallSharpness", "wing.clPost", "wing.oswald", "wing.cd0",
            "wing.flapCl", "wing.flapCd", "wing.gearCd", "wing.brakeCd", "wing.windmillCd",
            "stability.cm0", "stability.cmAlpha", "stability.cmq", "stability.cmDe",
            "stability.clBeta", "stability.clp", "stability.clDa",
            "stability.cnBeta", "stability.cnr", "stability.cnDr",
            "stability.cyBeta", "stability.restDamping", "stability.degradedAuthority",
            "propulsion.staticThrust", "propulsion.power", "propulsion.propEfficiency",
            "propulsion.thrustSpeedK", "propulsion.spool",
            "actuators.gearTime", "actuators.flapTime", "actuators.brakeTime",
            "limits.vMax", "limits.nMax", "limits.nMin", "limits.bankMaxDeg",
            "limits.alphaMaxDeg", "limits.rateMax.0", "limits.rateMax.1", "limits.rateMax.2",
            "limits.turnRateMaxDeg", "limits.ceiling",
            "control.tecs", "control.tecsZeta", "control.l1Period", "control.l1Zeta",
            "control.att", "control.rate", "control.rateZeta", "control.yawDamper",
            "procedures.vRotate", "procedures.approachSpeed", "procedures.cruiseSpeed",
            "procedures.runSpeed", "procedures.bestGlide", "procedures.flareHeight",
            "procedures.glideslopeDeg", "procedures.patternRadius", "procedures.breakG",
            "procedures.tRecover", "aim.coneDeg.0", "aim.coneDeg.1");

    /** Default for every optional key; every other key is required in the input map. */
    public static final Map<String, Double> DEFAULTS = Map.ofEntries(
            Map.entry("refWidth", 0.0),
            Map.entry("wing.stallSharpness", 50.0), Map.entry("wing.clPost", 0.70),
            Map.entry("wing.flapCl", 0.45), Map.entry("wing.flapCd", 0.04),
            Map.entry("wing.gearCd", 0.02), Map.entry("wing.brakeCd", 0.08),
            Map.entry("wing.windmillCd", 0.01),
            Map.entry("stability.restDamping", 0.5), Map.entry("stability.degradedAuthority", 0.40),
            Map.entry("propulsion.power", 0.0), Map.entry("propulsion.propEfficiency", 0.80),
            Map.entry("propulsion.thrustSpeedK", 0.0),
            Map.entry("actuators.gearTime", 3.0), Map.entry("actuators.flapTime", 2.0),
            Map.entry("actuators.brakeTime", 0.8),
            Map.entry("limits.ceiling", 320.0),
            Map.entry("control.tecs", 0.5), Map.entry("control.tecsZeta", 0.9),
            Map.entry("control.l1Period", 10.0), Map.entry("control.l1Zeta", 0.75),
            Map.entry("control.att", 2.5), Map.entry("control.rate", 10.0),
            Map.entry("control.rateZeta", 0.7), Map.entry("control.yawDamper", 1.0),
            Map.entry("procedures.flareHeight", 4.0), Map.entry("procedures.glideslopeDeg", 4.0),
            Map.entry("procedures.tRecover", 4.0),
            Map.entry("aim.coneDeg.0", -3.0), Map.entry("aim.coneDeg.1", 3.0));

    public final String name;
    /**
     * When true, Propulsion.thrust uses the propeller curve; otherwise it uses the jet curve.
     */
    public final boolean prop;

    // geometry / mass
    public final double mass;
    public final double refWidth;
    /**
     * Each is a divisor in the angular update, so none may be zero.
     */
    public final double ix, iy, iz; // principal inertias about body x, y, z, kg·m²

    // lift / drag
    public final double span, area, chord, aspect;
    public final double cl0, clAlpha, alphaStall; // radians
    public final double stallSharpness, stallCentre; // sigmoid steepness (1/rad), blend centre (rad)
    public final double clPost, oswald, inducedK, cd0;
    public final double flapCl, flapCd, gearCd, brakeCd, windmillCd;

    // stability
    public final double cm0, cmAlpha, cmq, cmDe;
    public final double clBeta, clp, clDa;
    public final double cnBeta, cnr, cnDr;
    public final double cyBeta;
    public final double restDamping, degradedAuthority;

    // propulsion
    public final double staticThrust, power, propEfficiency, thrustSpeedK, spool;

    // actuators
    public final double gearTime, flapTime, brakeTime;

    // limits (angles and rates in radians, rad/s)
    public final double vMax, nMax, nMin, bankMax, alphaMax, ratePitch, rateYaw, rateRoll, turnRateMax, ceiling;

    // control
    public final double bwTecs, tecsZeta, l1Period, l1Zeta, bwAtt, bwRate, rateZeta, yawDamper;

    // procedures (built-in controller behaviour)
    public final double vRotate, approachSpeed, cruiseSpeed, runSpeed, bestGlide, flareHeight, glideslope,
            patternRadius, breakG, tRecover;

    // aim cone (rad)
    public final double coneLo, coneHi;

    /**
     * Holds defaults merged with input in raw input units (degrees where the key says Deg), sorted
     * by key. value(), with() and describe() read from it.
     */
    private final TreeMap<String, Double> canonical;

    /** Build from a key/value map; optional keys take their defaults. Derived values are recomputed. */
    public WingAirframe(String name, Map<String, Double> input, boolean prop) {
        this.name = name;
        this.prop = prop;
        // Defaults go in first so any input key overrides them; input keys outside KEYS are kept
        // as well.
        TreeMap<String, Double> v = new TreeMap<>(DEFAULTS);
        v.putAll(input);
        // Checked after merging, so defaulted keys pass. A key mapped to null passes here but
        // throws NullPointerException when unboxed below.
        for (String key : KEYS) {
            if (!v.containsKey(key)) throw new IllegalArgumentException("missing '" + key + "'");
        }
        this.canonical = v;

        this.mass = v.get("mass");
        this.refWidth = v.get("refWidth");
        this.ix = v.get("inertia.0"); this.iy = v.get("inertia.1"); this.iz = v.get("inertia.2");

        this.span = v.get("wing.span");
        this.area = v.get("wing.area");
        // Mean chord and aspect ratio. Example: span 10 m and area 20 m² give chord 2 m and aspect
        // 5.
        this.chord = area / span;
        this.aspect = (span * span) / area;
        this.cl0 = v.get("wing.cl0");
        this.clAlpha = v.get("wing.clAlpha");
        // The input is in degrees and the field in radians, as with every Deg key converted below.
        this.alphaStall = StrictMath.toRadians(v.get("wing.alphaStallDeg"));
        this.stallSharpness = v.get("wing.stallSharpness");
        this.clPost = v.get("wing.clPost");
        // The lift-blending centre is placed past the geometric α_stall, offset by
        // how far the extended linear line sits above the flat-plate curve there.
        double delta = Math.max(0.05, cl0 + clAlpha * alphaStall - clPost * StrictMath.sin(2.0 * alphaStall));
        // The 1.0001 floor keeps the log positive, so for positive sharpness the centre always
        // lies past alphaStall. Example: sharpness 50, delta 0.5 and clAlpha 5 give ln 5 / 50 ≈
        // 0.032 rad past stall.
        this.stallCentre = alphaStall + StrictMath.log(Math.max(1.0001, stallSharpness * delta / clAlpha)) / stallSharpness;
        this.oswald = v.get("wing.oswald");
        // Example: oswald 0.8 and aspect 5 give inducedK = 1/(π·4) ≈ 0.080.
        this.inducedK = 1.0 / (Math.PI * oswald * aspect);
        this.cd0 = v.get("wing.cd0");
        this.flapCl = v.get("wing.flapCl"); this.flapCd = v.get("wing.flapCd");
        this.gearCd = v.get("wing.gearCd"); this.brakeCd = v.get("wing.brakeCd"); this.windmillCd = v.get("wing.windmillCd");

        this.cm0 = v.get("stability.cm0"); this.cmAlpha = v.get("stability.cmAlpha");
        this.cmq = v.get("stability.cmq"); this.cmDe = v.get("stability.cmDe");
        this.clBeta = v.get("stability.clBeta"); this.clp = v.get("stability.clp"); this.clDa = v.get("stability.clDa");
        this.cnBeta = v.get("stability.cnBeta"); this.cnr = v.get("stability.cnr"); this.cnDr = v.get("stability.cnDr");
        this.cyBeta = v.get("stability.cyBeta");
        this.restDamping = v.get("stability.restDamping");
        this.degradedAuthority = v.get("stability.degradedAuthority");

        this.staticThrust = v.get("propulsion.staticThrust"); this.power = v.get("propulsion.power");
        this.propEfficiency = v.get("propulsion.propEfficiency"); this.thrustSpeedK = v.get("propulsion.thrustSpeedK");
        this.spool = v.get("propulsion.spool");

        this.gearTime = v.get("actuators.gearTime"); this.flapTime = v.get("actuators.flapTime");
        this.brakeTime = v.get("actuators.brakeTime");

        this.vMax = v.get("limits.vMax"); this.nMax = v.get("limits.nMax"); this.nMin = v.get("limits.nMin");
        this.bankMax = StrictMath.toRadians(v.get("limits.bankMaxDeg"));
        this.alphaMax = StrictMath.toRadians(v.get("limits.alphaMaxDeg"));
        // rateMax.0, .1 and .2 map to pitch, yaw and roll, converted from degrees per second.
        this.ratePitch = StrictMath.toRadians(v.get("limits.rateMax.0"));
        this.rateYaw = StrictMath.toRadians(v.get("limits.rateMax.1"));
        this.rateRoll = StrictMath.toRadians(v.get("limits.rateMax.2"));
        this.turnRateMax = StrictMath.toRadians(v.get("limits.turnRateMaxDeg"));
        this.ceiling = v.get("limits.ceiling");

        this.bwTecs = v.get("control.tecs"); this.tecsZeta = v.get("control.tecsZeta");
        this.l1Period = v.get("control.l1Period"); this.l1Zeta = v.get("control.l1Zeta");
        this.bwAtt = v.get("control.att"); this.bwRate = v.get("control.rate");
        this.rateZeta = v.get("control.rateZeta"); this.yawDamper = v.get("control.yawDamper");

        this.vRotate = v.get("procedures.vRotate"); this.approachSpeed = v.get("procedures.approachSpeed");
        this.cruiseSpeed = v.get("procedures.cruiseSpeed"); this.runSpeed = v.get("procedures.runSpeed");
        this.bestGlide = v.get("procedures.bestGlide"); this.flareHeight = v.get("procedures.flareHeight");
        this.glideslope = StrictMath.toRadians(v.get("procedures.glideslopeDeg"));
        this.patternRadius = v.get("procedures.patternRadius"); this.breakG = v.get("procedures.breakG");
        this.tRecover = v.get("procedures.tRecover");

        this.coneLo = StrictMath.toRadians(v.get("aim.coneDeg.0"));
        this.coneHi = StrictMath.toRadians(v.get("aim.coneDeg.1"));
    }

    /** Canonical value of any key. */
    public double value(String key) {
        // Returns the unconverted value, so wing.alphaStallDeg comes back in degrees rather than
        // as the alphaStall radians.
        Double v = canonical.get(key);
        if (v == null) throw new IllegalArgumentException("unknown key '" + key + "'");
        return v;
    }

    /** A copy with the given keys replaced, same name and profile kind. */
    public WingAirframe with(Map<String, Double> overrides) {
        // Starting from the canonical map carries every current value, so the constructor
        // re-derives chord, inducedK, stallCentre and the radian fields. This instance is left
        // unchanged.
        TreeMap<String, Double> v = new TreeMap<>(canonical);
        v.putAll(overrides);
        return new WingAirframe(name, v, prop);
    }

    /** One-line description for diagnostics. */
    public String describe() {
        // Keys print in sorted order because canonical is a TreeMap.
        return name + (prop ? " prop " : " jet ") + canonical;
    }
}
