/*
 * Keeps the game's events as tables that share an index: a condition string and the script it
 * runs, with messages, mini-games and contacts arranged the same way. Class initialisation runs
 * the field initialisers in text order and then the static block, which fills the null per-girl
 * slots from the private templates once for each of the eight girls. The public boolean arrays are
 * the mutable state: girls met, story and chapter events done, and profiles unlocked. ListMenu
 * reads girlMet to build the contact list.
 */
package unnamed;

/**
 * Event conditions and scripts. A condition reads "yyyyMMdd s nnn g nnn nnn": the date reached, stat s at
 * least nnn, girl g's affection at least nnn, some other girl at least nnn. Scripts use parsePage's codes.
 * Per-girl rows are filled from templates in which '~' is the girl's name and '_' her index.
 */
public final class Settings {

    // Festivals by message id (index 0 unused), in checkFestival's form.
    public static String[] festivalDates = new String[]{
        null, "2010\u5e749\u67083\u65e5", "2010\u5e749\u670810\u65e5", "2010\u5e749\u670822\u65e5",
        "2010\u5e7410\u67081\u65e5", "2010\u5e7412\u670825\u65e5", "2011\u5e741\u67081\u65e5",
        "2011\u5e742\u670814\u65e5"
    };

    /**
     * Indexed by message id, like festivalDates and messageBodies. All three tables hold eight
     * entries with slot 0 null, so a new festival needs an entry at the same index in each of
     * them, and id 0 yields null.
     */
    public static String[] messageTitles = new String[]{
        null, "\u5f00\u5b66\u5178\u793c", "\u6559\u5e08\u8282", "\u4e2d\u79cb\u8282", "\u56fd\u5e86\u8282",
        "\u5723\u8bde\u8282", "\u5143\u65e6", "\u60c5\u4eba\u8282"
    };

    /**
     * One body per message id; these are plain strings with none of the script codes.
     */
    public static String[] messageBodies = new String[]{
        null, "\u4eca\u5929\u4e3e\u884c\u5f00\u5b66\u5178\u793c\uff0c\u65b0\u5b66\u671f\u5f00\u59cb\u4e86\uff01",
        "\u4eca\u5929\u662f\u6559\u5e08\u8282\uff0c\u522b\u5fd8\u4e86\u95ee\u5019\u8001\u5e08\u3002",
        "\u4e2d\u79cb\u8282\u5feb\u4e50\uff01\u665a\u4e0a\u4e00\u8d77\u8d4f\u6708\u5427\u3002",
        "\u56fd\u5e86\u957f\u5047\u5f00\u59cb\u4e86\uff0c\u597d\u597d\u653e\u677e\u4e00\u4e0b\u3002",
        "\u5723\u8bde\u5feb\u4e50\uff01\u6821\u56ed\u91cc\u6302\u6ee1\u4e86\u5f69\u706f\u3002",
        "\u65b0\u5e74\u5feb\u4e50\uff01\u65b0\u7684\u4e00\u5e74\u65b0\u7684\u5f00\u59cb\u3002",
        "\u60c5\u4eba\u8282\u5230\u4e86\uff0c\u793c\u7269\u51c6\u5907\u597d\u4e86\u5417\uff1f"
    };

    // Meeting girl i; the first holds on the first day.
    public static String[] girlMeetConditions = new String[]{
        "20100901 0 000 0 000 000", "20100907 0 000 1 000 000", "20100914 0 000 2 000 000", "20100921 0 000 3 000 000",
        "20100928 0 000 4 000 000", "20101005 0 000 5 000 000", "20101012 0 000 6 000 000", "20101019 0 000 7 000 000"
    };

