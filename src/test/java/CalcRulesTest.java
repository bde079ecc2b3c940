/*
 * Calls two RaceState helpers by reflection through Phone.call: formatTime turns milliseconds into
 * a clock string, and computeAngle gives the heading in degrees from one point toward another.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** formatTime and computeAngle: pure rules, no phone needed. */
public class CalcRulesTest {

    private static String time(long ms) {
        return (String) Phone.call("formatTime", ms);
    }

    /**
     * Each coordinate is shifted left by 8, so whole units become 256ths; 5 becomes 1280.
     */
    private static int angle(int x1, int y1, int x2, int y2) {
        return (Integer) Phone.call("computeAngle", x1 << 8, y1 << 8, x2 << 8, y2 << 8);
    }

    @Test
    public void formatTimeShowsMinutesSecondsAndHundredths() {
        // 75230 ms is 1 min, 15 s and 230 ms, and the 230 ms shows as 23 hundredths.
        assertEquals("1:15:23", time(75230));
        assertEquals("0:05:00", time(5000));
        // 99 ms is cut down to 9 hundredths, not rounded up to 10.
        assertEquals("0:00:09", time(99));
        assertEquals("exactly ten minutes keeps hundredths", "10:00:00", time(600000));
        assertEquals("past ten minutes drops them", "10:00", time(600010));
    }

    @Test
    public void computeAnglePointsFromTheFirstPointTowardTheSecond() {
        // initLevel walks the mini-map path by cos/sin of this angle, so it must head for (x2, y2)
        assertEquals("down", 90, angle(5, 5, 5, 40));
        assertEquals("left", 180, angle(40, 5, 5, 5));
        assertEquals("up", 270, angle(5, 40, 5, 5));
        // One diagonal per quadrant. Each passes only when cos and sin of the returned angle have
        // the signs of dx and dy; (-30, 40) needs a negative cosine and a positive sine, so an
        // angle between 90 and 180.
        int[][] diagonals = {{40, 40}, {-30, 40}, {-30, -30}, {40, -30}};
        for (int[] d : diagonals) {
            int a = angle(5, 5, 5 + d[0], 5 + d[1]);
            double rad = Math.toRadians(a);
            assertTrue(d[0] + "," + d[1] + " gives " + a,
                Math.signum(Math.cos(rad)) == Math.signum(d[0]) && Math.signum(Math.sin(rad)) == Math.signum(d[1]));
            assertTrue("within 0..359", a >= 0 && a < 360);
        }
        assertEquals("right", 0, angle(5, 5, 40, 5));
    }
}
