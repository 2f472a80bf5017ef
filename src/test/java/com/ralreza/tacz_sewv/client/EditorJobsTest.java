/*
 * Opens the mod's editor screens by command or key press, acts on them as a player would, and
 * checks what reaches the server: the target stack and vehicle classes stored on the world, and
 * the player's identity preference. Each test seeds the world data first, so the effect of Save
 * can be told apart from what was already there.
 */
package com.ralreza.tacz_sewv.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralreza.tacz_sewv.client.gui.MiscEditorScreen;
import com.ralreza.tacz_sewv.client.gui.TargetStackScreen;
import com.ralreza.tacz_sewv.crew.PmcIdentityPreference;
import com.ralreza.tacz_sewv.spawn.TankSpawner.TankFaction;
import com.ralreza.tacz_sewv.util.WorldTargetStack;
import com.ralreza.tacz_sewv.util.WorldVehicleClasses;
import com.ralreza.tacz_sewv.util.WorldVehicleClasses.CueKind;

import java.util.List;

import host.Host;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;

/** The editor screens on the stand-in client. */
class EditorJobsTest {

    /** /sewv targetstack opens the editor on the world's stacks; Save sends them back to the server. */
    @Test
    void targetStackEditorSaves() {
        Host h = Host.boot();
        WorldTargetStack.Stack empty = new WorldTargetStack.Stack(List.of(), List.of());
        // Clears RU's stacks first so the saved value can be compared with an empty stack; the
        // predicate passed accepts every id.
        WorldTargetStack.get(h.level).set(TankFaction.RU, List.of(), List.of(), id -> true);
        assertEquals(1, h.command("sewv targetstack"));
        h.tick(1);
        assertTrue(h.client.f_91080_ instanceof TargetStackScreen, String.valueOf(h.client.f_91080_));
        assertTrue(h.click("Save"));
        assertNull(h.client.f_91080_);
        // The action bar line confirms the server handled the save, and the stored RU stack equals
        // the empty one the editor opened with.
        assertTrue(Host.OUTPUT.contains("[actionbar] Target stack saved"), Host.OUTPUT.toString());
        assertEquals(empty, WorldTargetStack.get(h.level).of(TankFaction.RU));
    }

    /** /sewv misceditor opens the editor on the world's tables; Reset restores a tab's defaults, Save stores them. */
    @Test
    void miscEditorResetsAndSaves() {
        Host h = Host.boot();
        // The turret cues are emptied first, so the default entry can only reach the saved data
        // through Reset.
        WorldVehicleClasses.get(h.level).setCues(CueKind.TURRET, List.of());
        assertEquals(1, h.command("sewv misceditor"));
        h.tick(1);
        assertTrue(h.client.f_91080_ instanceof MiscEditorScreen, String.valueOf(h.client.f_91080_));
        assertTrue(h.click("Turrets"));
        assertTrue(h.click("Reset"));
        assertTrue(h.click("Save"));
        assertNull(h.client.f_91080_);
        assertTrue(Host.OUTPUT.contains("[actionbar] Vehicle classes saved"), Host.OUTPUT.toString());
        // The saved data is written into a fresh tag, and that tag's text is searched for the
        // default entry.
        assertTrue(WorldVehicleClasses.get(h.level).m_7176_(new CompoundTag()).toString().contains("superbwarfare:bmp_2"));
    }

    /** The identity screen asks the server for the identity; Apply sends the edited company. */
    @Test
    void identityScreenApplies() throws Exception {
        Host h = Host.boot();
        assertTrue(h.pressKey("pmc_identity"));
        h.tick(1);
        TdtScreen s = (TdtScreen) h.client.f_91080_;
        // The screen's fields are private, so they are reached by reflection.
        var box = TdtScreen.class.getDeclaredField("companyBox");
        box.setAccessible(true);
        ((EditBox) box.get(s)).m_94144_("Acme Co");
        var apply = TdtScreen.class.getDeclaredField("btnApply");
        apply.setAccessible(true);
        // The button object exposes x, y, w and h through no-argument methods that are read
        // reflectively; the click lands at its centre, x + w/2 and y + h/2, and goes through the
        // screen's own mouse handling.
        Object r = apply.get(s);
        int[] xywh = new int[4];
        String[] names = {"x", "y", "w", "h"};
        for (int i = 0; i < 4; i++) {
            var m = r.getClass().getDeclaredMethod(names[i]);
            m.setAccessible(true);
            xywh[i] = (int) m.invoke(r);
        }
        s.m_6375_(xywh[0] + xywh[2] / 2.0, xywh[1] + xywh[3] / 2.0, 0);
        h.tick(1);
        // After one tick, the server-side preference for this player holds the typed company name.
        assertEquals("Acme Co", PmcIdentityPreference.get(h.server, h.player.m_20148_()).company());
        h.client.m_91152_(null);
    }
}
