package unnamed;

import game.CMIDlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * STAND-IN for the platform's promotion prompt. MainCanvas.loadSettings always turns the prompt
 * off, so this only keeps the game's calls to it whole.
 */
public class GplusPrompt {
    public GplusPrompt(CMIDlet midlet, Display display, int width, int height, boolean sound) {
    }

    public static void paintPrompt(Graphics graphics, int width, int height, boolean left, boolean right) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
    }
}
