/*
 * MIDlet entry point: the first start builds the one MainCanvas, sets game state 6, shows the
 * canvas and registers itself in GameFlow. Later lifecycle calls only forward visibility changes
 * to the canvas or clear its running flag.
 */
package AlnoZa;

import com.cytenia.alnoZa.main.GameFlow;
import com.cytenia.alnoZa.main.MainCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class TESquare extends MIDlet {
    MainCanvas canvas;

    protected final void startApp() throws MIDletStateChangeException {
        // startApp also runs again on resume after pauseApp, so the canvas and the starting state
        // are built only once.
        if (canvas == null) {
            canvas = new MainCanvas();
            GameFlow.setState((byte) 6);
            Display.getDisplay(this).setCurrent(canvas);
            GameFlow.midlet = this;
        } else {
            canvas.showNotify();
        }
    }

    protected final void pauseApp() {
        if (canvas != null) {
            canvas.hideNotify();
        }
    }

    protected final void destroyApp(boolean ex) throws MIDletStateChangeException {
        MainCanvas.running = false;
    }
}
