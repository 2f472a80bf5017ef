// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.GameRenderer (not served by any registry).
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

/** Owns the main camera; a frame only sets the camera up (nothing is drawn). */
public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** A frame: the camera follows the camera entity. */
    public void render() {
        mainCamera.setup(minecraft.m_91288_());
    }

    /** getMainCamera */
    public Camera m_109153_() { return mainCamera; }
}
