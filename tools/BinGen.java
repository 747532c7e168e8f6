/*
 * Generates the game's binary resources and placeholder PNGs from plain-text descriptions: page
 * tables from uires.txt and res.txt, element tables from uiform.txt, a two-track sound bank and
 * solid-colour images. Every source line passes through lines, which strips # comments and puts
 * file:line in token 0; check throws IllegalStateException carrying that position on any broken
 * rule. Reading pages registers each page's image in the images map, and main adds the game's own
 * images, sized partly from form elements. Only after all parsing succeeds does main empty the
 * output folder and write the .bin files and then every collected PNG.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Builds src/main/resources/bin/ from the plain-text sources in tools/ (formats: their headers):
 * uiform.bin from uiform.txt, uires.bin from uires.txt (the UI's pages 0-14), res.bin from res.txt
 * (the intro's page 0), Sound.bin (two silent MIDI tracks) and every PNG placeholder.
 * Run from the project root: java tools/BinGen.java [sourceDir outputDir]
 * Fails on a malformed line and on an element that names a missing page, action or frame.
 */
public class BinGen {
    static String src = "tools/";
    static String out = "src/main/resources/bin/";
    /**
     * Maps an image name to {width, height, ARGB}, in insertion order; image rejects a second
     * registration of a name with different values, so pages and own images that share a name must
     * agree.
     */
    static Map<String, int[]> images = new LinkedHashMap<>();

    /**
     * A page's image is a strip of cells frames, each cellW by cellH; each action is an array of
     * alternating frame and tick counts.
     */
    static class Page {
        int id, cellW, cellH, cells;
        String image;
        List<int[]> actions = new ArrayList<>();
    }

    public static void main(String[] args) throws Exception {
        // Exactly two arguments replace both folders; any other count keeps the defaults.
        if (args.length == 2) {
            src = args[0] + "/";
            out = args[1] + "/";
        }
        Map<Integer, Page> ui = pages("uires.txt", 14);
        Map<Integer, Page> intro = pages("res.txt", 0);
        // uires.txt pages may use ids 0-14, but res.txt may hold only page 0, and that page needs
        // exactly five actions.
        check(intro.containsKey(0) && intro.get(0).actions.size() == 5, "res.txt: page 0 needs five actions");
        List<List<int[]>> forms = forms(ui);

        // The game's own images, sized as MainCanvas uses them: name, width, height, ARGB fill
        // (0 = transparent). Digit strips: nums and numsRed 11 cells (DrawUtil.drawNumberString),
        // nums2/nums3 ten 8x7 cells and numsBlue ten 14x16 cells (drawDateDigits). Time1 and power
        // fill their rects (drawTimeBar, drawPowerBar). dress0/1 (the winner is 1) and the cover
        // dress2 fit the slots of dressSlots. The maze is 10x10 tiles of ponitPath's size.
        int[] time = rect(forms, 7, 11);
        // rect takes an element's fields 8 and 9 as width and height, so form 7 element 11 and
        // form 5 element 6 must exist and have a positive size.
        int[] power = rect(forms, 5, 6);
        Object[] own = {"needSound", 240, 320, 0, "fengmian", 240, 320, 0, "nums", 88, 12, 0,
            "numsRed", 88, 12, 0, "nums2", 80, 7, 0, "nums3", 80, 7, 0, "numsBlue", 140, 16, 0,
            "Time1", time[0], time[1], 0xFF34AAFF, "power", power[0], power[1], 0xFFFF0000,
            "dress0", 40, 60, 0xFF8080A0, "dress1", 40, 60, 0xFFFF6699, "dress2", 40, 60, 0xFF8D550F,
            "pointStart", 16, 16, 0xFFFFCC00, "pointEnd", 16, 16, 0xFF008000, "ponitPath", 16, 16, 0xFFC0C0C0,
            "ponintLeft", 16, 16, 0xFF0000FF, "ponitRight", 16, 16, 0xFFFF8000, "curpointStep", 16, 16, 0xFFFF00FF};
        // own holds groups of four (name, width, height, ARGB); a group of the wrong length shifts
        // the later casts and throws ClassCastException.
        for (int i = 0; i < own.length; i += 4) {
            image((String) own[i], (Integer) own[i + 1], (Integer) own[i + 2], (Integer) own[i + 3]);
        }
        // Registers scence0 to scence11 as twelve transparent 240x320 images.
        for (int i = 0; i < 12; i++) {
            image("scence" + i, 240, 320, 0);
        }

        File dir = new File(out);
        dir.mkdirs();
        // Plain files in the output folder are deleted before writing; delete on a non-empty
        // subfolder returns false and leaves it in place.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        // uiform.bin starts with a short 0 and the form count, then gives each form's element
        // count and 18 shorts per element.
        d.writeShort(0);
        d.writeShort(forms.size());
        for (int f = 0; f < forms.size(); f++) {
            d.writeShort(forms.get(f).size());
            for (int[] e : forms.get(f)) {
                // The 14 parsed fields become 18: the form index goes after the element id, and
                // zeros fill positions 7, 8 and 13, giving e0, f, e1-e5, 0, 0, e6-e9, 0, e10-e13.
                int[] w = {e[0], f, e[1], e[2], e[3], e[4], e[5], 0, 0, e[6], e[7], e[8], e[9], 0, e[10], e[11], e[12], e[13]};
                for (int v : w) {
                    d.writeShort(v);
                }
            }
        }
        write("uiform.bin", bytes.toByteArray());
        write("uires.bin", pageBytes(ui));
        write("res.bin", pageBytes(intro));

        // A format 0 MIDI file, 96 ticks a beat: a program change, then 384 ticks of silence.
        byte[] midi = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 8,
            0, (byte) 0xC0, 0, (byte) 0x83, 0, (byte) 0xFF, 0x2F, 0};
        bytes = new ByteArrayOutputStream();
        d = new DataOutputStream(bytes);
        // Sound.bin holds a short track count of 2, then for each track a UTF MIME type, a byte
        // length and the same MIDI bytes.
        d.writeShort(2);
        for (int t = 0; t < 2; t++) {
            d.writeUTF("audio/midi");
            d.writeInt(midi.length);
            d.write(midi);
        }
        write("Sound.bin", bytes.toByteArray());

