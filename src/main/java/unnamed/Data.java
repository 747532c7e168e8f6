/*
 * Holds the tables that other classes index by plain numbers. A girl's index selects her entry in
 * girlNames, speakerNames and contactNames, and an item id selects one row each of itemNames,
 * itemDescriptions and itemStats. SaveEntry stores only id, type and count and reads the rest
 * here, while ListMenu scans itemStats for the shop tabs and girlNames for the contacts. In
 * itemStats row 2 (type 0, price 120), SaveEntry.getStat(2) reads column 13 and gives 10,
 * getStat(4) reads column 15 and gives 5, and getStat(6) reads the value column, 10. Each riddle
 * row offers the same four answers in the same order, and row i's right answer is i.
 */
package unnamed;

/**
 * The game's fixed tables: names, menus, calendar marks, mini-game questions and the item table.
 */
public final class Data {

    // At most three characters each: parsePage reads a name from the three characters before an affection change.
    public static String[] girlNames = new String[]{
        "\u6797\u5c0f\u96ea", "\u82cf\u6653\u6674", "\u590f\u96e8\u6850", "\u5510\u8bd7\u97f5", "\u6c88\u68a6\u742a",
        "\u53f6\u7d2b\u8431", "\u9648\u4f73\u6021", "\u767d\u82e5\u5170"
    };

    // Dialog speakers #00-#08; slot 8 is the player, set by MainCanvas.setPlayerNameDefault.
    public static String[] speakerNames = new String[]{
        "\u6797\u5c0f\u96ea", "\u82cf\u6653\u6674", "\u590f\u96e8\u6850", "\u5510\u8bd7\u97f5", "\u6c88\u68a6\u742a",
        "\u53f6\u7d2b\u8431", "\u9648\u4f73\u6021", "\u767d\u82e5\u5170", "\u6211"
    };

    // Script names of stats 0-5 (stat 5 is fatigue); stat 6, money, has none.
    public static String[] statNames = new String[]{
        "\u667a\u529b", "\u4f53\u529b", "\u9b45\u529b", "\u624d\u827a", "\u60c5\u5546", "\u75b2\u52b3"
    };

    // Phone contacts: the girls, then the information contact (id = girlNames.length).
    public static String[] contactNames = new String[]{
        "\u6797\u5c0f\u96ea", "\u82cf\u6653\u6674", "\u590f\u96e8\u6850", "\u5510\u8bd7\u97f5", "\u6c88\u68a6\u742a",
        "\u53f6\u7d2b\u8431", "\u9648\u4f73\u6021", "\u767d\u82e5\u5170", "\u767e\u4e8b\u901a"
    };

    /**
     * The first six entries are the same strings, in the same order, as Settings.miniGameTitles,
     * so menu positions 0-5 double as mini-game indexes. The five entries after them are the other
     * actions, eleven in all. Inserting an entry before position 6, or reordering the first six,
     * would break that match with miniGameTitles and miniGameScripts.
     */
    public static String[] mainMenuItems = new String[]{
        "\u77e5\u8bc6\u95ee\u7b54", "\u8272\u5f69\u8bb0\u5fc6", "\u5bfb\u627e\u8863\u670d", "\u7bee\u7403\u6295\u7bee",
        "\u731c\u731c\u793c\u7269", "\u8ff7\u5bab", "\u65e5\u5386", "\u624b\u673a", "\u80cc\u5305", "\u5546\u5e97",
        "\u4f11\u606f"
    };

    /**
     * Exactly two labels, so an index into this table must be 0 or 1.
     */
    public static String[] soundOptions = new String[]{
        "\u5f00", "\u5173"
    };

    // Calendar cell labels by type: 0 festival, 1 gift day (after the girl's name), 4 appointment; 2 and 3 unused.
    public static String[] eventLabels = new String[]{
        "\u8282\u65e5", "\u9001\u793c\u65e5", null, null, "\u7ea6\u4f1a"
    };

    // calendarEvents[type][id] as yyyyMMdd: type 0 festivals, type 1 gift days (three per girl, girl = id / 3).
    public static String[][] calendarEvents = new String[][]{
        {"20100903", "20100910", "20100922", "20101001", "20101225", "20110101", "20110214"},
        {
            "20100918", "20101016", "20101120",
            "20101002", "20101030", "20101204",
            "20101009", "20101106", "20101211",
            "20101013", "20101113", "20101218",
            "20101020", "20101117", "20101222",
            "20101023", "20101124", "20101229",
            "20101027", "20101127", "20110105",
            "20101103", "20101201", "20110108"
        }
    };

