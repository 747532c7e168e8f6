package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Key state. Key events arrive on the event thread through setState; the game thread calls
 * update() once a frame, and isPressed then reports the keys that went down since the frame
 * before, for that whole frame.
 */
public final class Input {
    /** Keys held down, as flags: 1 up, 2 down, 4 left, 8 right, 4096 left soft key,
     *  8192 right soft key, 16384 fire or 5, 32768 clear (a second back key). */
    public static int keyState;
    /**
     * held is the last set of keys reported down, pending the presses since the last update, and
     * pressed the presses visible in this frame.
     */
    private static int held;
    private static int pending;
    private static int pressed;

    /**
     * Several codes map to one flag, so either kind of key gives the same press; any other code
     * gives 0 and sets nothing.
     */
    public static final int mapKey(int keyCode) {
        switch (keyCode) {
            case -1:
            case Canvas.KEY_NUM2:
                return 1;
            case -2:
            case Canvas.KEY_NUM8:
                return 2;
            case -3:
            case Canvas.KEY_NUM4:
                return 4;
            case -4:
            case Canvas.KEY_NUM6:
                return 8;
            case -5:
            case Canvas.KEY_NUM5:
                return 16384;
            case -6:
            case -21:
            case 21:
                return 4096;
            case -7:
            case -22:
            case 22:
                return 8192;
            case -8:
                return 32768;
            default:
                return 0;
        }
    }

    /**
     * Takes the new set of held keys; every key that was not held before counts as pressed,
     * even when it is released again before the next frame.
     */
    public static final synchronized void setState(int state) {
        // Only keys newly down count: with held 1 and state 3, only 2 is added.
        pending |= state & ~held;
        held = state;
    }

    public static final synchronized void update() {
        // Synchronized with setState, so a press that arrives during the swap lands in this frame
        // or the next and is never lost.
        pressed = pending;
        pending = 0;
    }

    public static final synchronized boolean isPressed(int mask) {
        return (pressed & mask) != 0;
    }

    /** Forgets the presses of this frame and those not yet taken by update(). */
    public static final synchronized void clear() {
        pressed = 0;
        pending = 0;
    }
}
