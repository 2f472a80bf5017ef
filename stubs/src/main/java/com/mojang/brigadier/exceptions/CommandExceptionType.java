// Stand-in for Brigadier 1.0.18 com.mojang.brigadier.exceptions.CommandExceptionType (not served by any registry).
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
