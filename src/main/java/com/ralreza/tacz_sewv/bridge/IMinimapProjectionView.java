package com.ralreza.tacz_sewv.bridge;

/** Read-only view of the minimap's rotation (sine, cosine), zoom and half view width. */
public interface IMinimapProjectionView {
    double sewv$ps();
    double sewv$pc();
    double sewv$zoom();
    float sewv$halfView();
}
