import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts. It creates the RaceState canvas, shows it, and drives it by
 * calling runFrame in a loop on its own thread; runFrame repaints and sleeps 50 ms. Between two
 * frames the loop waits for the display to serve a call, which it no longer does once the game
 * has left (notifyDestroyed), so the loop stops there.
 */
public class MotoMIDlet extends MIDlet implements Runnable {
    public static MotoMIDlet instance;
    /** Set by RaceState.showNotify once its first-show setup has succeeded. */
    public static boolean shown;
    private RaceState canvas;
    private Display display;
    private boolean frameServed;
    /**
     * Runs on the display's own thread; the flag is set under the lock before notify, so the frame
     * loop cannot miss the wake-up.
     */
    private final Runnable served = new Runnable() {
        public void run() {
            synchronized (MotoMIDlet.this) {
                frameServed = true;
                MotoMIDlet.this.notify();
            }
        }
    };

    public MotoMIDlet() {
        instance = this;
    }

    protected void startApp() {
        display = Display.getDisplay(this);
        // startApp runs again after every pause, so only the first call builds the canvas and
        // starts the one frame thread.
        if (canvas == null) {
            canvas = new RaceState();
            new Thread(this).start();
        }
        display.setCurrent(canvas);
    }

    public void run() {
        try {
            while (true) {
                canvas.runFrame();
                synchronized (this) {
                    frameServed = false;
                    display.callSerially(served);
                    // Loops on the flag because wait can also return without a notify.
                    while (!frameServed) {
                        wait();
                    }
                }
            }
        } catch (InterruptedException ex) {
            // the phone ends the threads of a MIDlet that has left
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        canvas.clearImages();
    }
}