    // Rows: three answers, the question, the right answer's index.
    public static String[][] quizQuestions = new String[][]{
        {"\u5317\u4eac", "\u4e0a\u6d77", "\u5e7f\u5dde", "\u4e2d\u56fd\u7684\u9996\u90fd\u662f\u54ea\u91cc\uff1f", "0"},
        {"\u4e09\u4e2a", "\u56db\u4e2a", "\u4e94\u4e2a", "\u4e00\u5e74\u6709\u51e0\u4e2a\u5b63\u8282\uff1f", "1"},
        {
            "\u674e\u767d",
            "\u9c81\u8fc5",
            "\u66f9\u96ea\u82b9",
            "\u300a\u7ea2\u697c\u68a6\u300b\u7684\u4f5c\u8005\u662f\u8c01\uff1f",
            "2"
        },
        {"\u4e03\u79cd", "\u516b\u79cd", "\u4e5d\u79cd", "\u5f69\u8679\u6709\u51e0\u79cd\u989c\u8272\uff1f", "0"},
        {
            "\u5730\u7403",
            "\u706b\u661f",
            "\u6728\u661f",
            "\u592a\u9633\u7cfb\u6700\u5927\u7684\u884c\u661f\u662f\uff1f",
            "2"
        }
    };

    // Rows: four answers, the question at hint levels 0-3, the right answer's index.
    public static String[][] riddles = new String[][]{
        {
            "\u73ab\u7470",
            "\u56f4\u5dfe",
            "\u624b\u8868",
            "\u86cb\u7cd5",
            "\u5b83\u53ef\u4ee5\u9001\u7ed9\u5973\u751f\u3002",
            "\u5b83\u6709\u9999\u5473\u3002",
            "\u5b83\u7684\u830e\u4e0a\u6709\u523a\u3002",
            "\u4e00\u79cd\u7ea2\u8272\u7684\u82b1\u3002",
            "0"
        },
        {
            "\u73ab\u7470",
            "\u56f4\u5dfe",
            "\u624b\u8868",
            "\u86cb\u7cd5",
            "\u51ac\u5929\u5f88\u9700\u8981\u5b83\u3002",
            "\u5b83\u662f\u7ec7\u51fa\u6765\u7684\u3002",
            "\u5b83\u53c8\u957f\u53c8\u8f6f\u3002",
            "\u56f4\u5728\u8116\u5b50\u4e0a\u4fdd\u6696\u3002",
            "1"
        },
        {
            "\u73ab\u7470",
            "\u56f4\u5dfe",
            "\u624b\u8868",
            "\u86cb\u7cd5",
            "\u5b83\u53ef\u4ee5\u5929\u5929\u5e26\u7740\u3002",
            "\u5b83\u4f1a\u6ef4\u7b54\u4f5c\u54cd\u3002",
            "\u5b83\u6234\u5728\u624b\u8155\u4e0a\u3002",
            "\u5b83\u544a\u8bc9\u4f60\u65f6\u95f4\u3002",
            "2"
        },
        {
            "\u73ab\u7470",
            "\u56f4\u5dfe",
            "\u624b\u8868",
            "\u86cb\u7cd5",
            "\u751f\u65e5\u5c11\u4e0d\u4e86\u5b83\u3002",
            "\u5b83\u662f\u751c\u7684\u3002",
            "\u4e0a\u9762\u4f1a\u63d2\u8721\u70db\u3002",
            "\u5439\u5b8c\u8721\u70db\u5c31\u5403\u5b83\u3002",
            "3"
        }
    };

    // Item table by id.
    public static String[] itemNames = new String[]{
        "\u8fd0\u52a8\u670d", "\u767d\u886c\u886b", "\u897f\u88c5", "\u773c\u955c", "\u624b\u8868", "\u9879\u94fe",
        "\u7403\u978b", "\u76ae\u978b", "\u5e06\u5e03\u978b", "\u5496\u5561", "\u53c2\u8003\u4e66",
        "\u80fd\u91cf\u996e\u6599", "\u73ab\u7470", "\u5de7\u514b\u529b", "\u53d1\u5361", "\u6bdb\u7ed2\u718a",
        "\u753b\u518c", "\u94a5\u5319\u6263"
    };

