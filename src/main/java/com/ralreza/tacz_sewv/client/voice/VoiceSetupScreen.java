/*
 * Walks the player through four pages held in `page`: CONSENT, INSTALL, MIC and KEY. Each page
 * change calls `m_7856_`, which adds the buttons for the current page, while `m_88315_` draws that
 * page's text, progress bar or level bar. The model download runs through `VoskCompat.install`,
 * and its success and failure callbacks are posted back with `f_96541_.execute` before they touch
 * the page. The MIC page cycles input devices while a `MicLevelTest` shows the live level, and the
 * KEY page captures the next key press as the push-to-talk binding. Both "never" and "finish"
 * persist a cleared `VOICE_SETUP_PROMPT` flag.
 */
package com.ralreza.tacz_sewv.client.voice;

import com.mojang.blaze3d.platform.InputConstants;
import com.ralreza.tacz_sewv.compat.vosk.VoskCompat;
import com.ralreza.tacz_sewv.config.ClientConfig;
import com.ralreza.tacz_sewv.config.ConfigPersistence;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * The first-run voice assistant: asks for consent, fetches the model that fits the game
 * language, then walks the mic-level and push-to-talk pages.
 *
 * <p>Opened by {@link VoiceSetupPrompt}; the whole screen can be switched off forever with
 * one click.
 */
public final class VoiceSetupScreen extends Screen {
    private static final int WIDTH = 300;
    private static final int BAR_H = 8;

    /**
     * ARGB colours with a full 0xFF alpha byte, so text and bars draw opaque.
     */
    private static final int COL_TEXT = 0xFFE8ECF0;
    private static final int COL_DIM = 0xFF9AA3AD;
    private static final int COL_BAR_BG = 0xFF2A2F36;
    private static final int COL_BAR = 0xFF5CCB6A;
    private static final int COL_FAIL = 0xFFE85A4A;

    private enum Page {CONSENT, INSTALL, MIC, KEY}

    @Nullable
    private final Screen parent;
    private final String model;
    /**
     * Every screen starts on the consent page; only `show` and `startInstall` move it.
     */
    private Page page = Page.CONSENT;

    /**
     * Set from the install callbacks after they have been posted with `execute`, and read by the
     * renderer and widget builder.
     */
    private volatile boolean installDone;
    private volatile boolean installFailed;

    /**
     * Runs only while the MIC page is shown; it is stopped by Next, by closing and by removal.
     */
    private final MicLevelTest levelTest = new MicLevelTest();
    /**
     * Entry 0 is always the empty string, which `deviceLabel` shows as the default device;
     * `device` indexes this list.
     */
    private final List<String> devices = new ArrayList<>();
    private int device;
    /**
     * True from the key button click until the next key press, which `m_7933_` then consumes.
     */
    private boolean capturingKey;

    public VoiceSetupScreen(@Nullable Screen parent) {
        super(Component.m_237115_("gui.tacz_sewv.voice_setup.title"));
        this.parent = parent;
        // Fixed when the screen is built, so a later language change does not alter the offered
        // model.
        this.model = VoiceModels.forGameLanguage(
                Minecraft.m_91087_().m_91102_().m_264236_());
    }

