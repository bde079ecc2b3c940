/*
 * Drives the game through the Phone harness to check how finished races enter the per-track
 * best-lap and high-score tables, and how those tables persist in the "result" record store. Each
 * table holds 72 rows, eight per track, so a track's block starts at trackIndex << 3. The two race
 * tests play a lap from the menu, confirm with the right soft key and decode the stored bytes at
 * the offsets below. The other two call insertRecord directly and round-trip the store through
 * syncResults, where 1 writes and 0 reads; they copy the shared tables first and restore them at
 * the end.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import javax.microedition.rms.RecordStore;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 12 and 13 (score attack, time trial) and the record rules: insertRecord ordering and
 * the "result" store's save/load round trip and first-run defaults.
 */
public class RecordJobsTest {
    /** Byte offsets in the "result" record: 144 names of 12 bytes, then 72 + 72 ints. */
    static final int TIMES = 1728, SCORES = 2016, SCORE_NAMES = 864;

    /**
     * Boots once for the whole class, and recoverToMenu runs before each test, so every test
     * begins at the menu whatever screen the previous one ended on.
     */
    @BeforeClass
    public static void boot() {
        Phone.bootToMenu();
    }

    @Before
    public void atMenu() {
        Phone.recoverToMenu();
    }

    /** A bonus pop-up of this kind (3 = wheelie) is on screen. */
    private static boolean popupUp(int kind) {
        // Scans the six pop-up slots; a slot matches only when it is active and its category
        // equals the given kind.
        for (int k = 0; k < 6; k++) {
            if (Phone.ints("popupActive")[k] > 0 && Phone.ints("popupCategories")[k] == kind) {
                return true;
            }
        }
        return false;
    }

    private static String pad(String s) {
        // Pads to exactly 12 characters, the fixed name width in the store: "R3" becomes "R3" plus
        // ten spaces, and anything longer than 12 is cut.
        return (s + "            ").substring(0, 12);
    }

    @Test
    public void job12ScoreAttackScoreEntersTheTableAndSurvivesAReload() {
        Phone.openMode(2, 18);
        Phone.menuItem("modeMenuCursor", 4, 0);
        Phone.go(Phone.FIRE, 3);
        assertEquals(2, Phone.rs.raceMode);
        Phone.waitForGreen();
        Phone.rs.keyPressed(Phone.UP);
        Phone.sleep(1500);
        // Tries the wheelie up to five times, stopping as soon as a wheelie pop-up shows or the
        // bonus has already been added.
        for (int k = 0; k < 5 && !popupUp(3) && Phone.ints("bonusTotals")[3] == 0; k++) {
            Phone.hold(Phone.STAR, 800); // a wheelie (counts only with the handlebar straight)
        }
        // Waits until the pop-up has gone as well as the total being set, so the wheelie is
        // already part of the lap score read below.
        Phone.until("the wheelie bonus counted into the score", 20000, () -> Phone.ints("bonusTotals")[3] > 0 && !popupUp(3));
        int wheelie = Phone.ints("bonusTotals")[3];
        Phone.skipToLapEnd();
        Phone.until("the results", 10000, () -> Phone.ints("racerSpeeds")[0] == 0);
        Phone.release(Phone.UP);
        int place = Phone.i("playerPlace");
        // placePoints is indexed from 0 while playerPlace starts at 1, so first place reads
        // placePoints[0] times 100.
        assertEquals("place bonus", GameData.placePoints[place - 1] * 100, Phone.ints("bonusTotals")[0]);
        // Eight rows per track: track 2, for example, owns rows 16 to 23.
        int base = Phone.rs.trackIndex << 3;
        int score = Phone.ints("trackScores")[Phone.rs.trackIndex];
        assertTrue("score " + score + " holds the wheelie and the place bonus", score >= wheelie + Phone.ints("bonusTotals")[0]);
        // Seeds the track's eight rows so the new score ties rows 1 and 2 and beats row 3; the
        // insert must land at row 3, below both equal entries, push the rest down and drop score -
        // 25.
        int[] table = {score + 10, score, score, score - 5, score - 10, score - 15, score - 20, score - 25};
        for (int k = 0; k < 8; k++) {
            GameData.highScores[base + k] = table[k];
            GameData.highScoreNames[base + k] = pad("R" + k);
        }
        String player = new String(Phone.rs.nameChars);
        Phone.go(Phone.LSOFT, 4);
        int[] expected = {score + 10, score, score, score, score - 5, score - 10, score - 15, score - 20};
        assertArrayEquals("goes below equal scores, the last drops out", expected,
            Arrays.copyOfRange(GameData.highScores, base, base + 8));
        assertEquals(player, GameData.highScoreNames[base + 3]);
        assertEquals(pad("R3"), GameData.highScoreNames[base + 4]);
        Phone.press(Phone.RSOFT); // 确定 saves the table
        Phone.until("the table is left", 5000, () -> Phone.screen() != 4);
        byte[] stored = Phone.record("result");
        // For track 0 the player's row 3 name sits at byte 864 + 36 = 900 and the score at 2016 +
        // 12 = 2028, stored little-endian.
        assertEquals(player, Phone.ascii(stored, SCORE_NAMES + (base + 3) * 12, 12));
        assertEquals(score, Phone.le32(stored, SCORES + (base + 3) * 4));
        // Clobbers the saved row in memory so that only a read through syncResults(0) can bring it
        // back.
        GameData.highScores[base + 3] = 0;
        GameData.highScoreNames[base + 3] = pad("LOST");
        RaceState.audio.syncResults(0);
        assertEquals(score, GameData.highScores[base + 3]);
        assertEquals(player, GameData.highScoreNames[base + 3]);
        // Backs out through screens 18 and 99 to 5.
        Phone.waitScreen(18);
        Phone.go(Phone.RSOFT, 99);
        Phone.go(Phone.RSOFT, 5);
    }

