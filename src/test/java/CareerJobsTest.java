/*
 * Drives the career mode by key presses as a player would, and checks what it leaves in RaceState
 * and in the custom record store. The emulator boots once for the class, and every test starts
 * again from the main menu (screen 5). The last two tests set fields directly and call saveCustom
 * and updatePlace without walking screens. They put those fields back at the end so later tests
 * see fresh-season values.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 11 (career) and its rules: the name keyboard, the skill points, saveCustom's byte layout
 * and updatePlace against par times.
 */
public class CareerJobsTest {

    @BeforeClass
    public static void boot() {
        // One boot is enough, since Phone.boot returns at once when rs is already set.
        Phone.bootToMenu();
    }

    @Before
    public void atMenu() {
        // recoverToMenu does nothing on screen 5; anywhere else it reloads the menu images and
        // jumps there, so a failed test does not strand the next one.
        Phone.recoverToMenu();
    }

    /** From the main menu: career (9), a fresh season. */
    private static void openCareer() {
        Phone.openMode(1, 9);
        // A new season starts with a pool of 18 skill points, and the skill presses below count on
        // that number.
        assertEquals(18, Phone.rs.freeSkillPoints);
    }

    /** Career row 0: difficulty (14), then the skill points (15). */
    private static void openSkills() {
        Phone.menuItem("careerMenuCursor", 4, 0);
        // Row 0 passes through the difficulty screen 14 before the skill screen 15.
        Phone.go(Phone.FIRE, 14);
        Phone.go(Phone.FIRE, 15);
    }

