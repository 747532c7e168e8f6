/*
 * Checks the main menu's calendar, phone, bag and shop, and a rest day that turns into a gift day,
 * mostly by sending keys. Setup is written into the game's fields the way play would reach it: own
 * adds an item through MainCanvas.addItem, and setDate writes gameMillis and then calls
 * reloadDate. answerDialog and fireUntilShown step through dialogs by reading dialogMode, the
 * ListMenu selection and the shown script. Scripts are compared only after the first %08 has been
 * replaced by the player's name, as the game shows them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** The places of the main menu: calendar, phone, bag, shop, and the gift day. */
public class PlacesTest extends GameDriver {

    private Hashtable inventory() throws Exception {
        return (Hashtable) get("MainCanvas", "inventory");
    }

    /** An item bought earlier: the shop's own path is the shop's test. */
    private void own(int id) throws Exception {
        // A SaveEntry built from an id is the item record that addItem puts into the inventory.
        call("MainCanvas", "addItem", cls("SaveEntry").getConstructor(int.class).newInstance(id));
    }

    private boolean dialogActive() throws Exception {
        return flag("MainCanvas", "dialogActive");
    }

    /**
     * Fires through the dialog's pages until it closes, taking the given choices on the choice
     * pages in turn (0 past them). A dialog can open the next one in the same frame.
     */
    private void answerDialog(int... picks) throws Exception {
        // page counts choice pages only, so the values in picks pair with choice pages in order;
        // every other page is fired past.
        for (int page = 0; dialogActive(); ) {
            // dialogMode 2 marks a choice page.
            if (((Number) get("MainCanvas", "dialogMode")).intValue() == 2) {
                int pick = page < picks.length ? picks[page] : 0;
                page++;
                // pick must be a row that exists, because DOWN is pressed until that row is
                // highlighted.
                while (((Integer) call("ListMenu", "getSelectedIndex")).intValue() != pick) {
                    key(DOWN);
                }
            }
            // FIRE confirms a choice or turns a page. dialogActive is checked again before each
            // step, so a dialog opened straight after is answered too.
            key(FIRE);
        }
    }

    /** The script the dialog shows, its player's name filled in. */
    private void assertShown(String script) throws Exception {
        // replaceFirst fills only the first %08, as the game does.
        assertEquals(script.replaceFirst("%08", (String) get("MainCanvas", "playerName")), get("MainCanvas", "script"));
    }

    /** Fires, taking first choices, until the dialog shows that script. */
    private void fireUntilShown(final String script) throws Exception {
        final String shown = script.replaceFirst("%08", (String) get("MainCanvas", "playerName"));
        // After 40 presses the test fails, so a script that never appears cannot hang it.
        for (int i = 0; !shown.equals(get("MainCanvas", "script")); i++) {
            assertTrue("not shown: " + script, i < 40);
            key(FIRE);
        }
    }

    /** Moves the game to that date, as a loaded save does. */
    private void setDate(int month, int day) throws Exception {
        Calendar date = Calendar.getInstance();
        // Calendar months are 0-based, hence month - 1; noon keeps the time away from the day's
        // edges.
        date.set(2010, month - 1, day, 12, 0, 0);
        set("MainCanvas", "gameMillis", date.getTime().getTime());
        call("MainCanvas", "reloadDate");
    }

