/*
 * Exercises the mod's client-side features, each test booting the host and mostly acting as a
 * player would, through chat commands, button clicks, key presses and packets sent on the mod's
 * channel to the test player. Packet tests go through toClient, which sends and then ticks once so
 * the client has handled the packet before the assertions run. The assertions read client mirrors,
 * the open screen, the sound log and the host's text output. Tests that change a config value or
 * the player's hand restore them in finally blocks.
 */
package com.ralreza.tacz_sewv.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralreza.tacz_sewv.client.invasion.DeployScreen;
import com.ralreza.tacz_sewv.client.skin.SkinResourcePack;
import com.ralreza.tacz_sewv.client.skin.WebLogoTextures;
import com.ralreza.tacz_sewv.config.ClientConfig;
import com.ralreza.tacz_sewv.diplomacy.DiplomacyData.Relation;
import com.ralreza.tacz_sewv.init.ModItems;
import com.ralreza.tacz_sewv.invasion.force.ForceKind;
import com.ralreza.tacz_sewv.item.RadioSettings;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketDoctrineSync;
import com.ralreza.tacz_sewv.network.PacketInvasionDeployPrompt;
import com.ralreza.tacz_sewv.network.PacketRadioFlags;
import com.ralreza.tacz_sewv.network.PacketSideRelations;
import com.ralreza.tacz_sewv.network.PacketWebLogo;
import com.ralreza.tacz_sewv.skin.WebLogoCache;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import javax.imageio.ImageIO;

import host.Host;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The CLIENT jobs on the stand-in client, each through the mod as TaczSewv joins it. */
class ClientJobsTest {

