import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Job 6: the exit question (102) and leave screen (123). Leaving ends the game: own JVM. */
public class ExitJobTest {

    @Test
    public void job06ExitQuestionGoesBackOrLeavesThroughTheGameChannel() {
        Phone.bootToMenu();
        // LEFT from row 0 wraps to row 5, the exit row.
        Phone.press(Phone.LEFT);
        assertEquals(5, Phone.i("mainMenuIndex"));
        Phone.go(Phone.FIRE, 102);
        Phone.go(Phone.RSOFT, 5);
        assertFalse(Phone.midletEnded());
        Phone.go(Phone.FIRE, 102);
        Phone.go(Phone.FIRE, 123);
        // No channel request goes out before the final yes; the log must end up with exactly one.
        assertFalse(Phone.log.stream().anyMatch(m -> m.contains("portal.games.example")));
        Phone.press(Phone.LSOFT); // "是" on the left soft key
        Phone.until("the game ends after the channel request", 5000, Phone::midletEnded);
        Phone.assertLeftOnce();
    }
}
