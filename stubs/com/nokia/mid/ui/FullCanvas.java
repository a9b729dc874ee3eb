package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's full-screen canvas, which no registry serves: a MIDP 2.0 Canvas
 * put into full-screen mode, so getWidth and getHeight give the whole display.
 */
public abstract class FullCanvas extends Canvas {

    public FullCanvas() {
        setFullScreenMode(true);
    }
}
