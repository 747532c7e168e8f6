/*
 * Checks the game's rules by calling MainCanvas and other game methods directly while the game
 * idles in the start menu, instead of playing through the screens. inv looks up a declared method
 * whose name, argument count and parameter types fit the boxed arguments, and calls it through a
 * method handle bound to the given object or to MainCanvas.instance; mc, st and on are shorthands
 * for it. press simulates input frames while holding Input's class lock, so the game thread cannot
 * run its own update between the steps. newGame and setDate build the starting state, and each
 * test compares the results with values worked out by hand.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Rules the game rests on, checked by calling the game's own methods while it sits in the start menu
 * (scene 3, not activated, where no scene reads the state set here). Setup by reflection is what a
 * player reaches in play: a new game, a date, stats, affection, items bought, a name.
 */
public class RulesTest extends GameDriver {
    static final String MC = "MainCanvas";
    /**
     * These are the bits Input.mapKey returns, as the input test shows, so press can write them
     * straight into Input's state.
     */
    static final int UP_F = 1, DOWN_F = 2, LEFT_F = 4, RIGHT_F = 8, FIRE_F = 16384;

    /**
     * Calls the game's method that fits args (static, or on target / MainCanvas.instance) by a method
     * handle: after 15 reflective calls the JDK makes an accessor class that the MIDlet loader cannot
     * link.
     */
    Object inv(Object target, String className, String name, Object... args) throws Exception {
        // The first declared method that fits wins. Two overloads with the same arity whose types
        // both accept the arguments are not told apart.
        for (Method m : cls(className).getDeclaredMethods()) {
            Class<?>[] p = m.getParameterTypes();
            boolean fits = m.getName().equals(name) && p.length == args.length;
            for (int i = 0; fits && i < p.length; i++) {
                // wrap turns a primitive parameter type into its box, for example int into
                // Integer, so a boxed argument fits. A null argument never fits, because
                // isInstance(null) is false.
                fits = MethodType.methodType(p[i]).wrap().returnType().isInstance(args[i]);
            }
            if (fits) {
                // setAccessible lets unreflect reach private methods.
                m.setAccessible(true);
                MethodHandle h = MethodHandles.lookup().unreflect(m);
                if (!Modifier.isStatic(m.getModifiers())) {
                    // Binding the receiver first leaves the handle taking exactly args.
                    h = h.bindTo(target != null ? target : get(MC, "instance"));
                }
                try {
                    return h.invokeWithArguments(args);
                } catch (Throwable t) {
                    // Checked and unchecked exceptions from the game pass through unchanged;
                    // Errors and other throwables are wrapped.
                    throw t instanceof Exception ? (Exception) t : new RuntimeException(t);
                }
            }
        }
        throw new NoSuchMethodException(className + "." + name);
    }

    Object mc(String name, Object... args) throws Exception {
        return inv(null, MC, name, args);
    }

    boolean yes(String name, Object... args) throws Exception {
        return (Boolean) mc(name, args);
    }

    Object st(String className, String name, Object... args) throws Exception {
        return inv(null, className, name, args);
    }

    Object on(Object list, String name, Object... args) throws Exception {
        return inv(list, "ListMenu", name, args);
    }

    short[] shorts(String name) throws Exception {
        return (short[]) get(MC, name);
    }

    Object item(int id) throws Exception {
        return cls("SaveEntry").getConstructor(int.class).newInstance(id);
    }

    Hashtable<?, ?> inventory() throws Exception {
        return (Hashtable<?, ?>) get(MC, "inventory");
    }

    short[] data(int id) throws Exception {
        Object e = inventory().get(String.valueOf(id));
        // A SaveEntry's public data array; index 2 holds the count.
        return e == null ? null : (short[]) e.getClass().getField("data").get(e);
    }

    int count(int id) throws Exception {
        // -1 means the item is not owned.
        return data(id) == null ? -1 : data(id)[2];
    }

    /** What "new game" does: 1 Sep 2010 (a Wednesday), starting stats, empty bag, no flags. */
    void newGame() throws Exception {
        mc("resetGameState");
    }