    /**
     * Script i introduces girl i and pairs with girlMeetConditions[i]. Each script opens with '$'
     * and two digits, and its segments each end with '|'. A '#' followed by two digits names a
     * speaker from Data.speakerNames, with 08 as the player. Only girl 0's script offers a choice:
     * its '@' segment lists two options split by '^', and two '&'-led segments follow.
     */
    public static String[] girlMeetScripts = new String[]{
        "$01%01#08\u6211\u53eb%08\uff0c\u4eca\u5929\u5927\u5b66\u5f00\u5b66\u4e86\u3002|%02#00*00\u8bf7\u95ee" +
            "\uff0c\u4e2d\u6587\u7cfb\u5728\u54ea\u91cc\u62a5\u5230\uff1f|#08\uff08\u597d\u53ef\u7231\u7684\u5973" +
            "\u751f\u3002\uff09|@\u6211\u5e26\u4f60\u53bb\u5427^\u6211\u4e5f\u4e0d\u6e05\u695a|&#00*01\u592a\u597d" +
            "\u4e86\uff0c\u8c22\u8c22\u4f60\uff01\u6797\u5c0f\u96ea\u597d\u611f\u5ea6+05&#00*00\u90a3\u6211\u518d" +
            "\u95ee\u95ee\u522b\u4eba\u3002|#00*00\u6211\u53eb\u6797\u5c0f\u96ea\uff0c\u4ee5\u540e\u8bf7\u591a" +
            "\u5173\u7167\u3002|",
        "$03#01*00\u540c\u5b66\uff0c\u4f60\u8e29\u5230\u6211\u7684\u4e66\u4e86\uff01|#08\u5bf9\u4e0d\u8d77" +
            "\uff01|#01*01\u7b97\u4e86\uff0c\u4e0b\u6b21\u5c0f\u5fc3\u70b9\u3002\u82cf\u6653\u6674\u597d\u611f" +
            "\u5ea6+02|#01*00\u6211\u662f\u7ecf\u7ba1\u7cfb\u7684\u82cf\u6653\u6674\u3002|",
        "$04#02*00\u5c0f\u5fc3\uff0c\u7403\u6765\u4e86\uff01|#08\u597d\u9669\u2026\u2026|#02*01\u62b1\u6b49" +
            "\uff0c\u6211\u662f\u4f53\u80b2\u7cfb\u7684\u590f\u96e8\u6850\u3002|#02*01\u4ee5\u540e\u4e00\u8d77" +
            "\u6253\u7403\u5427\uff01\u4f53\u529b+02|",
        "$02#03*00\u8fd9\u9996\u8bd7\uff0c\u4f60\u4e5f\u559c\u6b22\u5417\uff1f|#08\u55ef\uff0c\u5199\u5f97" +
            "\u5f88\u7f8e\u3002|#03*01\u6211\u662f\u5510\u8bd7\u97f5\uff0c\u4e2d\u6587\u7cfb\u7684\u3002\u5510" +
            "\u8bd7\u97f5\u597d\u611f\u5ea6+03|",
        "$05#04*00\u8fd9\u91cc\u6709\u4eba\u5750\u5417\uff1f|#08\u6ca1\u6709\uff0c\u8bf7\u5750\u3002|#04*01" +
            "\u8c22\u8c22\uff01\u6211\u662f\u97f3\u4e50\u7cfb\u7684\u6c88\u68a6\u742a\u3002|",
        "$09#05*00\u60a8\u597d\uff0c\u8981\u559d\u70b9\u4ec0\u4e48\uff1f|#08\u4e00\u676f\u5496\u5561\u3002|#05*" +
            "01\u597d\u7684\u3002\u6211\u53eb\u53f6\u7d2b\u8431\uff0c\u5728\u8fd9\u91cc\u6253\u5de5\u3002|",
        "$10#06*00\u54ce\u5440\uff0c\u6211\u7684\u94b1\u5305\uff01|#08\u7ed9\uff0c\u4f60\u6389\u7684\u94b1" +
            "\u5305\u3002|#06*01\u8c22\u8c22\u4f60\uff01\u6211\u662f\u9648\u4f73\u6021\u3002\u9648\u4f73\u6021" +
            "\u597d\u611f\u5ea6+05|",
        "$06#07*00\u4f60\u4e5f\u6765\u5199\u751f\u5417\uff1f|#08\u53ea\u662f\u8def\u8fc7\u3002|#07*01\u6211" +
            "\u662f\u7f8e\u672f\u7cfb\u7684\u767d\u82e5\u5170\u3002\u624d\u827a+01|"
    };

