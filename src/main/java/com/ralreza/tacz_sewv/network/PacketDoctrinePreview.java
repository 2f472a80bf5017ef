/*
 * A single packet type carries both a preview request and its answer, and the reply flag tells
 * them apart. The client sends slider axis values. On the server, answer rate-limits each player,
 * builds a Doctrine from those axes, and runs DoctrineScenarios.decide with the active utility
 * weights for each scenario. It then sends back one action ordinal and one rounded confidence per
 * scenario, along with the axes it used. On the client, DoctrineClient.acceptPreview receives the
 * reply, and action turns a received ordinal back into an Action.
 */
package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.client.DoctrineClient;
import com.ralreza.tacz_sewv.entity.ai.utility.Action;
import com.ralreza.tacz_sewv.entity.ai.utility.Doctrine;
import com.ralreza.tacz_sewv.entity.ai.utility.DoctrineScenarios;
import com.ralreza.tacz_sewv.entity.ai.utility.UtilityWeights;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * The doctrine-preview probe, both directions on one packet. Client builds with
 * reply=false + sliders; the server evaluates every scenario via
 * DoctrineScenarios.decide and answers the chosen Action + confidence per
 * scenario. reply=true flows back to DoctrineClient.
 */
public class PacketDoctrinePreview {

    /** Rate limit: one answer per 4 ticks per player. */
    private static final int MIN_INTERVAL_TICKS = 4;
    /**
     * Server tick of the last answered probe, keyed by player UUID; it is touched only from
     * answer, which runs inside enqueued work.
     */
    private static final Map<UUID, Integer> LAST_ANSWERED = new HashMap<>();

    private final boolean reply;
    private final int[] axes;
    private final byte[] actions;     // reply only: Action ordinal per scenario
    private final byte[] confidence;  // reply only: rounded confidence per scenario

    /** Client -> server probe; actions/confidence empty, filled at answer time. */
    public PacketDoctrinePreview(int[] axes) {
        // Probes carry empty byte arrays rather than null, so encode can write all four fields the
        // same way in both directions.
        this(false, axes, new byte[0], new byte[0]);
    }
    private PacketDoctrinePreview(boolean reply, int[] axes, byte[] actions, byte[] confidence) {
        this.reply = reply; this.axes = axes; this.actions = actions; this.confidence = confidence;
    }

    public PacketDoctrinePreview(FriendlyByteBuf buf) {
        this.reply = buf.readBoolean();
        this.axes = buf.m_130116_(Doctrine.Axis.VALUES.length);
        this.actions = buf.m_130101_(DoctrineScenarios.Scenario.VALUES.length);
        this.confidence = buf.m_130101_(DoctrineScenarios.Scenario.VALUES.length);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(reply);
        buf.m_130089_(axes);
        buf.m_130087_(actions);
        buf.m_130087_(confidence);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Replies reach DoctrineClient only through DistExecutor on the client dist, so that
        // client-only call is skipped on any other dist.
        if (reply) {
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> DoctrineClient.acceptPreview(axes, actions, confidence)));
        } else {
            // The sender is null when the packet did not come from a player, so such probes are
            // dropped unanswered.
            ServerPlayer player = context.getSender();
            if (player != null) context.enqueueWork(() -> answer(player));
        }
        context.setPacketHandled(true);
    }

    private void answer(ServerPlayer player) {
        int now = player.f_8924_.m_129921_();
        Integer last = LAST_ANSWERED.get(player.m_20148_());
        // Example: a probe answered at tick 100 blocks one at tick 103 (3 < 4), while one at tick
        // 104 is answered; a blocked probe gets no reply at all.
        if (last != null && now - last < MIN_INTERVAL_TICKS) return;
        LAST_ANSWERED.put(player.m_20148_(), now);
        // Once more than 512 players are tracked, the whole map is cleared, which resets every
        // player's limit at once.
        if (LAST_ANSWERED.size() > 512) LAST_ANSWERED.clear();

        Doctrine doctrine = Doctrine.ofAxes(axes);
        UtilityWeights weights = UtilityWeights.active();
        DoctrineScenarios.Scenario[] all = DoctrineScenarios.Scenario.VALUES;
        byte[] picked = new byte[all.length];
        byte[] conf = new byte[all.length];
        for (int i = 0; i < all.length; i++) {
            DoctrineScenarios.Verdict v = DoctrineScenarios.decide(weights, doctrine, all[i]);
            // Ordinals and confidences travel as single bytes. action() reads the ordinal back
            // with & 0xFF, so ordinals up to 255 survive the trip, and a confidence of 72.6
            // becomes 73 before the cast.
            picked[i] = (byte) v.action().ordinal();
            conf[i] = (byte) Math.round(v.confidence());
        }
        // The axes are cloned so the reply does not share its array with this request.
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new PacketDoctrinePreview(true, axes.clone(), picked, conf));
    }

    /** Null for an action byte past our enum. */
    public static Action action(byte ordinal) {
        // Masking undoes sign extension: the byte -56 becomes 200, and any index at or past
        // Action.VALUES.length yields null.
        int i = ordinal & 0xFF;
        return i < Action.VALUES.length
                ? Action.VALUES[i] : null;
    }
}