    /** A saved date taken in as "continue" does (reloadDate). */
    void setDate(int y, int m, int d) throws Exception {
        set(MC, "gameMillis", new GregorianCalendar(y, m - 1, d, 12, 0).getTimeInMillis());
        // reloadDate takes the day, month and year from gameMillis.
        mc("reloadDate");
    }

    /** Frames with these keys gone down; Input's lock keeps the game thread's update() out. */
    void press(int keys, int times, Callable<?> step) throws Exception {
        // Each frame clears leftovers, holds the keys, lets update turn them into this frame's
        // presses, runs the step, then releases and clears. The next frame therefore sees a fresh
        // press instead of a held key.
        for (int i = 0; i < times; i++) {
            synchronized (cls("Input")) {
                st("Input", "clear");
                st("Input", "setState", keys);
                st("Input", "update");
                step.call();
                st("Input", "setState", 0);
                st("Input", "clear");
            }
        }
    }

    /** The calendar shows the month of y-m-d (its 1st's weekday right) with the cursor on d. */
    void assertCursor(int y, int m, int d) throws Exception {
        String at = y + "-" + m + "-" + d;
        // calDay is 0-based, so 1 is added. Packing the date as yyyymmdd lets one comparison cover
        // all three fields; for example, 2010-9-4 becomes 20100904.
        assertEquals(at, y * 10000 + m * 100 + d, num(MC, "calYear") * 10000 + num(MC, "calMonth") * 100
                + num(MC, "calDay") + 1);
        // calWeekDay uses Calendar's numbering, from Sunday as 1 to Saturday as 7.
        assertEquals("weekday of the 1st, " + at, new GregorianCalendar(y, m - 1, 1).get(Calendar.DAY_OF_WEEK),
                num(MC, "calWeekDay"));
    }

    void calendar(int y, int m, int d, boolean weekendOnly) throws Exception {
        setDate(y, m, d);
        // stepCalendar sets the booking limit and places the cursor for the date just set.
        mc("stepCalendar", weekendOnly);
    }

    void move(final boolean weekendOnly, int keys, int times, int y, int m, int d) throws Exception {
        // The lambda runs inside press's lock once per frame.
        press(keys, times, () -> mc("moveCalendarCursor", weekendOnly));
        assertCursor(y, m, d);
    }

    void assertLimit(int y, int m, int d) throws Exception {
        // The limit day is 0-based like calDay.
        assertEquals("booking limit", y * 10000 + m * 100 + d,
                num(MC, "limitYear") * 10000 + num(MC, "limitMonth") * 100 + num(MC, "limitDay") + 1);
    }

    void assertAll(String method, int[][] cases) throws Exception {
        for (int[] c : cases) {
            // The last number of each case is the expected result, with 1 meaning true. The other
            // numbers are boxed as Integer, so inv matches the int parameters.
            assertEquals(method + Arrays.toString(c), c[c.length - 1] == 1,
                    yes(method, (Object[]) Arrays.stream(c, 0, c.length - 1).boxed().toArray(Integer[]::new)));
        }
    }

