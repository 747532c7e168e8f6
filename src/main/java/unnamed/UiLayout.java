package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Holds UI form data read from the form resource, plus one animation player per resource slot. All
 * state is static, so every caller shares the scroll and animation state.
 */
public final class UiLayout {
    public static int offsetX;
    public static int offsetY;
    public static short[][][] elements;
    public static String[] strings;
    public static short[][] stringFields;
    public static UiPage[] pages = new UiPage[20];
    public static Animation[] animations = new Animation[100];
    public static AnimationPlayer[] players = new AnimationPlayer[20];
    public static short[][][] actionStates = new short[20][][];
    public static int[] scrollOffsets = new int[20];
    public static int lastOwner = 0;
    public static int scrollInterval = 800;
    public static long lastScrollTime;
    public static short page;
    public static short action;
    public static short frame;
    public static boolean animating = false;
    /** The page the phone shows; set by the phone, kept for its callers. */
    public static int activePage;

    public UiLayout() {
        // Each new instance reloads the shared static tables from the form resource.
        load("/bin/uiform.bin");
    }

    /**
     * Any read failure is printed and swallowed, so a bad or short resource can leave strings,
     * stringFields or elements half-filled or null.
     */
    public static final void load(String path){
        try {
            // The strings section must be read before the elements section, because the stream
            // holds them in that order.
            DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(path));
            readStrings(in);
            readElements(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout: a short count, then for each entry a short length n, n shorts, and a UTF string.
     * stringFields[i] and strings[i] share the index i.
     */
    private static void readStrings(DataInputStream in) throws IOException {
        short count;
        strings = new String[count = in.readShort()];
        stringFields = new short[count][];
        for (int i = 0; i < count; i++) {
            int n = in.readShort();
            stringFields[i] = new short[n];
            for (int j = 0; j < n; j++) {
                stringFields[i][j] = in.readShort();
            }
            strings[i] = in.readUTF();
        }
    }

    /**
     * Layout: a short form count, then for each form a short element count, then 18 shorts per
     * element. Every element record is exactly 18 shorts, and the getters below index into it by
     * position.
     */
    private static void readElements(DataInputStream in) throws IOException {
        short count;
        elements = new short[count = in.readShort()][][];
        for (int i = 0; i < count; i++) {
            int n = in.readShort();
            elements[i] = new short[n][];
            for (int j = 0; j < n; j++) {
                elements[i][j] = new short[18];
                for (int k = 0; k < 18; k++) {
                    elements[i][j][k] = in.readShort();
                }
            }
        }
    }

    /**
     * Builds one AnimationPlayer and one state table per page loaded into pages. Slots left null in
     * pages keep null in players and actionStates.
     */
    public static final void init(int[] ids) {
        UiPage.load("/bin/uires.bin", ids, pages, animations);
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                players[i] = new AnimationPlayer(pages[i]);
                // Each action gets a pair of shorts. Index 0 is the anchor value passed to
                // drawElementAt, and index 1 is reset to 0 alongside it. isAnimationOver treats an
                // all-zero pair as the end of the action.
                actionStates[i] = new short[pages[i].actionCount][2];
                for (int j = 0; j < actionStates[i].length; j++) {
                    actionStates[i][j][0] = 0;
                    actionStates[i][j][1] = 0;
                }
            }
        }
        // Runs after the players are built, once load has filled the animations array.
        UiPage.linkAnimations(animations);
    }

    /**
     * Field 2 is the animation page that drawElementAt draws. A negative value means no animation
     * is drawn.
     */
    public static final short getPage(int formId, int elementId) {
        return elements[formId][elementId][2];
    }

    /**
     * Field 3 is the action within the page.
     */
    public static final short getAction(int formId, int elementId) {
        return elements[formId][elementId][3];
    }

    /**
     * Field 4 is the frame to draw. A value of -1 selects action playback instead of a single
     * frame.
     */
    public static final short getFrame(int formId, int elementId) {
        return elements[formId][elementId][4];
    }

    /**
     * Fields 5 and 6 are indexes into Resources.colors. A negative index means "none" and returns
     * -1, which callers test to skip drawing.
     */
    public static final int getFillColor(int formId, int elementId) {
        if (elements[formId][elementId][5] < 0) {
            return -1;
        }
        return Resources.colors[elements[formId][elementId][5]];
    }

