package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameMain;

/**
 * The MIDlet: keeps the one Display and itself for the screens (the text form, the homepage
 * link, the exit), shows the game canvas and starts its loop. A start after a pause shows the
 * canvas again; the loop thread is started only once.
 */
public class CMidlet extends MIDlet {

    public static Display display;
    private static CMidlet instance;

    public CMidlet() {
        instance = this;
    }

    public static CMidlet getInstance() {
        return instance;
    }

    protected void startApp() {
        instance = this;
        // startApp runs again after every pause, so the instance and the display are set here as
        // well as in the constructor.
        display = Display.getDisplay(this);
        GameMain canvas = GameMain.getInstance();
        display.setCurrent(canvas);
        canvas.start();
    }

    /** The loop goes on; the platform stops painting a hidden canvas. */
    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // The loop is stopped whether or not the destroy is unconditional.
        GameMain.getInstance().stop();
    }
}
