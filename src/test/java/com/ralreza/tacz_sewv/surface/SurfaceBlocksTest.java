/*
 * Tests the surface blocks through the game's own item and block calls: place puts the item in the
 * player's main hand and uses it on the top face of the block below the target, and use
 * right-clicks a block as the player. Tests then check the block states, the registries that track
 * each site (airport, helipad, FOB, invasion layout), the GUI packet SiteGuiClient last received,
 * and the screen the client shows. Some tests drive a screen with Host clicks and key presses and
 * check the block entity afterwards. Each test works at its own coordinates.
 */
package com.ralreza.tacz_sewv.surface;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralreza.tacz_sewv.airport.AirportRegistry;
import com.ralreza.tacz_sewv.airport.HelipadRegistry;
import com.ralreza.tacz_sewv.block.FoxholeBlock;
import com.ralreza.tacz_sewv.block.HelipadBlock;
import com.ralreza.tacz_sewv.block.InvasionBlockProps;
import com.ralreza.tacz_sewv.block.RunwayBlockEntity;
import com.ralreza.tacz_sewv.block.TeamBaseBlockEntity;
import com.ralreza.tacz_sewv.block.TrenchPathTypes;
import com.ralreza.tacz_sewv.client.SiteGuiClient;
import com.ralreza.tacz_sewv.client.gui.AirportScreen;
import com.ralreza.tacz_sewv.client.gui.FobScreen;
import com.ralreza.tacz_sewv.client.gui.HelipadScreen;
import com.ralreza.tacz_sewv.client.gui.TeamBaseScreen;
import com.ralreza.tacz_sewv.entity.ai.goal.FobPatrolGoal;
import com.ralreza.tacz_sewv.fob.FobInstance;
import com.ralreza.tacz_sewv.fob.FobManager;
import com.ralreza.tacz_sewv.fob.FobSupport;
import com.ralreza.tacz_sewv.init.ModBlocks;
import com.ralreza.tacz_sewv.init.ModItems;
import com.ralreza.tacz_sewv.invasion.InvasionLayout;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketOpenAirportGui;
import com.ralreza.tacz_sewv.network.PacketOpenFobGui;
import com.ralreza.tacz_sewv.network.PacketOpenHelipadGui;
import com.ralreza.tacz_sewv.network.PacketQuickCommand;
import com.ralreza.tacz_sewv.network.PacketTeamBaseConfig;

import java.util.List;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import net.nekoyuni.SimpleEnemyMod.registry.ModEntities;
import org.junit.jupiter.api.Test;

/** SURFACE blocks, placed, used and broken through the game's own item and block calls as Dev. */
class SurfaceBlocksTest {

