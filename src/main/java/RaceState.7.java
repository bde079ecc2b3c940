import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RaceState extends Canvas {
    private static int screenWidth = 240;
    private static int screenHeight = 320;
    private static boolean initialized;
    private static String[] messages;
    private static String statusText;
    private static int screenState;
    private byte inputState;
    private long now;
    private int menuIndex;
    private int menuOffset;
    private int scrollX;
    private int scrollY;
    private long lapStart;
    private long bestLap;
    private int roadBaseY;
    private int rampShift;
    private int rampAngle;
    private int rampRow;
    private int rampStart;
    private int rampSize;
    private int place;
    private int displayPlace;
    int gameMode;
    int trackIndex;
    private int wobble;
    private int skipMarkerSound;
    int lapCount;
    private long finishTime;
    private int resultIndex;
    private int difficulty;
    int subMode;
    private int placeValid;
    int[] points;
    private int[] standings;
    private int accelTimer;
    private int boostTimer;
    private int[] trackScores;
    private int[] targetTimes;
    int tick;
    private int[] segmentPatterns;
    private int[] trackEvents;
    private int[] actorType;
    private int[] actorX;
    private int[] actorPrevX;
    private int[] drawOrder;
    private int[] laps;
    private int[] actorPos;
    private int[] sortKey;
    private int[] actorDistance;
    private int[] actorLane;
    private int[] scores;
    private int sceneryColor;
    private int[] rowShift;
    private int[] curveOffsets;
    private int[] rampHeights;
    private int roadOffset;
    private int[] rowDistance;
    private int segmentLength;
    private int horizonY;
    private int horizonRow;
    private int[] segmentCounter;
    private int stunTimer;
    private int[] columnScroll;
    private int curveProgress;
    private int curveDistance;
    private int curveSpeed;
    private int slope;
    private int curveAngle;
    private int bumpDirection;
    private int segmentNumber;
    private int spawnBase;
    private int eventCursor;
    private int slopeCursor;
    private int curveStrength;
    private int curving;
    private int[] speeds;
    private Random random;
    Image itemIcon;
    private static int recordView = 0;
    private int playerOffset;
    private static int skillLevel = 0;
    private short[] sineTable;
    private short[] cosineTable;
    private int itemFrame;
    private int[] items;

    // Lap counter, place and the held item icon
    private void drawLapPanel(Graphics graphics, int y) {
        graphics.setFont(Font.getFont(0, 0, 8));
        graphics.setColor(36, 57, 73);
        graphics.fillRect(2, y + 4, 66, 19);
        graphics.setColor(16777215);
        graphics.fillRect(29, y + 4, 12, 19);
        graphics.setColor(99, 1, 14);
        graphics.fillRect(66, y + 4, 16, 19);
        drawText(graphics, "LAP", 4, y + 4, 16777215);
        if (laps[0] >= 1 && gameMode != 2) {
            // After the finish, laps[0] exceeds lapCount, so the counter stops at lapCount. Before
            // the first crossing it shows 1.
            if (laps[0] > lapCount) {
                drawText(graphics, "".concat(String.valueOf(String.valueOf(lapCount))), 31, y + 4, 0);
            } else {
                drawText(graphics, "".concat(String.valueOf(String.valueOf(laps[0]))), 31, y + 4, 0);
            }
        } else {
            drawText(graphics, "1", 31, y + 4, 0);
        }
        drawText(graphics, "OF", 40, y + 4, 16777215);
        if (gameMode == 2) {
            drawText(graphics, "1", 56, y + 4, 16777215);
        } else {
            drawText(graphics, "".concat(String.valueOf(String.valueOf(lapCount))), 56, y + 4, 16777215);
        }
        drawText(graphics, "".concat(String.valueOf(String.valueOf(place))), 72, y + 4, 16777215);
        if (items[0] + items[1] + items[2] > 0) {
            // The icon image holds three frames side by side. The 24x24 clip shows one frame, and
            // the image is shifted left a third of its width per frame. Any other itemFrame draws
            // nothing.
            graphics.setClip(32, 166, 24, 24);
            switch (itemFrame) {
                case 0:
                    graphics.drawImage(itemIcon, 32, 166, 0);
                    break;
                case 1:
                    graphics.drawImage(itemIcon, 32 - itemIcon.getWidth() / 3, 166, 0);
                    break;
                case 2:
                    graphics.drawImage(itemIcon, 32 - (itemIcon.getWidth() / 3 << 1), 166, 0);
                    break;
                default:
                    break;
            }
            // The clip is restored so later drawing covers the whole screen.
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    // Place is derived from the best lap against the track's reference times
    private void updatePlace() {
        place = 1;
        // No timed lap always ranks last.
        if (bestLap == 0L) {
            place = 8;
            placeValid = 0;
            displayPlace = 8;
            return;
        }
        // Each of the track's first seven par times that the best lap fails to beat costs one
        // place, giving places 1 to 8. Par times are stored eight per track.
        for (int i = 0; i < 7; i++) {
            if (bestLap > GameData.parTimes[i + (trackIndex << 3)]) {
                place++;
            }
        }
        placeValid = 1;
        displayPlace = place;
    }

    // Formats milliseconds as m:ss:hh, dropping hundredths past ten minutes
    private static String formatTime(long millis) {
        long centis;
        // For example, 75230 ms gives 7523 centiseconds, 1 minute, 15 seconds and 23 hundredths,
        // which formats as "1:15:23".
        long minutes = (centis = millis / 10L) / 6000L;
        long seconds = centis / 100L - minutes * 60L;
        long hundredths = centis - seconds * 100L - minutes * 6000L;
        String secondsText;
        if (seconds >= 10L) {
            secondsText = new StringBuffer().append(":").append(seconds).toString();
        } else {
            secondsText = new StringBuffer().append(":0").append(seconds).toString();
        }
        String hundredthsText;
        if (hundredths >= 10L) {
            hundredthsText = new StringBuffer().append(":").append(hundredths).toString();
        } else {
            hundredthsText = new StringBuffer().append(":0").append(hundredths).toString();
        }
        // Above 60000 centiseconds (ten minutes) the hundredths are dropped. Exactly ten minutes
        // still shows them.
        if (centis > 60000L) {
            return String.valueOf(String.valueOf(new StringBuffer("").append(minutes).append(secondsText)));
        }
        return String.valueOf(String.valueOf(new StringBuffer("").append(minutes).append(secondsText).append(hundredthsText)));
    }

    // Builds the ramp height profile and the curve offsets of the road rows
    private void updateRamp() {
        int size = rampSize;
        int lastDistance = -999;
        int edgeAngle = -1;
        if (rampSize > 0) {
            for (int row = 0; row < 110; row++) {
                rampHeights[row] = 0;
            }
            int step;
            // Speed is scaled down by 64, but a moving car always advances the ramp by at least 1.
            // A stopped car does not advance it.
            if ((step = speeds[0] >> 6) == 0 && speeds[0] > 0) {
                step = 1;
            }
            rampShift = 0;
            this.rampAngle -= step;
            if (this.rampAngle < 0) {
                this.rampAngle += 360;
            }
            rampStart -= step;
            // The ramp ends once it has scrolled 270 past zero. This frame still builds the
            // profile with the old size.
            if (rampStart < -270) {
                rampSize = 0;
            }
            rampRow = rampStart;
            int angle = this.rampAngle;
            int row = 230;
            while (row < 470) {
                // Several screen rows map to one road distance, so only the first row of each
                // distance is computed.
                if (rowDistance[row] != lastDistance) {
                    int tableAngle;
                    if ((tableAngle = angle - 90) < 0) {
                        tableAngle += 360;
                    }
                    if (tableAngle >= 360) {
                        tableAngle -= 360;
                    }
                    if (tableAngle >= 360) {
                        tableAngle -= 360;
                    }
                    int slot;
                    // The slot wraps at 510. Only the first 110 slots are kept as heights.
                    if ((slot = rowDistance[row] + rampShift) >= 510) {
                        slot -= 510;
                    }
                    if (slot < 110) {
                        // Rows outside 0..330 of the ramp's span stay flat.
                        if (rampRow <= 330 && rampRow >= 0) {
                            // This equals -100 * (sine + 256) / size, so it is 0 where the table
                            // holds -256. A larger rampSize gives a shallower ramp. Three slots
                            // are set because neighbouring road rows share a distance. This means
                            // rampHeights needs at least 112 entries.
                            rampHeights[slot] = -sineTable[tableAngle] * 100 / size - 25600 / size;
                            rampHeights[slot + 1] = -sineTable[tableAngle] * 100 / size - 25600 / size;
                            rampHeights[slot + 2] = -sineTable[tableAngle] * 100 / size - 25600 / size;
                            if (slot == 3) {
                                edgeAngle = angle;
                            }
                        } else {
                            rampHeights[slot] = 0;
                            rampHeights[slot + 1] = 0;
                            rampHeights[slot + 2] = 0;
                        }
                    }
                    lastDistance = rowDistance[row];
                }
                row++;
                angle++;
                rampRow++;
            }
            // Slots 0 to 2 are filled from the angle recorded at slot 3, stepping back 5 degrees
            // each, so the nearest rows continue the slope.
            if (edgeAngle != 0) {
                for (int slot = 2; slot >= 0; slot--) {
                    edgeAngle -= 5;
                    int tableAngle;
                    if ((tableAngle = edgeAngle - 90) < 0) {
                        tableAngle += 360;
                    }
                    if (tableAngle >= 360) {
                        tableAngle -= 360;
                    }
                    if (tableAngle >= 360) {
                        tableAngle -= 360;
                    }
                    rampHeights[slot] = -sineTable[tableAngle] * 100 / size - 25600 / size;
                }
            }
        }
        horizonY = 132;
        horizonRow = 0;
        // With a ramp, the horizon is the highest screen row of the road, meaning the smallest
        // baseY + height + row, and horizonRow is that row's index.
        if (rampSize > 0) {
            horizonY = 1000;
            for (int row = 0; row < 110; row++) {
                if (roadBaseY + rampHeights[row] + row < horizonY) {
                    horizonY = roadBaseY + rampHeights[row] + row;
                    horizonRow = row;
                }
            }
        }
        // A quarter turn is traced in 90 one-degree steps. Each step writes two adjacent entries
        // so rows skipped by rounding still get an offset. curveOffsets must reach curveProgress -
        // dy + 1.
        for (int step = 0; step < 90; step++) {
            int dx = sineTable[step] * curveStrength / 256;
            int dy = cosineTable[step] * curveProgress / 256;
            curveOffsets[curveProgress - dy] = dx - curveStrength;
            curveOffsets[curveProgress - dy + 1] = dx - curveStrength;
        }
    }

    // Reads the track's event list and spawns the objects of each new segment
    private void advanceTrack() {
        int speed = speeds[0];
        spawnBase = (actorPos[0] >> 4) + 300;
        // Slope events are taken one segment early. Values of 200 and up are ramps and leave the
        // slope unchanged.
        if (slopeCursor < trackEvents.length && trackEvents[slopeCursor] == segmentCounter[0] + 1) {
            if (trackEvents[slopeCursor + 1] < 200) {
                slope = -trackEvents[slopeCursor + 1];
            }
            slopeCursor += 2;
        }
        if (trackEvents[eventCursor] == segmentCounter[0]) {
            // The marker sound plays on every other event pair only. skipMarkerSound silences just
            // the next one.
            if ((eventCursor >> 1 & 1) == 0) {
                if (skipMarkerSound == 0) {
                    playEffect(1, 75);
                }
                skipMarkerSound = 0;
            }
            if (trackEvents[eventCursor + 1] != 0) {
                // A value of 65536 or more carries a scenery colour in its low 12 bits. Being at
                // least 200, it then also starts a ramp with the full value as its size.
                if (trackEvents[eventCursor + 1] >= 65536) {
                    sceneryColor = trackEvents[eventCursor + 1] & 0xfff;
                }
                // Values from 200 up start a ramp, smaller ones a curve
                if (trackEvents[eventCursor + 1] >= 200) {
                    rampStart = 280;
                    rampAngle = 290;
                    rampSize = trackEvents[eventCursor + 1];
                } else {
                    curving = 1;
                    curveStrength = trackEvents[eventCursor + 1];
                    curveProgress = 0;
                    curveDistance = 0;
                    curveSpeed = 100;
                    curveAngle = 270;
                }
            } else {
                // A zero value ends the current curve.
                curving = 0;
            }
            eventCursor += 2;
            if (eventCursor >= trackEvents.length) {
                curveSpeed = 100;
                curveAngle = 270;
            }
        }
        curveDistance += speed;
        for (int column = 0; column < 16; column++) {
            columnScroll[column] += speed;
            // The remainder is kept past the segment end. Only column 0 counts segments and spawns
            // objects.
            if (columnScroll[column] >> 4 >= segmentLength) {
                columnScroll[column] -= segmentLength << 4;
                if (column == 0) {
                    segmentNumber++;
                    if (segmentNumber < segmentPatterns.length && segmentPatterns[segmentNumber] != 0) {
                        for (int k = 0; k < GameData.objectPatterns[segmentPatterns[segmentNumber]].length; k += 3) {
                            // The pattern offset is added to spawnBase before the shift, so
                            // (spawnBase + offset) << 4 turns the sum back into the 1/16 units of
                            // actorPos. Pattern entries are read as triples, and pattern 0 spawns
                            // nothing.
                            spawnObject(GameData.objectPatterns[segmentPatterns[segmentNumber]][k], spawnBase + GameData.objectPatterns[segmentPatterns[segmentNumber]][k + 1] << 4, GameData.objectPatterns[segmentPatterns[segmentNumber]][k + 2]);
                        }
                    }
                }
            }
        }
    }

    // Moves cars and track objects, handles collisions, laps and the race finish
    private void updateActors() {
        for (int i = 0; i < 30; i++) {
            int actor = i;
            if (actorType[actor] != -1) {
                switch (actorType[actor]) {
                    case 0:
                        if (actor < 8) {
                            actorPos[actor] += speeds[actor];
                        }
                        actorDistance[actor] = 20;
                        break;
                    case 1:
                        {
                            int[] lapLengths = {345000, 455700, 416500, 384000, 451000, 367000, 361700, 521500, 463500};
                            actorDistance[actor] = actorPos[actor] - actorPos[0] >> 4;
                            if (actorPos[0] - actorPos[actor] >= lapLengths[trackIndex]) {
                                // Subtraction binds tighter than >>, so this is (2000 - excess) >>
                                // 4. A player more than a lap ahead sees this car placed relative
                                // to the lapped distance.
                                actorDistance[actor] = 2000 - (actorPos[0] - actorPos[actor] - lapLengths[trackIndex]) >> 4;
                            }
                            if (actorPos[actor] - actorPos[0] >= lapLengths[trackIndex]) {
                                // A car one or two laps ahead is drawn where it is on the track,
                                // not by its raw lead. For example, on track 0 (lap 345000), a
                                // lead of 350000 gives (5000 >> 4) = 312.
                                actorDistance[actor] = actorPos[actor] - actorPos[0] - lapLengths[trackIndex] >> 4;
                            }
                            if (actorPos[actor] - actorPos[0] >= lapLengths[trackIndex] << 1) {
                                actorDistance[actor] = actorPos[actor] - actorPos[0] - (lapLengths[trackIndex] << 1) >> 4;
                            }
                            int row;
                            if ((row = actorDistance[actor]) < 0) {
                                row = 0;
                            } else if (row > 300) {
                                row = 300;
                            }
                            int depth = rowDistance[469 - row];
                            int screenX = 175 + depth * actorLane[actor] / 100 + (actorLane[actor] >> 5);
                            actorX[actor] = screenX + rowShift[depth] + roadOffset;
                            // Distant cars lean against the curve
                            if (actorDistance[actor] >= 50 && curveProgress > 0) {
                                if (this.curveStrength < 0) {
                                    if (actorLane[actor] < 250) {
                                        actorLane[actor] += 10;
                                    }
                                } else if (this.curveStrength > 0 && actorLane[actor] > -250) {
                                    actorLane[actor] -= 10;
                                }
                            }
                            // A car hits the player when it is 1 to 49 ahead, within 26 px of the
                            // player's x (88 + playerOffset), and the player is not stunned.
                            if (actorDistance[actor] > 0 && actorDistance[actor] < 50 && stunTimer == 0 && actorX[actor] - (88 + playerOffset) < 26
                                    && actorX[actor] - (88 + playerOffset) > -26) {
                                // Within 20, the car sidesteps by 60 lane units instead of slowing
                                // the player.
                                if (actorDistance[actor] < 20) {
                                    if (actorLane[actor] < 0) {
                                        actorLane[actor] += 60;
                                    } else {
                                        actorLane[actor] -= 60;
                                    }
                                } else if (speeds[0] > 0) {
                                    if (speeds[0] > speeds[actor] && actor < 8) {
                                        // The player is held 16 below the car's speed. There is a
                                        // 1 in 16 chance to start a wobble.
                                        speeds[0] = speeds[actor] - 16;
                                    }
                                    accelTimer = 0;
                                    boostTimer = 0;
                                    if ((random.nextInt() & 0xf) == 0 && wobble == 0) {
                                        wobble = 1;
                                    }
                                }
                                // Side hit: push the player away from the car
                                if ((actorPrevX[actor] - (88 + playerOffset) >= 26 || actorPrevX[actor] - (88 + playerOffset) <= -26) && actorDistance[actor] >= 20) {
                                    accelTimer = 0;
                                    boostTimer = 0;
                                    int push;
                                    if ((push = actorPrevX[0] - actorX[0]) < 0) {
                                        push = -push;
                                    }
                                    if (actorX[actor] - (88 + playerOffset) >= 0) {
                                        actorX[0] -= push + 40;
                                        bumpDirection = -4;
                                    } else {
                                        actorX[0] += push + 40;
                                        bumpDirection = 4;
                                    }
                                }
                            }
                            int step;
                            if (actor < 8) {
                                actorPos[actor] += speeds[actor];
                                // Acceleration shrinks near top speed. For example, speed 300
                                // gives (450 - 300) / 30 = 5, and the step is never below 1.
                                step = (450 - speeds[actor]) / 30;
                            } else {
                                step = 15;
                            }
                            if (step == 0) {
                                step = 1;
                            }
                            int turn = this.curveStrength;
                            if (difficulty == 0) {
                                turn = this.curveStrength << 1;
                            }
                            if (turn < 0) {
                                turn = -turn;
                            }
                            if (actorDistance[7] > 200) {
                                turn += 200;
                            }
                            if (turn > 250) {
                                turn = 250;
                            }
                            // Lower slots aim faster. With no turn, car 1 aims at 455 and car 7 at
                            // 365. Turn is doubled at difficulty 0, raised by 200 while car 7 is
                            // more than 200 ahead, and capped at 250.
                            int targetSpeed = 350 - turn + (8 - actor) * 15;
                            // Car speeds are frozen while the player is stunned.
                            if (stunTimer == 0 && actor < 8) {
                                if (speeds[actor] < targetSpeed) {
                                    speeds[actor] += step;
                                } else if (speeds[actor] > targetSpeed) {
                                    speeds[actor] -= step;
                                }
                            }
                            actorPrevX[actor] = actorX[actor];
                            break;
                        }
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 9:
                    case 10:
                    case 11:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 32:
                    case 33:
                    case 34:
                    case 36:
                        {
                            int previousDistance = actorDistance[actor];
                            actorDistance[actor] = actorPos[actor] - actorPos[0] >> 4;
                            // Type 24 is the finish line
                            if (actorType[actor] == 24 && actorDistance[actor] < 20 && previousDistance >= 20) {
                                laps[0]++;
                                // The first crossing starts the race and records no lap time.
                                // bestLap == 0 means no lap has been timed yet.
                                if (laps[0] > 1) {
                                    if (now - lapStart < bestLap || bestLap == 0L) {
                                        bestLap = now - lapStart;
                                    }
                                    lapStart = now;
                                }
                                // The race ends after lapCount + 1 crossings, or after two in mode
                                // 2. It never ends here in mode 1 with subMode 1.
                                if ((gameMode != 1 || subMode != 1) && (laps[0] == lapCount + 1 || laps[0] == 2 && gameMode == 2)) {
                                    computeTargetTimes();
                                    // The finish is reached 5000 ms after this crossing.
                                    finishTime = now + 5000L;
                                    if ((gameMode != 1 || subMode != 0) && gameMode != 3) {
                                        if (gameMode == 2) {
                                            scores[0] = GameData.placePoints[place - 1] * 100;
                                            trackScores[trackIndex] += scores[0];
                                        } else {
                                            resultIndex = 0;
                                            points[0] += GameData.placePoints[place - 1];
                                            int rivalPlace = 0;
                                            // The rivals take the remaining places in order,
                                            // skipping the player's place. With place 3, drivers 1
                                            // to 7 score placePoints 0, 1, 3, 4, 5, 6 and 7.
                                            // placePoints needs eight entries.
                                            for (int driver = 1; driver < 8; driver++) {
                                                if (rivalPlace == place - 1) {
                                                    rivalPlace++;
                                                }
                                                points[driver] += GameData.placePoints[rivalPlace];
                                                rivalPlace++;
                                            }
                                            for (int driver = 0; driver < 8; driver++) {
                                                standings[driver] = driver;
                                            }
                                            // Bubble sort of standings by points, highest first.
                                            // The strict < keeps the lower driver index ahead on a
                                            // tie.
                                            for (actor = 0; actor < 8; actor++) {
                                                for (int k = 0; k < 7; k++) {
                                                    if (points[standings[k]] < points[standings[k + 1]]) {
                                                        int swap = standings[k];
                                                        standings[k] = standings[k + 1];
                                                        standings[k + 1] = swap;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // An object the player has passed frees its slot.
                            if (actorDistance[actor] < 0) {
                                actorType[actor] = -1;
                            }
                            break;
                        }
                    case 7:
                    case 8:
                    case 12:
                    case 30:
                    case 31:
                    case 35:
                        actorDistance[actor] = actorPos[actor] - actorPos[0] >> 4;
                        if (actorDistance[actor] < 0) {
                            actorType[actor] = -1;
                        }
                        break;
                    default:
                        break;
                }
            }
            sortKey[actor] = actorPos[actor];
            drawOrder[actor] = actor;
        }
        // The player's key is raised by speed + 100. With farthest-first order, anything less than
        // that far ahead of the player is drawn after the player and covers it.
        sortKey[0] += speeds[0] + 100;
        // Farthest first
        for (int i = 0; i < 30; i++) {
            for (int k = 0; k < 29; k++) {
                if (sortKey[drawOrder[k]] <= sortKey[drawOrder[k + 1]]) {
                    int swap = drawOrder[k];
                    drawOrder[k] = drawOrder[k + 1];
                    drawOrder[k + 1] = swap;
                }
            }
        }
    }

    // Lap times of the nine grid places, spaced around the player's best lap
    private void computeTargetTimes() {
        // The gap between grid places is 238 ms times (skill & 3) + 1, so it is 238 to 952.
        int spacing = 238 * ((skillLevel & 3) + 1);
        long lapTime;
        // Without a timed lap, parTimes[0] is used whatever the track.
        if ((lapTime = this.bestLap) == 0L) {
            lapTime = GameData.parTimes[0];
        }
        for (int slot = 0; slot < 9; slot++) {
            // The player's place gets the lap time itself, and each slot further back is one gap
            // slower. For example, at place 3 with lap 60000 and gap 238, slot 0 is 59524 and slot
            // 8 is 61428.
            int offset = slot - (place - 1);
            targetTimes[slot] = (int) lapTime + offset * spacing;
        }
    }

    // Inserts a time into the current track's record table, shifting slower entries down
    private void insertRecord(String name, int time) {
        int shifted = 0;
        int base = trackIndex << 3;
        // A zero time is never recorded.
        if (time == 0) {
            return;
        }
        // Times are kept fastest first, eight per track. A new time goes above the first strictly
        // slower entry, so it goes below ties. The eighth entry is dropped. A time no faster than
        // all eight is not stored.
        for (int rank = 0; rank < 8; rank++) {
            if (GameData.recordTimes[base + rank] > time) {
                for (int k = 7; k >= rank + 1; k--) {
                    GameData.recordTimes[base + k] = GameData.recordTimes[base + k - 1];
                    GameData.recordNames[base + k] = GameData.recordNames[base + k - 1];
                }
                GameData.recordTimes[base + rank] = time;
                GameData.recordNames[base + rank] = name;
                return;
            }
        }
    }

    private void drawRecords(Graphics graphics) {
        int base = trackIndex << 3;
        c(graphics, 0, 0);
        for (int row = 0; row < 8; row++) {
            graphics.setColor(8388608);
            graphics.fillRect(12, 40 + row * 24, 14, 25);
            drawText(graphics, String.valueOf(String.valueOf(new StringBuffer("").append(row + 1))), 16, 42 + row * 24, 16777215);
            graphics.setColor(0);
            graphics.fillRect(30, 40 + row * 24, 112, 25);
            graphics.fillRect(134, 40 + row * 24, 65, 25);
            // recordView 20 shows the lap-time table. Any other value shows the score table.
            if (recordView == 20) {
                drawText(graphics, GameData.recordNames[row + base], 33, 42 + row * 24, 16777215);
                drawText(graphics, "".concat(String.valueOf(String.valueOf(formatTime((long) GameData.recordTimes[row + base])))), 134, 42 + row * 24,
                        16776960);
            } else {
                drawText(graphics, GameData.scoreNames[row + base], 23, 42 + row * 24, 16777215);
                drawText(graphics, "".concat(String.valueOf(String.valueOf(GameData.scoreValues[row + base]))), 136, 42 + row * 24, 16776960);
            }
        }
    }
}
