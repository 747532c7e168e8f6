package game;

import billing.BillingService;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

/**
 * The MIDlet the phone starts: it shows the one game canvas, whose constructor starts the game
 * thread.
 */
public class CMIDlet extends MIDlet {
    /**
     * Set in the constructor so other classes can reach the running MIDlet, for example to call
     * destroyApp.
     */
    public static CMIDlet instance;
    public static Display display;
    public static BillingService billing = new BillingService();
    private MainCanvas canvas;
    private boolean destroyed;

    public CMIDlet() {
        instance = this;
    }

    protected void startApp() {
        display = Display.getDisplay(this);
        // startApp runs again after each pause; the canvas, and with it the game thread, is made
        // only on the first start.
        if (canvas == null) {
            canvas = new MainCanvas();
        }
        display.setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    /**
     * Public because the game thread calls it when the game ends; it stops that thread and ends
     * the MIDlet, once: the billing service's quit and the end of the game loop both come here.
     */
    public void destroyApp(boolean unconditional) {
        // Cleared before the destroyed check, so every call stops the game loop, even a repeated
        // one.
        MainCanvas.running = false;
        if (!destroyed) {
            destroyed = true;
            notifyDestroyed();
        }
    }
}
