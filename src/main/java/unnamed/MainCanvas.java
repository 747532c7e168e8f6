/*
 * Runs the whole game on one full-screen canvas as a numbered scene machine. A background thread
 * repaints about every 80 ms, and paint dispatches on scene to an update method and then, if the
 * scene did not change, to a matching draw method. setScene is the single way to switch scenes: it
 * resets sceneTicks and subState, runs the old scene's leave hook and then the new scene's enter
 * hook, and several of those hooks redirect again or spend in-game days through skipToWeekend. All
 * scenes share the game state kept in static fields: stats and affection held within 0–999, the
 * inventory keyed by item id, equipment slots, the calendar date, bookings and the message queue.
 * tryTriggerEvent checks condition strings against that state and loads a script, which the dialog
 * scene parses page by page; the mini-games run the same dialog embedded for their intro and
 * result text.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import game.CMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class MainCanvas extends FullCanvas implements Runnable {
    /**
     * Scene number that paint dispatches on and setScene switches. Scenes 0–26 have cases, and
     * scene 8 has no update or draw, so nothing is painted while it is current.
     */
    public static int scene;
    /**
     * Scene that was current before the last setScene call. The sound, help, about and quit
     * screens return to it with setScene(prevScene), which reruns that scene's enter hook; paint
     * and enterSoundMenu also test it for the pause menu (11).
     */
    public static int prevScene;
    /**
     * Graphics of the frame being painted, stored once per dispatched paint for code that draws
     * without receiving it as an argument.
     */
    public static Graphics gfx;
    /**
     * Per-scene frame counter that setScene resets to 0; the about scroll, the paint preview, the
     * dress reveal pause, the maze start delay and the riddle timer all read it.
     */
    public static int sceneTicks;
    /**
     * Step within the current scene, reset to 0 by setScene before the enter hook runs. The
     * mini-games share one pattern: 0 intro animation, 1 round banner, 2 ready animation, 3 play,
     * 4 round result, 5 final result. The dress game adds 6 for shuffling and picking, the shoot
     * game uses 6 for the shot animation, and the maze skips 1.
     */
    public static int subState;
    /**
     * Player name put into a script where "%08" appears; setPlayerNameDefault sets it and also
     * copies it into speaker slot 8.
     */
    public static String playerName = "";
    /**
     * Seven player stats, each kept within 0–999 by addStat. Stat 6 pays for shop items, stat 5
     * drops by 10 on rest, and dialog pages and item effects change the others by name or by
     * index.
     */
    public static short[] baseStats = new short[7];
    /**
     * Displayed copy of baseStats; animateStats moves it toward the real values so the main menu
     * numbers count up or down after a change instead of jumping.
     */
    public static short[] totalStats = new short[7];
    /**
     * Owned items keyed by String.valueOf(item id). Each SaveEntry keeps its count in data[2], and
     * removal happens when a use or discard brings that count to zero or below.
     */
    public static Hashtable inventory = new Hashtable();
    /**
     * One item id per equipment slot, where the slot number equals the item's type 0–2; -1 marks
     * an empty slot.
     */
    public static short[] equippedItems = new short[3];
    /**
     * Sum of the 14 effect values of all equipped items, rebuilt by recalcEquipTotals. Entries 0–7
     * are affection bonuses and 8–13 stat bonuses; the bag shows 8–13.
     */
    public static short[] equippedEffects = new short[14];
    /**
     * Set when the date reaches a festival entry. The main menu draws a marker while it is set,
     * and opening the phone's message list clears it.
     */
    public static boolean cityEventFired = false;
    /**
     * Message ids stored as strings. A positive id counts as unread, and the phone replaces it
     * with its negative once the message is opened.
     */
    public static Vector messageQueue = new Vector(10);
    /**
     * Affection per girl, kept within 0–999 by addAffinity; booking odds, the gift scene and every
     * event condition read it.
     */
    public static short[] girlAffection = new short[Data.girlNames.length];
    /**
     * In-game date, moved forward one day at a time by advanceDay; reloadDate rebuilds it from
     * gameMillis after a save is loaded.
     */
    public static Date gameDate;
    /**
     * Calendar used to split gameDate into the cached year, month, day and weekday fields; a new
     * one is fetched on each date change.
     */
    public Calendar cal;
    /**
     * Cached day of the month of gameDate, 1-based.
     */
    private static int day;
    private static int year;
    /**
     * Cached weekday in Calendar numbering, where 1 is Sunday and 7 is Saturday; the weekend
     * checks test exactly these two values.
     */
    private static int weekDay;
    /**
     * Cached month, 1-based: Calendar's 0-based month plus one.
     */
    public static int month = 13;
    /**
     * One booking per girl: [girl id, or -1 when free; year; month; 1-based day; place index].
     * updatePhone fills a row, and tryTriggerEvent plays the date script on that day and frees the
     * row.
     */
    public static int[][] appointments = new int[Data.girlNames.length][5];
    private static Image numsImage;
    private static Image nums2Image;
    private static Image nums3Image;
    private static Image numsRedImage;
    private static Image numsBlueImage;
    private static Image timeBarImage;
    /**
     * Background images by scene index. clearSceneImages frees slots 1–11 but keeps slot 0, the
     * main menu background, so switching dialog backgrounds never drops it.
     */
    private static Image[] sceneImg = new Image[12];
    /**
     * Scratch rectangle [x, y, width, height] from UiLayout.getRect. Many draw methods overwrite
     * it, so it only holds the rectangle fetched just before.
     */
    public static short[] savedLayout = new short[4];
    public static MainCanvas instance;
    /**
     * Single list shared by dialog choices, bag, shop, contacts and messages. setSource chooses
     * what it lists, so each screen must point it at its own source before reading a selection.
     */
    public static ListMenu menuList = ListMenu.shared;
    /**
     * Set by hideNotify. While it is set, paint shows only the resume prompt and clears it itself
     * when mask 16384 is pressed.
     */
    public static boolean paused = false;
    /**
     * Main loop flag. Once cleared, paint draws nothing and run leaves its loop and destroys the
     * MIDlet.
     */
    public static boolean running = true;
    /**
     * Millisecond value of gameDate, refreshed on every date change; reloadDate rebuilds the date
     * from it after a load.
     */
    public static long gameMillis;
    /**
     * Number of days in the month shown by the calendar view, from setDaysInMonth.
     */
    public static int daysInMonth;
    /**
     * Year of the calendar view; calMonth, calDay and calWeekDay describe the rest of the view
     * independently of the game date.
     */
    public static int calYear;
    public static int calMonth;
    /**
     * Cursor day in the calendar view, 0-based, so day 1 is 0.
     */
    public static int calDay;
    /**
     * Weekday of the first day of the shown month, 1–7 in Calendar numbering. The weekday of
     * cursor day d is calWeekDay + d % 7, less 7 when above 7.
     */
    public static int calWeekDay;
    /**
     * Earliest bookable day, set by stepCalendar(true) to the first Saturday or Sunday after
     * today; limitDay is 0-based like calDay.
     */
    public static int limitYear;
    public static int limitMonth;
    public static int limitDay;
    /**
     * Markers for the shown month as rows [0-based day, event type, id], rebuilt by
     * rebuildCalendarCells after every cursor move.
     */
    public static int[][] calendarCells;
    /**
     * Calendar grid origin and cell size; drawCalendar replaces these starting values with layout
     * element 3/3 on every draw.
     */
    public static int cellX = 36;
    public static int cellWidth = 30;
    public static int cellHeight = 36;
    private static Image titleImage;
    public static Image soundPromptImage;
    /**
     * Intro animation; introFrame is its current frame set, moved on each time the set finishes
     * until sets 0–4 have played.
     */
    public static Animation introAnim;
    public static int introFrame = 0;
    public static UiPage[] splashPages = new UiPage[1];
    /**
     * Sprite pages of the intro, loaded together with splashPages; releaseAnim sets both to null
     * when the intro scene is left.
     */
    public static Animation[] sprites = new Animation[15];
    /**
     * Set to 100 by the loading thread once the layout pages are loaded; the loading screen waits
     * for it.
     */
    public static int loadProgress;
    /**
     * Percentage shown on the loading screen, climbing 2 per frame up to 100.
     */
    private static int loadDisplay;
    /**
     * Seven start menu entries. In scene 3, moveSelection never stops on entry 2 and drawStartMenu
     * never shows it.
     */
    public static String[] startMenuItems = new String[]{"\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f",
            "\u66f4\u591a\u6e38\u620f", "\u8bbe\u7f6e", "\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa"};
    /**
     * Four pause menu entries, acted on by handlePauseKey in this order.
     */
    public static final String[] pauseMenuItems = new String[]{"\u7ee7\u7eed\u6e38\u620f", "\u8bbe\u7f6e",
            "\u5e2e\u52a9", "\u8fd4\u56de\u4e3b\u83dc\u5355"};
    /**
     * Cursor shared by the start, pause, sound and main menus; moveSelection wraps it within the
     * count given by the caller.
     */
    public static int selection;
    /**
     * Shows the popup asking before a new game deletes an existing save; while set it takes all
     * start menu input.
     */
    private static boolean confirmNewGame;
    /**
     * Shows the no-save popup after continue is chosen without a save; only mask 8192 closes it.
     */
    private static boolean noSaveNotice;
    public static Image coverImage;
    /**
     * Promotional text wrapped to 210 px, drawn on the start menu before activation.
     */
    public static String[] promoLines;
    /**
     * Shows the popup asking before the pause menu returns to the start menu.
     */
    private static boolean confirmReturn = false;
    /**
     * Wrapped text lines shared by help, about and an opened phone message; the leave hooks and
     * the message close set it to null.
     */
    public static String[] textLines;
    /**
     * Number of help pages, computed by drawHelpPaging at 8 lines per page; helpPage is the page
     * shown.
     */
    private static int helpPageCount;
    private static int helpPage = 0;
    /**
     * Steps done by the game-load thread; scene 10 ends once both it and loadBar reach 100.
     */
    private static int loadStep;
    /**
     * Displayed game-load progress, climbing 2 per frame and capped at 100.
     */
    private static int loadBar;
    /**
     * Step size for animateStats, which grows while stats count; enterMainMenu resets it.
     */
    public static int statStep = 0;
    /**
     * Main menu cursor kept while another scene runs and restored by enterMainMenu.
     */
    public static int savedSelection = 0;
    /**
     * Dialog page kind: 0 or 1 for plain text, 2 for a choice list.
     */
    private static byte dialogMode = 0;
    /**
     * Background drawn behind the dialog; nextBackground holds a requested change that
     * updateDialog applies when the overlay transition finishes.
     */
    private static int currentBackground;
    private static int nextBackground;
    /**
     * Speaker index from a "#nn" code, or -1 for none; speakerExpression from "*nn" picks the
     * portrait frame.
     */
    private static int speakerId = -1;
    private static int speakerExpression = 0;
    /**
     * Raw script being played; each page ends with '|'.
     */
    private static String script;
    /**
     * Pages of the script, their count, and the page currently shown.
     */
    private static String[] scriptPages;
    private static int pageCount;
    /**
     * Text of the page being shown; a branch page replaces it with the option picked by choice.
     */
    private static String currentPage;
    private static int pageIndex;
    /**
     * Colour for the first screen of a page; lastColor carries the colour from where the previous
     * screen of text stopped.
     */
    private static int textColor;
    private static int lastColor;
    /**
     * Range of currentPage drawn on this screen. drawDialogText lowers textEnd to where the box
     * filled, and the next confirm continues from there.
     */
    private static int textStart;
    private static int textEnd;
    /**
     * Text or choice area of the dialog box, taken from layout page 2 in parsePage.
     */
    private static short[] textRect;
    /**
     * Index picked on the last choice page. A following branch page uses it to choose its option,
     * and startDialog resets it to 0.
     */
    public static int choice = 0;
    /**
     * Options of the current choice page, read by drawChoices through the shared list.
     */
    public static String[] choiceOptions;
    /**
     * True while parsing a page that begins with '&'; such a page holds options separated by '&'
     * and shows the one at index choice.
     */
    public static boolean branchMode = true;
    /**
     * Set when the picked branch option is "stop"; updateDialog then ends the dialog as if its
     * last page were done.
     */
    public static boolean branchStop = false;
    /**
     * True while a dialog started by showDialog runs. The mini-games, phone and gift scenes hand
     * their update and draw to the dialog while it is set.
     */
    public static boolean dialogActive = false;
    /**
     * Three distinct row indexes into Data.quizQuestions, one per round.
     */
    private static int[] quizQuestionIds = new int[3];
    private static int quizRound = 0;
    /**
     * Right answers so far in the quiz and paint games; the final script index is 3 plus this
     * count, so 0–3 right answers pick scripts 3–6.
     */
    private static int correctCount;
    /**
     * 0 for a right answer and 1 for a wrong one or a timeout; the result animation frame is 1
     * plus this value.
     */
    private static int resultType;
    /**
     * Quiz cursor triple, set vertical over three answers by enterQuiz.
     */
    private static byte[] quizCursor = new byte[3];
    /**
     * Marks that the mini-game or phone action has finished; the next time the embedded dialog
     * closes, the scene returns to the main menu.
     */
    private static boolean miniGameDone = false;
    /**
     * In the dress game, shows the card fronts after a pick; in the maze, stops the walker after a
     * failed step.
     */
    private static boolean revealed = false;
    /**
     * Frames spent in the current answer phase; drawTimeBar slides the bar by it against the limit
     * passed in.
     */
    public static int timer;
    /**
     * Eight colours that the paint grid and the palette are drawn from.
     */
    private static int[] paintColors = new int[]{16711680, 16776960, 65280, 65535, 255, 16711935, 10526880, 13609330};
    /**
     * Paint grid and palette origins; drawPaint replaces the starting values from layout page 14
     * on every draw.
     */
    private static int gridX = 64;
    private static int gridY = 32;
    private static int paletteX = 90;
    private static int paletteY = 240;
    /**
     * 4×4 grid of colours the player memorises.
     */
    private static int[][] paintGrid = new int[4][4];
    /**
     * Three cells to recall, each [row, column, shown colour]. The shown colour is a fixed fill
     * until the round passes and nextPaintRound copies in the real one.
     */
    private static int[][] targetCells = new int[3][3];
    /**
     * Index of the target cell being asked, capped at the last one.
     */
    private static int targetIndex;
    /**
     * Four distinct colours offered, one of them the asked cell's colour.
     */
    private static int[] paletteColors = new int[4];
    private static int paletteSelection;
    /**
     * Palette cursor triple, horizontal over four entries.
     */
    private static byte[] paletteCursor = new byte[3];
    /**
     * Card images: dressContents values 0 and 1 pick images 0 and 1, and image 2 is the back drawn
     * while cards are hidden.
     */
    private static Image[] dressImages;
    /**
     * Rounds played in the dress game; dressHits counts the rounds won. Three rounds end the game.
     */
    private static int dressRound;
    private static int dressHits;
    private static byte[] dressCursor = new byte[3];
    /**
     * Home positions of the four cards; cards return to them after each swap, and the picking
     * frame is drawn at them.
     */
    private static final int[][] dressSlots = new int[][]{{10, 100}, {100, 60}, {100, 150}, {190, 100}};
    /**
     * Positions where the cards are drawn, which differ from the homes only while two cards slide
     * past each other.
     */
    private static int[][] dressPositions = new int[4][2];
    /**
     * Card contents; resetDressRound puts 1 in exactly one slot and 0 in the rest.
     */
    private static byte[] dressContents = new byte[4];
    private static boolean shuffleDone = false;
    /**
     * Swaps left in the current shuffle, 15 per round.
     */
    private static int swapsLeft;
    /**
     * True while a swap animation runs; swapMovingX and swapMovingY clear separately as each axis
     * arrives.
     */
    private static boolean swapping = false;
    private static boolean swapMovingX = false;
    private static boolean swapMovingY = false;
    /**
     * The two slots being swapped and the per-frame pixel steps of the card that starts at
     * swapFrom; the other card moves by the negated steps.
     */
    private static int swapFrom;
    private static int swapTo;
    private static int swapStepX;
    private static int swapStepY;
    /**
     * Shot power, bouncing between 0 and 50 in steps of 2 while aiming.
     */
    public static int power;
    public static boolean powerFalling = false;
    /**
     * Screen y where the visible part of the power image begins.
     */
    public static int powerTop;
    /**
     * Layout element of the shot animation: 3 below the scoring band, 4 inside it, 5 above it.
     */
    private static int shotResult;
    public static Image powerImage;
    /**
     * Shots taken; shotHits counts the ones inside the band. Three shots end the game.
     */
    private static int shotCount = 0;
    private static int shotHits = 0;
    /**
     * Three distinct row indexes into Data.riddles; riddleRound and riddleHits work like their
     * quiz counterparts.
     */
    private static int[] riddleIds = new int[3];
    private static int riddleRound;
    private static int riddleHits;
    /**
     * Hint shown, 0–3, growing every 25 frames; the riddle text comes from column 4 plus this
     * level.
     */
    private static int hintLevel;
    private static byte[] riddleCursor = new byte[3];
    /**
     * Answer under the cursor in the quiz and riddle games.
     */
    private static int answerSelection;
    // 0 = wall, 6 = path, 8 = switch, 9 = goal, 1..4 = start facing that direction
    private static final byte[][][] mazeLevels = new byte[][][]{
            {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 6, 6, 8, 6, 8, 0, 0, 0},
                    {0, 0, 9, 6, 6, 6, 6, 0, 0, 0}, {0, 0, 8, 6, 8, 6, 8, 0, 0, 0}, {0, 0, 6, 6, 6, 6, 6, 0, 0, 0},
                    {0, 0, 6, 6, 3, 6, 6, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}},
            {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 9, 6, 8, 6, 8, 0, 0, 0}, {0, 0, 8, 6, 8, 6, 6, 0, 0, 0},
                    {0, 0, 8, 6, 8, 6, 8, 0, 0, 0}, {0, 0, 6, 6, 6, 6, 6, 0, 0, 0}, {0, 0, 6, 6, 3, 6, 6, 0, 0, 0},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}},
            {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 8, 8, 8, 6, 8, 0, 0, 0}, {0, 0, 6, 9, 6, 6, 6, 0, 0, 0},
                    {0, 0, 8, 6, 8, 6, 8, 0, 0, 0}, {0, 0, 6, 6, 6, 6, 6, 0, 0, 0}, {0, 0, 6, 6, 6, 6, 3, 0, 0, 0},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}},
            {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 8, 6, 6, 6, 8, 0, 0, 0}, {0, 0, 8, 8, 6, 6, 6, 0, 0, 0},
                    {0, 0, 6, 6, 9, 6, 8, 0, 0, 0}, {0, 0, 8, 8, 6, 6, 6, 0, 0, 0}, {0, 0, 8, 6, 6, 6, 4, 0, 0, 0},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}},
            {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 9, 6, 6, 6, 8, 0, 0, 0}, {0, 0, 6, 8, 6, 8, 6, 0, 0, 0},
                    {0, 0, 6, 8, 6, 6, 4, 0, 0, 0}, {0, 0, 6, 6, 6, 8, 8, 0, 0, 0}, {0, 0, 8, 6, 6, 6, 8, 0, 0, 0},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}},
            {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 8, 6, 8, 6, 6, 0, 0, 0}, {0, 0, 6, 6, 8, 6, 8, 0, 0, 0},
                    {0, 0, 6, 2, 6, 6, 8, 0, 0, 0}, {0, 0, 6, 6, 6, 6, 6, 0, 0, 0}, {0, 0, 9, 6, 6, 6, 8, 0, 0, 0},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}}};
    /**
     * Index of the level copied into maze, picked at random by setupMaze.
     */
    private static int mazeLevel;
    /**
     * Working copy of the level; setupMaze may negate switch tiles and the player flips them
     * during play.
     */
    private static byte[][] maze = new byte[10][10];
    /**
     * Walker direction: 1 moves down a row, 2 right a column, 3 up, 4 left. walkerRow and
     * walkerCol give its cell.
     */
    private static byte walkerDir = 3;
    private static int walkerRow = 7;
    private static int walkerCol = 4;
    /**
     * Pixel offset of the walker inside its current step; the step ends when an offset reaches one
     * tile width.
     */
    private static int walkerOffsetX = 0;
    private static int walkerOffsetY = 0;
    /**
     * Set by stepWalker when the walker enters the goal tile.
     */
    private static boolean mazeSolved = false;
    /**
     * Number of switch tiles in the level, counted by setupMaze.
     */
    private static byte switchCount = 0;
    /**
     * Row and column of each switch in row-major scan order, so neighbours in the list are
     * neighbours on screen.
     */
    private static int[][] switchCells;
    /**
     * Switch cursor triple; element 0 is the selected switch, mirrored in selectedSwitch.
     */
    private static byte[] switchCursor = new byte[3];
    private static byte selectedSwitch = 0;
    /**
     * Maze tile images, loaded by enterMaze and set to null by exitMaze.
     */
    public static Image startImage;
    public static Image endImage;
    public static Image pathImage;
    public static Image leftImage;
    public static Image rightImage;
    public static Image walkerImage;
    /**
     * Tile size in pixels; enterMaze replaces both with the path image's size.
     */
    public static int tileWidth = 16;
    public static int tileHeight = 16;
    /**
     * Phone menu cursor over three options; profileCursor moves across the girls.
     */
    private static byte[] phoneCursor = new byte[3];
    private static byte[] profileCursor = new byte[3];
    /**
     * Phone option under the cursor: 0 contacts, 1 messages, 2 profiles.
     */
    private static int phoneOption;
    /**
     * Phone sub-screen flags. updatePhone tests them in the order in call, choosing contact, empty
     * notice, reading messages, viewing profiles, and acts on the first that is set.
     */
    private static boolean choosingContact = false;
    private static boolean readingMessages = false;
    public static boolean emptyNotice = false;
    public static boolean messageOpen = false;
    private static boolean viewingProfiles = false;
    /**
     * Girl whose profile is shown.
     */
    private static int profileIndex;
    /**
     * True after a contact is picked; subState then steps through the call.
     */
    private static boolean inCall = false;
    /**
     * Contact picked from the list. Ids below the number of girls book a date; higher ids lead to
     * the info call.
     */
    private static int contactId;
    /**
     * Place picked for a date, 0–4, stored as the booking's last field.
     */
    private static int placeChoice;
    private static byte[] placeCursor = new byte[3];
    /**
     * Bag tab cursor over four tabs; bagTab mirrors it and picks list source 5 plus the tab.
     */
    private static byte[] bagCursor = new byte[3];
    private static int bagTab;
    /**
     * Popups asking before an item is equipped or used.
     */
    private static boolean confirmEquip;
    private static boolean confirmUse = false;
    /**
     * Shop tab cursor; shopTab mirrors it and picks list source 1 plus the tab.
     */
    private static byte[] shopCursor = new byte[3];
    private static int shopTab;
    private static boolean confirmBuy = false;
    private static boolean notEnoughMoney = false;
    /**
     * Set when a girl's calendar day is reached; enterMainMenu then opens the gift scene for
     * giftGirl.
     */
    public static boolean giftEventPending = false;
    public static int giftGirl;
    /**
     * Gift items (type 4) offered in the gift scene; giftChoice is the index picked among them.
     */
    public static Vector giftItems;
    public static int giftChoice;
    /**
     * Set when tryTriggerEvent has loaded a script that should play the next time the main menu is
     * entered.
     */
    public static boolean eventPending = false;
    /**
     * Set once one of story events 1–9 plays. While set, those events stay blocked and entering
     * the main menu leads to the start menu; enterGameLoad clears it.
     */
    public static boolean weekEventFired = false;
    /**
     * Switches the gplus prompt screens in paint, keyPressed and updateQuitConfirm; loadSettings
     * sets it to false.
     */
    public static boolean gplusEnabled = false;
    /**
     * While set in scene 0 with gplus enabled, paint builds the prompt once and then draws nothing
     * itself.
     */
    public static boolean gplusShowing = false;
    public static GplusPrompt gplusPrompt;
    /**
     * Shows the gplus exit prompt after quitting; keyPressed then ends the game.
     */
    public static boolean gplusExitPrompt = false;
    public static String moreGamesUrl;
    public static String gplusUrl;
    public static boolean gplusNoSound = false;
    /**
     * Paid activation state, read from and written to its own record store. Before it is set, the
     * start menu only offers activation or quitting.
     */
    public static boolean activated = false;
    /**
     * Set by the start menu; run calls activateGame at the start of the next frame.
     */
    public static boolean activationPending = false;

    /**
     * Order matters: app properties are read first through CMIDlet.instance, instance is set
     * before anything that uses it, settings, resources and the sound bank follow with music off,
     * then scene 0, the layout and the activation flag. The frame thread is started last so its
     * first frame sees all of this.
     */
    public MainCanvas() {
        loadSettings();
        instance = this;
        new Settings();
        Loader.init();
        Music.enabled = false;
        Music.load("/bin/Sound.bin", (byte) 1);
        setScene(0);
        new UiLayout();
        loadRecordStore();
        new Thread(this).start();
    }

    /**
     * Adds delta and clamps the result to 0–999. Example: 990 + 20 = 1010 is stored as 999, and 5
     * − 8 = −3 is stored as 0.
     */
    public static final void addStat(int index, int delta) {
        baseStats[index] += delta;
        if (baseStats[index] < 0) {
            baseStats[index] = 0;
            return;
        }
        if (baseStats[index] > 999) {
            baseStats[index] = 999;
        }
    }

    /**
     * Same clamping as addStat, for one girl's affection; equipment, dialog pages and penalties
     * all change affection through it.
     */
    public static final void addAffinity(int index, int delta) {
        girlAffection[index] += delta;
        if (girlAffection[index] < 0) {
            girlAffection[index] = 0;
            return;
        }
        if (girlAffection[index] > 999) {
            girlAffection[index] = 999;
        }
    }

    /**
     * True when the item's id sits in any of the three slots; the item's type is not compared,
     * only its id.
     */
    public final boolean isEquipped(SaveEntry item) {
        if (item.getId() != equippedItems[0] && item.getId() != equippedItems[1] && item.getId() != equippedItems[2]) {
            return false;
        }
        return true;
    }

    /**
     * Rebuilds equippedEffects from scratch: every entry is zeroed, then each equipped item's
     * effects are added. Each non-empty slot must name an id still in inventory, because the
     * lookup result is used without a check.
     */
    public final void recalcEquipTotals() {
        for (int i = 0; i < equippedEffects.length; i++) {
            equippedEffects[i] = 0;
        }
        for (int i = 0; i < equippedItems.length; i++) {
            if (equippedItems[i] != -1) {
                SaveEntry item = (SaveEntry) inventory.get(String.valueOf(equippedItems[i]));
                short[] effects = item.getEffects();
                for (int e = 0; e < equippedEffects.length; e++) {
                    equippedEffects[e] += effects[e];
                }
            }
        }
    }

    /**
     * Queues a message by id as a string. The phone shows it as unread while the stored id is
     * positive. The method always reports success.
     */
    public final boolean addMessage(int id) {
        messageQueue.addElement(String.valueOf(id));
        return true;
    }

    /**
     * Merges by SaveEntry.isSame: a matching entry gets one more in its count, capped at 999.
     * Otherwise the passed object itself goes into inventory under its id, so later changes to
     * that object show in the inventory.
     */
    public final boolean addItem(SaveEntry item) {
        Enumeration keys = inventory.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            SaveEntry stored = (SaveEntry) inventory.get(key);
            if (SaveEntry.isSame(stored, item)) {
                stored.data[2]++;
                if (stored.data[2] > 999) {
                    stored.data[2] = 999;
                }
                return true;
            }
        }
        // A new entry's count is whatever data[2] the object already held, plus one.
        item.data[2]++;
        inventory.put(String.valueOf(item.getId()), item);
        System.out.println("\u589e\u52a0\u7269\u54c1\uff1a " + item.getName());
        return true;
    }

    /**
     * Null-safe form of equipItem(int); a null item is refused with false.
     */
    public final boolean equipItem(SaveEntry item) {
        if (item == null) {
            return false;
        }
        return equipItem(item.getId());
    }

    /**
     * Equips by id: the item's type 0–2 picks the slot, so only those three types can be equipped
     * and the id must be in inventory. Every non-zero effect is applied directly to affection or
     * stats, and the totals are rebuilt at the end.
     */
    public final boolean equipItem(int id) {
        SaveEntry item = (SaveEntry) inventory.get(String.valueOf(id));
        int slot = -1;
        switch (item.getType()) {
            case 0:
                slot = 0;
                break;
            case 1:
                slot = 1;
                break;
            case 2:
                slot = 2;
                break;
            default:
                break;
        }
        // An item already in the slot is unequipped first, so its bonuses come off before the new
        // ones go on.
        if (equippedItems[slot] != -1) {
            unequipItem(equippedItems[slot]);
        }
        equippedItems[slot] = (short) id;
        short[] effects = item.getEffects();
        // the first 8 effects are affection bonuses, the rest are stat bonuses
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] != 0) {
                // Example: effects[3] = 5 adds 5 to girl 3's affection, and effects[10] = 2 adds 2
                // to stat 2.
                if (i < 8) {
                    addAffinity(i, effects[i]);
                } else {
                    addStat(i - 8, effects[i]);
                }
            }
        }
        recalcEquipTotals();
        return true;
    }

    /**
     * Reverses equipItem: the slot is emptied and the same effects are applied with the opposite
     * sign. An id missing from inventory returns false and changes nothing.
     */
    public final boolean unequipItem(int id) {
        SaveEntry item;
        if ((item = (SaveEntry) inventory.get(String.valueOf(id))) == null) {
            return false;
        }
        int slot = -1;
        switch (item.getType()) {
            case 0:
                slot = 0;
                break;
            case 1:
                slot = 1;
                break;
            case 2:
                slot = 2;
                break;
            default:
                break;
        }
        equippedItems[slot] = -1;
        short[] effects = item.getEffects();
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] != 0) {
                if (i < 8) {
                    addAffinity(i, -effects[i]);
                } else {
                    addStat(i - 8, -effects[i]);
                }
            }
        }
        recalcEquipTotals();
        return true;
    }

    /**
     * Consumes one of a held item. Only stat effects apply, to stats 0–5, so using an item never
     * changes money (stat 6) or affection. The entry is dropped when its count reaches zero, and
     * the shared list is refreshed so the bag redraws without it. The id must be in inventory; a
     * count of zero returns false.
     */
    public final boolean useItem(int id) {
        SaveEntry item;
        if ((item = (SaveEntry) inventory.get(String.valueOf(id))).data[2] > 0) {
            item.data[2]--;
            short[] effects = item.getEffects();
            // baseStats.length − 1 is 6, so i runs 0–5 and reads effects 8–13.
            for (int i = 0; i < baseStats.length - 1; i++) {
                if (effects[i + 8] != 0) {
                    addStat(i, effects[i + 8]);
                }
            }
            if (item.data[2] <= 0) {
                inventory.remove(String.valueOf(id));
            }
            menuList.refresh();
            return true;
        }
        return false;
    }

    public final boolean useItem(SaveEntry item) {
        return useItem(item.getId());
    }

    /**
     * Lowers the count by count and removes the entry once nothing is left; the object keeps the
     * lowered count either way. A missing id is logged and returns false.
     */
    public final boolean discardItem(int id, int count) {
        SaveEntry item;
        if ((item = (SaveEntry) inventory.get(String.valueOf(id))) == null) {
            // id & 0xfff keeps the low 12 bits of the id for the log line.
            System.out.println("\u4e22\u5f03\u7684\u7269\u54c1\u4e0d\u5b58\u5728\uff0cid =  " + (id & 0xfff));
            return false;
        }
        int left;
        if ((left = item.data[2] - count) > 0) {
            item.data[2] = (short) left;
        } else {
            item.data[2] = (short) left;
            inventory.remove(String.valueOf(id));
        }
        return true;
    }

    /**
     * Convenience form that discards by the entry's id.
     */
    public final boolean discardItem(SaveEntry item, int count) {
        return discardItem(item.getId(), count);
    }

    /**
     * One frame: draw nothing when stopped, hand the screen to the gplus prompt when it is up,
     * show the pause screen, restart music if needed, then run the current scene's update and draw
     * it only if the update kept the same scene. A scene switch therefore leaves that frame
     * undrawn, and the new scene first draws on the next frame.
     */
    public final void paint(Graphics graphics) {
        if (!running) {
            return;
        }
        // The prompt is built once; while it exists, paint returns before drawing anything.
        if (gplusEnabled && scene == 0 && gplusShowing) {
            if (gplusPrompt != null) {
                return;
            }
            gplusPrompt = new GplusPrompt(CMIDlet.instance, CMIDlet.display, 240, 320, !gplusNoSound);
        }
        // Resuming is polled here rather than in keyPressed, so the pause screen depends on run
        // continuing to repaint.
        if (paused) {
            if (Input.isPressed(16384)) {
                Input.clear();
                paused = false;
            }
            fillScreen(graphics, 0);
            graphics.setFont(Resources.font);
            DrawUtil.drawOutlinedString(graphics, "\u63095\u952e\u6216\u4e2d\u95f4\u952e\u7ee7\u7eed  ", 120, 160, 17,
                    16777215, 9262607);
            return;
        }
        // Music is restarted only when nothing is playing. The exit prompt and the menus reached
        // from it stay silent.
        if (!paused && Music.enabled && scene != 11 && (prevScene != 11 || scene != 5 && scene != 4)
                && (scene != 7 || !gplusExitPrompt)
                && (Music.player == null || Music.player.getState() != Player.STARTED)) {
            Music.play(Music.currentTrack(), -1);
        }
        if (gplusEnabled) {
            if (gplusShowing) {
                return;
            }
            if (gplusExitPrompt) {
                GplusPrompt.paintPrompt(graphics, 240, 320, false, false);
                return;
            }
        }
        // Stored before the scene runs so code reached from the update can draw with it.
        gfx = graphics;
        // The overlay advances once per frame here; the main menu reads its state[2] to wait for a
        // transition.
        Overlay.state = Overlay.update();
        graphics.setFont(Resources.font);
        switch (scene) {
            // Scene 0 never lasts beyond its first frame: both paths move to scene 1.
            case 0:
                if (gplusEnabled) {
                    setScene(1);
                    return;
                }
                startPlay();
                if (scene == 0) {
                    drawTitleScreen(graphics);
                    return;
                }
                break;
            // With gplus enabled, the sound prompt is skipped: track 0 starts and the intro
            // follows.
            case 1:
                if (gplusEnabled) {
                    Music.play(0, -1);
                    setScene(2);
                    return;
                }
                handleIntroKey();
                if (scene == 1) {
                    drawIntro(graphics);
                    return;
                }
                break;
            case 2:
                updateAnimation();
                if (scene == 2) {
                    drawSkipScreen(graphics);
                    return;
                }
                break;
            case 3:
                updateStartMenu();
                if (scene == 3) {
                    drawStartMenu(graphics);
                    return;
                }
                break;
            case 4:
                updateSoundMenu();
                if (scene == 4) {
                    drawSoundMenu(graphics);
                    return;
                }
                break;
            case 5:
                updateHelpMenu();
                if (scene == 5) {
                    drawHelpMenu(graphics);
                    return;
                }
                break;
            case 6:
                updateAbout();
                if (scene == 6) {
                    drawAbout(graphics);
                    return;
                }
                break;
            case 7:
                updateQuitConfirm();
                if (scene == 7) {
                    drawQuitConfirm(graphics);
                    return;
                }
                break;
            case 8:
                // Scene 8 has no update or draw, so nothing is painted while it is current.
                if (scene == 8) {
                    return;
                }
                break;
            case 9:
                updateMainMenu();
                if (scene == 9) {
                    drawMainMenu(graphics);
                    return;
                }
                break;
            case 10:
                updateGameLoad();
                if (scene == 10) {
                    drawGameLoad(graphics);
                    return;
                }
                break;
            case 11:
                updateExitPrompt();
                if (scene == 11) {
                    drawExitPrompt(graphics);
                    return;
                }
                break;
            case 12:
                updateDialog(false, false);
                if (scene == 12) {
                    drawDialog(graphics, false, false);
                    return;
                }
                break;
            case 13:
                updateQuiz();
                if (scene == 13) {
                    drawQuiz(graphics);
                    return;
                }
                break;
            case 14:
                updatePaint();
                if (scene == 14) {
                    drawPaint(graphics);
                    return;
                }
                break;
            case 15:
                updateDress();
                if (scene == 15) {
                    drawDress(graphics);
                    return;
                }
                break;
            case 16:
                updateShoot();
                if (scene == 16) {
                    drawShoot(graphics);
                    return;
                }
                break;
            case 17:
                updateRiddle();
                if (scene == 17) {
                    drawRiddle(graphics);
                    return;
                }
                break;
            case 18:
                updateMaze();
                if (scene == 18) {
                    drawMaze(graphics);
                    return;
                }
                break;
            case 19:
                updateCalendar();
                if (scene == 19) {
                    drawCalendarScreen(graphics);
                    return;
                }
                break;
            case 20:
                updatePhone();
                if (scene == 20) {
                    drawPhone(graphics);
                    return;
                }
                break;
            case 21:
                updateBag();
                if (scene == 21) {
                    drawBag(graphics);
                    return;
                }
                break;
            case 22:
                updateShop();
                if (scene == 22) {
                    drawShop(graphics);
                    return;
                }
                break;
            case 23:
                updateRest();
                if (scene == 23) {
                    drawRest(graphics);
                    return;
                }
                break;
            case 24:
                updateBlank();
                if (scene == 24) {
                    drawBlank(graphics);
                    return;
                }
                break;
            // Unlike the other cases, the gift scene falls out of the switch after drawing, which
            // ends the frame just the same.
            case 25:
                updateGiftEvent();
                if (scene == 25) {
                    drawGiftEvent(graphics);
                }
                break;
            case 26:
                updateLoadingScreen();
                if (scene == 26) {
                    drawLoadingScreen(graphics);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called when the canvas is hidden. Music stops; in the main menu the game moves to the pause
     * menu instead of the pause screen, the pause menu itself is left as it is, and every other
     * scene sets paused.
     */
    public final void hideNotify() {
        if (Music.enabled && Music.player != null && Music.player.getState() == Player.STARTED) {
            Music.stop();
        }
        if (scene == 9) {
            setScene(11);
            return;
        }
        if (scene == 11) {
            return;
        }
        paused = true;
    }

    /**
     * Nothing happens here: after being shown again, the pause screen waits for a key in paint.
     */
    public final void showNotify() {}

    /**
     * Adds the mapped key bits to the held-key state. While the gplus exit prompt is up, the first
     * group of raw key codes or mask 16384 opens gplusUrl and stops the game, and the second group
     * just stops it.
     */
    public final void keyPressed(int keyCode) {
        pressKeys(Input.mapKey(keyCode));
        if (paused) {
            return;
        }
        if (gplusEnabled && gplusExitPrompt) {
            // Input.update runs here so isPressed sees this press at once instead of at the next
            // frame.
            Input.update();
            if (keyCode == -6 || keyCode == -21 || keyCode == 21 || Input.isPressed(16384)) {
                openUrl(CMIDlet.instance, gplusUrl);
                running = false;
                return;
            }
            if (keyCode == -7 || keyCode == -22 || keyCode == 22) {
                running = false;
            }
        }
    }

    /**
     * Sets the given bits in the held-key state and passes the whole state to Input; releaseKeys
     * clears them, so a key counts as held from press to release.
     */
    public static final void pressKeys(int flags) {
        Input.keyState |= flags;
        Input.setState(Input.keyState);
    }

    public final void keyReleased(int keyCode) {
        releaseKeys(Input.mapKey(keyCode));
    }

    public static final void releaseKeys(int flags) {
        Input.keyState &= ~flags;
        Input.setState(Input.keyState);
    }

    /**
     * Frame loop at about 80 ms per frame, roughly 12 frames a second. A pending purchase runs
     * first and blocks the loop until billing returns. Then input is sampled, the frame painted,
     * and serviceRepaints waits for paint to finish, so each scene update runs once per frame. The
     * time left is spent yielding.
     */
    public final void run() {
        while (running) {
            if (activationPending) {
                activateGame();
            }
            long frameEnd = System.currentTimeMillis() + 80L;
            Input.update();
            repaint();
            serviceRepaints();
            while (frameEnd > System.currentTimeMillis()) {
                Thread.yield();
            }
        }
        // Reached once running is cleared; the MIDlet is destroyed from this thread.
        if (!running) {
            CMIDlet.instance.destroyApp(true);
        }
    }

    /**
     * Switches scenes in a fixed order: remember the old scene, reset sceneTicks and subState, run
     * the old scene's leave hook, set scene, run the new scene's enter hook. Because the reset
     * comes first, values an enter hook sets survive. An enter hook may call setScene again; that
     * nested call then runs the leave hook of the scene just entered.
     */
    public static final void setScene(int target) {
        prevScene = scene;
        sceneTicks = 0;
        subState = 0;
        // Leave hooks free images and text. Those of the mini-games, bag, shop and rest also call
        // skipToWeekend, so leaving them spends in-game days and saves. Example: leaving the shop
        // on weekDay 4 advances three days to weekDay 7.
        switch (prevScene) {
            case 0:
                clearTitleImage();
                break;
            case 1:
                clearIntroImage();
                break;
            case 2:
                releaseAnim();
                break;
            case 3:
                leaveStartMenu();
                break;
            case 5:
                leaveHelpMenu();
                break;
            case 6:
                leaveAbout();
                break;
            case 9:
                exitMainMenu();
                break;
            case 12:
                exitDialog();
                break;
            case 13:
                exitQuiz();
                break;
            case 14:
                exitPaint();
                break;
            case 15:
                exitDress();
                break;
            case 16:
                exitShoot();
                break;
            case 17:
                exitRiddle();
                break;
            case 18:
                exitMaze();
                break;
            case 21:
                exitBag();
                break;
            case 22:
                exitShop();
                break;
            case 23:
                exitRest();
                break;
            case 25:
                exitGiftEvent();
                break;
            default:
                break;
        }
        scene = target;
        // Enter hooks load what the new scene needs; scenes 0, 7, 8, 23 and 24 need nothing.
        switch (target) {
            case 0:
                return;
            case 1:
                loadIntroImage();
                return;
            case 2:
                initAnim();
                return;
            case 3:
                enterStartMenu();
                return;
            case 4:
                enterSoundMenu();
                return;
            case 5:
                enterHelpMenu();
                return;
            case 6:
                enterAbout();
                return;
            case 7:
                return;
            case 8:
                return;
            case 9:
                enterMainMenu();
                return;
            case 10:
                enterGameLoad();
                return;
            case 11:
                enterExitPrompt();
                return;
            case 12:
                startDialog();
                return;
            case 13:
                enterQuiz();
                return;
            case 14:
                enterPaint();
                return;
            case 15:
                enterDress();
                return;
            case 16:
                enterShoot();
                return;
            case 17:
                enterRiddle();
                return;
            case 18:
                enterMaze();
                return;
            case 19:
                enterCalendar();
                return;
            case 20:
                enterPhone();
                return;
            case 21:
                enterBag();
                return;
            case 22:
                enterShop();
                return;
            case 23:
                return;
            case 24:
                return;
            case 25:
                enterGiftEvent();
                break;
            case 26:
                startLoading();
                return;
            default:
                break;
        }
    }

    /**
     * A non-null left or right label decides whether the left or right soft-key graphic of layout
     * page 13 is drawn. The clip is reset to the full 240×320 screen first so a previous clip
     * cannot cut the graphics.
     */
    public static final void drawSoftKeys(Graphics graphics, String left, String right, int color, int outline) {
        graphics.setClip(0, 0, 240, 320);
        if (left != null) {
            UiLayout.drawElement(graphics, 13, 1, -1);
        }
        if (right != null) {
            UiLayout.drawElement(graphics, 13, 2, -1);
        }
    }

    /**
     * The clip is reset before filling, so the whole 240×320 screen is covered whatever clip an
     * earlier draw left.
     */
    public static final void fillScreen(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.setClip(0, 0, 240, 320);
        graphics.fillRect(0, 0, 240, 320);
    }

    /**
     * Draws a number from a digit strip: for each digit the clip is set to one glyph cell and the
     * strip drawn shifted left by that digit's offset, so only that digit shows. Small glyphs are
     * 8×7 px and large ones 14×16 px. Nothing is drawn until numsImage has been loaded by
     * enterGameLoad.
     */
    public static final void drawDateDigits(Graphics graphics, int value, int x, int y, int mode, Image image) {
        int[] smallOffsets = {0, 8, 16, 24, 32, 40, 48, 56, 64, 72};
        int[] bigOffsets = {0, 14, 28, 42, 56, 70, 84, 98, 112, 126};
        // Digit split. Example: value 123 gives thousands 0, hundreds 1, tens 2 and ones 3.
        int thousands = value / 1000;
        int hundreds = value % 1000 / 100;
        int tens = value % 1000 % 100 / 10;
        int ones = value % 10000 % 1000 % 100 % 10;
        if (numsImage != null) {
            // Mode 1 draws the ones digit, mode 2 tens and ones, mode 3 three large digits, mode 4
            // four small digits from nums2Image whatever image is passed. Mode 3 drops the
            // thousands, so 1234 would show as 234; stats stay within 999 and fit.
            switch (mode) {
                case 1:
                    graphics.setClip(x, y, 8, 7);
                    graphics.drawImage(image, x - smallOffsets[ones], y, 20);
                    return;
                case 2:
                    graphics.setClip(x, y, 8, 7);
                    graphics.drawImage(image, x - smallOffsets[tens], y, 20);
                    graphics.setClip(x + 8, y, 8, 7);
                    graphics.drawImage(image, x - smallOffsets[ones] + 8, y, 20);
                    return;
                case 3:
                    graphics.setClip(x, y, 14, 16);
                    // Example for mode 3 with value 123: the strip is drawn at x − 14, x + 14 − 28
                    // and x + 28 − 42, placing glyphs 1, 2 and 3 in the three clipped cells.
                    graphics.drawImage(image, x - bigOffsets[hundreds], y, 20);
                    graphics.setClip(x + 14, y, 14, 16);
                    graphics.drawImage(image, x - bigOffsets[tens] + 14, y, 20);
                    graphics.setClip(x + 28, y, 14, 16);
                    graphics.drawImage(image, x - bigOffsets[ones] + 28, y, 20);
                    return;
                case 4:
                    graphics.setClip(x, y, 8, 7);
                    graphics.drawImage(nums2Image, x - smallOffsets[thousands], y, 20);
                    graphics.setClip(x + 8, y, 8, 7);
                    graphics.drawImage(nums2Image, x - smallOffsets[hundreds] + 8, y, 20);
                    graphics.setClip(x + 16, y, 8, 7);
                    graphics.drawImage(nums2Image, x - smallOffsets[tens] + 16, y, 20);
                    graphics.setClip(x + 24, y, 8, 7);
                    graphics.drawImage(nums2Image, x - smallOffsets[ones] + 24, y, 20);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Moves gameDate one day (86,400,000 ms) ahead, reads the year, month, day and weekday back
     * through a fresh Calendar, and then checks the new day for a festival.
     */
    public final void advanceDay() {
        gameMillis = gameDate.getTime();
        gameDate.setTime(gameMillis + 86400000L);
        cal = Calendar.getInstance();
        cal.setTime(gameDate);
        gameMillis = gameDate.getTime();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DAY_OF_MONTH);
        weekDay = cal.get(Calendar.DAY_OF_WEEK);
        checkFestival();
    }

    /**
     * Builds today's date in the form used by Settings.festivalDates (year, month and day without
     * zero padding, each followed by its fixed character) and queues message i for the first
     * matching entry. Entry 0 is never compared, so message ids queued here start at 1.
     */
    public final void checkFestival() {
        String date = year + "\u5e74" + month + "\u6708" + day + "\u65e5";
        for (int i = 1; i < Settings.festivalDates.length; i++) {
            if (date.equals(Settings.festivalDates[i])) {
                cityEventFired = true;
                addMessage(i);
                return;
            }
        }
    }

    /**
     * On a weekday, advances day by day up to Saturday (weekDay 7); on a weekend, advances one
     * day. It stops early when the new day is a gift day or an event triggers, setting the
     * matching pending flag for enterMainMenu, and saves slot 1 of "LoveD" in every case.
     */
    private static void skipToWeekend() {
        if (weekDay != 7 && weekDay != 1) {
            // Example: weekDay 3 gives 4 steps, reaching weekDay 7.
            int days = 7 - weekDay;
            for (int i = 0; i < days; i++) {
                instance.advanceDay();
                if (checkGiftDay()) {
                    giftEventPending = true;
                    break;
                }
                if (tryTriggerEvent()) {
                    eventPending = true;
                    break;
                }
            }
        } else {
            instance.advanceDay();
            if (checkGiftDay()) {
                giftEventPending = true;
            } else if (tryTriggerEvent()) {
                eventPending = true;
            }
        }
        SaveStore.save("LoveD", 1);
    }

    /**
     * Puts the calendar view on today and derives the weekday of the first of the month. Example:
     * day 10 on weekDay 6 gives calDay 9 and calWeekDay 6 − 9 % 7 = 4.
     */
    public static final void stepCalendar(boolean weekendOnly) {
        calYear = year;
        calMonth = month;
        calDay = day - 1;
        calWeekDay = weekDay - calDay % 7;
        if (calWeekDay <= 0) {
            calWeekDay += 7;
        }
        setDaysInMonth(month);
        rebuildCalendarCells();
        boolean found = false;
        // the limit for bookings is the next weekend day
        while (weekendOnly && !found) {
            // Walks forward one day at a time, wrapping into the next month. The cursor is left on
            // the first Saturday or Sunday after today, which also becomes the limit. Example:
            // today is day 1 on weekDay 4; calDay 1 gives weekday 5, 2 gives 6 and 3 gives 7, so
            // limitDay is 3, the 4th.
            calDay++;
            if (calDay >= daysInMonth) {
                calDay -= daysInMonth;
                calMonth++;
                if (calMonth >= 13) {
                    calMonth -= 12;
                    calYear++;
                }
                // The next month starts daysInMonth % 7 weekdays later, using the old month's
                // length since setDaysInMonth switches only afterwards. Example: a 30-day month
                // starting on 4 makes the next one start on 6.
                calWeekDay += daysInMonth % 7;
                if (calWeekDay > 7) {
                    calWeekDay -= 7;
                }
                setDaysInMonth(calMonth);
            }
            int dayOfWeek;
            if ((dayOfWeek = calWeekDay + calDay % 7) > 7) {
                dayOfWeek -= 7;
            }
            if (dayOfWeek != 1 && dayOfWeek != 7) {
                continue;
            }
            limitYear = calYear;
            limitMonth = calMonth;
            limitDay = calDay;
            found = true;
        }
    }

    /**
     * True when the limit date is on or before the given date; moveCalendarCursor in weekend mode
     * undoes any step for which it is false, keeping the cursor on or after the limit.
     */
    public static final boolean isBeforeDate(int y, int m, int d) {
        if (limitYear < y) {
            return true;
        }
        if (limitYear == y) {
            if (limitMonth < m) {
                return true;
            }
            if (limitMonth == m && limitDay <= d) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lengths for 1-based months; February always counts 28 days, with no leap-year rule.
     */
    public static final void setDaysInMonth(int m) {
        if (m == 2) {
            daysInMonth = 28;
            return;
        }
        if (m != 1 && m != 3 && m != 5 && m != 7 && m != 8 && m != 10 && m != 12) {
            daysInMonth = 30;
            return;
        }
        daysInMonth = 31;
    }

    /**
     * Masks 4 and 8 move the cursor one day back or forward, masks 1 and 2 one week. Crossing a
     * month boundary moves calMonth and calYear and shifts calWeekDay by the length of the month
     * crossed. In weekend mode, a step before the limit is undone, and a day step that lands on a
     * weekday repeats itself, since the same key still reads as pressed, until it reaches a
     * Saturday or Sunday. Markers are rebuilt at the end.
     */
    public static final void moveCalendarCursor(boolean weekendOnly) {
        if (Input.isPressed(4)) {
            calDay--;
            // The limit check runs before the month wrap, so a step to day −1 is undone only when
            // the limit lies in the shown month.
            if (weekendOnly && !isBeforeDate(calYear, calMonth, calDay)) {
                calDay++;
            }
            if (calDay < 0) {
                calMonth--;
                if (calMonth <= 0) {
                    calMonth += 12;
                    calYear--;
                }
                setDaysInMonth(calMonth);
                // Going back, setDaysInMonth has already switched to the earlier month, whose
                // length is the one crossed. Example: a month starting on 6 after a 30-day month
                // puts the earlier month's start at 4.
                calWeekDay -= daysInMonth % 7;
                if (calWeekDay <= 0) {
                    calWeekDay += 7;
                }
                // The negative index counts back from the month's end: −1 becomes daysInMonth − 1,
                // the last day, and a week step from day index 2 (−5) becomes daysInMonth − 5.
                calDay = daysInMonth + calDay;
            }
            if (weekendOnly) {
                int dayOfWeek;
                if ((dayOfWeek = calWeekDay + calDay % 7) > 7) {
                    dayOfWeek -= 7;
                }
                if (dayOfWeek != 1 && dayOfWeek != 7) {
                    moveCalendarCursor(true);
                }
            }
        } else if (Input.isPressed(8)) {
            calDay++;
            if (weekendOnly && !isBeforeDate(calYear, calMonth, calDay)) {
                calDay--;
            }
            if (calDay >= daysInMonth) {
                calDay -= daysInMonth;
                calMonth++;
                if (calMonth >= 13) {
                    calMonth -= 12;
                    calYear++;
                }
                calWeekDay += daysInMonth % 7;
                if (calWeekDay > 7) {
                    calWeekDay -= 7;
                }
                setDaysInMonth(calMonth);
            }
            if (weekendOnly) {
                int dayOfWeek;
                if ((dayOfWeek = calWeekDay + calDay % 7) > 7) {
                    dayOfWeek -= 7;
                }
                if (dayOfWeek != 1 && dayOfWeek != 7) {
                    moveCalendarCursor(true);
                }
            }
        } else if (Input.isPressed(1)) {
            // Week steps keep the weekday, so in weekend mode they need no repeat to land on a
            // weekend.
            calDay -= 7;
            if (weekendOnly && !isBeforeDate(calYear, calMonth, calDay)) {
                calDay += 7;
            }
            if (calDay < 0) {
                calMonth--;
                if (calMonth <= 0) {
                    calMonth += 12;
                    calYear--;
                }
                setDaysInMonth(calMonth);
                calWeekDay -= daysInMonth % 7;
                if (calWeekDay <= 0) {
                    calWeekDay += 7;
                }
                calDay = daysInMonth + calDay;
            }
        } else if (Input.isPressed(2)) {
            calDay += 7;
            if (weekendOnly && !isBeforeDate(calYear, calMonth, calDay)) {
                calDay -= 7;
            }
            if (calDay >= daysInMonth) {
                calDay -= daysInMonth;
                calMonth++;
                if (calMonth >= 13) {
                    calMonth -= 12;
                    calYear++;
                }
                calWeekDay += daysInMonth % 7;
                if (calWeekDay > 7) {
                    calWeekDay -= 7;
                }
                setDaysInMonth(calMonth);
            }
        }
        rebuildCalendarCells();
    }

    /**
     * Gathers markers for the shown month into a Vector of strings, three per marker, then copies
     * them into an int table. Bookings become type 4 with the girl id; Data.calendarEvents
     * entries, whose strings start with yyyyMMdd, keep their type and index. Type 1 entries belong
     * to girl index / 3 and are listed only once her info is unlocked.
     */
    public static final void rebuildCalendarCells() {
        calendarCells = null;
        Vector cells = new Vector();
        for (int i = 0; i < appointments.length; i++) {
            if (appointments[i][0] != -1 && isCalendarMonth(appointments[i][1], appointments[i][2])) {
                // Booking days are stored 1-based, while markers are 0-based like calDay.
                cells.addElement(String.valueOf(appointments[i][3] - 1));
                cells.addElement(String.valueOf(4));
                cells.addElement(String.valueOf(appointments[i][0]));
            }
        }
        for (int type = 0; type < Data.calendarEvents.length; type++) {
            for (int id = 0; id < Data.calendarEvents[type].length; id++) {
                if (type != 1 || Settings.girlInfoUnlocked[id / 3]) {
                    int eventYear = Integer.parseInt(Data.calendarEvents[type][id].substring(0, 4));
                    int eventMonth = Integer.parseInt(Data.calendarEvents[type][id].substring(4, 6));
                    int eventDay = Integer.parseInt(Data.calendarEvents[type][id].substring(6, 8));
                    if (isCalendarMonth(eventYear, eventMonth)) {
                        cells.addElement(String.valueOf(eventDay - 1));
                        cells.addElement(String.valueOf(type));
                        cells.addElement(String.valueOf(id));
                    }
                }
            }
        }
        calendarCells = new int[cells.size() / 3][3];
        for (int i = 0; i < calendarCells.length; i++) {
            calendarCells[i][0] = Integer.parseInt((String) cells.elementAt(i * 3));
            calendarCells[i][1] = Integer.parseInt((String) cells.elementAt(i * 3 + 1));
            calendarCells[i][2] = Integer.parseInt((String) cells.elementAt(i * 3 + 2));
        }
    }

    /**
     * Draws the month header, the year and each day in a 7-column grid that starts at column
     * calWeekDay − 1, with the cursor frame, an event icon and, for the cursor day, the event's
     * label. When several markers share a day, the last one found is drawn.
     */
    public static final void drawCalendar(Graphics graphics) {
        UiLayout.drawElement(graphics, 3, 1, calMonth - 1);
        savedLayout = UiLayout.getRect(3, 5);
        DrawUtil.drawNumberString(graphics, numsImage, calYear + " ",
                savedLayout);
        savedLayout = UiLayout.getRect(3, 3);
        cellX = savedLayout[0];
        cellWidth = savedLayout[2];
        cellHeight = savedLayout[3];
        int offset = calWeekDay - 1;
        int rowY = savedLayout[1];
        int column = 0;
        for (int dayIndex = 0; dayIndex < daysInMonth; dayIndex++) {
            boolean hasEvent = false;
            int eventType = 0;
            int eventId = 0;
            for (int c = 0; c < calendarCells.length; c++) {
                if (calendarCells[c][0] == dayIndex) {
                    hasEvent = true;
                    eventType = calendarCells[c][1];
                    eventId = calendarCells[c][2];
                }
            }
            Image digits = nums2Image;
            // weekend days use the alternate digit strip
            if (dayIndex % 7 == 7 - offset || dayIndex % 7 == 7 - offset - 1 || dayIndex % 7 == 0 && offset == 0) {
                digits = nums3Image;
            }
            int digitMode;
            // Days from the 10th on (index 9 and up) use two digits.
            if (dayIndex >= 9 && dayIndex < daysInMonth) {
                digitMode = 2;
            } else {
                digitMode = 1;
            }
            // First row: day index d sits in column offset + d. Example: offset 3 puts days 1–4 in
            // columns 3–6.
            if (dayIndex < 7 - offset) {
                drawDateDigits(graphics, dayIndex + 1, cellX + cellWidth * (offset + dayIndex), rowY, digitMode, digits);
                if (dayIndex == calDay) {
                    UiLayout.drawElementAt(graphics, 3, 2, new short[]{(short) (cellX + cellWidth * (offset + dayIndex)),
                            (short) rowY, (short) cellWidth, (short) cellHeight}, -1);
                }
                if (hasEvent) {
                    UiLayout.drawAnimationInRect(graphics, (short) 3, (short) 4,
                            new short[]{(short) (cellX + cellWidth * (offset + dayIndex)), (short) rowY,
                                    (short) cellWidth, (short) cellHeight}, 0, eventType);
                    if (dayIndex == calDay) {
                        String label;
                        // Type 1 labels are prefixed with the name of girl id / 3.
                        if (eventType == 1) {
                            label = Data.girlNames[eventId / 3] + Data.eventLabels[eventType];
                        } else {
                            label = Data.eventLabels[eventType];
                        }
                        UiLayout.drawText(graphics, label, 3, 4, 17, 6684672, 16777215);
                    }
                }
            } else {
                // Later rows: a new row starts whenever day index + offset is a multiple of 7, and
                // column runs 0–6 from there. Example with offset 3: day index 4 starts the second
                // row at column 0.
                if ((dayIndex + offset) % 7 == 0) {
                    rowY += cellHeight;
                }
                drawDateDigits(graphics, dayIndex + 1, cellX + cellWidth * column, rowY, digitMode, digits);
                if (dayIndex == calDay) {
                    UiLayout.drawElementAt(graphics, 3, 2, new short[]{(short) (cellX + cellWidth * column),
                            (short) rowY, (short) cellWidth, (short) cellHeight}, -1);
                }
                if (hasEvent) {
                    UiLayout.drawAnimationInRect(graphics, (short) 3, (short) 4,
                            new short[]{(short) (cellX + cellWidth * column), (short) rowY, (short) cellWidth,
                                    (short) cellHeight}, 0, eventType);
                    if (dayIndex == calDay) {
                        String label;
                        if (eventType == 1) {
                            label = Data.girlNames[eventId / 3] + Data.eventLabels[eventType];
                        } else {
                            label = Data.eventLabels[eventType];
                        }
                        UiLayout.drawText(graphics, label, 3, 4, 17, 6684672, 16777215);
                    }
                }
                if (++column > 6) {
                    column = 0;
                }
            }
        }
    }

    /**
     * True when the given year and 1-based month are the ones the calendar view shows.
     */
    private static boolean isCalendarMonth(int y, int m) {
        if (calYear == y && calMonth == m) {
            return true;
        }
        return false;
    }

    /**
     * Starting state of a new game. The stats are fixed and copied into totalStats so the main
     * menu does not count up on entry; the start date and its year, month, day and weekday fields
     * are set directly rather than through Calendar. Bookings, equipment, met, story and chapter
     * flags are cleared, girl 0's info is unlocked, and the inventory and messages are emptied. It
     * calls through instance, so the canvas must already exist.
     */
    private static void resetGameState() {
        baseStats[0] = 10;
        baseStats[1] = 15;
        baseStats[2] = 10;
        baseStats[3] = 5;
        baseStats[4] = 5;
        baseStats[5] = 0;
        baseStats[6] = 50;
        System.arraycopy(baseStats, 0, totalStats, 0, totalStats.length);
        gameDate = new Date(1283312343882L);
        gameMillis = gameDate.getTime();
        year = 2010;
        month = 9;
        day = 1;
        weekDay = 4;
        for (int i = 0; i < appointments.length; i++) {
            appointments[i][0] = -1;
        }
        for (int i = 0; i < equippedItems.length; i++) {
            equippedItems[i] = -1;
        }
        instance.recalcEquipTotals();
        for (int i = 0; i < Settings.girlMet.length; i++) {
            Settings.girlMet[i] = false;
        }
        for (int i = 0; i < Settings.storyEventDone.length; i++) {
            Settings.storyEventDone[i] = false;
        }
        for (int i = 0; i < Settings.chapterEventDone.length; i++) {
            Settings.chapterEventDone[i] = false;
        }
        for (int i = 0; i < Settings.girlInfoUnlocked.length; i++) {
            if (i == 0) {
                Settings.girlInfoUnlocked[i] = true;
            } else {
                Settings.girlInfoUnlocked[i] = false;
            }
        }
        inventory.clear();
        messageQueue.removeAllElements();
    }

    /**
     * Called after SaveStore.load has restored gameMillis: rebuilds gameDate and its cached
     * fields, clears story events 1–9 so the weekly events can play again, and rebuilds equipment
     * totals from the loaded slots.
     */
    private void reloadDate() {
        gameDate = new Date(gameMillis);
        cal = Calendar.getInstance();
        cal.setTime(gameDate);
        gameMillis = gameDate.getTime();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DAY_OF_MONTH);
        weekDay = cal.get(Calendar.DAY_OF_WEEK);
        for (int i = 1; i <= 9; i++) {
            Settings.storyEventDone[i] = false;
        }
        instance.recalcEquipTotals();
    }

    private static void clearTitleImage() {
        titleImage = null;
    }

    /**
     * Counts the tick and moves straight on to the sound prompt.
     */
    private static void startPlay() {
        sceneTicks++;
        setScene(1);
    }

    private static void drawTitleScreen(Graphics graphics) {
        fillScreen(graphics, 16777215);
        if (titleImage != null) {
            graphics.drawImage(titleImage, 120, 160, 3);
        }
    }

    /**
     * Loads the image asking whether to play with sound; clearIntroImage drops it.
     */
    private static void loadIntroImage() {
        soundPromptImage = DrawUtil.loadImage("needSound");
    }

    private static void clearIntroImage() {
        soundPromptImage = null;
    }

    /**
     * Mask 20480 turns music on and starts track 0; mask 8192 leaves it off. Either way the prompt
     * image is dropped and the intro animation begins.
     */
    private static void handleIntroKey() {
        if (Input.isPressed(20480)) {
            soundPromptImage = null;
            Music.enabled = true;
            Music.play(0, -1);
            setScene(2);
            return;
        }
        if (Input.isPressed(8192)) {
            soundPromptImage = null;
            Music.enabled = false;
            setScene(2);
        }
    }

    private static void drawIntro(Graphics graphics) {
        fillScreen(graphics, 0);
        graphics.drawImage(soundPromptImage, 120, 160, 3);
    }

    /**
     * Loads page 0 of /bin/res.bin into splashPages and its sprites into sprites, then builds the
     * intro animation centred on the 240×320 screen.
     */
    private static void initAnim() {
        UiPage.load("/bin/res.bin", new int[]{0}, splashPages, sprites);
        introAnim = new Animation(splashPages[0], 120, 160, 0);
        introAnim.setFlags(8);
    }

    private static void releaseAnim() {
        splashPages = null;
        sprites = null;
        introAnim = null;
    }

    /**
     * When the animation sets flag 4, the next frame set starts with an overlay transition; once
     * sets 0–4 have played, or when mask 8192 is pressed, the loading scene follows.
     */
    private static void updateAnimation() {
        if (introAnim.hasFlag(4)) {
            introFrame++;
            if (introFrame < 5) {
                Overlay.startTransition((byte) 0, 0, 2000);
                introAnim.setFrameSet(introFrame);
            } else {
                setScene(26);
            }
        }
        if (Input.isPressed(8192)) {
            setScene(26);
        }
    }

    /**
     * Binds the intro sprites before painting, advances the animation one step per drawn frame,
     * and draws the skip label at the bottom right.
     */
    private static void drawSkipScreen(Graphics graphics) {
        fillScreen(graphics, 0);
        UiPage.bind(sprites);
        introAnim.paint(graphics);
        introAnim.advance();
        Overlay.draw(graphics);
        DrawUtil.drawOutlinedString(graphics, "\u8df3\u8fc7", 240, 320 - Resources.lineHeight, 24, 16711680, 16777215);
    }

    /**
     * Resets both progress values before the thread starts, so the loading screen cannot finish on
     * values from an earlier visit.
     */
    private static void startLoading() {
        loadProgress = 0;
        loadDisplay = 0;
        startLoadingThread();
    }

    /**
     * Loads layout pages 0–14 and binds their animations off the frame thread; the loop body runs
     * once and sets loadProgress to 100. If loading throws, the trace is printed and loadProgress
     * stays below 100, so the loading scene does not move on.
     */
    private static void startLoadingThread() {
        new Thread() {
            public final void run() {
                try {
                    while (MainCanvas.loadProgress < 100) {
                        UiLayout.init(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14});
                        UiPage.bind(UiLayout.animations);
                        MainCanvas.loadProgress = 100;
                    }
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            }
        }.start();
    }

    /**
     * The shown percentage rises 2 per frame, so the screen lasts at least 50 frames, about 4 s;
     * the start menu follows only when the thread has finished too.
     */
    private static void updateLoadingScreen() {
        loadDisplay += 2;
        if (loadDisplay > 100) {
            loadDisplay = 100;
        }
        if (loadDisplay >= 100 && loadProgress >= 100) {
            setScene(3);
        }
    }

    private static void drawLoadingScreen(Graphics graphics) {
        fillScreen(graphics, 0);
        graphics.setFont(Resources.font);
        DrawUtil.drawOutlinedString(graphics, "\u8f7d\u5165\u4e2d " + loadDisplay + "%", 120, 290, 33, 16764672,
                9262607);
    }

    /**
     * Wrapping cursor over count entries: axis 0 uses masks 4 and 8, axis 1 uses masks 1 and 2.
     * Returns true when the cursor moved. Example with count 7: from 0, a step back gives 6.
     */
    public static final boolean moveSelection(int count, int axis) {
        switch (axis) {
            case 0:
                if (Input.isPressed(4)) {
                    selection = selection == 0 ? count - 1 : --selection;
                    return true;
                }
                if (Input.isPressed(8)) {
                    selection = selection == count - 1 ? 0 : ++selection;
                    return true;
                }
                break;
            case 1:
                // the start menu skips entry 2
                if (Input.isPressed(1)) {
                    selection = selection == 0 ? count - 1 : --selection;
                    // Example: at 3 a step up lands on 2 and is moved on to 1; at 1 a step down
                    // lands on 2 and is moved on to 3.
                    if (scene == 3 && selection == 2) {
                        selection--;
                    }
                    return true;
                }
                if (Input.isPressed(2)) {
                    selection = selection == count - 1 ? 0 : ++selection;
                    if (scene == 3 && selection == 2) {
                        selection++;
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Fixed default name; copying it into speaker slot 8 lets "#08" pages show the player as the
     * speaker.
     */
    public static final void setPlayerNameDefault() {
        playerName = "\u5bd2\u9756";
        Data.speakerNames[8] = playerName;
    }

    /**
     * Acts on a start menu entry when mask 20480 is pressed and reports whether it was. New game
     * asks first when a save exists; continue loads slot 1 and rebuilds the date, or shows the
     * no-save notice; entry 2 opens moreGamesUrl, which also stops the game through openUrl; the
     * rest open sound, help, about and the quit prompt.
     */
    public static final boolean handleMenuKey(int item) {
        if (Input.isPressed(20480)) {
            switch (item) {
                case 0:
                    if (SaveStore.exists()) {
                        confirmNewGame = true;
                        break;
                    }
                    setPlayerNameDefault();
                    resetGameState();
                    setScene(10);
                    break;
                case 1:
                    if (SaveStore.exists()) {
                        SaveStore.load("LoveD", 1);
                        instance.reloadDate();
                        setScene(10);
                        break;
                    }
                    noSaveNotice = true;
                    break;
                case 2:
                    openUrl(CMIDlet.instance, moreGamesUrl);
                    break;
                case 3:
                    setScene(4);
                    break;
                case 4:
                    setScene(5);
                    break;
                case 5:
                    setScene(6);
                    break;
                case 6:
                    setScene(7);
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Pause menu actions on mask 20480: resume the main menu, open sound or help, or show the
     * popup asking before returning to the start menu.
     */
    public static final boolean handlePauseKey(int item) {
        if (Input.isPressed(20480)) {
            switch (item) {
                case 0:
                    setScene(9);
                    break;
                case 1:
                    setScene(4);
                    break;
                case 2:
                    setScene(5);
                    break;
                case 3:
                    confirmReturn = true;
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Frees dialog backgrounds (slot 0 stays), resets the cursor and popups, loads the cover image
     * and wraps the promotional text to 210 px.
     */
    private static void enterStartMenu() {
        clearSceneImages();
        confirmNewGame = false;
        SaveStore.exists();
        selection = 0;
        coverImage = DrawUtil.loadImage("fengmian");
        promoLines = DrawUtil.wrapText("\u6821\u56ed\u751f\u6d3b&\u5145\u6ee1\u65e0\u6570\u56de\u5fc6\uff01&\u7f8e\u5973\u6821\u82b1&\u662f\u5426\u4fee\u6210\u6b63\u679c\uff1f&8\u5143\u6c38\u4e45\u6fc0\u6d3b&\u5c3d\u5728\u604b\u7231\u7269\u8bed-\u6c34\u6676\u4e4b\u604b&\u5ba2\u670d\uff1a000-00000000-0000",
                Resources.font, 210);
    }

    private static void leaveStartMenu() {
        coverImage = null;
    }

    /**
     * Before activation only two keys act: mask 4096 requests the purchase, which run performs at
     * the start of the next frame, and mask 8192 hands control to the billing quit. After
     * activation a shown popup takes all input; otherwise the cursor moves vertically and
     * handleMenuKey acts on the entry.
     */
    private static void updateStartMenu() {
        if (!activated) {
            if (Input.isPressed(4096)) {
                activationPending = true;
                return;
            }
            if (Input.isPressed(8192)) {
                CMIDlet.billing.quit(CMIDlet.instance);
            }
            return;
        }
        // A confirmed new game deletes the save before resetting state and loading.
        if (confirmNewGame) {
            if (Input.isPressed(20480)) {
                SaveStore.delete("LoveD");
                setPlayerNameDefault();
                resetGameState();
                setScene(10);
                return;
            }
            if (Input.isPressed(8192)) {
                confirmNewGame = false;
            }
            return;
        }
        if (noSaveNotice) {
            if (Input.isPressed(8192)) {
                noSaveNotice = false;
            }
            return;
        }
        if (!confirmNewGame && !noSaveNotice) {
            moveSelection(startMenuItems.length, 1);
            handleMenuKey(selection);
        }
    }

    /**
     * Before activation: the cover, the promotional lines spaced by font height plus 3, and two
     * soft-key labels. After activation: a three-item carousel centred on the selection, with any
     * popup on top.
     */
    private static void drawStartMenu(Graphics graphics) {
        fillScreen(graphics, 14151421);
        graphics.drawImage(coverImage, 0, 0, 20);
        if (!activated) {
            graphics.setColor(16777215);
            if (promoLines != null) {
                for (int i = 0; i < promoLines.length; i++) {
                    DrawUtil.drawOutlinedString(graphics, promoLines[i], 120,
                            135 + i * (3 + graphics.getFont().getHeight()), 17, 65535, 0);
                }
            }
            DrawUtil.drawOutlinedString(graphics, "\u786e\u5b9a", 2, 318, 36, 65535, 0);
            DrawUtil.drawOutlinedString(graphics, "\u8fd4\u56de", 238, 318, 40, 65535, 0);
            return;
        }
        DrawUtil.drawOutlinedString(graphics, "\u5ba2\u670d\uff1a000-00000000-0000", 120, 180, 17, 65535, 0);
        // entry 2 is hidden, so the neighbours around it skip one slot
        if (selection + 1 == 2) {
            // Example with 7 entries: selection 1 shows 0, 1 and (1 + 7 + 1 + 1) % 7 = 3;
            // selection 3 shows (3 + 7 − 1 − 1) % 7 = 1, then 3 and 4.
            for (int offset = -1; offset <= 1; offset++) {
                int item;
                if (offset > 0) {
                    item = (selection + startMenuItems.length + offset + 1) % startMenuItems.length;
                } else {
                    item = (selection + startMenuItems.length + offset) % startMenuItems.length;
                }
                UiLayout.drawElement(graphics, 0, 3 + offset, item);
                if (offset == 0) {
                    UiLayout.drawAnimation(graphics, 0, 3);
                }
            }
        } else if (selection - 1 == 2) {
            for (int offset = -1; offset <= 1; offset++) {
                int item;
                if (offset < 0) {
                    item = (selection + startMenuItems.length + offset - 1) % startMenuItems.length;
                } else {
                    item = (selection + startMenuItems.length + offset) % startMenuItems.length;
                }
                UiLayout.drawElement(graphics, 0, 3 + offset, item);
                if (offset == 0) {
                    UiLayout.drawAnimation(graphics, 0, 3);
                }
            }
        } else {
            for (int offset = -1; offset <= 1; offset++) {
                UiLayout.drawElement(graphics, 0, 3 + offset,
                        (selection + startMenuItems.length + offset) % startMenuItems.length);
                if (offset == 0) {
                    UiLayout.drawAnimation(graphics, 0, 3);
                }
            }
        }
        drawSoftKeys(graphics, "\u786e\u5b9a", null, 16764672, 9262607);
        if (noSaveNotice) {
            DrawUtil.drawPopup(graphics, "\u6ca1 \u6709 \u5b58 \u6863", null, "\u8fd4\u56de", 16764672, 9262607);
        }
        if (confirmNewGame) {
            DrawUtil.drawPopup(graphics, "\u65b0\u6e38\u620f\u5c06\u5220\u9664\u5b58\u6863!", "\u786e\u5b9a",
                    "\u53d6\u6d88", 16764672, 9262607);
        }
    }

    /**
     * Scene 11 is the pause menu; entering it stops music and resets its cursor and the return
     * popup.
     */
    private static void enterExitPrompt() {
        Music.stop();
        selection = 0;
        confirmReturn = false;
    }

    /**
     * Without the popup, the cursor moves vertically and handlePauseKey acts on it. With the
     * popup, mask 20480 restarts track 0 and goes to the start menu, clearing input so the same
     * press does not act there as well; mask 8192 closes it.
     */
    private static void updateExitPrompt() {
        if (!confirmReturn) {
            moveSelection(pauseMenuItems.length, 1);
            handlePauseKey(selection);
            return;
        }
        if (Input.isPressed(20480)) {
            confirmReturn = false;
            Music.play(0, -1);
            setScene(3);
            Input.clear();
            return;
        }
        if (Input.isPressed(8192)) {
            confirmReturn = false;
        }
    }

    private static void drawExitPrompt(Graphics graphics) {
        fillScreen(graphics, 14151421);
        UiLayout.drawElement(graphics, 21, 1, -1);
        UiLayout.drawElement(graphics, 21, 2 + selection, -1);
        if (confirmReturn) {
            DrawUtil.drawPopup(graphics, "\u662f\u5426\u56de\u4e3b\u83dc\u5355\uff1f", "\u786e\u5b9a", "\u53d6\u6d88",
                    16764672, 9262607);
        }
        drawSoftKeys(graphics, "\u786e\u5b9a", null, 16764672, 9262607);
    }

    /**
     * The cursor starts on the current setting: 0 when music is enabled, 1 when not. Coming from
     * the pause menu, music is stopped.
     */
    private static void enterSoundMenu() {
        if (prevScene == 11) {
            Music.stop();
        }
        if (Music.enabled) {
            selection = 0;
            return;
        }
        selection = 1;
    }

    /**
     * Mask 20480 applies the choice and returns to the previous scene, whose enter hook then runs
     * again.
     */
    private static void updateSoundMenu() {
        moveSelection(Data.soundOptions.length, 0);
        if (Input.isPressed(20480)) {
            if (selection == 0) {
                Music.enabled = true;
                Music.play(Music.currentTrack(), -1);
            } else {
                Music.enabled = false;
                Music.stop();
            }
            setScene(prevScene);
        }
    }

    private static void drawSoundMenu(Graphics graphics) {
        fillScreen(graphics, 14151421);
        UiLayout.drawElement(graphics, 20, 1, -1);
        UiLayout.drawElement(graphics, 20, 2 + selection, -1);
        drawSoftKeys(graphics, "\u786e\u5b9a", null, 16764672, 9262607);
    }

    /**
     * Pages hold 8 lines and the count is (lines − 1) / 8 + 1, so 35 lines make 5 pages. An
     * out-of-range page is wrapped into range, the lines are drawn one under another, and arrows
     * mark pages before and after. updateHelpMenu relies on the count computed here.
     */
    private static void drawHelpPaging(Graphics graphics) {
        helpPageCount = (textLines.length - 1) / 8 + 1;
        if (helpPage >= helpPageCount || helpPage < 0) {
            helpPage = (helpPage + helpPageCount) % helpPageCount;
        }
        int first = helpPage * 8;
        for (int i = 0; i < 8 && first + i < textLines.length; i++) {
            DrawUtil.drawOutlinedString(graphics, textLines[first + i], 120, 65 + (Resources.lineHeight + 3) * i, 33, 0,
                    16777215);
        }
        if (helpPage != 0) {
            DrawUtil.drawOutlinedString(graphics, "<<", 105, 295, 17, 16764672, -1);
        }
        if (helpPage != helpPageCount - 1) {
            DrawUtil.drawOutlinedString(graphics, ">>", 135, 295, 17, 16764672, -1);
        }
    }

    /**
     * Wraps the help text once at 210 px; it is kept until leaveHelpMenu sets it to null.
     */
    private static void enterHelpMenu() {
        if (prevScene == 11) {
            Music.stop();
        }
        helpPage = 0;
        if (textLines == null) {
            textLines = DrawUtil.wrapText("\u5e2e\u52a9||\u83dc\u5355\u64cd\u4f5c:|\u65b9\u5411\u952e(2\u30014\u30016\u30018\u952e)\uff1a\u79fb\u52a8\u9009\u9879|\u5de6\u8f6f\u952e\uff1a\u786e\u5b9a|\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de|\u5bdd\u5ba4\u753b\u9762\u4e2d\uff1a|4\u952e(\u65b9\u5411\u5de6\u952e):\u5411\u5de6\u9009\u62e9|6\u952e(\u65b9\u5411\u53f3\u952e):\u5411\u53f3\u9009\u62e9|5\u952e\u6216\u4e2d\u95f4\u952e:\u786e\u5b9a|\u5de6\u8f6f\u952e:\u7cfb\u7edf\u83dc\u5355|\u7ea6\u4f1a\u753b\u9762\u4e2d:|2\u952e(\u65b9\u5411\u4e0a\u952e):\u5411\u4e0a\u9009\u62e9|8\u952e(\u65b9\u5411\u4e0b\u952e):\u5411\u4e0b\u9009\u62e9|5\u952e(\u4e2d\u95f4\u952e):\u786e\u5b9a|\u5c0f\u6e38\u620f[\u5b66\u529b\u95ee\u7b54]\uff1a|2\u952e(\u65b9\u5411\u4e0a\u952e):\u5411\u4e0a\u9009\u62e9|8\u952e(\u65b9\u5411\u4e0b\u952e):\u5411\u4e0b\u9009\u62e9|5\u952e(\u4e2d\u95f4\u952e):\u786e\u5b9a|\u5c0f\u6e38\u620f[\u6211\u7684\u753b\u677f]\uff1a|4\u952e(\u65b9\u5411\u5de6\u952e):\u5411\u5de6\u9009\u62e9|6\u952e(\u65b9\u5411\u53f3\u952e):\u5411\u53f3\u9009\u62e9|5\u952e(\u4e2d\u95f4\u952e):\u786e\u5b9a|\u5c0f\u6e38\u620f[\u5bfb\u627e\u8863\u7269]\uff1a|4\u952e(\u65b9\u5411\u5de6\u952e):\u5411\u5de6\u9009\u62e9|6\u952e(\u65b9\u5411\u53f3\u952e):\u5411\u53f3\u9009\u62e9|5\u952e(\u4e2d\u95f4\u952e):\u786e\u5b9a|\u5c0f\u6e38\u620f[\u6295\u7bee]|5\u952e\uff1a\u6295\u7bee|\u5c0f\u6e38\u620f[\u731c\u793c\u7269]\uff1a|2\u952e(\u65b9\u5411\u4e0a\u952e):\u5411\u4e0a\u9009\u62e9|8\u952e(\u65b9\u5411\u4e0b\u952e):\u5411\u4e0b\u9009\u62e9|5\u952e(\u4e2d\u95f4\u952e):\u786e\u5b9a",
                    Resources.font, 210);
        }
    }

    private static void leaveHelpMenu() {
        helpPage = 0;
        textLines = null;
    }

    /**
     * Mask 8192 returns to the previous scene; masks 8 and 4 turn pages within the count from the
     * last draw.
     */
    private static void updateHelpMenu() {
        if (Input.isPressed(8192)) {
            setScene(prevScene);
            return;
        }
        if (Input.isPressed(8)) {
            if (helpPage < helpPageCount - 1) {
                helpPage++;
                return;
            }
        } else if (Input.isPressed(4) && helpPage > 0) {
            helpPage--;
        }
    }

    private static void drawHelpMenu(Graphics graphics) {
        fillScreen(graphics, 14151421);
        UiLayout.drawElement(graphics, 18, 1, -1);
        drawHelpPaging(graphics);
        graphics.setFont(Resources.smallFont);
        drawSoftKeys(graphics, null, "\u8fd4\u56de", 16764672, 9262607);
    }

    /**
     * Wraps the about text at 230 px; leaveAbout sets it to null.
     */
    private static void enterAbout() {
        textLines = DrawUtil.wrapText("\u5ba2\u670d\uff1a000-00000000-0000", Resources.font, 230);
    }

    private static void leaveAbout() {
        textLines = null;
    }

    /**
     * sceneTicks rises 2 per frame and drawAbout moves the text up by twice that, 4 px per frame.
     */
    private static void updateAbout() {
        sceneTicks += 2;
        if (Input.isPressed(8192)) {
            setScene(prevScene);
        }
    }

    private static void drawAbout(Graphics graphics) {
        fillScreen(graphics, 14151421);
        UiLayout.drawElement(graphics, 19, 1, -1);
        savedLayout = UiLayout.getRect(19, 2);
        graphics.setClip(savedLayout[0], savedLayout[1], savedLayout[2], savedLayout[3]);
        if (textLines != null) {
            DrawUtil.drawLines(textLines, 120, 320 - sceneTicks * 2, 6684672, -1, 33);
        }
        // The scroll restarts once the text has moved 320 px plus 28 px per line. Example: 3 lines
        // restart when sceneTicks reaches 202, since 404 − 320 = 84.
        if (sceneTicks * 2 - 320 >= textLines.length * 28) {
            sceneTicks = 0;
        }
        drawSoftKeys(graphics, null, "\u8fd4\u56de", 16764672, 9262607);
    }

    /**
     * Mask 20480 stops and disables music, then either shows the gplus exit prompt or clears
     * running, which ends the frame loop; mask 8192 returns to the previous scene.
     */
    private static void updateQuitConfirm() {
        if (Input.isPressed(20480)) {
            Music.stop();
            Music.enabled = false;
            if (gplusEnabled) {
                gplusExitPrompt = true;
                return;
            }
            running = false;
            return;
        }
        if (Input.isPressed(8192)) {
            setScene(prevScene);
        }
    }

    private static void drawQuitConfirm(Graphics graphics) {
        fillScreen(graphics, 14151421);
        DrawUtil.drawOutlinedString(graphics, "\u662f\u5426\u9000\u51fa\u6e38\u620f?", 120, 160, 33, 16764672, 9262607);
        drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de", 16764672, 9262607);
    }

    /**
     * Resets the weekly-event flag and both progress counters, loads the digit strips once (they
     * are kept for later visits), loads the time bar image again and starts the loader thread.
     */
    private static void enterGameLoad() {
        savedSelection = 0;
        weekEventFired = false;
        loadBar = 0;
        loadStep = 0;
        if (numsImage == null) {
            numsImage = DrawUtil.loadImage("nums");
        }
        if (nums2Image == null) {
            nums2Image = DrawUtil.loadImage("nums2");
        }
        if (nums3Image == null) {
            nums3Image = DrawUtil.loadImage("nums3");
        }
        if (numsRedImage == null) {
            numsRedImage = DrawUtil.loadImage("numsRed");
        }
        if (numsBlueImage == null) {
            numsBlueImage = DrawUtil.loadImage("numsBlue");
        }
        timeBarImage = DrawUtil.loadImage("Time1");
        startImageLoader();
    }

    /**
     * Calls loadNextScene until getLoadProgress, which reads loadStep, reaches 100; each call
     * raises loadStep by one, so the loop makes 100 calls. An exception is printed and stops the
     * loop early, leaving the scene waiting.
     */
    private static void startImageLoader() {
        new Thread() {
            public final void run() {
                try {
                    while (MainCanvas.getLoadProgress() < 100) {
                        MainCanvas.loadNextScene();
                    }
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            }
        }.start();
    }

    /**
     * Loads background 0 on step 1 and advances the step counter.
     */
    private static int nextLoadStep() {
        if (loadStep == 1) {
            sceneImg[0] = DrawUtil.loadImage("scence0");
        }
        loadStep++;
        return loadStep;
    }

    /**
     * The bar moves 2 per frame. Once it and the loader are both at 100, track 1 plays and the
     * game opens with an event dialog if one triggers, otherwise with the main menu.
     */
    private static void updateGameLoad() {
        sceneTicks++;
        loadBar++;
        loadBar++;
        if (loadBar > 100) {
            loadBar = 100;
        }
        if (loadBar >= 100 && loadStep >= 100) {
            Music.play(1, -1);
            if (tryTriggerEvent()) {
                setScene(12);
                return;
            }
            setScene(9);
        }
    }

    private static void drawGameLoad(Graphics graphics) {
        fillScreen(graphics, 0);
        UiLayout.drawElement(graphics, 22, 1, -1);
    }

    /**
     * Frees every background except slot 0, so the main menu background stays loaded.
     */
    public static final void clearSceneImages() {
        for (int i = 1; i < sceneImg.length; i++) {
            sceneImg[i] = null;
        }
    }

    /**
     * Initialises a cursor triple: position 0, count entries, axis 0 horizontal or 1 vertical. The
     * count is cast to byte, so it must stay below 128.
     */
    public static final void setRange(byte[] cursor, int count, int axis) {
        cursor[0] = 0;
        cursor[1] = (byte) count;
        cursor[2] = (byte) axis;
    }

    /**
     * Puts the cursor back on its first entry and keeps its count and axis.
     */
    public static final void resetCursor(byte[] cursor) {
        cursor[0] = 0;
    }

    // cursor: [0] = position, [1] = item count, [2] = 0 for horizontal, 1 for vertical
    public static final int pollKeyCode(byte[] cursor) {
        // Returns −3 when nothing relevant was pressed. Mask 4 gives −7, 8 gives −6, 1 gives −4
        // and 2 gives −5 whatever the axis, but only the two masks along the axis move cursor[0],
        // wrapping at both ends. Mask 20480 gives −1 and 8192 or 32768 gives −2; they are checked
        // last, so they win over a direction in the same frame.
        int result = -3;
        if (cursor[2] == 0 && Input.isPressed(4) || cursor[2] == 1 && Input.isPressed(1)) {
            // Example with 4 entries: position 0 stepped back becomes 3, and position 3 stepped
            // forward becomes 0.
            cursor[0] = --cursor[0] < 0 ? (byte) (cursor[1] - 1) : cursor[0];
            if (cursor[2] == 0) {
                result = -7;
            }
            if (cursor[2] == 1) {
                result = -4;
            }
        }
        if (cursor[2] == 0 && Input.isPressed(8) || cursor[2] == 1 && Input.isPressed(2)) {
            cursor[0] = ++cursor[0] > cursor[1] - 1 ? (byte) 0 : cursor[0];
            if (cursor[2] == 0) {
                result = -6;
            }
            if (cursor[2] == 1) {
                result = -5;
            }
        }
        if (cursor[2] == 0 && Input.isPressed(1) || cursor[2] == 1 && Input.isPressed(4)) {
            if (cursor[2] == 0) {
                result = -4;
            }
            if (cursor[2] == 1) {
                result = -7;
            }
        }
        if (cursor[2] == 0 && Input.isPressed(2) || cursor[2] == 1 && Input.isPressed(8)) {
            if (cursor[2] == 0) {
                result = -5;
            }
            if (cursor[2] == 1) {
                result = -6;
            }
        }
        if (Input.isPressed(20480)) {
            result = -1;
        } else if (Input.isPressed(8192) || Input.isPressed(32768)) {
            result = -2;
        }
        return result;
    }

    /**
     * Maps main menu entries to scenes on mask 16384: 0–5 the six mini-games (quiz, paint, dress,
     * shoot, riddle, maze), 6 calendar, 7 phone, 8 bag, 9 shop, 10 rest and 11 the pause menu.
     */
    public static final boolean handleMainMenu(int item) {
        if (Input.isPressed(16384)) {
            switch (item) {
                case 0:
                    setScene(13);
                    break;
                case 1:
                    setScene(14);
                    break;
                case 2:
                    setScene(15);
                    break;
                case 3:
                    setScene(16);
                    break;
                case 4:
                    setScene(17);
                    break;
                case 5:
                    setScene(18);
                    break;
                case 6:
                    setScene(19);
                    break;
                case 7:
                    setScene(20);
                    break;
                case 8:
                    setScene(21);
                    break;
                case 9:
                    setScene(22);
                    break;
                case 10:
                    setScene(23);
                    break;
                case 11:
                    setScene(11);
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    // moves the displayed stats toward the real ones; true while still moving
    public static final boolean animateStats() {
        // Each changing stat moves by the current statStep, which then grows by one, and the
        // result is clamped at its target. Example with one stat going from 10 to 15: the frames
        // add 0, 1 and 2, reaching 13, then 3, clamped to 15. statStep is shared, so several
        // changing stats speed each other up.
        boolean changed = false;
        for (int i = 0; i < totalStats.length; i++) {
            if (totalStats[i] < baseStats[i]) {
                totalStats[i] += statStep;
                statStep++;
                if (totalStats[i] > baseStats[i]) {
                    totalStats[i] = baseStats[i];
                }
                changed = true;
            } else if (totalStats[i] > baseStats[i]) {
                totalStats[i] -= statStep;
                statStep++;
                if (totalStats[i] < baseStats[i]) {
                    totalStats[i] = baseStats[i];
                }
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Plays the current track, then redirects in priority order: a pending gift day opens the gift
     * scene, a pending event opens the dialog scene, and a played weekly story event leads to the
     * start menu. Only when none applies are the cursor restored and the entry transition started.
     */
    private static void enterMainMenu() {
        Music.play(Music.currentTrack(), -1);
        statStep = 0;
        Overlay.setMode(3);
        if (giftEventPending) {
            setScene(25);
            return;
        }
        if (eventPending) {
            setScene(12);
            return;
        }
        // weekEventFired is cleared only by enterGameLoad, so the main menu is not reached again
        // until the game is started or continued from the start menu.
        if (weekEventFired) {
            setScene(3);
            Input.clear();
            return;
        }
        selection = savedSelection;
        Overlay.showTransition((byte) 0);
    }

    /**
     * Keeps the cursor so enterMainMenu can restore it after another scene.
     */
    private static void exitMainMenu() {
        savedSelection = selection;
    }

    /**
     * Input waits while the overlay transition runs (state[2] above 0) and while stats are still
     * counting. Then mask 4096 opens the pause menu, masks 4 and 8 move the cursor, and mask 16384
     * opens the entry.
     */
    private static void updateMainMenu() {
        if (Overlay.state[2] > 0) {
            return;
        }
        if (animateStats()) {
            return;
        }
        if (Input.isPressed(4096)) {
            setScene(11);
            return;
        }
        moveSelection(Data.mainMenuItems.length, 0);
        handleMainMenu(selection);
    }

    private static void drawMainMenu(Graphics graphics) {
        fillScreen(graphics, 14151421);
        // Background 0 is loaded again here if anything freed it.
        if (sceneImg[0] == null) {
            clearSceneImages();
            sceneImg[0] = DrawUtil.loadImage("scence0");
        }
        if (sceneImg[0] != null) {
            graphics.drawImage(sceneImg[0], 120, 0, 17);
        }
        for (int i = 0; i <= 4; i++) {
            UiLayout.drawElement(graphics, 1, i, -1);
        }
        savedLayout = UiLayout.getRect(1, 19);
        // The date is drawn as year/month/day through the digit strip, and weekDay − 1 picks
        // weekday graphic 0–6.
        DrawUtil.drawNumberString(graphics, numsImage,
                year + "/" + month + "/" + day,
                savedLayout);
        UiLayout.drawElement(graphics, 1, 20, weekDay - 1);
        if (cityEventFired) {
            UiLayout.drawElement(graphics, 1, 5, -1);
        }
        // Stats 0–6 go to layout elements 7–13 as three large blue digits.
        for (int i = 7; i < 14; i++) {
            savedLayout = UiLayout.getRect(1, i);
            drawDateDigits(graphics, totalStats[i - 7], savedLayout[0], savedLayout[1], 3, numsBlueImage);
        }
        // Five carousel icons around the selection; the item index is taken modulo 11 and doubled
        // to pick the frame. Example: selection 0 shows items 9, 10, 0, 1 and 2, frames 18, 20, 0,
        // 2 and 4.
        for (int i = -2; i <= 2; i++) {
            UiLayout.drawAnimationOffset(graphics, (short) 1, (short) (16 + i), 0, (selection + 11 + i) % 11 << 1);
        }
        UiLayout.drawElement(graphics, 1, 21, -1);
        Overlay.draw(graphics);
    }

    private static void startDialog() {
        // "%08" stands for the player's name
        for (int i = 0; i < script.length(); i++) {
            if ('%' == script.charAt(i) && Integer.parseInt(script.substring(i + 1, i + 3)) == 8) {
                String before = script.substring(0, i);
                String after = script.substring(i + 3, script.length());
                script = before + playerName + after;
                break;
            }
        }
        // Resets the dialog state, splits the script into pages and parses page 0 with first set,
        // so its background is taken without a transition.
        Overlay.setMode(3);
        eventPending = false;
        choice = 0;
        dialogMode = 0;
        speakerId = -1;
        speakerExpression = 0;
        pageIndex = 0;
        pageCount = 0;
        // The page count is the number of '|' characters and text after the last '|' is dropped,
        // so every script must end with '|'; the scripts built in the phone and gift scenes append
        // one for this.
        for (int i = 0; i < script.length(); i++) {
            if ('|' == script.charAt(i)) {
                pageCount++;
            }
        }
        scriptPages = new String[pageCount];
        pageCount = 0;
        String page = "";
        for (int i = 0; i < script.length(); i++) {
            char ch = script.charAt(i);
            if ('|' == ch) {
                scriptPages[pageCount] = page;
                page = "";
                pageCount++;
            } else {
                page = page + ch;
            }
        }
        // The first page is taken whole; drawDialogText shortens textEnd if it does not fit in the
        // box.
        currentPage = scriptPages[0];
        textStart = 0;
        textEnd = currentPage.length();
        textColor = 10411;
        parsePage(currentPage, true);
    }

    // handles the control codes of one page: #speaker, $background, %effect, *expression, +/- stat changes, @ choices
    private static void parsePage(String page, boolean first) {
        // Each page starts with no speaker, expression or choice list; a '&' as first character
        // makes it a branch page.
        dialogMode = 0;
        speakerId = -1;
        speakerExpression = 0;
        branchMode = false;
        if (page.startsWith("&")) {
            branchMode = true;
        }
        Vector options = new Vector(5);
        String text = "";
        // Codes followed by two digits consume them with i += 2. In a branch page '#', '$' and '*'
        // stay in the text, so the picked option keeps its own codes when it is parsed again.
        for (int i = 0; i < page.length(); i++) {
            char ch;
            switch (ch = page.charAt(i)) {
                case '#':
                    if (branchMode) {
                        text = text + ch;
                        continue;
                    }
                    // Example: "#03" sets speaker 3.
                    speakerId = Integer.parseInt(page.substring(i + 1, i + 3));
                    i += 2;
                    continue;
                case '$':
                    if (branchMode) {
                        text = text + ch;
                        continue;
                    }
                    // A background change on a later page starts an overlay transition;
                    // updateDialog swaps the image when that transition ends.
                    nextBackground = Integer.parseInt(page.substring(i + 1, i + 3));
                    if (first) {
                        currentBackground = nextBackground;
                    }
                    if (nextBackground != currentBackground) {
                        Overlay.startTransition((byte) 1, 0, 200);
                    }
                    i += 2;
                    continue;
                case '%':
                    {
                        int effect;
                        // Example: "%01" to "%04" select overlay modes 0, 3, 2 and 1; other
                        // numbers change nothing.
                        if ((effect = Integer.parseInt(page.substring(i + 1, i + 3))) == 1) {
                            Overlay.setMode(0);
                        } else if (effect == 2) {
                            Overlay.setMode(3);
                        } else if (effect == 3) {
                            Overlay.setMode(2);
                        } else if (effect == 4) {
                            Overlay.setMode(1);
                        }
                        i += 2;
                        continue;
                    }
                case '&':
                    // Closes a branch option; the '&' that opens the page has nothing before it,
                    // so it adds nothing.
                    if (text != "") {
                        options.addElement(text);
                    }
                    text = "";
                    continue;
                case '*':
                    if (branchMode) {
                        text = text + ch;
                        continue;
                    }
                    speakerExpression = Integer.parseInt(page.substring(i + 1, i + 3));
                    i += 2;
                    continue;
                case '+':
                    {
                        // A sign inside a branch page changes nothing here; the picked option's
                        // change is applied when it is parsed on its own.
                        if (branchMode) {
                            break;
                        }
                        // The two characters before the sign name the stat and the two digits
                        // after it give the amount, applied when the page is parsed, that is when
                        // it is opened. Example: a stat name followed by "+05" adds 5. The sign
                        // and digits are not skipped, so they stay in the shown text.
                        String statName = page.substring(i - 2, i);
                        for (int s = 0; s < Data.statNames.length; s++) {
                            if (statName.equals(Data.statNames[s])) {
                                addStat(s, Integer.parseInt(page.substring(i + 1, i + 3)));
                                break;
                            }
                        }
                        // For the fixed affection label, the three characters ending three places
                        // before the sign are matched against the end of each girl's name, and
                        // that girl's affection changes by the same amount.
                        if (statName.equals("\u611f\u5ea6")) {
                            String girlName = page.substring(i - 6, i - 3);
                            for (int girl = 0; girl < Data.girlNames.length; girl++) {
                                if (girlName.endsWith(Data.girlNames[girl])) {
                                    addAffinity(girl, Integer.parseInt(page.substring(i + 1, i + 3)));
                                    break;
                                }
                            }
                        }
                        break;
                    }
                case '-':
                    {
                        if (branchMode) {
                            break;
                        }
                        String statName = page.substring(i - 2, i);
                        for (int s = 0; s < Data.statNames.length; s++) {
                            if (statName.equals(Data.statNames[s])) {
                                addStat(s, -Integer.parseInt(page.substring(i + 1, i + 3)));
                                break;
                            }
                        }
                        if (statName.equals("\u611f\u5ea6")) {
                            String girlName = page.substring(i - 6, i - 3);
                            for (int girl = 0; girl < Data.girlNames.length; girl++) {
                                if (girlName.endsWith(Data.girlNames[girl])) {
                                    addAffinity(girl, -Integer.parseInt(page.substring(i + 1, i + 3)));
                                    break;
                                }
                            }
                        }
                        break;
                    }
                // '@' makes this a choice page and discards the text before it, so only what
                // follows becomes options; '^' separates them. Example: "$00@A^B" gives the
                // options A and B.
                case '@':
                    text = "";
                    dialogMode = 2;
                    continue;
                case '^':
                    options.addElement(text);
                    text = "";
                    continue;
                default:
                    break;
            }
            text = text + ch;
            // The text gathered at the end of the page becomes the last option; it is added only
            // when the page ends on an ordinary character.
            if (i == page.length() - 1) {
                options.addElement(text);
            }
        }
        // Every page, a branch page that stops the dialog too, picks its text or choice area.
        textRect = UiLayout.getRect(2, dialogMode == 2 ? 10 : 5);
        branchStop = false;
        // A branch page shows the option at index choice and parses it as a normal page. Example:
        // with choice 1, "&X&Y&" shows Y. The option "stop" ends the dialog instead.
        if (branchMode) {
            currentPage = (String) options.elementAt(choice);
            textStart = 0;
            textEnd = currentPage.length();
            branchStop = false;
            if (currentPage.equals("stop")) {
                branchStop = true;
                return;
            }
            parsePage(currentPage, false);
            return;
        }
        int size;
        // The options are copied for drawChoices, and the shared list is pointed at source 0 so
        // its cursor moves over them.
        if ((size = options.size()) > 0 && dialogMode == 2) {
            choiceOptions = new String[size];
            for (int i = 0; i < size; i++) {
                choiceOptions[i] = (String) options.elementAt(i);
            }
            menuList.setSource(0, true);
        }
    }

    /**
     * Frees the page data. Unless a gift, an event or a weekly event is pending, a dialog that
     * ends on weekDay 3–6 advances the date toward weekDay 7 and saves; weekDay 2 and weekends
     * keep the date. Example: ending on weekDay 5 advances two days, stopping early on a gift day
     * or a new event.
     */
    private static void exitDialog() {
        scriptPages = null;
        currentPage = null;
        textRect = null;
        if (giftEventPending) {
            return;
        }
        if (eventPending) {
            return;
        }
        if (weekEventFired) {
            return;
        }
        if (weekDay != 7 && weekDay != 1) {
            if (weekDay == 2) {
                return;
            }
            int days = 7 - weekDay;
            for (int i = 0; i < days; i++) {
                instance.advanceDay();
                if (checkGiftDay()) {
                    giftEventPending = true;
                    break;
                }
                if (tryTriggerEvent()) {
                    eventPending = true;
                    break;
                }
            }
            SaveStore.save("LoveD", 1);
        }
    }

    /**
     * embedded is set by the mini-games: finishing the current page closes the dialog, so only the
     * first page of such scripts is shown. keepOpen, used by the phone and gift scenes, closes the
     * dialog after the last page instead of changing scene. Otherwise the last page is followed by
     * the next event's dialog if one triggers, or by the main menu.
     */
    private static void updateDialog(boolean embedded, boolean keepOpen) {
        switch (dialogMode) {
            case 0:
            case 1:
                if (Input.isPressed(16384)) {
                    Overlay.triggerEffect(0, 10);
                    if (textEnd == currentPage.length()) {
                        if (embedded) {
                            dialogActive = false;
                            Input.clear();
                            return;
                        }
                        pageIndex++;
                        if (pageIndex < pageCount) {
                            currentPage = scriptPages[pageIndex];
                            textStart = 0;
                            textEnd = currentPage.length();
                            textColor = 10411;
                            parsePage(currentPage, false);
                        } else {
                            if (keepOpen) {
                                dialogActive = false;
                                Input.clear();
                                return;
                            }
                            if (tryTriggerEvent()) {
                                setScene(12);
                            } else {
                                setScene(9);
                            }
                        }
                    } else {
                        // A confirm on a page that did not fit shows the rest from where drawing
                        // stopped, in the colour the text had reached.
                        textStart = textEnd;
                        textEnd = currentPage.length();
                        textColor = lastColor;
                    }
                    Input.clear();
                }
                break;
            case 2:
                {
                    // On a choice page, choice follows the list cursor every frame, so the next
                    // page sees the index that was under the cursor when mask 16384 was pressed.
                    menuList.update();
                    choice = menuList.getSelectedIndex();
                    if (Input.isPressed(16384)) {
                        Overlay.triggerEffect(0, 10);
                        pageIndex++;
                        if (pageIndex < pageCount) {
                            currentPage = scriptPages[pageIndex];
                            textStart = 0;
                            textEnd = currentPage.length();
                            textColor = 10411;
                            parsePage(currentPage, false);
                        } else {
                            if (keepOpen) {
                                dialogActive = false;
                                Input.clear();
                                return;
                            }
                            if (tryTriggerEvent()) {
                                setScene(12);
                            } else {
                                setScene(9);
                            }
                        }
                        Input.clear();
                    }
                    break;
                }
            default:
                break;
        }
        // A "stop" branch ends the dialog the same way as its last page would.
        if (branchStop) {
            branchStop = false;
            if (!embedded && !keepOpen) {
                if (tryTriggerEvent()) {
                    setScene(12);
                    return;
                }
                setScene(9);
                return;
            }
            dialogActive = false;
            Input.clear();
            return;
        }
        // When the overlay transition ends, a new one starts and a pending background change is
        // applied by freeing the other backgrounds and loading only the new one.
        if (Overlay.isTransitionDone()) {
            Overlay.startTransition((byte) 0, 0, 1000);
            if (nextBackground != currentBackground) {
                currentBackground = nextBackground;
                clearSceneImages();
                sceneImg[currentBackground] = DrawUtil.loadImage("scence" + currentBackground);
            }
        }
    }

    /**
     * A full-screen dialog draws its background first, loading it again if it was freed. Text
     * pages draw the box, the speaker name when the id has one, and a portrait only for ids below
     * the number of girls; choice pages draw the box and two rows of options.
     */
    private static void drawDialog(Graphics graphics, boolean embedded, boolean keepOpen) {
        if (!embedded) {
            fillScreen(graphics, 14151421);
            if (sceneImg[currentBackground] == null) {
                clearSceneImages();
                sceneImg[currentBackground] = DrawUtil.loadImage("scence" + currentBackground);
            }
            if (sceneImg[currentBackground] != null) {
                graphics.drawImage(sceneImg[currentBackground], 120, 0, 17);
            }
        }
        Overlay.draw(graphics);
        switch (dialogMode) {
            case 0:
            case 1:
                UiLayout.drawElement(graphics, 2, 1, -1);
                if (speakerId != -1 && speakerId < Data.speakerNames.length) {
                    UiLayout.drawElement(graphics, 2, 2, -1);
                    UiLayout.drawText(graphics, Data.speakerNames[speakerId], 2, 2, 17, 6684672, 16777215);
                }
                if (speakerId != -1 && speakerId < Data.girlNames.length) {
                    UiLayout.drawAnimationOffset(graphics, (short) 2, (short) 3, speakerId, speakerExpression);
                }
                drawDialogText(graphics, 2, -1, textRect, 16777215);
                return;
            case 2:
                UiLayout.drawElement(graphics, 2, 1, -1);
                drawChoices(graphics, 2, textRect, 3451647, -1);
                break;
            default:
                break;
        }
    }

    /**
     * Draws currentPage from textStart to textEnd character by character, skipping each marker
     * with its two digits so codes never show. A character that would pass the right edge starts a
     * new line lineHeight + 8 lower; once maxLines lines are full, textEnd is set to that position
     * so the next confirm continues there. The break only leaves the switch; the loop ends because
     * pos then passes textEnd.
     */
    public static final void drawDialogText(Graphics graphics, int maxLines, int highlightLine, short[] rect,
            int outlineColor) {
        int x = rect[0];
        int y = rect[1];
        int line = 0;
        // A highlightLine above 0 fills a bar behind that line before the text.
        if (highlightLine > 0) {
            graphics.setColor(16711680);
            graphics.fillRect(x, y + highlightLine * Resources.lineHeight, rect[2], Resources.lineHeight);
        }
        graphics.setColor(textColor);
        graphics.setFont(Resources.font);
        for (int pos = textStart; pos < textEnd; pos++) {
            char ch;
            switch (ch = currentPage.charAt(pos)) {
                case '#':
                    pos += 2;
                    break;
                case '$':
                    pos += 2;
                    break;
                case '%':
                    pos += 2;
                    break;
                case '*':
                    pos += 2;
                    break;
                default:
                    if (x + graphics.getFont().charWidth(ch) > rect[0] + rect[2]) {
                        line++;
                        x = rect[0];
                        y += Resources.lineHeight + 8;
                        if (line >= maxLines) {
                            textEnd = pos;
                            break;
                        }
                    }
                    lastColor = graphics.getColor();
                    // A non-negative outlineColor draws the character at one-pixel offsets in four
                    // directions first, giving an outline around it.
                    if (outlineColor >= 0) {
                        graphics.setColor(outlineColor);
                        graphics.drawChar(ch, x + 1, y, 20);
                        graphics.drawChar(ch, x - 1, y, 20);
                        graphics.drawChar(ch, x, y + 1, 20);
                        graphics.drawChar(ch, x, y - 1, 20);
                    }
                    graphics.setColor(lastColor);
                    graphics.drawChar(ch, x, y, 20);
                    x += graphics.getFont().charWidth(ch);
                    // Reaching the page's last character restores textEnd to the full length, so
                    // the whole page counts as shown.
                    if (pos == currentPage.length() - 1) {
                        textEnd = currentPage.length();
                    }
                    break;
            }
        }
        lastColor = graphics.getColor();
    }

    /**
     * Draws up to maxRows options from the list's top, the cursor row in the highlight colour,
     * with an up marker when the list is scrolled and a down marker when more options lie below
     * the cursor.
     */
    private static void drawChoices(Graphics graphics, int maxRows, short[] rect, int color, int outlineColor) {
        short x = rect[0];
        short y = rect[1];
        short width = rect[2];
        int rowHeight = Resources.lineHeight + 3;
        for (int i = 0; i < maxRows && i < menuList.size(); i++) {
            if (menuList.cursor == i) {
                DrawUtil.drawMenuItem(graphics, choiceOptions[menuList.top + i], x, y + rowHeight * i, width, rowHeight,
                        16711680, outlineColor, -1);
            } else {
                DrawUtil.drawMenuItem(graphics, choiceOptions[menuList.top + i], x, y + rowHeight * i, width, rowHeight,
                        color, outlineColor, i);
            }
        }
        if (menuList.top > 0) {
            UiLayout.drawElement(graphics, 2, 11, -1);
        }
        if (menuList.size() > maxRows && menuList.getSelectedIndex() < menuList.size() - 1) {
            UiLayout.drawElement(graphics, 2, 12, -1);
        }
    }

    /**
     * Starts a dialog over the calling scene: dialogActive is set before parsing, so the scene
     * hands over its update and draw from this frame on.
     */
    private static void showDialog(String text) {
        dialogActive = true;
        script = text;
        startDialog();
    }

    /**
     * Resets the quiz, sets a vertical cursor over three answers, picks three questions and starts
     * the intro animation that subState 0 waits for.
     */
    private static void enterQuiz() {
        timer = 0;
        miniGameDone = false;
        revealed = false;
        quizRound = 0;
        correctCount = 0;
        answerSelection = 0;
        setRange(quizCursor, 3, 1);
        // pick distinct questions
        for (int i = 0; i < quizQuestionIds.length; i++) {
            // A duplicate is stored and then replaced by a new pick for the same slot;
            // Data.quizQuestions must have at least three rows or this never ends.
            int picked = DrawUtil.randomRange(0, Data.quizQuestions.length - 1);
            boolean duplicate = false;
            for (int k = i - 1; k >= 0; k--) {
                if (quizQuestionIds[k] == picked) {
                    duplicate = true;
                }
            }
            quizQuestionIds[i] = picked;
            if (duplicate) {
                i--;
            }
        }
        UiLayout.stopAnimation(7, 12, 8, 0, 3);
    }

    private static void exitQuiz() {
        skipToWeekend();
    }

    /**
     * While the embedded dialog runs the quiz waits, and when the dialog closes after the final
     * result the main menu follows. Each round plays the round banner (frame 3 plus the round),
     * the ready animation, the answer phase and the result animation; after three rounds the
     * result script 3 plus right answers plays.
     */
    private static void updateQuiz() {
        if (dialogActive) {
            updateDialog(true, false);
            if (miniGameDone && !dialogActive) {
                setScene(9);
            }
            return;
        }
        switch (subState) {
            case 0:
                if (UiLayout.isAnimationOver(7, 12, 0, 3)) {
                    subState = 1;
                    showDialog(Settings.miniGameScripts[0][0]);
                    UiLayout.stopAnimation(7, 13, 8, 0, 3);
                    return;
                }
                break;
            case 1:
                if (UiLayout.isAnimationOver(7, 13, 0, 3 + quizRound)) {
                    subState = 2;
                    UiLayout.stopAnimation(7, 13, 8, 0, 0);
                    return;
                }
                break;
            case 2:
                if (UiLayout.isAnimationOver(7, 13, 0, 0)) {
                    subState = 3;
                    return;
                }
                break;
            case 3:
                {
                    int key = pollKeyCode(quizCursor);
                    answerSelection = quizCursor[0];
                    timer++;
                    // 150 frames (about 12 s) without an answer count as a wrong answer.
                    if (timer > 150) {
                        subState = 4;
                        resultType = 1;
                        UiLayout.stopAnimation(7, 13, 8, 0, 1 + resultType);
                        quizRound++;
                        resetCursor(quizCursor);
                        if (quizRound > quizQuestionIds.length - 1) {
                            subState = 5;
                            quizRound = quizQuestionIds.length - 1;
                        }
                        timer = 0;
                    }
                    if (key == -1) {
                        // Each question row holds answers 0–2, the question text at 3 and the
                        // right answer's index, as a string, at 4.
                        if (quizCursor[0] == Integer.parseInt(Data.quizQuestions[quizQuestionIds[quizRound]][4])) {
                            correctCount++;
                            subState = 4;
                            resultType = 0;
                            UiLayout.stopAnimation(7, 13, 8, 0, 1 + resultType);
                        } else {
                            subState = 4;
                            resultType = 1;
                            UiLayout.stopAnimation(7, 13, 8, 0, 1 + resultType);
                        }
                        quizRound++;
                        resetCursor(quizCursor);
                        // After the third answer quizRound stays on the last question and the
                        // final result follows.
                        if (quizRound > quizQuestionIds.length - 1) {
                            subState = 5;
                            quizRound = quizQuestionIds.length - 1;
                        }
                        timer = 0;
                    }
                    break;
                }
            case 4:
                if (UiLayout.isAnimationOver(7, 13, 0, 1 + resultType)) {
                    subState = 1;
                    UiLayout.stopAnimation(7, 13, 8, 0, 3 + quizRound);
                    return;
                }
                break;
            case 5:
                if (UiLayout.isAnimationOver(7, 13, 0, 1 + resultType)) {
                    showDialog(Settings.miniGameScripts[0][3 + correctCount]);
                    miniGameDone = true;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the stage that subState names; during the answer phase the cursor's answer is drawn
     * highlighted and the time bar runs against 150 frames.
     */
    private static void drawQuiz(Graphics graphics) {
        fillScreen(graphics, 14151421);
        graphics.setClip(0, 0, 240, 320);
        UiLayout.drawElement(graphics, 7, 1, -1);
        if (dialogActive) {
            drawDialog(graphics, true, false);
            return;
        }
        switch (subState) {
            case 0:
                UiLayout.drawAnimationInRect(graphics, (short) 7, (short) 12, UiLayout.getRect(7, 12), 0, 3);
                UiLayout.animating = true;
                break;
            case 1:
                UiLayout.drawAnimationInRect(graphics, (short) 7, (short) 13, UiLayout.getRect(7, 13), 0, 3 + quizRound);
                UiLayout.animating = true;
                break;
            case 2:
                UiLayout.drawAnimationInRect(graphics, (short) 7, (short) 13, UiLayout.getRect(7, 13), 0, 0);
                UiLayout.animating = true;
                break;
            case 3:
                UiLayout.drawScrollingText(graphics, Data.quizQuestions[quizQuestionIds[quizRound]][3], 7, 2, 20, 0,
                        16777215, quizRound);
                for (int i = 0; i < 3; i++) {
                    if (quizCursor[0] == i) {
                        UiLayout.drawElement(graphics, 7, 8 + i, -1);
                        UiLayout.drawScrollingText(graphics, Data.quizQuestions[quizQuestionIds[quizRound]][i], 7, 3 + i,
                                20, 16711680, 16777215, 15);
                    } else {
                        UiLayout.drawScrollingText(graphics, Data.quizQuestions[quizQuestionIds[quizRound]][i], 7, 3 + i,
                                20, 0, 16777215, i);
                    }
                }
                drawTimeBar(graphics, 150);
                break;
            case 4:
            case 5:
                UiLayout.drawAnimationInRect(graphics, (short) 7, (short) 13, UiLayout.getRect(7, 13), 0, 1 + resultType);
                UiLayout.animating = true;
                break;
            default:
                break;
        }
        UiLayout.drawScrollingText(graphics, Settings.miniGameTitles[0], 7, 7, 20, 0, 16777215, 10);
    }

    /**
     * Slides the bar image right inside its layout clip by timer × width / limit pixels. Example:
     * width 100, limit 150 and timer 75 give 75 × 100 × 10 / 150 / 10 = 50.
     */
    public static final void drawTimeBar(Graphics graphics, int limit) {
        UiLayout.drawElement(graphics, 7, 11, -1);
        savedLayout = UiLayout.getRect(7, 11);
        graphics.setClip(savedLayout[0], savedLayout[1], savedLayout[2], savedLayout[3]);
        int shift = timer * savedLayout[2] * 10 / limit / 10;
        graphics.drawImage(timeBarImage, savedLayout[0] + shift, savedLayout[1], 20);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Fills the 4×4 grid with random colours (repeats allowed), sets a horizontal cursor over four
     * palette entries and starts the intro animation.
     */
    private static void enterPaint() {
        timer = 0;
        resultType = 0;
        correctCount = 0;
        miniGameDone = false;
        revealed = false;
        targetIndex = 0;
        paletteSelection = 0;
        for (int row = 0; row < paintGrid.length; row++) {
            for (int col = 0; col < paintGrid[row].length; col++) {
                int picked = DrawUtil.randomRange(0, paintColors.length - 1);
                paintGrid[row][col] = paintColors[picked];
            }
        }
        setRange(paletteCursor, 4, 0);
        UiLayout.stopAnimation(7, 12, 8, 0, 0);
    }

    private static void exitPaint() {
        skipToWeekend();
    }

    private static void pickTargetCells() {
        // one target per distinct row
        for (int i = 0; i < targetCells.length; i++) {
            // A repeated row is stored and then replaced by a new pick for the same slot; three
            // targets always fit in four rows.
            int row = DrawUtil.randomRange(0, paintGrid.length - 1);
            boolean duplicate = false;
            for (int k = i - 1; k >= 0; k--) {
                if (targetCells[k][0] == row) {
                    duplicate = true;
                    break;
                }
            }
            int col = DrawUtil.randomRange(0, paintGrid[0].length - 1);
            targetCells[i][0] = row;
            targetCells[i][1] = col;
            // Until a target has been asked, its cell is covered with this fixed fill.
            targetCells[i][2] = 16777215;
            if (duplicate) {
                i--;
            }
        }
    }

    /**
     * After a round, the asked cell's real colour is copied into its cover, right or wrong, and
     * the next target becomes current. Then four distinct palette colours are picked, and if none
     * matches the asked cell a random slot takes its colour; since that colour was absent, this
     * cannot create a duplicate.
     */
    private static void nextPaintRound(boolean first) {
        if (!first) {
            targetCells[targetIndex][2] = paintGrid[targetCells[targetIndex][0]][targetCells[targetIndex][1]];
            targetIndex++;
            if (targetIndex > targetCells.length - 1) {
                targetIndex = targetCells.length - 1;
            }
        }
        for (int i = 0; i < paletteColors.length; i++) {
            int picked = DrawUtil.randomRange(0, paintColors.length - 1);
            boolean duplicate = false;
            for (int k = i - 1; k >= 0; k--) {
                if (paletteColors[k] == paintColors[picked]) {
                    duplicate = true;
                    break;
                }
            }
            paletteColors[i] = paintColors[picked];
            if (duplicate) {
                i--;
            }
        }
        boolean hasAnswer = false;
        for (int i = 0; i < paletteColors.length; i++) {
            if (paletteColors[i] == paintGrid[targetCells[targetIndex][0]][targetCells[targetIndex][1]]) {
                hasAnswer = true;
            }
        }
        if (!hasAnswer) {
            int slot = DrawUtil.randomRange(0, paletteColors.length - 1);
            paletteColors[slot] = paintGrid[targetCells[targetIndex][0]][targetCells[targetIndex][1]];
        }
    }

    /**
     * Same round flow as the quiz, with three target cells and a 100-frame limit per answer.
     */
    private static void updatePaint() {
        if (dialogActive) {
            updateDialog(true, false);
            if (miniGameDone && !dialogActive) {
                setScene(9);
            }
            return;
        }
        // sceneTicks counts from the end of the intro but not during dialog frames, which return
        // early, so the banner and ready animations use part of the 80-frame preview, and later
        // rounds start with no preview.
        sceneTicks++;
        switch (subState) {
            case 0:
                if (UiLayout.isAnimationOver(7, 12, 0, 0)) {
                    sceneTicks = 0;
                    pickTargetCells();
                    nextPaintRound(true);
                    subState = 1;
                    showDialog(Settings.miniGameScripts[1][0]);
                    UiLayout.stopAnimation(7, 13, 8, 0, 3);
                    return;
                }
                break;
            case 1:
                if (UiLayout.isAnimationOver(7, 13, 0, 3 + targetIndex)) {
                    subState = 2;
                    UiLayout.stopAnimation(7, 13, 8, 0, 0);
                    return;
                }
                break;
            case 2:
                if (UiLayout.isAnimationOver(7, 13, 0, 0)) {
                    subState = 3;
                    timer = 0;
                    return;
                }
                break;
            case 3:
                {
                    // the grid is shown for a while before answering
                    if (sceneTicks < 80) {
                        return;
                    }
                    int key = pollKeyCode(paletteCursor);
                    timer++;
                    if (timer > 100) {
                        subState = 4;
                        resultType = 1;
                        UiLayout.stopAnimation(7, 13, 8, 0, 1 + resultType);
                        // The third target ends the game: targetIndex stays on it and the final
                        // result follows.
                        if (targetIndex >= targetCells.length - 1) {
                            targetIndex = targetCells.length - 1;
                            subState = 5;
                            return;
                        }
                        nextPaintRound(false);
                        timer = 0;
                    }
                    paletteSelection = paletteCursor[0];
                    if (key == -1) {
                        if (paletteColors[paletteSelection] != paintGrid[targetCells[targetIndex][0]][targetCells[targetIndex][1]]) {
                            subState = 4;
                            resultType = 1;
                            UiLayout.stopAnimation(7, 13, 8, 0, 1 + resultType);
                        } else {
                            correctCount++;
                            subState = 4;
                            resultType = 0;
                            UiLayout.stopAnimation(7, 13, 8, 0, 1 + resultType);
                        }
                        if (targetIndex >= targetCells.length - 1) {
                            targetIndex = targetCells.length - 1;
                            subState = 5;
                            return;
                        }
                        nextPaintRound(false);
                        timer = 0;
                    }
                    break;
                }
            case 4:
                if (UiLayout.isAnimationOver(7, 13, 0, 1 + resultType)) {
                    subState = 1;
                    UiLayout.stopAnimation(7, 13, 8, 0, 3 + targetIndex);
                    return;
                }
                break;
            case 5:
                if (UiLayout.isAnimationOver(7, 13, 0, 1 + resultType)) {
                    showDialog(Settings.miniGameScripts[1][3 + correctCount]);
                    miniGameDone = true;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * During the preview the whole grid shows with its lines. After it the grid is still drawn,
     * but the three targets are covered, the asked one framed, and the palette shown with a double
     * frame on the selection.
     */
    private static void drawPaint(Graphics graphics) {
        fillScreen(graphics, 14151421);
        UiLayout.drawElement(graphics, 14, 1, -1);
        if (dialogActive) {
            drawDialog(graphics, true, false);
            return;
        }
        savedLayout = UiLayout.getRect(14, 2);
        gridX = savedLayout[0];
        gridY = savedLayout[1];
        savedLayout = UiLayout.getRect(14, 3);
        paletteX = savedLayout[0];
        paletteY = savedLayout[1];
        switch (subState) {
            case 0:
                UiLayout.drawAnimationInRect(graphics, (short) 7, (short) 12, UiLayout.getRect(7, 12), 0, 0);
                UiLayout.animating = true;
                break;
            case 1:
                UiLayout.drawAnimationInRect(graphics, (short) 7, (short) 13, UiLayout.getRect(7, 13), 0, 3 + targetIndex);
                UiLayout.animating = true;
                break;
            case 2:
                UiLayout.drawAnimationInRect(graphics, (short) 7, (short) 13, UiLayout.getRect(7, 13), 0, 0);
                UiLayout.animating = true;
                break;
            case 3:
                for (int row = 0; row < paintGrid.length; row++) {
                    for (int col = 0; col < paintGrid[row].length; col++) {
                        graphics.setColor(paintGrid[row][col]);
                        graphics.fillRect(gridX + col * 32, gridY + row * 32, 32, 32);
                    }
                }
                if (sceneTicks < 80) {
                    graphics.setColor(0);
                    for (int i = 0; i <= paintGrid[0].length; i++) {
                        graphics.drawLine(gridX, gridY + i * 32, gridX + 32 * paintGrid.length, gridY + i * 32);
                    }
                    for (int i = 0; i <= paintGrid.length; i++) {
                        graphics.drawLine(gridX + i * 32, gridY, gridX + i * 32, gridY + 32 * paintGrid[0].length);
                    }
                    break;
                }
                for (int i = 0; i < targetCells.length; i++) {
                    graphics.setColor(targetCells[i][2]);
                    graphics.fillRect(gridX + targetCells[i][1] * 32, gridY + targetCells[i][0] * 32, 32, 32);
                }
                graphics.setColor(0);
                for (int i = 0; i <= paintGrid[0].length; i++) {
                    graphics.drawLine(gridX, gridY + i * 32, gridX + 32 * paintGrid.length, gridY + i * 32);
                }
                for (int i = 0; i <= paintGrid.length; i++) {
                    graphics.drawLine(gridX + i * 32, gridY, gridX + i * 32, gridY + 32 * paintGrid[0].length);
                }
                UiLayout.drawElementAt(graphics, 14, 5, new short[]{(short) (gridX + targetCells[targetIndex][1] * 32),
                        (short) (gridY + targetCells[targetIndex][0] * 32), 32, 32}, -1);
                for (int i = 0; i < paletteColors.length; i++) {
                    graphics.setColor(paletteColors[i]);
                    graphics.fillRect(paletteX + i * 32, paletteY, 32, 32);
                    if (paletteSelection == i) {
                        graphics.setColor(65280);
                        graphics.drawRect(paletteX + i * 32 + 1, paletteY + 1, 30, 30);
                        graphics.setColor(16773120);
                        graphics.drawRect(paletteX + i * 32 + 2, paletteY + 2, 28, 28);
                    }
                }
                drawTimeBar(graphics, 100);
                break;
            case 4:
            case 5:
                UiLayout.drawAnimationInRect(graphics, (short) 7, (short) 13, UiLayout.getRect(7, 13), 0, 1 + resultType);
                UiLayout.animating = true;
                break;
            default:
                break;
        }
        UiLayout.drawScrollingText(graphics, Settings.miniGameTitles[1], 14, 4, 20, 0, 16777215, 10);
    }

    /**
     * Loads the three card images, puts the cards at their home slots, places the prize and starts
     * the intro animation.
     */
    private static void enterDress() {
        miniGameDone = false;
        revealed = false;
        dressRound = 0;
        dressHits = 0;
        timer = 0;
        shuffleDone = false;
        setRange(dressCursor, 4, 0);
        swapsLeft = 15;
        dressImages = new Image[3];
        for (int i = 0; i < dressImages.length; i++) {
            dressImages[i] = DrawUtil.loadImage("dress" + i);
        }
        for (int i = 0; i < 4; i++) {
            System.arraycopy(dressSlots[i], 0, dressPositions[i], 0, 2);
        }
        resetDressRound();
        UiLayout.stopAnimation(7, 12, 8, 0, 1);
    }

    private static void exitDress() {
        skipToWeekend();
        dressImages = null;
    }

    /**
     * Starts a round: cards hidden, shuffle not done, 15 swaps to go, and the prize in one random
     * slot.
     */
    private static void resetDressRound() {
        revealed = false;
        shuffleDone = false;
        swapsLeft = 15;
        int winner = DrawUtil.randomRange(0, dressContents.length - 1);
        for (int i = 0; i < dressContents.length; i++) {
            if (i == winner) {
                dressContents[i] = 1;
            } else {
                dressContents[i] = 0;
            }
        }
    }

    /**
     * Picks two different slots and a step of a quarter of the distance on each axis, so each axis
     * arrives after about four frames. A zero step becomes ±4 so that axis still finishes.
     * Example: slots 0 (10, 100) and 3 (190, 100) give stepX 45 and stepY 4.
     */
    private static void startSwap() {
        swapping = true;
        swapMovingX = true;
        swapMovingY = true;
        swapFrom = DrawUtil.randomRange(0, dressContents.length - 1);
        do {
            swapTo = DrawUtil.randomRange(0, dressContents.length - 1);
        } while (swapFrom == swapTo);
        swapStepX = (dressSlots[swapTo][0] - dressSlots[swapFrom][0]) / 4;
        swapStepY = (dressSlots[swapTo][1] - dressSlots[swapFrom][1]) / 4;
        if (swapStepX == 0) {
            if (dressSlots[swapTo][0] >= dressSlots[swapFrom][0]) {
                swapStepX = 4;
            } else {
                swapStepX = -4;
            }
        }
        if (swapStepY == 0) {
            if (dressSlots[swapTo][1] >= dressSlots[swapFrom][1]) {
                swapStepY = 4;
                return;
            }
            swapStepY = -4;
        }
    }

    /**
     * Moves the two cards in opposite directions until each axis passes its target, then snaps
     * them. When both are done, the contents are swapped and the drawn positions go back to the
     * home slots, so the swap ends up only in the contents. The next swap starts at once until
     * swapsLeft reaches 0. Returns true while a swap is running.
     */
    private static boolean updateSwap() {
        if (swapping) {
            if (swapMovingX) {
                dressPositions[swapFrom][0] += swapStepX;
                dressPositions[swapTo][0] -= swapStepX;
                if (dressPositions[swapFrom][0] >= dressSlots[swapTo][0] && swapStepX > 0
                        || dressPositions[swapFrom][0] <= dressSlots[swapTo][0] && swapStepX < 0) {
                    dressPositions[swapFrom][0] = dressSlots[swapTo][0];
                    dressPositions[swapTo][0] = dressSlots[swapFrom][0];
                    swapMovingX = false;
                }
            }
            if (swapMovingY) {
                dressPositions[swapFrom][1] += swapStepY;
                dressPositions[swapTo][1] -= swapStepY;
                if (dressPositions[swapFrom][1] >= dressSlots[swapTo][1] && swapStepY > 0
                        || dressPositions[swapFrom][1] <= dressSlots[swapTo][1] && swapStepY < 0) {
                    dressPositions[swapFrom][1] = dressSlots[swapTo][1];
                    dressPositions[swapTo][1] = dressSlots[swapFrom][1];
                    swapMovingY = false;
                }
            }
            if (!swapMovingX && !swapMovingY) {
                swapping = false;
                byte content = dressContents[swapFrom];
                dressContents[swapFrom] = dressContents[swapTo];
                dressContents[swapTo] = content;
                for (int i = 0; i < 4; i++) {
                    System.arraycopy(dressSlots[i], 0, dressPositions[i], 0, 2);
                }
                swapsLeft--;
                if (swapsLeft > 0) {
                    startSwap();
                } else {
                    shuffleDone = true;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Each round shows the contents for 30 frames, shuffles with 15 swaps, then lets the player
     * pick a slot within 100 frames. A pick or a timeout ends the round and places a new prize at
     * once; after three rounds the result script 3 plus hits plays.
     */
    private static void updateDress() {
        if (dialogActive) {
            updateDialog(true, false);
            if (miniGameDone && !dialogActive) {
                setScene(9);
            }
            return;
        }
        switch (subState) {
            case 0:
                if (UiLayout.isAnimationOver(7, 12, 0, 1)) {
                    subState = 1;
                    showDialog(Settings.miniGameScripts[2][0]);
                    UiLayout.stopAnimation(7, 13, 8, 0, 3);
                    return;
                }
                break;
            case 1:
                if (UiLayout.isAnimationOver(7, 13, 0, 3 + dressRound)) {
                    subState = 2;
                    UiLayout.stopAnimation(7, 13, 8, 0, 0);
                    return;
                }
                break;
            case 2:
                if (UiLayout.isAnimationOver(7, 13, 0, 0)) {
                    subState = 3;
                    sceneTicks = 0;
                    return;
                }
                break;
            case 3:
                sceneTicks++;
                if (sceneTicks > 30) {
                    startSwap();
                    subState = 6;
                    return;
                }
                break;
            case 4:
                if (UiLayout.isAnimationOver(7, 13, 0, 1 + resultType)) {
                    subState = 1;
                    UiLayout.stopAnimation(7, 13, 8, 0, 3 + dressRound);
                    return;
                }
                break;
            case 5:
                if (UiLayout.isAnimationOver(7, 13, 0, 1 + resultType)) {
                    showDialog(Settings.miniGameScripts[2][3 + dressHits]);
                    miniGameDone = true;
                    return;
                }
                break;
            case 6:
                {
                    if (shuffleDone) {
                        timer++;
                        if (timer > 100) {
                            shuffleDone = false;
                            dressRound++;
                            subState = 4;
                            resultType = 1;
                            UiLayout.stopAnimation(7, 13, 8, 0, 1 + resultType);
                            sceneTicks = 0;
                            resetDressRound();
                            resetCursor(dressCursor);
                            if (dressRound >= 3) {
                                dressRound = 3;
                                subState = 5;
                            }
                            timer = 0;
                        }
                        int key;
                        // The cursor index is the slot index, since the cards rest at their home
                        // slots after every swap.
                        if ((key = pollKeyCode(dressCursor)) == -1) {
                            timer = 0;
                            shuffleDone = false;
                            dressRound++;
                            if (dressContents[dressCursor[0]] == 1) {
                                dressHits++;
                                revealed = true;
                                subState = 4;
                                resultType = 0;
                                UiLayout.stopAnimation(7, 13, 8, 0, 1 + resultType);
                                sceneTicks = 0;
                                resetDressRound();
                                resetCursor(dressCursor);
                            } else {
                                revealed = true;
                                subState = 4;
                                resultType = 1;
                                UiLayout.stopAnimation(7, 13, 8, 0, 1 + resultType);
                                sceneTicks = 0;
                                resetDressRound();
                                resetCursor(dressCursor);
                            }
                            if (dressRound >= 3) {
                                dressRound = 3;
                                subState = 5;
                            }
                        }
                        return;
                    }
                    updateSwap();
                    break;
                }
            default:
                break;
        }
    }

    /**
     * subState 3 shows the contents and 6 shows the backs until a pick reveals them, with a frame
     * at the cursor's home slot once the shuffle is done.
     */
    private static void drawDress(Graphics graphics) {
        fillScreen(graphics, 14151421);
        UiLayout.drawElement(graphics, 15, 1, -1);
        if (dialogActive) {
            drawDialog(graphics, true, false);
            return;
        }
        switch (subState) {
            case 0:
                UiLayout.drawAnimationInRect(graphics, (short) 7, (short) 12, UiLayout.getRect(7, 12), 0, 1);
                UiLayout.animating = true;
                break;
            case 1:
                UiLayout.drawAnimationInRect(graphics, (short) 7, (short) 13, UiLayout.getRect(7, 13), 0, 3 + dressRound);
                UiLayout.animating = true;
                break;
            case 2:
                UiLayout.drawAnimationInRect(graphics, (short) 7, (short) 13, UiLayout.getRect(7, 13), 0, 0);
                UiLayout.animating = true;
                break;
            case 3:
                for (int i = 0; i < 4; i++) {
                    graphics.drawImage(dressImages[dressContents[i]], dressPositions[i][0], dressPositions[i][1], 20);
                }
                break;
            case 4:
            case 5:
                UiLayout.drawAnimationInRect(graphics, (short) 7, (short) 13, UiLayout.getRect(7, 13), 0, 1 + resultType);
                UiLayout.animating = true;
                break;
            case 6:
                if (!miniGameDone && !revealed) {
                    for (int i = 0; i < 4; i++) {
                        graphics.drawImage(dressImages[2], dressPositions[i][0], dressPositions[i][1], 20);
                    }
                } else {
                    for (int i = 0; i < 4; i++) {
                        graphics.drawImage(dressImages[dressContents[i]], dressPositions[i][0], dressPositions[i][1], 20);
                    }
                }
                if (shuffleDone) {
                    graphics.setColor(65280);
                    graphics.drawRect(dressSlots[dressCursor[0]][0], dressSlots[dressCursor[0]][1],
                            dressImages[0].getWidth(), dressImages[0].getHeight());
                }
                drawTimeBar(graphics, 100);
                break;
            default:
                break;
        }
        UiLayout.drawScrollingText(graphics, Settings.miniGameTitles[2], 15, 6, 20, 0, 16777215, 10);
    }

    /**
     * Resets the shot counters and power, loads the power image and starts the intro animation.
     */
    private static void enterShoot() {
        powerFalling = false;
        resultType = 0;
        timer = 0;
        miniGameDone = false;
        revealed = false;
        shotCount = 0;
        shotHits = 0;
        power = 0;
        powerImage = DrawUtil.loadImage("power");
        UiLayout.stopAnimation(7, 12, 8, 0, 5);
    }

    /**
     * Power moves here, once per drawn frame and only while aiming: up by 2 to 50, then down by 2
     * to 0, 25 frames each way. The visible part of the power image begins at bottom − power ×
     * height / 50. Example: height 100 and power 25 show the lower 50 px.
     */
    public static final void drawPowerBar(Graphics graphics) {
        if (subState == 3) {
            if (!powerFalling) {
                if (power < 50) {
                    power += 2;
                } else {
                    power = 50;
                    powerFalling = true;
                }
            } else if (power > 0) {
                power -= 2;
            } else {
                power = 0;
                powerFalling = false;
            }
        }
        savedLayout = UiLayout.getRect(5, 6);
        powerTop = savedLayout[1] + savedLayout[3] - power * savedLayout[3] * 10 / 50 / 10;
        graphics.setClip(savedLayout[0], powerTop, savedLayout[2], savedLayout[3]);
        graphics.drawImage(powerImage, savedLayout[0], savedLayout[1], 20);
        graphics.setClip(0, 0, 240, 320);
    }

    private static void exitShoot() {
        powerImage = null;
        skipToWeekend();
    }

    /**
     * Three shots, each within 100 frames; a timeout counts as a miss. A shot freezes the power
     * bar, plays the animation of its band and then the result; the result script is 3 plus hits.
     */
    private static void updateShoot() {
        if (dialogActive) {
            updateDialog(true, false);
            if (miniGameDone && !dialogActive) {
                setScene(9);
            }
            return;
        }
        switch (subState) {
            case 0:
                if (UiLayout.isAnimationOver(7, 12, 0, 5)) {
                    subState = 1;
                    showDialog(Settings.miniGameScripts[3][0]);
                    UiLayout.stopAnimation(7, 13, 8, 0, 3);
                    return;
                }
                break;
            case 1:
                if (UiLayout.isAnimationOver(7, 13, 0, 3 + shotCount)) {
                    subState = 2;
                    UiLayout.stopAnimation(7, 13, 8, 0, 0);
                    return;
                }
                break;
            case 2:
                if (UiLayout.isAnimationOver(7, 13, 0, 0)) {
                    subState = 3;
                    timer = 0;
                    return;
                }
                break;
            case 3:
                timer++;
                if (timer > 100) {
                    subState = 4;
                    resultType = 1;
                    UiLayout.stopAnimation(7, 13, 8, 0, 1 + resultType);
                    shotCount++;
                    if (shotCount >= 3) {
                        shotCount = 3;
                        subState = 5;
                    } else {
                        power = 0;
                    }
                    timer = 0;
                    return;
                }
                if (Input.isPressed(20480)) {
                    subState = 6;
                    // only the middle of the power bar scores
                    if (power < 18) {
                        // Example: power 18–33 plays element 4 and counts a hit; 16 plays element
                        // 3 and 40 plays element 5.
                        shotResult = 3;
                    } else if (power >= 18 && power <= 33) {
                        shotResult = 4;
                    } else {
                        shotResult = 5;
                    }
                    UiLayout.stopAnimation(5, shotResult, 8, 0, 0);
                    return;
                }
                break;
            case 4:
                if (UiLayout.isAnimationOver(7, 13, 0, 1 + resultType)) {
                    subState = 1;
                    UiLayout.stopAnimation(7, 13, 8, 0, 3 + shotCount);
                    return;
                }
                break;
            case 5:
                if (UiLayout.isAnimationOver(7, 13, 0, 1 + resultType)) {
                    showDialog(Settings.miniGameScripts[3][3 + shotHits]);
                    miniGameDone = true;
                    return;
                }
                break;
            case 6:
                if (UiLayout.isAnimationOver(5, shotResult, 0, 0)) {
                    timer = 0;
                    if (shotResult == 4) {
                        shotHits++;
                        subState = 4;
                        resultType = 0;
                        UiLayout.stopAnimation(7, 13, 8, 0, 1 + resultType);
                    } else {
                        subState = 4;
                        resultType = 1;
                        UiLayout.stopAnimation(7, 13, 8, 0, 1 + resultType);
                    }
                    shotCount++;
                    if (shotCount >= 3) {
                        shotCount = 3;
                        subState = 5;
                        return;
                    }
                    power = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * In subState 6 the power bar is drawn but not moved, so it shows where the shot was taken.
     */
    private static void drawShoot(Graphics graphics) {
        fillScreen(graphics, 14151421);
        UiLayout.drawElement(graphics, 5, 1, -1);
        if (dialogActive) {
            drawDialog(graphics, true, false);
            return;
        }
        switch (subState) {
            case 0:
                UiLayout.drawAnimationInRect(graphics, (short) 7, (short) 12, UiLayout.getRect(7, 12), 0, 5);
                UiLayout.animating = true;
                break;
            case 1:
                UiLayout.drawAnimationInRect(graphics, (short) 7, (short) 13, UiLayout.getRect(7, 13), 0, 3 + shotCount);
                UiLayout.animating = true;
                break;
            case 2:
                UiLayout.drawAnimationInRect(graphics, (short) 7, (short) 13, UiLayout.getRect(7, 13), 0, 0);
                UiLayout.animating = true;
                break;
            case 3:
                UiLayout.drawElement(graphics, 5, 2, -1);
                drawPowerBar(graphics);
                drawTimeBar(graphics, 100);
                break;
            case 4:
            case 5:
                UiLayout.drawAnimationInRect(graphics, (short) 7, (short) 13, UiLayout.getRect(7, 13), 0, 1 + resultType);
                UiLayout.animating = true;
                break;
            case 6:
                UiLayout.drawElement(graphics, 5, shotResult, -1);
                UiLayout.animating = true;
                drawPowerBar(graphics);
                break;
            default:
                break;
        }
        UiLayout.drawScrollingText(graphics, Settings.miniGameTitles[3], 5, 7, 20, 0, 16777215, 10);
    }

    /**
     * Resets the riddle state, sets a vertical cursor over four answers, picks three distinct
     * riddles the same way as the quiz and starts the intro animation.
     */
    private static void enterRiddle() {
        timer = 0;
        miniGameDone = false;
        revealed = false;
        hintLevel = 0;
        riddleHits = 0;
        riddleRound = 0;
        answerSelection = 0;
        setRange(riddleCursor, 4, 1);
        for (int i = 0; i < riddleIds.length; i++) {
            int picked = DrawUtil.randomRange(0, Data.riddles.length - 1);
            boolean duplicate = false;
            for (int k = i - 1; k >= 0; k--) {
                if (riddleIds[k] == picked) {
                    duplicate = true;
                }
            }
            riddleIds[i] = picked;
            if (duplicate) {
                i--;
            }
        }
        UiLayout.stopAnimation(7, 12, 8, 0, 4);
    }

    private static void exitRiddle() {
        skipToWeekend();
    }

    /**
     * Same round flow as the quiz, with four answers, a 150-frame limit read from sceneTicks, and
     * hints that grow while the player thinks.
     */
    private static void updateRiddle() {
        if (dialogActive) {
            updateDialog(true, false);
            if (miniGameDone && !dialogActive) {
                setScene(9);
            }
            return;
        }
        switch (subState) {
            case 0:
                if (UiLayout.isAnimationOver(7, 12, 0, 4)) {
                    subState = 1;
                    showDialog(Settings.miniGameScripts[4][0]);
                    UiLayout.stopAnimation(7, 13, 8, 0, 3);
                    return;
                }
                break;
            case 1:
                if (UiLayout.isAnimationOver(7, 13, 0, 3 + riddleRound)) {
                    subState = 2;
                    UiLayout.stopAnimation(7, 13, 8, 0, 0);
                    return;
                }
                break;
            case 2:
                if (UiLayout.isAnimationOver(7, 13, 0, 0)) {
                    subState = 3;
                    return;
                }
                break;
            case 3:
                {
                    sceneTicks++;
                    timer = sceneTicks;
                    if (timer > 150) {
                        subState = 4;
                        resultType = 1;
                        UiLayout.stopAnimation(7, 13, 8, 0, 1 + resultType);
                        resetCursor(riddleCursor);
                        answerSelection = 0;
                        sceneTicks = 0;
                        riddleRound++;
                        hintLevel = 0;
                        if (riddleRound > riddleIds.length - 1) {
                            riddleRound = riddleIds.length - 1;
                            subState = 5;
                        }
                        timer = 0;
                        return;
                    }
                    int key = pollKeyCode(riddleCursor);
                    answerSelection = riddleCursor[0];
                    if (key == -1) {
                        // Riddle rows hold answers 0–3, hint texts 4–7 and the right answer's
                        // index, as a string, at 8.
                        if (answerSelection == Integer.parseInt(Data.riddles[riddleIds[riddleRound]][8])) {
                            riddleHits++;
                            subState = 4;
                            resultType = 0;
                            UiLayout.stopAnimation(7, 13, 8, 0, 1 + resultType);
                        } else {
                            subState = 4;
                            resultType = 1;
                            UiLayout.stopAnimation(7, 13, 8, 0, 1 + resultType);
                        }
                        resetCursor(riddleCursor);
                        answerSelection = 0;
                        sceneTicks = 0;
                        timer = 0;
                        riddleRound++;
                        hintLevel = 0;
                        if (riddleRound > riddleIds.length - 1) {
                            riddleRound = riddleIds.length - 1;
                            subState = 5;
                        }
                    }
                    // more hints are revealed as time passes
                    if (sceneTicks > 100) {
                        // Levels: above 25 frames 1, above 50 2, above 75 3. After an answer
                        // sceneTicks restarts, so the next riddle begins at level 0.
                        return;
                    }
                    if (sceneTicks > 75) {
                        hintLevel = 3;
                        return;
                    }
                    if (sceneTicks > 50) {
                        hintLevel = 2;
                        return;
                    }
                    if (sceneTicks > 25) {
                        hintLevel = 1;
                    }
                    break;
                }
            case 4:
                if (UiLayout.isAnimationOver(7, 13, 0, 1 + resultType)) {
                    subState = 1;
                    UiLayout.stopAnimation(7, 13, 8, 0, 3 + riddleRound);
                    return;
                }
                break;
            case 5:
                if (UiLayout.isAnimationOver(7, 13, 0, 1 + resultType)) {
                    showDialog(Settings.miniGameScripts[4][3 + riddleHits]);
                    miniGameDone = true;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * The hint level picks both the shown text and its scroll slot; the time bar runs against 150
     * frames.
     */
    private static void drawRiddle(Graphics graphics) {
        fillScreen(graphics, 14151421);
        UiLayout.drawElement(graphics, 6, 1, -1);
        if (dialogActive) {
            drawDialog(graphics, true, false);
            return;
        }
        switch (subState) {
            case 0:
                UiLayout.drawAnimationInRect(graphics, (short) 7, (short) 12, UiLayout.getRect(7, 12), 0, 4);
                UiLayout.animating = true;
                break;
            case 1:
                UiLayout.drawAnimationInRect(graphics, (short) 7, (short) 13, UiLayout.getRect(7, 13), 0, 3 + riddleRound);
                UiLayout.animating = true;
                break;
            case 2:
                UiLayout.drawAnimationInRect(graphics, (short) 7, (short) 13, UiLayout.getRect(7, 13), 0, 0);
                UiLayout.animating = true;
                break;
            case 3:
                UiLayout.drawScrollingText(graphics, Data.riddles[riddleIds[riddleRound]][4 + hintLevel], 6, 2, 20, 0,
                        16777215, hintLevel);
                for (int i = 0; i < 4; i++) {
                    if (answerSelection == i) {
                        UiLayout.drawScrollingText(graphics, Data.riddles[riddleIds[riddleRound]][i], 6, 3 + i, 20,
                                16711680, 16777215, 15);
                    } else {
                        UiLayout.drawScrollingText(graphics, Data.riddles[riddleIds[riddleRound]][i], 6, 3 + i, 20, 0,
                                16777215, 0);
                    }
                }
                drawTimeBar(graphics, 150);
                break;
            case 4:
            case 5:
                UiLayout.drawAnimationInRect(graphics, (short) 7, (short) 13, UiLayout.getRect(7, 13), 0, 1 + resultType);
                UiLayout.animating = true;
                break;
            default:
                break;
        }
        UiLayout.drawScrollingText(graphics, Settings.miniGameTitles[4], 6, 8, 20, 0, 16777215, 10);
    }

    /**
     * Copies a random level, counts its switches and finds the start tile, whose value 1–4 is the
     * walker's first direction. Switches are then listed in row-major order, and each is negated
     * at random, about half of them.
     */
    private static void setupMaze() {
        mazeSolved = false;
        switchCount = 0;
        selectedSwitch = 0;
        mazeLevel = DrawUtil.randomRange(0, mazeLevels.length - 1);
        for (int row = 0; row < maze.length; row++) {
            for (int col = 0; col < maze[row].length; col++) {
                byte tile = mazeLevels[mazeLevel][row][col];
                maze[row][col] = tile;
                if (tile == 8) {
                    switchCount++;
                } else if (tile == 1 || tile == 2 || tile == 3 || tile == 4) {
                    walkerDir = tile;
                    walkerRow = row;
                    walkerCol = col;
                }
            }
        }
        walkerOffsetX = 0;
        walkerOffsetY = 0;
        switchCells = new int[switchCount][2];
        int index = 0;
        for (int row = 0; row < maze.length; row++) {
            for (int col = 0; col < maze[row].length; col++) {
                byte tile;
                if ((tile = maze[row][col]) == 8) {
                    switchCells[index][0] = row;
                    switchCells[index][1] = col;
                    index++;
                    // a negative switch turns the walker the other way
                    if (DrawUtil.chance(50)) {
                        maze[row][col] = (byte) -tile;
                    }
                }
            }
        }
        setRange(switchCursor, switchCount, 0);
    }

    /**
     * Advances the walker one pixel per call; when an offset reaches one tile width it resets and
     * the walker enters the next cell. Returns true to keep going and false when the walker would
     * leave the grid or enters a wall or the start tile. A switch turns it: 8 lowers the direction
     * (1 wraps to 4) and −8 raises it (4 wraps to 1). Example: moving up (3) into 8 turns to 2,
     * into −8 to 4.
     */
    private static boolean stepWalker() {
        if (miniGameDone) {
            return true;
        }
        if (revealed) {
            return false;
        }
        if (walkerOffsetX != tileWidth && walkerOffsetY != tileWidth && walkerOffsetX != -tileWidth
                && walkerOffsetY != -tileWidth) {
            switch (walkerDir) {
                case 1:
                    walkerOffsetY++;
                    return true;
                case 2:
                    walkerOffsetX++;
                    return true;
                case 3:
                    walkerOffsetY--;
                    return true;
                case 4:
                    walkerOffsetX--;
                    return true;
                default:
                    break;
            }
        } else {
            walkerOffsetX = 0;
            walkerOffsetY = 0;
        }
        if (walkerDir == 1) {
            if (walkerRow >= maze.length - 1) {
                return false;
            }
            walkerRow++;
        } else if (walkerDir == 3) {
            if (walkerRow <= 0) {
                return false;
            }
            walkerRow--;
        } else if (walkerDir == 2) {
            if (walkerCol >= maze.length - 1) {
                return false;
            }
            walkerCol++;
        } else if (walkerDir == 4) {
            if (walkerCol <= 0) {
                return false;
            }
            walkerCol--;
        }
        if (maze[walkerRow][walkerCol] == 6) {
            return true;
        }
        if (maze[walkerRow][walkerCol] == 8) {
            walkerDir = --walkerDir < 1 ? (byte) 4 : walkerDir;
            return true;
        }
        if (maze[walkerRow][walkerCol] == -8) {
            walkerDir = ++walkerDir > 4 ? (byte) 1 : walkerDir;
            return true;
        }
        // Reaching the goal sets both flags; from then on the early return keeps answering true.
        if (maze[walkerRow][walkerCol] == 9) {
            mazeSolved = true;
            miniGameDone = true;
            return true;
        }
        return false;
    }

    /**
     * Loads the tile images, takes the tile size from the path image and sets up a random level
     * before the intro animation starts.
     */
    private static void enterMaze() {
        timer = 0;
        miniGameDone = false;
        revealed = false;
        startImage = DrawUtil.loadImage("pointStart");
        endImage = DrawUtil.loadImage("pointEnd");
        pathImage = DrawUtil.loadImage("ponitPath");
        leftImage = DrawUtil.loadImage("ponintLeft");
        rightImage = DrawUtil.loadImage("ponitRight");
        walkerImage = DrawUtil.loadImage("curpointStep");
        tileWidth = pathImage.getWidth();
        tileHeight = pathImage.getHeight();
        setupMaze();
        UiLayout.stopAnimation(7, 12, 8, 0, 2);
    }

    private static void exitMaze() {
        startImage = null;
        endImage = null;
        pathImage = null;
        leftImage = null;
        rightImage = null;
        walkerImage = null;
        skipToWeekend();
    }

    /**
     * The maze has no round banner: the intro leads straight to the ready animation. During play
     * the walker moves every frame after the first two, the player flips switches, and 600 frames
     * without reaching the goal end the game as a loss. The result script is 1 plus resultType: 1
     * on a win, 2 on a loss.
     */
    private static void updateMaze() {
        if (dialogActive) {
            updateDialog(true, false);
            if (miniGameDone && !dialogActive) {
                setScene(9);
            }
            return;
        }
        switch (subState) {
            case 0:
                if (UiLayout.isAnimationOver(7, 12, 0, 2)) {
                    subState = 2;
                    showDialog(Settings.miniGameScripts[5][0]);
                    UiLayout.stopAnimation(7, 13, 8, 0, 0);
                    return;
                }
                break;
            case 2:
                if (UiLayout.isAnimationOver(7, 13, 0, 0)) {
                    subState = 3;
                    return;
                }
                break;
            case 3:
                sceneTicks++;
                timer++;
                if (timer > 600) {
                    subState = 5;
                    miniGameDone = true;
                    resultType = 1;
                    UiLayout.stopAnimation(7, 13, 8, 0, 1 + resultType);
                    timer = 0;
                    return;
                }
                selectedSwitch = switchCursor[0];
                // Mask 8 moves to the next switch in the same row, or else to the next in the
                // list; mask 4 to the previous one the same way. Masks 1 and 2 move to the nearest
                // earlier or later switch in the same column and stay put when there is none;
                // row-major order makes that match the neighbour on screen.
                if (Input.isPressed(8)) {
                    boolean moved = false;
                    for (int k = selectedSwitch; k < switchCells.length; k++) {
                        if (selectedSwitch != k && switchCells[selectedSwitch][0] == switchCells[k][0]) {
                            selectedSwitch = switchCursor[0] = (byte) k;
                            moved = true;
                            break;
                        }
                    }
                    if (!moved) {
                        selectedSwitch = switchCursor[0] = (byte) ((selectedSwitch + 1) % switchCells.length);
                    }
                } else if (Input.isPressed(4)) {
                    boolean moved = false;
                    for (int k = selectedSwitch; k >= 0; k--) {
                        if (selectedSwitch != k && switchCells[selectedSwitch][0] == switchCells[k][0]) {
                            selectedSwitch = switchCursor[0] = (byte) k;
                            moved = true;
                            break;
                        }
                    }
                    if (!moved) {
                        selectedSwitch = switchCursor[0] = (byte) ((selectedSwitch + switchCells.length - 1)
                                % switchCells.length);
                    }
                } else if (Input.isPressed(1)) {
                    int k = selectedSwitch;
                    while (true) {
                        if (k < 0) {
                            break;
                        }
                        if (selectedSwitch != k && switchCells[selectedSwitch][1] == switchCells[k][1]) {
                            selectedSwitch = switchCursor[0] = (byte) k;
                            break;
                        }
                        k--;
                    }
                } else if (Input.isPressed(2)) {
                    for (int k = selectedSwitch; k < switchCells.length; k++) {
                        if (selectedSwitch != k && switchCells[selectedSwitch][1] == switchCells[k][1]) {
                            selectedSwitch = switchCursor[0] = (byte) k;
                            break;
                        }
                    }
                }
                if (Input.isPressed(20480)) {
                    // Mask 20480 flips the selected switch between 8 and −8, reversing the way it
                    // turns the walker.
                    maze[switchCells[selectedSwitch][0]][switchCells[selectedSwitch][1]] *= -1;
                }
                // A failed step ends the game as a loss and sets revealed so the walker does not
                // move again.
                if (sceneTicks > 2) {
                    if (!stepWalker()) {
                        subState = 5;
                        resultType = 1;
                        UiLayout.stopAnimation(7, 13, 8, 0, 1 + resultType);
                        miniGameDone = true;
                        revealed = true;
                        return;
                    }
                    if (mazeSolved) {
                        subState = 5;
                        resultType = 0;
                        UiLayout.stopAnimation(7, 13, 8, 0, 1 + resultType);
                    }
                }
                break;
            case 4:
                if (UiLayout.isAnimationOver(7, 13, 0, 1 + resultType)) {
                    subState = 5;
                    return;
                }
                break;
            case 5:
                if (UiLayout.isAnimationOver(7, 13, 0, 1 + resultType)) {
                    showDialog(Settings.miniGameScripts[5][1 + resultType]);
                    miniGameDone = true;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Walls (0) are left undrawn; start values 1–4 use the start image, 8 and −8 the right and
     * left images. The walker is drawn at its cell plus its offset, and the selected switch is
     * framed; the time bar runs against 600 frames.
     */
    private static void drawMaze(Graphics graphics) {
        fillScreen(graphics, 14151421);
        UiLayout.drawElement(graphics, 16, 1, -1);
        if (dialogActive) {
            drawDialog(graphics, true, false);
            return;
        }
        switch (subState) {
            case 0:
                UiLayout.drawAnimationInRect(graphics, (short) 7, (short) 12, UiLayout.getRect(7, 12), 0, 2);
                UiLayout.animating = true;
                break;
            case 2:
                UiLayout.drawAnimationInRect(graphics, (short) 7, (short) 13, UiLayout.getRect(7, 13), 0, 0);
                UiLayout.animating = true;
                break;
            case 3:
                {
                    savedLayout = UiLayout.getRect(16, 2);
                    short originX = savedLayout[0];
                    short originY = savedLayout[1];
                    for (int row = 0; row < maze.length; row++) {
                        for (int col = 0; col < maze[row].length; col++) {
                            byte tile;
                            if ((tile = maze[row][col]) != 1 && tile != 2 && tile != 3 && tile != 4) {
                                if (tile == 9) {
                                    graphics.drawImage(endImage, originX + col * tileWidth, originY + row * tileHeight, 20);
                                } else if (tile == 8) {
                                    graphics.drawImage(rightImage, originX + col * tileWidth, originY + row * tileHeight, 20);
                                } else if (tile == -8) {
                                    graphics.drawImage(leftImage, originX + col * tileWidth, originY + row * tileHeight, 20);
                                } else if (tile == 6) {
                                    graphics.drawImage(pathImage, originX + col * tileWidth, originY + row * tileHeight, 20);
                                }
                            } else {
                                graphics.drawImage(startImage, originX + col * tileWidth, originY + row * tileHeight, 20);
                            }
                        }
                    }
                    graphics.drawImage(walkerImage, originX + walkerCol * tileWidth + walkerOffsetX,
                            originY + walkerRow * tileHeight + walkerOffsetY, 20);
                    graphics.setColor(65280);
                    graphics.drawRect(originX + switchCells[selectedSwitch][1] * tileWidth,
                            originY + switchCells[selectedSwitch][0] * tileHeight, leftImage.getWidth(),
                            leftImage.getHeight());
                    drawTimeBar(graphics, 600);
                    break;
                }
            case 4:
            case 5:
                UiLayout.drawAnimationInRect(graphics, (short) 7, (short) 13, UiLayout.getRect(7, 13), 0, 1 + resultType);
                UiLayout.animating = true;
                break;
            default:
                break;
        }
        UiLayout.drawScrollingText(graphics, Settings.miniGameTitles[5], 16, 3, 20, 0, 16777215, 10);
    }

    /**
     * View-only calendar: the cursor starts on today and no booking limit applies.
     */
    private static void enterCalendar() {
        stepCalendar(false);
    }

    private static void updateCalendar() {
        moveCalendarCursor(false);
        if (Input.isPressed(8192)) {
            setScene(9);
        }
    }

    private static void drawCalendarScreen(Graphics graphics) {
        fillScreen(graphics, 14151421);
        drawCalendar(graphics);
        drawSoftKeys(graphics, null, "\u8fd4\u56de", 16764672, 9262607);
    }

    /**
     * Resets every phone flag and the contact and place choices, then sets a horizontal cursor
     * over the three options.
     */
    private static void enterPhone() {
        miniGameDone = false;
        readingMessages = false;
        choosingContact = false;
        viewingProfiles = false;
        emptyNotice = false;
        messageOpen = false;
        phoneOption = 0;
        profileIndex = 0;
        inCall = false;
        contactId = 0;
        placeChoice = 0;
        setRange(phoneCursor, 3, 0);
    }

    /**
     * While a dialog is open it gets the frame, with keepOpen so its last page returns here. After
     * it closes, subStates 3 and 4 act on the choice in the same frame; the other states continue
     * on the next frame.
     */
    private static void updatePhone() {
        if (dialogActive) {
            updateDialog(false, true);
            if (miniGameDone && !dialogActive) {
                setScene(9);
            }
            if (subState != 3 && subState != 4 || dialogActive) {
                return;
            }
        }
        // Booking a date: subState 0 picks a weekend day on or after the limit, and mask 20480
        // needs a day after today (calDay + 1 is the 1-based day). subState 1 picks one of five
        // places and asks.
        if (inCall) {
            switch (subState) {
                case 0:
                    moveCalendarCursor(true);
                    if (Input.isPressed(20480) && isBeforeToday(calYear, calMonth, calDay + 1)) {
                        subState = 1;
                        setRange(placeCursor, 5, 1);
                        return;
                    }
                    break;
                case 1:
                    {
                        int key = pollKeyCode(placeCursor);
                        placeChoice = placeCursor[0];
                        if (key == -1) {
                            // the higher the affection, the likelier she accepts
                            boolean accepted;
                            // Bands: up to 10 gives 30 %, up to 50 50 %, up to 100 60 %, up to 150
                            // 70 %, up to 200 80 %, up to 230 90 %, above that 95 %. Example:
                            // affection 120 gives 70 %.
                            if (girlAffection[contactId] <= 10) {
                                accepted = DrawUtil.chance(30);
                            } else if (girlAffection[contactId] <= 50) {
                                accepted = DrawUtil.chance(50);
                            } else if (girlAffection[contactId] <= 100) {
                                accepted = DrawUtil.chance(60);
                            } else if (girlAffection[contactId] <= 150) {
                                accepted = DrawUtil.chance(70);
                            } else if (girlAffection[contactId] <= 200) {
                                accepted = DrawUtil.chance(80);
                            } else if (girlAffection[contactId] <= 230) {
                                accepted = DrawUtil.chance(90);
                            } else {
                                accepted = DrawUtil.chance(95);
                            }
                            if (accepted) {
                                // An accepted date fills the girl's booking row; tryTriggerEvent
                                // plays it on that day.
                                appointments[contactId][0] = contactId;
                                appointments[contactId][1] = calYear;
                                appointments[contactId][2] = calMonth;
                                appointments[contactId][3] = calDay + 1;
                                appointments[contactId][4] = placeChoice;
                                miniGameDone = true;
                                showDialog(Settings.dateInviteScripts[contactId][1]);
                            } else {
                                miniGameDone = true;
                                showDialog(Settings.dateInviteScripts[contactId][2]);
                            }
                            return;
                        }
                        break;
                    }
                case 3:
                    {
                        // The info contact: choice is the answer to its opening script. Choice 1
                        // builds a page listing each met girl with a word for her affection band
                        // (same bands as the booking odds), then the contact's script 1; any other
                        // choice offers the met girls as a choice page for unlocking a profile.
                        if (choice == 1) {
                            String text = "$00";
                            for (int i = 0; i < Settings.girlMet.length; i++) {
                                if (Settings.girlMet[i]) {
                                    String line;
                                    if (i == 0) {
                                        line = text + Data.girlNames[i];
                                    } else {
                                        line = text + "       " + Data.girlNames[i];
                                    }
                                    String dotted = line + ".........";
                                    if (girlAffection[i] <= 10) {
                                        text = dotted + "\u538c\u6076";
                                    } else if (girlAffection[i] <= 50) {
                                        text = dotted + "\u4e00\u822c";
                                    } else if (girlAffection[i] <= 100) {
                                        text = dotted + "\u53cb\u597d";
                                    } else if (girlAffection[i] <= 150) {
                                        text = dotted + "\u6765\u7535";
                                    } else if (girlAffection[i] <= 200) {
                                        text = dotted + "\u6709\u611f";
                                    } else if (girlAffection[i] <= 230) {
                                        text = dotted + "\u4eb2\u5bc6";
                                    } else {
                                        text = dotted + "\u8d85\u4eb2\u5bc6";
                                    }
                                }
                            }
                            miniGameDone = true;
                            showDialog(text + "|" + Settings.dateInviteScripts[contactId][1]);
                            return;
                        }
                        String text = "$00@";
                        // The first name follows '@' directly and later ones get '^', matching
                        // parsePage's option separators.
                        for (int i = 0; i < Settings.girlMet.length; i++) {
                            if (Settings.girlMet[i]) {
                                if (text.endsWith("@")) {
                                    text = text + Data.girlNames[i];
                                } else {
                                    text = text + "^" + Data.girlNames[i];
                                }
                            }
                        }
                        subState = 4;
                        showDialog(text + "|");
                        return;
                    }
                case 4:
                    // choice counts the met girls listed, in the order getMetGirls gives them
                    Settings.girlInfoUnlocked[getMetGirls()[choice]] = true;
                    miniGameDone = true;
                    showDialog(Settings.dateInviteScripts[contactId][2]);
                    break;
                default:
                    break;
            }
            return;
        }
        if (choosingContact) {
            menuList.update();
            if (Input.isPressed(20480)) {
                choosingContact = false;
                inCall = true;
                // Contact ids below the number of girls book a date; higher ones lead to the info
                // call. The opening script 0 plays first in both cases.
                contactId = Integer.parseInt((String) menuList.getSelected());
                if (contactId >= Data.girlNames.length) {
                    subState = 3;
                } else {
                    subState = 0;
                    stepCalendar(true);
                }
                showDialog(Settings.dateInviteScripts[contactId][0]);
                return;
            }
            if (Input.isPressed(8192)) {
                choosingContact = false;
            }
            return;
        }
        if (emptyNotice) {
            if (Input.isPressed(8192)) {
                emptyNotice = false;
            }
            return;
        }
        if (readingMessages) {
            menuList.update();
            if (messageOpen) {
                if (Input.isPressed(8192)) {
                    messageOpen = false;
                    // Closing a message points the list back at the message titles (source 9).
                    menuList.setSource(9, false);
                    textLines = null;
                }
                return;
            }
            if (Input.isPressed(20480)) {
                messageOpen = true;
                int messageId;
                // a negative id marks the message as read
                if ((messageId = Integer.parseInt(String.valueOf(menuList.getSelected()))) > 0) {
                    // Only ids above 0 are negated; the body is always looked up by the absolute
                    // id.
                    int index = messageQueue.indexOf(menuList.getSelected());
                    messageQueue.setElementAt(String.valueOf(-messageId), index);
                }
                // The body is wrapped to the message area's width less 4 px and shown through list
                // source 10.
                savedLayout = UiLayout.getRect(11, 17);
                int width = savedLayout[2] - 4;
                textLines = DrawUtil.wrapText(Settings.messageBodies[Math.abs(messageId)], Resources.font, width);
                menuList.setSource(10, true);
                return;
            }
            if (Input.isPressed(8192)) {
                readingMessages = false;
            }
            return;
        }
        if (viewingProfiles) {
            // The profile cursor moves across the girls; mask 8192 or 32768 leaves the profiles.
            int key = pollKeyCode(profileCursor);
            if (profileIndex != profileCursor[0]) {
                profileIndex = profileCursor[0];
            }
            if (key == -2) {
                textLines = null;
                viewingProfiles = false;
            }
            return;
        }
        // Main phone menu: mask 20480 opens contacts, messages or profiles, showing the empty
        // notice when a list has no entries; opening messages clears the festival marker. Mask
        // 8192 or 32768 returns to the main menu.
        int key = pollKeyCode(phoneCursor);
        phoneOption = phoneCursor[0];
        if (key == -1) {
            switch (phoneOption) {
                case 0:
                    menuList.setSource(11, true);
                    if (menuList.size() > 0) {
                        choosingContact = true;
                        return;
                    }
                    emptyNotice = true;
                    return;
                case 1:
                    menuList.setSource(9, true);
                    if (menuList.size() > 0) {
                        cityEventFired = false;
                        readingMessages = true;
                        return;
                    }
                    emptyNotice = true;
                    return;
                case 2:
                    setRange(profileCursor, Data.girlNames.length, 0);
                    viewingProfiles = true;
                    UiLayout.activePage = 19;
                    return;
                default:
                    return;
            }
        }
        if (key == -2) {
            setScene(9);
        }
    }

    /**
     * Draws whichever phone screen is active, with the date and weekday header on each list
     * screen; during the call only the calendar and place screens draw anything.
     */
    private static void drawPhone(Graphics graphics) {
        fillScreen(graphics, 14151421);
        if (dialogActive) {
            drawDialog(graphics, false, true);
            return;
        }
        if (inCall) {
            switch (subState) {
                case 0:
                    drawCalendar(graphics);
                    return;
                case 1:
                    UiLayout.drawElement(graphics, 23, 1, -1);
                    savedLayout = UiLayout.getRect(23, 7);
                    DrawUtil.drawNumberString(graphics, numsImage,
                            year + "/" + month + "/" + day,
                            savedLayout);
                    UiLayout.drawElement(graphics, 23, 8, weekDay - 1);
                    UiLayout.drawElement(graphics, 23, 2 + placeChoice, -1);
                    break;
                default:
                    break;
            }
            return;
        }
        if (choosingContact) {
            UiLayout.drawElement(graphics, 10, 1, -1);
            savedLayout = UiLayout.getRect(10, 2);
            DrawUtil.drawNumberString(graphics, numsImage,
                    year + "/" + month + "/" + day,
                    savedLayout);
            UiLayout.drawElement(graphics, 10, 3, weekDay - 1);
            for (int i = 0; i < menuList.visibleRows() && i < menuList.size(); i++) {
                int contact = Integer.parseInt((String) menuList.getItem(menuList.top + i));
                if (menuList.cursor == i) {
                    UiLayout.drawElement(graphics, 11, 10 + i, -1);
                    UiLayout.drawText(graphics, Data.contactNames[contact], 11, 4 + i, 20, 16777215, 16711680);
                } else {
                    UiLayout.drawText(graphics, Data.contactNames[contact], 11, 4 + i, 20, 16777215, 255);
                }
            }
            drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de", 16764672, 9262607);
            return;
        }
        if (readingMessages) {
            UiLayout.drawElement(graphics, 11, 1, -1);
            savedLayout = UiLayout.getRect(11, 2);
            DrawUtil.drawNumberString(graphics, numsImage,
                    year + "/" + month + "/" + day,
                    savedLayout);
            UiLayout.drawElement(graphics, 11, 3, weekDay - 1);
            if (menuList.size() >= menuList.visibleRows()) {
                UiLayout.drawElement(graphics, 11, 23, -1);
                UiLayout.drawScrollBar(graphics, (short) 11, (short) 24, menuList.getSelectedIndex(), menuList.size());
            }
            if (messageOpen) {
                for (int i = 0; i < menuList.visibleRows() && i < menuList.size(); i++) {
                    UiLayout.drawText(graphics, (String) menuList.getItem(menuList.top + i), 11, 17 + i, 20, 6684672, -1);
                }
                drawSoftKeys(graphics, null, "\u8fd4\u56de", 16764672, 9262607);
                return;
            }
            for (int i = 0; i < menuList.visibleRows() && i < menuList.size(); i++) {
                // Message titles come from the absolute id and gain one suffix when unread
                // (positive) and another when read (negative).
                int messageId = Integer.parseInt((String) menuList.getItem(menuList.top + i));
                String title = Settings.messageTitles[Math.abs(messageId)];
                if (messageId > 0) {
                    title = title + " (\u672a\u8bfb)";
                }
                if (messageId < 0) {
                    title = title + " (\u5df2\u8bfb)";
                }
                if (i == menuList.cursor) {
                    UiLayout.drawElement(graphics, 11, 10 + i, -1);
                    UiLayout.drawText(graphics, title, 11, 4 + i, 20, 16777215, 16711680);
                } else {
                    UiLayout.drawText(graphics, title, 11, 4 + i, 20, 16777215, 255);
                }
            }
            drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de", 16764672, 9262607);
            return;
        }
        if (viewingProfiles) {
            UiLayout.drawElement(graphics, 12, 1, -1);
            savedLayout = UiLayout.getRect(12, 5);
            DrawUtil.drawNumberString(graphics, numsImage,
                    year + "/" + month + "/" + day,
                    savedLayout);
            UiLayout.drawElement(graphics, 12, 6, weekDay - 1);
            if (UiLayout.findElement(12, 2) != -1) {
                UiLayout.drawElementFrame(graphics, 12, 2);
            }
            UiLayout.drawAnimationOffset(graphics, (short) 12, (short) 2, profileIndex, 0);
            UiLayout.drawElement(graphics, 12, 4, profileIndex);
            // Girls whose info is still locked show a fixed notice instead of their profile.
            if (Settings.girlInfoUnlocked[profileIndex]) {
                UiLayout.drawScrollingText(graphics, Settings.girlProfiles[profileCursor[0]], 12, 3, 20, 6684672, -1,
                        profileIndex);
            } else {
                UiLayout.drawScrollingText(graphics,
                        "\u4fe1\u606f\u672a\u83b7\u5f97\uff0c\u8bf7\u6253\u7535\u8bdd\u7ed9\u5218\u709c", 12, 3, 20,
                        6684672, -1, 9);
            }
            drawSoftKeys(graphics, null, "\u8fd4\u56de", 16764672, 9262607);
            return;
        }
        UiLayout.drawElement(graphics, 9, 1, -1);
        savedLayout = UiLayout.getRect(9, 5);
        DrawUtil.drawNumberString(graphics, numsImage,
                year + "/" + month + "/" + day,
                savedLayout);
        UiLayout.drawElement(graphics, 9, 6, weekDay - 1);
        for (int i = 0; i < 3; i++) {
            if (i == phoneOption) {
                UiLayout.drawAnimation(graphics, 9, 2 + i);
            } else {
                UiLayout.drawElement(graphics, 9, 2 + i, -1);
            }
        }
        if (emptyNotice) {
            DrawUtil.drawPopup(graphics, "\u7a7a\u767d", null, "\u53d6\u6d88", 16764672, 9262607);
        }
        drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de", 16764672, 9262607);
    }

    /**
     * Starts on tab 0, pointing the shared list at source 5.
     */
    private static void enterBag() {
        confirmEquip = false;
        confirmUse = false;
        bagTab = 0;
        menuList.setSource(5, true);
        setRange(bagCursor, 4, 0);
    }

    private static void exitBag() {
        skipToWeekend();
    }

    /**
     * The selected item is read before the popups so their accept acts on it. Without a popup, the
     * tab cursor switches the list source, the list moves, and accept on an entry asks to equip
     * it, or on tab 3 asks to use it when its type is 3. Mask 8192 returns to the main menu.
     */
    private static void updateBag() {
        SaveEntry item = (SaveEntry) menuList.getSelected();
        if (confirmUse) {
            if (Input.isPressed(20480)) {
                confirmUse = false;
                instance.useItem(item);
            }
            if (Input.isPressed(8192)) {
                confirmUse = false;
            }
            return;
        }
        if (confirmEquip) {
            if (Input.isPressed(20480)) {
                confirmEquip = false;
                instance.equipItem(item);
            }
            if (Input.isPressed(8192)) {
                confirmEquip = false;
            }
            return;
        }
        int key = pollKeyCode(bagCursor);
        if (bagTab != bagCursor[0]) {
            bagTab = bagCursor[0];
            menuList.setSource(5 + bagTab, true);
        }
        menuList.update();
        SaveEntry selected = (SaveEntry) menuList.getSelected();
        if (key == -1 && selected != null) {
            // tab 3 holds consumables, the others equipment
            if (bagTab == 3) {
                if (selected.getType() == 3) {
                    confirmUse = true;
                }
            } else {
                confirmEquip = true;
            }
        }
        if (Input.isPressed(8192)) {
            setScene(9);
        }
    }

    /**
     * Shows the six stat bonuses of the equipped items (effects 8–13), the four tabs with the
     * current one animated, each row with an equipped marker or the tab icon and its count in red
     * digits, a scroll bar for long lists, the selected item's description and any popup.
     */
    private static void drawBag(Graphics graphics) {
        fillScreen(graphics, 14151421);
        UiLayout.drawElement(graphics, 8, 1, -1);
        menuList.getSelected();
        short[] bonuses = new short[6];
        System.arraycopy(equippedEffects, 8, bonuses, 0, 6);
        for (int i = 0; i < 6; i++) {
            savedLayout = UiLayout.getRect(4, 2 + i);
            Rect area = new Rect(savedLayout[0], savedLayout[1], savedLayout[2], savedLayout[3]);
            TextRenderer.drawNumber(graphics, numsRedImage, String.valueOf(bonuses[i]), area, 24);
        }
        for (int i = 0; i < 4; i++) {
            if (bagTab == i) {
                UiLayout.drawAnimation(graphics, 8, 12 + i);
            } else {
                UiLayout.drawElement(graphics, 8, 12 + i, -1);
            }
        }
        for (int i = 0; i < menuList.visibleRows() && i < menuList.size(); i++) {
            SaveEntry item = (SaveEntry) menuList.getItem(menuList.top + i);
            if (instance.isEquipped(item)) {
                UiLayout.drawAnimationOffset(graphics, (short) 8, (short) (19 + i), 0, 4);
            } else {
                UiLayout.drawAnimationOffset(graphics, (short) 8, (short) (19 + i), 0, bagTab);
            }
            if (i == menuList.cursor) {
                UiLayout.drawElement(graphics, 8, 16 + i, -1);
                UiLayout.drawText(graphics, item.getName(), 8, 9 + i, 20, 16777215, 16711680);
            } else {
                UiLayout.drawText(graphics, item.getName(), 8, 9 + i, 20, 16777215, 255);
            }
            savedLayout = UiLayout.getRect(8, 9 + i);
            Rect area = new Rect(savedLayout[0], savedLayout[1], savedLayout[2], savedLayout[3]);
            TextRenderer.drawNumber(graphics, numsRedImage, String.valueOf(item.getCount()), area, 24);
        }
        if (menuList.size() >= menuList.visibleRows()) {
            UiLayout.drawElement(graphics, 8, 23, -1);
            UiLayout.drawScrollBar(graphics, (short) 8, (short) 24, menuList.getSelectedIndex(), menuList.size());
        }
        SaveEntry selected;
        if ((selected = (SaveEntry) menuList.getSelected()) != null) {
            UiLayout.drawScrollingText(graphics, selected.getDescription(), 8, 22, 20, 16777215, 255, 0);
        }
        if (confirmEquip) {
            DrawUtil.drawPopup(graphics, "\u786e\u5b9a\u88c5\u914d\uff1f", "\u786e\u5b9a", "\u53d6\u6d88", 16764672,
                    9262607);
        }
        if (confirmUse) {
            DrawUtil.drawPopup(graphics, "\u786e\u5b9a\u4f7f\u7528\uff1f", "\u786e\u5b9a", "\u53d6\u6d88", 16764672,
                    9262607);
        }
        drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de", 16764672, 9262607);
    }

    /**
     * Starts on tab 0, pointing the shared list at source 1.
     */
    private static void enterShop() {
        confirmBuy = false;
        notEnoughMoney = false;
        shopTab = 0;
        menuList.setSource(1, true);
        setRange(shopCursor, 4, 0);
    }

    private static void exitShop() {
        skipToWeekend();
    }

    /**
     * A shown notice takes all input until mask 8192. On the buy popup, too little money shows the
     * notice; otherwise the price is paid and addItem either raises an owned entry's count or
     * stores the shop's entry object itself. Without a popup, the tab cursor switches the list and
     * mask 20480 asks to buy.
     */
    private static void updateShop() {
        if (notEnoughMoney) {
            if (Input.isPressed(8192)) {
                notEnoughMoney = false;
            }
            return;
        }
        SaveEntry item = (SaveEntry) menuList.getSelected();
        if (confirmBuy) {
            if (Input.isPressed(20480)) {
                confirmBuy = false;
                // stat 6 is money
                if (baseStats[6] < item.getPrice()) {
                    notEnoughMoney = true;
                    return;
                }
                addStat(6, -item.getPrice());
                instance.addItem(item);
                return;
            }
            if (Input.isPressed(8192)) {
                confirmBuy = false;
            }
            return;
        }
        int key = pollKeyCode(shopCursor);
        if (shopTab != shopCursor[0]) {
            shopTab = shopCursor[0];
            menuList.setSource(1 + shopTab, true);
        }
        menuList.update();
        if (key == -1) {
            confirmBuy = true;
        }
        if (Input.isPressed(8192)) {
            setScene(9);
        }
    }

    /**
     * The selected item's effects 8–11, its stat 6 value and the player's money fill the six
     * number slots. The list must have a selected item, since its effects are read without a
     * check.
     */
    private static void drawShop(Graphics graphics) {
        fillScreen(graphics, 14151421);
        UiLayout.drawElement(graphics, 4, 1, -1);
        SaveEntry item = (SaveEntry) menuList.getSelected();
        short[] values = new short[6];
        System.arraycopy(item.getEffects(), 8, values, 0, 4);
        values[4] = item.getStat(6);
        values[5] = baseStats[6];
        for (int i = 0; i < 6; i++) {
            savedLayout = UiLayout.getRect(4, 2 + i);
            Rect area = new Rect(savedLayout[0], savedLayout[1], savedLayout[2], savedLayout[3]);
            TextRenderer.drawNumber(graphics, numsRedImage, String.valueOf(values[i]), area, 24);
        }
        for (int i = 0; i < 4; i++) {
            if (shopTab == i) {
                UiLayout.drawAnimation(graphics, 4, 13 + i);
            } else {
                UiLayout.drawElement(graphics, 4, 13 + i, -1);
            }
        }
        for (int i = 0; i < menuList.visibleRows() && i < menuList.size(); i++) {
            SaveEntry entry = (SaveEntry) menuList.getItem(menuList.top + i);
            if (i == menuList.cursor) {
                UiLayout.drawElement(graphics, 4, 17 + i, -1);
                UiLayout.drawText(graphics, entry.getName(), 4, 8 + i, 20, 16777215, 16711680);
            } else {
                UiLayout.drawText(graphics, entry.getName(), 4, 8 + i, 20, 16777215, 255);
            }
            savedLayout = UiLayout.getRect(4, 8 + i);
            Rect area = new Rect(savedLayout[0], savedLayout[1], savedLayout[2], savedLayout[3]);
            TextRenderer.drawNumber(graphics, numsRedImage, String.valueOf(entry.getPrice()), area, 24);
        }
        if (menuList.size() >= menuList.visibleRows()) {
            UiLayout.drawElement(graphics, 4, 20, -1);
            UiLayout.drawScrollBar(graphics, (short) 4, (short) 21, menuList.getSelectedIndex(), menuList.size());
        }
        UiLayout.drawElement(graphics, 4, 11, -1);
        SaveEntry selected;
        if ((selected = (SaveEntry) menuList.getSelected()) != null) {
            UiLayout.drawScrollingText(graphics, selected.getDescription(), 4, 12, 20, 16777215, 255, 0);
        }
        if (confirmBuy) {
            DrawUtil.drawPopup(graphics, "\u662f\u5426\u8d2d\u4e70\uff1f", "\u786e\u5b9a", "\u53d6\u6d88", 16764672,
                    9262607);
        }
        if (notEnoughMoney) {
            DrawUtil.drawPopup(graphics, "\u91d1\u94b1\u4e0d\u8db3", null, "\u8fd4\u56de", 16764672, 9262607);
        }
        drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de", 16764672, 9262607);
    }

    private static void exitRest() {
        skipToWeekend();
    }

    /**
     * Mask 20480 lowers stat 5 by 10 and returns to the main menu; exitRest then spends the days
     * up to the weekend.
     */
    private static void updateRest() {
        if (Input.isPressed(20480)) {
            addStat(5, -10);
            setScene(9);
        }
    }

    /**
     * Draws the main menu with the rest panel on top.
     */
    private static void drawRest(Graphics graphics) {
        drawMainMenu(graphics);
        UiLayout.drawElement(graphics, 17, 1, -1);
    }

    /**
     * Empty screen that only waits for mask 8192 to return to the main menu.
     */
    private static void updateBlank() {
        if (Input.isPressed(8192)) {
            setScene(9);
        }
    }

    private static void drawBlank(Graphics graphics) {
        fillScreen(graphics, 14151421);
        drawSoftKeys(graphics, null, "\u8fd4\u56de", 16764672, 9262607);
    }

    /**
     * Clears giftEventPending first, then looks for a type 1 calendar entry dated today whose girl
     * (index / 3) has unlocked info; the first match sets giftGirl. Example: entry 7 belongs to
     * girl 2.
     */
    public static final boolean checkGiftDay() {
        giftEventPending = false;
        for (int i = 0; i < Data.calendarEvents[1].length; i++) {
            if (Settings.girlInfoUnlocked[i / 3] && isToday(Integer.parseInt(Data.calendarEvents[1][i].substring(0, 4)),
                    Integer.parseInt(Data.calendarEvents[1][i].substring(4, 6)),
                    Integer.parseInt(Data.calendarEvents[1][i].substring(6, 8)))) {
                giftGirl = i / 3;
                return true;
            }
        }
        return false;
    }

    private static boolean isToday(int y, int m, int d) {
        if (year == y && month == m && day == d) {
            return true;
        }
        return false;
    }

    /**
     * Collects the gift items (type 4) from the inventory, clears the pending flag and plays the
     * girl's opening script 0.
     */
    private static void enterGiftEvent() {
        giftItems = new Vector();
        Enumeration keys = inventory.keys();
        while (keys.hasMoreElements()) {
            SaveEntry item;
            if ((item = (SaveEntry) inventory.get(keys.nextElement())).getType() == 4) {
                giftItems.addElement(item);
            }
        }
        giftEventPending = false;
        miniGameDone = false;
        showDialog(Settings.giftScripts[giftGirl][0]);
    }

    /**
     * Looks for an event to play the next time the main menu is entered.
     */
    private static void exitGiftEvent() {
        if (tryTriggerEvent()) {
            eventPending = true;
        }
    }

    /**
     * Steps taken after each dialog closes: subState 0 reads the answer to script 0, where 0
     * offers the gifts as a choice page (or plays script 4 when there are none) and any other
     * answer leaves; subState 1 records the picked gift and plays script 1; subState 2 gives away
     * one of it and plays script 2 or 3.
     */
    private static void updateGiftEvent() {
        if (dialogActive) {
            updateDialog(false, true);
            if (miniGameDone && !dialogActive) {
                setScene(9);
                return;
            }
            if (dialogActive) {
                return;
            }
        }
        switch (subState) {
            case 0:
                if (choice == 0) {
                    subState = 1;
                    if (giftItems.size() > 0) {
                        String text = "$00@";
                        for (int i = 0; i < giftItems.size(); i++) {
                            SaveEntry item = (SaveEntry) giftItems.elementAt(i);
                            if (i == 0) {
                                text = text + item.getName();
                            } else {
                                text = text + "^" + item.getName();
                            }
                        }
                        showDialog(text + "|");
                        return;
                    }
                    miniGameDone = true;
                    showDialog(Settings.giftScripts[giftGirl][4]);
                    return;
                }
                setScene(9);
                return;
            case 1:
                subState = 2;
                giftChoice = choice;
                showDialog(Settings.giftScripts[giftGirl][1]);
                return;
            case 2:
                {
                    // The picked index is valid because the choice page listed giftItems in the
                    // same order.
                    SaveEntry gift = (SaveEntry) giftItems.elementAt(giftChoice);
                    instance.discardItem(gift, 1);
                    // an effect of 9 for this girl marks her favourite gift
                    if (gift.getEffects()[giftGirl] == 9) {
                        miniGameDone = true;
                        showDialog(Settings.giftScripts[giftGirl][2]);
                        return;
                    }
                    miniGameDone = true;
                    showDialog(Settings.giftScripts[giftGirl][3]);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Only the dialog is drawn; between dialogs the screen stays blank for the frame.
     */
    private static void drawGiftEvent(Graphics graphics) {
        fillScreen(graphics, 14151421);
        if (dialogActive) {
            drawDialog(graphics, false, true);
            return;
        }
    }

    // date reached, stat at least statMin, affection at least affectionMin and some other girl at least otherMin
    private static boolean meetsCondition(int y, int m, int d, int stat, int statMin, int girl, int affectionMin,
            int otherMin) {
        // The other-girl check runs first. Example: with otherMin 0 it passes whenever there are
        // two or more girls, since affection never drops below 0.
        boolean otherAbove = false;
        for (int i = 0; i < girlAffection.length; i++) {
            if (girl != i && girlAffection[i] >= otherMin) {
                otherAbove = true;
                break;
            }
        }
        if (!otherAbove) {
            return false;
        }
        // Then the stat and the girl's affection must reach their minimums, and today must be on
        // or after the given date.
        if (baseStats[stat] >= statMin && girlAffection[girl] >= affectionMin) {
            if (year > y) {
                return true;
            }
            if (year == y) {
                if (month > m) {
                    return true;
                }
                if (month == m && day >= d) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the given date is strictly after today.
     */
    public static final boolean isBeforeToday(int y, int m, int d) {
        if (year < y) {
            return true;
        }
        if (year == y) {
            if (month < m) {
                return true;
            }
            if (month == m && day < d) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the given date is today.
     */
    private static boolean isAppointmentDay(int y, int m, int d) {
        if (year == y && month == m && day == d) {
            return true;
        }
        return false;
    }

    // condition strings: yyyyMMdd s nnn g nnn nnn (date, stat, stat minimum, girl, affection minimum, other girl minimum)
    public static final boolean tryTriggerEvent() {
        // Checks groups in priority order and loads the first script that applies for the dialog
        // scene: first meetings with unmet girls, bookings due today, story events, chapter
        // events, penalties, and last a random scene. An exception while parsing any condition
        // makes it return false.
        try {
            eventPending = false;
            for (int i = 0; i < Settings.girlMeetConditions.length; i++) {
                // Fields are read at fixed positions; characters 8, 10, 14, 16 and 20 are skipped
                // as separators.
                if (!Settings.girlMet[i] && meetsCondition(Integer.parseInt(Settings.girlMeetConditions[i].substring(0, 4)),
                        Integer.parseInt(Settings.girlMeetConditions[i].substring(4, 6)),
                        Integer.parseInt(Settings.girlMeetConditions[i].substring(6, 8)),
                        Integer.parseInt(Settings.girlMeetConditions[i].substring(9, 10)),
                        Integer.parseInt(Settings.girlMeetConditions[i].substring(11, 14)),
                        Integer.parseInt(Settings.girlMeetConditions[i].substring(15, 16)),
                        Integer.parseInt(Settings.girlMeetConditions[i].substring(17, 20)),
                        Integer.parseInt(Settings.girlMeetConditions[i].substring(21, 24)))) {
                    Settings.girlMet[i] = true;
                    setDialogScript(Settings.girlMeetScripts[i], i);
                    return true;
                }
            }
            for (int i = 0; i < appointments.length; i++) {
                // A booking due today plays the date script for that girl and place and frees the
                // row.
                if (appointments[i][0] != -1 && isAppointmentDay(appointments[i][1], appointments[i][2], appointments[i][3])) {
                    setDialogScript(Settings.dateResultScripts[appointments[i][0]][appointments[i][4]], 0);
                    appointments[i][0] = -1;
                    return true;
                }
            }
            for (int i = 0; i < Settings.storyConditions.length; i++) {
                // Story events 1–9 ignore their done flag while weekEventFired is false, so each
                // may play again once reloadDate clears the flags; other story events play once.
                if ((i >= 1 && i <= 9 && !weekEventFired && Settings.storyConditions[i] != null
                        || !Settings.storyEventDone[i] && Settings.storyConditions[i] != null)
                        && meetsCondition(Integer.parseInt(Settings.storyConditions[i].substring(0, 4)),
                        Integer.parseInt(Settings.storyConditions[i].substring(4, 6)),
                        Integer.parseInt(Settings.storyConditions[i].substring(6, 8)),
                        Integer.parseInt(Settings.storyConditions[i].substring(9, 10)),
                        Integer.parseInt(Settings.storyConditions[i].substring(11, 14)),
                        Integer.parseInt(Settings.storyConditions[i].substring(15, 16)),
                        Integer.parseInt(Settings.storyConditions[i].substring(17, 20)),
                        Integer.parseInt(Settings.storyConditions[i].substring(21, 24)))) {
                    Settings.storyEventDone[i] = true;
                    setDialogScript(Settings.storyScripts[i], i);
                    if (i >= 1 && i <= 9) {
                        weekEventFired = true;
                    }
                    return true;
                }
            }
            // Chapter events are tried from the highest index down, and index 0 is never tried.
            for (int i = Settings.chapterConditions.length - 1; i > 0; i--) {
                if (!Settings.chapterEventDone[i] && Settings.chapterConditions != null
                        && meetsCondition(Integer.parseInt(Settings.chapterConditions[i].substring(0, 4)),
                        Integer.parseInt(Settings.chapterConditions[i].substring(4, 6)),
                        Integer.parseInt(Settings.chapterConditions[i].substring(6, 8)),
                        Integer.parseInt(Settings.chapterConditions[i].substring(9, 10)),
                        Integer.parseInt(Settings.chapterConditions[i].substring(11, 14)),
                        Integer.parseInt(Settings.chapterConditions[i].substring(15, 16)),
                        Integer.parseInt(Settings.chapterConditions[i].substring(17, 20)),
                        Integer.parseInt(Settings.chapterConditions[i].substring(21, 24)))) {
                    // one chapter event closes its whole group of nine
                    if (i >= 18) {
                        for (int k = 18; k < Settings.chapterEventDone.length; k++) {
                            Settings.chapterEventDone[k] = true;
                        }
                    } else if (i >= 9) {
                        for (int k = 9; k < 18; k++) {
                            Settings.chapterEventDone[k] = true;
                        }
                    } else if (i >= 0) {
                        for (int k = 0; k < 9; k++) {
                            Settings.chapterEventDone[k] = true;
                        }
                    }
                    setDialogScript(Settings.chapterScripts[i], 0);
                    return true;
                }
            }
            for (int i = 0; i < Settings.penaltyConditions.length; i++) {
                if (Settings.penaltyConditions != null
                        && meetsCondition(Integer.parseInt(Settings.penaltyConditions[i].substring(0, 4)),
                        Integer.parseInt(Settings.penaltyConditions[i].substring(4, 6)),
                        Integer.parseInt(Settings.penaltyConditions[i].substring(6, 8)),
                        Integer.parseInt(Settings.penaltyConditions[i].substring(9, 10)),
                        Integer.parseInt(Settings.penaltyConditions[i].substring(11, 14)),
                        Integer.parseInt(Settings.penaltyConditions[i].substring(15, 16)),
                        Integer.parseInt(Settings.penaltyConditions[i].substring(17, 20)),
                        Integer.parseInt(Settings.penaltyConditions[i].substring(21, 24)))) {
                    // Penalties 0–7 also lower every girl's affection by 20. Penalties have no
                    // done flag and fire whenever their condition holds.
                    if (i < 8) {
                        for (int girl = 0; girl < girlAffection.length; girl++) {
                            addAffinity(girl, -20);
                        }
                    }
                    setDialogScript(Settings.penaltyScripts[i], 0);
                    return true;
                }
            }
            int[] metGirls;
            // On weekdays, a 5 % chance plays a random scene of one met girl.
            if (DrawUtil.chance(5) && weekDay != 7 && weekDay != 1 && (metGirls = getMetGirls()).length > 0) {
                int picked = DrawUtil.randomRange(0, metGirls.length - 1);
                setDialogScript(Settings.randomScripts[metGirls[picked]], 0);
                return true;
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Met girls' indexes in ascending order; updatePhone relies on this order when mapping a
     * choice back to a girl.
     */
    public static final int[] getMetGirls() {
        Vector met = new Vector();
        for (int i = 0; i < Settings.girlMet.length; i++) {
            if (Settings.girlMet[i]) {
                met.addElement(new Integer(i));
            }
        }
        int[] indexes = new int[met.size()];
        for (int i = 0; i < met.size(); i++) {
            indexes[i] = ((Integer) met.elementAt(i)).intValue();
        }
        return indexes;
    }

    /**
     * Only stores the script; startDialog parses it when scene 12 is entered.
     */
    private static void setDialogScript(String text, int id) {
        script = text;
    }

    /**
     * Reads the application properties. The second assignment sets gplusEnabled to false whatever
     * the property says, and one property supplies both the more-games and gplus URLs.
     */
    public static final void loadSettings() {
        gplusEnabled = toBool(getAppProperty("is-show-gplus", "true"));
        gplusEnabled = false;
        moreGamesUrl = gplusUrl = getAppProperty("gplus-url", "http://portal.example/games");
        gplusNoSound = toBool(getAppProperty("gplus-no-sound", "false"));
    }

    /**
     * Accepts "true" in any letter case, or "1"; null and anything else give false.
     */
    public static final boolean toBool(String value) {
        if (value != null && ("true".equals(value.toLowerCase()) || "1".equals(value))) {
            return true;
        }
        return false;
    }

    /**
     * Returns the trimmed property, or fallback when it is not defined.
     */
    public static final String getAppProperty(String key, String fallback) {
        String value;
        if ((value = CMIDlet.instance.getAppProperty(key)) == null) {
            return fallback;
        }
        return value.trim();
    }

    /**
     * Asks the platform to open the URL, ignoring any failure, then clears running in every case
     * so the game ends.
     */
    public static final void openUrl(CMIDlet midlet, String url) {
        try {
            midlet.platformRequest(url);
        } catch (Exception ex) {}
        running = false;
    }

    /**
     * Stores the activation flag as record 1. When the store does not exist it is created with a
     * one-byte first record, so record 1 exists for setRecord. Failures are printed or ignored and
     * leave the stored value as it was.
     */
    public static final void saveRecordStore() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("lzjt_xunyang_PayMoney", false);
        } catch (Exception ex) {}
        if (store == null) {
            try {
                (store = RecordStore.openRecordStore("lzjt_xunyang_PayMoney", true)).addRecord(new byte[]{0}, 0, 1);
            } catch (RecordStoreFullException ex) {} catch (RecordStoreNotFoundException ex) {} catch (RecordStoreException ex) {}
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            try {
                out.writeBoolean(activated);
            } catch (IOException ex) {}
            out.close();
            byte[] record = bytes.toByteArray();
            store.setRecord(1, record, 0, record.length);
            store.closeRecordStore();
            bytes.close();
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Reads the activation flag from record 1; a missing store or an unreadable record leaves
     * activated unchanged.
     */
    public static final void loadRecordStore() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("lzjt_xunyang_PayMoney", false);
        } catch (RecordStoreFullException ex) {} catch (RecordStoreNotFoundException ex) {} catch (RecordStoreException ex) {}
        if (store == null) {
            return;
        }
        try {
            byte[] record = store.getRecord(1);
            DataInputStream in;
            activated = (in = new DataInputStream(new ByteArrayInputStream(record))).readBoolean();
            in.close();
            store.closeRecordStore();
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Runs on the frame thread and blocks it until the billing call returns, then passes the
     * result to onGplusResult.
     */
    public static final void activateGame() {
        boolean success;
        onGplusResult(success = CMIDlet.billing.purchase(CMIDlet.instance, CMIDlet.display, 8,
                "\u6fc0\u6d3b\u6e38\u620f", 0));
    }

    /**
     * Success activates the game and stores the flag; failure clears the request and hands over to
     * the billing quit.
     */
    public static final void onGplusResult(boolean success) {
        if (success) {
            activationPending = false;
            activated = true;
            saveRecordStore();
            return;
        }
        activationPending = false;
        CMIDlet.billing.quit(CMIDlet.instance);
    }

    /**
     * Reports loadStep, the game-load thread's counter, not loadProgress.
     */
    public static final int getLoadProgress() {
        return loadStep;
    }

    /**
     * One step of the game-load thread, through nextLoadStep.
     */
    public static final int loadNextScene() {
        return nextLoadStep();
    }
}