    /** Dev places {@code item} on top of the block below {@code at} (what a launcher `place` word would do). */
    static InteractionResult place(Host h, Item item, BlockPos at) {
        // The stack goes into the hand first because UseOnContext reads the used item from the
        // player's hand.
        h.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
        // The hit targets the top face of the block below, at its centre, so the new block lands
        // at the given position.
        BlockPos below = at.m_7495_();
        return item.m_6225_(new UseOnContext(h.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(below), Direction.UP, below, false)));
    }

    /** Dev right-clicks the block at {@code at} (a launcher `use x y z` word). */
    static InteractionResult use(Host h, BlockPos at) {
        // Calls the block state's use with a hit on the block's top centre, as a right-click
        // would.
        return h.level.m_8055_(at).m_60664_(h.level, h.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(at), Direction.UP, at, false));
    }

    /** A runway on solid ground is cleared, opens the airport view, and is forgotten when replaced. */
    @Test
    void runwayOpensAirportAndIsForgotten() {
        Host h = Host.boot();
        BlockPos pos = new BlockPos(-40, 63, 40);
        // The runway is set straight into the level instead of placed from an item; its block
        // entity comes with the state.
        h.level.m_46597_(pos, ModBlocks.RUNWAY.get().m_49966_());
        RunwayBlockEntity be = assertInstanceOf(RunwayBlockEntity.class, h.level.m_7702_(pos));
        // The runway sits on the level's ground at y 63 and reports itself cleared.
        assertTrue(be.cleared());
        // The registry keys entries by the position's packed long.
        assertTrue(AirportRegistry.get(h.level).entries().containsKey(pos.m_121878_()));
        // CONSUME means the use was handled and the airport GUI packet was sent.
        assertEquals(InteractionResult.CONSUME, use(h, pos));
        PacketOpenAirportGui view = SiteGuiClient.current(PacketOpenAirportGui.class);
        assertEquals(pos, view.pos());
        assertTrue(view.cleared());
        assertInstanceOf(AirportScreen.class, h.client.f_91080_);
        // Replacing the runway with another block drops its registry entry.
        h.level.m_46597_(pos, Blocks.f_50069_.m_49966_());
        assertFalse(AirportRegistry.get(h.level).entries().containsKey(pos.m_121878_()));
    }

    /** Placing a helipad builds 3x3 cells, any cell opens the master, breaking one takes all nine; a taken cell refuses it. */
    @Test
    void helipadFootprint() {
        Host h = Host.boot();
        BlockPos master = new BlockPos(20, 64, -20);
        place(h, ModItems.HELIPAD.get(), master);
        // Each Part carries its dx and dz offset from the master, and every one of the nine cells
        // must hold its own Part.
        for (HelipadBlock.Part p : HelipadBlock.Part.values()) {
            assertEquals(p, h.level.m_8055_(master.m_7918_(p.dx, 0, p.dz)).m_61143_(HelipadBlock.PART));
        }
        assertTrue(HelipadRegistry.get(h.level).contains(master));
        // Using the corner cell at (1,1) opens the GUI for the master position.
        assertEquals(InteractionResult.CONSUME, use(h, master.m_7918_(1, 0, 1)));
        PacketOpenHelipadGui view = SiteGuiClient.current(PacketOpenHelipadGui.class);
        assertEquals(master, view.pos());
        assertFalse(view.occupied());
        assertInstanceOf(HelipadScreen.class, h.client.f_91080_);
        // Destroying only the west edge cell must leave every cell air.
        h.level.m_46961_(master.m_7918_(-1, 0, 0), true);
        for (HelipadBlock.Part p : HelipadBlock.Part.values()) {
            assertTrue(h.level.m_8055_(master.m_7918_(p.dx, 0, p.dz)).m_60795_());
        }
        // A block in one of the eight cells refuses the pad and stays as it was.
        place(h, ModItems.FOXHOLE.get(), master.m_7918_(1, 0, 1));
        // Placement returns FAIL and the master position stays air while the foxhole remains.
        assertEquals(InteractionResult.FAIL, place(h, ModItems.HELIPAD.get(), master));
        assertTrue(h.level.m_8055_(master).m_60795_());
        assertInstanceOf(FoxholeBlock.class, h.level.m_8055_(master.m_7918_(1, 0, 1)).m_60734_());
    }

    /** The foxhole is a low slab that only LAND paths cross, reported as TRENCH. */
    @Test
    void foxholeIsTrenchCover() {
        Host h = Host.boot();
        BlockPos pos = new BlockPos(12, 64, 30);
        place(h, ModItems.FOXHOLE.get(), pos);
        var state = h.level.m_8055_(pos);
        assertInstanceOf(FoxholeBlock.class, state.m_60734_());
        // The top of the shape is 6/16 = 0.375 of a block.
        assertEquals(6.0 / 16, state.m_60808_(h.level, pos).m_83215_().f_82292_, 1e-9);
        // Land pathfinding may cross the foxhole, but water pathfinding may not.
        assertTrue(state.m_60647_(h.level, pos, PathComputationType.LAND));
        assertFalse(state.m_60647_(h.level, pos, PathComputationType.WATER));
        // The block reports the custom TRENCH path type.
        assertEquals(TrenchPathTypes.TRENCH, ((FoxholeBlock) state.m_60734_()).getBlockPathType(state, h.level, pos, null));
    }

    /** An op opens the team-base editor; INVISIBLE hides the model; replacing forgets the layout entry. */
    @Test
    void teamBaseEditorAndLayout() {
        Host h = Host.boot();
        BlockPos pos = new BlockPos(-30, 64, -30);
        place(h, ModItems.TEAM_BASE.get(), pos);
        assertInstanceOf(TeamBaseBlockEntity.class, h.level.m_7702_(pos));
        // The base is noted in the invasion layout by hand so the test can check that breaking it
        // removes the entry.
        InvasionLayout.get(h.level).noteTeamBase(pos);
        assertEquals(InteractionResult.CONSUME, use(h, pos));
        assertEquals(pos, SiteGuiClient.current(PacketTeamBaseConfig.class).pos());
        // Setting INVISIBLE changes the render shape, and the layout entry survives the state
        // change.
        var hidden = h.level.m_8055_(pos).m_61124_(InvasionBlockProps.INVISIBLE, true);
        h.level.m_46597_(pos, hidden);
        assertEquals(RenderShape.INVISIBLE, hidden.m_60799_());
        assertTrue(InvasionLayout.get(h.level).teamBases().contains(pos));
        // Breaking the base without drops removes its layout entry.
        h.level.m_46961_(pos, false);
        assertFalse(InvasionLayout.get(h.level).teamBases().contains(pos));
    }

    /** The editor's Save sends the edited config back onto the base (radius typed 16 → 24). */
    @Test
    void teamBaseEditorSaves() {
        Host h = Host.boot();
        BlockPos pos = new BlockPos(-34, 64, -30);
        place(h, ModItems.TEAM_BASE.get(), pos);
        TeamBaseBlockEntity be = (TeamBaseBlockEntity) h.level.m_7702_(pos);
        // A new base starts with a radius of 16.
        assertEquals(16, be.getRadiusInBlocks());
        assertEquals(InteractionResult.CONSUME, use(h, pos));
        assertInstanceOf(TeamBaseScreen.class, h.client.f_91080_);
        // Clicking focuses the radius field; two backspaces delete '16' and typing '2' then '4'
        // leaves 24.
        assertTrue(h.click("Radius (blocks)"));
        h.pressKey("backspace");
        h.pressKey("backspace");
        h.client.f_91080_.m_5534_('2', 0);
        h.client.f_91080_.m_5534_('4', 0);
        // Save writes the radius back to the block entity and closes the screen, so no screen
        // remains.
        assertTrue(h.click("Save"));
        assertEquals(24, be.getRadiusInBlocks());
        assertNull(h.client.f_91080_);
    }

    /** A bench founds Dev's FOB, a second is refused, parking registers inside it, breaking removes it. */
    @Test
    void fobBenchAndParking() {
        Host h = Host.boot();
        BlockPos bench = new BlockPos(50, 64, 50);
        place(h, ModItems.QUARTERS_BENCH.get(), bench);
        FobManager mgr = FobManager.get(h.level);
        // Placing the bench founds a FOB looked up by the owner's UUID and located at the bench.
        FobInstance fob = mgr.getFobForOwner(h.player.m_20148_());
        assertNotNull(fob);
        assertEquals(bench, fob.pos);
        // Output is cleared so the search below sees only the message from the second placement.
        Host.OUTPUT.clear();
        BlockPos second = new BlockPos(50, 64, 90);
        place(h, ModItems.QUARTERS_BENCH.get(), second);
        // The second bench is refused and its position stays air.
        assertTrue(h.level.m_8055_(second).m_60795_());
        // The refusal must appear as an actionbar line whose text is resolved, not a raw
        // message.tacz_sewv key.
        assertTrue(Host.OUTPUT.stream().anyMatch(l -> l.startsWith("[actionbar]") && !l.contains("message.tacz_sewv")),
                String.valueOf(Host.OUTPUT));
        assertEquals(InteractionResult.CONSUME, use(h, bench));
        // The bench itself opens the COMMAND kind of FOB GUI.
        assertEquals(PacketOpenFobGui.COMMAND, SiteGuiClient.current(PacketOpenFobGui.class).kind());
        BlockPos parking = bench.m_7918_(2, 0, 0);
        place(h, ModItems.PARKING_FIELD.get(), parking);
        // Parking inside the FOB is recorded in subBlocks as 'parking' under its packed position.
        assertEquals("parking", fob.subBlocks.get(parking.m_121878_()));
        assertEquals(InteractionResult.CONSUME, use(h, parking));
        assertEquals(PacketOpenFobGui.PARKING, SiteGuiClient.current(PacketOpenFobGui.class).kind());
        h.level.m_46961_(parking, false);
        assertNull(fob.subBlocks.get(parking.m_121878_()));
        // Breaking the bench removes the owner's whole FOB.
        h.level.m_46961_(bench, false);
        assertNull(mgr.getFobForOwner(h.player.m_20148_()));
    }

    /** The bench opens the FOB screen; its command switch puts a resident PMC on patrol (FobPatrolGoal). */
    @Test
    void fobCommandSwitchStartsPatrol() {
        Host h = Host.boot();
        BlockPos bench = new BlockPos(-50, 64, 50);
        place(h, ModItems.QUARTERS_BENCH.get(), bench);
        PmcUnitEntity pmc = ModEntities.PMCUNIT.get().m_20615_(h.level);
        // The unit stands two blocks from the bench, at block centre.
        pmc.m_6034_(-48.5, 64, 50.5);
        pmc.setOwner(h.player.m_20148_());
        h.level.m_7967_(pmc);
        // quick_route_fob stamps the bench position on the unit and sends it home.
        NetworkHandler.CHANNEL.sendToServer(new PacketQuickCommand("quick_route_fob", List.of(pmc.m_19879_()), true, null));
        assertEquals(bench, FobSupport.stampPos(pmc));
        h.tick(60);
        // After 60 ticks the route-pending flag is gone from persistent data, so the unit counts
        // as home.
        assertFalse(pmc.getPersistentData().m_128441_(FobSupport.ROUTE_PENDING), "home: " + pmc.m_20182_());
        Vec3 home = pmc.m_20182_();
        h.tick(40);
        // Over 40 more ticks the unit moves less than a block, so it is not patrolling before the
        // switch.
        assertTrue(pmc.m_20182_().m_82554_(home) < 1, "idle before the switch: " + pmc.m_20182_());
        try {
            assertEquals(InteractionResult.CONSUME, use(h, bench));
            // One tick lets the FOB screen open on the client.
            h.tick(1);
            assertInstanceOf(FobScreen.class, h.client.f_91080_);
            // The button's label shows the current state, Off; clicking it turns FOB command on.
            assertTrue(h.click("FOB command: Off"));
            assertTrue(FobManager.get(h.level).getFob(bench).fobCommandActive);
            h.tick(5);
            // Within 5 ticks a FobPatrolGoal is among the unit's running goals.
            assertTrue(pmc.f_21345_.m_25386_().anyMatch(w -> w.m_26015_() instanceof FobPatrolGoal));
            h.tick(100);
            // After 100 ticks the unit has moved more than two blocks from home.
            assertTrue(pmc.m_20182_().m_82554_(home) > 2, "patrols: " + pmc.m_20182_());
        } finally {
            // The screen is closed so later tests start with none open.
            h.client.m_91152_(null);
        }
    }
}
