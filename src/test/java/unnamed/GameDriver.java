package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts game.CMIDlet in MicroEmulator headless, as a phone does, and plays it with key codes.
 * The game's classes live in MicroEmulator's MIDlet class loader, so their statics are reached by
 * reflection.
 */
public abstract class GameDriver {
    /**
     * Key codes as the emulated device sends them for the soft keys, directions and fire.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    protected MIDlet midlet;

    @Before
    public void startGame() throws Exception {
        // Taken before the start, so a MIDlet still current from an earlier test is not mistaken
        // for the new one.
        final MIDlet previous = MIDletBridge.getCurrentMIDlet();
        Thread host = new Thread(new Runnable() {
            public void run() {
                // Record stores are kept in memory, so no saved state carries from one test to the
                // next. 240x320 matches the screen the game clips to.
                Headless.main(new String[]{"--rms", "memory", "--resizableDevice", "240", "320", "game.CMIDlet"});
            }
        });
        // A daemon thread, so a host still running does not keep the JVM alive after the tests.
        host.setDaemon(true);
        host.start();
        long end = System.currentTimeMillis() + 20000;
        while ((midlet = MIDletBridge.getCurrentMIDlet()) == previous || midlet == null
                || !midlet.getClass().getName().equals("game.CMIDlet") || get("MainCanvas", "instance") == null) {
            assertTrue("the MIDlet did not start", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** Ends the game and waits until MicroEmulator is back in its launcher, so the next start is alone. */
    @After
    public void stopGame() throws Exception {
        set("MainCanvas", "running", Boolean.FALSE);
        long end = System.currentTimeMillis() + 10000;
        // A timeout here does not fail the test; it goes on.
        while (MIDletBridge.getCurrentMIDlet() == midlet && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(500);
    }

    Class<?> cls(String name) throws Exception {
        // The MIDlet's loader is used because the same name through the test's loader would be
        // another class with its own statics. Names without a dot are taken as package unnamed.
        return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true, midlet.getClass().getClassLoader());
    }

