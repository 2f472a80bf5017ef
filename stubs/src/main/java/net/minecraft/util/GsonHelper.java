// Stand-in for Minecraft 1.20.1 net.minecraft.util.GsonHelper (not served by any registry).
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import javax.annotation.Nullable;

/** Typed reads from JSON with vanilla's error messages. */
public final class GsonHelper {
    private GsonHelper() {
    }

    /** convertToJsonObject(element, name) */
    public static JsonObject m_13918_(JsonElement e, String name) {
        // A null element gets a JsonSyntaxException naming it "null (missing)" here, as in the
        // double, int and string reads below; vanilla calls isJsonObject on it directly, which
        // throws NullPointerException.
        if (e != null && e.isJsonObject()) return e.getAsJsonObject();
        throw new JsonSyntaxException("Expected " + name + " to be a JsonObject, was " + getType(e));
    }

    /** convertToDouble(element, name) */
    public static double m_144769_(JsonElement e, String name) {
        if (e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) return e.getAsDouble();
        throw new JsonSyntaxException("Expected " + name + " to be a Double, was " + getType(e));
    }

    /** convertToInt(element, name) */
    public static int m_13897_(JsonElement e, String name) {
        if (e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) return e.getAsInt();
        throw new JsonSyntaxException("Expected " + name + " to be a Int, was " + getType(e));
    }

    /** convertToString(element, name) */
    public static String m_13805_(JsonElement e, String name) {
        if (e != null && e.isJsonPrimitive()) return e.getAsString();
        throw new JsonSyntaxException("Expected " + name + " to be a string, was " + getType(e));
    }

    /** getAsInt(object, key, fallback) */
    public static int m_13824_(JsonObject o, String key, int fallback) {
        return o.has(key) ? m_13897_(o.get(key), key) : fallback;
    }

    /** getAsDouble(object, key, fallback) */
    public static double m_144742_(JsonObject o, String key, double fallback) {
        return o.has(key) ? m_144769_(o.get(key), key) : fallback;
    }

    /** getAsString(object, key, fallback) */
    public static String m_13851_(JsonObject o, String key, String fallback) {
        return o.has(key) ? m_13805_(o.get(key), key) : fallback;
    }

    /** getType: a description of the element for error messages */
    public static String getType(@Nullable JsonElement e) {
        String s = String.valueOf(e);
        if (s.length() > 10) s = s.substring(0, 4) + "..." + s.substring(s.length() - 3);
        if (e == null) return "null (missing)";
        if (e.isJsonNull()) return "null (json)";
        if (e.isJsonArray()) return "an array (" + s + ")";
        if (e.isJsonObject()) return "an object (" + s + ")";
        if (e.isJsonPrimitive()) {
            if (e.getAsJsonPrimitive().isNumber()) return "a number (" + s + ")";
            if (e.getAsJsonPrimitive().isBoolean()) return "a boolean (" + s + ")";
        }
        return s;
    }
}
