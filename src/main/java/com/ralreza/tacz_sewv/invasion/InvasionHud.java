package com.ralreza.tacz_sewv.invasion;

import java.util.List;

import net.minecraft.core.BlockPos;

/** The invasion HUD model sent to clients: the node slots and their capture state. */
public final class InvasionHud {
    private InvasionHud() {}

    /** One node on the map; kind 1 = capture point, otherwise a team base. */
    public record Slot(int kind, BlockPos pos) {}

    /** A slot's state; sides are 0 = neutral, 1 = team A, 2 = team B. */
    public record SlotState(int ownerSide, int conquerSide, float progress, boolean capturing) {}

    /** Slots and states share indices; colours are ARGB. */
    public record Snapshot(List<Slot> slots, List<SlotState> states, int colorA, int colorB, int colorNeutral,
                           String teamA, String teamB) {}
}
