package com.ralreza.tacz_sewv.entity.ai.command;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The focus target the command layer hands a crew: per unit entity id, the
 * entity id of the target its crew should prefer. Target ranking puts the
 * focus first among equally good candidates. Server thread only; entity ids
 * are runtime ids, so the table is emptied when the server stops.
 */
@Mod.EventBusSubscriber(modid = "tacz_sewv")
public final class CrewAssignment {

    /** unit id -> focus target id */
    private static final Map<Integer, Integer> FOCUS = new HashMap<>();

    private CrewAssignment() {}

    /** Gives every unit of {@code crew} the focus target {@code targetId}. */
    public static void assign(int[] crew, int targetId) {
        for (int unitId : crew) FOCUS.put(unitId, targetId);
    }

    /** Drops the focus of every unit of {@code crew}. */
    public static void release(int[] crew) {
        for (int unitId : crew) FOCUS.remove(unitId);
    }

    /** The focus target id for this unit's crew, or null when it has none. */
    @Nullable
    public static Integer priorityTargetId(int unitId) {
        return FOCUS.get(unitId);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) { FOCUS.clear(); }
}