    /**
     * Sends a packet to the host's player and advances one tick; callers rely on that single tick
     * being enough for the client handler to run.
     */
    private static <T> void toClient(Host h, T packet) {
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> h.player), packet);
        h.tick(1);
    }

    /** /sewvc relight runs a client job and reports its count. */
    @Test
    void clientRelightReportsDone() {
        Host h = Host.boot();
        // A command result of 1 means accepted; the later call with 99 returns 0, so that argument
        // is refused while 2 is accepted.
        assertEquals(1, h.command("sewvc relight 2"));
        // The job runs over client ticks, so forty ticks pass before the output is searched for
        // its report.
        h.tick(40);
        assertTrue(Host.OUTPUT.stream().anyMatch(l -> l.contains("Client relight done: rechecked")), Host.OUTPUT.toString());
        assertEquals(0, h.command("sewvc relight 99"));
    }

    /** The toggle button flips its option and its ON/OFF label. */
    @Test
    void toggleButtonFlips() throws Exception {
        Host.boot();
        boolean[] v = {false};
        // ToggleButton's create is reached by reflection and made accessible before it is invoked.
        var m = Class.forName("com.ralreza.tacz_sewv.client.gui.ToggleButton").getDeclaredMethod("create",
                int.class, int.class, int.class, Component.class, BooleanSupplier.class, Consumer.class);
        m.setAccessible(true);
        // The one-element array serves as the option's storage: the supplier reads v[0] and the
        // consumer writes it, so a press shows up as v[0] turning true.
        Button b = (Button) m.invoke(null, 0, 0, 100, Component.m_237113_("Sound"), (BooleanSupplier) () -> v[0],
                (Consumer<Boolean>) x -> v[0] = x);
        // The label is captured before the press, so the check can require it to change while
        // still containing the caption.
        String off = b.m_6035_().getString();
        b.m_5691_();
        assertTrue(v[0]);
        String on = b.m_6035_().getString();
        assertTrue(on.contains("Sound") && !on.equals(off), off + " / " + on);
    }

    /** Radio click and squelch play their sounds. */
    @Test
    void radioCuesPlay() {
        Host h = Host.boot();
        // The sound count is taken first; the two cues must add exactly two entries, in call
        // order, click then squelch.
        int before = h.client.m_91106_().played().size();
        RadioCue.click(0.5F);
        RadioCue.squelch(1.0F);
        var played = h.client.m_91106_().played();
        assertEquals(before + 2, played.size());
        assertTrue(played.get(before).m_7904_().m_135815_().startsWith("radio_click"), played.get(before).m_7904_().toString());
        assertTrue(played.get(before + 1).m_7904_().m_135815_().startsWith("radio_squelch"));
    }

    /** With the chatter option and a chatter-on radio carried, a chatter line plays at 0.45 within 240 s. */
    @Test
    void radioChatterPlays() {
        Host h = Host.boot();
        ItemStack radio = new ItemStack(ModItems.HANDHELD_RADIO.get());
        RadioSettings.writeComms(radio, new RadioSettings.Comms(false, true, false, 1));
        // The current config value is saved so the finally block can restore it whatever the test
        // does.
        boolean was = ClientConfig.RADIO_CHATTER.get();
        ClientConfig.RADIO_CHATTER.set(true);
        h.player.m_21008_(InteractionHand.MAIN_HAND, radio);
        int before = h.client.m_91106_().played().size();
        try {
            // Polls in 20-tick steps until a chatter sound appears, for at most 4900 ticks (245
            // steps); skip(before) ignores sounds played before the radio was in hand.
            for (int t = 0; t < 4900 && h.client.m_91106_().played().stream().skip(before)
                    .noneMatch(x -> x.m_7904_().m_135815_().startsWith("radio_chatter_")); t += 20) h.tick(20);
            // orElseThrow fails the test if no chatter line was heard within the limit.
            var line = h.client.m_91106_().played().stream().skip(before)
                    .filter(x -> x.m_7904_().m_135815_().startsWith("radio_chatter_")).findFirst().orElseThrow();
            // The volume is a float, so it is compared with a tolerance of one millionth.
            assertEquals(0.45F, line.m_7769_(), 1e-6);
        } finally {
            ClientConfig.RADIO_CHATTER.set(was);
            h.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }

    /** Doctrine, radio flag and side relation packets land in their client mirrors. */
    @Test
    void clientMirrorsFollowPackets() {
        Host h = Host.boot();
        // The current axes are cloned so only axis 0 changes while the rest stay as the client
        // already has them; the budget of 7 then shows the whole packet was applied.
        int[] axes = DoctrineClient.axes().clone();
        axes[0] = 3;
        toClient(h, new PacketDoctrineSync(true, axes, 7));
        assertTrue(DoctrineClient.has());
        assertEquals(3, DoctrineClient.axes()[0]);
        assertEquals(7, DoctrineClient.budget());
        toClient(h, new PacketRadioFlags(false, true));
        assertFalse(RadioFlagsClient.requireRadio());
        assertTrue(RadioFlagsClient.voice());
        toClient(h, new PacketSideRelations(Relation.ENEMY, Relation.ALLY));
        assertEquals(Relation.ENEMY, SideRelationsClient.ru());
        assertEquals(Relation.ALLY, SideRelationsClient.us());
    }

    /** The deploy prompt opens a button per force kind; a pick or Esc closes it. */
    @Test
    void deployPromptOffersKinds() {
        Host h = Host.boot();
        toClient(h, new PacketInvasionDeployPrompt(List.of(ForceKind.ROTOR, ForceKind.INFANTRY), 20));
        assertTrue(h.client.f_91080_ instanceof DeployScreen);
        // No "Ground vehicle" button exists because that kind was not offered, so click returns
        // false and the screen stays open; the Helicopter button both picks and closes.
        assertFalse(h.click("Ground vehicle"));
        assertTrue(h.click("Helicopter"));
        assertNull(h.client.f_91080_);
        toClient(h, new PacketInvasionDeployPrompt(List.of(ForceKind.PLANE), 20));
        // The prompt is reopened with a single kind to check that Escape also closes it.
        assertTrue(h.pressKey("escape"));
        assertNull(h.client.f_91080_);
    }

    /** The client's packs include the config skin pack, serving files from config/tacz_sewv/skins. */
    @Test
    void skinPackServesConfigFiles() throws Exception {
        Host h = Host.boot();
        Path f = Path.of("config/tacz_sewv/skins/crew/a.png");
        Files.createDirectories(f.getParent());
        // Three bytes are enough, since the test only checks that the file's content is served
        // unchanged.
        Files.write(f, new byte[] {1, 2, 3});
        Pack pack = h.client.resourcePacks.stream()
                .filter(p -> p.m_10446_().equals(SkinResourcePack.ID)).findFirst().orElseThrow();
        PackResources res = pack.m_10445_();
        // A location under textures/sewv_skins maps onto the file under config/tacz_sewv/skins, so
        // crew/a.png resolves to the file just written.
        var io = res.m_214146_(PackType.CLIENT_RESOURCES, new ResourceLocation("tacz_sewv", "textures/sewv_skins/crew/a.png"));
        try (var in = io.m_247737_()) { assertEquals(3, in.readAllBytes().length); }
        // A path that climbs with .. yields null rather than a file.
        assertNull(res.m_214146_(PackType.CLIENT_RESOURCES, new ResourceLocation("tacz_sewv", "textures/sewv_skins/../x.png")));
        List<ResourceLocation> listed = new ArrayList<>();
        // Listing collects every resource under the prefix; only the one written file is expected.
        res.m_8031_(PackType.CLIENT_RESOURCES, "tacz_sewv", "textures/sewv_skins", (loc, s) -> listed.add(loc));
        assertEquals(List.of(new ResourceLocation("tacz_sewv", "textures/sewv_skins/crew/a.png")), listed);
    }

    /** A web logo becomes a dynamic texture; an oversized image is refused. */
    @Test
    void webLogoBecomesTexture() throws Exception {
        Host h = Host.boot();
        String url = "https://example.invalid/logo.png";
        // WebLogoCache derives the texture id from the URL, and the expected location is built
        // from that id.
        String id = WebLogoCache.idFor(url);
        toClient(h, PacketWebLogo.ok(url, id, png(32)));
        ResourceLocation loc = WebLogoTextures.texture(id);
        assertEquals(new ResourceLocation("tacz_sewv", "dynamic/web_logo/" + id), loc);
        assertNotNull(h.client.m_91097_().m_118506_(loc));
        String big = WebLogoCache.idFor(url + "2");
        // A 100-pixel square sent the same way leaves texture returning null for its id, so an
        // image that size is not registered while a 32-pixel one is.
        toClient(h, PacketWebLogo.ok(url + "2", big, png(100)));
        assertNull(WebLogoTextures.texture(big));
    }

    /**
     * Encodes a blank transparent square of the given side as PNG bytes, the form a web logo
     * packet carries.
     */
    private static byte[] png(int size) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }
}
