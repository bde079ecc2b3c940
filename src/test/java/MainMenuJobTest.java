/*
 * Turns the main menu through its six rows with RIGHT and LEFT, checks that each turn brings its
 * own header image, and opens every row with fire, key 5 or the left soft key. Row 1 is opened
 * last because it ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

/** Job 2: the main menu's six rows. Opening row 1 ends the game, so this JVM runs it alone. */
public class MainMenuJobTest {

    @Test
    public void job02MenuTurnsThroughSixRowsEachWithItsHeaderAndOpensThem() {
        Phone.bootToMenu();
        assertEquals(0, Phone.i("mainMenuIndex"));
        for (int k = 1; k <= 6; k++) {
            Object header = Phone.get("headerImage");
            Phone.press(Phone.RIGHT);
            // k % 6 makes the sixth press expect row 0 again, which checks the forward wrap.
            assertEquals("right turns to the next row", k % 6, Phone.i("mainMenuIndex"));
            // The new header may still be loading, so the test waits for a non-null image before
            // comparing it with the old one.
            Phone.until("the row's header image", 2000, () -> Phone.get("headerImage") != null);
            assertNotSame("a new header image for the row", header, Phone.get("headerImage"));
        }
        Phone.press(Phone.LEFT);
        assertEquals("left wraps to the last row", 5, Phone.i("mainMenuIndex"));
        Phone.press(Phone.RIGHT);
        // fire, key 5 and the left soft key all open the row
        Phone.go(Phone.FIRE, 99);
        Phone.go(Phone.RSOFT, 5);
        Phone.menuRow(2);
        // Key code 53 is the MIDP code of the 5 key.
        Phone.go(53, 98);
        Phone.go(Phone.FIRE, 5);
        Phone.menuRow(3);
        Phone.go(Phone.LSOFT, 2);
        Phone.go(Phone.RSOFT, 5);
        Phone.menuRow(4);
        Phone.go(Phone.FIRE, 101);
        Phone.go(Phone.RSOFT, 5);
        Phone.menuRow(5);
        Phone.go(Phone.FIRE, 102);
        Phone.go(Phone.RSOFT, 5);
        Phone.menuRow(1);
        assertNotNull(Phone.get("headerImage"));
        Phone.press(Phone.FIRE);
        // assertLeftOnce then checks that frames have stopped and that the channel link was asked
        // for exactly once.
        Phone.until("more games opens the link and ends the game", 5000, Phone::midletEnded);
        Phone.assertLeftOnce();
    }
}