    @Test
    public void calendarArithmetic() throws Exception {
        toStartMenu();
        newGame();
        for (int m = 1; m <= 12; m++) {
            // Each month of 2010 is compared with Calendar; for example, February has 28 days.
            mc("setDaysInMonth", m);
            assertEquals("days of month " + m, new GregorianCalendar(2010, m - 1, 1).getActualMaximum(Calendar.DATE),
                    num(MC, "daysInMonth"));
        }
        // Booking limit and cursor: the next weekend day, from a Wednesday, a Saturday, a Thursday.
        calendar(2010, 9, 1, true);
        // From Wednesday 1 September, the first weekend day is Saturday the 4th, which is both the
        // limit and the cursor.
        assertLimit(2010, 9, 4);
        assertCursor(2010, 9, 4);
        // Weekend-only moves skip weekdays, so RIGHT goes from Saturday 4 to Sunday 5, then to
        // Saturday 11.
        move(true, RIGHT_F, 1, 2010, 9, 5);
        move(true, RIGHT_F, 1, 2010, 9, 11);
        // Three LEFT presses from the 11th stop at the limit, the 4th.
        move(true, LEFT_F, 3, 2010, 9, 4); // not before the limit
        // On a Saturday the limit is the next day, Sunday 5.
        calendar(2010, 9, 4, true);
        assertLimit(2010, 9, 5);
        // From Thursday 30 September, the limit crosses into October, on Saturday the 2nd.
        calendar(2010, 9, 30, true);
        assertLimit(2010, 10, 2);
        assertCursor(2010, 10, 2);
        // From Saturday 25 September, one weekend step crosses the month to Saturday 2 October.
        calendar(2010, 9, 25, true);
        move(true, RIGHT_F, 1, 2010, 10, 2);
        // Free moves over month and year ends.
        calendar(2010, 9, 30, false);
        // DOWN adds 7 days, so 30 September becomes 7 October.
        move(false, DOWN_F, 1, 2010, 10, 7);
        calendar(2010, 9, 1, false);
        // LEFT from the 1st goes back to 31 August.
        move(false, LEFT_F, 1, 2010, 8, 31);
        calendar(2011, 1, 3, false);
        // UP from 3 January 2011 goes back 7 days to 27 December 2010. Five RIGHT presses then
        // cross the year end to 1 January.
        move(false, UP_F, 1, 2010, 12, 27);
        move(false, RIGHT_F, 5, 2011, 1, 1);
        // The limit (Sat 4 Sep, 0-based day 3) is reached from that day on; "before today" is strict.
        calendar(2010, 9, 1, true);
        // The days here are 0-based, so day 3 is the 4th, the limit, and it holds. Any later month
        // or year holds too, while day 2 and earlier do not; {2010, 10, 0} is 1 October.
        assertAll("isBeforeDate", new int[][]{{2010, 9, 3, 1}, {2010, 9, 2, 0}, {2010, 8, 30, 0},
                {2010, 10, 0, 1}, {2009, 12, 30, 0}, {2011, 1, 0, 1}});
        // With today set to 1 September, only later dates hold: the 2nd, 1 October and 2011. Today
        // itself, 31 August and 2009 do not.
        assertAll("isBeforeToday", new int[][]{{2010, 9, 1, 0}, {2010, 9, 2, 1}, {2010, 8, 31, 0},
                {2010, 10, 1, 1}, {2011, 1, 1, 1}, {2009, 12, 31, 0}});
    }

