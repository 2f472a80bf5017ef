/*
 * Forces and releases chunks on a server level through one ticket controller in the tacz_sewv
 * namespace, which the ticket-controller registration event must register via
 * onRegisterControllers. Each forcing call first checks the mod id and then hands owner, chunk
 * coordinates and the add and ticking flags to the controller unchanged, returning its result.
 * Owners can be an entity, a UUID or a block position. The controller's validation lambda reads
 * the shared volatile callback field each time tickets are validated, so a callback set later
 * still takes effect.
 */
package com.ralreza.tacz_sewv.platform;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.world.chunk.LoadingValidationCallback;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;

/**
 * Static chunk-forcing API backed by a single {@link TicketController}.
 * Ticket validation is delegated to the callback set through
 * {@link #setForcedChunkLoadingCallback}.
 */
public final class ForgeChunkManager {
    private static volatile LoadingValidationCallback validation;
    private static final TicketController CONTROLLER = new TicketController(
            ResourceLocation.fromNamespaceAndPath("tacz_sewv", "tickets"),
            (level, helper) -> {
                // Read the volatile field once so the null check and the call see the same
                // callback; while none is set, nothing validates the tickets.
                LoadingValidationCallback cb = validation;
                if (cb != null) cb.validateTickets(level, helper);
            });

    private ForgeChunkManager() {}

    /** Registers the controller. */
    public static void onRegisterControllers(RegisterTicketControllersEvent event) {
        event.register(CONTROLLER);
    }

    public static void setForcedChunkLoadingCallback(String modId, LoadingValidationCallback callback) {
        checkModId(modId);
        validation = callback; // single-controller model: the latest callback wins
    }

    public static boolean forceChunk(ServerLevel level, String modId, Entity owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        checkModId(modId);
        // The owner is the entity itself, so tickets are keyed to it rather than to a UUID or
        // block position.
        return CONTROLLER.forceChunk(level, owner, chunkX, chunkZ, add, ticking);
    }

    public static boolean forceChunk(ServerLevel level, String modId, UUID owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        checkModId(modId);
        return CONTROLLER.forceChunk(level, owner, chunkX, chunkZ, add, ticking);
    }

    public static boolean forceChunk(ServerLevel level, String modId, BlockPos owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        checkModId(modId);
        return CONTROLLER.forceChunk(level, owner, chunkX, chunkZ, add, ticking);
    }

    private static void checkModId(String modId) {
        // The comparison is exact and case-sensitive, so "TACZ_SEWV" throws, and a null id also
        // throws because equals(null) is false.
        if (!"tacz_sewv".equals(modId)) {
            throw new IllegalArgumentException("Only tacz_sewv tickets go through this controller, got " + modId);
        }
    }
}
