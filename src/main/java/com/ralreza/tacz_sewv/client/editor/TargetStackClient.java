package com.ralreza.tacz_sewv.client.editor;

import com.ralreza.tacz_sewv.client.gui.TargetStackScreen;
import com.ralreza.tacz_sewv.spawn.TankSpawner;
import com.ralreza.tacz_sewv.util.WorldTargetStack;

import java.util.Map;

import net.minecraft.client.Minecraft;

/**
 * Opens the client-side <b>Target Stack</b> editor carrying a command's per-faction target stacks; see
 * {@link #openScreen}.
 */
public final class TargetStackClient {

  /**
   * Static entry point only; never instantiated.
   */
  private TargetStackClient() {}

  /**
   * Opens the Target Stack editor carrying the command's per-faction stacks. {@code defaults} is the default
   * stack handed to the screen alongside them.
   */
  public static void openScreen(
      java.util.Map<TankSpawner.TankFaction, WorldTargetStack.Stack> stacks,
      WorldTargetStack.Stack defaults) {
    // The stacks map and defaults reach the screen as passed, with no null check here.
    Minecraft.m_91087_().m_91152_(new TargetStackScreen(stacks, defaults));
  }
}