    @Test
    public void eventConditionsAndOrder() throws Exception {
        toStartMenu();
        newGame(); // 1 Sep 2010, stats 10 15 10 5 5 0 50, all affection 0
        // Girl 3 gets 40 affection for the cases that test a girl's minimum.
        shorts("girlAffection")[3] = 40;
        // y m d, stat, its minimum, girl, her minimum, some other girl's minimum; holds?
        assertAll("meetsCondition", new int[][]{{2010, 9, 1, 0, 10, 0, 0, 0, 1}, {2010, 8, 31, 0, 10, 0, 0, 0, 1},
                {2010, 9, 2, 0, 0, 0, 0, 0, 0}, {2010, 10, 1, 0, 0, 0, 0, 0, 0}, {2010, 9, 1, 0, 11, 0, 0, 0, 0},
                {2010, 9, 1, 1, 15, 0, 0, 0, 1}, {2010, 9, 1, 1, 16, 0, 0, 0, 0}, {2010, 9, 1, 0, 0, 3, 40, 0, 1},
                {2010, 9, 1, 0, 0, 3, 41, 0, 0}, {2010, 9, 1, 0, 0, 3, 0, 1, 0}, {2010, 9, 1, 0, 0, 0, 0, 40, 1},
                {2010, 9, 1, 0, 0, 0, 0, 41, 0}});
        // The affection goes back to 0, so the event order below starts from a new game's values.
        shorts("girlAffection")[3] = 0;

        // Sunday 12 Sep: girls 0 and 1 may be met, story 0 is due, a date with girl 2 is today.
        setDate(2010, 9, 12);
        // Slot 2 books girl 2 for today, and slot 3 books girl 3 for tomorrow.
        int[][] appointments = (int[][]) get(MC, "appointments");
        appointments[2] = new int[]{2, 2010, 9, 12, 0};
        appointments[3] = new int[]{3, 2010, 9, 13, 1};
        String[] meet = (String[]) get("Settings", "girlMeetScripts");
        String[][] dates = (String[][]) get("Settings", "dateResultScripts");
        // Each tryTriggerEvent call starts at most one event and returns whether it did. On this
        // Sunday the order is the two meetings, then the date, then the story.
        assertTrue(yes("tryTriggerEvent"));
        assertEquals("meeting girl 0 first", meet[0], get(MC, "script"));
        assertTrue(((boolean[]) get("Settings", "girlMet"))[0]);
        assertTrue(yes("tryTriggerEvent"));
        assertEquals("then girl 1", meet[1], get(MC, "script"));
        assertTrue(yes("tryTriggerEvent"));
        assertEquals("then the date", dates[2][0], get(MC, "script"));
        assertEquals("the date is cleared", -1, appointments[2][0]);
        assertTrue(yes("tryTriggerEvent"));
        assertEquals("then the story", ((String[]) get("Settings", "storyScripts"))[0], get(MC, "script"));
        assertTrue(((boolean[]) get("Settings", "storyEventDone"))[0]);
        assertFalse("nothing more on a weekend: no girl met twice, tomorrow's date waits", yes("tryTriggerEvent"));
        assertEquals(3, appointments[3][0]);
        // On Monday the 13th the waiting date fires. The slot's last value picks the script
        // column: 0 gave dates[2][0], and 1 gives dates[3][1].
        setDate(2010, 9, 13);
        assertTrue(yes("tryTriggerEvent"));
        assertEquals(dates[3][1], get(MC, "script"));
        // A weekday random event has 5% odds: of the draws 0-99 it takes 0-4.
        draw(5);
        assertFalse("a draw of 5 misses", yes("tryTriggerEvent"));
        draw(4);
        assertTrue(yes("tryTriggerEvent"));
        assertEquals(((String[]) get("Settings", "randomScripts"))[0], get(MC, "script"));
    }

    /** The game's random source gives this draw every time. */
    void draw(final int value) throws Exception {
        set("DrawUtil", "random", new java.util.Random() {
            // Only nextInt is overridden; the results for 5 and 4 show that the game's draw goes
            // through it.
            public int nextInt() {
                return value;
            }
        });
    }

    void updateDialog(int keys) throws Exception {
        // One dialog frame with these keys, run under press's lock.
        press(keys, 1, () -> mc("updateDialog", false, true));
    }

    /** Speaker, expression, background shown and the Overlay's tint mode. */
    void assertPage(int speaker, int expression, int background, int mode) throws Exception {
        // The four values are compared as one array, so a failure shows all of them.
        assertArrayEquals(new int[]{speaker, expression, background, mode}, new int[]{num(MC, "speakerId"),
                num(MC, "speakerExpression"), num(MC, "currentBackground"), num("Overlay", "mode")});
    }

