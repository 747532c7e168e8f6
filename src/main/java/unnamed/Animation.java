package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays the actions of one UiPage at a position, one step of an action at a time. Flag 8 makes
 * the action one-shot: it stops on its last step and sets flag 4 instead of looping. The intro
 * uses it directly; AnimationPlayer extends it for the UI.
 */
public class Animation {
    UiPage page;
    int x;
    int y;
    int flags;
    int action;
    int step;
    int tick;

    public Animation(UiPage page, int x, int y, int flags) {
        this.page = page;
        this.x = x;
        this.y = y;
        this.flags = flags;
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    public final boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    /**
     * Plays action i from its first step and clears the ended flag 4.
     */
    public final void setFrameSet(int i) {
        action = i;
        step = 0;
        tick = 0;
        flags &= ~4;
    }

    public final void paint(Graphics graphics) {
        // An action is a row of {frame, ticks} pairs, so step << 1 is the frame of the step: step
        // 2 reads index 4, and its ticks sit at index 5.
        drawFrame(graphics, page.actions[action][step << 1]);
    }

    /**
     * One 80 ms tick: after the step's ticks the next step shows; past the last step the action
     * loops, or, when one-shot, stays on its last step with flag 4 set.
     */
    public final void advance() {
        short[] steps = page.actions[action];
        // While the ended flag 4 is set the action is frozen and tick no longer counts.
        if ((flags & 4) == 0 && ++tick >= steps[(step << 1) + 1]) {
            tick = 0;
            // A row of 6 shorts holds 3 steps; when step reaches 3, 6 >= 6 means it has run past
            // the end.
            if (++step << 1 >= steps.length) {
                if ((flags & 8) != 0) {
                    // Step back onto the last step so paint keeps showing its frame.
                    step--;
                    flags |= 4;
                } else {
                    step = 0;
                }
            }
        }
    }

    /**
     * Draws cell 'frame' of the page's strip centred on x, y by clipping one cell and shifting the
     * strip left, then restores the full-screen clip, as DrawUtil.drawNumberString does. Nothing is
     * drawn until UiPage.bind has loaded the image.
     */
    public final void drawFrame(Graphics graphics, int frame) {
        if (page.img != null) {
            int left = x - page.cellW / 2;
            int top = y - page.cellH / 2;
            graphics.setClip(left, top, page.cellW, page.cellH);
            // Anchor 20 is TOP | LEFT. Shifting the strip left by frame * cellW brings that cell
            // under the clip: with cellW 32 and frame 3 the strip is drawn at left - 96.
            graphics.drawImage(page.img, left - frame * page.cellW, top, 20);
            // 240 x 320 is the whole screen, so later drawing is not cut to this cell.
            graphics.setClip(0, 0, 240, 320);
        }
    }
}
