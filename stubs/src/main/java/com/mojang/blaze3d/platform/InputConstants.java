// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.platform.InputConstants (not served by any registry).
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

/** Keys by type and GLFW code. */
public class InputConstants {
    /** UNKNOWN */
    public static final Key f_84822_ = Type.KEYSYM.m_84895_(-1);

    private static final java.util.Set<Integer> HELD = new java.util.HashSet<>();

    /** isKeyDown(window, key): whether the keyboard key is held (there is one window) */
    public static boolean m_84830_(long window, int key) { return HELD.contains(key); }

    /** The keyboard's key went down or up (host input). */
    public static void setKeyDown(int key, boolean down) {
        if (down) HELD.add(key);
        else HELD.remove(key);
    }

    /** getKey(keyCode, scanCode) */
    public static Key m_84827_(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.m_84895_(scanCode) : Type.KEYSYM.m_84895_(keyCode);
    }

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) { this.prefix = prefix; }

        /** getOrCreate(value) */
        public Key m_84895_(int value) {
            return keys.computeIfAbsent(value, v -> new Key(prefix + "." + (v == -1 ? "unknown" : v), this, v));
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        /** getValue */
        public int m_84873_() { return value; }

        /** getName */
        public String m_84874_() { return name; }

        @Override
        public String toString() { return name; }
    }
}
