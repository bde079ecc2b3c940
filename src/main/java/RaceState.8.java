import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RaceState extends Canvas {
    private static int screenWidth = 240;

    private static String[] labels;

    private int frameCounter;

    private int baseY;

    private int cellSize;

    int carIndex;

    private int damage;
    private int[] actorType;
    private int[] actorAngle;
    private int[] actorX;
    private int[] actorY;
    private int minX;
    private int minY;
    private int maxX;
    private int sideSpriteD;
    private int sideSpriteA;
    private int sideSpriteB;

    private int sideSpriteC;
    private int[][] heightMap;
    private int[] curveOffsets;
    private int[] drawFlags;
    private int[] baseOffset;
    private int[] heightTable;

    private int cameraX2;

    private int[] curveData;

    private int markerRow;

    private int horizonRow;

    private int[] playerX;

    private int[] playerY;

    private int[] columnOffsets;

    private int cameraX3;

    private int[] objectTop;

    private int curveLimit;

    private int curvePos;

    private int bonusTimer;

    private int bonusCount;

    private int bridgeEnd;

    private int blinkTimer;

    private int curveActive;

    private int[] speed;

    Image[] bulletImages;

    Image[] enemyImages;

    Image[] explosionImages;

    private Random random;

    private int[] bandAlphas;

    private int[] bandColors;

    /**
     * Draws the track from the top row down, then advances markers, curve, bonus and edge state
     * for the next call. Every x gets +32 and every y gets +116.
     */
    private void drawTrack(Graphics graphics) {
        int band = bandColors[0];
        int[] bandSet = new int[210];
        int[] alphaSet = new int[210];
        cameraX3 = heightTable[0];
        int zero1 = 0;
        int zero2 = 0;
        int zero3 = 0;
        int markerHits = 0;
        for (int k = 0; k < 16; k++) {
            // curveData maps a column position to a screen row, and the bands alternate between
            // two colors. Its values must stay below 210, the size of bandSet.
            bandSet[curveData[columnOffsets[k] >> 4]] = bandColors[k & 1];
            alphaSet[curveData[columnOffsets[k] >> 4]] = bandAlphas[k & 1];
        }
        int row;
        // Rows stop at 110 or once the projected y reaches 208, whichever comes first.
        for (row = 0; row < 110 && (baseY + row) + cameraX3 < 208; row++) {
            if ((baseY + row) + heightTable[row] == markerRow) {
                // Only the first row that meets markerRow fills the block below it; later hits are
                // only counted.
                if (markerHits == 0) {
                    graphics.setColor(3355443);
                    graphics.fillRect(0, markerRow - -116, screenWidth, 120);
                }
                markerHits++;
            }
            if (bandSet[row] != 0) {
                band = bandSet[row];
            }
            objectTop[row] = cameraX3;
            int done = 0;
            int slopeL = 0;
            int accL = 0;
            int slopeR = 0;
            int accR = 0;
            // Edge slopes are in 8.8 fixed point: the x change to the next row, shifted left 8,
            // divided by the vertical gap. The zero-gap guard avoids a division by zero; the
            // slopes then stay 0. Row + 1 is read, so heightMap and curveOffsets need at least 111
            // entries.
            if (cameraX3 - heightTable[row] != 0) {
                slopeL = (heightMap[0][row] + curveOffsets[row]
                        - (heightMap[0][row + 1] + curveOffsets[row + 1])
                        << 8)
                        / (cameraX3 - heightTable[row]);
                slopeR = (heightMap[3][row] + curveOffsets[row]
                        - (heightMap[3][row + 1] + curveOffsets[row + 1])
                        << 8)
                        / (cameraX3 - heightTable[row]);
            }
            int explosionBase = RecordTables.explosionBases[carIndex];
            int enemyBase = RecordTables.enemyBases[carIndex];

            if (minX != minY) {
                // Edges sit either side of x = 175 and widen with row. With minX = 100 and row 50,
                // the left edge is 175 - 50 - 4 = 121 and the right is 175 + 50 + 3 = 228; the
                // shift floors negatives, so the two sides can differ by one.
                heightMap[0][row] = 175 + row * -minX / 100 + (-minX >> 5);
                heightMap[3][row] = 175 + row * minX / 100 + (minX >> 5);
            }
            if (row > 0 && row >= horizonRow) {
                // Steps cameraX3 one pixel at a time toward this row's height, redrawing the edge
                // sprites at each step, so a vertical gap between two rows is filled rather than
                // left open. The loop ends only when cameraX3 equals heightTable[row].
                while (done == 0) {
                    int xl = heightMap[0][row] + curveOffsets[row] + cameraX2 + (accL >> 8);
                    int xr = heightMap[3][row] + curveOffsets[row] + cameraX2 + (accR >> 8);
                    if (band == 255) {
                        if (xr < 240) {
                            if ((drawFlags[row] & 2) == 2) {
                                int sx = heightMap[2][row] + curveOffsets[row] + cameraX2 + (accL >> 8);
                                graphics.drawImage(
                                        enemyImages[enemyBase + 0],
                                        sx - -32,
                                        91 - (104 - baseY + row + cameraX3) - -116,
                                        0);
                            }
                            // The bonus strip is drawn only strictly between the rows for
                            // bridgeEnd and bonusTimer. The sign of bonusCount picks the side:
                            // positive is right, negative is left.
                            if (bonusTimer > 0 && bonusCount > 0 && row < curveData[bonusTimer]
                                    && row > curveData[bridgeEnd]) {
                                // When the right edge is left of zero, a second copy is drawn 230
                                // pixels further right.
                                if (xr + 240 < 240) {
                                    graphics.drawImage(
                                            bulletImages[sideSpriteA],
                                            (xr + 230) - -32,
                                            baseY + row + cameraX3 - -116,
                                            0);
                                }

                                graphics.drawImage(
                                        bulletImages[sideSpriteA],
                                        xr - -32,
                                        baseY + row + cameraX3 - -116,
                                        0);
                            } else {
                                if (xr + 240 < 240) {
                                    graphics.drawImage(
                                            explosionImages[explosionBase + 0],
                                            (xr + 230) - -32,
                                            baseY + row + cameraX3 - -116,
                                            0);
                                }

                                graphics.drawImage(
                                        explosionImages[explosionBase + 0],
                                        xr - -32,
                                        baseY + row + cameraX3 - -116,
                                        0);
                            }
                        }

                        if (xl >= -32) {
                            if ((drawFlags[row] & 1) == 1) {
                                int sx = heightMap[1][row] + curveOffsets[row] + cameraX2 + (accL >> 8);
                                graphics.drawImage(
                                        enemyImages[enemyBase + 0],
                                        sx - 176 - -32,
                                        90 - (104 - baseY + row + cameraX3) - -116,
                                        0);
                            }
                            if (bonusTimer > 0 && bonusCount < 0 && row < curveData[bonusTimer]
                                    && row > curveData[bridgeEnd]) {
                                if (xl - screenWidth > -32) {
                                    graphics.drawImage(
                                            bulletImages[sideSpriteD],
                                            (xl - 340) - -32,
                                            baseY + row + cameraX3 - -116,
                                            0);
                                }

                                graphics.drawImage(
                                        bulletImages[sideSpriteD],
                                        (xl - 176) - -32,
                                        baseY + row + cameraX3 - -116,
                                        0);
                            } else {
                                if (xl - screenWidth > -32) {
                                    graphics.drawImage(
                                            explosionImages[2],
                                            (xl - 340) - -32,
                                            baseY + row + cameraX3 - -116,
                                            0);
                                }

                                graphics.drawImage(
                                        explosionImages[2],
                                        (xl - 176) - -32,
                                        baseY + row + cameraX3 - -116,
                                        0);
                            }
                        }
                    } else {
                        if (xl >= -32) {
                            if ((drawFlags[row] & 1) == 1) {
                                int sx = heightMap[1][row] + curveOffsets[row] + cameraX2 + (accL >> 8);
                                graphics.drawImage(
                                        enemyImages[enemyBase + 1],
                                        (sx - 176) - -32,
                                        (91 - (104 - baseY + row + cameraX3)) - -116,
                                        0);
                            }
                            if (bonusTimer > 0 && bonusCount < 0 && row < curveData[bonusTimer]
                                    && row > curveData[bridgeEnd]) {
                                if (xl - screenWidth > -32) {
                                    graphics.drawImage(
                                            bulletImages[sideSpriteB],
                                            (xl - 340) - -32,
                                            (baseY + row + cameraX3) - -116,
                                            0);
                                }

                                graphics.drawImage(
                                        bulletImages[sideSpriteB],
                                        (xl - 176) - -32,
                                        (baseY + row + cameraX3) - -116,
                                        0);
                            } else {
                                if (xr + screenWidth < screenWidth) {
                                    graphics.drawImage(
                                            explosionImages[3],
                                            (xl - 340) - -32,
                                            (baseY + row + cameraX3) - -116,
                                            0);
                                }

                                graphics.drawImage(
                                        explosionImages[3],
                                        (xl - 176) - -32,
                                        (baseY + row + cameraX3) - -116,
                                        0);
                            }
                        }
                        if (xr < 240) {
                            if ((drawFlags[row] & 2) == 2) {
                                int sx = heightMap[2][row] + curveOffsets[row] + cameraX2 + (accL >> 8);
                                graphics.drawImage(
                                        enemyImages[enemyBase + 1], sx - -32, 91 - (104 - baseY + row + cameraX3) - -116, 0);
                            }
                            if (bonusTimer > 0 && bonusCount > 0 && row < curveData[bonusTimer]
                                    && row > curveData[bridgeEnd]) {
                                if (xr + screenWidth < screenWidth) {
                                    graphics.drawImage(
                                            bulletImages[sideSpriteC],
                                            (xr + 160) - -32,
                                            baseY + row + cameraX3 - -116,
                                            0);
                                }

                                graphics.drawImage(
                                        bulletImages[sideSpriteC],
                                        xr - -32,
                                        baseY + row + cameraX3 - -116,
                                        0);
                            } else {
                                if (xr + screenWidth < screenWidth) {
                                    graphics.drawImage(
                                            explosionImages[explosionBase + 1],
                                            (xr + 160) - -32,
                                            baseY + row + cameraX3 - -116,
                                            0);
                                }

                                graphics.drawImage(
                                        explosionImages[explosionBase + 1],
                                        xr - -32,
                                        baseY + row + cameraX3 - -116,
                                        0);
                            }
                        }
                    }
                    if (cameraX3 - heightTable[row] == 0) {
                        done = 1;
                    } else {
                        if (cameraX3 < heightTable[row]) {
                            cameraX3++;
                        } else if (cameraX3 > heightTable[row]) {
                            cameraX3--;
                        }
                        accL += slopeL;
                        accR += slopeR;
                    }
                    // Flags are cleared on the first pass of the gap loop, so the enemy sprites in
                    // bits 1 and 2 are drawn at most once per row, while the edge sprites repeat
                    // on every pixel of the gap.
                    drawFlags[row] = 0;
                }
            }
            // Resyncs to this row's height even when the gap loop was skipped (row 0 or above
            // horizonRow), so the next row starts from the right place.
            cameraX3 = heightTable[row];
            if (damage == 0) {
                graphics.setColor(0);
            } else {
                graphics.setColor(6316144);
            }
            for (int side = 0; side < 4; side++) {
                if (row > 1 && row == curveData[playerX[side] >> 4]) {
                    int span;
                    // span grows with row (row 48 gives 13) and is capped at 106. curveOffsets and
                    // heightTable are read at row + span, so they must extend past 110.
                    if ((span = (row >> 2) + 1) > 106) {
                        span = 106;
                    }
                    int sx = 175 + row * playerY[side] / 100;
                    int sx2 = 175 + (row + span) * playerY[side] / 100;
                    // Draws about row/16 + 1 lines, one pixel apart, because k - (k >> 1) is k / 2
                    // for even k. At row 48, k runs 0, 2, 4, 6, giving offsets 0 to 3.
                    for (int k = 0; k < (row >> 3) + 1; k += 2) {
                        graphics.drawLine(
                                sx + (curveOffsets[row] + cameraX2 + (accL >> 8)) + k - (k >> 1) - -32,
                                baseY + row + cameraX3 - -116,
                                sx2 + (curveOffsets[row + span] + cameraX2 + (accL >> 8)) + k - (k >> 1) - -32,
                                baseY + row + span + heightTable[row + span] - -116);
                    }
                }
            }
        }
        // Rows below the cut-off lose their flags too, so no stale flag draws on a later frame.
        for (; row < 110; row++) {
            drawFlags[row] = 0;
        }
        for (int p = 0; p < 4; p++) {
            playerX[p] = playerX[p] + speed[0];
            // Past column 460 (playerX 7360) a marker restarts at 4480, column 280, with a new
            // lateral offset in -256..255.
            if (playerX[p] >> 4 >= 460) {
                playerX[p] = 4480;
                playerY[p] = -256 + (random.nextInt() & 0x1ff);
            }
        }

        int acc = 0;
        for (int c = 0; c < 110; c++) {
            // The offset drifts by -actorAngle[0] per row, in hundredths. With angle 50, row 10 is
            // shifted by -5.
            curveOffsets[c] = baseOffset[c] + acc / 100;
            acc -= actorAngle[0];
        }
        int step = speed[0] >> 4;
        // Any positive speed moves at least one column, so speeds under 16 do not stall.
        if (speed[0] > 0 && step == 0) {
            step = 1;
        }
        if (blinkTimer != 0) {
            if (bonusTimer < 460) {
                bonusTimer += step;
            } else {
                // Held at 470, past the 460 limit, so curveData must cover index 470.
                bonusTimer = 470;
            }
        } else {
            if (bridgeEnd < 460) {
                bridgeEnd += step;
            } else {
                bonusTimer = 0;
                bridgeEnd = 0;
            }
        }
        if (curveActive == 1 && curveLimit < 90) {
            curveLimit = curveData[curvePos >> 4];
            if (curvePos >> 4 >= 440) {
                curveLimit = 110;
            }
        } else if (curveActive == 0) {
            if (blinkTimer > 0) {
                // The decay uses speed >> 4 with no minimum of 1, so below speed 16 the timer does
                // not move. It is clamped at zero from either side.
                blinkTimer -= speed[0] >> 4;
                if (blinkTimer < 0) {
                    blinkTimer = 0;
                }
            } else {
                if (blinkTimer < 0) {
                    blinkTimer += speed[0] >> 4;
                    if (blinkTimer > 0) {
                        blinkTimer = 0;
                    }
                }
            }
        }
        // minY keeps the value minX had before this frame's step, so the next call rebuilds the
        // edges only when minX actually moved.
        minY = minX;
        if (minX != maxX) {
            int moveStep;
            if ((moveStep = speed[0] >> 4) == 0 && speed[0] > 0) {
                moveStep = 1;
            }
            // minX moves toward maxX by at most moveStep and never overshoots. At speed 0 it does
            // not move.
            if (minX > maxX && (minX -= moveStep) < maxX) {
                minX = maxX;
            }
            if (minX < maxX && (minX += moveStep) > maxX) {
                minX = maxX;
            }
        }
    }

    /**
     * Puts the event in the first free slot (type -1) from cellSize up to 29. Slots below cellSize
     * are never used, and the event is dropped when all are taken.
     */
    private void addEvent(int type, int x, int y) {
        for (int i = cellSize; i < 30; i++) {
            if (actorType[i] == -1) {
                actorType[i] = type;
                actorX[i] = x;
                actorY[i] = y;
                return;
            }
        }
    }
}
