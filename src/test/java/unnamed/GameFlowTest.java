/*
 * Drives the running game with key presses and checks its state by reading fields of MainCanvas,
 * Settings and SaveStore through GameDriver's helpers. Each test starts from toMainMenu, after the
 * opening story has been played and a save written, or from toStartMenu, before any game exists.
 * Keys are sent first; then the test waits for a scene number or for the main menu before reading
 * state, because scene changes happen on the game's own frames. rest and backToStartMenu hold key
 * sequences that several tests share.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** A game's course: new game, continue, main menu, stories, rest, system menu, days. */
public class GameFlowTest extends GameDriver {

    private boolean saved() throws Exception {
        // SaveStore.exists returns a boxed Boolean, so the reflective result is cast and unboxed.
        return ((Boolean) call("SaveStore", "exists")).booleanValue();
    }

    /** Rest is the last of the 11 activities; the main menu keeps the last one chosen. */
    private void rest() throws Exception {
        // Selection 10 with scene 23 is the rest activity, and FIRE confirms it. Each caller then
        // waits for what follows: scene 9, the main menu, or a story in scene 12.
        enter(10, 23);
        key(FIRE);
    }

    private void backToStartMenu() throws Exception {
        // LEFT_SOFT opens the system menu (scene 11). UP and FIRE choose its return entry, which
        // asks for confirmation, and LEFT_SOFT answers yes, so scene 3 follows.
        key(LEFT_SOFT);
        waitScene(11);
        key(UP);
        key(FIRE);
        key(LEFT_SOFT);
        waitScene(3);
    }

    @Test
    public void newGameAsksBeforeDeletingASave() throws Exception {
        toMainMenu();
        assertTrue("the opening story met the first girl", ((boolean[]) get("Settings", "girlMet"))[0]);
        assertTrue(saved());
        backToStartMenu();
        // FIRE on new game only asks a question because a save exists; RIGHT_SOFT answers no.
        key(FIRE);
        assertTrue(flag("MainCanvas", "confirmNewGame"));
        key(RIGHT_SOFT);
        assertFalse(flag("MainCanvas", "confirmNewGame"));
        assertTrue("no keeps the save", saved());
        // FIRE asks again and LEFT_SOFT answers yes. The save is gone by the time scene 10
        // appears, and the opening story follows in scene 12.
        key(FIRE);
        key(LEFT_SOFT);
        waitScene(10);
        assertFalse("yes deletes it", saved());
        waitScene(12);
    }

    @Test
    public void continueLoadsTheSaveOrSaysThereIsNone() throws Exception {
        toStartMenu();
        activate();
        // With no save yet, DOWN and FIRE choose continue, which only shows a notice.
        key(DOWN);
        key(FIRE);
        assertTrue(flag("MainCanvas", "noSaveNotice"));
        key(RIGHT_SOFT);
        assertFalse(flag("MainCanvas", "noSaveNotice"));
        // UP and FIRE start a new game, so the opening story runs and writes the first save.
        key(UP);
        key(FIRE);
        waitScene(12);
        waitForMainMenu();
        // Shopping adds an item, and leaving the shop moves the week on and saves.
        keys(LEFT, 2);
        key(FIRE);
        waitScene(22);
        key(FIRE);
        key(FIRE);
        key(RIGHT_SOFT);
        waitForMainMenu();
        // These values are noted as the save holds them. The same values are then wiped in memory,
        // so only a load can bring them back.
        long millis = ((Long) get("MainCanvas", "gameMillis")).longValue();
        short money = stats()[6];
        int messages = ((Vector) get("MainCanvas", "messageQueue")).size();
        backToStartMenu();
        stats()[6] = 0;
        ((Vector) get("MainCanvas", "messageQueue")).removeAllElements();
        ((java.util.Hashtable) get("MainCanvas", "inventory")).clear();
        ((boolean[]) get("Settings", "girlMet"))[0] = false;
        set("MainCanvas", "gameMillis", 0L);
        // DOWN and FIRE choose continue, which loads the save before scene 10.
        key(DOWN);
        key(FIRE);
        waitScene(10);
        assertEquals(millis, ((Long) get("MainCanvas", "gameMillis")).longValue());
        assertEquals(money, stats()[6]);
        assertEquals(messages, ((Vector) get("MainCanvas", "messageQueue")).size());
        // The single entry is the one item bought in the shop above.
        assertEquals(1, ((java.util.Hashtable) get("MainCanvas", "inventory")).size());
        assertTrue(((boolean[]) get("Settings", "girlMet"))[0]);
    }