    @Test
    public void job13TimeTrialLapEntersTheRecordTableAndTheStore() {
        Phone.openMode(3, 19);
        Phone.menuItem("modeMenuCursor", 4, 0);
        Phone.go(Phone.FIRE, 3);
        assertEquals(3, Phone.rs.raceMode);
        // In this mode rival slots 1 to 7 must stay at -1.
        for (int rival = 1; rival < 8; rival++) {
            assertEquals("alone on the track", -1, Phone.ints("slotTypes")[rival]);
        }
        Phone.waitForGreen();
        Phone.rs.keyPressed(Phone.UP);
        Phone.skipToLapEnd();
        Phone.waitScreen(20);
        Phone.release(Phone.UP);
        long lap = Phone.l("bestLapTime");
        int base = Phone.rs.trackIndex << 3;
        String player = new String(Phone.rs.nameChars);
        assertTrue(lap > 0);
        // The lap must beat every stored time for the track, so it lands in the block's first row.
        assertEquals("fastest lap on top", lap, GameData.recordTimes[base]);
        assertEquals(player, GameData.recordNames[base]);
        Phone.press(Phone.RSOFT); // 确定 saves the table
        Phone.until("the table is left", 5000, () -> Phone.screen() != 20);
        byte[] stored = Phone.record("result");
        // Best-lap names start at byte 0, so row base has its name at base * 12 and its time at
        // 1728 + base * 4.
        assertEquals(lap, Phone.le32(stored, TIMES + base * 4));
        assertEquals(player, Phone.ascii(stored, base * 12, 12));
        Phone.waitScreen(19);
        // Reopens the record table from mode menu item 3, then backs out to screen 5.
        Phone.menuItem("modeMenuCursor", 4, 3);
        Phone.go(Phone.FIRE, 20);
        Phone.go(Phone.RSOFT, 19);
        Phone.go(Phone.RSOFT, 99);
        Phone.go(Phone.RSOFT, 5);
    }

