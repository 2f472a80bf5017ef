/*
 * Drives zone beacons, the signal relay, radio-settings packets, plane roles and runway/helipad
 * obstruction the way a player would. It uses the place and use helpers from SurfaceBlocksTest.
 * Messages are read from Host.OUTPUT as prefixed lines such as "[actionbar] ...", and each test
 * clears that list just before the step whose messages it checks. Config switches, held items, op
 * status and placed blocks are mostly restored in finally blocks.
 */
package com.ralreza.tacz_sewv.surface;

import static com.ralreza.tacz_sewv.surface.SurfaceBlocksTest.place;
import static com.ralreza.tacz_sewv.surface.SurfaceBlocksTest.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralreza.tacz_sewv.airport.HelipadRegistry;
import com.ralreza.tacz_sewv.block.RunwayBlockEntity;
import com.ralreza.tacz_sewv.block.ZoneBeaconBlockEntity;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.init.ModBlocks;
import com.ralreza.tacz_sewv.init.ModItems;
import com.ralreza.tacz_sewv.inventory.ZoneBeaconMenu;
import com.ralreza.tacz_sewv.item.PlaneAttackMode;
import com.ralreza.tacz_sewv.item.PlaneRole;
import com.ralreza.tacz_sewv.item.RadioFrequency;
import com.ralreza.tacz_sewv.item.RadioSettings;
import com.ralreza.tacz_sewv.item.SignalRelayItem;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketRadioSettings;
import com.ralreza.tacz_sewv.zone.SpawnZones;
import com.ralreza.tacz_sewv.zone.ZoneType;

import host.Host;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import org.junit.jupiter.api.Test;

/** SURFACE beacon, relay, radio and airport-integrity jobs as Dev plays them. */
class SurfaceItemsTest {
    /**
     * A plain stone block item, placed as an ordinary obstruction on the runway strip and in the
     * helipad's air.
     */
    private static final BlockItem STONE = new BlockItem(Blocks.f_50069_, new Item.Properties());