    @Test
    public void scriptPages() throws Exception {
        toStartMenu();
        newGame(); // stats 10 15 10 5 5 0 50
        String[] stat = (String[]) get("Data", "statNames");
        String girl0 = ((String[]) get("Data", "girlNames"))[0];
        set(MC, "playerName", "Tom");
        shorts("baseStats")[5] = 30;
        // Player name Tom, fatigue 30. The pages are split at '|': the '@' page offers A, B and C,
        // and the '&' parts are its branches, each with its own page markers and stat change.
        mc("showDialog", "$01%04#03*02%08:%08" + stat[0] + "+05|$02%01#00Bye" + girl0 + "\u597d\u611f\u5ea6+05"
                + stat[5] + "-70|@A^B^C|&#00*01X" + stat[1] + "+09&#02*03Y" + stat[0] + "+03&stop|");
        // Only the first %08 becomes the name, and the page keeps its markers.
        assertEquals("the name once", "$01%04#03*02Tom:%08" + stat[0] + "+05", get(MC, "currentPage"));
        assertPage(3, 2, 1, 1);
        // The first page's +05 to stat 0 is applied as soon as it shows, so 10 becomes 15.
        assertStats(new short[]{15, 15, 10, 5, 5, 30, 50});

        updateDialog(FIRE_F);
        assertPage(0, 0, 1, 0); // the old background while the cover fades in
        // The second page adds 5 to girl 0's affection.
        assertEquals(5, shorts("girlAffection")[0]);
        assertStats(new short[]{15, 15, 10, 5, 5, 0, 50}); // 30 - 70 stops at 0
        waitFor("the covering fade", 5000, () -> (Boolean) get("Overlay", "coverDone"));
        // A frame with no key lets the game swap in the new background now that the cover has
        // finished.
        updateDialog(0);
        assertEquals("swapped once covered", 2, num(MC, "currentBackground"));

        updateDialog(FIRE_F);
        // The '@' page is a choice page; its options also fill the shared ListMenu.
        assertEquals(2, num(MC, "dialogMode"));
        assertArrayEquals(new String[]{"A", "B", "C"}, (String[]) get(MC, "choiceOptions"));
        assertEquals(3, (int) (Integer) on(get("ListMenu", "shared"), "size"));
        updateDialog(DOWN_F);
        assertEquals(1, num(MC, "choice"));
        updateDialog(FIRE_F);
        assertPage(2, 3, 2, 0); // branch B, and only its stat change
        // Only branch B's +03 is applied, so stat 0 goes from 15 to 18; branch A's +09 to stat 1
        // is skipped.
        assertStats(new short[]{18, 15, 10, 5, 5, 0, 50});
        updateDialog(FIRE_F);
        assertFalse("last page read", flag(MC, "dialogActive"));

        // DOWN twice picks C, the branch whose page is "stop".
        mc("showDialog", "@A^B^C|&X&Y&stop|Z|");
        updateDialog(DOWN_F);
        updateDialog(DOWN_F);
        updateDialog(FIRE_F);
        assertEquals("stop", get(MC, "currentPage"));
        assertFalse("stop ends the dialog before page Z", flag(MC, "dialogActive"));
    }

    boolean store(String method, Object... args) throws Exception {
        // A SaveStore method may return nothing; invokeWithArguments then returns null, which
        // store counts as success.
        Object r = st("SaveStore", method, args);
        return r == null || (Boolean) r;
    }