    @Test
    public void insertRecordKeepsTimesFastestFirstAndTiesBelow() {
        // Track 4 puts its block at rows 32 to 39; the seeded times run 1000 to 8000 in steps of
        // 1000.
        Phone.rs.trackIndex = 4;
        int base = 32;
        int[] times = GameData.recordTimes.clone();
        String[] names = GameData.recordNames.clone();
        for (int k = 0; k < 8; k++) {
            GameData.recordTimes[base + k] = 1000 * (k + 1);
            GameData.recordNames[base + k] = "N" + k;
        }
        // Trace: 2500 lands after 2000 and drops 8000; the tie 2000 goes below the existing 2000
        // and drops 7000; 6000 ties the last row, so going below it falls off the table; 0 is not
        // entered at all.
        Phone.call("insertRecord", "NEW", 2500);
        Phone.call("insertRecord", "TIE", 2000);
        Phone.call("insertRecord", "SLOW", 6000);
        Phone.call("insertRecord", "ZERO", 0);
        assertArrayEquals(new int[] {1000, 2000, 2000, 2500, 3000, 4000, 5000, 6000},
            Arrays.copyOfRange(GameData.recordTimes, base, base + 8));
        assertArrayEquals(new String[] {"N0", "N1", "TIE", "NEW", "N2", "N3", "N4", "N5"},
            Arrays.copyOfRange(GameData.recordNames, base, base + 8));
        // 500 beats every row, takes row 0 and pushes 6000 off, leaving 5000 last.
        Phone.call("insertRecord", "FAST", 500);
        assertEquals("FAST", GameData.recordNames[base]);
        assertEquals(5000, GameData.recordTimes[base + 7]);
        assertArrayEquals("other tracks untouched", Arrays.copyOfRange(times, 0, base),
            Arrays.copyOfRange(GameData.recordTimes, 0, base));
        assertArrayEquals(Arrays.copyOfRange(times, base + 8, 72), Arrays.copyOfRange(GameData.recordTimes, base + 8, 72));
        // Restores both tables and track 0 for the tests that follow.
        System.arraycopy(times, 0, GameData.recordTimes, 0, 72);
        System.arraycopy(names, 0, GameData.recordNames, 0, 72);
        Phone.rs.trackIndex = 0;
    }

    @Test
    public void resultStoreRoundTripsTheTablesAndStartsWithDefaultNames() throws Exception {
        // Keeps the untouched tables so they can be restored and saved at the end.
        int[][] ints = {GameData.recordTimes.clone(), GameData.highScores.clone()};
        String[][] strings = {GameData.recordNames.clone(), GameData.highScoreNames.clone()};
        // Edge values: a negative time and a score near Integer.MAX_VALUE must survive the 32-bit
        // round trip, and a full 12-character name must come back without truncation.
        GameData.recordTimes[5] = -123456;
        GameData.recordNames[5] = "ROUNDTRIP 01";
        GameData.highScores[71] = 0x7ffffff0;
        GameData.highScoreNames[71] = "LAST ROW  99";
        int[] times = GameData.recordTimes.clone();
        int[] scores = GameData.highScores.clone();
        String[] names = GameData.recordNames.clone();
        String[] scoreNames = GameData.highScoreNames.clone();
        // Writes, clobbers memory, then reads back; every array must match what was written.
        RaceState.audio.syncResults(1);
        Arrays.fill(GameData.recordTimes, 1);
        Arrays.fill(GameData.highScores, 1);
        Arrays.fill(GameData.recordNames, "CLOBBERED!!!");
        Arrays.fill(GameData.highScoreNames, "CLOBBERED!!!");
        RaceState.audio.syncResults(0);
        assertArrayEquals(times, GameData.recordTimes);
        assertArrayEquals(scores, GameData.highScores);
        assertArrayEquals(names, GameData.recordNames);
        assertArrayEquals(scoreNames, GameData.highScoreNames);
        // first run: no store yet
        RecordStore.deleteRecordStore("result");
        // With the store gone, a read creates a 2500-byte record: the names in memory and on disk
        // reset to texts[13 + (row & 7)], the same eight defaults repeated for each track (row 10
        // uses texts[15]), while times and scores are written from memory unchanged.
        RaceState.audio.syncResults(0);
        byte[] stored = Phone.record("result");
        assertEquals(2500, stored.length);
        for (int row = 0; row < 72; row++) {
            String name = GameData.texts[13 + (row & 7)];
            assertEquals(name, GameData.recordNames[row]);
            assertEquals(name, GameData.highScoreNames[row]);
            assertEquals(name, Phone.ascii(stored, row * 12, 12));
            assertEquals(name, Phone.ascii(stored, SCORE_NAMES + row * 12, 12));
            assertEquals(times[row], Phone.le32(stored, TIMES + row * 4));
            assertEquals(scores[row], Phone.le32(stored, SCORES + row * 4));
        }
        // Puts back the original tables and writes them, so the store matches memory again.
        System.arraycopy(ints[0], 0, GameData.recordTimes, 0, 72);
        System.arraycopy(ints[1], 0, GameData.highScores, 0, 72);
        System.arraycopy(strings[0], 0, GameData.recordNames, 0, 72);
        System.arraycopy(strings[1], 0, GameData.highScoreNames, 0, 72);
        RaceState.audio.syncResults(1);
    }
}
