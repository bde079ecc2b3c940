import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.log.Logger;

/**
 * The test's phone: boots the game once per JVM in MicroEmulator (whose own threads then paint
 * the canvas and run runFrame), presses keys like a player and reads or sets RaceState fields.
 */
final class Phone {
    /**
     * Key codes of the emulated device, passed straight to RaceState.keyPressed: negative for
     * arrows, fire and soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSOFT = -6, RSOFT = -7;
    /**
     * 42 is '*' in ASCII, the star key.
     */
    static final int STAR = 42;
    /** Emulator log messages (platformRequest URLs land here). */
    static final List<String> log = new CopyOnWriteArrayList<>();
    /**
     * The one canvas of this JVM: booted once, then shared, so tests put back the fields they
     * change.
     */
    static RaceState rs;

    private Phone() {
    }

    /** Starts the MIDlet the README's way (headless, memory RMS) and waits for its canvas. */
    static RaceState boot() {
        if (rs == null) {
            // The appender goes in before the boot, so every request the game logs is captured.
            Logger.addAppender(e -> log.add(String.valueOf(e.getMessage())));
            Headless.main(new String[] {"--usesystemclassloader", "--device",
                "org/microemu/device/large/device.xml", "MotoMIDlet"});
            // All three must hold: the instance exists, its context is registered and a canvas is
            // current.
            until("the canvas is shown", 20000, () -> MotoMIDlet.instance != null
                && MIDletBridge.getMIDletContext(MotoMIDlet.instance) != null
                && Display.getDisplay(MotoMIDlet.instance).getCurrent() != null);
            rs = (RaceState) Display.getDisplay(MotoMIDlet.instance).getCurrent();
        }
        return rs;
    }

    /** Boots, passes the splash with a key and waits for the main menu. */
    static RaceState bootToMenu() {
        boot();
        waitScreen(0);
        press(RIGHT);
        waitScreen(5);
        return rs;
    }

    /** After a failed test: back to the main menu through the game's own menu loading. */
    static void recoverToMenu() {
        if (screen() != 5) {
            set("keyMask", 0);
            // The menu images are loaded before screen 5 is set, since that screen draws them.
            call("loadMenuImages");
            call("setState", 5);
            waitScreen(5);
            sleep(200);
        }
    }

    /** Turns the main menu to a row (right key). */
    static void menuRow(int row) {
        // At most six presses, one per row; a row not reached by then fails the assertion.
        for (int k = 0; k < 6 && i("mainMenuIndex") != row; k++) {
            press(RIGHT);
        }
        assertTrue("main menu row " + row, i("mainMenuIndex") == row);
    }

    /** From the main menu: mode select (99), down to a mode, fire. */
    static void openMode(int mode, int screen) {
        menuRow(0);
        go(FIRE, 99);
        for (int k = 0; k < 4 && i("modeIndex") != mode; k++) {
            press(DOWN);
        }
        go(FIRE, screen);
    }

    /** Moves a settled menu list (count rows, cursor field) down to a row. */
    static void menuItem(String cursor, int count, int row) {
        settle(count);
        for (int k = 0; k < count && i(cursor) != row; k++) {
            press(DOWN);
        }
        assertTrue(cursor + " reaches " + row, i(cursor) == row);
    }

    static int screen() {
        return (Integer) get("screenState");
    }