    @Test
    public void saveRoundTrip() throws Exception {
        toStartMenu();
        newGame();
        setDate(2010, 10, 1);
        Object millis = get(MC, "gameMillis");
        set(MC, "playerName", "Tom");
        shorts("baseStats")[6] = 456;
        shorts("girlAffection")[4] = 77;
        // The two copies of item 12 stack into one entry with count 2; with item 0, the bag holds
        // two entries.
        for (int id : new int[]{12, 12, 0}) {
            mc("addItem", item(id));
        }
        mc("equipItem", 0);
        mc("addMessage", 3);
        mc("addMessage", -5); // read
        String[] flags = {"girlMet", "storyEventDone", "chapterEventDone", "girlInfoUnlocked"};
        int[] which = {2, 10, 4, 5};
        for (int i = 0; i < 4; i++) {
            ((boolean[]) get("Settings", flags[i]))[which[i]] = true;
        }
        ((int[][]) get(MC, "appointments"))[3] = new int[]{3, 2010, 10, 2, 4};
        // Copies are taken because newGame resets these arrays before the load.
        short[] stats = shorts("baseStats").clone(), affection = shorts("girlAffection").clone();
        // Record 1 of the record store named LoveD.
        assertTrue(store("save", "LoveD", 1));
        assertTrue(store("exists"));

        newGame(); // all of it changed back
        set(MC, "playerName", "X");
        assertTrue(store("load", "LoveD", 1));
        assertEquals(millis, get(MC, "gameMillis"));
        assertEquals("Tom", get(MC, "playerName"));
        assertEquals("Tom", ((String[]) get("Data", "speakerNames"))[8]);
        assertArrayEquals(stats, shorts("baseStats"));
        assertArrayEquals(affection, shorts("girlAffection"));
        assertEquals(2, inventory().size());
        assertEquals(2, count(12));
        assertEquals(1, count(0));
        // There are three equipment slots, and -1 marks an empty one; item 0 sits in slot 0.
        assertArrayEquals(new short[]{0, -1, -1}, shorts("equippedItems"));
        // The read message keeps its negative id through the save.
        assertEquals("[3, -5]", get(MC, "messageQueue").toString());
        for (int i = 0; i < 4; i++) {
            boolean[] f = (boolean[]) get("Settings", flags[i]);
            for (int k = 0; k < f.length; k++) {
                // Only the index set above is true after loading, except girlInfoUnlocked[0],
                // which is also true.
                assertEquals(flags[i] + "[" + k + "]", k == which[i] || i == 3 && k == 0, f[k]);
            }
        }
        assertArrayEquals(new int[]{3, 2010, 10, 2, 4}, ((int[][]) get(MC, "appointments"))[3]);

        assertFalse("a failed write is no save", store("save", "LoveX", 1));

        store("delete", "LoveD");
        assertFalse(store("exists"));
        // Saving to record 2 pads record 1 with the 1-byte placeholder: that is no save.
        store("save", "LoveD", 2);
        assertFalse(store("exists"));
    }

    void assertStats(short... expected) throws Exception {
        assertArrayEquals(expected, shorts("baseStats"));
    }

    @Test
    public void items() throws Exception {
        toStartMenu();
        newGame(); // stats 10 15 10 5 5 0 50, nothing owned or worn
        short[] stats = shorts("baseStats");
        short[] bonus = shorts("equippedEffects");
        // The same id added twice stacks into one entry with count 2.
        for (int id : new int[]{12, 12}) {
            mc("addItem", item(id));
        }
        assertEquals(1, inventory().size());
        assertEquals(2, count(12));
        data(12)[2] = 998; // 998 roses bought
        mc("addItem", item(12));
        mc("addItem", item(12));
        // Counts stop at 999: 998 + 1 + 1 gives 999.
        assertEquals("capped", 999, count(12));

        for (int id : new int[]{0, 2, 3, 9, 9, 10}) {
            mc("addItem", item(id));
        }
        mc("equipItem", 0); // sportswear: stat 1 +3
        assertStats(new short[]{10, 18, 10, 5, 5, 0, 50});
        // bonus[8 + k] holds the worn bonus to stat k, so stat 1's +3 is bonus[9].
        assertEquals(3, bonus[9]);
        mc("equipItem", 2); // suit, the same slot: stat 2 +10, stat 4 +5
        // Equipping into a taken slot first removes the old bonus. Stat 1 goes back to 15, stat 2
        // becomes 10 + 10 = 20, and stat 4 becomes 5 + 5 = 10.
        assertStats(new short[]{10, 15, 20, 5, 10, 0, 50});
        assertArrayEquals(new short[]{2, -1, -1}, shorts("equippedItems"));
        // bonus[10] and bonus[12] are the bonuses to stats 2 and 4.
        assertArrayEquals(new short[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 0, 5, 0}, bonus);
        assertTrue(yes("isEquipped", item(2)));
        assertFalse(yes("isEquipped", item(0)));
        mc("equipItem", 3); // glasses, slot 1: stat 0 +3
        assertStats(new short[]{13, 15, 20, 5, 10, 0, 50});
        assertEquals(3, bonus[8]);
        mc("unequipItem", 3);
        assertStats(new short[]{10, 15, 20, 5, 10, 0, 50});
        assertEquals(-1, shorts("equippedItems")[1]);
        assertEquals(0, bonus[8]);

        stats[5] = 15;
        mc("useItem", 9); // coffee: fatigue -10
        // 15 - 10 = 5, and one of the two coffees is left.
        assertEquals(5, stats[5]);
        assertEquals(1, count(9));
        mc("useItem", 9);
        assertEquals("fatigue stops at 0", 0, stats[5]);
        assertEquals("used up", -1, count(9));
        stats[0] = 998;
        mc("useItem", 10); // reference book: stat 0 +3, fatigue +2; money untouched
        // 998 + 3 stops at 999, and fatigue goes from 0 to 2.
        assertStats(new short[]{999, 15, 20, 5, 10, 2, 50});
        // discardItem lowers the count by the number given: 999 - 1 = 998, and discarding 998 more
        // removes the entry.
        mc("discardItem", 12, 1);
        assertEquals(998, count(12));
        mc("discardItem", 12, 998);
        assertEquals(-1, count(12));
    }

