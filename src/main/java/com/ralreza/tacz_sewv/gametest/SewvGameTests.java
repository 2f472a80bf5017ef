package com.ralreza.tacz_sewv.gametest;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.compat.EnhancedFallingTreesCompat;
import com.ralreza.tacz_sewv.compat.EnhancedFallingTreesFeller;
import com.ralreza.tacz_sewv.crew.UnitInventory;
import com.ralreza.tacz_sewv.entity.ai.goal.DriveVehicleGoal;
import com.ralreza.tacz_sewv.invasion.InvasionHostility;
import com.ralreza.tacz_sewv.spawn.TankSpawner;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.RUunitEntity;
import net.nekoyuni.SimpleEnemyMod.registry.ModEntities;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * In-game tests: the unit inventory, SEM same-faction targeting, crew driving,
 * the EFT falling-tree hand-off and invasion targeting of players.
 */
@GameTestHolder("tacz_sewv")
@PrefixGameTestTemplate(false)
public class SewvGameTests {

    /**
     * With template prefixing turned off on the class, this name is looked up as-is rather than
     * with the class name in front.
     */
    private static final String TEMPLATE = "gametest_empty";

    /** Spawns a unit and finalizes it as a summoned mob. */
    private static <T extends AbstractUnit> T spawnUnit(GameTestHelper helper, EntityType<T> type, BlockPos rel) {
        T unit = helper.spawn(type, rel);
        // Runs the spawn-time setup for the unit as a summoned mob with no spawn group data, so
        // tests see the unit as a normal spawn would leave it.
        unit.finalizeSpawn(helper.getLevel(), helper.getLevel().getCurrentDifficultyAt(unit.blockPosition()),
                MobSpawnType.MOB_SUMMONED, null);
        return unit;
    }

    // ---------------------------------------------------------------------
    // Unit inventory: PMC only
    // ---------------------------------------------------------------------

    /** The RU unit reads as having no inventory; a PMC exposes SEM's 18 slots. */
    @GameTest(template = TEMPLATE)
    public static void unitInventoryIsPmcOnly(GameTestHelper helper) {
        RUunitEntity ru = spawnUnit(helper, ModEntities.RUUNIT.get(), new BlockPos(0, 1, 0));
        PmcUnitEntity pmc = spawnUnit(helper, ModEntities.PMCUNIT.get(), new BlockPos(1, 1, 0));

        helper.assertTrue(UnitInventory.of(ru) == null,
                "an RU unit must read as having no inventory");

        var inventory = UnitInventory.of(pmc);
        // The null test comes first so getSlots is never called on a missing inventory; the slot
        // count must be exactly 18.
        helper.assertTrue(inventory != null && inventory.getSlots() == 18,
                "a PMC must expose SEM's 18-slot inventory");
        helper.succeed();
    }

    // ---------------------------------------------------------------------
    // SEM same-faction targeting
    // ---------------------------------------------------------------------

    /**
     * An RU unit must not target another RU unit: set the target and assert it
     * does not stick.
     */
    @GameTest(template = TEMPLATE)
    public static void sameFactionTargetVetoed(GameTestHelper helper) {
        RUunitEntity a = spawnUnit(helper, ModEntities.RUUNIT.get(), new BlockPos(0, 1, 0));
        RUunitEntity b = spawnUnit(helper, ModEntities.RUUNIT.get(), new BlockPos(2, 1, 0));

        // The check runs in the same tick as setTarget, so the veto must happen inside setTarget
        // itself, not on a later tick.
        a.setTarget(b);
        helper.assertTrue(a.getTarget() == null,
                "an RU unit targeted another RU unit");
        helper.succeed();
    }