    /** A fed beacon powers up, marks its chunk no-spawn, its menu steps radius and mode, and it starves off. */
    @Test
    void beaconPowersAndMenuEdits() {
        Host h = Host.boot();
        BlockPos pos = new BlockPos(-60, 64, 8);
        // Zones are switched on for this test and off again in the finally, because the beacon's
        // effect is read through SpawnZones.typeAt.
        SewvConfig.ZONES_ENABLED.set(true);
        try {
            h.player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModItems.HANDHELD_RADIO.get()));
            place(h, ModItems.ZONE_BEACON.get(), pos);
            ZoneBeaconBlockEntity be = assertInstanceOf(ZoneBeaconBlockEntity.class, h.level.m_7702_(pos));
            // The energy goes in through the Forge energy capability with simulate set to false,
            // so the 1000 units are really stored.
            be.getCapability(ForgeCapabilities.ENERGY, null).ifPresent(e -> e.receiveEnergy(1_000, false));
            // Output is cleared here so the power-up notice checked below comes from these ticks
            // only.
            Host.OUTPUT.clear();
            h.tick(2);
            assertTrue(be.powered());
            assertTrue(Host.OUTPUT.stream().anyMatch(l -> l.startsWith("[actionbar]") && l.contains("powered")),
                    String.valueOf(Host.OUTPUT));
            // In its starting mode, a powered beacon marks its own chunk as no-spawn.
            assertEquals(ZoneType.NOZONE, SpawnZones.typeAt(h.level, pos));
            assertEquals(InteractionResult.CONSUME, use(h, pos));
            ZoneBeaconMenu menu = assertInstanceOf(ZoneBeaconMenu.class, h.player.f_36096_);
            assertTrue(menu.isFor(be));
            // The radius is read first, so the check is one step relative rather than tied to a
            // fixed starting value. For example, a radius of 2 must become 3.
            int r = menu.radius();
            assertTrue(menu.m_6366_(h.player, ZoneBeaconMenu.BUTTON_LARGER));
            assertEquals(r + 1, menu.radius());
            assertTrue(menu.m_6366_(h.player, ZoneBeaconMenu.BUTTON_MODE));
            assertEquals(ZoneBeaconBlockEntity.Mode.MTI, menu.mode());
            // One tick after switching to MTI, the chunk reads NEUTRAL, so MTI mode no longer
            // marks it no-spawn.
            h.tick(1);
            assertEquals(ZoneType.NEUTRAL, SpawnZones.typeAt(h.level, pos));
            // Within these 60 ticks the 1000 units fed earlier run out, and the beacon reports
            // that it lost power.
            h.tick(60);
            assertFalse(be.powered());
            assertTrue(Host.OUTPUT.stream().anyMatch(l -> l.startsWith("[actionbar]") && l.contains("lost power")),
                    String.valueOf(Host.OUTPUT));
        } finally {
            SewvConfig.ZONES_ENABLED.set(false);
            h.player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
            h.player.m_6915_();
            h.level.m_46961_(pos, false);
        }
    }

    /** A non-op who does not own the beacon is refused by block, menu and relay; the team-base editor too. */
    @Test
    void nonOwnerIsRefused() {
        Host h = Host.boot();
        BlockPos beacon = new BlockPos(-60, 64, 40);
        BlockPos base = new BlockPos(-60, 64, 56);
        place(h, ModItems.ZONE_BEACON.get(), beacon);
        place(h, ModItems.TEAM_BASE.get(), base);
        ZoneBeaconBlockEntity be = (ZoneBeaconBlockEntity) h.level.m_7702_(beacon);
        be.setOwner(java.util.UUID.randomUUID());
        // The menu is built straight from the block entity before Dev's op status changes, so its
        // button check is tested apart from opening it through the block.
        ZoneBeaconMenu menu = (ZoneBeaconMenu) be.m_7208_(9, h.player.m_150109_(), h.player);
        // This call on the player list with Dev's profile is reversed in the finally block.
        h.server.m_6846_().m_5750_(h.player.m_36316_());
        try {
            Host.OUTPUT.clear();
            assertEquals(InteractionResult.FAIL, use(h, beacon));
            assertFalse(menu.m_6366_(h.player, ZoneBeaconMenu.BUTTON_LARGER));
            ItemStack relay = new ItemStack(ModItems.SIGNAL_RELAY.get());
            assertEquals(InteractionResult.FAIL, relay.m_41720_().onItemUseFirst(relay, new UseOnContext(h.player,
                    InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(beacon), Direction.UP, beacon, false))));
            assertEquals(InteractionResult.CONSUME, use(h, base));
            // Four refusals produce exactly three lines in this order: two beacon notices and the
            // team-base notice. One of the three beacon refusals therefore adds no line.
            assertEquals(List.of("[actionbar] This beacon is not yours", "[actionbar] This beacon is not yours",
                    "[actionbar] You may not edit invasion blocks"), Host.OUTPUT);
            // The radius is still 2, so the refused LARGER button changed nothing.
            assertEquals(2, menu.radius());
        } finally {
            h.server.m_6846_().m_5749_(h.player.m_36316_());
            h.level.m_46961_(beacon, false);
            h.level.m_46961_(base, false);
        }
    }

    /** The relay binds a beacon on first use and unbinds it on the second, telling Dev each time. */
    @Test
    void relayBindsAndUnbinds() {
        Host h = Host.boot();
        BlockPos pos = new BlockPos(-60, 64, 24);
        place(h, ModItems.ZONE_BEACON.get(), pos);
        ItemStack relay = new ItemStack(ModItems.SIGNAL_RELAY.get());
        h.player.m_21008_(InteractionHand.MAIN_HAND, relay);
        UseOnContext ctx = new UseOnContext(h.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
        Host.OUTPUT.clear();
        // The first use on a beacon binds it, the second use on the same beacon unbinds it, and
        // the message shows the count out of 8.
        assertEquals(InteractionResult.CONSUME, relay.m_41720_().onItemUseFirst(relay, ctx));
        assertEquals(pos, SignalRelayItem.bindings(relay).get(0).pos());
        // resolve finds the one bound beacon that still exists in the level.
        assertEquals(1, SignalRelayItem.resolve(h.player, relay).size());
        assertEquals(InteractionResult.CONSUME, relay.m_41720_().onItemUseFirst(relay, ctx));
        assertTrue(SignalRelayItem.bindings(relay).isEmpty());
        assertEquals(List.of("[actionbar] Beacon bound (1/8)", "[actionbar] Beacon unbound (0/8)"), Host.OUTPUT);
        h.level.m_46961_(pos, false);
    }

    /** The settings packet lands on the carried radio, clamped, with delay dropped off delay-less nets. */
    @Test
    void radioSettingsPacketWritesCarriedRadio() {
        Host h = Host.boot();
        ItemStack radio = new ItemStack(ModItems.HANDHELD_RADIO.get());
        h.player.m_21008_(InteractionHand.MAIN_HAND, radio);
        NetworkHandler.CHANNEL.sendToServer(new PacketRadioSettings(
                new RadioSettings.State(RadioFrequency.ARTILLERY, 500, PlaneAttackMode.CAS),
                new RadioSettings.Comms(false, true, false, 42)));
        // The requested 500-second delay reads back as 120, and the comms value 42 reads back as
        // 9, so both are clamped on write.
        assertEquals(new RadioSettings.State(RadioFrequency.ARTILLERY, 120, PlaneAttackMode.CAS), RadioSettings.read(radio));
        assertEquals(new RadioSettings.Comms(false, true, false, 9), RadioSettings.readComms(radio));
        // The notify flag sent as false is stored in the radio's "sewv:radio" tag.
        assertFalse(radio.m_41783_().m_128469_("sewv:radio").m_128471_("notify"));
        NetworkHandler.CHANNEL.sendToServer(new PacketRadioSettings(
                new RadioSettings.State(RadioFrequency.AIR_SUPPORT, 60, PlaneAttackMode.AUTO), RadioSettings.Comms.defaults()));
        // AIR_SUPPORT was sent with 60 seconds of delay but reads 0, because that net keeps no
        // delay.
        assertEquals(0, RadioSettings.read(radio).delaySeconds());
    }

    /** Plane roles filter targets and cycle with wrap-around; unknown keys read as AUTO. */
    @Test
    void planeRoleRules() {
        assertTrue(PlaneRole.CAS.allows(false));
        assertFalse(PlaneRole.CAS.allows(true));
        assertFalse(PlaneRole.FIGHTER.allows(false));
        // FIGHTER wraps forward to AUTO and AUTO wraps back to FIGHTER, so AUTO is first in the
        // cycle and FIGHTER is last.
        assertEquals(PlaneRole.AUTO, PlaneRole.FIGHTER.next());
        assertEquals(PlaneRole.FIGHTER, PlaneRole.AUTO.previous());
        assertEquals(PlaneRole.CAS, PlaneRole.byKey(PlaneRole.CAS.key()));
        assertEquals(PlaneRole.AUTO, PlaneRole.byKey("bomber"));
        // An out-of-range ordinal falls back to AUTO, just as an unknown key does.
        assertEquals(PlaneRole.AUTO, PlaneRole.byOrdinal(7));
    }

    /** Building on a cleared runway or into a helipad's air voids it and tells the builder. */
    @Test
    void buildingVoidsRunwayAndHelipad() {
        Host h = Host.boot();
        BlockPos runway = new BlockPos(-90, 63, 60);
        // The runway block is set straight into the level rather than placed by a player, and it
        // starts out cleared.
        h.level.m_46597_(runway, ModBlocks.RUNWAY.get().m_49966_());
        RunwayBlockEntity be = assertInstanceOf(RunwayBlockEntity.class, h.level.m_7702_(runway));
        assertTrue(be.cleared());
        Host.OUTPUT.clear();
        // The offset (1, 1, -10) from -90, 63, 60 gives -89, 64, 50, the position the obstruction
        // message names.
        BlockPos onStrip = runway.m_7918_(1, 1, -10);
        place(h, STONE, onStrip);
        assertFalse(be.cleared());
        assertTrue(Host.OUTPUT.contains("[actionbar] Runway obstructed at -89, 64, 50"), String.valueOf(Host.OUTPUT));

        BlockPos pad = new BlockPos(-90, 64, 90);
        place(h, ModItems.HELIPAD.get(), pad);
        assertTrue(HelipadRegistry.get(h.level).contains(pad));
        Host.OUTPUT.clear();
        // This puts stone three blocks above the pad, at -89, 67, 90, inside the pad's air, which
        // removes the pad from HelipadRegistry.
        place(h, STONE, pad.m_7918_(1, 3, 0));
        assertFalse(HelipadRegistry.get(h.level).contains(pad));
        assertTrue(Host.OUTPUT.contains("[actionbar] Helipad obstructed at -89, 67, 90"), String.valueOf(Host.OUTPUT));
    }
}