    @Override
    protected void m_7856_() {
        m_169413_();
        var left = this.f_96543_ / 2;
        // Buttons sit 40 px below the centre, under the text that starts 70 px above it.
        var y = this.f_96544_ / 2 + 40;
        switch (page) {
            case CONSENT -> {
                // The three 100-wide buttons span left-154..-54, -50..50 and 54..154, leaving 4 px
                // gaps.
                m_142416_(Button.m_253074_(
                                Component.m_237115_("gui.tacz_sewv.voice_setup.start"),
                                b -> startInstall())
                        .m_252987_(left - 154, y, 100, 20).m_253136_());
                m_142416_(Button.m_253074_(
                                Component.m_237115_("gui.tacz_sewv.voice_setup.later"),
                                b -> m_7379_())
                        .m_252987_(left - 50, y, 100, 20).m_253136_());
                m_142416_(Button.m_253074_(
                                Component.m_237115_("gui.tacz_sewv.voice_setup.never"),
                                b -> {
                                    // The flag is persisted before closing, so the prompt stays
                                    // off in later sessions.
                                    stopPrompting();
                                    m_7379_();
                                })
                        .m_252987_(left + 54, y, 100, 20).m_253136_());
            }
            case INSTALL -> {
                // While a download is running, no buttons are added; retry and later appear only
                // after a failure.
                if (installFailed) {
                    m_142416_(Button.m_253074_(
                                    Component.m_237115_("gui.tacz_sewv.voice_setup.retry"),
                                    b -> startInstall())
                            .m_252987_(left - 102, y, 100, 20).m_253136_());
                    m_142416_(Button.m_253074_(
                                    Component.m_237115_("gui.tacz_sewv.voice_setup.later"),
                                    b -> m_7379_())
                            .m_252987_(left + 2, y, 100, 20).m_253136_());
                }
            }
            case MIC -> {
                m_142416_(Button.m_253074_(deviceLabel(), b -> {
                            // The modulo wraps back to entry 0, the default device; the list is
                            // never empty here because `show` always adds it. The level test
                            // restarts on the new device.
                            device = (device + 1) % devices.size();
                            levelTest.start(devices.get(device));
                            b.m_93666_(deviceLabel());
                        })
                        .m_252987_(left - 150, y - 30, 300, 20).m_253136_());
                m_142416_(Button.m_253074_(
                                Component.m_237115_("gui.tacz_sewv.voice_setup.next"),
                                b -> {
                                    // Saves the chosen device before the test stops and the page
                                    // moves on.
                                    saveDevice();
                                    levelTest.stop();
                                    show(Page.KEY);
                                })
                        .m_252987_(left - 50, y, 100, 20).m_253136_());
            }
            case KEY -> {
                m_142416_(Button.m_253074_(keyLabel(), b -> {
                            capturingKey = true;
                            b.m_93666_(Component.m_237115_("gui.tacz_sewv.voice_setup.press_key")
                                    .m_130940_(ChatFormatting.YELLOW));
                        })
                        .m_252987_(left - 100, y - 30, 200, 20).m_253136_());
                m_142416_(Button.m_253074_(
                                Component.m_237115_("gui.tacz_sewv.voice_setup.finish"),
                                b -> {
                                    // Finishing also clears the prompt flag, so a completed setup
                                    // is not offered again.
                                    stopPrompting();
                                    m_7379_();
                                })
                        .m_252987_(left - 50, y, 100, 20).m_253136_());
            }
        }
    }

    private void show(Page next) {
        page = next;
        if (next == Page.MIC) {
            devices.clear();
            devices.add("");
            devices.addAll(JavaSoundMic.deviceNames());
            var saved = savedDevice();
            // `indexOf` returns -1 when the saved device is no longer listed, and `max` turns that
            // into 0, the default entry.
            device = Math.max(0, devices.indexOf(saved));
            levelTest.start(devices.get(device));
        }
        m_7856_();
    }