    Field field(String className, String name) throws Exception {
        Field f = cls(className).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    Object get(String className, String name) throws Exception {
        return field(className, name).get(null);
    }

    int num(String className, String name) throws Exception {
        return ((Number) get(className, name)).intValue();
    }

    boolean flag(String className, String name) throws Exception {
        return ((Boolean) get(className, name)).booleanValue();
    }

    void set(String className, String name, Object value) throws Exception {
        field(className, name).set(null, value);
    }

    /** Calls the static method of that name and arity, or the instance method on the class's one object. */
    Object call(String className, String name, Object... args) throws Exception {
        for (Method m : cls(className).getDeclaredMethods()) {
            // The first declared method with that name and arity is taken; overloads of equal
            // arity give no fixed choice.
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                Object target = java.lang.reflect.Modifier.isStatic(m.getModifiers()) ? null
                        : get(className, className.equals("ListMenu") ? "shared" : "instance");
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    int scene() throws Exception {
        return num("MainCanvas", "scene");
    }

    /**
     * Presses and releases a key as the phone does. Key events are queued, so it waits for each to
     * land and for the frames that take the press and then forget it.
     */
    void key(int keyCode) throws Exception {
        // The bit Input records for this key, used to see the press and the release land.
        final int flag = ((Integer) call("Input", "mapKey", keyCode)).intValue();
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(keyCode);
        // Order: the press reaches keyState, a frame takes it (pending empties), the release
        // clears the bit, then a frame forgets it (pressed empties).
        settle(flag, flag, "keyState");
        settle(0, -1, "pending");
        display.keyReleased(keyCode);
        settle(0, flag, "keyState");
        settle(0, -1, "pressed");
    }

    private void settle(int value, int mask, String inputField) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // A mask of -1 compares the whole field with value. A timeout returns quietly.
        while ((num("Input", inputField) & mask) != value && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }

    void keys(int keyCode, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            key(keyCode);
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    void waitFor(String what, long millis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            // Scene, pause state and current MIDlet in the message tell a stuck game from one that
            // has quit.
            assertTrue("timed out waiting for " + what + " in scene " + scene() + (flag("MainCanvas", "paused") ? ", paused" : "")
                    + ", " + MIDletBridge.getCurrentMIDlet(), System.currentTimeMillis() < end);
            Thread.sleep(40);
        }
    }

    /**
     * Waits for the scene and for the frame that entered it to finish. setScene sets the scene
     * before its enter hook runs, and it runs on MicroEmulator's event thread (in paint or a key
     * event), so a call queued there behind it runs once that frame is done.
     */
    void waitScene(final int target) throws Exception {
        waitFor("scene " + target, 60000, new Condition() {
            public boolean holds() throws Exception {
                return scene() == target;
            }
        });
        // callSerially runs after the work already queued on the event thread, so the countdown
        // marks the end of the entering frame.
        final CountDownLatch frameDone = new CountDownLatch(1);
        ((Display) get("game.CMIDlet", "display")).callSerially(new Runnable() {
            public void run() {
                frameDone.countDown();
            }
        });
        assertTrue("the frame that entered scene " + target + " did not end", frameDone.await(10, TimeUnit.SECONDS));
    }

    /** From the main menu, moves the selection the short way to the activity and enters its scene. */
    void enter(int activity, int scene) throws Exception {
        while (num("MainCanvas", "selection") != activity) {
            // 11 activities in a ring; the value is the count of steps to the right. Selection 9,
            // activity 2: (2-9+11)%11 = 4, four RIGHT presses. Selection 2, activity 9: 7, so four
            // LEFT presses.
            key((activity - num("MainCanvas", "selection") + 11) % 11 <= 5 ? RIGHT : LEFT);
        }
        key(FIRE);
        waitScene(scene);
    }

    short[] stats() throws Exception {
        return (short[]) get("MainCanvas", "baseStats");
    }

    /** Sound off, intro skipped, loading screen: the start menu. */
    void toStartMenu() throws Exception {
        // The right soft key declines in scene 1 and scene 2, turning sound off and skipping the
        // intro.
        waitScene(1);
        key(RIGHT_SOFT);
        waitScene(2);
        key(RIGHT_SOFT);
        waitScene(3);
    }

    /** A player who paid activates the game with the left soft key. */
    void activate() throws Exception {
        Object billing = get("game.CMIDlet", "billing");
        // Looked up with getMethod because billing's class comes from the MIDlet's loader, not the
        // test's.
        billing.getClass().getMethod("setPaid", boolean.class).invoke(billing, Boolean.TRUE);
        key(LEFT_SOFT);
        waitFor("activation", 5000, new Condition() {
            public boolean holds() throws Exception {
                return flag("MainCanvas", "activated");
            }
        });
    }

    /** A new game from the start menu, through its opening story, to the main menu. */
    void toMainMenu() throws Exception {
        toStartMenu();
        activate();
        key(FIRE);
        waitFor("the opening story", 20000, new Condition() {
            public boolean holds() throws Exception {
                // The story may end in scene 12 or hand straight on to the main menu, 9.
                return scene() == 12 || scene() == 9;
            }
        });
        waitForMainMenu();
    }

    /**
     * Pages through dialogs, taking the first choice, until the main menu shows and takes keys
     * (no fade running, the stats on show at their values).
     */
    void waitForMainMenu() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        // Entering the main menu can hand on at once to a queued event's scene.
        do {
            while (scene() != 9) {
                assertTrue("no main menu", System.currentTimeMillis() < end);
                // FIRE pages a dialog on or takes its first choice.
                key(FIRE);
            }
            waitScene(9);
        } while (scene() != 9);
        waitFor("the main menu to settle", 20000, new Condition() {
            public boolean holds() throws Exception {
                // Arrays are compared by content; equal totals and base stats mean the shown stats
                // have reached their values.
                return !flag("Overlay", "running")
                        && java.util.Arrays.equals((short[]) get("MainCanvas", "totalStats"), (short[]) get("MainCanvas", "baseStats"));
            }
        });
    }
}
