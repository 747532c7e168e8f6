/*
 * Drives the game through its start-up and start menu with simulated key presses, then checks
 * MainCanvas and Music state that the GameDriver helpers read by class and member name. Each test
 * begins with a helper such as toStartMenu or toMainMenu and waits on scene numbers with
 * waitScene. Five of the six tests call activate, because an unactivated start menu offers only
 * activation or leaving. Member names are passed as strings, so the compiler does not check them
 * against MainCanvas or Music.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** The start-up and the start menu. */
public class StartMenuTest extends GameDriver {

    /**
     * Polls until MainCanvas.running turns false, with waitFor's limit of 5000; the tests use it
     * where a soft key should end the game.
     */
    private void waitEnded() throws Exception {
        waitFor("the game to end", 5000, new Condition() {
            public boolean holds() throws Exception {
                return !flag("MainCanvas", "running");
            }
        });
    }

    @Test
    public void startUpPlaysSoundPromptIntroAndLoading() throws Exception {
        waitScene(1);
        assertTrue(get("MainCanvas", "soundPromptImage") != null);
        // The left soft key accepts sound, so afterwards Music must be enabled and on track 0.
        key(LEFT_SOFT);
        assertTrue("music on", flag("Music", "enabled"));
        assertEquals(0, ((Integer) call("Music", "currentTrack")).intValue());
        waitScene(2);
        // By scene 26 the intro must have stepped through all five frames, leaving introFrame at
        // 5, and loading must then reach 100 in scene 3.
        waitScene(26);
        assertEquals("all five parts of the intro", 5, num("MainCanvas", "introFrame"));
        waitScene(3);
        assertEquals(100, num("MainCanvas", "loadProgress"));
    }

    @Test
    public void activationEndsTheGameUnpaidAndIsKeptPaid() throws Exception {
        toStartMenu();
        // Unactivated, FIRE and DOWN must leave the menu unchanged: the scene stays 3 and the
        // selection stays on entry 0.
        key(FIRE);
        key(DOWN);
        assertEquals("nothing but activation or leaving", 3, scene());
        assertEquals(0, num("MainCanvas", "selection"));
        // On the unactivated menu, the left soft key ends the game, and activated must still be
        // false afterwards.
        key(LEFT_SOFT);
        waitEnded();
        assertFalse(flag("MainCanvas", "activated"));

        // A fresh game is started for the paid half of the test.
        startGame();
        toStartMenu();
        activate();
        // The next start reads the activation back from the record store, as the constructor does.
        set("MainCanvas", "activated", Boolean.FALSE);
        call("MainCanvas", "loadRecordStore");
        assertTrue(flag("MainCanvas", "activated"));
    }

    @Test
    public void soundSettingFromTheStartMenuAndTheSystemMenu() throws Exception {
        // From the main menu, the left soft key opens scene 11, and its second entry opens scene
        // 4; a selection of 1 there means sound was declined at start-up.
        toMainMenu();
        key(LEFT_SOFT);
        waitScene(11);
        key(DOWN);
        key(FIRE);
        waitScene(4);
        assertEquals("sound was left off", 1, num("MainCanvas", "selection"));
        // LEFT then FIRE sets sound on and returns to scene 11, so Music must now be enabled.
        key(LEFT);
        key(FIRE);
        waitScene(11);
        assertTrue(flag("Music", "enabled"));
        key(UP);
        key(FIRE);
        key(LEFT_SOFT);
        waitScene(3);
        // Two DOWN presses land on selection 3, not 2, because the menu skips entry 2; with sound
        // now on, scene 4 opens at selection 0.
        keys(DOWN, 2);
        assertEquals("entry 2 is skipped", 3, num("MainCanvas", "selection"));
        key(FIRE);
        waitScene(4);
        assertEquals(0, num("MainCanvas", "selection"));
        // RIGHT then FIRE turns sound off and returns to the start menu.
        key(RIGHT);
        key(FIRE);
        waitScene(3);
        assertFalse(flag("Music", "enabled"));
    }

    @Test
    public void helpTurnsPagesAndGoesBack() throws Exception {
        toStartMenu();
        activate();
        keys(DOWN, 3);
        key(FIRE);
        waitScene(5);
        // At least two pages are needed, or the RIGHT press below could not reach page 1.
        assertTrue(num("MainCanvas", "helpPageCount") > 1);
        key(RIGHT);
        assertEquals(1, num("MainCanvas", "helpPage"));
        // The second LEFT is pressed on page 0 and must leave helpPage at 0, neither wrapping nor
        // going negative.
        key(LEFT);
        key(LEFT);
        assertEquals(0, num("MainCanvas", "helpPage"));
        key(RIGHT_SOFT);
        waitScene(3);
    }

    @Test
    public void aboutScrollsAndGoesBack() throws Exception {
        toStartMenu();
        activate();
        keys(UP, 2);
        key(FIRE);
        waitScene(6);
        // Scrolling is judged by sceneTicks rising more than 10 past its value when scene 6
        // opened.
        final int ticks = num("MainCanvas", "sceneTicks");
        waitFor("the text to scroll", 5000, new Condition() {
            public boolean holds() throws Exception {
                return num("MainCanvas", "sceneTicks") > ticks + 10;
            }
        });
        key(RIGHT_SOFT);
        waitScene(3);
    }

    @Test
    public void quitAsksFirst() throws Exception {
        toStartMenu();
        activate();
        key(UP);
        key(FIRE);
        waitScene(7);
        // RIGHT_SOFT on the quit question cancels back to scene 3; the left soft key below
        // confirms and ends the game.
        key(RIGHT_SOFT);
        waitScene(3);
        key(UP);
        key(FIRE);
        waitScene(7);
        key(LEFT_SOFT);
        waitEnded();
    }

    @Test
    public void hidingPausesOrOpensTheSystemMenu() throws Exception {
        toStartMenu();
        // Showing an empty Form hides the canvas, and on the start menu that must set paused.
        Display display = (Display) get("game.CMIDlet", "display");
        Displayable canvas = (Displayable) get("MainCanvas", "instance");
        display.setCurrent(new Form(""));
        waitFor("the pause", 3000, new Condition() {
            public boolean holds() throws Exception {
                return flag("MainCanvas", "paused");
            }
        });
        display.setCurrent(canvas);
        // While paused, DOWN must not resume the game; FIRE does.
        key(DOWN);
        assertTrue("only 5 or select go on", flag("MainCanvas", "paused"));
        key(FIRE);
        assertFalse(flag("MainCanvas", "paused"));

        // After activation, FIRE goes through scene 12 to the main menu; hiding the canvas there
        // opens scene 11 instead of pausing, so paused stays false when the canvas returns.
        activate();
        key(FIRE);
        waitScene(12);
        waitForMainMenu();
        display.setCurrent(new Form(""));
        waitScene(11);
        display.setCurrent(canvas);
        assertFalse(flag("MainCanvas", "paused"));
    }
}
