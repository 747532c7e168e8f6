package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Full-screen fades, colour tints and short effects drawn over a scene.
 */
public final class Overlay {
    /** What update() returned this frame: {transition type, cover alpha 0-255, ms left}. */
    public static int[] state = new int[3];
    /** ARGB tints of modes 0-3: night, old memory, bright haze, none. */
    private static final int[] TINTS = new int[]{0x80000033, 0x60704214, 0x50FFFFFF, 0};
    /**
     * A flash fades out linearly over these 240 ms.
     */
    private static final int EFFECT_MS = 240;
    private static int mode = 3;
    private static int type;
    private static int colour;
    private static int from;
    private static int to;
    private static int alpha;
    private static long start;
    private static int duration;
    private static boolean running;
    private static boolean coverDone;
    private static int effectColour;
    private static int effectAlpha;
    private static long effectStart;

    /**
     * Type 0 uncovers: the screen fades from fully covered to clear. Type 1 covers: it fades from
     * the present cover to fully covered in colour. A new transition replaces a running one.
     */
    public static final void startTransition(byte kind, int rgb, int ms) {
        type = kind;
        colour = rgb & 0xFFFFFF;
        // A cover starts from the present alpha, so covering a half-uncovered screen does not
        // jump: from 128 it fades 128 to 255.
        from = kind == 1 ? alpha : 255;
        to = kind == 1 ? 255 : 0;
        alpha = from;
        // At least 1 ms, so update never divides by zero.
        duration = ms > 0 ? ms : 1;
        start = System.currentTimeMillis();
        running = true;
        coverDone = false;
    }

    /** Starts the default transition of a type: a short black fade. */
    public static final void showTransition(byte kind) {
        startTransition(kind, 0, kind == 1 ? 200 : 400);
    }

    /** Tint mode 0-3; 3 is plain. */
    public static final void setMode(int m) {
        // Any mode outside 0-3 becomes the plain mode 3.
        mode = m < 0 || m > 3 ? 3 : m;
    }

    /** A brief flash over the scene: type 0 white, others black; strength 10 is a light one. */
    public static final void triggerEffect(int kind, int strength) {
        effectColour = kind == 0 ? 0xFFFFFF : 0;
        // Strength 10 gives alpha 80; strength 32 or more is capped at 255.
        effectAlpha = Math.min(255, strength * 8);
        effectStart = System.currentTimeMillis();
    }

    /** Advances the running transition; call once a frame. */
    public static final int[] update() {
        int left = 0;
        if (running) {
            int elapsed = (int) (System.currentTimeMillis() - start);
            if (elapsed >= duration) {
                alpha = to;
                running = false;
                // Only a covering fade reports done.
                coverDone = type == 1;
            } else {
                // Linear fade: from 255 to 0 over 400 ms, after 100 ms this gives 255 + (-25500 /
                // 400) = 255 - 63 = 192.
                alpha = from + (to - from) * elapsed / duration;
                left = duration - elapsed;
            }
        }
        state[0] = type;
        state[1] = alpha;
        state[2] = left;
        return state;
    }

    /** True once after each covering fade has finished. */
    public static final boolean isTransitionDone() {
        // Reading the flag clears it, so only one caller sees each finished fade.
        if (coverDone) {
            coverDone = false;
            return true;
        }
        return false;
    }

    public static final void draw(Graphics g) {
        if (TINTS[mode] != 0) {
            DrawUtil.fillQuad(g, 0, 0, 240, 320, TINTS[mode]);
        }
        if (alpha >= 255) {
            // A full cover is filled as a solid band instead of a blended quad.
            DrawUtil.fillRectBand(g, colour, 0, 320);
        } else if (alpha > 0) {
            DrawUtil.fillQuad(g, 0, 0, 240, 320, alpha << 24 | colour);
        }
        int left = EFFECT_MS - (int) (System.currentTimeMillis() - effectStart);
        if (left > 0 && effectAlpha > 0) {
            // The flash fades with the time left: alpha 80 with 120 ms left draws at 40.
            DrawUtil.fillQuad(g, 0, 0, 240, 320, (effectAlpha * left / EFFECT_MS) << 24 | effectColour);
        }
    }
}
