package com.ralreza.tacz_sewv.compat.voicechat;

import com.ralreza.tacz_sewv.diplomacy.DiplomacyData;
import com.ralreza.tacz_sewv.diplomacy.SideRelations;
import com.ralreza.tacz_sewv.item.HandheldRadioItem;
import com.ralreza.tacz_sewv.item.RadioSettings;
import com.ralreza.tacz_sewv.notify.RadioNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The dynamic voice "nets": who hears whom, recomputed every
 * {@link #REBUILD_TICKS} server ticks. A player carrying a hand-held
 * {@link HandheldRadioItem} with voice on is a station; a station hears
 * another on the same net when they are allied (scoreboard team or
 * diplomacy) and out of normal voice-chat range.
 */
@Mod.EventBusSubscriber(modid = "tacz_sewv")
public final class RadioVoiceNet {

    /** Rebuild cadence in ticks. */
    private static final int REBUILD_TICKS = 10;

    /**
     * Both are replaced whole with immutable snapshots, so readers never see a half-built map or
     * set.
     */
    private static volatile Map<UUID, List<UUID>> receivers = Map.of();
    private static volatile Set<UUID> transmitting = Set.of();

    private RadioVoiceNet() {}

    /** Who hears this speaker's radio right now (absent = empty list). */
    public static List<UUID> receiversOf(UUID speaker) {
        List<UUID> r = receivers.get(speaker);
        return r == null ? List.of() : r;
    }

    /** Whether this player currently carries a hand-held radio with voice on. */
    public static boolean isTransmitting(UUID speaker) {
        return transmitting.contains(speaker);
    }

    static void clear() {
        receivers = Map.of();
        transmitting = Set.of();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !VoicechatCompat.serverActive()) return;
        MinecraftServer server = event.getServer();
        // Rebuilds every 10th tick, so between rebuilds both snapshots can be up to 9 ticks old.
        if (server.m_129921_() % REBUILD_TICKS != 0) return;
        // Radio voice disabled: nobody hears anyone over the radio.
        if (!RadioNet.voiceEnabled()) {
            // Also empties transmitting, which stops the loopback echo as well.
            clear();
            return;
        }

        Set<UUID> tx = new HashSet<>();
        // tx is filled even when rebuild returns early, so a lone station still counts as
        // transmitting for the echo.
        receivers = rebuild(server, VoicechatCompat.proximity(), tx);
        transmitting = Set.copyOf(tx);
    }

    private record Station(ServerPlayer player, int net, List<DiplomacyData.Subject> subjects) {}

    private static Map<UUID, List<UUID>> rebuild(MinecraftServer server, double proximity, Set<UUID> tx) {
        // The audible set: stations carrying a hand-held with voice on.
        List<Station> stations = new ArrayList<>();
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p.m_5833_()) continue;
            ItemStack radio = HandheldRadioItem.findCarried(p,
                    s -> RadioSettings.readComms(s).voice());
            if (radio.m_41619_()) continue;
            tx.add(p.m_20148_());
            // Subjects stay null here; they are only resolved below when there are at least two
            // stations.
            stations.add(new Station(p, RadioSettings.readComms(radio).net(), null));
        }
        // A single station cannot hear anyone, and the diplomacy lookups are skipped.
        if (stations.size() < 2) return Map.of();
        // Resolve each station's diplomatic subjects once, not once per pair.
        for (int i = 0; i < stations.size(); i++) {
            ServerPlayer p = stations.get(i).player;
            stations.set(i, new Station(p, stations.get(i).net,
                    SideRelations.subjectsOf(server, p.m_20148_(), p.m_6302_())));
        }

        // Without an overworld there is no diplomacy data, so only scoreboard alliances count.
        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        DiplomacyData diplomacy = overworld == null ? null : DiplomacyData.get(overworld);
        // Squared distances avoid a square root; a proximity of 48 gives 2304.
        double proxSq = proximity * proximity;

        Map<UUID, List<UUID>> out = new HashMap<>();
        for (Station t : stations) {
            List<UUID> rx = new ArrayList<>();
            for (Station l : stations) {
                // Nets must match exactly; a station never hears itself.
                if (l.player == t.player || l.net != t.net) continue;
                // Already within normal voice-chat range: the proximity
                // channel carries it, don't double up.
                if (l.player.m_9236_() == t.player.m_9236_()
                        && l.player.m_20280_(t.player) <= proxSq) continue;
                if (allied(t, l, diplomacy)) rx.add(l.player.m_20148_());
            }
            // Speakers with no audience get no entry; receiversOf turns absence into an empty
            // list.
            if (!rx.isEmpty()) out.put(t.player.m_20148_(), List.copyOf(rx));
        }
        return Map.copyOf(out);
    }

    /** Scoreboard alliance counts first; otherwise the diplomatic relation decides. */
    private static boolean allied(Station a, Station b, DiplomacyData diplomacy) {
        if (a.player.m_5647_() != null && a.player.m_7307_(b.player)) return true;
        // An empty subject list on either side means no diplomatic alliance. The speaker's
        // subjects are always passed first.
        if (diplomacy == null || a.subjects.isEmpty() || b.subjects.isEmpty()) return false;
        return diplomacy.resolve(a.subjects, b.subjects) == DiplomacyData.Relation.ALLY;
    }
}
