package com.ralreza.tacz_sewv.client.invasion;

import com.ralreza.tacz_sewv.invasion.force.ForceKind;

import java.util.List;

/**
 * Client entry point that opens the invasion deploy choice screen.
 */
public final class InvasionDeployClient {

    private InvasionDeployClient() {
    }

    public static void open(List<ForceKind> options, int seconds) {
        // With no options there is no default to fall back on, so no screen opens and nothing is
        // sent.
        if (options.isEmpty()) {
            return;
        }
        net.minecraft.client.Minecraft.m_91087_().m_91152_(new DeployScreen(options, seconds));
    }
}
