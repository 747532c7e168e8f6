/*
 * Nokia's DirectUtils also has createImage methods, which this stub leaves out; here
 * getDirectGraphics offers only the polygon fill.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * STAND-IN for the phone vendor's graphics utilities. The polygon is filled through a
 * translucent MIDP 2.0 RGB image covering its bounds, so alpha is honoured on any MIDP 2.0 host.
 */
public class DirectUtils {
    public static DirectGraphics getDirectGraphics(final Graphics graphics) {
        return new DirectGraphics() {
            public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
                int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
                for (int i = 0; i < nPoints; i++) {
                    minX = Math.min(minX, xPoints[xOffset + i]);
                    maxX = Math.max(maxX, xPoints[xOffset + i]);
                    minY = Math.min(minY, yPoints[yOffset + i]);
                    maxY = Math.max(maxY, yPoints[yOffset + i]);
                }
                int w = maxX - minX;
                int h = maxY - minY;
                if (nPoints < 3 || w <= 0 || h <= 0) {
                    return;
                }
                int[] rgb = new int[w * h];
                for (int y = 0; y < h; y++) {
                    // Even-odd rule, sampled at the centre of each pixel.
                    double py = minY + y + 0.5;
                    for (int x = 0; x < w; x++) {
                        double px = minX + x + 0.5;
                        boolean inside = false;
                        for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
                            int xi = xPoints[xOffset + i], yi = yPoints[yOffset + i];
                            int xj = xPoints[xOffset + j], yj = yPoints[yOffset + j];
                            if ((yi > py) != (yj > py) && px < (double) (xj - xi) * (py - yi) / (yj - yi) + xi) {
                                inside = !inside;
                            }
                        }
                        if (inside) {
                            rgb[y * w + x] = argbColor;
                        }
                    }
                }
                graphics.drawImage(Image.createRGBImage(rgb, w, h, true), minX, minY, Graphics.TOP | Graphics.LEFT);
            }
        };
    }
}
