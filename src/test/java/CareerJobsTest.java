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
        Phone.bootToMenu();
    }

    @Before
    public void atMenu() {
        Phone.recoverToMenu();
    }

    /** From the main menu: career (9), a fresh season. */
    private static void openCareer() {
        Phone.openMode(1, 9);
        assertEquals(18, Phone.rs.ammo2);
    }

    /** Career row 0: difficulty (14), then the skill points (15). */
    private static void openSkills() {
        Phone.menuItem("keyState", 4, 0);
        Phone.go(Phone.FIRE, 14);
        Phone.go(Phone.FIRE, 15);
    }

    @Test
    public void job11TypedNameLandsInTheBufferAndTheSeasonSaveWritesIt() {
        openCareer();
        Phone.menuItem("keyState", 4, 1);
        Phone.go(Phone.FIRE, 10);
        assertEquals("PLAYER      ", new String(Phone.rs.nameChars));
        Phone.press(Phone.FIRE, 6); // the keyboard opens on delete
        Phone.press(Phone.UP, 4);
        Phone.press(Phone.FIRE); // B
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE); // A
        Phone.press(Phone.RIGHT, 3);
        Phone.press(Phone.FIRE); // D
        assertEquals("BAD         ", new String(Phone.rs.nameChars));
        Phone.go(Phone.RSOFT, 9);
        Phone.menuItem("keyState", 4, 3);
        Phone.go(Phone.FIRE, 12);
        Phone.press(Phone.RIGHT);
        assertEquals("bike", 1, Phone.rs.index);
        Phone.go(Phone.RSOFT, 9);
        openSkills();
        Phone.press(Phone.RIGHT, 18);
        assertEquals(0, Phone.rs.ammo2);
        Phone.go(Phone.LSOFT, 16);
        Phone.go(Phone.FIRE, 17); // the first race weekend
        Phone.go(Phone.RSOFT, 16);
        Phone.press(Phone.RSOFT);
        assertEquals("the calendar stays up to ask 保存资料?", 16, Phone.screen());
        assertTrue("保存资料? shown", Phone.i("animationTick") > 0);
        if (Phone.i("level") != 0) {
            Phone.press(Phone.UP);
        }
        Phone.go(Phone.FIRE, 5);
        byte[] saved = Phone.record("custom");
        assertEquals("BAD         ", Phone.ascii(saved, 0, 12));
        assertEquals(1, saved[36]);
    }

    @Test
    public void nameKeyboardTypesSpaceDeletesAndStopsAt12() {
        openCareer();
        Phone.menuItem("keyState", 4, 2);
        Phone.go(Phone.FIRE, 11);
        assertEquals(4, Phone.i("margin")); // "TEAM"
        Phone.press(Phone.LEFT); // delete -> space
        Phone.press(Phone.FIRE);
        assertEquals("TEAM        ", new String(Phone.rs.codeBuffer));
        assertEquals(5, Phone.i("margin"));
        Phone.press(Phone.UP); // space -> key 30, "4"
        Phone.press(Phone.FIRE, 8);
        assertEquals("TEAM 4444444", new String(Phone.rs.codeBuffer));
        assertEquals("12 characters at most", 12, Phone.i("margin"));
        Phone.press(Phone.DOWN); // back to space
        Phone.press(Phone.FIRE);
        assertEquals("TEAM 4444444", new String(Phone.rs.codeBuffer));
        Phone.press(Phone.RIGHT); // delete
        Phone.press(Phone.FIRE);
        assertEquals("TEAM 444444 ", new String(Phone.rs.codeBuffer));
        assertEquals(11, Phone.i("margin"));
        Phone.press(Phone.FIRE, 12);
        assertEquals("            ", new String(Phone.rs.codeBuffer));
        assertEquals(0, Phone.i("margin"));
        Phone.go(Phone.RSOFT, 9);
        Phone.go(Phone.RSOFT, 99);
        Phone.go(Phone.RSOFT, 5);
    }

    @Test
    public void skillPointsMoveOneAtATimeBetweenPoolAndStat() {
        openCareer();
        openSkills();
        Phone.menuItem("pendingState", 4, 0);
        Arrays.fill(Phone.rs.leftCounts, 0);
        Phone.rs.ammo2 = 2;
        Phone.press(Phone.LEFT);
        assertEquals("a stat never goes below 0", 2, Phone.rs.ammo2);
        Phone.press(Phone.RIGHT);
        assertArrayEquals(new int[] {1, 0, 0, 0}, Phone.rs.leftCounts);
        assertEquals(1, Phone.rs.ammo2);
        Phone.press(Phone.LSOFT);
        assertEquals("the season starts only with every point placed", 15, Phone.screen());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT, 2);
        assertArrayEquals("the pool never goes below 0", new int[] {1, 1, 0, 0}, Phone.rs.leftCounts);
        assertEquals(0, Phone.rs.ammo2);
        Phone.press(Phone.UP);
        Phone.press(Phone.LEFT);
        assertArrayEquals(new int[] {0, 1, 0, 0}, Phone.rs.leftCounts);
        assertEquals(1, Phone.rs.ammo2);
        Phone.go(Phone.RSOFT, 14);
        Phone.go(Phone.RSOFT, 9);
        Phone.go(Phone.RSOFT, 99);
        Phone.go(Phone.RSOFT, 5);
    }

    @Test
    public void saveCustomWritesTheCareerInItsByteLayout() {
        RaceState rs = Phone.rs;
        rs.nameChars = "ABCDEFGHIJKL".toCharArray();
        rs.codeBuffer = "MNOPQRSTUVWX".toCharArray();
        rs.index = 7;
        rs.hitFlags = new int[] {1, 2, 300, 0x01020304, -2, 0, 77, 99};
        rs.lastEvent = 1;
        rs.carIndex = 5;
        rs.bonusPoints = 3;
        rs.extraSteps = 17;
        rs.ammo2 = 2;
        rs.leftCounts = new int[] {5, 6, 7, 8};
        rs.playerSpeed = 6;
        rs.comboCount = 4;
        RaceState.audio.saveCustom(rs, 1);
        byte[] b = Phone.record("custom");
        assertEquals(500, b.length);
        assertEquals("ABCDEFGHIJKL", Phone.ascii(b, 0, 12));
        assertEquals("MNOPQRSTUVWX", Phone.ascii(b, 12, 12));
        assertEquals("bike", 7, b[36]);
        for (int k = 0; k < 8; k++) {
            assertEquals("points of driver " + k, rs.hitFlags[k], Phone.le32(b, 38 + 4 * k));
        }
        assertArrayEquals("lastEvent, carIndex, unwritten, bonusPoints, extraSteps, ammo2",
            new byte[] {1, 5, 0, 3, 17, 2}, Arrays.copyOfRange(b, 70, 76));
        assertArrayEquals("leftCounts, playerSpeed, comboCount, carIndex", new byte[] {5, 6, 7, 8, 6, 4, 5}, Arrays.copyOfRange(b, 76, 83));
        rs.nameChars = "PLAYER      ".toCharArray();
        rs.codeBuffer = "TEAM        ".toCharArray();
        rs.lastEvent = 0;
        rs.carIndex = 0;
        rs.bonusPoints = 1;
        rs.hitFlags = new int[8];
        rs.leftCounts = new int[4];
        rs.index = 0;
    }

    @Test
    public void updatePlaceRanksTheBestLapAgainstTheTracksParTimes() {
        Phone.rs.carIndex = 3;
        int[] par = Arrays.copyOfRange(GameData.parTimes, 24, 31);
        long[] laps = {0, par[0] - 1, par[2], par[2] + 1, par[6] + 1};
        int[] places = {8, 1, 3, 4, 8};
        for (int k = 0; k < laps.length; k++) {
            Phone.set("deadline", laps[k]);
            Phone.call("updatePlace");
            assertEquals("place for lap " + laps[k], places[k], Phone.i("bonusStage"));
            assertEquals("grid slot follows", places[k], Phone.i("cursorOffset"));
            assertEquals("a timed lap counts as qualified", k == 0 ? 0 : 1, Phone.i("musicState"));
        }
        Phone.rs.carIndex = 0;
        Phone.set("deadline", 0L);
    }
}
