package com.ralreza.tacz_sewv.client.zone;

import com.ralreza.tacz_sewv.entity.ai.support.FrontlineMath;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketZoneEdit;
import com.ralreza.tacz_sewv.zone.ZoneGeometry;

import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class ZoneDrawTool {

    public enum Brush {
        OFF(0),
        PRIORITY(ZoneViewClient.PRIORITY),
        NOZONE(ZoneViewClient.MANUAL_NOZONE),
        ERASE(0);

        /** The cell kind this brush previews; 0 for none. */
        public final byte previewKind;

        Brush(int previewKind) {
            this.previewKind = (byte) previewKind;
        }
    }

    /** Square brush side lengths in chunks, cycled by {@link #cycleSize()}. 1 = single chunk. */
    private static final int[] SIZES = {1, 3, 5, 9};

    private static Brush brush = Brush.OFF;
    private static int sizeIndex = 0;

    private static boolean stroking;
    private static double lastX, lastZ;
    /** Packed chunk keys covered so far in the in-flight stroke. */
    private static final LongLinkedOpenHashSet STROKE = new LongLinkedOpenHashSet();

    private ZoneDrawTool() {}

    /** The view is open and the player has permission level 2. */
    public static boolean allowed() {
        Minecraft mc = Minecraft.m_91087_();
        return ZoneViewClient.active() && mc.f_91074_ != null && mc.f_91074_.m_20310_(2);
    }

    /** True iff the draw tool would currently consume left-drags. */
    public static boolean armed() {
        return brush != Brush.OFF && allowed();
    }

    public static Brush brush() {
        return brush;
    }

    public static void select(Brush pick) {
        // Picking the active brush again turns it off. Any pick drops the in-flight stroke, so
        // cells painted under one brush are never sent as another.
        brush = brush == pick ? Brush.OFF : pick;
        cancelStroke();
    }

    public static int size() {
        return SIZES[sizeIndex];
    }

    public static void cycleSize() {
        sizeIndex = (sizeIndex + 1) % SIZES.length;
    }

    public static boolean stroking() {
        return stroking;
    }

    /** In-flight stroke cells for the preview overlay. Read-only. */
    public static LongLinkedOpenHashSet stroke() {
        return STROKE;
    }

    public static void begin(double worldX, double worldZ) {
        stroking = true;
        STROKE.clear();
        lastX = worldX;
        lastZ = worldZ;
        // A zero-length segment, so a click with no drag still stamps at the start point.
        stamp(worldX, worldZ, worldX, worldZ);
    }

    public static void sample(double worldX, double worldZ) {
        if (!stroking) return;
        // An unchanged position adds no segment, so repeated samples cost nothing.
        if (worldX == lastX && worldZ == lastZ) return;
        // Stamping from the previous sample, not just the current point, fills the ground between
        // two samples.
        stamp(lastX, lastZ, worldX, worldZ);
        lastX = worldX;
        lastZ = worldZ;
    }

    /** Stamp the square brush at every chunk the segment crosses, so fast drags
     *  leave no gaps. The stroke set is capped at 4096 cells. */
    private static void stamp(double x0, double z0, double x1, double z1) {
        // The sizes are odd, so the square is centred on the chunk: size 5 gives r = 2, dx and dz
        // from -2 to 2, 25 cells.
        int r = size() / 2;
        for (long ch : FrontlineMath.chunksAlong(x0, z0, x1, z1)) {
            int cx = ZoneGeometry.x(ch), cz = ZoneGeometry.z(ch);
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++) {
                    // The cap is checked before every add, duplicates included. Once 4096 is
                    // reached, this and every later stamp add nothing.
                    if (STROKE.size() >= PacketZoneEdit.MAX_CHUNKS) return;
                    STROKE.add(ZoneGeometry.pack(cx + dx, cz + dz));
                }
        }
    }

    /** Finish the stroke: submit the filled chunk set to the edit channel. */
    public static void commit() {
        if (!stroking) return;
        stroking = false;
        // An empty stroke is dropped. So is one finished after the view closed, permission was
        // lost or the brush went off.
        if (STROKE.isEmpty() || !armed()) {
            STROKE.clear();
            return;
        }
        byte type = switch (brush) {
            case NOZONE -> ZoneViewClient.MANUAL_NOZONE;
            case PRIORITY -> ZoneViewClient.PRIORITY;
            // ERASE sends kind 0.
            default -> PacketZoneEdit.ERASE;
        };
        NetworkHandler.CHANNEL.sendToServer(new PacketZoneEdit(type, STROKE.toLongArray()));
        // Reaching the cap tells the player the stroke may have been cut short.
        if (STROKE.size() >= PacketZoneEdit.MAX_CHUNKS && Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().f_91074_.m_5661_(
                    Component.m_237110_("gui.tacz_sewv.zones.draw.capped", new Object[]{PacketZoneEdit.MAX_CHUNKS}), true);
        }
        STROKE.clear();
    }

    public static void cancelStroke() {
        stroking = false;
        STROKE.clear();
    }

    /** Called when the view closes. */
    public static void reset() {
        brush = Brush.OFF;
        cancelStroke();
    }
}
