/*
 * Checks the start sequence and the help, sound, notice and mode-select screens through key
 * presses, and calls wrapText directly. The methods run in name order, so job01 runs first in a
 * fresh JVM and boots the game itself to catch the intro screen. Every later test starts from the
 * main menu, and it boots only when no earlier test has.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runners.MethodSorters;

/** Jobs 1, 3, 4, 5 and 7 (start, help, sound, notice, mode select) and the wrapText rule. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
    @Rule
    public TestName name = new TestName();


    @Before
    public void atMenu() {
        // Once the game is running, recoverToMenu returns to screen 5; job01 is left unbooted here
        // so it can see screen -1.
        if (Phone.rs != null) {
            Phone.recoverToMenu();
        } else if (!name.getMethodName().startsWith("job01")) {
            Phone.bootToMenu();
        }
    }

    @Test
    public void job01StartRunsIntroSplashAndLoadingToMenuRow0() {
        Phone.boot();
        // Phone.boot returns as soon as the canvas is current, which is still during the intro
        // animation.
        assertEquals("intro animation first", -1, Phone.screen());
        Phone.waitScreen(0);
        assertTrue(MotoMIDlet.shown);
        // first run: the setting store was read (created) and "result" made with default tables
        assertNotNull("MTK store", Phone.record("MTK"));
        byte[] result = Phone.record("result");
        // The first run creates the result store with its default tables: 2500 bytes, whose first
        // 12 bytes are the first default record name.
        assertEquals("result store made with its tables", 2500, result.length);
        assertEquals(GameData.recordNames[0], Phone.ascii(result, 0, 12));
        Phone.press(Phone.FIRE);
        // Fire leaves the splash for the loading screen 1, which ends on the main menu 5.
        Phone.waitScreen(1);
        Phone.waitScreen(5);
        // loadStep ends at 80 once all loading steps have run.
        assertEquals("every loading step ran", 80, Phone.i("loadStep"));
        RaceState rs = Phone.rs;
        for (Image[] set : new Image[][] {rs.horizonImages, rs.trackMapImages, rs.rivalImages,
                rs.roadEdgeImages, rs.speedUpImages, rs.slowDownImages, rs.attackImages}) {
            for (Image img : set) {
                assertNotNull("loaded image", img);
            }
        }
        for (Image img : new Image[] {rs.avatarSheet, rs.motorbikeImage, rs.weatherIcons, rs.rainImage,
                rs.sunImage, rs.speedometerImage, rs.itemIconStrip, rs.directionIconStrip, rs.treeImage}) {
            assertNotNull("loaded image", img);
        }
        assertEquals("menu shows row 0", 0, Phone.i("mainMenuIndex"));
        assertNotNull(Phone.get("headerImage"));
    }

    @Test
    public void job03HelpScrollsWithinRangeAndRightSoftReturns() {
        Phone.menuRow(3);
        Phone.go(Phone.FIRE, 2);
        // Holding DOWN for 2.8 s scrolls past the end, yet helpScroll stops at -30; scrolling down
        // moves toward negative values.
        Phone.hold(Phone.DOWN, 2800);
        assertEquals("scrolled to the end and no further", -30, Phone.i("helpScroll"));
        Phone.hold(Phone.UP, 500);
        int part = Phone.i("helpScroll");
        // Half a second of UP moves part of the way back, strictly between -30 and 0.
        assertTrue("up scrolls back", part > -30 && part < 0);
        Phone.hold(Phone.UP, 2800);
        assertEquals("back at the top and no further", 0, Phone.i("helpScroll"));
        Phone.go(Phone.RSOFT, 5);
    }

    @Test
    public void job04SoundSettingsMoveVolumeInTensWithin0To100() {
        Phone.menuRow(2);
        Phone.go(Phone.FIRE, 98);
        // The volume starts at 0, as this test also leaves it, and a LEFT press there stays at 0.
        assertEquals(0, GameResources.volume);
        Phone.press(Phone.LEFT);
        assertEquals(0, GameResources.volume);
        assertFalse("music off at 0", RaceState.musicEnabled);
        Phone.press(Phone.RIGHT);
        // Volume moves in steps of 10, and music turns on with any nonzero volume.
        assertEquals(10, GameResources.volume);
        assertTrue("music on", RaceState.musicEnabled);
        // Ten more steps from 10 would reach 110, so the result of 100 shows the cap.
        Phone.press(Phone.RIGHT, 10);
        assertEquals(100, GameResources.volume);
        Phone.press(Phone.LEFT);
        assertEquals(90, GameResources.volume);
        Phone.go(Phone.FIRE, 5);
        assertTrue("music stays on in the menu", RaceState.musicEnabled);
        Phone.go(Phone.FIRE, 98);
        // Ten LEFTs from 90 reach 0 with one press to spare at the floor, and music stops.
        Phone.press(Phone.LEFT, 10);
        assertEquals(0, GameResources.volume);
        assertFalse("music stops at 0", RaceState.musicEnabled);
        Phone.go(Phone.FIRE, 5);
    }

    @Test
    public void job05NoticeShowsTheAgreementWrappedToTheScreen() {
        Phone.menuRow(4);
        Phone.go(Phone.FIRE, 101);
        String[] lines = (String[]) Phone.get("wrappedLines");
        // 64, 0 and 8 are the MIDP proportional face, plain style and small size; every wrapped
        // line must fit 210 pixels in this font.
        Font font = Font.getFont(64, 0, 8);
        StringBuilder all = new StringBuilder();
        for (String line : lines) {
            assertTrue(line + " fits", font.stringWidth(line) <= 210);
            all.append(line);
        }
        assertTrue(lines.length > 3);
        // The joined lines equal the agreement text with its newlines removed, so wrapping drops
        // only the newline characters and adds or loses nothing else.
        assertEquals(((String) Phone.get("agreementText")).replace("\n", ""), all.toString());
        Phone.go(Phone.RSOFT, 5);
    }

    @Test
    public void job07ModeSelectOpensTheFourModesAndGoesBack() {
        Phone.menuRow(0);
        Phone.go(Phone.FIRE, 99);
        // Modes 0 to 3 open screens 6, 9, 18 and 19, and right soft leads back to mode select 99
        // each time.
        int[] screens = {6, 9, 18, 19};
        for (int mode = 0; mode < 4; mode++) {
            assertEquals(mode, Phone.i("modeIndex"));
            Phone.go(Phone.FIRE, screens[mode]);
            Phone.go(Phone.RSOFT, 99);
            Phone.press(Phone.DOWN);
        }
        assertEquals("down wraps to the first mode", 0, Phone.i("modeIndex"));
        Phone.press(Phone.UP);
        assertEquals("up wraps to the last mode", 3, Phone.i("modeIndex"));
        Phone.go(Phone.RSOFT, 5);
    }

    @Test
    public void wrapTextBreaksAtNewlinesAndAtTheWidth() {
        Font font = Font.getFont(64, 0, 8);
        // Two newlines in a row give an empty line rather than being merged.
        assertArrayEquals("blank lines survive", new String[] {"ab", "", "cd"}, wrap("ab\n\ncd", 200, font));
        int w = font.charWidth('W');
        // A width of four and a half W widths fits four Ws, so ten Ws break into 4, 4 and 2.
        assertArrayEquals("longest prefix that fits", new String[] {"WWWW", "WWWW", "WW"},
            wrap("WWWWWWWWWW", 4 * w + w / 2, font));
        // A character wider than the whole width still gets a line of its own, so the wrapping
        // keeps moving forward.
        assertArrayEquals("a lone character too wide keeps its line", new String[] {"W", "W"},
            wrap("WW", w - 1, font));
        assertArrayEquals(new String[] {"one line"}, wrap("one line", 200, font));
    }

    private static String[] wrap(String text, int width, Font font) {
        // The separator is passed as a boxed char, the fourth argument of wrapText.
        return (String[]) Phone.call("wrapText", text, width, font, '\n');
    }
}