    @Test
    public void calendarMovesThroughDaysAndMonthsWithMarks() throws Exception {
        toMainMenu();
        // A date booked on 20 September shows as an appointment.
        int[][] appointments = (int[][]) get("MainCanvas", "appointments");
        // Slot layout as the other tests read it: the girl (or -1 when free), year, month, day,
        // then a fifth value.
        appointments[1] = new int[]{1, 2010, 9, 20, 0};
        enter(6, 19);
        // calDay is 0-based, so 3 is the 4th: the calendar opens on today, Saturday 4 September.
        assertEquals(3, num("MainCanvas", "calDay"));
        int[][] cells = (int[][]) get("MainCanvas", "calendarCells");
        // The string starts with a space, so " 2:0 " cannot match inside "12:0".
        String marks = " ";
        for (int i = 0; i < cells.length; i++) {
            marks += cells[i][0] + ":" + cells[i][1] + " ";
        }
        // Each cell is {0-based day, mark}. 19:4 is the booked 20th, and 2:0 is the 3rd, the
        // festival day.
        assertTrue(marks, marks.contains(" 2:0 ") && marks.contains("17:1 ") && marks.contains("19:4 "));
        // RIGHT moves one day, to the 5th (0-based 4).
        key(RIGHT);
        assertEquals(4, num("MainCanvas", "calDay"));
        // Each DOWN moves one week, so 5 September plus 28 days is 3 October, which is 0-based day
        // 2.
        keys(DOWN, 4);
        assertEquals(10, num("MainCanvas", "calMonth"));
        assertEquals(2, num("MainCanvas", "calDay"));
        // calWeekDay follows Calendar's numbering, with Sunday as 1, so 6 is Friday.
        assertEquals("1 October 2010 is a Friday", 6, num("MainCanvas", "calWeekDay"));
        keys(UP, 4);
        assertEquals(9, num("MainCanvas", "calMonth"));
        // RIGHT_SOFT leaves the calendar for scene 9.
        key(RIGHT_SOFT);
        waitScene(9);
    }

    @Test
    public void phoneBooksADateThatFiresOnItsDay() throws Exception {
        toMainMenu();
        ((short[]) get("MainCanvas", "girlAffection"))[0] = 240; // she likes the player: 95%
        int[] appointment = ((int[][]) get("MainCanvas", "appointments"))[0];
        // She can refuse even with this affection, so the call is repeated up to five times until
        // slot 0 holds a girl.
        for (int tries = 0; appointment[0] == -1; tries++) {
            assertTrue("she never accepts", tries < 5);
            enter(7, 20);
            // FIRE opens the contacts, and FIRE calls the first one; the first choice of her
            // dialog asks her out.
            key(FIRE);
            assertTrue(flag("MainCanvas", "choosingContact"));
            key(FIRE);
            answerDialog(0);
            key(FIRE);
            assertEquals("the place picker", 1, num("MainCanvas", "subState"));
            // In the place picker, DOWN and FIRE choose row 1, which becomes the slot's last
            // value.
            key(DOWN);
            key(FIRE);
            answerDialog(0);
            waitForMainMenu();
        }
        // Sunday 5 September is the first weekend day after Saturday the 4th, which is today.
        assertEquals("Sunday 5 September", 5, appointment[3]);
        assertEquals(1, appointment[4]);
        // Resting moves the game to Sunday, where the date plays as a story in scene 12 and frees
        // the slot.
        enter(10, 23);
        key(FIRE);
        waitScene(12);
        assertShown(((String[][]) get("Settings", "dateResultScripts"))[0][1]);
        assertEquals(-1, appointment[0]);
    }

    @Test
    public void phoneInformationMessagesAndProfiles() throws Exception {
        toMainMenu();
        ((boolean[]) get("Settings", "girlMet"))[2] = true; // met on Tuesday 14 September, girl 1 not yet
        enter(7, 20);
        key(FIRE);
        assertEquals("two girls and the information contact", 3, ((Integer) call("ListMenu", "size")).intValue());
        // The third row is the information contact; the second option of its dialog unlocks a
        // profile.
        keys(DOWN, 2);
        key(FIRE);
        answerDialog(0, 1);
        waitForMainMenu();
        assertTrue("the second listed girl's profile is unlocked", ((boolean[]) get("Settings", "girlInfoUnlocked"))[2]);

        enter(7, 20);
        // RIGHT and FIRE open the message list; opening it clears the new-message mark.
        key(RIGHT);
        key(FIRE);
        assertTrue(flag("MainCanvas", "readingMessages"));
        assertFalse("the new-message mark is cleared", flag("MainCanvas", "cityEventFired"));
        key(FIRE);
        assertTrue(flag("MainCanvas", "messageOpen"));
        assertEquals("read", "-1", ((Vector) get("MainCanvas", "messageQueue")).elementAt(0));
        key(RIGHT_SOFT);
        // The first RIGHT_SOFT closes the open message, and the second closes the list.
        key(RIGHT_SOFT);
        assertFalse(flag("MainCanvas", "readingMessages"));
        key(RIGHT);
        key(FIRE);
        assertTrue(flag("MainCanvas", "viewingProfiles"));
        key(RIGHT);
        assertEquals(1, num("MainCanvas", "profileIndex"));
        key(RIGHT_SOFT);
        assertFalse(flag("MainCanvas", "viewingProfiles"));
        key(RIGHT_SOFT);
        waitScene(9);
    }

