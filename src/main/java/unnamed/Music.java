package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Background music. The tracks are read from the sound resource; a player is made only when a
 * track is played while music is enabled. A track whose player cannot be made or started (no
 * sound device) is marked failed and stays silent, so the game is never stopped by sound.
 */
public final class Music {
    public static boolean enabled;
    public static Player player;
    private static String[] types;
    private static byte[][] tracks;
    private static boolean[] failed;
    private static int track;
    /**
     * -1 means no player is running. track keeps the last requested track even when nothing
     * sounds.
     */
    private static int playing = -1;

    /**
     * Reads the tracks: a short count, then per track a UTF content type, an int length and that
     * many bytes. The second argument is the caller's load mode; every mode reads all tracks.
     */
    public static final void load(String path, byte mode) {
        try {
            // "".getClass() only supplies a Class to resolve the path; a relative path would be
            // resolved against that class's package.
            DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(path));
            // A negative count throws when the arrays are made; the catch then leaves tracks null.
            int count = in.readShort();
            types = new String[count];
            tracks = new byte[count][];
            failed = new boolean[count];
            for (int i = 0; i < count; i++) {
                types[i] = in.readUTF();
                in.readFully(tracks[i] = new byte[in.readInt()]);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            // With tracks null every play returns at once, so a bad resource means silence, not a
            // crash.
            tracks = null;
        }
    }

    /**
     * Remembers the track; when music is enabled, starts it (loops -1 repeats forever) unless it
     * is already playing or has failed before.
     */
    public static final synchronized void play(int index, int loops) {
        // Remembered before any check, so currentTrack reports it even while music is off.
        track = index;
        if (!enabled || tracks == null || index < 0 || index >= tracks.length || failed[index]) {
            return;
        }
        // A request for the track that is already running does not restart it.
        if (player != null && playing == index && player.getState() == Player.STARTED) {
            return;
        }
        // Only one player exists at a time; the old one is released before the next is made.
        stop();
        try {
            Player p = Manager.createPlayer(new ByteArrayInputStream(tracks[index]), types[index]);
            // A player that could not open its device comes back closed (or not at all).
            if (p == null || p.getState() == Player.CLOSED) {
                failed[index] = true;
                return;
            }
            player = p;
            playing = index;
            p.setLoopCount(loops);
            p.start();
        } catch (Throwable t) {
            // Throwable also catches errors from missing media support; failed keeps the track
            // silent from then on.
            failed[index] = true;
            stop();
        }
    }

    /** Stops and releases the current player; the remembered track stays. */
    public static final synchronized void stop() {
        if (player != null) {
            try {
                // Each step is guarded on its own, so close still runs if stop throws.
                player.stop();
            } catch (Throwable t) {
            }
            try {
                player.close();
            } catch (Throwable t) {
            }
            player = null;
            playing = -1;
        }
    }

    public static final int currentTrack() {
        return track;
    }
}
