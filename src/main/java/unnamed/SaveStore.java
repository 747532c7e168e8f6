/*
 * Saves and loads the game state in RMS record stores. save serializes into a byte buffer, then
 * writeRecord stores it under a record id, padding the store with one-byte records until that id
 * exists. load reads the record back with readRecord and hands it to deserialize. Only the store
 * "LoveD" carries data: serialize writes and deserialize reads the same static fields of
 * MainCanvas and Settings in the same order, so any change to one must be made to the other. The
 * other known names store an empty record and read nothing. exists checks record 1 of "LoveD".
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * RMS存档管理工具类
 * 负责游戏数据存档
 */
public final class SaveStore {
    /**
     * 序列化RMS数据到字节数组
     */
    private static byte[] serialize(String name,int index,ByteArrayOutputStream byteStream,DataOutputStream out) throws Exception{
        // Array lengths are not written, so a load is only correct if every array has the same
        // length it had at save time.
        if (name.equals("LoveD")) {
            System.out.println("-------write DB_NAME_GAME--------");
            //写入游戏总时间
            out.writeLong(MainCanvas.gameMillis);
            //写入主角名
            out.writeUTF(MainCanvas.playerName);
            //写入体力、情绪等
            for (int i = 0; i < MainCanvas.baseStats.length; i++) {

               out.writeShort(MainCanvas.baseStats[i]);
            }
            //写入好感度
            for (int i = 0; i < MainCanvas.girlAffection.length; i++) {
                out.writeShort(MainCanvas.girlAffection[i]);
            }
            //写入储存物品
            Enumeration keys = MainCanvas.inventory.keys();
            // The count comes first. Hashtable order is arbitrary, but each entry's data holds its
            // own id, and load rebuilds the key from that id, so order does not matter.
            out.writeInt(MainCanvas.inventory.size());
            while(keys.hasMoreElements()){
                SaveEntry entry = (SaveEntry) MainCanvas.inventory.get(keys.nextElement());
                DrawUtil.writeShorts(entry.data,out);
            }
            //写入已装备物品信息
            for (int i = 0; i < MainCanvas.equippedItems.length; i++) {
                out.writeShort(MainCanvas.equippedItems[i]);
            }
            //写入消息记录
            int messageCount = MainCanvas.messageQueue.size();
            out.writeInt(messageCount);
            for (int i = 0; i < messageCount; i++) {
                // Messages are kept as numeric strings and stored as ints. A non-numeric element
                // throws, and save then returns false.
                out.writeInt(Integer.parseInt((String) MainCanvas.messageQueue.elementAt(i)));
            }
            //写入通关结局信息
            for (int i = 0; i < Settings.girlMet.length; i++) {
                out.writeBoolean(Settings.girlMet[i]);
            }
            for (int i = 0; i < Settings.storyEventDone.length; i++) {
                out.writeBoolean(Settings.storyEventDone[i]);
            }
            for (int i = 0; i < Settings.chapterEventDone.length; i++) {
                out.writeBoolean(Settings.chapterEventDone[i]);
            }
            for (int i = 0; i < Settings.girlInfoUnlocked.length; i++) {
                out.writeBoolean(Settings.girlInfoUnlocked[i]);
            }
            //写入历史时间线信息
            for (int i = 0; i < MainCanvas.appointments.length; i++) {
                // Exactly five ints are written per appointment row, matching the five read back.
                for (int j = 0; j < 5; j++) {
                    out.writeInt(MainCanvas.appointments[i][j]);
                }
            }
            System.out.println("-------write rms end--------");
            return byteStream.toByteArray();
        } else if (name.equals("LoveD_CONFIG")){
            return byteStream.toByteArray();
        } else if (name.equals("LoveD_CLEAE")){
            return byteStream.toByteArray();
        } else if (name.equals("LoveD_JOIN")){
            return byteStream.toByteArray();
        }
        // With an unknown name, writeRecord receives null, fails inside its try and returns false.
        return null;
    }

