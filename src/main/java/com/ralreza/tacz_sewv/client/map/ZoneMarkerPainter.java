package com.ralreza.tacz_sewv.client.map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralreza.tacz_sewv.client.invasion.InvasionHudClient;
import com.ralreza.tacz_sewv.config.ClientConfig;
import com.ralreza.tacz_sewv.invasion.InvasionHud;
import com.ralreza.tacz_sewv.map.InvasionZoneMarker;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Зоны вторжения на карте. Берёт снапшот из {@link InvasionHudClient},
 * превращает его в {@link InvasionZoneMarker}'ы и рисует их. Список маркеров
 * пересобирается только когда {@link InvasionHudClient#snapshot()} вернул
 * новый экземпляр, а не на каждом кадре.
 */
public final class ZoneMarkerPainter {

    private ZoneMarkerPainter() {}

    /** Полуразмер области наведения маркера, в пикселях. */
    public static final int HIT_BOX = 14;
    /** Ширина отрисовки маркера (полоска прогресса), в пикселях. */
    public static final int RENDER_BOX = 22;
    /** Размер иконки, в пикселях. */
    private static final int ICON = 16;
    /** Высота полоски прогресса под иконкой (при захвате). */
    private static final int BAR_H = 3;

    /** Подпись базы. */
    private static final String HOUSE = "⌂";

    private static InvasionHud.Snapshot cachedFrom;
    private static List<InvasionZoneMarker> cached = List.of();

    /** Текущие маркеры — кэшированы до смены снэпшота. */
    public static List<InvasionZoneMarker> markers() {
        // The cache is keyed by snapshot identity, not content. A new snapshot instance with equal
        // content still triggers a rebuild. At start both the cached snapshot and the wanted one
        // are null, so a missing snapshot returns the empty list without any work.
        InvasionHud.Snapshot snap = InvasionHudClient.snapshot();
        if (snap == cachedFrom) return cached;
        List<InvasionZoneMarker> list = new ArrayList<>();
        if (snap != null) {
            // Slots and states are read by the same index, so states must be at least as long as
            // slots or get(i) throws.
            int n = snap.slots().size();
            for (int i = 0; i < n; i++) {
                InvasionHud.Slot slot = snap.slots().get(i);
                InvasionHud.SlotState state = snap.states().get(i);
                // The marker index is the slot position, and pointLabel depends on it.
                list.add(new InvasionZoneMarker(
                        i,
                        slot.kind(),
                        slot.pos(),
                        state.ownerSide(),
                        state.conquerSide(),
                        state.progress(),
                        state.capturing(),
                        snap.colorA(),
                        snap.colorB(),
                        snap.colorNeutral(),
                        snap.teamA(),
                        snap.teamB()
                ));
            }
        }
        cachedFrom = snap;
        // The stored list is an immutable copy, so callers cannot change what later calls return.
        cached = List.copyOf(list);
        return cached;
    }

    /**
     * Рисует один маркер под текущей матрицей трансформации. Маркер центрирован
     * на (0, 0) — caller ответствен за translate к screen-point.
     * <p>
     * 1. Подложка: полупрозрачный тёмный квадрат при наведении.
     * 2. Иконка: при захвате мигает белым / цветом захватчика, иначе — цвет владельца.
     * 3. Полоска прогресса (только при {@code capturing=true}).
     * 4. Текст-лейбл — если hover или глобально включены иконки на карте.
     */
    public static void paint(GuiGraphics guiGraphics,
                             InvasionZoneMarker marker,
                             boolean hovered,
                             MarkerStyle style) {
        PoseStack pose = guiGraphics.m_280168_();
        pose.m_85836_();
        pose.m_85841_(style.scale(), style.scale(), 1f);

        // Мигание при захвате: смена цвета каждые 250 мс по системному времени.
        long flashPhase = System.currentTimeMillis() / 250L;
        // Even 250 ms phases show white and odd ones show the capture color, giving a 500 ms
        // cycle. For example, 1000 ms is phase 4 (white) and 1250 ms is phase 5 (capture color).
        boolean flashOn = (flashPhase & 1L) == 0L;
        int fill = marker.capturing()
            ? (flashOn ? 0xFFFFFFFF : marker.conquerArgb())
            : marker.ownerArgb();

        // Полупрозрачная подложка под иконкой при наведении, размером с HIT_BOX.
        if (hovered) {
            guiGraphics.m_280509_(-HIT_BOX, -HIT_BOX, HIT_BOX, HIT_BOX, 0x60000000);
        }

        // Иконка: крест для точки, домик для базы.
        drawIcon(guiGraphics, marker, fill);

        // Полоска прогресса захвата под иконкой, на всю ширину RENDER_BOX:
        // тёмный фон, поверх — заполненная часть цветом захватчика.
        if (marker.capturing()) {
            int barW = RENDER_BOX;
            int bx = -barW / 2;
            // The bar spans x -11..11 and starts at y = 22/2 - 1 = 10, just below the icon
            // outline.
            int by = RENDER_BOX / 2 - 1;
            guiGraphics.m_280509_(bx, by, bx + barW, by + BAR_H, 0x88000000);
            // Progress is clamped to 0..1 and always fills at least 1 px. Progress 0.5 gives
            // round(11.0) = 11 px, and progress 0 gives 1 px.
            int filled = Math.max(1, Math.round(barW * Math.max(0f, Math.min(1f, marker.progress()))));
            guiGraphics.m_280509_(bx, by, bx + filled, by + BAR_H, marker.conquerArgb());
        }

        // Текст-лейбл: показываем при наведении или если игрок включил иконки
        // (MAP_SHOW_ICONS). Цвет — белый + тень — читается на любом фоне.
        if (hovered || ClientConfig.MAP_SHOW_ICONS.get()) {
            Font font = Minecraft.m_91087_().f_91062_;
            String label = marker.isBase() ? HOUSE : Integer.toString(pointLabel(marker));
            int lw = font.m_92895_(label);
            // The label is centered horizontally and its bottom sits on the top edge of the hit
            // box: y = -14 - font height.
            guiGraphics.m_280056_(font, label, -lw / 2, -HIT_BOX - font.f_92710_, 0xFFFFFFFF, true);
        }

        pose.m_85849_();
    }

    /** Номер точки 1..N, считая только слоты-точки (kind == 1). */
    private static int pointLabel(InvasionZoneMarker marker) {
        InvasionHud.Snapshot snap = InvasionHudClient.snapshot();
        // With no snapshot, the label falls back to the raw slot index plus one.
        if (snap == null) return marker.index() + 1;
        int n = 0;
        // This counts point slots up to and including this marker's slot. It is bounded by the
        // current slot count, which may differ from the snapshot the markers were built from. For
        // slot kinds 1, other, 1, the third slot is labeled 2.
        for (int i = 0; i <= marker.index() && i < snap.slots().size(); i++) {
            if (snap.slots().get(i).kind() == 1) n++;
        }
        // The result never goes below 1, even when no point slot was counted.
        return Math.max(1, n);
    }

    /**
     * Рисует иконку маркера простыми прямоугольниками через guiGraphics.fill,
     * без текстур, цветом {@code argb}, с тёмной рамкой-обводкой.
     */
    private static void drawIcon(GuiGraphics g, InvasionZoneMarker marker, int argb) {
        int half = ICON / 2;  // 8 px from center
        if (marker.isBase()) {
            // Домик: корпус + широкая полоса сверху + выступ над ней.
            g.m_280509_(-half, -half + 3, half, half, argb);
            g.m_280509_(-half - 1, -half + 3, half + 1, -half + 5, argb);
            g.m_280509_(-2, -half - 1, 2, -half + 3, argb);
        } else {
            // Точка: центральный квадрат + горизонтальный и вертикальный штрихи.
            g.m_280509_(-half + 2, -half + 2, half - 2, half - 2, argb);
            g.m_280509_(-half, -2, half, 2, argb);
            g.m_280509_(-2, -half, 2, half, argb);
        }
        // Чёрная обводка на 1 px — читается на любом фоне (земля/вода).
        g.m_280509_(-half - 1, -half - 1, half + 1, -half, 0xFF000000);
        g.m_280509_(-half - 1, half, half + 1, half + 1, 0xFF000000);
        g.m_280509_(-half - 1, -half, -half, half, 0xFF000000);
        g.m_280509_(half, -half, half + 1, half, 0xFF000000);
    }

}
