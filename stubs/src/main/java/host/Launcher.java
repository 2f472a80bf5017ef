// Stand-in host part (no published counterpart): the console launcher of the stand-in game.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

/**
 * Boots the stand-in game with the mod loaded, then reads console lines until end of input:
 * {@code tick <n>} runs n ticks, {@code key <name>} presses a key mapping (or escape/enter/tab/
 * backspace on the open screen), {@code click <button text>} clicks a button of the open screen,
 * {@code order <quick_id> <unitId,...> [x y z]} sends a quick order for those units at that block,
 * {@code hold <item>} puts an item in Dev's main hand, {@code place <item> x y z} places it at the block
 * (used on the top face below), {@code use x y z} right-clicks the block with the held item and
 * {@code break x y z} breaks it as Dev,
 * {@code mouse <left|right|middle> x y [shift]}, {@code drag [left|right|middle] x1 y1 x2 y2 [shift]} and
 * {@code hover x y} press, drag and point on the open screen ({@code shift}: with the left Shift key held),
 * {@code scroll <delta> [x y]} turns the mouse wheel there, {@code type <text>} types into the screen's focused box,
 * {@code press <key>} holds a key mapping (or a raw key: shift, control, alt, space, a letter or digit) until
 * {@code release <key>}, {@code interact <entityId> [shift]} right-clicks that entity as Dev (sneaking), {@code hear <text>} hands
 * heard text to the mod's voice orders, {@code join <name> x y z} logs in another player,
 * {@code hold <item> <player>} fills that player's hand, {@code talk} sends one microphone frame from Dev and
 * {@code own <unitId,...>} makes Dev the owner of those PMC units;
 * any other line is a command run as Dev (op level 4), client commands first. The title screen stays up (with what
 * the mods open on it) until the first line that needs the world: only tick and the screen words run before.
 * Chat, action-bar, title and command feedback print to standard output as they happen; a newly opened screen
 * prints as {@code [screen] <title> | <widget> | <widget> ...}, and text it shows later that it did not show
 * after the line before as {@code [text] <text>} (text new on the in-game HUD as {@code [hud] <text>}).
 */
public final class Launcher {
    private Launcher() {}

    /** The words that work on the title screen, before the world. */
    private static final java.util.Set<String> TITLE_WORDS = java.util.Set.of("tick", "click", "mouse", "drag", "hover", "scroll", "type");

