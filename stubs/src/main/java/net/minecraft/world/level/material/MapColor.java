// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.material.MapColor (not served by any registry).
package net.minecraft.world.level.material;

/** A map colour of blocks. */
public class MapColor {
    /** NONE, STONE, COLOR_GRAY, DIRT, WOOD, COLOR_BLACK, COLOR_BLUE */
    public static final MapColor f_283808_ = new MapColor(0, 0);
    public static final MapColor f_283947_ = new MapColor(11, 7368816);
    public static final MapColor f_283743_ = new MapColor(21, 5395026);
    public static final MapColor f_283762_ = new MapColor(10, 9923917);
    public static final MapColor f_283906_ = new MapColor(13, 9402184);
    public static final MapColor f_283779_ = new MapColor(29, 1644825);
    public static final MapColor f_283915_ = new MapColor(7, 31744);

    /** id, col */
    public final int f_283805_;
    public final int f_283871_;

    private MapColor(int id, int col) {
        this.f_283805_ = id;
        this.f_283871_ = col;
    }
}