    // 0 and 10 fire once; 1-8 (one per girl, filled below) and 9 are the endings.
    public static String[] storyConditions = new String[]{
        "20100912 0 000 0 000 000", null, null, null, null, null, null, null, null, "20110701 0 000 0 000 000",
        "20101107 0 020 0 000 000"
    };

    /**
     * Parallel to storyConditions and storyEventDone, with eleven slots. Slots 0, 9 and 10 are
     * written here, and slots 1-8 are filled from EVENTS[1] during class initialisation, before
     * other code can read them.
     */
    public static String[] storyScripts = new String[]{
        "$04#08\u4eca\u5929\u662f\u793e\u56e2\u62db\u65b0\u7684\u65e5\u5b50\u3002|@\u52a0\u5165\u6587\u5b66" +
            "\u793e^\u52a0\u5165\u7bee\u7403\u793e|&#00*01\u6b22\u8fce\u52a0\u5165\u6587\u5b66\u793e\uff01\u667a" +
            "\u529b+03&#02*01\u6b22\u8fce\u52a0\u5165\u7bee\u7403\u793e\uff01\u4f53\u529b+03|#08\u5927\u5b66\u751f" +
            "\u6d3b\u771f\u4e30\u5bcc\u3002|",
        null, null, null, null, null, null, null, null,
        "$11#08\u4e00\u5e74\u8fc7\u53bb\u4e86\uff0c\u6211\u8fd8\u662f\u4e00\u4e2a\u4eba\u3002|\u3010\u666e" +
            "\u901a\u7ed3\u5c40\u3011|",
        "$02#08\u671f\u4e2d\u8003\u8bd5\u5f00\u59cb\u4e86\u3002|@\u8ba4\u771f\u7b54\u9898^\u63d0\u524d\u4ea4" +
            "\u5377|&#08\u9898\u76ee\u90fd\u4f1a\u505a\uff01\u667a\u529b+05&stop|#08\u8fd9\u6b21\u8003\u5f97\u4e0d" +
            "\u9519\u3002|"
    };

    // Chapter i (1-8) for girl i - 1, filled below; index 0 is never checked.
    public static String[] chapterConditions = new String[]{
        null, null, null, null, null, null, null, null, null
    };

    /**
     * Every slot is set by the static block: slots 1-8 from EVENTS[3], and slot 0 as a copy of
     * slot 1.
     */
    public static String[] chapterScripts = new String[]{
        null, null, null, null, null, null, null, null, null
    };

    // No done flag: each script lowers what its condition tests.
    public static String[] penaltyConditions = new String[]{
        "20100901 5 080 0 000 000"
    };

    /**
     * Pairs with penaltyConditions[0], which needs stat 5 (fatigue) to be at least 80. Its first
     * segment lowers fatigue by 70, and that is what stops it firing again: fatigue of 85 drops to
     * 15, and the condition holds again only once fatigue climbs back to 80.
     */
    public static String[] penaltyScripts = new String[]{
        "$11#08\u592a\u7d2f\u4e86\uff0c\u6211\u75c5\u5012\u4e86\u2026\u2026\u75b2\u52b3-70|#08\u5927\u5bb6" +
            "\u90fd\u5f88\u62c5\u5fc3\u6211\u3002|"
    };

    /**
     * Eight one-segment scripts, one per girl in the order of girlNames: script i speaks through
     * speaker code #0i. No condition table goes with them.
     */
    public static String[] randomScripts = new String[]{
        "$03#00*01\u53c8\u5728\u56fe\u4e66\u9986\u9047\u5230\u4f60\u4e86\u3002\u6797\u5c0f\u96ea\u597d\u611f" +
            "\u5ea6+02|",
        "$02#01*00\u4f5c\u4e1a\u501f\u6211\u770b\u770b\u597d\u5417\uff1f\u82cf\u6653\u6674\u597d\u611f\u5ea6+02" +
            "|",
        "$04#02*01\u4e00\u8d77\u53bb\u8dd1\u6b65\u5427\uff01\u4f53\u529b+02|",
        "$03#03*00\u9001\u4f60\u4e00\u9996\u6211\u5199\u7684\u8bd7\u3002\u5510\u8bd7\u97f5\u597d\u611f\u5ea6+02" +
            "|",
        "$05#04*01\u542c\u542c\u6211\u7684\u65b0\u6b4c\u5427\uff1f\u624d\u827a+02|",
        "$09#05*00\u4eca\u5929\u7684\u5496\u5561\u6211\u8bf7\u5ba2\u3002\u53f6\u7d2b\u8431\u597d\u611f\u5ea6+02" +
            "|",
        "$10#06*01\u966a\u6211\u901b\u8857\u5427\uff01\u75b2\u52b3+05|",
        "$06#07*00\u8fd9\u5e45\u753b\u9001\u7ed9\u4f60\u3002\u767d\u82e5\u5170\u597d\u611f\u5ea6+02|"
    };

