package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Wrapped, scrolled and paged text, and digit-strip numbers placed in a rectangle.
 */
public final class TextRenderer {
    private static final int PAGE_MS = 2000;
    private static final int OWNERS = 20;
    private static String[] pageText = new String[OWNERS];
    private static int[] page = new int[OWNERS];
    private static long[] pageTime = new long[OWNERS];

    /**
     * Draws text wrapped to width w, moved by offset (negative moves it up), clipped to the
     * rectangle. Anchor 17 centres each line, any other anchor draws it from the left edge.
     * A shadow of 0 or more draws a 1-pixel outline. Returns the full height of the text.
     */
    public static final int drawScrollText(Graphics g, String text, int offset, int x, int y, int w, int h,
            int anchor, int color, int shadow) {
        if (text == null) {
            return 0;
        }
        Font font = g.getFont();
        String[] lines = DrawUtil.wrapText(text, font, w);
        if (lines == null) {
            return 0;
        }
        // Two pixels of spacing between lines; a 16-pixel font gives a step of 18.
        int step = font.getHeight() + 2;
        g.setClip(x, y, w, h);
        // 17 is HCENTER|TOP and 20 is TOP|LEFT. A top bound one step above y keeps a line that
        // starts above the rectangle but reaches into it.
        drawLines(g, lines, 0, lines.length, anchor == 17 ? x + w / 2 : x, y + offset, step, anchor == 17 ? 17 : 20,
                color, shadow, y - step, y + h);
        // The clip goes back to the whole 240x320 screen, not to what it was before the call.
        g.setClip(0, 0, 240, 320);
        // The height ignores offset, so a caller can bound scrolling by it: 5 lines at a step of
        // 18 give 90.
        return lines.length * step;
    }

    /**
     * Draws the wrapped text one page (as many lines as fit the rectangle) at a time, turning to
     * the next page every PAGE_MS and back to the first after the last. Each owner keeps its own
     * page; a new text for an owner starts at its first page.
     */
    public static final void drawPagedText(Graphics g, String text, Rect r, int color, int shadow, int owner) {
        if (text == null) {
            return;
        }
        Font font = g.getFont();
        String[] lines = DrawUtil.wrapText(text, font, r.width);
        if (lines == null) {
            return;
        }
        int step = font.getHeight() + 2;
        // At least one line per page, so a rectangle lower than a line still shows text and the
        // division below never divides by zero.
        int perPage = Math.max(1, r.height / step);
        // Rounded up: 7 lines at 3 per page make 3 pages.
        int pages = (lines.length + perPage - 1) / perPage;
        // Owners outside 0..19 share slot 0.
        int o = owner < 0 || owner >= OWNERS ? 0 : owner;
        long now = System.currentTimeMillis();
        // Compared by content, so the same text built anew each frame keeps its page.
        if (!text.equals(pageText[o])) {
            pageText[o] = text;
            page[o] = 0;
            pageTime[o] = now;
        } else if (now - pageTime[o] >= PAGE_MS) {
            page[o] = (page[o] + 1) % pages;
            pageTime[o] = now;
        }
        // The same text wrapped into fewer pages, by another font or rectangle, could leave the
        // kept page past the end.
        if (page[o] >= pages) {
            page[o] = 0;
        }
        int first = page[o] * perPage;
        g.setClip(r.x, r.y, r.width, r.height);
        // The last page may hold fewer lines.
        drawLines(g, lines, first, Math.min(lines.length, first + perPage), r.x, r.y, step, 20, color, shadow,
                r.y - step, r.y + r.height);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Draws a number with an 11-cell digit strip, vertically centred in the rectangle and placed
     * by the anchor: RIGHT (8, as in 24) right-aligned, HCENTER (1) centred, otherwise left.
     */
    public static final void drawNumber(Graphics g, Image digits, String number, Rect r, int anchor) {
        if (digits == null || number == null) {
            return;
        }
        // Each digit takes one eleventh of the strip: a 110-wide strip and "123" give 30.
        int width = number.length() * (digits.getWidth() / 11);
        int x = r.x;
        // RIGHT is tested first, so an anchor with both bits is right-aligned. A number wider than
        // the rectangle then starts left of r.x.
        if ((anchor & Graphics.RIGHT) != 0) {
            x += r.width - width;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x += (r.width - width) / 2;
        }
        DrawUtil.drawNumberString(g, digits, number,
                new short[]{(short) x, (short) (r.y + (r.height - digits.getHeight()) / 2)});
    }

    /** Draws lines from..to-1 from y down, skipping those wholly outside top..bottom. */
    private static void drawLines(Graphics g, String[] lines, int from, int to, int x, int y, int step, int anchor,
            int color, int shadow, int top, int bottom) {
        for (int i = from; i < to; i++, y += step) {
            if (y > top && y < bottom) {
                DrawUtil.drawOutlinedString(g, lines[i], x, y, anchor, color, shadow);
            }
        }
    }
}