    @Test
    public void mainMenuShowsTheWeekAndEntersActivities() throws Exception {
        toMainMenu();
        // The opening story starts on Wednesday 1 September and ends on Saturday the 4th.
        assertEquals("the week moved on to Saturday", 7, num("MainCanvas", "weekDay"));
        // The stats on show move to a changed value, and keys wait for them.
        stats()[0] += 30;
        key(RIGHT);
        // The key is dropped while the shown stats are still moving, so the selection stays at 0.
        assertEquals(0, num("MainCanvas", "selection"));
        waitForMainMenu();
        assertEquals(stats()[0], ((short[]) get("MainCanvas", "totalStats"))[0]);
        key(RIGHT);
        assertEquals(1, num("MainCanvas", "selection"));
        // From 1, two LEFT presses pass 0 and wrap to 10.
        keys(LEFT, 2);
        assertEquals("the 11 activities wrap", 10, num("MainCanvas", "selection"));
        // Four more LEFT presses reach 6, the calendar, which opens in scene 19.
        keys(LEFT, 4);
        key(FIRE);
        waitScene(19);
        key(RIGHT_SOFT);
        waitForMainMenu();
        key(LEFT_SOFT);
        waitScene(11);
    }

    @Test
    public void storyDialogPagesThenTheWeekMovesOnAndSaves() throws Exception {
        toStartMenu();
        activate();
        key(FIRE);
        waitScene(12);
        String[] pages = (String[]) get("MainCanvas", "scriptPages");
        assertTrue(pages.length > 1);
        assertNotEquals("a speaker is shown", -1, num("MainCanvas", "speakerId"));
        key(FIRE);
        // FIRE turns to the second page; the save is only written when the story ends.
        assertEquals(1, num("MainCanvas", "pageIndex"));
        assertFalse(saved());
        waitForMainMenu();
        // The story ends on Saturday the 4th, as in the main menu test.
        assertEquals(4, num("MainCanvas", "day"));
        assertTrue(saved());
    }

    @Test
    public void restLowersFatigueAndMovesTheWeekOn() throws Exception {
        toMainMenu();
        stats()[5] = 30; // fatigue from the week's activities
        waitForMainMenu();
        rest();
        waitScene(9);
        // Rest lowers fatigue by 10, so 30 becomes 20, and Saturday 4 becomes Sunday 5.
        assertEquals(20, stats()[5]);
        assertEquals(5, num("MainCanvas", "day"));
    }

    @Test
    public void systemMenuContinuesHelpsAndReturnsWithConfirm() throws Exception {
        toMainMenu();
        key(LEFT_SOFT);
        waitScene(11);
        key(FIRE);
        waitForMainMenu();
        key(LEFT_SOFT);
        waitScene(11);
        keys(DOWN, 2);
        key(FIRE);
        waitScene(5);
        key(RIGHT_SOFT);
        waitScene(11);
        key(UP);
        key(FIRE);
        assertTrue(flag("MainCanvas", "confirmReturn"));
        key(RIGHT_SOFT);
        assertFalse(flag("MainCanvas", "confirmReturn"));
        key(FIRE);
        key(LEFT_SOFT);
        waitScene(3);
    }

    @Test
    public void daysPassToTheWeekendWithFestivalMessages() throws Exception {
        toMainMenu();
        Vector messages = (Vector) get("MainCanvas", "messageQueue");
        assertEquals("the festival of 3 September", 1, messages.size());
        assertTrue(flag("MainCanvas", "cityEventFired"));
        // Rest on Saturday and Sunday; Tuesday's meeting stops the days, and its end goes on to
        // Saturday past the festival of 10 September.
        for (int i = 0; i < 2; i++) {
            rest();
            waitForMainMenu();
        }
        rest();
        waitScene(12);
        waitForMainMenu();
        // Tuesday's meeting ends on Saturday the 11th, and the festival on the way adds the second
        // message.
        assertEquals(11, num("MainCanvas", "day"));
        assertEquals(2, messages.size());
        assertTrue(saved());
    }
}