    @Test
    public void bagEquipsAndUsesWithConfirm() throws Exception {
        toMainMenu();
        // The bag holds items 0, 1 and 10, and DOWN highlights item 1.
        own(0);
        own(1);
        own(10);
        int intelligence = stats()[0];
        enter(8, 21);
        key(DOWN);
        key(FIRE);
        assertTrue(flag("MainCanvas", "confirmEquip"));
        key(RIGHT_SOFT);
        assertEquals("cancelled", -1, ((short[]) get("MainCanvas", "equippedItems"))[0]);
        // FIRE asks again, and FIRE accepts.
        key(FIRE);
        key(FIRE);
        assertEquals(1, ((short[]) get("MainCanvas", "equippedItems"))[0]);
        short[] effects = ((short[][]) get("Data", "itemStats"))[1];
        short[] bonuses = (short[]) get("MainCanvas", "equippedEffects");
        // Each itemStats row has three leading values followed by 14 effects, and wearing an item
        // copies the effects into equippedEffects.
        for (int i = 0; i < 14; i++) {
            assertEquals(effects[3 + i], bonuses[i]);
        }
        int equipped = stats()[0];
        // Effect 8 is the bonus to stat 0: equippedEffects[8 + k] is added to stat k.
        assertEquals(intelligence + effects[3 + 8], equipped);
        keys(RIGHT, 3);
        key(FIRE);
        assertTrue(flag("MainCanvas", "confirmUse"));
        key(FIRE);
        // Only one item 10 was owned, so using it removes its entry, and its effect 8 is added to
        // stat 0 once more.
        assertNull("used up", inventory().get("10"));
        assertEquals(equipped + ((short[][]) get("Data", "itemStats"))[10][3 + 8], stats()[0]);
        key(RIGHT_SOFT);
        waitScene(9);
    }

    @Test
    public void shopSellsForMoneyAndRefusesWithoutIt() throws Exception {
        toMainMenu();
        enter(9, 22);
        // RIGHT switches to the second shop tab, and LEFT returns to the first.
        key(RIGHT);
        assertEquals(1, num("MainCanvas", "shopTab"));
        key(LEFT);
        Object item = call("ListMenu", "getSelected");
        int price = ((Integer) item.getClass().getMethod("getPrice").invoke(item)).intValue();
        key(FIRE);
        assertTrue(flag("MainCanvas", "confirmBuy"));
        key(FIRE);
        // A new game starts with 50 money in stat 6.
        assertEquals(50 - price, stats()[6]);
        // The inventory is keyed by the item id as a string.
        assertNotNull(inventory().get(String.valueOf(item.getClass().getMethod("getId").invoke(item))));
        // Two rows further down is an item that costs more than what is left. The first FIRE asks
        // and the second accepts, and the purchase is refused.
        keys(DOWN, 2);
        key(FIRE);
        key(FIRE);
        assertTrue(flag("MainCanvas", "notEnoughMoney"));
        assertEquals(50 - price, stats()[6]);
        key(RIGHT_SOFT);
        assertFalse(flag("MainCanvas", "notEnoughMoney"));
        key(RIGHT_SOFT);
        waitScene(9);
    }

    @Test
    public void giftDayTakesHerFavouriteOrFindsNone() throws Exception {
        toMainMenu();
        String[] scripts = ((String[][]) get("Settings", "giftScripts"))[0];
        own(12); // her favourite, from the shop
        // Resting on 17 September opens the gift scene, 25.
        setDate(9, 17);
        enter(10, 23);
        key(FIRE);
        waitScene(25);
        // scripts[2] appears when she takes the favourite, which leaves the bag.
        fireUntilShown(scripts[2]);
        waitForMainMenu();
        assertNull("given", inventory().get("12"));

        // On 15 October the bag holds no gift, and the scene ends on scripts[4].
        setDate(10, 15);
        enter(10, 23);
        key(FIRE);
        waitScene(25);
        fireUntilShown(scripts[4]);
    }
}