    @Test
    public void input() throws Exception {
        toStartMenu();
        // Each pair is {key code, bit}. A game-action code and a keypad digit map to the same bit;
        // for example, -1 and 50 (the '2' key) both map to 1. 48, the '0' key, maps to no bit.
        int[][] codes = {{-1, 1}, {50, 1}, {-2, 2}, {56, 2}, {-3, 4}, {52, 4}, {-4, 8}, {54, 8}, {-5, FIRE_F},
                {53, FIRE_F}, {-6, 4096}, {-21, 4096}, {21, 4096}, {-7, 8192}, {-22, 8192}, {22, 8192}, {48, 0}};
        for (int[] c : codes) {
            assertEquals("key code " + c[0], c[1], (int) (Integer) st("Input", "mapKey", c[0]));
        }
        // Key events through the canvas; the game thread's update() waits while the lock is held.
        synchronized (cls("Input")) {
            st("Input", "clear");
            // A press released before update still counts once in the next frame.
            mc("keyPressed", -21);
            mc("keyReleased", -21);
            assertTrue("pressed and released within a frame", nextFrame(4096));
            assertFalse("counted once", nextFrame(4096));
            mc("keyPressed", 22);
            assertTrue(nextFrame(8192));
            mc("keyPressed", 53);
            assertTrue("a second key", nextFrame(FIRE_F));
            // Key 22 was taken by the previous update, so it is now held, not newly pressed.
            assertFalse("a held key does not count again", pressed(8192));
            mc("keyReleased", 53);
            mc("keyPressed", -5);
            assertTrue("pressed again", nextFrame(FIRE_F));
            // clear drops a press that update has not yet taken.
            mc("keyPressed", 56);
            st("Input", "clear");
            assertFalse("clear forgets a press not yet taken", nextFrame(DOWN_F));
            // Even a press already taken by update is forgotten by clear.
            mc("keyPressed", 50);
            st("Input", "update");
            st("Input", "clear");
            assertFalse("clear forgets this frame's press", pressed(UP_F));
            // Releasing every held key brings keyState back to 0.
            for (int code : new int[]{22, -5, 56, 50}) {
                mc("keyReleased", code);
            }
            assertEquals(0, num("Input", "keyState"));
            st("Input", "clear");
        }
    }

    boolean nextFrame(int mask) throws Exception {
        st("Input", "update");
        return pressed(mask);
    }

    boolean pressed(int mask) throws Exception {
        return (Boolean) st("Input", "isPressed", mask);
    }

    /** Keys pressed in the list, then its first row shown and highlighted row. */
    void scroll(final Object list, int keys, int times, int top, int cursor) throws Exception {
        press(keys, times, () -> on(list, "update"));
        assertEquals("top", top, list.getClass().getField("top").getInt(list));
        assertEquals("cursor", cursor, list.getClass().getField("cursor").getInt(list));
        // The selected index is the first shown row plus the cursor row.
        assertEquals(top + cursor, (int) (Integer) on(list, "getSelectedIndex"));
    }

    void lines(int n) throws Exception {
        String[] lines = new String[n];
        for (int i = 0; i < n; i++) {
            lines[i] = "line " + i;
        }
        set(MC, "textLines", lines);
    }

