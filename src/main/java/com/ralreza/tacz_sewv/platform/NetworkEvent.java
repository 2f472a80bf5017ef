/*
 * Turns a delivered payload context into a handler-facing Context, holding no state beyond that
 * context. Direction comes from the packet flow, the sender from the context's player, and queued
 * work goes straight to the payload context. Context instances are built only inside this package.
 */
package com.ralreza.tacz_sewv.platform;

import javax.annotation.Nullable;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.LogicalSide;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class NetworkEvent {
    private NetworkEvent() {}

    /** When the packet arrives: PLAY_TO_SERVER is inbound on the server, PLAY_TO_CLIENT on the client. */
    public enum NetworkDirection {
        PLAY_TO_SERVER(LogicalSide.SERVER),
        PLAY_TO_CLIENT(LogicalSide.CLIENT);

        /**
         * Fixed per constant: the logical side on which a packet of this direction is received.
         */
        private final LogicalSide receptionSide;

        NetworkDirection(LogicalSide receptionSide) {
            this.receptionSide = receptionSide;
        }

        public LogicalSide getReceptionSide() {
            return receptionSide;
        }
    }

    /**
     * Handler context built at dispatch from the delivered
     * {@link IPayloadContext}.
     */
    public static final class Context {
        private final IPayloadContext payload;

        Context(IPayloadContext payload) {
            this.payload = payload;
        }

        /** Runs the work on the main thread. */
        public void enqueueWork(Runnable work) {
            payload.enqueueWork(work);
        }

        public @Nullable ServerPlayer getSender() {
            // Any player that is not a ServerPlayer, or no player, yields null, so callers must
            // allow null.
            return payload.player() instanceof ServerPlayer sp ? sp : null;
        }

        public NetworkDirection getDirection() {
            // Every flow other than SERVERBOUND maps to PLAY_TO_CLIENT.
            return payload.flow() == PacketFlow.SERVERBOUND
                    ? NetworkDirection.PLAY_TO_SERVER
                    : NetworkDirection.PLAY_TO_CLIENT;
        }

        /** No-op. */
        public void setPacketHandled(boolean handled) {}

        /**
         * Gives handlers the raw context for calls that Context does not wrap.
         */
        public IPayloadContext payload() {
            return payload;
        }
    }
}
