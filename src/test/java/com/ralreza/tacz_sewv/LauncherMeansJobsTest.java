package com.ralreza.tacz_sewv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.entity.ai.formation.FormationTemplates;
import com.ralreza.tacz_sewv.item.LockItem;

import host.Host;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** Mod jobs reached through the player's means the host gives: vanilla commands, using an item on an entity, data packs. */
class LauncherMeansJobsTest {

    /** The vehicle lock used on a hull locks it (and never mounts Dev); used again it unlocks it. */
    @Test
    void lockUsedOnVehicleTogglesLock() {
        Host h = Host.boot();
        VehicleEntity lav = (VehicleEntity) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("superbwarfare", "lav_150")).m_20615_(h.level);
        lav.m_6034_(3, 64, 3);
        h.level.m_7967_(lav);
        assertEquals(1, h.command("item replace entity @s weapon.mainhand with tacz_sewv:lock"));
        assertEquals(InteractionResult.SUCCESS, h.player.m_36157_(lav, InteractionHand.MAIN_HAND));
        assertTrue(LockItem.isLocked(lav));
        assertNull(h.player.m_20202_());
        assertEquals("[actionbar] Vehicle locked", Host.OUTPUT.get(Host.OUTPUT.size() - 1));
        h.player.m_36157_(lav, InteractionHand.MAIN_HAND);
        assertFalse(LockItem.isLocked(lav));
    }

    /** A formation row from a pack in the world's datapacks folder loads with the mod's own rows. */
    @Test
    void dataPackFormationRowLoads() throws IOException {
        Path pack = Path.of("world/datapacks/extra");
        Path rows = pack.resolve("data/tacz_sewv/sewv/formations");
        Files.createDirectories(rows);
        try {
            Files.writeString(pack.resolve("pack.mcmeta"), "{\"pack\":{\"pack_format\":15,\"description\":\"extra\"}}");
            Files.writeString(rows.resolve("extra.json"), "{\"pack_row\": {\"shape\": \"wedge\", \"spacing\": 8.0}}");
            Host.boot();
            assertTrue(FormationTemplates.active().defines("pack_row"));
            assertTrue(FormationTemplates.active().defines("flank"));
        } finally {
            try (Stream<Path> walk = Files.walk(Path.of("world"))) {
                walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
            Host.boot();
        }
    }
}