    // Mini-games 0-4: [0] opening, [3 + score] closing; the maze: [1] success, [2] failure. One page each.
    public static String[][] miniGameScripts = new String[][]{
        {
            "#08\u77e5\u8bc6\u95ee\u7b54\uff0c\u4e00\u5171\u4e09\u9898\u3002|",
            null,
            null,
            "#08\u4e00\u6b21\u4e5f\u6ca1\u6210\u529f\u2026\u2026\u667a\u529b+01\u75b2\u52b3+05|",
            "#08\u6210\u529f\u4e86\u4e00\u6b21\u3002\u667a\u529b+02\u75b2\u52b3+05|",
            "#08\u6210\u529f\u4e86\u4e24\u6b21\uff0c\u4e0d\u9519\uff01\u667a\u529b+04\u75b2\u52b3+05|",
            "#08\u5168\u90e8\u6210\u529f\uff0c\u592a\u68d2\u4e86\uff01\u667a\u529b+06\u75b2\u52b3+05|"
        },
        {
            "#08\u8bb0\u4f4f\u6bcf\u4e00\u683c\u7684\u989c\u8272\u3002|",
            null,
            null,
            "#08\u4e00\u6b21\u4e5f\u6ca1\u6210\u529f\u2026\u2026\u624d\u827a+01\u75b2\u52b3+05|",
            "#08\u6210\u529f\u4e86\u4e00\u6b21\u3002\u624d\u827a+02\u75b2\u52b3+05|",
            "#08\u6210\u529f\u4e86\u4e24\u6b21\uff0c\u4e0d\u9519\uff01\u624d\u827a+04\u75b2\u52b3+05|",
            "#08\u5168\u90e8\u6210\u529f\uff0c\u592a\u68d2\u4e86\uff01\u624d\u827a+06\u75b2\u52b3+05|"
        },
        {
            "#08\u76ef\u7d27\u90a3\u4ef6\u8863\u670d\u3002|",
            null,
            null,
            "#08\u4e00\u6b21\u4e5f\u6ca1\u6210\u529f\u2026\u2026\u9b45\u529b+01\u75b2\u52b3+05|",
            "#08\u6210\u529f\u4e86\u4e00\u6b21\u3002\u9b45\u529b+02\u75b2\u52b3+05|",
            "#08\u6210\u529f\u4e86\u4e24\u6b21\uff0c\u4e0d\u9519\uff01\u9b45\u529b+04\u75b2\u52b3+05|",
            "#08\u5168\u90e8\u6210\u529f\uff0c\u592a\u68d2\u4e86\uff01\u9b45\u529b+06\u75b2\u52b3+05|"
        },
        {
            "#08\u770b\u51c6\u529b\u5ea6\u518d\u6295\u7bee\u3002|",
            null,
            null,
            "#08\u4e00\u6b21\u4e5f\u6ca1\u6210\u529f\u2026\u2026\u4f53\u529b+01\u75b2\u52b3+05|",
            "#08\u6210\u529f\u4e86\u4e00\u6b21\u3002\u4f53\u529b+02\u75b2\u52b3+05|",
            "#08\u6210\u529f\u4e86\u4e24\u6b21\uff0c\u4e0d\u9519\uff01\u4f53\u529b+04\u75b2\u52b3+05|",
            "#08\u5168\u90e8\u6210\u529f\uff0c\u592a\u68d2\u4e86\uff01\u4f53\u529b+06\u75b2\u52b3+05|"
        },
        {
            "#08\u6839\u636e\u63d0\u793a\u731c\u793c\u7269\u3002|",
            null,
            null,
            "#08\u4e00\u6b21\u4e5f\u6ca1\u6210\u529f\u2026\u2026\u60c5\u5546+01\u75b2\u52b3+05|",
            "#08\u6210\u529f\u4e86\u4e00\u6b21\u3002\u60c5\u5546+02\u75b2\u52b3+05|",
            "#08\u6210\u529f\u4e86\u4e24\u6b21\uff0c\u4e0d\u9519\uff01\u60c5\u5546+04\u75b2\u52b3+05|",
            "#08\u5168\u90e8\u6210\u529f\uff0c\u592a\u68d2\u4e86\uff01\u60c5\u5546+06\u75b2\u52b3+05|"
        },
        {
            "#08\u8f6c\u52a8\u5f00\u5173\uff0c\u8d70\u51fa\u8ff7\u5bab\u3002|",
            "#08\u8d70\u51fa\u6765\u4e86\uff01\u667a\u529b+04\u75b2\u52b3+05|",
            "#08\u65f6\u95f4\u5230\u4e86\u2026\u2026\u667a\u529b+01\u75b2\u52b3+05|"
        }
    };