    public static final int getBorderColor(int formId, int elementId) {
        if (elements[formId][elementId][6] < 0) {
            return -1;
        }
        return Resources.colors[elements[formId][elementId][6]];
    }

    /**
     * Copies fields 9..12 as x, y, width and height, so callers may modify the returned array.
     */
    public static final short[] getRect(int formId, int elementId) {
        short[] coords = new short[4];
        System.arraycopy(elements[formId][elementId], 9, coords, 0, 4);
        return coords;
    }

    public static final int getDrawMode(int formId, int elementId) {
        return elements[formId][elementId][14];
    }

    public static final short getAnimPage(int formId, int elementId) {
        return elements[formId][elementId][15];
    }

    public static final short getAnimAction(int formId, int elementId) {
        return elements[formId][elementId][16];
    }

    public static final short getAnimFrame(int formId, int elementId) {
        return elements[formId][elementId][17];
    }

    private static void drawBorder(Graphics graphics, int formId, int elementId) {
        short[] rect = getRect(formId, elementId);
        graphics.setColor(getBorderColor(formId, elementId));
        graphics.drawRect(rect[0], rect[1], rect[2], rect[3]);
    }

    public static final void fillBackground(Graphics graphics, int formId, int elementId) {
        short[] rect = getRect(formId, elementId);
        graphics.setColor(getFillColor(formId, elementId));
        graphics.fillRect(rect[0], rect[1], rect[2], rect[3]);
    }

    /**
     * Returns elementId when the form holds such an element, else -1.
     */
    public static final int findElement(int formId, int elementId) {
        if (elements == null || formId < 0 || formId >= elements.length || elements[formId] == null || elementId < 0
                || elementId >= elements[formId].length) {
            return -1;
        }
        return elementId;
    }

    /**
     * Draws only the element's fill and border, as drawElementParts does, without its animation.
     */
    public static final void drawElementFrame(Graphics graphics, int formId, int elementId) {
        if (getFillColor(formId, elementId) != -1) {
            fillBackground(graphics, formId, elementId);
        }
        if (getBorderColor(formId, elementId) != -1) {
            drawBorder(graphics, formId, elementId);
        }
    }

    public static final void drawText(Graphics graphics,String text, int formId,int elementId,int align,int textColor,int shadowColor) {
        short[] rect = getRect(formId,elementId);
        int textX = 0;
        int textY = 0;
        // Anchor 17 centres the text horizontally on the rectangle, for example x=10, w=100 gives
        // 60. The vertical position centres the font height in the rectangle's height.
        if (align == 17) { //HCENTER|TOP
            textX = rect[0] + (rect[2] / 2) - offsetX;
            textY = rect[1] + (rect[3] - graphics.getFont().getHeight()) / 2 - offsetY;
        } else if (align == 20) { //TOP|LEFT
            textX = rect[0] - offsetX;
            textY = rect[1] + (rect[3] - graphics.getFont().getHeight()) / 2 - offsetY;
        } else {
            // Any other anchor places the text 2 pixels inside the rectangle's top-left corner.
            textX = rect[0] + 2 - offsetX;
            textY = rect[1] + 2 - offsetY;
        }
        // A shadow colour of -1 or below disables the 1-pixel outline drawn in four directions.
        // The main text is drawn last so it sits on top.
        if (shadowColor >= 0) {
            graphics.setColor(shadowColor);
            graphics.drawString(text, textX + 1, textY, align);
            graphics.drawString(text, textX - 1, textY, align);
            graphics.drawString(text, textX, textY + 1, align);
            graphics.drawString(text, textX, textY - 1, align);
        }
        graphics.setColor(textColor);
        graphics.drawString(text, textX, textY, align);
    }

