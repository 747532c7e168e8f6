package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Shared fonts and the UI palette. Loader.init() fills the fonts once at start-up.
 */
public final class Resources {
    /**
     * font and smallFont stay null, and lineHeight 0, until Loader.init has run.
     */
    public static Font font;
    public static Font smallFont;
    public static int lineHeight;
    /** The palette that uiform element fields 5 (fill) and 6 (border) index. */
    public static final int[] colors = new int[]{0x000000, 0xFFFFFF, 0xD7EFFD, 0xFFCC00, 0x8D550F, 0x660000,
            0xFF0000, 0x0000FF, 0x34AAFF, 0x00FF00, 0xFFFF00, 0x808080, 0xFFC0CB, 0x404040, 0x99CCFF, 0xFFE4B5};
}