    /**
     * Indexed like miniGameScripts. For mini-games 0-4 a score of 0-3 picks closing script 3 +
     * score, so a score of 2 reads index 5. The maze at index 5 has only three scripts.
     */
    public static String[] miniGameTitles = new String[]{
        "\u77e5\u8bc6\u95ee\u7b54", "\u8272\u5f69\u8bb0\u5fc6", "\u5bfb\u627e\u8863\u670d", "\u7bee\u7403\u6295\u7bee",
        "\u731c\u731c\u793c\u7269", "\u8ff7\u5bab"
    };

    // [contact][0] call, [1] accepted, [2] declined; the information contact: [0] ends in the choice
    // (0 unlock a profile, 1 the affection overview), [1] after the overview, [2] after the unlock.
    public static String[][] dateInviteScripts = new String[9][];
    /**
     * Created as nulls. The static block sets [g][k] to DATE[k] filled for girl g, so k is the
     * outing and DATE fixes the order.
     */
    public static String[][] dateResultScripts = new String[8][5];
    // [0] opening ending in the choice (0 give a gift), [1] gift picked, [2] favourite, [3] other, [4] none.
    public static String[][] giftScripts = new String[8][5];

    /**
     * One profile per girl, in the order of Data.girlNames and girlInfoUnlocked.
     */
    public static String[] girlProfiles = new String[]{
        "\u6797\u5c0f\u96ea\uff0c\u4e2d\u6587\u7cfb\uff0c\u6587\u9759\u6e29\u67d4\uff0c\u559c\u6b22\u73ab\u7470" +
            "\u3002",
        "\u82cf\u6653\u6674\uff0c\u7ecf\u7ba1\u7cfb\uff0c\u6210\u7ee9\u4f18\u79c0\uff0c\u559c\u6b22\u5de7\u514b" +
            "\u529b\u3002",
        "\u590f\u96e8\u6850\uff0c\u4f53\u80b2\u7cfb\uff0c\u6d3b\u6cfc\u597d\u52a8\uff0c\u559c\u6b22\u53d1\u5361" +
            "\u3002",
        "\u5510\u8bd7\u97f5\uff0c\u4e2d\u6587\u7cfb\uff0c\u7231\u5199\u8bd7\uff0c\u559c\u6b22\u73ab\u7470\u3002",
        "\u6c88\u68a6\u742a\uff0c\u97f3\u4e50\u7cfb\uff0c\u7231\u5531\u6b4c\uff0c\u559c\u6b22\u6bdb\u7ed2\u718a" +
            "\u3002",
        "\u53f6\u7d2b\u8431\uff0c\u5728\u5496\u5561\u5385\u6253\u5de5\uff0c\u559c\u6b22\u5de7\u514b\u529b\u3002",
        "\u9648\u4f73\u6021\uff0c\u7231\u901b\u8857\uff0c\u559c\u6b22\u6bdb\u7ed2\u718a\u3002",
        "\u767d\u82e5\u5170\uff0c\u7f8e\u672f\u7cfb\uff0c\u7231\u753b\u753b\uff0c\u559c\u6b22\u753b\u518c\u3002"
    };

