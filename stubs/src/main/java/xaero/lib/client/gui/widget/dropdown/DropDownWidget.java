// Stand-in for the Xaero library's DropDownWidget (not served by any registry).
package xaero.lib.client.gui.widget.dropdown;

import java.util.List;

/** A drop-down list of options showing {@code visibleRows} at a time, scrolled by {@code scroll} rows. */
public class DropDownWidget {
    private final List<String> options;
    private final int visibleRows;
    private int selected;
    private int scroll;

    public DropDownWidget(List<String> options, int visibleRows) {
        this.options = List.copyOf(options);
        this.visibleRows = Math.max(1, visibleRows);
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