    // ---------------------------------------------------------------------
    // Crew driving - one test per faction.
    // ---------------------------------------------------------------------

    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void ruCrewMountsAndDrives(GameTestHelper helper) {
        crewMountsAndDrives(helper, TankSpawner.TankFaction.RU);
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void usCrewMountsAndDrives(GameTestHelper helper) {
        crewMountsAndDrives(helper, TankSpawner.TankFaction.US);
    }

    private static final String HULL = "superbwarfare:bmp_2";

    /**
     * A hull spawns with its crew already mounted, and its driver runs the
     * vehicle-drive goal.
     */
    private static void crewMountsAndDrives(GameTestHelper helper, TankSpawner.TankFaction faction) {
        // TankSpawner takes level coordinates, unlike helper.spawn, so the relative position is
        // converted first.
        BlockPos at = helper.absolutePos(new BlockPos(1, 1, 1));
        // Force the hull so every run spawns the same one.
        VehicleEntity hull = TankSpawner.spawnGroundWithCrewFromPoolAt(
                helper.getLevel(), at, faction, null, HULL, java.util.List.of(HULL));
        // Checked before succeedWhen because the polled lambda dereferences hull on every tick.
        helper.assertTrue(hull != null, "TankSpawner did not spawn " + HULL + " for " + faction);

        // The check is retried each tick until it passes or the 100-tick timeout ends, so the crew
        // may mount after the spawn call returns.
        helper.succeedWhen(() -> {
            List<Entity> crew = hull.getPassengers();
            helper.assertTrue(!crew.isEmpty(), "no crew mounted");
            for (Entity e : crew) {
                helper.assertTrue(e instanceof AbstractUnit,
                        "a non-unit passenger: " + e);
            }
            // The first passenger is taken to be the driver, the one expected to run the drive
            // goal.
            helper.assertTrue(hull.getFirstPassenger() instanceof AbstractUnit u
                            && hasDriveGoal(u),
                    "the driver has no DriveVehicleGoal");
        });
    }

    // ---------------------------------------------------------------------
    // EFT falling-tree hand-off
    // ---------------------------------------------------------------------

    /**
     * Fell an oak with an armor stand as the owner and prove EFT produced a
     * falling-tree entity.
     */
    @GameTest(template = TEMPLATE)
    public static void eftFellsTree(GameTestHelper helper) {
        if (!EnhancedFallingTreesCompat.present()) {
            // The optional mod is absent: nothing to test.
            helper.succeed();
            return;
        }

        BlockPos base = new BlockPos(2, 1, 2);
        // Trunk of five logs, relative y 1 to 5 above the floor.
        for (int y = 0; y < 5; y++) {
            helper.setBlock(base.above(y), net.minecraft.world.level.block.Blocks.OAK_LOG);
        }
        // A crown of leaves around and above the top of the trunk.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int y = 3; y <= 5; y++) {
                    BlockPos p = base.offset(dx, y, dz);
                    // Skips the two trunk cells inside the crown, leaving 3x3x3 = 27 minus 2 = 25
                    // leaf blocks.
                    if (dx == 0 && dz == 0 && y < 5) continue;
                    // DISTANCE 1 marks each leaf as next to a log, so the crown does not read as
                    // cut off from the trunk.
                    helper.setBlock(p, net.minecraft.world.level.block.Blocks.OAK_LEAVES.defaultBlockState()
                            .setValue(net.minecraft.world.level.block.LeavesBlock.DISTANCE, 1));
                }
            }
        }

        Entity owner =
                helper.spawn(net.minecraft.world.entity.EntityType.ARMOR_STAND, new BlockPos(0, 1, 2));

        boolean felled = EnhancedFallingTreesFeller.tryFell(
                helper.getLevel(), helper.absolutePos(base), owner);

        helper.assertTrue(felled, "the feller did not fell an oak");
        // The middle log, two blocks above the base, must be gone after the fell.
        helper.assertBlockPresent(net.minecraft.world.level.block.Blocks.AIR, base.above(2));

        // One block grown by 4 on each side gives a 9x9x9 search box centred on the trunk base.
        var aabb = new net.minecraft.world.phys.AABB(helper.absolutePos(base)).inflate(4.0);
        // Matching on the registry namespace avoids any compile-time reference to the optional
        // mod's entity classes.
        var eftEntities = helper.getLevel().getEntitiesOfClass(net.minecraft.world.entity.Entity.class, aabb,
                e -> "efallingtrees".equals(
                        net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
                                .getKey(e.getType()).getNamespace()));
        helper.assertTrue(!eftEntities.isEmpty(),
                "no EFT falling-tree entity was spawned");
        helper.succeed();
    }

    // ---------------------------------------------------------------------
    // Invasion: a PMC treats an enemy PLAYER as a target.
    //
    // Two variants: one where the player is the only candidate, and a busy one
    // where the PMC first locks a frozen RU unit and must then switch to the
    // enemy player.
    // ---------------------------------------------------------------------

    @GameTest(template = TEMPLATE, batch = "invasion_targeting", timeoutTicks = 200)
    public static void invasionPmcTargetsEnemyPlayer(GameTestHelper helper) {
        invasionPmcVsPlayer(helper, false);
    }

    /**
     * Each variant has its own batch, so the two do not run in the same batch, where both would be
     * adding players and teams.
     */
    @GameTest(template = TEMPLATE, batch = "invasion_targeting_busy", timeoutTicks = 200)
    public static void invasionPmcSwitchesToEnemyPlayer(GameTestHelper helper) {
        invasionPmcVsPlayer(helper, true);
    }

    private static void invasionPmcVsPlayer(GameTestHelper helper, boolean busy) {
        var board = helper.getLevel().getScoreboard();
        // A random suffix of up to four hex digits keeps these team names apart from any existing
        // team, since adding a team whose name is taken throws.
        String suffix = Integer.toHexString(helper.getLevel().getRandom().nextInt(0xFFFF));
        net.minecraft.world.scores.PlayerTeam teamA = board.addPlayerTeam("sewvA" + suffix);
        net.minecraft.world.scores.PlayerTeam teamB = board.addPlayerTeam("sewvB" + suffix);

        PmcUnitEntity pmc = spawnUnit(helper, ModEntities.PMCUNIT.get(), new BlockPos(0, 1, 0));
        // An owner plus the invasion team and enemy tags, written through
        // InvasionHostility.stampEnemies.
        pmc.setOwner(java.util.UUID.randomUUID());
        // teamA is the PMC's own invasion team and teamB its enemy; the player joins teamB later.
        stampInvasion(pmc, teamA.getName(), teamB.getName());

        // A one-slot array, because the lambdas below can only capture effectively final locals
        // and the player is created inside one.
        net.minecraft.server.level.ServerPlayer[] player = new net.minecraft.server.level.ServerPlayer[1];
        Runnable addPlayer = () -> {
            player[0] = survivalPlayer(helper, new BlockPos(2, 1, 2));
            board.addPlayerToTeam(player[0].getScoreboardName(), teamB);
            // The premise of every later assert: the player really reads as an
            // invasion enemy.
            helper.assertTrue(InvasionHostility.isEnemy(pmc, player[0]),
                    "the player does not read as an invasion enemy");
        };
        Runnable cleanUp = () -> {
            // The player is removed only if addPlayer got as far as creating it; the teams are
            // always removed.
            if (player[0] != null) removePlayer(helper, player[0]);
            board.removePlayerTeam(teamA);
            board.removePlayerTeam(teamB);
        };

        // Clean-up still runs if the 200-tick timeout is reached first, or if addPlayer fails.
        helper.runAtTickTime(200, cleanUp);
        Runnable addOrCleanUp = () -> {
            try {
                addPlayer.run();
            } catch (RuntimeException e) {
                cleanUp.run();
                throw e;
            }
        };
        if (busy) {
            RUunitEntity ru = spawnUnit(helper, ModEntities.RUUNIT.get(), new BlockPos(0, 1, 2));
            // Frozen and invulnerable, so the RU unit stays a standing target.
            ru.setNoAi(true);
            ru.setInvulnerable(true);
            // Order matters: the PMC must lock the RU before the player appears, which proves a
            // switch rather than a first pick.
            helper.startSequence()
                    .thenWaitUntil(() -> helper.assertTrue(pmc.getTarget() == ru,
                            "PMC has not locked the RU"))
                    .thenExecute(addOrCleanUp)
                    .thenWaitUntil(() -> helper.assertTrue(pmc.getTarget() == player[0],
                            "PMC kept " + pmc.getTarget() + " over the enemy player"))
                    .thenExecute(cleanUp)
                    .thenSucceed();
        } else {
            addOrCleanUp.run();
            helper.succeedWhen(() -> {
                helper.assertTrue(pmc.getTarget() == player[0],
                        "PMC target is " + pmc.getTarget());
                // Runs only after the assert has passed, since a failed assert throws before
                // reaching it.
                cleanUp.run();
            });
        }
    }

    /** Removes a test player from the level at once. */
    private static void removePlayer(GameTestHelper helper, net.minecraft.server.level.ServerPlayer player) {
        helper.getLevel().removePlayerImmediately(player,
                net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
    }

    /** Writes an entity's invasion team and its enemy team. */
    private static void stampInvasion(net.minecraft.world.entity.Entity entity,
                                      String team, String enemyTeam) {
        entity.getPersistentData().putString("sewv:invasion_team", team);
        InvasionHostility.stampEnemies(entity, List.of(enemyTeam));
    }

    /**
     * Adds a SURVIVAL test player at the given position, with a connection that
     * drops every packet.
     */
    private static net.minecraft.server.level.ServerPlayer survivalPlayer(GameTestHelper helper, BlockPos rel) {
        // "sewv-test-" plus at most three digits is at most 13 characters.
        var cookie = net.minecraft.server.network.CommonListenerCookie.createInitial(
                new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(),
                        "sewv-test-" + helper.getLevel().getRandom().nextInt(1000)), false);
        var player = new net.minecraft.server.level.ServerPlayer(
                helper.getLevel().getServer(), helper.getLevel(),
                cookie.gameProfile(), cookie.clientInformation());
        // The connection sits in an embedded channel, so it has a pipeline
        // without a real client.
        var connection = new net.minecraft.network.Connection(
                net.minecraft.network.protocol.PacketFlow.SERVERBOUND);
        new io.netty.channel.embedded.EmbeddedChannel(connection);
        // Sends are no-ops: there is no client to receive them.
        player.connection = new net.minecraft.server.network.ServerGamePacketListenerImpl(
                helper.getLevel().getServer(), connection, player, cookie) {
            @Override
            public void send(net.minecraft.network.protocol.Packet<?> packet) {}

            public void send(net.minecraft.network.protocol.Packet<?> packet,
                             @Nullable net.minecraft.network.PacketSendListener listener) {}
        };
        BlockPos at = helper.absolutePos(rel);
        // The 0.5 offsets centre the player in the block.
        player.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        player.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        // Adding the player to the level makes it visible to the PMC's target search.
        helper.getLevel().addNewPlayer(player);
        return player;
    }

    private static boolean hasDriveGoal(AbstractUnit unit) {
        for (var wrapped : unit.goalSelector.getAvailableGoals()) {
            // Any subclass of DriveVehicleGoal also counts.
            if (wrapped.getGoal() instanceof DriveVehicleGoal) {
                return true;
            }
        }
        return false;
    }
}