    private void startInstall() {
        // Both flags are cleared and the page is set before the install starts, so a retry starts
        // clean and the callbacks see INSTALL.
        installDone = false;
        installFailed = false;
        page = Page.INSTALL;
        m_7856_();
        VoskCompat.install(model, VoiceModels.url(model),
                () -> f_96541_.execute(() -> {
                    installDone = true;
                    // Only advances when the page is still INSTALL and this screen is still open, so
                    // a late callback cannot move the screen off another page.
                    if (page == Page.INSTALL && f_96541_.f_91080_ == this) {
                        show(Page.MIC);
                    }
                }),
                () -> f_96541_.execute(() -> {
                    // Rebuilds only if still on INSTALL, so the retry and later buttons appear
                    // without disturbing another page.
                    installFailed = true;
                    if (page == Page.INSTALL) {
                        m_7856_();
                    }
                }));
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (capturingKey) {
            // Escape (256) clears the binding.
            var key = (keyCode == GLFW.GLFW_KEY_ESCAPE)
                    ? InputConstants.f_84822_
                    : InputConstants.m_84827_(keyCode, scanCode);
            VoiceOrders.Keys.PUSH_TO_TALK.m_90848_(key);
            // Rebuild the key lookup so the new binding takes effect, then save the options.
            KeyMapping.m_90854_();
            f_96541_.f_91066_.m_92169_();
            // Capture ends here, and the rebuild makes the key button show the new binding instead
            // of the prompt.
            capturingKey = false;
            m_7856_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        var centre = this.f_96543_ / 2;
        // The title is drawn 70 px above the centre, and the page body starts 20 px below it.
        var top = this.f_96544_ / 2 - 70;
        graphics.m_280653_(f_96547_, f_96539_, centre, top, COL_TEXT);
        var y = top + 20;

        switch (page) {
            case CONSENT -> {
                var body = Component.m_237110_("gui.tacz_sewv.voice_setup.consent",
                        model, VoiceModels.sizeMib(model));
                y = paragraph(graphics, body, centre, y, COL_TEXT);
                paragraph(graphics, Component.m_237115_("gui.tacz_sewv.voice_setup.consent_note"),
                        centre, y + 6, COL_DIM);
            }
            case INSTALL -> {
                if (installFailed) {
                    paragraph(graphics, Component.m_237115_("gui.tacz_sewv.voice_setup.failed"),
                            centre, y, COL_FAIL);
                } else {
                    var done = VoskCompat.progress();
                    // Once the download is complete, show it as loading rather than 100%.
                    var loading = done[1] > 0L && done[0] >= done[1];
                    var line = (done[1] > 0L && !loading)
                            ? Component.m_237110_("gui.tacz_sewv.voice_setup.downloading",
                                    done[0] >> 20, done[1] >> 20).getString()
                            : Component.m_237115_(loading
                                    ? "gui.tacz_sewv.voice_setup.loading"
                                    : "gui.tacz_sewv.voice_setup.connecting").getString();
                    graphics.m_280137_(f_96547_, line, centre, y, COL_TEXT);
                    // The bar shows the downloaded fraction, or stays empty until the total is
                    // known.
                    bar(graphics, centre, y + 16, done[1] > 0L ? (float) done[0] / done[1] : 0f);
                }
            }
            case MIC -> {
                y = paragraph(graphics, Component.m_237115_("gui.tacz_sewv.voice_setup.mic"),
                        centre, y, COL_TEXT);
                // If the microphone could not be opened, a failure line replaces the level bar.
                if (!levelTest.opened()) {
                    paragraph(graphics, Component.m_237115_("gui.tacz_sewv.voice_setup.mic_failed"),
                            centre, y + 4, COL_FAIL);
                } else {
                    bar(graphics, centre, y + 6, levelTest.level());
                }
            }
            case KEY -> paragraph(graphics,
                    Component.m_237110_("gui.tacz_sewv.voice_setup.key", samplePhrase()),
                    centre, y, COL_TEXT);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Wraps text to WIDTH, centres each line and steps 10 px per line. It returns the y below the
     * last line so callers can stack paragraphs.
     */
    private int paragraph(GuiGraphics g, Component text, int centreX, int y, int colour) {
        for (var line : this.f_96547_.m_92923_(text, WIDTH)) {
            g.m_280649_(this.f_96547_, line, centreX - this.f_96547_.m_92724_(line) / 2, y, colour, false);
            y += 10;
        }
        return y;
    }

    private void bar(GuiGraphics g, int centreX, int y, float fill) {
        var left = centreX - WIDTH / 2;
        g.m_280509_(left, y, left + WIDTH, y + BAR_H, COL_BAR_BG);
        // Fill is clamped to 0..1, so a level of 0.5 fills 150 of the 300 px.
        var w = Math.round(WIDTH * Math.max(0f, Math.min(1f, fill)));
        g.m_280509_(left, y, left + w, y + BAR_H, COL_BAR);
    }

    private Component deviceLabel() {
        var name = devices.isEmpty() ? "" : devices.get(device);
        return Component.m_237110_("gui.tacz_sewv.voice_setup.device",
                name.isEmpty()
                        ? Component.m_237115_("gui.tacz_sewv.voice_setup.default_device")
                        : Component.m_237113_(name));
    }

    private Component keyLabel() {
        return Component.m_237110_("gui.tacz_sewv.voice_setup.key_button",
                VoiceOrders.Keys.PUSH_TO_TALK.m_90863_());
    }

    /** One sample "quick_hold" order in the installed model's language. */
    private String samplePhrase() {
        // The grammar is in the model's language, not in the game's.
        var table = VoicePhrases.langOfModel(VoskCompat.modelName());
        var phrases = VoicePhrases.load(table != null ? table : VoicePhrases.DEFAULT_LANG);
        if (phrases == null) {
            return "";
        }
        var hold = phrases.orders().getOrDefault("quick_hold", List.of());
        // Uses the second "quick_hold" phrase when there is more than one, otherwise the first,
        // with its words joined by spaces.
        return hold.isEmpty() ? "" : String.join(" ", hold.get(hold.size() > 1 ? 1 : 0));
    }

    private static String savedDevice() {
        try {
            // Any failure reading the config falls back to the default device.
            return ClientConfig.VOICE_ORDERS_MIC_DEVICE.get();
        } catch (Throwable t) {
            return "";
        }
    }

    private void saveDevice() {
        ClientConfig.VOICE_ORDERS_MIC_DEVICE.set(devices.get(device));
        ConfigPersistence.saveClient();
    }

    private static void stopPrompting() {
        ClientConfig.VOICE_SETUP_PROMPT.set(false);
        ConfigPersistence.saveClient();
    }

    /** Stops the mic level test whenever the screen goes away. */
    @Override
    public void m_7861_() {
        levelTest.stop();
        super.m_7861_();
    }

    @Override
    public void m_7379_() {
        levelTest.stop();
        // Returns to the screen that opened this one, which may be null.
        f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_6913_() {
        // Answers false while a key is being captured, so that key press, Escape included, reaches
        // the binding handler.
        return !capturingKey;
    }
}
