package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The one scrolling list behind MainCanvas.menuList. A source number picks what it lists:
 * 0 the dialog's choices, 1-4 the shop's tabs, 5-8 the bag's tabs, 9 the message ids,
 * 10 the lines of the open message, 11 the contacts.
 */
public final class ListMenu {
    /**
     * A single shared instance: one position serves every source, which is why setSource without
     * reset keeps it.
     */
    public static final ListMenu shared = new ListMenu();
    /** The highlighted row on screen. */
    public int cursor;
    /** The first item shown. */
    public int top;
    private int source;
    private Vector items = new Vector();

    private ListMenu() {
    }

    /** Lists the given source; reset starts at the first item, else the position is kept. */
    public final void setSource(int src, boolean reset) {
        source = src;
        if (reset) {
            cursor = 0;
            top = 0;
        }
        refresh();
    }

    /** Reads the source again and keeps the position, clamped to the new size. */
    public final void refresh() {
        items.removeAllElements();
        int n;
        switch (source) {
            case 0:
                // A null choiceOptions gives an empty list.
                addAll(MainCanvas.choiceOptions);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                n = Data.itemStats.length;
                for (int id = 0; id < n; id++) {
                    // Sources 1-4 are tabs 0-3. The shop lists every item of the table, each as a
                    // fresh entry with count 0.
                    if (ofTab(Data.itemStats[id][0], source - 1)) {
                        items.addElement(new SaveEntry(id));
                    }
                }
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                // Inventory entries of the tab, ordered by id, since a Hashtable has no order.
                for (Enumeration e = MainCanvas.inventory.elements(); e.hasMoreElements();) {
                    SaveEntry entry = (SaveEntry) e.nextElement();
                    // Sources 5-8 are tabs 0-3.
                    if (ofTab(entry.getType(), source - 5)) {
                        int i = items.size();
                        // Insertion by id: ids 5, 2, 9 arriving in that order end up as 2, 5, 9.
                        // An equal id goes after the ones already there.
                        while (i > 0 && ((SaveEntry) items.elementAt(i - 1)).getId() > entry.getId()) {
                            i--;
                        }
                        items.insertElementAt(entry, i);
                    }
                }
                break;
            case 9:
                for (int i = 0; i < MainCanvas.messageQueue.size(); i++) {
                    items.addElement(MainCanvas.messageQueue.elementAt(i));
                }
                break;
            case 10:
                addAll(MainCanvas.textLines);
                break;
            case 11:
                n = Data.girlNames.length;
                for (int i = 0; i < n; i++) {
                    if (Settings.girlMet[i]) {
                        items.addElement(String.valueOf(i));
                    }
                }
                // The information contact is always last, with id 8 (girlNames.length). Girls
                // appear only once met. Items are id strings.
                items.addElement(String.valueOf(n));
                break;
            default:
                break;
        }
        // The same index stays selected, pulled back inside the new size.
        clamp(top + cursor);
    }

    /** Up and down move the highlight, scrolling at the edges and wrapping at the ends. */
    public final void update() {
        int n = items.size();
        // An empty list does not move; cursor and top stay as they are.
        if (n == 0) {
            return;
        }
        int sel = top + cursor;
        if (Input.isPressed(1)) {
            // The ends wrap: up from 0 goes to n - 1, and down from n - 1 goes to 0.
            sel = sel == 0 ? n - 1 : sel - 1;
        } else if (Input.isPressed(2)) {
            sel = sel >= n - 1 ? 0 : sel + 1;
        } else {
            return;
        }
        clamp(sel);
    }

    public final int size() {
        return items.size();
    }

    /** Rows on screen: 2 for the dialog, 3 for the shop and the bag, 6 for the phone. */
    public final int visibleRows() {
        // Sources 1-8 show 3 rows and 9-11 show 6.
        return source == 0 ? 2 : source < 9 ? 3 : 6;
    }

    public final Object getItem(int index) {
        // An index outside the list, or any index on an empty list, gives null.
        return index >= 0 && index < items.size() ? items.elementAt(index) : null;
    }

    public final Object getSelected() {
        return getItem(top + cursor);
    }

    public final int getSelectedIndex() {
        // On an empty list this is 0 even though getSelected is null.
        return top + cursor;
    }

    /** Whether an item type belongs to a tab: tabs 0-2 the equipment slots, tab 3 types 3 and 4. */
    private static boolean ofTab(int type, int tab) {
        return tab == 3 ? type == 3 || type == 4 : type == tab;
    }

    private void addAll(String[] array) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                items.addElement(array[i]);
            }
        }
    }

    /** Selects item sel (kept within the list) and moves top only as far as needed to show it. */
    private void clamp(int sel) {
        int n = items.size();
        int rows = visibleRows();
        // When the list is empty n - 1 is -1, and max brings sel to 0.
        sel = Math.max(0, Math.min(sel, n - 1));
        // Keeps the window full when there are enough items: with n 10 and rows 3, top is at most
        // 7.
        top = Math.max(0, Math.min(top, n - rows));
        if (sel < top) {
            top = sel;
        } else if (sel >= top + rows) {
            // With rows 3, sel 5 and top 0, top becomes 3 and cursor 2.
            top = sel - rows + 1;
        }
        cursor = sel - top;
    }
}