    @Test
    public void listScrolling() throws Exception {
        toStartMenu();
        Object list = get("ListMenu", "shared");
        lines(10); // an open message of 10 lines (source 10), 6 rows on screen
        on(list, "setSource", 10, true);
        assertEquals(6, (int) (Integer) on(list, "visibleRows"));
        // Five DOWN presses move the cursor to the last visible row, and the next press scrolls
        // the view.
        scroll(list, DOWN_F, 5, 0, 5);
        scroll(list, DOWN_F, 1, 1, 5);
        // Three more presses reach top 4, the highest possible, since 10 - 6 = 4.
        scroll(list, DOWN_F, 3, 4, 5);
        // UP first walks the cursor to row 0, then scrolls the view.
        scroll(list, UP_F, 5, 4, 0);
        scroll(list, UP_F, 1, 3, 0);
        // From top 3 and cursor 0, six DOWN presses put the cursor on row 5 and the view at top 4.
        scroll(list, DOWN_F, 6, 4, 5);
        lines(7);
        on(list, "refresh");
        // After refresh with 7 lines, top is clamped to 7 - 6 = 1, and the cursor stays on row 5.
        scroll(list, 0, 1, 1, 5);
        lines(3);
        on(list, "refresh");
        // All 3 lines fit on screen, so top is 0 and the cursor is clamped to the last row, 2.
        scroll(list, 0, 1, 0, 2);
        scroll(list, DOWN_F, 1, 0, 0); // wraps at the ends
        scroll(list, UP_F, 1, 0, 2);
    }

    @Test
    public void oneShotAnimationState() throws Exception {
        toStartMenu(); // the loading screen has built the players
        Graphics g = Image.createImage(240, 320).getGraphics();
        Object[] banner = {7, 13, 0, 1}; // the mini-games' "right" banner: element (7,13), action + 1
        // The page and action of element (7,13), with the same + 1 that the banner uses.
        int page = (Short) st("UiLayout", "getPage", 7, 13);
        int action = (Short) st("UiLayout", "getAction", 7, 13) + 1;
        Field actions = cls("UiPage").getDeclaredField("actions");
        actions.setAccessible(true);
        // After the first entry, the odd entries of steps are tick counts, and their sum is the
        // number of draws a full run takes.
        short[] steps = ((short[][]) actions.get(((Object[]) get("UiLayout", "pages"))[page]))[action];
        int draws = 0; // steps * ticks
        for (int i = 1; i < steps.length; i += 2) {
            draws += steps[i];
        }
        // The action's state pair, which stopAnimation sets back to {0, 0}.
        short[] pair = ((short[][][]) get("UiLayout", "actionStates"))[page][action];
        // As a mini-game shows it: stop (rewind), then each frame a draw and the lock set.
        for (int shown : new int[]{draws, 2}) {
            st("UiLayout", "stopAnimation", 7, 13, 8, 0, 1);
            assertArrayEquals(new short[]{0, 0}, pair);
            assertFalse("stop clears the lock", (Boolean) st("UiLayout", "isAnimationOver", banner));
            // One run draws the full count; the other stops after 2 draws, to check that stopping
            // part way also rewinds.
            for (int i = 1; i <= shown; i++) {
                st("UiLayout", "drawAnimationInRect", g, (short) 7, (short) 13, st("UiLayout", "getRect", 7, 13), 0, 1);
                set("UiLayout", "animating", Boolean.TRUE);
                // The animation counts as over only after the last draw, never before it.
                assertEquals("ended after draw " + i + " of " + draws, i == draws,
                        (Boolean) st("UiLayout", "isAnimationOver", banner));
            }
        }
        // Stopping after the 2-draw run rewinds the pair and clears the animating flag.
        st("UiLayout", "stopAnimation", 7, 13, 8, 0, 1);
        assertArrayEquals("stopped part way", new short[]{0, 0}, pair);
        assertFalse(flag("UiLayout", "animating"));
    }
}