    public static final void drawScrollingText(Graphics graphics, String text, int formId,int elementId,int elementAnchor,int textColor,int shadowColor,int owner) {
        short[] rect = getRect(formId,elementId);
        // Field 14 selects the mode: 0 for paged text, 1 for continuously scrolling text, and
        // anything else for static drawText.
        switch (getDrawMode(formId,elementId)) {
            case 0: //分页内容
                TextRenderer.drawPagedText(graphics, text, new Rect(rect[0] - offsetX, rect[1] - offsetY, rect[2], rect[3]), textColor, shadowColor, owner);
                break;
            case 1: //持续滚动内容
                // A change of owner restarts the scroll from 0 and restarts the pause timer. Owner
                // 10 never triggers a restart.
                if (lastOwner != owner && owner != 10) {
                    scrollOffsets[owner] = 0;
                    lastOwner = owner;
                    lastScrollTime = System.currentTimeMillis();
                }
                // scrollOffsets[owner] holds the vertical scroll offset, where negative values move
                // the text up. The call returns the full text height.
                int textHeight = TextRenderer.drawScrollText(graphics,text,scrollOffsets[owner],rect[0] - offsetX,rect[1] - offsetY,rect[2],rect[3],elementAnchor,textColor,shadowColor);
                // The text holds still during the first scrollInterval ms after an owner change
                // (owner 10 excepted), and whenever it fits within the height minus 2. Otherwise
                // it moves up by 1 pixel per call.
                if ((System.currentTimeMillis() - lastScrollTime < scrollInterval && owner != 10) || textHeight <= rect[3] - 2) {
                    if (textHeight < rect[3]) {
                        scrollOffsets[owner] = 0;
                    }
                } else {
                    scrollOffsets[owner]--;
                }
                // Once the text has scrolled completely past the top, it restarts from the bottom
                // edge. For example, with height 80 and text 120, reaching -121 resets the offset
                // to 80.
                if (-scrollOffsets[owner] > textHeight) {
                    scrollOffsets[owner] = rect[3];
                }
                break;
            default:
                drawText(graphics,text,formId,elementId,elementAnchor,textColor,shadowColor);
        }

    }

    /**
     * 画条元素
     *
     * @param g
     * @param formId
     * @param elementId
     * @param anchor
     */
    public static final void drawElement(Graphics g, int formId, int elementId,int anchor) {
        drawElementParts(g,formId,elementId,-1,-1,-1,null,anchor);
    }

    public static final void drawElementParts(Graphics graphics, int formId, int elementId,int needx,int needy,int item_anchor,String text,int anchor) {
        // An element id of -1 marks an element that has been logically removed, and nothing is
        // drawn for it.
        if (elementId == -1) {
            System.out.println("ui数据已经被逻辑删除");
            return;
        }
        drawElementFrame(graphics,formId,elementId);
        // The fill and border are drawn first so the animation appears over them. A negative field
        // 2 means the element has no animation.
        if (getPage(formId,elementId) >= 0){
            drawElementWithRect(graphics,formId,elementId,anchor);
        }
    }

    public static final void drawElementWithRect(Graphics graphics,int formId,int elementId,int anchor) {
        drawElementAt(graphics,formId,elementId,UiLayout.getRect(formId,elementId),anchor);
    }

    //在给定矩形中心播放元素字段2-4指定的动画
    public static final void drawElementAt(Graphics graphics, int formId, int elementId, short[] rect, int anchor) {
        // page, action and frame are shared static scratch fields and are overwritten by every draw
        // call.
        page = getPage(formId, elementId);
        action = getAction(formId, elementId);
        frame = getFrame(formId, elementId);
        if (page < 0) {
            System.out.println("动画ID不存在");
            return;
        }
        // The animation is centred in the rectangle. For example, a rect of (10,20,100,40) puts it
        // at (60,40).
        int xPos = rect[0] + rect[2] / 2;
        int yPos = rect[1] + rect[3] / 2;
        players[page].setPosition(xPos, yPos);
        short[][] states = UiLayout.actionStates[page];
        if (frame == -1) {
            // An anchor other than -1 overwrites the stored state for this action and zeroes its
            // second slot before drawing.
            if (anchor != -1) {
                states[action][0] = (short) anchor;
                states[action][1] = 0;
            }
            players[page].drawAction(graphics, action, states[action]);
        } else {
            players[page].drawFrame(graphics, frame);
        }
    }

