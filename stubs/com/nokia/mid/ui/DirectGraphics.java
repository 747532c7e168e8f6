package com.nokia.mid.ui;

/**
 * STAND-IN for the phone vendor's extended graphics: only the polygon fill the game calls.
 */
public interface DirectGraphics {
    /** Fills the polygon of the given points in an ARGB colour, its alpha honoured. */
    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
