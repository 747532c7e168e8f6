package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The six mini-games, each played to a full score from the main menu and back. */
public class MiniGameTest extends GameDriver {
    /**
     * This is the script of the last dialog shown after miniGameDone was set. It stays null when
     * the game leaves without one.
     */
    private String closingScript;

    /** Plays one move of the game's answer state: returns after pressing at most one key. */
    interface Move {
        void play() throws Exception;
    }

    private int sub() throws Exception {
        return num("MainCanvas", "subState");
    }

    private int at(String className, String field, int index) throws Exception {
        return java.lang.reflect.Array.getInt(get(className, field), index);
    }

    private int date() throws Exception {
        // The date is packed as yyyymmdd so that later dates compare greater; for example 2010, 9,
        // 4 gives 20100904.
        return num("MainCanvas", "year") * 10000 + num("MainCanvas", "month") * 100 + num("MainCanvas", "day");
    }

    /**
     * Pages through the embedded dialogs and plays the answer state until the game leaves its
     * scene; remembers the script of the closing dialog.
     */
    private void play(int gameScene, int answerState, Move move) throws Exception {
        closingScript = null;
        // This is a 120-second wall-clock limit, so a stuck game fails the test instead of hanging
        // it.
        long end = System.currentTimeMillis() + 120000;
        while (scene() == gameScene) {
            assertTrue("the game did not end", System.currentTimeMillis() < end);
            // Dialogs are checked first because they take FIRE whatever subState is.
            if (flag("MainCanvas", "dialogActive")) {
                if (flag("MainCanvas", "miniGameDone")) {
                    // It is overwritten on each such page, so the script of the last one remains.
                    closingScript = (String) get("MainCanvas", "script");
                }
                key(FIRE);
            } else if (sub() == answerState) {
                move.play();
            } else {
                // This gives the game thread time to reach the answer state.
                Thread.sleep(10);
            }
        }
    }

    private void assertClosing(int game, int index) throws Exception {
        assertEquals(((String[][]) get("Settings", "miniGameScripts"))[game][index], closingScript);
    }

    /** Moves a cursor (byte[] field, [0] = position) one step toward the target, or confirms. */
    private void pick(String cursor, int target, int nextKey) throws Exception {
        // One key per call: the cursor is read afresh on each move, so repeated calls walk it to
        // the target and then confirm.
        key(at("MainCanvas", cursor, 0) == target ? FIRE : nextKey);
    }

    @Test
    public void quizThreeRightAnswersThenTheWeekMovesOn() throws Exception {
        toMainMenu();
        int before = date();
        // This is a copy, because the game changes baseStats in place.
        short[] stats = ((short[]) get("MainCanvas", "baseStats")).clone();
        enter(0, 13);
        play(13, 3, new Move() {
            public void play() throws Exception {
                String[][] questions = (String[][]) get("Data", "quizQuestions");
                int id = at("MainCanvas", "quizQuestionIds", num("MainCanvas", "quizRound"));
                // Column 4 of a question holds the right answer's index as text.
                pick("quizCursor", Integer.parseInt(questions[id][4]), DOWN);
            }
        });
        assertEquals(3, num("MainCanvas", "correctCount"));
        assertClosing(0, 3 + 3);
        // the closing story's page applies its own stat changes: intelligence +6, fatigue +5
        assertEquals(stats[0] + 6, at("MainCanvas", "baseStats", 0));
        assertEquals(stats[5] + 5, at("MainCanvas", "baseStats", 5));
        assertTrue("the date advanced", date() > before);
    }

    @Test
    public void colourMemoryPicksEachMarkedCellsColour() throws Exception {
        toMainMenu();
        enter(1, 14);
        play(14, 3, new Move() {
            public void play() throws Exception {
                int[][] grid = (int[][]) get("MainCanvas", "paintGrid");
                int[] cell = ((int[][]) get("MainCanvas", "targetCells"))[num("MainCanvas", "targetIndex")];
                int[] palette = (int[]) get("MainCanvas", "paletteColors");
                int answer = 0;
                // This assumes the cell's colour is in the palette. Otherwise it runs past the end
                // and throws.
                while (palette[answer] != grid[cell[0]][cell[1]]) {
                    answer++;
                }
                // the grid is shown for 80 frames before the palette takes keys
                if (num("MainCanvas", "sceneTicks") >= 80) {
                    pick("paletteCursor", answer, RIGHT);
                } else {
                    Thread.sleep(10);
                }
            }
        });
        assertEquals(3, num("MainCanvas", "correctCount"));
        assertClosing(1, 3 + 3);
    }

    @Test
    public void findTheClothesFollowsTheShuffledItem() throws Exception {
        toMainMenu();
        enter(2, 15);
        play(15, 6, new Move() {
            public void play() throws Exception {
                // The contents keep moving until the shuffle is done, so nothing is picked before
                // then.
                if (!flag("MainCanvas", "shuffleDone")) {
                    Thread.sleep(10);
                    return;
                }
                int slot = 0;
                // The slot holding 1 is the item to follow.
                while (at("MainCanvas", "dressContents", slot) != 1) {
                    slot++;
                }
                pick("dressCursor", slot, RIGHT);
            }
        });
        assertEquals(3, num("MainCanvas", "dressHits"));
        assertClosing(2, 3 + 3);
    }

