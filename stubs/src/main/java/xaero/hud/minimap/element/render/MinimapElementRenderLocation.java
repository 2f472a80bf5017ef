// Stand-in for the Xaero minimap mod's MinimapElementRenderLocation (not served by any registry).
package xaero.hud.minimap.element.render;

/** Where element renderers draw: inside the minimap's map, or over the minimap frame. */
public enum MinimapElementRenderLocation { IN_MINIMAP, OVER_MINIMAP }
