/*
 * Static helpers shared by the game's screens: random rolls, image loading, clipped fills and
 * polygons, outlined and horizontally scrolling text, numbers drawn from a digit strip, line
 * wrapping, and length-prefixed short arrays for save data. The drawing helpers assume a 240x320
 * screen and reset the clip to that full area after narrowing it, so the next draw starts with an
 * unclipped screen. drawMenuItem keeps its scroll position in static fields between calls, so
 * calling it once per frame with the same text advances the marquee. writeShorts and readShorts
 * use the same layout and are used in pairs by SaveStore for inventory entries.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏绘制工具类
 * 负责UI绘制、文字渲染、图形操作等功能
 */
public final class DrawUtil {

    /**
     * The one generator behind randomRange, chance and chanceOf.
     */
    public static Random random = new Random();
    public static final Image loadImage(String name){
        try {
            // Images are read from /bin/ inside the application with ".png" appended, so "bg"
            // loads "/bin/bg.png".
            return Image.createImage("/bin/" + name + ".png");
        } catch (Exception e) {
            // Failures print a trace and fall through, so callers get null instead of an
            // exception.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 生成指定范围内的随机数
     */
    public static final int randomRange(int min, int max) {
        // Both ends are inclusive: min 3 and max 5 give a remainder in 0..2, shifted to 3..5.
        return Math.abs(random.nextInt()) % (max - min + 1) + min;
    }

    /**
     * 根据百分比判断是否成功
     */
    public static final boolean chance(int chance) {
        // A percentage, so chance(30) succeeds in about 30 of 100 calls.
        return chanceOf(chance, 100);
    }

    /**
     * 按a/b的概率判断是否成功
     */
    public static final boolean chanceOf(int a, int b) {
        // Zero or negative odds always fail, and a >= b always succeeds; neither case draws a
        // random number.
        if (a <= 0) {
            return false;
        }
        if (a >= b) {
            return true;
        }
        // The remainder lies in 0..b-1 and is below a in a of b cases; for a=1 and b=4 only
        // remainder 0 succeeds.
        if (Math.abs(random.nextInt()) % b < a) {
            return true;
        }
        return false;
    }

    /**
     * 填充水平填充矩形条带
     */
    public static final void fillRectBand(Graphics g, int color, int top, int height) {
        // The band spans the 240-pixel-wide screen. The clip is then restored to the full 240x320
        // screen.
        g.setClip(0, top, 240, height);
        g.setColor(color);
        g.fillRect(0, top, 240, height);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Fill a QUAD polygon.
     */
    public static final void fillQuad(Graphics graphics,int x,int y,int width,int height,int pointColorArgb){
        // Corners run clockwise from the top-left, and the colour is ARGB, so DirectGraphics
        // applies its alpha.
        int[] xs = new int[] {x, x+width, x+width, x};
        int[] ys = new int[] {y, y,       y+height, y+height};
        DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
        dg.fillPolygon(xs, 0, ys, 0, 4, pointColorArgb);
    }

    /**
     * Holds the offset between calls, only for the reset == -1 mode.
     */
    private static int savedScrollOffset = 0;
    private static int scrollOffset = 0;
    /**
     * Compared with each new text, so a different item restarts its scroll at 0.
     */
    private static String lastScrollText = "";

    /**
     * 绘制滚动文字
     */
    public static final void drawMenuItem(Graphics graphics,
                                               String text,
                                               int x,
                                               int y,
                                               int width,
                                               int height,
                                               int textColor,
                                               int shadowColor,
                                               int reset) {
        if ((text == null) || (text == "")) {
            return;
        }
        // With -1, the same text resumes from the saved offset. Any other value always draws from
        // offset 0 and saves nothing, so the text stays still.
        if (reset == -1) {
            if (!lastScrollText.equals(text)) {
                scrollOffset = 0;
                lastScrollText = text;
            } else {
                scrollOffset = savedScrollOffset;
            }
        } else {
            scrollOffset = 0;
        }

        // The clip stops 3 pixels short of the right edge.
        graphics.setClip(x, y, width - 3, height);
        drawOutlinedString(graphics, text, x - scrollOffset, y, 20, textColor, shadowColor);

        // Each call moves 6 pixels. Once the offset passes the text width, it jumps to -width so
        // the text comes back in from the right edge. With width 100 and text 150 wide, the offset
        // goes 0, 6, … 150, 156, then -100.
        scrollOffset += 6;

        if (scrollOffset > Resources.font.stringWidth(text)) {
            scrollOffset = -width;
        }

        // Text that fits the box never scrolls.
        if (Resources.font.stringWidth(text) < width) {
            scrollOffset = 0;
        }

        if (reset == -1) {
            savedScrollOffset = scrollOffset;
        }

        graphics.setClip(0, 0, 240, 320);
    }



    /**
     * 绘制一行数字符串
     *
     * @param graphics 绘制图形
     * @param resource 数字图片资源，图片必须保证由数字从小到大排列，第11位为斜杠/
     * @param number   要绘制的数字或/ 串
     * @param rect     绘制位置 #0,1:x,y
     */
    public static final void drawNumberString(Graphics graphics, Image resource, String number, short rect[])
    {
        // The strip holds 11 equal cells: 0 to 9, then '/'.
        int digitWidth = resource.getWidth() / 11;
        int digitHeight = resource.getHeight();
        short left = rect[0];
        short top = rect[1];
        for (int i = 0; i < number.length(); i++)
        {
            int digit = -1;
            switch (number.charAt(i))
            {
                case '/':
                    digit = 10;
                    break;
                default:
                    digit = number.charAt(i) - '0';
            }
            // The clip shows one cell at position i, and the strip is shifted left by digit cells.
            // With 10-pixel cells, "3" at i=0 draws the strip at left-30.
            graphics.setClip(left + i * digitWidth, top, digitWidth, digitHeight);
            graphics.drawImage(resource, left + i * digitWidth - digit * digitWidth, top,
                    20);
        }
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * 写入short数组数据
     */
    public static final void writeShorts(short[] shorts,DataOutputStream out) throws Exception{
        int length = shorts.length;
        // A short count comes first, which readShorts reads back before the values.
        out.writeShort(length);
        for (int j = 0; j < length; j++) {
            out.writeShort(shorts[j]);
        }
    }

    /**
     * 读取short数组数据
     */
    public static final short[] readShorts(DataInputStream in) throws Exception {
        int length = in.readShort();
        short[] shorts = new short[length];
        for (int j = 0; j < length; j++) {
            shorts[j] = in.readShort();
        }
        return shorts;
    }

    /**
     * 在指定位置绘制文字，shadowColor>=0时先在右、左、下、上四个方向各偏移1像素绘制描边
     * x为-1时水平居中
     */
    public static final void drawOutlinedString(Graphics graphics, String text, int x, int y,
                                                int anchor, int color, int shadowColor){
        // -1 centres the text on the 240-pixel screen using the width of Resources.font, not the
        // font set on graphics.
        if (x == -1) {
            x = (240 - Resources.font.stringWidth(text)) / 2;
        }
        // The four 1-pixel offset copies form an outline, and the main colour is drawn on top
        // last.
        if (shadowColor >= 0) {
            graphics.setColor(shadowColor);
            graphics.drawString(text, x+1, y, anchor);
            graphics.drawString(text, x-1, y, anchor);
            graphics.drawString(text, x, y+1, anchor);
            graphics.drawString(text, x, y-1, anchor);
        }
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * 根据换行符|或&将文字拆分, 自动换行
     * @return 返回拆分后字符串数组,如果没有任何行则返回null
     */
    public static final String[] wrapText(String text, Font font, int maxWidth) {
        Vector lines = new Vector(10,5);
        StringBuffer line = new StringBuffer();
        int length = text.length();

        int k;
        char ch;
        for (k = 0; k < length; k ++) {

            ch = text.charAt(k);
            // '|' and '&' force a break and are dropped, so two in a row give an empty line.
            if ((ch == '|') || (ch == '&')) {
                lines.addElement(line.toString());
                line.delete(0, line.length());
                continue;
            }
            int width = font.stringWidth(line.toString());
            // A break is made before any character that would push the line past maxWidth.
            if (width + font.charWidth(ch) > maxWidth) {
                lines.addElement(line.toString());
                line.delete(0, line.length());
            }
            line.append(ch);
        }
        // A trailing separator adds no empty last line.
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        int lineCount = lines.size();
        if (lineCount > 0) {
            String[] wrappedLines = new String[lineCount];
            for (k = 0; k < lineCount; k ++) {
                wrappedLines[k] = (String)lines.elementAt(k);
            }
            return wrappedLines;
        }
        // Only empty text reaches here.
        return null;
    }

    /**
     * 逐行分行绘制文字
     */
    public static final void drawLines(String[] lines,int x,int y, int textColor, int shadowColor,int anchor)
    {
        for (int i = 0; i < lines.length; i++)
        {
            // Draws on MainCanvas.gfx, spacing lines lineHeight + 2 pixels apart.
            DrawUtil.drawOutlinedString(MainCanvas.gfx, lines[i]
                    , x, y + (Resources.lineHeight + 2) * i, anchor, textColor, shadowColor);
        }
    }

    /**
     * 绘制标准对话框
     */
    public static final void drawPopup(Graphics graphics,String titleText,String leftButton,String rightButton,
                                        int textColor,int shadowColor){
        // Form 24: element 1 is the frame and element 4 the title box. Elements 2 and 3 are the
        // button graphics, shown only when their label is non-null; the labels themselves are not
        // drawn here.
        UiLayout.drawElement(graphics,24,1,-1);
        short[] rect = UiLayout.getRect(24,4);
        short left = rect[0];
        short top = rect[1];
        graphics.setClip(0,0,240,320);
        // The title uses scroll offset 0 and anchor 17 (HCENTER|TOP).
        TextRenderer.drawScrollText(graphics,titleText,0,left,top,rect[2],rect[3],17,textColor,shadowColor);
        if (leftButton!=null){
            UiLayout.drawElement(graphics,24,2,-1);
        }
        if (rightButton!=null){
            UiLayout.drawElement(graphics,24,3,-1);
        }
    }
}
