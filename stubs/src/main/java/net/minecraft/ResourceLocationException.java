// Stand-in for Minecraft 1.20.1 net.minecraft.ResourceLocationException (not served by any registry).
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