    static void until(String what, long ms, BooleanSupplier ok) {
        long end = System.currentTimeMillis() + ms;
        while (!ok.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what);
            }
            sleep(20);
        }
    }

    static void waitScreen(int s) {
        long end = System.currentTimeMillis() + 20000;
        while (screen() != s) {
            if (System.currentTimeMillis() > end) {
                fail("expected screen " + s + " but the game stays on " + screen());
            }
            sleep(20);
        }
    }

    /** One short press: down for a few frames, then up and a frame to release the key lock. */
    static void press(int code) {
        rs.keyPressed(code);
        // The game reads keys as it paints, so the key stays down for a few frames, then up long
        // enough for the key lock to open.
        frames(140);
        rs.keyReleased(code);
        frames(140);
    }

    /** Sleeps, then waits up to 2 s more (while the game runs) until three frames have passed. */
    static void frames(long ms) {
        int frame = i("seedCounter");
        sleep(ms);
        // the game reads keys as it paints, and a slow paint (a song loading) can outlast the sleep
        long end = System.currentTimeMillis() + 2000;
        // Gives up after 2 s without failing, so a stopped game cannot hang the test; the caller's
        // next check reports it.
        while (i("seedCounter") < frame + 3 && System.currentTimeMillis() < end) {
            sleep(10);
        }
    }

    static void press(int code, int times) {
        for (int i = 0; i < times; i++) {
            press(code);
        }
    }

    /** Presses a key and waits for the screen it should open. */
    static void go(int code, int screen) {
        press(code);
        waitScreen(screen);
    }

    /** Lets go of a held key; the key lock opens on the next frame without a key. */
    static void release(int code) {
        rs.keyReleased(code);
        // 120 ms is more than one 50 ms frame, so at least one frame without the key passes.
        sleep(120);
    }

    static void hold(int code, long ms) {
        rs.keyPressed(code);
        sleep(ms);
        rs.keyReleased(code);
        sleep(100);
    }

    /** Waits until the entrance slide of a menu list with count rows is over (it takes input then). */
    static void settle(int count) {
        // The last row's offset reaches 0 only when the slide is over; count must be the list's
        // row count.
        until("the menu list settles", 10000, () -> ints("labelOffsets")[count - 1] == 0);
        sleep(60);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static Field field(String name) {
        try {
            // Private RaceState fields are opened by reflection; an unknown name fails with that
            // name.
            Field f = RaceState.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError("RaceState has no field " + name);
        }
    }

    static Object get(String name) {
        try {
            return field(name).get(rs);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static int i(String name) {
        return ((Number) get(name)).intValue();
    }

    static long l(String name) {
        return ((Number) get(name)).longValue();
    }

    static int[] ints(String name) {
        return (int[]) get(name);
    }

    static void set(String name, Object value) {
        try {
            field(name).set(rs, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a RaceState method by name (static ones too). */
    static Object call(String name, Object... args) {
        // Matches by name and argument count only; the first declared method that fits is called.
        for (Method m : RaceState.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                try {
                    // For a static method the rs receiver is ignored, so one call works for both
                    // kinds.
                    return m.invoke(rs, args);
                } catch (ReflectiveOperationException e) {
                    // Reports the game's own exception, not the reflective wrapper.
                    throw new AssertionError(name + " threw " + e.getCause(), e.getCause());
                }
            }
        }
        throw new AssertionError("RaceState has no method " + name);
    }

    /** The protected Canvas notifications the phone sends when a call hides or shows the game. */
    static void notify(String hideOrShow) {
        try {
            // showNotify and hideNotify are protected in Canvas, so they are looked up there;
            // invoke still runs RaceState's overrides.
            Method m = Canvas.class.getDeclaredMethod(hideOrShow + "Notify");
            m.setAccessible(true);
            m.invoke(rs);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Record 1 of a record store, or null when the store or record is missing. */
    static byte[] record(String store) {
        try {
            RecordStore r = RecordStore.openRecordStore(store, false);
            try {
                // RMS record IDs start at 1, so record 1 is the first one written.
                return r.getNumRecords() == 0 ? null : r.getRecord(1);
            } finally {
                r.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    static String ascii(byte[] b, int from, int len) {
        StringBuilder s = new StringBuilder();
        for (int k = from; k < from + len; k++) {
            // Each byte becomes one char, which fits the ASCII names the game stores.
            s.append((char) b[k]);
        }
        return s.toString();
    }

    static int le32(byte[] b, int at) {
        // Low byte first, each masked to 0..255 so no sign spreads: 04 03 02 01 gives 0x01020304.
        return (b[at] & 255) | (b[at + 1] & 255) << 8 | (b[at + 2] & 255) << 16 | (b[at + 3] & 255) << 24;
    }

    /** True once the MIDlet has ended (notifyDestroyed tears down its context). */
    static boolean midletEnded() {
        return MIDletBridge.getMIDletContext(MotoMIDlet.instance) == null;
    }

    /** After the game has left: the channel link was requested once and no frame runs any more. */
    static void assertLeftOnce() {
        // The first second lets the leaving finish; during the second, no frame may run.
        sleep(1000);
        int frame = i("seedCounter");
        sleep(1000);
        assertEquals("frames after leaving", frame, i("seedCounter"));
        assertEquals("channel link requests", 1,
            log.stream().filter(m -> m.contains("http://portal.games.example/go")).count());
    }

    // ---- race helpers ----

    /** Waits for the start lights of a race just opened (screen 3) to go out. */
    static void waitForGreen() {
        waitScreen(3);
        until("the start lights go out", 10000, () -> i("startCountdown") == 0);
    }

    /**
     * Moves the player's mini-map point to the last point of the lap, so the game's own lap
     * restart respawns the finish gantry just ahead; the crossing is then counted by the game.
     * Call with the throttle held, after the start crossing.
     */
    static void skipToLapEnd() {
        until("the start line is crossed", 20000, () -> ints("lapCounts")[0] >= 1);
        int laps = ints("lapCounts")[0];
        // ints returns the live array, so this moves the player; the game sees it on its next
        // frame.
        ints("racerMapPoints")[0] = i("mapPathLength") - 1;
        until("the finish line is crossed", 20000, () -> ints("lapCounts")[0] > laps);
    }
}
