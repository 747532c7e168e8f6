package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Start-up loading of the shared resources.
 */
public final class Loader {
    /**
     * Sets up the fonts and the line height; MainCanvas's constructor calls it once.
     */
    public static final void init() {
        Resources.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Resources.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // The line height follows the medium font, so it has to be read after that font is set.
        Resources.lineHeight = Resources.font.getHeight();
    }
}
