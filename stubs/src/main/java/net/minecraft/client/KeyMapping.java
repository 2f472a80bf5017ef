// Stand-in for Minecraft 1.20.1 net.minecraft.client.KeyMapping (Forge-patched; not served by any registry).
package net.minecraft.client;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.IKeyConflictContext;

/** A named key binding with its held state and the count of clicks not yet consumed. */
public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private static final Map<InputConstants.Key, KeyMapping> MAP = new HashMap<>();

    private final String name;
    private final IKeyConflictContext conflictContext;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.conflictContext = context;
        this.key = type.m_84895_(keyCode);
        ALL.put(name, this);
        MAP.put(key, this);
    }

    /** resetMapping: rebuilds the key lookup after bindings changed */
    public static void m_90854_() {
        MAP.clear();
        for (KeyMapping m : ALL.values()) MAP.put(m.key, m);
    }

    /** A press of this mapping (the binding's key went down): held, and one click. */
    public void press() {
        m_7249_(true);
        clickCount++;
    }

    /** The binding's key went up. */
    public void release() {
        m_7249_(false);
    }

    /** isDown */
    public boolean m_90857_() {
        return isDown && conflictContext.isActive();
    }

    /** setDown */
    public void m_7249_(boolean down) {
        this.isDown = down;
    }

    /** consumeClick: whether a click was pending (one is used up) */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** matches(keysym, scancode): whether a key event is this binding's key */
    public boolean m_90832_(int keysym, int scancode) {
        return keysym != -1 && key.m_84873_() == keysym;
    }

    /** setKey */
    public void m_90848_(InputConstants.Key key) {
        this.key = key;
    }

    /** getName */
    public String m_90860_() { return name; }

    /** The bound key. */
    public InputConstants.Key key() { return key; }

    /** getTranslatedKeyMessage: the bound key's name ("Not bound" when unbound) */
    public Component m_90863_() {
        int code = key.m_84873_();
        if (code > 32 && code <= 96) return Component.m_237113_(String.valueOf((char) code));
        return Component.m_237115_(key.toString());
    }
}
