// Stand-in host part (no published counterpart): the console launcher of the stand-in game.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

/**
 * Boots the stand-in game with the mod loaded, then reads console lines until end of input:
 * {@code tick <n>} runs n ticks, {@code key <name>} presses a key mapping (or escape/enter/tab/
 * backspace on the open screen), {@code click <button text>} clicks a button of the open screen,
 * any other line is a command run as Dev (op level 4), client commands first. Chat, action-bar,
 * title and command feedback print to standard output as they happen; a newly opened screen
 * prints as {@code [screen] <title> | <widget> | <widget> ...}.
 */
public final class Launcher {
    private Launcher() {}

    public static void main(String[] args) throws IOException {
        Host host = Host.boot();
        Object shown = host.client.f_91080_;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] words = line.split("\\s+");
            if (words[0].equals("tick")) {
                int n;
                try {
                    n = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                } catch (NumberFormatException e) {
                    Host.print("[error] tick needs a number of ticks: " + line);
                    continue;
                }
                host.tick(n);
            } else if (words[0].equals("key") && words.length == 2) {
                if (!host.pressKey(words[1])) Host.print("[error] no such key: " + words[1]);
            } else if (words[0].equals("click") && words.length > 1) {
                if (!host.click(line.substring(line.indexOf(' ') + 1).strip())) Host.print("[error] no such button: " + line);
            } else {
                host.command(line);
            }
            Screen screen = host.client.f_91080_;
            if (screen != shown && screen != null) {
                StringBuilder b = new StringBuilder("[screen] ").append(screen.m_96636_().getString());
                for (Object child : screen.m_6702_()) {
                    if (child instanceof AbstractWidget w && w.f_93624_) b.append(" | ").append(w.m_6035_().getString());
                }
                Host.print(b.toString());
            }
            shown = screen;
        }
        host.stop();
    }
}
