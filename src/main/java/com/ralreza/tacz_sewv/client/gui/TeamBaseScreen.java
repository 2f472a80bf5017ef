/*
 * Edits one team base's config received in a packet, with labelled text fields in the left column
 * and switches and cycling buttons in the right. The switches and cycling buttons write into
 * config at once, while the text fields write only on Save, when each Field's apply parses its
 * box. save() then sends the edited config with the packet's position back to the server and
 * closes the screen. The text fields are rebuilt on every layout pass and their typed text is
 * carried over by position, so the fields must be created in the same order each time.
 */
package com.ralreza.tacz_sewv.client.gui;

import com.ralreza.tacz_sewv.invasion.PmcOwnerKind;
import com.ralreza.tacz_sewv.invasion.force.TeamBaseConfig;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketTeamBaseConfig;
import com.ralreza.tacz_sewv.spawn.TankSpawner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The team base editor a server-sent {@link PacketTeamBaseConfig} opens: the base's settings as
 * text fields, switches and cycling buttons, and Save → the edited config back to the server. The
 * base's force is sent back as it came.
 */
public class TeamBaseScreen extends Screen {
    private static final int PANEL_W_PREF = 400;
    private static final int ROW_H = 22;
    private static final int TOP = 22;

    /**
     * The received packet, kept for its position, which Save sends back unchanged.
     */
    private final PacketTeamBaseConfig view;
    /**
     * Edited in place by every control and sent as a whole on Save.
     */
    private final TeamBaseConfig config;
    private final List<Field> fields = new ArrayList<>();
    private int left;
    private int colW;

    /** A labelled text field and where its text goes on Save. */
    private record Field(Component label, EditBox box, Consumer<String> apply) {}

    public TeamBaseScreen(PacketTeamBaseConfig view) {
        super(Component.m_237115_("gui.tacz_sewv.team_base.title"));
        this.view = view;
        this.config = view.config();
    }

    public static void open(PacketTeamBaseConfig view) {
        Minecraft.m_91087_().m_91152_(new TeamBaseScreen(view));
    }

