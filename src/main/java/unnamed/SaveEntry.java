package unnamed;

/**
 * One item: data = {id, type, count} is all a save keeps; names, descriptions, prices and effects come
 * from the item table in Data by id.
 */
public final class SaveEntry {
    /**
     * Null after the no-argument constructor until the loader sets it; every getter reads it.
     */
    public short[] data;

    /** An empty entry; the loader sets data. */
    public SaveEntry() {
    }

    /** A fresh entry of the item with count 0. */
    public SaveEntry(int id) {
        // The type is copied into the entry, so getType reads the entry's own copy, not the table.
        data = new short[]{(short) id, Data.itemStats[id][0], 0};
    }

    public final int getId() {
        return data[0];
    }

    public final int getType() {
        return data[1];
    }

    /** Effects 0-7 affection per girl, 8-13 stats 0-5. */
    public final short[] getEffects() {
        short[] effects = new short[14];
        // A fresh copy of row indexes 3-16 on each call, so callers may change it.
        System.arraycopy(Data.itemStats[data[0]], 3, effects, 0, 14);
        return effects;
    }

    public final String getName() {
        return Data.itemNames[data[0]];
    }

    public final String getDescription() {
        return Data.itemDescriptions[data[0]];
    }

    public final int getPrice() {
        return Data.itemStats[data[0]][1];
    }

    public final int getCount() {
        return data[2];
    }

    /** Stats 0-5 are effects 8-13; stat 6 is the item's value. */
    public final short getStat(int stat) {
        // Stat 2 reads index 13; stat 6 reads index 2, the value.
        return Data.itemStats[data[0]][stat < 6 ? 11 + stat : 2];
    }

    public static final boolean isSame(SaveEntry a, SaveEntry b) {
        // Compares ids only; type and count are ignored.
        return a.data[0] == b.data[0];
    }
}
