/*
 * Creates the mod's Forge SimpleChannel, registers each packet class on it, and builds the chat
 * lines that report orders. Message ids come from a counter that add advances in call order, so
 * client and server must make the same register calls in the same order for ids to match.
 * orderFeedback builds its text with orderLine and passes it to OrderReport.ok.
 */
package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.order.OrderReport;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The mod's network channel and its packets, plus the order-report lines the order pipelines send.
 */
public final class NetworkHandler {

    /**
     * Both the client and the server predicates compare against this string with equals. A peer
     * reporting any other version string is refused, so a change here must reach both sides
     * together.
     */
    private static final String PROTOCOL = "1";

    /** Both sides must run the same protocol version. */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("tacz_sewv", "main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    /** Next message id; ids follow registration order, so both sides must register the same list. */
    private static int nextId;

    /**
     * Static members only; no instances.
     */
    private NetworkHandler() {
    }

    /** Registers every packet; called once from common setup. New packets are appended. */
    public static void register() {
        // Ids follow this order: PacketDoctrinePreview gets 0 and PacketDoctrineSync gets 1.
        // Inserting or removing a line shifts the id of every packet below it.
        add(PacketDoctrinePreview.class, PacketDoctrinePreview::encode, PacketDoctrinePreview::new, PacketDoctrinePreview::handle);
        add(PacketDoctrineSync.class, PacketDoctrineSync::encode, PacketDoctrineSync::new, PacketDoctrineSync::handle);
        add(PacketInvasionDeployPrompt.class, PacketInvasionDeployPrompt::encode, PacketInvasionDeployPrompt::new, PacketInvasionDeployPrompt::handle);
        add(PacketMinePool.class, PacketMinePool::encode, PacketMinePool::new, PacketMinePool::handle);
        add(PacketMoveWaypoint.class, PacketMoveWaypoint::encode, PacketMoveWaypoint::new, PacketMoveWaypoint::handle);
        add(PacketOpenTargetStack.class, PacketOpenTargetStack::encode, PacketOpenTargetStack::new, PacketOpenTargetStack::handle);
        add(PacketRadarContacts.class, PacketRadarContacts::encode, PacketRadarContacts::new, PacketRadarContacts::handle);
        add(PacketRadioFlags.class, PacketRadioFlags::encode, PacketRadioFlags::new, PacketRadioFlags::handle);
        add(PacketRadioSettings.class, PacketRadioSettings::encode, PacketRadioSettings::new, PacketRadioSettings::handle);
        add(PacketSideRelations.class, PacketSideRelations::encode, PacketSideRelations::new, PacketSideRelations::handle);
        add(PacketSpawnZoneState.class, PacketSpawnZoneState::encode, PacketSpawnZoneState::new, PacketSpawnZoneState::handle);
        add(PacketUpdateTargetStack.class, PacketUpdateTargetStack::encode, PacketUpdateTargetStack::new, PacketUpdateTargetStack::handle);
        add(PacketUpdateVehicleClasses.class, PacketUpdateVehicleClasses::encode, PacketUpdateVehicleClasses::new, PacketUpdateVehicleClasses::handle);
        add(PacketUpdateVehiclePools.class, PacketUpdateVehiclePools::encode, PacketUpdateVehiclePools::new, PacketUpdateVehiclePools::handle);
        add(PacketVehicleSkin.class, PacketVehicleSkin::encode, PacketVehicleSkin::new, PacketVehicleSkin::handle);
        add(PacketWebLogo.class, PacketWebLogo::encode, PacketWebLogo::new, PacketWebLogo::handle);
        add(PacketZoneEdit.class, PacketZoneEdit::encode, PacketZoneEdit::new, PacketZoneEdit::handle);
        add(PacketApplyPmcIdentity.class, PacketApplyPmcIdentity::encode, PacketApplyPmcIdentity::new, PacketApplyPmcIdentity::handle);
        add(PacketExitPlatoon.class, PacketExitPlatoon::encode, PacketExitPlatoon::new, PacketExitPlatoon::handle);
        add(PacketFetchWebLogo.class, PacketFetchWebLogo::encode, PacketFetchWebLogo::new, PacketFetchWebLogo::handle);
        add(PacketFlightPose.class, PacketFlightPose::encode, PacketFlightPose::new, PacketFlightPose::handle);
        add(PacketFobCommand.class, PacketFobCommand::encode, PacketFobCommand::new, PacketFobCommand::handle);
        add(PacketHelicopterCommand.class, PacketHelicopterCommand::encode, PacketHelicopterCommand::new, PacketHelicopterCommand::handle);
        add(PacketInvasionDeployChoice.class, PacketInvasionDeployChoice::encode, PacketInvasionDeployChoice::new, PacketInvasionDeployChoice::handle);
        add(PacketInvasionHud.class, PacketInvasionHud::encode, PacketInvasionHud::new, PacketInvasionHud::handle);
        add(PacketMapMarkers.class, PacketMapMarkers::encode, PacketMapMarkers::new, PacketMapMarkers::handle);
        add(PacketOpenAirportGui.class, PacketOpenAirportGui::encode, PacketOpenAirportGui::new, PacketOpenAirportGui::handle);
        add(PacketOpenFobGui.class, PacketOpenFobGui::encode, PacketOpenFobGui::new, PacketOpenFobGui::handle);
        // The decoder can be any function from a buffer to a message, so this packet reads itself
        // through a static decode method instead of a constructor.
        add(PacketOpenHelipadGui.class, PacketOpenHelipadGui::encode, PacketOpenHelipadGui::decode, PacketOpenHelipadGui::handle);
        add(PacketOpenMiscEditor.class, PacketOpenMiscEditor::encode, PacketOpenMiscEditor::new, PacketOpenMiscEditor::handle);
        add(PacketPmcIdentitySync.class, PacketPmcIdentitySync::encode, PacketPmcIdentitySync::new, PacketPmcIdentitySync::handle);
        add(PacketQuickCommand.class, PacketQuickCommand::encode, PacketQuickCommand::new, PacketQuickCommand::handle);
        add(PacketRequestPmcIdentity.class, PacketRequestPmcIdentity::encode, PacketRequestPmcIdentity::new, PacketRequestPmcIdentity::handle);
        add(PacketReviveProgress.class, PacketReviveProgress::encode, PacketReviveProgress::new, PacketReviveProgress::handle);
        add(PacketTeamBaseConfig.class, PacketTeamBaseConfig::encode, PacketTeamBaseConfig::new, PacketTeamBaseConfig::handle);
        add(PacketToggleAutoOrders.class, PacketToggleAutoOrders::encode, PacketToggleAutoOrders::new, PacketToggleAutoOrders::handle);
        add(PacketVehicleLogo.class, PacketVehicleLogo::encode, PacketVehicleLogo::new, PacketVehicleLogo::handle);
        add(PacketZoneView.class, PacketZoneView::encode, PacketZoneView::new, PacketZoneView::handle);
        add(PacketHudNotice.class, PacketHudNotice::encode, PacketHudNotice::new, PacketHudNotice::handle);
        // This is the fortieth call, so this packet takes id 39. A packet added after it gets 40
        // and leaves every existing id unchanged.
        add(PacketOpenPoolEditor.class, PacketOpenPoolEditor::encode, PacketOpenPoolEditor::new, PacketOpenPoolEditor::handle);
    }

    /**
     * The shared type parameter ties the encoder, decoder and handler to the registered class, so
     * mismatched method references fail to compile.
     */
    private static <M> void add(Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                Function<FriendlyByteBuf, M> decoder,
                                BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        // The counter is read before it is incremented, so the first registration gets 0.
        CHANNEL.registerMessage(nextId++, type, encoder, decoder, handler);
    }

    /**
     * Sends the order's headline to its issuer: the order line for {@code count} units, its text the
     * translation of {@code key} with {@code args}, coloured {@code color}.
     */
    public static void orderFeedback(ServerPlayer player, String orderId, String key, int count,
                                     ChatFormatting color, Object... args) {
        // The count is boxed to a non-null Integer, so this path always uses the counted form of
        // the line. The key and args become a translatable component in the given colour.
        OrderReport.ok(player, orderLine(orderId, count, Component.m_237110_(key, args).m_130940_(color)));
    }

    /**
     * One order-report line: {@code [<order name> ×<count>] <what>}, or {@code [<order name>] <what>}
     * without a count. The order name is the translation of {@code message.tacz_sewv.order.<orderId>}.
     */
    public static Component orderLine(String orderId, @Nullable Integer count, Component what) {
        // Each order id needs its own translation key, or the raw key is shown.
        MutableComponent name = Component.m_237115_("message.tacz_sewv.order." + orderId);
        // With a count, the name and the number are passed as arguments to the count key's
        // translation, so the layout and the × sign come from the language file and not from this
        // code.
        MutableComponent head = count == null ? name
                : Component.m_237110_("message.tacz_sewv.order.count", name, count);
        // The dark aqua style sits on the bracket component, so "[", the head and "] " take that
        // colour unless the head sets its own. The detail is appended to the empty root as a
        // separate sibling, so it keeps its own style and does not inherit dark aqua.
        return Component.m_237119_()
                .m_7220_(Component.m_237113_("[").m_7220_(head).m_130946_("] ").m_130940_(ChatFormatting.DARK_AQUA))
                .m_7220_(what);
    }
}
