// Stand-in for Brigadier 1.0.18 com.mojang.brigadier.Message (not served by any registry).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