    @Override
    protected void m_7856_() {
        int panelW = GuiFit.panelW(PANEL_W_PREF, this.f_96543_);
        left = (this.f_96543_ - panelW) / 2;
        colW = (panelW - 8) / 2;
        int right = left + colW + 8;

        // Text fields keep what was typed across a resize.
        List<String> typed = fields.stream().map(f -> f.box().m_94155_()).toList();
        fields.clear();
        // Team names are trimmed when saved.
        text("assigned_team", config.assignedTeam, s -> config.assignedTeam = s.trim());
        text("owned_team", config.ownedTeam, s -> config.ownedTeam = s.trim());
        number("capture_time", config.timeToCaptureSeconds, n -> config.timeToCaptureSeconds = n);
        number("radius", config.radiusInBlocks, n -> config.radiusInBlocks = n);
        number("spawn_delay", config.spawnDelaySeconds, n -> config.spawnDelaySeconds = n);
        text("pmc_owner_value", config.pmcOwnerValue, s -> config.pmcOwnerValue = s.trim());
        // Shown comma-joined; on Save the text is split on commas, trimmed, with blanks dropped
        // and duplicates skipped, so "a, b,,a" becomes [a, b].
        text("enemy_teams", String.join(", ", config.enemyTeams), s -> {
            config.enemyTeams.clear();
            for (String team : s.split(",")) {
                String t = team.trim();
                if (!t.isEmpty() && !config.enemyTeams.contains(t)) config.enemyTeams.add(t);
            }
        });
        // Boxes fill the right half of the left column, and render draws the labels at left in the
        // other half.
        int boxX = left + colW / 2;
        for (int i = 0; i < fields.size(); i++) {
            EditBox box = fields.get(i).box();
            box.m_252865_(boxX);
            box.m_253211_(TOP + i * ROW_H);
            // Typed text overrides the config value, so unsaved edits survive a rebuild; on the
            // first build typed is empty and the config values stay.
            if (i < typed.size()) box.m_94144_(typed.get(i));
            m_142416_(box);
        }

        // y grows by ROW_H as each control is placed, through the += inside the arguments,
        // stacking them down the right column from TOP.
        int y = TOP;
        m_142416_(toggle(right, y, "player_owned", () -> config.playerOwned, on -> config.playerOwned = on));
        m_142416_(toggle(right, y += ROW_H, "invisible", () -> config.invisible, on -> config.invisible = on));
        m_142416_(toggle(right, y += ROW_H, "end_invasion", () -> config.endInvasionOnCapture,
                on -> config.endInvasionOnCapture = on));
        m_142416_(toggle(right, y += ROW_H, "points_conquered", () -> config.pointsHaveToBeConquered,
                on -> config.pointsHaveToBeConquered = on));
        m_142416_(Button.m_253074_(crewLabel(), b -> {
                    TankSpawner.TankFaction[] all = TankSpawner.TankFaction.values();
                    // Cycles to the next faction and wraps from the last back to the first; the
                    // label is refreshed at once.
                    config.crewFaction = all[(config.crewFaction.ordinal() + 1) % all.length];
                    b.m_93666_(crewLabel());
                }).m_252987_(right, y += ROW_H, colW, 20).m_253136_());
        m_142416_(Button.m_253074_(pmcKindLabel(), b -> {
                    PmcOwnerKind[] all = PmcOwnerKind.values();
                    config.pmcOwnerKind = all[(config.pmcOwnerKind.ordinal() + 1) % all.length];
                    b.m_93666_(pmcKindLabel());
                }).m_252987_(right, y += ROW_H, colW, 20).m_253136_());

        // Save is centred under the last text field's row, 4 px below it.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.tacz_sewv.team_base.save"), b -> save())
                .m_252987_((this.f_96543_ - 100) / 2, TOP + fields.size() * ROW_H + 4, 100, 20).m_253136_());
    }

    private void text(String key, String value, Consumer<String> apply) {
        Component label = Component.m_237115_("gui.tacz_sewv.team_base." + key);
        // The width is the remaining half of the column, so colW 195 gives 98.
        EditBox box = new EditBox(this.f_96547_, 0, 0, colW - colW / 2, 20, label);
        box.m_94199_(256);
        box.m_94144_(value);
        fields.add(new Field(label, box, apply));
    }

    /** A whole-number field; text that is no number leaves the value as it was. */
    private void number(String key, int value, IntConsumer apply) {
        // Parsed only on Save: " 12 " gives 12, while "12s" throws and the received value stays.
        text(key, Integer.toString(value), s -> {
            try {
                apply.accept(Integer.parseInt(s.trim()));
            } catch (NumberFormatException ignored) {
                // keeps the received value
            }
        });
    }

    private Button toggle(int x, int y, String key, BooleanSupplier get,
                          Consumer<Boolean> set) {
        return ToggleButton.create(x, y, colW, Component.m_237115_("gui.tacz_sewv.team_base." + key), get, set);
    }

    private Component crewLabel() {
        return Component.m_237110_("gui.tacz_sewv.team_base.crew", config.crewFaction.name());
    }

    private Component pmcKindLabel() {
        return Component.m_237110_("gui.tacz_sewv.team_base.pmc_owner_kind", Component.m_237115_(
                "gui.tacz_sewv.team_base.pmc_owner_kind." + config.pmcOwnerKind.name().toLowerCase(Locale.ROOT)));
    }

    private void save() {
        // The text fields reach config only here, after the toggles and cycling buttons already
        // changed it.
        for (Field f : fields) f.apply().accept(f.box().m_94155_());
        NetworkHandler.CHANNEL.sendToServer(new PacketTeamBaseConfig(view.pos(), config));
        m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 8, 0xFFFFFF);
        for (int i = 0; i < fields.size(); i++) {
            // Labels are offset 6 px down so they line up with the 20 px boxes on each row.
            g.m_280614_(this.f_96547_, fields.get(i).label(), left, TOP + i * ROW_H + 6, 0xFFFFFF, false);
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
