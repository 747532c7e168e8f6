package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * An animation page: one image, a horizontal strip of equal cells, and its actions. An action is a
 * list of steps; a step shows one cell (its frame) for a number of 80 ms frames (its ticks).
 * Page files are written by tools/BinGen.java: a short page count, then per page a short id, the
 * UTF image name (/bin/name.png), shorts cell width, cell height and cell count, a short action
 * count, and per action a short step count and per step the shorts frame and ticks.
 */
public final class UiPage {
    public int actionCount;
    String image;
    Image img;
    int cellW;
    int cellH;
    // Per action: frame, ticks, frame, ticks... one pair per step.
    short[][] actions;

    /**
     * Reads the pages whose ids are listed into pages[id] and puts one Animation of each into
     * table[id]. Pages of the file that are not listed are skipped. A read failure is printed and
     * swallowed, as UiLayout.load does, and leaves the missing pages null.
     */
    public static final void load(String path, int[] ids, UiPage[] pages, Animation[] table) {
        try {
            // A path without a leading '/' is resolved against the package of String.
            DataInputStream ds = new DataInputStream("".getClass().getResourceAsStream(path));
            for (int n = ds.readShort(); n > 0; n--) {
                int id = ds.readShort();
                UiPage page = new UiPage();
                page.image = ds.readUTF();
                page.cellW = ds.readShort();
                page.cellH = ds.readShort();
                // The cell count only sizes the strip image, which the image itself knows.
                ds.readShort();
                // The assignment also sets actionCount, which bounds the loop below.
                page.actions = new short[page.actionCount = ds.readShort()][];
                for (int a = 0; a < page.actionCount; a++) {
                    // Two shorts per step, frame then ticks: 3 steps read 6 shorts.
                    short[] steps = page.actions[a] = new short[ds.readShort() * 2];
                    for (int s = 0; s < steps.length; s++) {
                        steps[s] = ds.readShort();
                    }
                }
                // Each page is read whole before the id test, because the file gives no lengths to
                // skip by. pages and table are indexed by id, so both must be longer than the
                // largest listed id; an index past either ends the load in the catch and leaves
                // later pages unread.
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i] == id) {
                        pages[id] = page;
                        // An id listed twice only sets the same slots again.
                        table[id] = new Animation(page, 0, 0, 0);
                    }
                }
            }
            // Reached only when every page was read; a failure leaves the stream open.
            ds.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the pages of the table the drawn set: loads the image of every page in it that has
     * none yet. Images are loaded here and not in load, so the UI's images are read by the loading
     * thread; on a page already loaded it costs one null test, so the intro can call it each frame.
     * A page whose image is missing stays without one and draws nothing.
     */
    public static final void bind(Animation[] table) {
        for (int i = 0; i < table.length; i++) {
            // If loading returns no image, img stays null and the next call tries again.
            if (table[i] != null && table[i].page.img == null) {
                table[i].page.img = DrawUtil.loadImage(table[i].page.image);
            }
        }
    }

    /**
     * Called by UiLayout.init once it has built one AnimationPlayer per loaded page: points each
     * table entry at that player (an AnimationPlayer is an Animation of the same page), so the
     * table and the players that UiLayout draws with are one set of objects, and bind then walks
     * exactly the pages those players draw. The Animations that load put there are dropped.
     */
    public static final void linkAnimations(Animation[] table) {
        // table must be at least as long as players. Slots whose player is null keep the Animation
        // that load put there.
        for (int i = 0; i < UiLayout.players.length; i++) {
            if (UiLayout.players[i] != null) {
                table[i] = UiLayout.players[i];
            }
        }
    }
}