    /**
     * Indexed by girl. ListMenu adds contact i only while girlMet[i] is true and always adds the
     * information contact, so with no girl met the list holds that contact alone.
     */
    public static boolean[] girlMet = new boolean[8];
    /**
     * Sized from storyConditions, which is initialised earlier in the text, so it holds eleven
     * flags. The static block replaces entries of storyConditions but not the array itself, so the
     * lengths stay equal.
     */
    public static boolean[] storyEventDone = new boolean[storyConditions.length];
    /**
     * Nine flags, including slot 0, which is never checked.
     */
    public static boolean[] chapterEventDone = new boolean[chapterConditions.length];
    public static boolean[] girlInfoUnlocked = new boolean[8];

    /**
     * The three call templates, in dateInviteScripts order. For girl 3, '#0_' becomes '#03', her
     * speaker code, and '~' becomes her name. The code stays two digits only because girl indexes
     * run from 0 to 7.
     */
    private static final String[] INVITE = new String[]{
        "#08\u5582\uff0c\u662f~\u5417\uff1f|#0_*00\u55ef\uff0c\u6709\u4e8b\u5417\uff1f|#08\u60f3\u7ea6\u4f60" +
            "\u51fa\u53bb\u73a9\u3002|",
        "#0_*01\u597d\u554a\uff0c\u5230\u65f6\u89c1\uff01|", "#0_*00\u62b1\u6b49\uff0c\u90a3\u5929\u6ca1\u7a7a\u3002|"
    };

    /**
     * One template per outing; each also adds 5 to fatigue. The '~' before each affection change
     * becomes a name, and every name is three characters long. The name therefore fills the three
     * characters that parsePage reads before the change.
     */
    private static final String[] DATE = new String[]{
        "$06#08\u548c~\u53bb\u4e86\u516c\u56ed\u3002|#0_*01\u4eca\u5929\u5929\u6c14\u771f\u597d\u3002|~\u597d" +
            "\u611f\u5ea6+10\u75b2\u52b3+05|",
        "$07#08\u548c~\u53bb\u4e86\u7535\u5f71\u9662\u3002|#0_*01\u8fd9\u90e8\u7535\u5f71\u771f\u611f\u4eba" +
            "\u3002|~\u597d\u611f\u5ea6+12\u75b2\u52b3+05|",
        "$08#08\u548c~\u53bb\u4e86\u6e38\u4e50\u56ed\u3002|#0_*01\u6469\u5929\u8f6e\u597d\u9ad8\u554a\uff01|~" +
            "\u597d\u611f\u5ea6+15\u75b2\u52b3+05|",
        "$09#08\u548c~\u53bb\u4e86\u5496\u5561\u5385\u3002|#0_*01\u8fd9\u91cc\u7684\u5496\u5561\u771f\u9999" +
            "\u3002|~\u597d\u611f\u5ea6+10\u75b2\u52b3+05|",
        "$03#08\u548c~\u53bb\u4e86\u56fe\u4e66\u9986\u3002|#0_*01\u548c\u4f60\u4e00\u8d77\u770b\u4e66\u771f" +
            "\u597d\u3002|~\u597d\u611f\u5ea6+08\u75b2\u52b3+05|"
    };

    /**
     * The five gift templates, in giftScripts order. The favourite gift adds 20 affection, any
     * other gift adds 5, and having no gift subtracts 5.
     */
    private static final String[] GIFT = new String[]{
        "$06#0_*00\u4eca\u5929\u662f\u4e2a\u7279\u522b\u7684\u65e5\u5b50\u3002|#08\uff08\u8981\u9001\u5979" +
            "\u793c\u7269\u5417\uff1f\uff09|@\u9001\u793c\u7269^\u4e0d\u9001|",
        "#08\u8fd9\u4e2a\u9001\u7ed9\u4f60\u3002|",
        "#0_*01\u8fd9\u6b63\u662f\u6211\u6700\u559c\u6b22\u7684\uff01|~\u597d\u611f\u5ea6+20|",
        "#0_*00\u8c22\u8c22\u4f60\u3002|~\u597d\u611f\u5ea6+05|",
        "#08\u7cdf\u7cd5\uff0c\u6211\u6ca1\u6709\u793c\u7269\u2026\u2026|#0_*00\u6ca1\u5173\u7cfb\u3002|~\u597d" +
            "\u611f\u5ea6-05|"
    };