    /**
     * Has the same length and order as itemNames and itemStats (eighteen items), and
     * SaveEntry.getDescription reads it through the id. ListMenu builds the shop from itemStats
     * alone, so a new item needs a row in all three tables, or getName and getDescription index
     * past the end. Among the gift rows (type 4, ids 12-17), each girl's column holds exactly one
     * 9, so each girl has one favourite. Ids 12, 13 and 15 are favourites of two girls each, 14
     * and 16 of one girl, and 17 of none.
     */
    public static String[] itemDescriptions = new String[]{
        "\u8f7b\u4fbf\u7684\u8fd0\u52a8\u670d\uff0c\u63d0\u9ad8\u4f53\u529b\u3002",
        "\u5e72\u51c0\u7684\u767d\u886c\u886b\uff0c\u63d0\u9ad8\u9b45\u529b\u3002",
        "\u6b63\u5f0f\u7684\u897f\u88c5\uff0c\u5927\u5e45\u63d0\u9ad8\u9b45\u529b\u3002",
        "\u65af\u6587\u7684\u773c\u955c\uff0c\u63d0\u9ad8\u667a\u529b\u3002",
        "\u7cbe\u81f4\u7684\u624b\u8868\uff0c\u63d0\u9ad8\u60c5\u5546\u3002",
        "\u6f02\u4eae\u7684\u9879\u94fe\uff0c\u63d0\u9ad8\u9b45\u529b\u3002",
        "\u7ed3\u5b9e\u7684\u7403\u978b\uff0c\u63d0\u9ad8\u4f53\u529b\u3002",
        "\u64e6\u4eae\u7684\u76ae\u978b\uff0c\u63d0\u9ad8\u9b45\u529b\u548c\u60c5\u5546\u3002",
        "\u6587\u827a\u7684\u5e06\u5e03\u978b\uff0c\u63d0\u9ad8\u624d\u827a\u3002",
        "\u63d0\u795e\u9192\u8111\uff0c\u51cf\u5c11\u75b2\u52b3\u3002",
        "\u8bfb\u5b8c\u63d0\u9ad8\u667a\u529b\uff0c\u6709\u70b9\u7d2f\u3002",
        "\u63d0\u9ad8\u4f53\u529b\uff0c\u51cf\u5c11\u75b2\u52b3\u3002",
        "\u4e00\u675f\u7ea2\u73ab\u7470\uff0c\u9001\u4eba\u7684\u793c\u7269\u3002",
        "\u751c\u751c\u7684\u5de7\u514b\u529b\uff0c\u9001\u4eba\u7684\u793c\u7269\u3002",
        "\u53ef\u7231\u7684\u53d1\u5361\uff0c\u9001\u4eba\u7684\u793c\u7269\u3002",
        "\u8f6f\u8f6f\u7684\u5c0f\u718a\uff0c\u9001\u4eba\u7684\u793c\u7269\u3002",
        "\u7cbe\u7f8e\u7684\u753b\u518c\uff0c\u9001\u4eba\u7684\u793c\u7269\u3002",
        "\u666e\u901a\u7684\u94a5\u5319\u6263\uff0c\u9001\u4eba\u7684\u793c\u7269\u3002"
    };

    // {type, price, value, e0..e13}: type 0-2 equipment slot, 3 consumable, 4 gift; e0-e7 affection per girl
    // (9 on a gift marks her favourite), e8-e13 stats 0-5; value is the figure the shop shows as stat 6.
    public static short[][] itemStats = new short[][]{
        {0, 15, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0},
        {0, 20, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0},
        {0, 120, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 0, 5, 0},
        {1, 10, 3, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0},
        {1, 25, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0},
        {1, 80, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0},
        {2, 10, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0},
        {2, 30, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 2, 0},
        {2, 60, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0},
        {3, 5, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -10},
        {3, 10, 3, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 2},
        {3, 8, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, -15},
        {4, 5, 1, 9, 0, 0, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {4, 8, 1, 0, 9, 0, 0, 0, 9, 0, 0, 0, 0, 0, 0, 0, 0},
        {4, 12, 1, 0, 0, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {4, 15, 1, 0, 0, 0, 0, 9, 0, 9, 0, 0, 0, 0, 0, 0, 0},
        {4, 20, 1, 0, 0, 0, 0, 0, 0, 0, 9, 0, 0, 0, 0, 0, 0},
        {4, 3, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
    };
}