    public static void main(String[] args) throws IOException {
        Minecraft mc = Host.start(true);
        Host host = null;
        printScreen(mc);
        printText(mc);
        Object shown = mc.f_91080_;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] words = line.split("\\s+");
            if (host == null && !TITLE_WORDS.contains(words[0])) host = Host.boot(); // the world loads: the title screen closes
            if (TITLE_WORDS.contains(words[0])) {
                screenWord(mc, host, words, line);
            } else if (words[0].equals("key") && words.length == 2) {
                if (!host.pressKey(words[1])) Host.print("[error] no such key: " + words[1]);
            } else if (words[0].equals("order") && (words.length == 3 || words.length == 6)) {
                if (!order(words)) Host.print("[error] order <quick_id> <unitId,unitId,...> [x y z]: " + line);
            } else if (words[0].equals("hear") && words.length > 1) {
                if (!hear(line.substring(line.indexOf(' ') + 1).strip())) Host.print("[error] hear <heard text>: " + line);
            } else if (words[0].equals("join") && words.length == 5) {
                if (!join(host, words)) Host.print("[error] join <name> x y z: " + line);
            } else if (words[0].equals("own") && words.length == 2) {
                if (!own(host, words[1])) Host.print("[error] own <unitId,unitId,...> (PMC units): " + line);
            } else if (words[0].equals("talk") && words.length == 1) {
                talk(host);
            } else if (words[0].equals("hold") && words.length == 3) {
                var other = host.server.m_6846_().m_11255_(words[2]);
                var item = net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation(words[1]));
                if (other == null || item == null || item == net.minecraft.world.item.Items.f_41852_) {
                    Host.print("[error] hold <item> <player>: " + line);
                } else {
                    other.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, new net.minecraft.world.item.ItemStack(item));
                }
            } else if ((words[0].equals("hold") && words.length == 2) || (words[0].equals("place") && words.length == 5)
                    || ((words[0].equals("use") || words[0].equals("break")) && words.length == 4)) {
                if (!blockWord(host, words)) Host.print("[error] hold <item>, place <item> x y z, use x y z, break x y z: " + line);
            } else if ((words[0].equals("press") || words[0].equals("release")) && words.length == 2) {
                if (!holdKey(host, words[1], words[0].equals("press"))) Host.print("[error] no such key: " + words[1]);
            } else if (words[0].equals("interact") && (words.length == 2 || words.length == 3 && words[2].equals("shift"))) {
                if (!interact(host, words[1], words.length == 3)) Host.print("[error] interact <entityId> [shift]: " + line);
            } else {
                host.command(line);
            }
            if (mc.f_91080_ != shown) printScreen(mc);
            printText(mc);
            shown = mc.f_91080_;
        }
        if (host != null) host.stop();
    }

    /** The open screen, when there is one: {@code [screen] <title> | <widget> | <widget> ...}. */
    private static void printScreen(Minecraft mc) {
        Screen screen = mc.f_91080_;
        if (screen == null) return;
        StringBuilder b = new StringBuilder("[screen] ").append(screen.m_96636_().getString());
        for (Object child : screen.m_6702_()) {
            if (child instanceof AbstractWidget w && w.f_93624_) b.append(" | ").append(w.m_6035_().getString());
        }
        Host.print(b.toString());
    }

    /** The screen whose text is kept (null: the HUD), its text after the last line (null until it has drawn a frame), and the frame before it. */
    @Nullable private static Screen textScreen;
    @Nullable private static java.util.List<String> shownText;
    private static java.util.List<String> staleFrame = java.util.List.of();

    /** Text the open screen (or the HUD) shows that it did not show after the line before: {@code [text] <text>}
     *  ({@code [hud] <text>}), one line each. */
    private static void printText(Minecraft mc) {
        java.util.List<String> now = mc.frameText();
        if (mc.f_91080_ != textScreen) {
            textScreen = mc.f_91080_;
            shownText = null;
            staleFrame = now;
        } else if (now != staleFrame) {
            if (shownText != null) {
                for (String t : new java.util.LinkedHashSet<>(now)) {
                    if (!t.isBlank() && !shownText.contains(t)) Host.print((textScreen == null ? "[hud] " : "[text] ") + t);
                }
            }
            shownText = now;
            staleFrame = now;
        }
    }

    /** tick (the client alone before the world) and the words on the open screen: click, mouse, drag, hover, scroll, type. */
    private static void screenWord(Minecraft mc, @Nullable Host host, String[] words, String line) {
        String rest = line.substring(words[0].length()).strip();
        switch (words[0]) {
            case "tick" -> {
                try {
                    int n = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                    if (host != null) host.tick(n);
                    else for (int i = 0; i < n; i++) mc.tick();
                } catch (NumberFormatException e) {
                    Host.print("[error] tick needs a number of ticks: " + line);
                }
            }
            case "click" -> {
                if (rest.isEmpty() || !Host.click(mc, rest)) Host.print("[error] no such button: " + line);
            }
            case "type" -> {
                if (mc.f_91080_ == null || rest.isEmpty()) Host.print("[error] type <text> (on an open screen): " + line);
                else for (char c : rest.toCharArray()) mc.f_91080_.m_5534_(c, 0);
            }
            case "scroll" -> {
                try {
                    double delta = Double.parseDouble(words[1]);
                    if (words.length == 4) mc.moveMouse(Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                    if (mc.f_91080_ == null || (words.length != 2 && words.length != 4)) throw new NumberFormatException();
                    mc.scroll(delta);
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    Host.print("[error] scroll <delta> [x y] (on an open screen): " + line);
                }
            }
            default -> {
                if (!mouseWord(mc, host, words)) {
                    Host.print("[error] mouse <left|right|middle> x y [shift], drag [left|right|middle] x1 y1 x2 y2 [shift], hover x y: " + line);
                }
            }
        }
    }

    /** {@code hear <text>}: the text as the voice recognizer would hand it to the mod; prints the voice HUD line. */
    private static boolean hear(String text) {
        try {
            Class<?> orders = Class.forName("com.ralreza.tacz_sewv.client.voice.VoiceOrders");
            orders.getMethod("onHeard", String.class, String.class, boolean.class).invoke(null, text, "Console", false);
            String hud = String.valueOf(orders.getMethod("hudLine").invoke(null));
            Host.print("[hud] " + hud);
            if (textScreen == null && shownText != null) { // printed already: not again when the HUD draws it
                shownText = new java.util.ArrayList<>(shownText);
                shownText.add(hud);
            }
            return true;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /** {@code join <name> x y z}: another player logs in at that spot. */
    private static boolean join(Host host, String[] w) {
        double x, y, z;
        try {
            x = Double.parseDouble(w[2]);
            y = Double.parseDouble(w[3]);
            z = Double.parseDouble(w[4]);
        } catch (NumberFormatException e) {
            return false;
        }
        if (host.server.m_6846_().m_11255_(w[1]) != null) return false;
        var player = new net.minecraft.server.level.ServerPlayer(host.server, host.level, new com.mojang.authlib.GameProfile(
                java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + w[1]).getBytes(StandardCharsets.UTF_8)), w[1]));
        player.m_6027_(x, y, z);
        host.server.m_6846_().m_11261_(null, player);
        Host.print("[join] " + w[1]);
        return true;
    }

    /** {@code own <unitId,...>}: Dev becomes the owner of those PMC units, as hiring them in SEM does. */
    private static boolean own(Host host, String ids) {
        try {
            for (String id : ids.split(",")) {
                if (!(host.level.m_6815_(Integer.parseInt(id)) instanceof net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity pmc)) return false;
                pmc.setOwner(host.player.m_20148_());
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** {@code talk}: one 20 ms microphone frame from Dev; prints each other player the voice chat delivered it to. */
    private static void talk(Host host) {
        var voice = de.maxhenkel.voicechat.VoicechatServerImpl.INSTANCE;
        java.util.Map<net.minecraft.server.level.ServerPlayer, Integer> before = new java.util.HashMap<>();
        for (var p : host.server.m_6846_().m_11314_()) before.put(p, voice.inbox(p.m_20148_()).size());
        short[] frame = new short[960];
        for (int i = 0; i < frame.length; i++) frame[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 48000.0));
        if (!de.maxhenkel.voicechat.ClientVoicechat.INSTANCE.sendMicrophone(frame, false)) {
            Host.print("[voice] not sent");
            return;
        }
        before.forEach((p, n) -> {
            var got = voice.inbox(p.m_20148_());
            for (var d : got.subList(Math.min(n, got.size()), got.size())) {
                Host.print("[voice] " + p.m_36316_().getName() + " hears Dev" + (d.category() == null ? "" : " on " + d.category()));
            }
        });
    }

    /** mouse/drag/hover on the open screen, at screen coordinates; {@code shift} last holds the left Shift key meanwhile. */
    private static boolean mouseWord(Minecraft mc, @Nullable Host host, String[] w) {
        boolean shift = w[w.length - 1].equals("shift");
        java.util.List<String> args = new java.util.ArrayList<>(java.util.List.of(w).subList(1, w.length - (shift ? 1 : 0)));
        int button = 0;
        if (w[0].equals("mouse") || (w[0].equals("drag") && args.size() == 5)) {
            button = java.util.List.of("left", "right", "middle").indexOf(args.remove(0));
        }
        int need = w[0].equals("drag") ? 4 : 2;
        if (button < 0 || args.size() != need || mc.f_91080_ == null || (shift && w[0].equals("hover"))) return false;
        double[] at = new double[need];
        try {
            for (int i = 0; i < need; i++) at[i] = Double.parseDouble(args.get(i));
        } catch (NumberFormatException e) {
            return false;
        }
        boolean held = InputConstants.m_84830_(0L, SHIFT);
        if (shift) InputConstants.setKeyDown(SHIFT, true);
        switch (w[0]) {
            case "mouse" -> mc.click(at[0], at[1], button);
            case "drag" -> mc.drag(at[0], at[1], at[2], at[3], button);
            default -> {
                mc.moveMouse(at[0], at[1]);
                if (host != null) host.tick(1);
                else mc.tick();
            }
        }
        if (shift && !held) InputConstants.setKeyDown(SHIFT, false);
        return true;
    }

    /** GLFW's left Shift key. */
    private static final int SHIFT = 340;

    /**
     * {@code press/release <key>}: a key mapping by name (whole, or the part after its last dot) goes down (one
     * click) or up; else a raw key (shift, control, alt, space, a letter or digit) is held or let go on the
     * keyboard, with the key mappings bound to it.
     */
    private static boolean holdKey(Host host, String name, boolean down) {
        for (KeyMapping k : host.client.f_91066_.keyMappings) {
            String id = k.m_90860_();
            if (id.equals(name) || id.substring(id.lastIndexOf('.') + 1).equals(name)) {
                if (down) k.press();
                else k.release();
                return true;
            }
        }
        int code = switch (name) {
            case "shift" -> SHIFT;
            case "control" -> 341;
            case "alt" -> 342;
            case "space" -> 32;
            default -> name.length() == 1 && Character.isLetterOrDigit(name.charAt(0)) ? Character.toUpperCase(name.charAt(0)) : -1;
        };
        if (code < 0) return false;
        InputConstants.setKeyDown(code, down);
        for (KeyMapping k : host.client.f_91066_.keyMappings) {
            if (k.key().m_84873_() != code) continue;
            if (down) k.press();
            else k.release();
        }
        return true;
    }

    /**
     * {@code interact <entityId> [shift]}: Dev right-clicks the entity as the game does: Forge's EntityInteractSpecific at
     * the middle of its box, then {@code interactOn} with the main hand, then with the off hand ({@code shift}: sneaking).
     */
    private static boolean interact(Host host, String word, boolean shift) {
        net.minecraft.world.entity.Entity entity;
        try {
            entity = host.level.m_6815_(Integer.parseInt(word));
        } catch (NumberFormatException e) {
            return false;
        }
        if (entity == null) return false;
        var result = net.minecraft.world.InteractionResult.PASS;
        if (shift) host.player.m_20260_(true);
        for (var hand : net.minecraft.world.InteractionHand.values()) {
            var at = new net.minecraftforge.event.entity.player.PlayerInteractEvent.EntityInteractSpecific(host.player, hand, entity,
                    new net.minecraft.world.phys.Vec3(0, entity.m_20206_() / 2, 0));
            result = net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(at) ? at.getCancellationResult()
                    : net.minecraft.world.InteractionResult.PASS;
            if (!result.m_19077_()) result = host.player.m_36157_(entity, hand);
            if (result.m_19077_()) break;
        }
        if (shift) host.player.m_20260_(false);
        Host.print("[interact] " + entity.m_5446_().getString() + " #" + entity.m_19879_() + ": " + result);
        return true;
    }

    /** hold/place/use/break as Dev, through the game's own item and block calls. */
    private static boolean blockWord(Host host, String[] w) {
        var hand = net.minecraft.world.InteractionHand.MAIN_HAND;
        int i = w[0].equals("place") ? 2 : 1;
        if (w[0].equals("hold") || w[0].equals("place")) {
            var item = net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation(w[1]));
            if (item == null || item == net.minecraft.world.item.Items.f_41852_) return false;
            host.player.m_21008_(hand, new net.minecraft.world.item.ItemStack(item));
            if (w[0].equals("hold")) return true;
        }
        net.minecraft.core.BlockPos pos;
        try {
            pos = new net.minecraft.core.BlockPos(Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2]));
        } catch (NumberFormatException e) {
            return false;
        }
        var level = host.level;
        if (w[0].equals("break")) {
            var state = level.m_8055_(pos);
            if (state.m_60795_() || net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                    new net.minecraftforge.event.level.BlockEvent.BreakEvent(level, pos, state, host.player))) return true;
            state.m_60734_().m_5707_(level, pos, state, host.player);
            level.m_46961_(pos, true);
            return true;
        }
        // place: the top face of the block below; use: the clicked block itself
        var target = w[0].equals("place") ? pos.m_7495_() : pos;
        var stack = host.player.m_21120_(hand);
        var hit = new net.minecraft.world.phys.BlockHitResult(
                net.minecraft.world.phys.Vec3.m_82512_(target), net.minecraft.core.Direction.UP, target, false);
        var ctx = new net.minecraft.world.item.context.UseOnContext(host.player, hand, hit);
        if (stack.m_41720_().onItemUseFirst(stack, ctx) != net.minecraft.world.InteractionResult.PASS) return true;
        if (w[0].equals("use") && level.m_8055_(pos).m_60664_(level, host.player, hand, hit)
                != net.minecraft.world.InteractionResult.PASS) return true;
        stack.m_41720_().m_6225_(ctx);
        return true;
    }

    /** {@code order <quick_id> <unitId,...> [x y z]}: sends the mod's quick-order packet as the client
     *  does for its selected units and aimed block (reflectively: the mod is not on the stand-ins' build path). */
    private static boolean order(String[] words) {
        try {
            java.util.List<Integer> ids = new java.util.ArrayList<>();
            for (String id : words[2].split(",")) if (!id.isEmpty()) ids.add(Integer.parseInt(id));
            net.minecraft.core.BlockPos aim = words.length == 6 ? new net.minecraft.core.BlockPos(
                    Integer.parseInt(words[3]), Integer.parseInt(words[4]), Integer.parseInt(words[5])) : null;
            Object packet = Class.forName("com.ralreza.tacz_sewv.network.PacketQuickCommand")
                    .getConstructor(String.class, java.util.List.class, boolean.class, net.minecraft.core.BlockPos.class)
                    .newInstance(words[1], ids, true, aim);
            ((net.minecraftforge.network.simple.SimpleChannel) Class.forName("com.ralreza.tacz_sewv.network.NetworkHandler")
                    .getField("CHANNEL").get(null)).sendToServer(packet);
            return true;
        } catch (NumberFormatException | ReflectiveOperationException e) {
            return false;
        }
    }
}