    @Test
    public void basketballScoresInThePowerBand() throws Exception {
        toMainMenu();
        enter(3, 16);
        play(16, 3, new Move() {
            public void play() throws Exception {
                // the power moves 2 a frame through 0..50..0; the band 18-33 scores, so shoot
                // around its middle, leaving room for the frame or two before the key is read
                int power = num("MainCanvas", "power");
                // The window 22..28 sits 4 above the band's low edge and 5 below its top, which is
                // two frames or more at 2 a frame.
                if (power >= 22 && power <= 28) {
                    key(FIRE);
                } else {
                    Thread.sleep(3);
                }
            }
        });
        assertEquals(3, num("MainCanvas", "shotHits"));
        assertClosing(3, 3 + 3);
    }

    @Test
    public void guessTheGiftHintsGrowWithTime() throws Exception {
        toMainMenu();
        enter(4, 17);
        // This is an array so the anonymous Move can write to it; -1 means not read yet.
        final int[] firstHint = {-1};
        play(17, 3, new Move() {
            public void play() throws Exception {
                if (firstHint[0] < 0) {
                    // the first riddle: wait a little and watch the hint level rise step by step
                    firstHint[0] = num("MainCanvas", "hintLevel");
                    for (final int level : new int[]{1, 2}) {
                        // Each level may take up to 30 seconds to appear.
                        waitFor("hint level " + level, 30000, new Condition() {
                            public boolean holds() throws Exception {
                                return num("MainCanvas", "hintLevel") == level;
                            }
                        });
                    }
                }
                String[][] riddles = (String[][]) get("Data", "riddles");
                int id = at("MainCanvas", "riddleIds", num("MainCanvas", "riddleRound"));
                // Column 8 of a riddle holds the right answer's index as text.
                pick("riddleCursor", Integer.parseInt(riddles[id][8]), DOWN);
            }
        });
        assertEquals("no hint at first", 0, firstHint[0]);
        assertEquals(3, num("MainCanvas", "riddleHits"));
        assertClosing(4, 3 + 3);
    }

    @Test
    public void mazeSwitchesLeadTheWalkerToTheGoal() throws Exception {
        toMainMenu();
        enter(5, 18);
        // The plan is worked out once, on the first move. Later moves only set the switches it
        // names.
        final List<int[]> plan = new ArrayList<int[]>();
        play(18, 3, new Move() {
            public void play() throws Exception {
                byte[][] maze = (byte[][]) get("MainCanvas", "maze");
                int[][] switches = (int[][]) get("MainCanvas", "switchCells");
                if (plan.isEmpty()) {
                    // This assumes the maze is at most 10 by 10; solve also treats it as square.
                    int[][] signs = new int[10][10];
                    assertTrue("no way to the goal", solve(maze, num("MainCanvas", "walkerRow"),
                            num("MainCanvas", "walkerCol"), num("MainCanvas", "walkerDir"), signs, plan, 0));
                }
                // the first switch on the walker's way whose sign is still wrong
                for (int[] step : plan) {
                    // A switch tile holds 8 or -8, so 8 * sign is the tile the plan needs there.
                    if (maze[step[0]][step[1]] != 8 * step[2]) {
                        int index = 0;
                        while (switches[index][0] != step[0] || switches[index][1] != step[1]) {
                            index++;
                        }
                        // RIGHT steps forward through switchCells and LEFT back; take the shorter way
                        int ahead = (index - at("MainCanvas", "switchCursor", 0) + switches.length) % switches.length;
                        pick("switchCursor", index, ahead <= switches.length / 2 ? RIGHT : LEFT);
                        return;
                    }
                }
                // Every switch on the way is right, so the test waits for the walker.
                Thread.sleep(10);
            }
        });
        assertTrue("the walker reached the goal", flag("MainCanvas", "mazeSolved"));
        assertClosing(5, 1);
    }

    /**
     * stepWalker's rules: the walker goes on over path (6), turns at a switch (8: direction - 1,
     * -8: direction + 1, within 1 down, 2 right, 3 up, 4 left), wins on the goal (9) and fails on
     * anything else or off the grid. Fills plan with {row, col, sign} in the order met.
     */
    private static boolean solve(byte[][] maze, int row, int col, int dir, int[][] signs, List<int[]> plan,
            int steps) {
        // The step is taken before the tile is read, so the start cell itself is never checked.
        row += dir == 1 ? 1 : dir == 3 ? -1 : 0;
        col += dir == 2 ? 1 : dir == 4 ? -1 : 0;
        // The step limit stops loops that a fixed switch can cause along path tiles.
        if (steps > 40 || row < 0 || col < 0 || row >= maze.length || col >= maze.length) {
            return false;
        }
        int tile = maze[row][col];
        if (tile == 9) {
            return true;
        }
        if (tile == 6) {
            return solve(maze, row, col, dir, signs, plan, steps + 1);
        }
        if (tile != 8 && tile != -8) {
            return false;
        }
        // A switch already set on this route turns the walker the same way on a second pass.
        if (signs[row][col] != 0) {
            return solve(maze, row, col, turn(dir, signs[row][col]), signs, plan, steps + 1);
        }
        // Sign +1 is tried first, then -1. A failed try is taken back out of the plan.
        for (int sign = 1; sign >= -1; sign -= 2) {
            signs[row][col] = sign;
            plan.add(new int[]{row, col, sign});
            if (solve(maze, row, col, turn(dir, sign), signs, plan, steps + 1)) {
                return true;
            }
            plan.remove(plan.size() - 1);
        }
        // The sign is cleared so that other branches may set this switch freely.
        signs[row][col] = 0;
        return false;
    }

    private static int turn(int dir, int sign) {
        // Example: down (1) with sign +1 turns to left (4); left (4) with sign -1 turns to down
        // (1).
        return sign > 0 ? (dir == 1 ? 4 : dir - 1) : (dir == 4 ? 1 : dir + 1);
    }
}
