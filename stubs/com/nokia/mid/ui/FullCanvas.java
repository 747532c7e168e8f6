package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * STAND-IN for the phone vendor's full-screen canvas: a MIDP 2.0 canvas in full-screen mode.
 */
public abstract class FullCanvas extends Canvas {
    /**
     * Nokia's FullCanvas also refuses commands; this one accepts them.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
