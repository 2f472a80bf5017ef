// Stand-in for the Xaero library's DropDownWidget (not served by any registry).
package xaero.lib.client.gui.widget.dropdown;

import java.util.List;

/**
 * A drop-down list of options showing {@code visibleRows} at a time, scrolled by {@code scroll} rows; when placed
 * on a screen its rows are {@link #ROW} px high from (x, y), {@code w} wide.
 */
public class DropDownWidget {
    public static final int ROW = 11;
    private final List<String> options;
    private final int visibleRows;
    private int selected;
    private int scroll;
    private int x;
    private int y;
    private int w;

    public DropDownWidget(List<String> options, int visibleRows) {
        this.options = List.copyOf(options);
        this.visibleRows = Math.max(1, visibleRows);
    }

    public DropDownWidget(List<String> options, int visibleRows, int x, int y, int w) {
        this(options, visibleRows);
        this.x = x;
        this.y = y;
        this.w = w;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getW() { return w; }

    /** The option index under a screen point (visible rows only, scroll counted), or -1. */
    public int optionAt(double mx, double my) {
        if (mx < x || mx >= x + w || my < y) return -1;
        int row = (int) ((my - y) / ROW);
        if (row >= visibleRows) return -1;
        int i = row + scroll;
        return i < options.size() ? i : -1;
    }

    public List<String> getOptions() { return options; }
    public int getSelected() { return selected; }

    public void select(int index) {
        if (index >= 0 && index < options.size()) selected = index;
    }

    /** Scrolls by whole rows, kept within the list. */
    public void scroll(int rows) {
        scroll = Math.max(0, Math.min(Math.max(0, options.size() - visibleRows), scroll + rows));
    }
}
