// Stand-in for the Xaero minimap mod's MinimapProcessor (not served by any registry).
package xaero.common.minimap;

/** The minimap's view settings: zoom (pixels per block), size (pixels), and north lock. */
public class MinimapProcessor {
    private double zoom = 1.0;
    private int size = 200;
    private boolean lockedNorth;

    public double getZoom() { return zoom; }
    public void setZoom(double zoom) { this.zoom = Math.max(0.25, Math.min(8.0, zoom)); }
    public int getSize() { return size; }
    public boolean isLockedNorth() { return lockedNorth; }
    public void setLockedNorth(boolean lockedNorth) { this.lockedNorth = lockedNorth; }
}