    /**
     * 反序列化RMS数据从字节数组
     */
    private static boolean deserialize(String name,int index,DataInputStream in) throws Exception {
        if (name.equals("LoveD")) {
            System.out.println("-------read DB_NAME_GAME--------");
            //读取游戏总时间(long类型)
            MainCanvas.gameMillis = in.readLong();
            //读取主角名
            MainCanvas.playerName = in.readUTF();
            // The loaded name is also copied into slot 8 of Data.speakerNames, so that table shows
            // it.
            Data.speakerNames[8] = MainCanvas.playerName;
            //读取体力、情绪等数据
            for (int i = 0; i < MainCanvas.baseStats.length; i++) {

                MainCanvas.baseStats[i] = in.readShort();
                // Totals restart equal to the base values just read.
                MainCanvas.totalStats[i] = MainCanvas.baseStats[i];
            }
            //读取角色好感度数据
            for (int i = 0; i < MainCanvas.girlAffection.length; i++) {
                MainCanvas.girlAffection[i] = in.readShort();
            }
            //读取物品数据
            int invCount = in.readInt();
            // The table is replaced, not merged, and keyed by each entry's id as a string.
            MainCanvas.inventory = new Hashtable();
            for (int i = 0; i < invCount; i++) {
                SaveEntry entry = new SaveEntry();
                entry.data = DrawUtil.readShorts(in);
                MainCanvas.inventory.put(entry.getId() + "", entry);
            }
            //读取已装备的物品信息
            for (int i = 0; i < MainCanvas.equippedItems.length; i++) {
                MainCanvas.equippedItems[i] = in.readShort();
            }
            //读取消息记录
            int msgCount = in.readInt();
            // A fresh queue is filled through addMessage, one id at a time in saved order.
            MainCanvas.messageQueue = new Vector(10);
            for (int i = 0; i < msgCount; i++) {
                int msgId = in.readInt();
                MainCanvas.instance.addMessage(msgId);
            }

            //读取通关结局信息数据
            for (int i = 0; i < Settings.girlMet.length; i++) {
                Settings.girlMet[i] = in.readBoolean();
            }
            for (int i = 0; i < Settings.storyEventDone.length; i++) {
                Settings.storyEventDone[i] = in.readBoolean();
            }
            for (int i = 0; i < Settings.chapterEventDone.length; i++) {
                Settings.chapterEventDone[i] = in.readBoolean();
            }
            for (int i = 0; i < Settings.girlInfoUnlocked.length; i++) {
                Settings.girlInfoUnlocked[i] = in.readBoolean();
            }
            //读取历史时间线信息
            for (int i = 0; i < MainCanvas.appointments.length; i++) {
                for (int j = 0; j < 5; j++) {
                    MainCanvas.appointments[i][j] = in.readInt();
                }
            }
            System.out.println("-------read rms end--------");
        } else if (name.equals("LoveD_CONFIG")){
        } else if (name.equals("LoveD_CLEAE")){
        } else if (name.equals("LoveD_JOIN")){
        }
        // Returns true for any name; names other than "LoveD" consume no bytes.
        return true;
    }

    /**
     * 删除指定名称的RMS记录存储
     */
    public static final void delete(String name){
        try {
            // Deleting a store that does not exist throws a RecordStoreException, which is
            // ignored.
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException e) {
            return;
        }
    }
    public static final boolean exists(){
        try {
            byte[] data = readRecord("LoveD",1);

            // A record under 10 bytes, such as the one-byte padding writeRecord adds, counts as no
            // save.
            return (data != null) && (data.length >= 10);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    public static final boolean save(String name,int id)
    {
        try
        {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteStream);
            // serialize fills byteStream through out, and its bytes are written under id.
            boolean written = writeRecord(name, id, serialize(name, id, byteStream, out));
            byteStream.close();
            return written;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
    private static boolean writeRecord(String name,int id,byte[] data)
    {
        RecordStore store = null;
        try
        {
            // The true flag creates the store if it is missing.
            store = RecordStore.openRecordStore(name, true);
            if (store == null) {
                return false;
            }
            while (true)
            {
                // RMS ids start at 1 and addRecord appends one at a time. For an empty store and
                // id 3, three placeholders are added, then record 3 is overwritten.
                if (store.getNumRecords() >= id) {
                    break;
                }
                store.addRecord(new byte[] { 0 }, 0, 1);
            }
            store.setRecord(id, data, 0, data.length);
            store.closeRecordStore();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // On failure the store is still closed, and close errors are ignored.
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException ce) {
                }
            }
        }
        return false;
    }
    public static final boolean load(String name,int id) {
        try {
            byte[] data;
            // Null means no store, too few records, or a read error.
            if ((data = readRecord(name, id)) == null) {
                return false;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // deserialize's result is not checked; load returns true once no exception is thrown.
            deserialize(name,id,in);
            in.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    private static byte[] readRecord(String name,int id) {
        try {
            // Opening with create set to true makes an empty store when none exists, which is then
            // closed and yields null here.
            RecordStore store = RecordStore.openRecordStore(name, true);
            // A store with fewer than id records is closed before returning null.
            if ((store == null) || (store.getNumRecords() < id)) {
                if (store != null) {
                    store.closeRecordStore();
                }
                return null;
            }
            byte[] data = store.getRecord(id);
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