    //在元素矩形中心播放元素字段15-17指定的动画
    public static final void drawAnimation(Graphics graphics,int formId,int elementId) {
        page = getAnimPage(formId,elementId);
        action = getAnimAction(formId,elementId);
        frame = getAnimFrame(formId,elementId);
        if (page < 0) {
            System.out.println("动画ID不存在");
            return;
        }
        short[] rect = getRect(formId,elementId);
        int xPos = rect[0] + rect[2] / 2;
        int yPos = rect[1] + rect[3] / 2;
        players[page].setPosition(xPos,yPos);
        short[][] states = actionStates[page];
        // Fields 15..17 follow the same rule as fields 2..4: a frame of -1 plays the action, and
        // any other value draws that single frame.
        if (frame == -1) {
            players[page].drawAction(graphics,action,states[action]);
        } else {
            players[page].drawFrame(graphics,frame);
        }
    }

    public static final void drawScrollBar(Graphics g, short formId, short elementId,int index,int count) {
        page = getPage(formId,elementId);
        action = getAction(formId,elementId);
        frame = getFrame(formId,elementId);

        if (page < 0) {
            System.out.println("动画ID不存在");
            return;
        }
        short[] rect = getRect(formId,elementId);
        int xPos = rect[0] + rect[2] / 2;
        // Y moves down the rectangle in proportion to index / (count - 1). For example, h=100,
        // index 2 and count 5 give 100*2*10/4/10 = 50. count must not be 1.
        int yPos = rect[1] + ((rect[3] * index*10 / (count-1)) / 10);
        players[page].setPosition(xPos,yPos);
        short[][] states = actionStates[page];
        if(frame == -1){
            players[page].drawAction(g,action,states[action]);
        }else{
            players[page].drawFrame(g,frame);
        }
    }

    public static final void drawAnimationOffset(Graphics graphics,short formId, short elementId,int pageDelta,int actionDelta) {
        page = getPage(formId,elementId);
        action = getAction(formId,elementId);
        // The deltas move to a neighbouring page or action. The page check happens only after they
        // are applied, so the deltas must keep the indexes inside the loaded tables.
        page += pageDelta;
        action += actionDelta;
        frame = getFrame(formId, elementId);
        short[] rect = getRect(formId,elementId);
        if (page < 0) {
            return;
        }
        int xPos = rect[0] + rect[2] / 2;
        int yPos = rect[1] + rect[3] / 2;
        players[page].setPosition(xPos, yPos);
        players[page].drawAction(graphics,action,actionStates[page][action]);
    }

    public static final void drawAnimationInRect(Graphics g, short formId, short elementId,short rect[],int pageDelta,int actionDelta) {
        page = getPage(formId,elementId);
        action = getAction(formId,elementId);
        page += pageDelta;
        action += actionDelta;
        frame = getFrame(formId,elementId);
        if (page < 0) {
            return;
        }
        int xPos = rect[0] + rect[2] / 2;
        int yPos = rect[1] + rect[3] / 2;
        players[page].setPosition(xPos,yPos);
        players[page].drawAction(g,action,actionStates[page][action]);
    }

    public static final boolean isAnimationOver(int formId, int elementId,int pageDelta,int actionDelta) {
        // Until a draw has set animating since the last stopAnimation, the animation is not over.
        if (!animating) {
            return false;
        }
        page = UiLayout.getPage(formId, elementId);
        action = UiLayout.getAction(formId, elementId);
        page += pageDelta;
        action += actionDelta;
        short[] state = UiLayout.actionStates[page][action];
        // The animation is over once its state pair is back at all zeros.
        if ((state[0] != 0) || (state[1] !=0)) {
            return false;
        }
        return true;
    }

    public static final void stopAnimation(int formId, int elementId,int mode,int pageDelta,int actionDelta) {
        // Clears animating before checking the indexes, so it is cleared even when no animation is
        // stopped.
        animating = false;
        page = UiLayout.getPage(formId, elementId);
        action = UiLayout.getAction(formId, elementId);
        if ((page < 0) || (action < 0)) {
            return;
        }
        page += pageDelta;
        action += actionDelta;
        // Zeroing the state pair rewinds the action; once draws have set animating again,
        // isAnimationOver reports it over when the pair comes back to zeros.
        actionStates[page][action][0] = 0;
        actionStates[page][action][1] = 0;
        players[page].reset(15);
    }


}