    // Story 1-8 (endings) condition and script, chapter 1-8 condition and script.
    private static final String[] EVENTS = new String[]{
        "20110701 0 000 _ 300 000",
        "$06#0_*01\u5176\u5b9e\uff0c\u6211\u4e00\u76f4\u559c\u6b22\u4f60\u3002|#08\u6211\u4e5f\u559c\u6b22" +
            "\u4f60\uff0c~\u3002|\u3010~\u7ed3\u5c40\u3011|",
        "20101101 0 000 _ 100 000",
        "$06#0_*01\u6700\u8fd1\u548c\u4f60\u5728\u4e00\u8d77\u5f88\u5f00\u5fc3\u3002|#08\u6211\u4e5f\u662f" +
            "\u3002|~\u597d\u611f\u5ea6+10|"
    };

    // The information contact's scripts.
    private static final String[] INFO = new String[]{
        "#08\u5582\uff0c\u767e\u4e8b\u901a\u5417\uff1f|\u4f60\u597d\uff0c\u60f3\u77e5\u9053\u4ec0\u4e48\uff1f|@" +
            "\u6253\u542c\u5973\u751f\u8d44\u6599^\u67e5\u770b\u597d\u611f\u5ea6|",
        "#08\u539f\u6765\u5982\u6b64\uff0c\u8c22\u8c22\uff01|",
        "\u8d44\u6599\u5df2\u7ecf\u53d1\u5230\u4f60\u7684\u624b\u673a\u3002|"
    };

    static {
        // The information contact gets INFO itself at index 8, which equals Data.girlNames.length.
        // This block must stay below the template fields: static initialisers run in text order,
        // and above them fill would receive null templates.
        dateInviteScripts[8] = INFO;
        // Eight, matching Data.girlNames and the [8] tables filled here.
        for (int g = 0; g < 8; g++) {
            dateInviteScripts[g] = new String[3];
            for (int k = 0; k < 3; k++) {
                dateInviteScripts[g][k] = fill(INVITE[k], g);
            }
            // DATE and GIFT both hold five templates, so one loop fills both tables.
            for (int k = 0; k < 5; k++) {
                dateResultScripts[g][k] = fill(DATE[k], g);
                giftScripts[g][k] = fill(GIFT[k], g);
            }
            // Girl g owns slot g + 1, because story slot 0 is a fixed event and chapter slot 0 is
            // never checked. Girl 0 therefore fills slot 1 and girl 7 fills slot 8.
            storyConditions[g + 1] = fill(EVENTS[0], g);
            storyScripts[g + 1] = fill(EVENTS[1], g);
            chapterConditions[g + 1] = fill(EVENTS[2], g);
            chapterScripts[g + 1] = fill(EVENTS[3], g);
        }
        // Slot 0 shares girl 0's strings, so no entry in either chapter table is null.
        chapterConditions[0] = chapterConditions[1];
        chapterScripts[0] = chapterScripts[1];
    }

    /**
     * Copies the template one character at a time, replacing '~' with the girl's name and '_' with
     * her index in decimal. For example, fill("#0_*01~", 2) gives "#02*01" followed by
     * Data.girlNames[2]. The markers have no escape, so no template can hold a literal '~' or '_'.
     */
    private static String fill(String template, int girl) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < template.length(); i++) {
            char ch = template.charAt(i);
            if (ch == '~') {
                text.append(Data.girlNames[girl]);
            } else if (ch == '_') {
                text.append(girl);
            } else {
                text.append(ch);
            }
        }
        // A new string is built even when the template has no markers.
        return text.toString();
    }
}