    @Test
    public void job11TypedNameLandsInTheBufferAndTheSeasonSaveWritesIt() {
        openCareer();
        Phone.menuItem("careerMenuCursor", 4, 1);
        Phone.go(Phone.FIRE, 10);
        assertEquals("PLAYER      ", new String(Phone.rs.nameChars));
        // The keyboard opens with its cursor on delete, and six deletes erase the six letters of
        // PLAYER, leaving twelve spaces.
        Phone.press(Phone.FIRE, 6); // the keyboard opens on delete
        // Four UPs from delete pass keys 31, 21 and 11 and stop on key 1, B, so delete sits below
        // the 5 key; LEFT then lands on A, and three RIGHTs land on D.
        Phone.press(Phone.UP, 4);
        Phone.press(Phone.FIRE); // B
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE); // A
        Phone.press(Phone.RIGHT, 3);
        Phone.press(Phone.FIRE); // D
        assertEquals("BAD         ", new String(Phone.rs.nameChars));
        // Back on the career screen, row 3 opens the bike screen 12, where one RIGHT moves from
        // bike 0 to bike 1.
        Phone.go(Phone.RSOFT, 9);
        Phone.menuItem("careerMenuCursor", 4, 3);
        Phone.go(Phone.FIRE, 12);
        Phone.press(Phone.RIGHT);
        assertEquals("bike", 1, Phone.rs.bikeIndex);
        Phone.go(Phone.RSOFT, 9);
        openSkills();
        // Eighteen RIGHTs on the first stat spend the whole pool, which the left soft key needs
        // before it leaves for screen 16.
        Phone.press(Phone.RIGHT, 18);
        assertEquals(0, Phone.rs.freeSkillPoints);
        Phone.go(Phone.LSOFT, 16);
        Phone.go(Phone.FIRE, 17); // the first race weekend
        Phone.go(Phone.RSOFT, 16);
        // Right soft on screen 16 does not leave at once; it raises the save question. The cursor
        // is moved to the yes row, 0, before fire saves and returns to the main menu.
        Phone.press(Phone.RSOFT);
        assertEquals("the calendar stays up to ask 保存资料?", 16, Phone.screen());
        assertTrue("保存资料? shown", Phone.i("savePromptShown") > 0);
        if (Phone.i("yesNoCursor") != 0) {
            Phone.press(Phone.UP);
        }
        Phone.go(Phone.FIRE, 5);
        // The saved record starts with the 12 name characters, one byte each, and byte 36 holds
        // the bike index.
        byte[] saved = Phone.record("custom");
        assertEquals("BAD         ", Phone.ascii(saved, 0, 12));
        assertEquals(1, saved[36]);
    }

    @Test
    public void nameKeyboardTypesSpaceDeletesAndStopsAt12() {
        openCareer();
        Phone.menuItem("careerMenuCursor", 4, 2);
        Phone.go(Phone.FIRE, 11);
        // The team name starts as TEAM, so four characters are counted before any key is pressed.
        assertEquals(4, Phone.i("teamNameLength")); // "TEAM"
        Phone.press(Phone.LEFT); // delete -> space
        Phone.press(Phone.FIRE);
        assertEquals("TEAM        ", new String(Phone.rs.teamNameChars));
        assertEquals(5, Phone.i("teamNameLength"));
        Phone.press(Phone.UP); // space -> key 30, "4"
        // Eight presses on the 4 key add only seven: 5 + 7 = 12 fills the buffer, and the eighth
        // press is ignored.
        Phone.press(Phone.FIRE, 8);
        assertEquals("TEAM 4444444", new String(Phone.rs.teamNameChars));
        assertEquals("12 characters at most", 12, Phone.i("teamNameLength"));
        Phone.press(Phone.DOWN); // back to space
        // At 12 characters a space is refused too.
        Phone.press(Phone.FIRE);
        assertEquals("TEAM 4444444", new String(Phone.rs.teamNameChars));
        Phone.press(Phone.RIGHT); // delete
        Phone.press(Phone.FIRE);
        assertEquals("TEAM 444444 ", new String(Phone.rs.teamNameChars));
        assertEquals(11, Phone.i("teamNameLength"));
        // Eleven deletes empty the buffer, and the twelfth, on an empty name, changes nothing;
        // every deleted place turns back into a space.
        Phone.press(Phone.FIRE, 12);
        assertEquals("            ", new String(Phone.rs.teamNameChars));
        assertEquals(0, Phone.i("teamNameLength"));
        // The way out passes the career screen 9 and mode select 99 on the way to the main menu.
        Phone.go(Phone.RSOFT, 9);
        Phone.go(Phone.RSOFT, 99);
        Phone.go(Phone.RSOFT, 5);
    }

    @Test
    public void skillPointsMoveOneAtATimeBetweenPoolAndStat() {
        openCareer();
        openSkills();
        Phone.menuItem("skillCursor", 4, 0);
        // The pool is cut to 2 and every stat is zeroed, so each press has a known effect.
        Arrays.fill(Phone.rs.skillLevels, 0);
        Phone.rs.freeSkillPoints = 2;
        Phone.press(Phone.LEFT);
        assertEquals("a stat never goes below 0", 2, Phone.rs.freeSkillPoints);
        Phone.press(Phone.RIGHT);
        assertArrayEquals(new int[] {1, 0, 0, 0}, Phone.rs.skillLevels);
        assertEquals(1, Phone.rs.freeSkillPoints);
        Phone.press(Phone.LSOFT);
        // With one point still in the pool, the left soft key keeps screen 15.
        assertEquals("the season starts only with every point placed", 15, Phone.screen());
        Phone.press(Phone.DOWN);
        // The second RIGHT finds the pool empty and is ignored.
        Phone.press(Phone.RIGHT, 2);
        assertArrayEquals("the pool never goes below 0", new int[] {1, 1, 0, 0}, Phone.rs.skillLevels);
        assertEquals(0, Phone.rs.freeSkillPoints);
        Phone.press(Phone.UP);
        Phone.press(Phone.LEFT);
        assertArrayEquals(new int[] {0, 1, 0, 0}, Phone.rs.skillLevels);
        assertEquals(1, Phone.rs.freeSkillPoints);
        Phone.go(Phone.RSOFT, 14);
        Phone.go(Phone.RSOFT, 9);
        Phone.go(Phone.RSOFT, 99);
        Phone.go(Phone.RSOFT, 5);
    }

    @Test
    public void saveCustomWritesTheCareerInItsByteLayout() {
        RaceState rs = Phone.rs;
        rs.nameChars = "ABCDEFGHIJKL".toCharArray();
        rs.teamNameChars = "MNOPQRSTUVWX".toCharArray();
        rs.bikeIndex = 7;
        rs.championshipPoints = new int[] {1, 2, 300, 0x01020304, -2, 0, 77, 99};
        rs.raceMode = 1;
        rs.trackIndex = 5;
        rs.lapCount = 3;
        rs.totalSkillPoints = 17;
        rs.freeSkillPoints = 2;
        rs.skillLevels = new int[] {5, 6, 7, 8};
        rs.championshipRound = 6;
        rs.championshipRank = 4;
        // saveCustom is called directly on the hand-set fields, and record 1 of the custom store
        // is then read back.
        RaceState.audio.saveCustom(rs, 1);
        byte[] b = Phone.record("custom");
        // The record is 500 bytes long, far more than the fields checked here.
        assertEquals(500, b.length);
        assertEquals("ABCDEFGHIJKL", Phone.ascii(b, 0, 12));
        assertEquals("MNOPQRSTUVWX", Phone.ascii(b, 12, 12));
        assertEquals("bike", 7, b[36]);
        // Each of the eight championship totals is a little-endian 32-bit int from byte 38 on, 4
        // bytes apart, ending at byte 69. The value 0x01020304 proves the byte order and -2 proves
        // the sign.
        for (int k = 0; k < 8; k++) {
            assertEquals("points of driver " + k, rs.championshipPoints[k], Phone.le32(b, 38 + 4 * k));
        }
        // Bytes 70 to 75 hold raceMode 1, trackIndex 5, a zero byte, lapCount 3, totalSkillPoints
        // 17 and freeSkillPoints 2.
        assertArrayEquals("lastEvent, carIndex, unwritten, bonusPoints, extraSteps, ammo2",
            new byte[] {1, 5, 0, 3, 17, 2}, Arrays.copyOfRange(b, 70, 76));
        // Bytes 76 to 79 are the four skill levels, followed by round 6, rank 4 and one more byte
        // expected to be 5.
        assertArrayEquals("leftCounts, playerSpeed, comboCount, carIndex", new byte[] {5, 6, 7, 8, 6, 4, 5}, Arrays.copyOfRange(b, 76, 83));
        // The fields go back to the fresh-season values the other tests expect.
        rs.nameChars = "PLAYER      ".toCharArray();
        rs.teamNameChars = "TEAM        ".toCharArray();
        rs.raceMode = 0;
        rs.trackIndex = 0;
        rs.lapCount = 1;
        rs.championshipPoints = new int[8];
        rs.skillLevels = new int[4];
        rs.bikeIndex = 0;
    }

    @Test
    public void updatePlaceRanksTheBestLapAgainstTheTracksParTimes() {
        Phone.rs.trackIndex = 3;
        // Track 3's par times start at entry 24 of GameData.parTimes, eight per track; the first
        // seven are used.
        int[] par = Arrays.copyOfRange(GameData.parTimes, 24, 31);
        long[] laps = {0, par[0] - 1, par[2], par[2] + 1, par[6] + 1};
        // The places fit 1 plus the number of par times faster than the lap. par[0] - 1 beats all
        // of them for place 1, par[2] trails two for place 3, par[2] + 1 trails three for place 4,
        // and par[6] + 1 trails all seven for place 8. A lap of 0 means no timed lap and gives
        // place 8.
        int[] places = {8, 1, 3, 4, 8};
        for (int k = 0; k < laps.length; k++) {
            // Each element of the long array is boxed as a Long for the reflective set of the long
            // field.
            Phone.set("bestLapTime", laps[k]);
            Phone.call("updatePlace");
            assertEquals("place for lap " + laps[k], places[k], Phone.i("playerPlace"));
            assertEquals("grid slot follows", places[k], Phone.i("gridPlace"));
            assertEquals("a timed lap counts as qualified", k == 0 ? 0 : 1, Phone.i("qualifyingDone"));
        }
        // trackIndex and bestLapTime go back to 0 for the other tests.
        Phone.rs.trackIndex = 0;
        Phone.set("bestLapTime", 0L);
    }
}
