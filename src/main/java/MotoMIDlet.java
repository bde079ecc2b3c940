import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts. It creates the RaceState canvas, shows it, and drives it by
 * calling runFrame in a loop on its own thread; runFrame repaints and sleeps 50 ms.
 */
public class MotoMIDlet extends MIDlet implements Runnable {
    public static MotoMIDlet instance;
    /** Set by RaceState.showNotify once its first-show setup has succeeded. */
    public static boolean shown;
    private RaceState canvas;

    public MotoMIDlet() {
        instance = this;
    }

    protected void startApp() {
        if (canvas == null) {
            canvas = new RaceState();
            new Thread(this).start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void run() {
        while (true) {
            canvas.runFrame();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
