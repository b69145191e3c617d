// Stand-in for the Nokia UI API's full-screen canvas, which no package registry serves. It lets
// MainCanvas run on MicroEmulator: a plain MIDP canvas switched to full-screen mode, nothing more.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
