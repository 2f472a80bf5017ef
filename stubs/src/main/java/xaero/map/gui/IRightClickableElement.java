// Stand-in for the Xaero world map mod's IRightClickableElement (not served by any registry).
package xaero.map.gui;

/** Something on the map a right-click menu belongs to; its options act only while it is still valid. */
public interface IRightClickableElement {
    boolean isRightClickValid();
}