        for (Map.Entry<String, int[]> e : images.entrySet()) {
            int[] s = e.getValue();
            // Every pixel gets the one ARGB value, so 0 gives a fully transparent image.
            BufferedImage img = new BufferedImage(s[0], s[1], BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < s[1]; y++) {
                for (int x = 0; x < s[0]; x++) {
                    img.setRGB(x, y, s[2]);
                }
            }
            ImageIO.write(img, "png", new File(out + e.getKey() + ".png"));
        }
        System.out.println("BinGen: " + forms.size() + " forms, " + ui.size() + " UI pages, " + images.size() + " images -> " + out);
    }

    /** The non-comment lines of a source file as tokens; token 0 is "file:line" for messages. */
    static List<String[]> lines(String file) throws Exception {
        List<String[]> r = new ArrayList<>();
        List<String> all = Files.readAllLines(new File(src + file).toPath());
        for (int i = 0; i < all.size(); i++) {
            String s = all.get(i);
            // Everything from the first # is dropped before trimming; blank lines are skipped but
            // still counted, so the numbers in messages match the file.
            s = (s.indexOf('#') < 0 ? s : s.substring(0, s.indexOf('#'))).trim();
            if (s.length() > 0) {
                // The file:line prefix becomes token 0, so a line's own first word is at index 1.
                r.add((file + ":" + (i + 1) + " " + s).split("\\s+"));
            }
        }
        return r;
    }

    static void check(boolean ok, String message) {
        if (!ok) {
            throw new IllegalStateException(message);
        }
    }

    static int num(String[] t, int i) {
        // The length test comes first, so a missing field fails with this message rather than
        // ArrayIndexOutOfBoundsException; digits beyond int range still make parseInt throw
        // NumberFormatException.
        check(i < t.length && t[i].matches("-?\\d+"), t[0] + ": number expected at field " + i);
        return Integer.parseInt(t[i]);
    }

    /** page <id> <image> <cellW> <cellH> <cells>, then action <frame>:<ticks>... lines. */
    static Map<Integer, Page> pages(String file, int maxId) throws Exception {
        Map<Integer, Page> pages = new TreeMap<>();
        Page p = null;
        for (String[] t : lines(file)) {
            // A page line has seven tokens, counting the prefix: page, id, image, cellW, cellH,
            // cells.
            if (t[1].equals("page") && t.length == 7) {
                p = new Page();
                p.id = num(t, 2);
                p.image = t[3];
                p.cellW = num(t, 4);
                p.cellH = num(t, 5);
                p.cells = num(t, 6);
                check(p.id >= 0 && p.id <= maxId && !pages.containsKey(p.id), t[0] + ": page id 0-" + maxId + ", once");
                check(p.cellW > 0 && p.cellH > 0 && p.cells > 0, t[0] + ": sizes must be positive");
                pages.put(p.id, p);
                // The image is all cells side by side; for example, 3 cells of 20x30 make a 60x30
                // image.
                image(p.image, p.cellW * p.cells, p.cellH, 0);
            } else if (t[1].equals("action") && p != null && t.length > 2) {
                // Token i (from 2) fills indexes 2i-4 and 2i-3; for example, "action 0:3 2:1"
                // gives {0, 3, 2, 1}.
                int[] steps = new int[(t.length - 2) * 2];
                for (int i = 2; i < t.length; i++) {
                    String[] ft = t[i].split(":");
                    // A token that does not split into exactly two parts gets "?" as its ticks,
                    // which num then rejects with the file and line.
                    String[] pair = {t[0], ft[0], ft.length == 2 ? ft[1] : "?"};
                    steps[i * 2 - 4] = num(pair, 1);
                    steps[i * 2 - 3] = num(pair, 2);
                    check(steps[i * 2 - 4] >= 0 && steps[i * 2 - 4] < p.cells, t[0] + ": frame " + ft[0] + " not in the page's " + p.cells + " cells");
                    check(steps[i * 2 - 3] > 0, t[0] + ": ticks must be at least 1");
                }
                p.actions.add(steps);
            } else {
                check(false, t[0] + ": expected a page or action line");
            }
        }
        return pages;
    }

    /** form <id> lines (0, 1, 2... in order), each followed by its elements' 14 fields. */
    static List<List<int[]>> forms(Map<Integer, Page> ui) throws Exception {
        List<List<int[]>> forms = new ArrayList<>();
        for (String[] t : lines("uiform.txt")) {
            if (t[1].equals("form")) {
                // A form's id must equal its index in the list, so forms count 0, 1, 2... with no
                // gaps.
                check(t.length == 3 && num(t, 2) == forms.size(), t[0] + ": forms are numbered 0, 1, 2... in order");
                forms.add(new ArrayList<>());
                continue;
            }
            // An element needs 14 numbers (15 tokens with the prefix) and must follow a form line.
            check(!forms.isEmpty() && t.length == 15, t[0] + ": an element has 14 fields, after a form line");
            List<int[]> form = forms.get(forms.size() - 1);
            int[] e = new int[14];
            for (int i = 0; i < 14; i++) {
                e[i] = num(t, i + 1);
            }
            // Element ids restart at 0 in each form and rise by one.
            check(e[0] == form.size(), t[0] + ": element " + form.size() + " expected");
            check(e[4] >= -1 && e[4] <= 15 && e[5] >= -1 && e[5] <= 15, t[0] + ": colour index -1 to 15");
            // Fields 1-3 and 11-13 each name a page, action and frame, checked against uires.txt.
            reference(ui, t[0], e[1], e[2], e[3]);
            reference(ui, t[0], e[11], e[12], e[13]);
            form.add(e);
        }
        check(forms.size() == 25, "uiform.txt: forms 0-24 expected, found " + forms.size());
        return forms;
    }

    /** Fails unless page -1, or the page exists with that action and frame -1 or an existing cell. */
    static void reference(Map<Integer, Page> ui, String at, int page, int action, int frame) {
        // Any negative page means none and skips every check, so its action and frame are not
        // examined.
        if (page >= 0) {
            Page p = ui.get(page);
            check(p != null, at + ": page " + page + " is not in uires.txt");
            check(action >= 0 && action < p.actions.size(), at + ": page " + page + " has no action " + action);
            check(frame >= -1 && frame < p.cells, at + ": page " + page + " has no frame " + frame);
        }
    }

    static int[] rect(List<List<int[]>> forms, int form, int element) {
        check(forms.get(form).size() > element, "uiform.txt: form " + form + " needs element " + element);
        int[] e = forms.get(form).get(element);
        check(e[8] > 0 && e[9] > 0, "uiform.txt: form " + form + " element " + element + " needs a size");
        return new int[]{e[8], e[9]};
    }

    static void image(String name, int w, int h, int argb) {
        // put replaces the earlier entry before the check, so repeating a name with the same size
        // and colour passes.
        int[] old = images.put(name, new int[]{w, h, argb});
        check(old == null || old[0] == w && old[1] == h && old[2] == argb, "image " + name + " used with two sizes");
    }

    static byte[] pageBytes(Map<Integer, Page> pages) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        // The format is the page count, then for each page: id, UTF image name, cell sizes, cell
        // count and action count; each action follows as its step count and its frame/ticks pairs.
        // The TreeMap keeps the pages in ascending id order.
        d.writeShort(pages.size());
        for (Page p : pages.values()) {
            d.writeShort(p.id);
            d.writeUTF(p.image);
            d.writeShort(p.cellW);
            d.writeShort(p.cellH);
            d.writeShort(p.cells);
            d.writeShort(p.actions.size());
            for (int[] steps : p.actions) {
                d.writeShort(steps.length / 2);
                for (int v : steps) {
                    d.writeShort(v);
                }
            }
        }
        return bytes.toByteArray();
    }

    static void write(String name, byte[] data) throws Exception {
        // Each call overwrites the named file, and try-with-resources closes it even when the
        // write fails.
        try (FileOutputStream f = new FileOutputStream(out + name)) {
            f.write(data);
        }
    }
}
