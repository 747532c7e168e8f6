package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The UI's player of one page. Its playback state is not its own: UiLayout keeps one pair of
 * shorts per action (step, ticks shown) and passes it to drawAction.
 */
public final class AnimationPlayer extends Animation {

    public AnimationPlayer(UiPage page) {
        // Flags start at 0, so the player is not one-shot; its position comes later from
        // setPosition.
        super(page, 0, 0, 0);
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Draws the frame of step state[0] of the action centred on the position, then advances the
     * pair: state[1] counts the frames shown; when it reaches the step's ticks it goes back to 0
     * and state[0] moves to the next step, and past the last step state[0] goes back to 0. So a
     * one-shot action is over exactly when its pair is back at {0, 0}.
     */
    public final void drawAction(Graphics graphics, int action, short[] state) {
        short[] steps = page.actions[action];
        int i = state[0] << 1;
        drawFrame(graphics, steps[i]);
        // The caller's array is changed in place; it carries the playback from one frame to the
        // next.
        if (++state[1] >= steps[i + 1]) {
            state[1] = 0;
            // With a 4-short row (2 steps), state {1, n} moves on to {0, 0} once the last step's
            // ticks are reached.
            if (++state[0] << 1 >= steps.length) {
                state[0] = 0;
            }
        }
    }

    /**
     * UiLayout.stopAnimation zeroes the action's pair and then calls reset(15): this clears the
     * player's own flags of the mask (15: all four, among them one-shot 8 and ended 4) and rewinds
     * its own step, so nothing of an earlier playback is left in the player either.
     */
    public final void reset(int mask) {
        flags &= ~mask;
        // Rewinds only the player's own step and tick; the caller's state pair is not touched
        // here.
        step = 0;
        tick = 0;
    }
}
