// Stand-in for Forge 1.20.1 net.minecraftforge.network.PacketDistributor (not served by any registry).
package net.minecraftforge.network;

import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Who a server-to-client message goes to. */
public class PacketDistributor<T> {
    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(p -> other -> other == p.get());
    /** Every player on the server. */
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(v -> other -> true);
    /** The players tracking an entity: those in its level. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY =
            new PacketDistributor<>(e -> other -> other.m_9236_() == e.get().m_9236_());

    private final Function<Supplier<T>, Predicate<ServerPlayer>> selector;

    private PacketDistributor(Function<Supplier<T>, Predicate<ServerPlayer>> selector) {
        this.selector = selector;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(selector.apply(input));
    }

    public PacketTarget noArg() {
        return new PacketTarget(selector.apply(() -> null));
    }

    /** The chosen recipients of one message. */
    public static class PacketTarget {
        private final Predicate<ServerPlayer> includes;

        PacketTarget(Predicate<ServerPlayer> includes) {
            this.includes = includes;
        }

        public boolean includes(ServerPlayer player) {
            return includes.test(player);
        }

        public NetworkDirection getDirection() {
            return NetworkDirection.PLAY_TO_CLIENT;
        }
    }
}
