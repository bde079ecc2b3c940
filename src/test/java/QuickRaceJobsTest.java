/*
 * Plays quick races on the emulator. It builds a race from the setup screen's choices, drives laps
 * with the throttle held, and checks the in-race panel, the pause menu and hiding the canvas
 * against the race clock. Helpers open the panel, answer its yes/no question and quit back to the
 * main menu. The emulator boots once per class and every test starts at the menu. A last test
 * checks shop prices and the three-item limit.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 8, 9, 10 and 14 (quick race setup, race, in-race pause, interruption) and the shop rule. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuickRaceJobsTest {

    @BeforeClass
    public static void boot() {
        Phone.bootToMenu();
    }

    @Before
    public void atMenu() {
        // Returns to screen 5 if a failed test left the game elsewhere.
        Phone.recoverToMenu();
    }

    /** From the main menu: quick race setup (6), its row 0 starts the race. */
    static void startQuickRace() {
        Phone.openMode(0, 6);
        Phone.menuItem("modeMenuCursor", 5, 0);
        // Row 0 of the setup list starts the race, screen 3, with whatever the other rows have
        // set.
        Phone.go(Phone.FIRE, 3);
    }

    /** The race clock the HUD shows (ms since the start lights went out). */
    static long clock() {
        // The tests compare this value before and after a pause; a jump of under 1000 ms means the
        // paused time was kept off the clock.
        return System.currentTimeMillis() - Phone.l("startTime") - Phone.l("lapStartTime");
    }

    /** Left soft key opens the race panel; waits until it has slid in and takes keys. */
    static void openPanel() {
        // Tests hold UP as throttle through keyPressed alone, so it is let go first. The key lock
        // opens only on a frame with no key down, and without the release the soft key press would
        // be lost.
        Phone.release(Phone.UP);
        Phone.press(Phone.LSOFT);
        // The panel takes keys only once it has slid in, with pausePanelSlide at 180 or more.
        Phone.until("the race panel", 3000, () -> Phone.i("pauseMenuOpen") == 1 && Phone.i("pausePanelSlide") >= 180);
    }

    /** In the panel's confirm question, answers yes (row 0 of 是/否). */
    static void confirmYes() {
        // Row 0 of the question is yes, and one UP from row 1 reaches it.
        if (Phone.i("yesNoCursor") != 0) {
            Phone.press(Phone.UP);
        }
        assertEquals(0, Phone.i("yesNoCursor"));
        Phone.press(Phone.FIRE);
    }

    /** Quits a quick race through the panel ("您确定退出么?") and walks back to the main menu. */
    static void quitQuickRace() {
        openPanel();
        // The panel rows are 0 continue, 1 restart and 2 quit; quit raises confirm mode 1 instead
        // of leaving at once.
        Phone.press(Phone.DOWN, 2);
        assertEquals(2, Phone.i("pausePanelCursor"));
        Phone.press(Phone.FIRE);
        assertEquals("quit asks first", 1, Phone.i("pauseConfirmMode"));
        confirmYes();
        // Answering yes ends the race on the setup screen 6.
        Phone.waitScreen(6);
        Phone.go(Phone.RSOFT, 99);
        Phone.go(Phone.RSOFT, 5);
    }

    @Test
    public void job08SetupChoicesAndShopItemsGoIntoTheRace() {
        Phone.openMode(0, 6);
        Phone.menuItem("modeMenuCursor", 5, 1);
        Phone.go(Phone.FIRE, 7);
        // The track and weather list has nine rows and takes input only once it has settled.
        Phone.settle(9);
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.RIGHT);
        assertEquals("track", 2, Phone.i("trackIndex"));
        assertEquals("weather", 1, Phone.i("weather"));
        Phone.go(Phone.RSOFT, 6);
        Phone.menuItem("modeMenuCursor", 5, 2);
        Phone.go(Phone.FIRE, 8);
        Phone.press(Phone.RIGHT, 2);
        assertEquals("rider", 2, Phone.i("riderIndex"));
        Phone.go(Phone.RSOFT, 6);
        Phone.sleep(100);
        // The race halves each stat of the chosen rider: rider 2's {60, 70, 80, 50} becomes {30,
        // 35, 40, 25}.
        int[] stats = CarsData.statValues[2];
        assertArrayEquals("the rider's stats", new int[] {stats[0] >> 1, stats[1] >> 1, stats[2] >> 1, stats[3] >> 1},
            Phone.rs.riderStats);
        Phone.menuItem("modeMenuCursor", 5, 3);
        Phone.go(Phone.FIRE, 30);
        // The stock is emptied so the purchase counts from zero; a speed-up costs 20.
        Phone.set("itemStock", new int[3]);
        int money = Phone.i("money");
        Phone.press(Phone.FIRE);
        assertEquals("bought a speed-up", 1, Phone.ints("itemStock")[0]);
        assertEquals(money - 20, Phone.i("money"));
        Phone.go(Phone.RSOFT, 6);
        Phone.menuItem("modeMenuCursor", 5, 4);
        Phone.go(Phone.FIRE, 14);
        Phone.settle(4);
        // One DOWN on the difficulty screen picks difficulty 1, and fire returns to setup 6.
        Phone.press(Phone.DOWN);
        assertEquals("difficulty", 1, Phone.i("difficulty"));
        Phone.go(Phone.FIRE, 6);
        Phone.menuItem("modeMenuCursor", 5, 0);
        Phone.go(Phone.FIRE, 3);
        assertEquals(2, Phone.i("trackIndex"));
        assertEquals(1, Phone.i("weather"));
        // The race uses track 2's own segment and curve tables, the same array objects rather than
        // copies.
        assertSame("track 2's segments", GameData.levelObjectSets[2], Phone.get("segmentPatterns"));
        assertSame("track 2's curves", GameData.levelCurveEvents[2], Phone.get("curveEvents"));
        // Slot 0 is the player, and slots 1 to 7 are filled with type 1 rivals.
        for (int rival = 1; rival < 8; rival++) {
            assertEquals("seven rivals on the grid", 1, Phone.ints("slotTypes")[rival]);
        }
        Phone.waitForGreen();
        Phone.rs.keyPressed(Phone.UP);
        Phone.sleep(1500);
        // Up to five presses are tried, since a press made while the handlebar is turned uses
        // nothing.
        for (int k = 0; k < 5 && Phone.ints("itemStock")[0] > 0; k++) {
            Phone.press(Phone.FIRE); // items fire only with the handlebar straight
        }
        assertEquals("fire used the bought item", 0, Phone.ints("itemStock")[0]);
        assertTrue("the speed-up fired", ((boolean[]) Phone.get("itemEffectsActive"))[0]);
        quitQuickRace();
    }

    @Test
    public void job09QuickRaceCountsALapAtTheFinishLineAndShowsResults() {
        // The track and weather fields are set before setup opens, and the race reads them from
        // there.
        Phone.rs.trackIndex = 0; // the shortest lap, dry
        Phone.set("weather", 0);
        startQuickRace();
        Phone.waitForGreen();
        Phone.rs.keyPressed(Phone.UP);
        // The count becomes 1 at the first crossing of the start line, so the lap is timed from
        // this point.
        Phone.until("the start line is crossed", 10000, () -> Phone.ints("lapCounts")[0] == 1);
        long lapStart = System.currentTimeMillis();
        Phone.sleep(3000);
        for (int rival = 1; rival < 8; rival++) {
            assertTrue("rival " + rival + " races", Phone.ints("racerSpeeds")[rival] > 100);
        }
        // raceEndTime stays 0 until the race ends. The lap count must not move before the finish
        // line, and 150 s bounds a stuck race.
        while (Phone.l("raceEndTime") == 0L) {
            assertEquals("no lap before the finish line", 1, Phone.ints("lapCounts")[0]);
            assertTrue("the race ends", System.currentTimeMillis() - lapStart < 150000);
            Phone.sleep(200);
        }
        Phone.release(Phone.UP);
        // One lap is the whole race: the finish crossing takes the count to 2 and ends it.
        assertEquals("one lap counted at the finish line", 2, Phone.ints("lapCounts")[0]);
        long lap = Phone.l("bestLapTime");
        // The recorded lap must be over 20 s and within 2 s of the wall time since the start
        // crossing.
        assertTrue("lap time " + lap, lap > 20000 && Math.abs(System.currentTimeMillis() - lapStart - lap) < 2000);
        // The player's speed drops to 0 once the results table shows.
        Phone.until("the results table", 10000, () -> Phone.ints("racerSpeeds")[0] == 0);
        int place = Phone.i("playerPlace");
        assertTrue(place >= 1 && place <= 8);
        // The results row at place minus 1 shows the player's own lap time.
        assertEquals("the player's row shows the lap time", lap, Phone.ints("targetTimes")[place - 1]);
        assertEquals(3, Phone.screen());
        Phone.go(Phone.RSOFT, 5);
    }

    @Test
    public void job10RacePanelAndPauseMenuKeepTheClockAndLeadBack() {
        startQuickRace();
        Phone.waitForGreen();
        Phone.rs.keyPressed(Phone.UP);
        Phone.sleep(1500);
        // panel: continue
        openPanel();
        // The pause point is read as pauseTime minus lapStartTime, on the same scale as clock().
        long atPause = Phone.l("pauseTime") - Phone.l("lapStartTime");
        Phone.sleep(1500);
        assertEquals(0, Phone.i("pausePanelCursor"));
        Phone.press(Phone.FIRE);
        assertEquals("continue", 0, Phone.i("pauseMenuOpen"));
        // The 1.5 s spent in the panel must not show up on the clock.
        assertTrue("the panel's pause is not on the clock", clock() - atPause < 1000);
        Phone.rs.keyPressed(Phone.UP);
        // panel: restart ("再来一次？")
        Phone.sleep(1000);
        // The position after a second of throttle, compared after the restart.
        int far = Phone.ints("trackPositions")[0];
        openPanel();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // Restart asks first, with confirm mode 2.
        assertEquals(2, Phone.i("pauseConfirmMode"));
        confirmYes();
        assertEquals(3, Phone.screen());
        // Yes restarts on the race screen with the player back near the grid and no lap counted.
        assertTrue("back on the grid", Phone.ints("trackPositions")[0] < far / 2 && Phone.ints("lapCounts")[0] == 0);
        Phone.release(Phone.UP);
        Phone.waitForGreen();
        Phone.sleep(1000);
        // pause menu 121: help and settings come back to it, 返回主菜单 asks first
        Phone.go(Phone.RSOFT, 121);
        long atMenuPause = Phone.l("pauseTime") - Phone.l("lapStartTime");
        // The pause menu keeps its cursor across its subscreens, so each DOWN moves one row on.
        // Help 2 and settings 98 lead back to 121, and the main-menu row asks through 88, whose
        // right soft also returns to 121.
        Phone.press(Phone.DOWN);
        Phone.go(Phone.FIRE, 2);
        Phone.go(Phone.RSOFT, 121);
        Phone.press(Phone.DOWN);
        Phone.go(Phone.FIRE, 98);
        Phone.go(Phone.FIRE, 121);
        Phone.press(Phone.DOWN);
        Phone.go(Phone.FIRE, 88);
        Phone.go(Phone.RSOFT, 121);
        Phone.press(Phone.DOWN);
        // A fourth DOWN wraps to row 0, resume.
        assertEquals("返回游戏", 0, Phone.i("pauseScreenCursor"));
        Phone.go(Phone.FIRE, 3);
        long resumed = clock();
        // right soft (返回) also resumes the race
        Phone.go(Phone.RSOFT, 121);
        long atBackPause = Phone.l("pauseTime") - Phone.l("lapStartTime");
        Phone.sleep(1500);
        Phone.go(Phone.RSOFT, 3);
        long backResumed = clock();
        Phone.go(Phone.RSOFT, 121);
        // UP from row 0 wraps to the main-menu row, and fire on 88 confirms and leaves for screen
        // 5.
        Phone.press(Phone.UP);
        Phone.go(Phone.FIRE, 88);
        Phone.go(Phone.FIRE, 5);
        assertTrue("the pause menu's time is not on the clock", resumed - atMenuPause < 1000);
        assertTrue("resuming with 返回 keeps the clock too: it jumped by " + (backResumed - atBackPause) + " ms",
            backResumed - atBackPause < 1000);
    }

    @Test
    public void job14HiddenCanvasShowsPauseAndResumesTheScreenAndRaceClock() {
        // Hiding the canvas, as a phone call does, switches to pause screen 124 even from the main
        // menu.
        Phone.notify("hide");
        assertEquals(124, Phone.screen());
        Phone.notify("show");
        // Showing it again does not resume; the player has to do that.
        assertEquals("stays paused when shown again", 124, Phone.screen());
        Phone.go(Phone.RSOFT, 5);
        startQuickRace();
        Phone.waitForGreen();
        Phone.rs.keyPressed(Phone.UP);
        Phone.sleep(1500);
        long atHide = clock();
        Phone.notify("hide");
        assertEquals(124, Phone.screen());
        Phone.sleep(1500);
        Phone.notify("show");
        Phone.sleep(200);
        assertEquals(124, Phone.screen());
        // Right soft resumes the race, and the hidden time must stay off the clock.
        Phone.go(Phone.RSOFT, 3);
        assertTrue("the call is not on the race clock", clock() - atHide < 1000);
        quitQuickRace();
    }

    @Test
    public void shopSpendsMoneyAndSellsAtMostThreeItems() {
        Phone.openMode(0, 6);
        Phone.menuItem("modeMenuCursor", 5, 3);
        Phone.go(Phone.FIRE, 30);
        // The shop list has three rows.
        Phone.settle(3);
        Phone.set("itemStock", new int[3]);
        Phone.set("money", 50);
        Phone.press(Phone.FIRE, 3);
        // 50 buys two speed-ups at 20 each and leaves 10, too little for a third.
        assertArrayEquals("two speed-ups at 20, the third unaffordable", new int[] {2, 0, 0}, Phone.ints("itemStock"));
        assertEquals(10, Phone.i("money"));
        Phone.press(Phone.DOWN, 2);
        // Item 2 costs 10 and spends the last of the money.
        Phone.press(Phone.FIRE);
        assertArrayEquals(new int[] {2, 0, 1}, Phone.ints("itemStock"));
        assertEquals(0, Phone.i("money"));
        Phone.set("money", 100);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        // Even with 100 to spend, neither item 2 nor item 1 is sold once three items are in stock.
        assertArrayEquals("three items at most", new int[] {2, 0, 1}, Phone.ints("itemStock"));
        assertEquals(100, Phone.i("money"));
    }
}
