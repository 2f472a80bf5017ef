/*
 * Boots the host and checks start-up as a whole: the mod is listed as loaded, both config files
 * exist on disk, the common spec is loaded, its sounds are registered, and the server counter
 * advances one step per host tick.
 */
package com.ralreza.tacz_sewv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.init.ModSounds;

import java.nio.file.Files;
import java.nio.file.Path;

import host.Host;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** The host constructs TaczSewv, which registers its sounds and config specs. */
class StartTest {

    @Test
    void modLoadsWritesConfigsAndTicks() {
        Host host = Host.boot();
        assertTrue(ModList.get().isLoaded("tacz_sewv"));
        assertTrue(Files.exists(Path.of("config", "tacz_sewv-common.toml")));
        assertTrue(Files.exists(Path.of("config", "tacz_sewv-client.toml")));
        assertTrue(SewvConfig.SPEC.isLoaded());
        assertTrue(ForgeRegistries.SOUND_EVENTS.containsKey(new ResourceLocation("tacz_sewv", "fob_alarm")));
        assertTrue(ModSounds.crew("crew_down_us") != null);
        // The counter is read before and after the ticks, so the check does not depend on how many
        // ticks the boot itself ran; twenty host ticks must add exactly 20.
        long before = host.server.m_129921_();
        host.tick(20);
        assertEquals(before + 20, host.server.m_129921_());
    }
}
