import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Race screen canvas. It draws the race HUD, the start lights, the pause menu with its confirm
 * dialogs, the results and standings screens, and the track minimap. Per-race state lives in
 * instance fields, and the screen size is shared by all instances.
 */
public final class RaceState extends Canvas {
    private static int screenWidth = 240;
    private static int screenHeight = 320;
    private Image pauseMenuImage;
    private static boolean globalFlag;
    private static String[] textTable;
    private int auxCounter;
    private static int sharedCounter;
    private byte pauseLock;
    private long currentTime;
    private long pausedDuration;
    private long pauseStartTime;
    private int paused;
    private int pauseKeyHeld;
    private int panelSlide;
    private int menuSelection;
    private int confirmMode;
    private int confirmSelection;
    private long raceStartTime;
    private long raceTime;
    private long timeLimitEnd;
    private long scoreTimeEnd;
    private int[] stageOptions;
    private int playerRank;
    private int savedRank;
    private int previousRank;
    int gameMode;
    int trackIndex;
    private int playerCharacter;
    private int nextStageValue;
    int modeOption;
    private long resultTime;
    private int showStandings;
    private int rewardProgress;
    int pendingBonus;
    int rankBonus;
    int stagesCompleted;
    int playerStandingRow;
    int cupPhase;
    private int stageTimer;
    int[] totalPoints;
    private int[] standingsOrder;
    private int overtakeCooldown;
    private int[] trackScores;
    private int[] racerTimes;
    char[] playerName;
    int menuIndex;
    private int[] segmentOrder;
    private int[] racerProgress;
    private int[] bonusActive;
    private int[] bonusType;
    private int[] bonusValue;
    private int[] bonusOffset;
    private int[] bonusDelay;
    private int[] bonusTotals;
    private int[] mapPointX;
    private int[] mapPointY;
    private int mapPointCount;
    private int rewardPending;
    private int[] inputStates;
    private int[] racerMapIndex;
    private int[] racerMapProgress;
    private int countdown;
    private int rankHoldTime;
    private int keyLatch;
    private int steering;
    private int segmentIndex;
    private int segmentBase;
    private int segmentTimer;
    private int segmentStep;
    private int[] racerSpeeds;
    Image speedometerImage;
    Image steeringImage;
    Image[] trackMapImages;
    private static int gcMode = 0;
    private static int keyStates = 0;
    private int lastKey;
    private static int frameCounter = 0;
    private short[] sinTable;
    private short[] cosTable;
    private int selectedSlot;
    private int[] slotCounts;

    /**
     * Draws one frame and also advances race logic, so every call moves timers, counters and slide
     * animations on by one step. Results take priority once resultTime is set and the player's
     * speed is zero, then pause, then the running race.
     */
    private void paintRace(Graphics graphics) {
        // race is over: results screens
        if (resultTime > 0L && racerSpeeds[0] == 0) {
            if (gameMode == 1 && this.cupPhase == 0) {
                setState(17);
                playerRank = savedRank;
                return;
            }
            if (gameMode == 3) {
                saveRecord(String.valueOf(playerName), (int) raceTime);
                setState(20);
                return;
            }
            drawScene(graphics, screenWidth, screenHeight);
            graphics.setFont(Font.getFont(0, 0, 8));
            if (gameMode == 2) {
                graphics.setColor(0);
                graphics.fillRect(0, 48, screenWidth, 120);
                for (int i = 0; i < 5; i++) {
                    drawText(graphics, GameData.texts[i + 41], 6, 54 + i * 18, 16777215);
                    drawText(graphics, String.valueOf(bonusTotals[i]), 136, 54 + i * 18, 16777215);
                }
                drawText(graphics, GameData.texts[95], 26, 144, 16777215);
                drawText(graphics, String.valueOf(trackScores[trackIndex]), 116, 144, 16777215);
                drawSoftKeys(graphics, true, false);
                if (lastKey == -6 && keyLatch == 0) {
                    lastKey = 1000;
                    String name = String.valueOf(playerName);
                    int score = trackScores[trackIndex];
                    int slot = 0;
                    int base = trackIndex << 3;
                    // insert the score into this track's eight-entry high score table
                    while (slot < 8) {
                        if (GameData.highScores[base + slot] >= score) {
                            slot++;
                            continue;
                        }
                        for (int k = 7; k >= slot + 1; k--) {
                            GameData.highScores[base + k] = GameData.highScores[base + k - 1];
                            GameData.highScoreNames[base + k] = GameData.highScoreNames[base + k - 1];
                        }
                        GameData.highScores[base + slot] = score;
                        GameData.highScoreNames[base + slot] = name;
                        break;
                    }
                    setState(4);
                    return;
                }
                return;
            }
            drawSoftKeys(graphics, false, true);
            graphics.setFont(Font.getFont(0, 0, 8));
            int nameIndex = 0;
            for (int row = 1; row < 9; row++) {
                graphics.setColor(8388608);
                graphics.fillRect(32, 20 + row * 24, 14, 24);
                drawText(graphics, String.valueOf(row), 36, 20 + row * 24, 16777215);
                graphics.setColor(0);
                graphics.fillRect(50, 20 + row * 24, 112, 24);
                graphics.fillRect(164, 20 + row * 24, 65, 24);
                if (showStandings > 0) {
                    if (standingsOrder[row - 1] == 0) {
                        drawText(graphics, String.valueOf(playerName), 53, 20 + row * 24, 16777215);
                        playerStandingRow = row;
                    } else {
                        drawText(graphics, GameData.texts[13 + standingsOrder[row - 1]], 53, 20 + row * 24, 16777215);
                    }
                    drawText(graphics, String.valueOf(totalPoints[standingsOrder[row - 1]]), 166, 20 + row * 24,
                            16776960);
                } else if (row == playerRank) {
                    // the player's row blinks
                    if ((currentTime & 0xffL) < 128L) {
                        if (gameMode == 0) {
                            drawText(graphics, GameData.texts[13 + playerCharacter], 53, 20 + row * 24, 16777215);
                        } else {
                            drawText(graphics, String.valueOf(playerName), 53, 20 + row * 24, 16777215);
                        }
                        if (gameMode == 1 && this.cupPhase == 2) {
                            drawText(graphics, String.valueOf(GameData.rankPoints[playerRank - 1]), 166, 20 + row * 24,
                                    16776960);
                        } else {
                            drawText(graphics, String.valueOf(formatTime(raceTime)), 166, 20 + row * 24, 16776960);
                        }
                    }
                } else {
                    // Skips one name so computer rows never show the player's own entry: the
                    // chosen character in mode 0, or index 0 in mode 1. Each non-player row takes
                    // the next name in order.
                    if (playerCharacter == nameIndex && gameMode == 0 || gameMode == 1 && nameIndex == 0) {
                        nameIndex++;
                    }
                    drawText(graphics, GameData.texts[nameIndex + 13], 53, 20 + row * 24, 16777215);
                    if (gameMode == 1 && this.cupPhase == 2) {
                        drawText(graphics, String.valueOf(GameData.rankPoints[row - 1]), 166, 20 + row * 24, 16776960);
                    } else {
                        drawText(graphics, String.valueOf(formatTime((long) racerTimes[row - 1])), 166, 20 + row * 24,
                                16776960);
                    }
                    nameIndex++;
                }
            }
            if (lastKey == -7 && keyLatch == 0) {
                keyLatch = 1;
                if (gameMode == 0) {
                    finishSession();
                    setState(5);
                    return;
                }
                if (gameMode == 1 && this.cupPhase == 2) {
                    if (showStandings == 0) {
                        showStandings = 1;
                        return;
                    }
                    rankBonus = 0;
                    // Ranks 1, 2 and 3 earn 3, 2 and 1 bonus respectively. Rank 4 and below earn
                    // nothing and go straight to state 17.
                    if (playerRank < 4) {
                        rankBonus = 4 - playerRank;
                    }
                    pendingBonus = rankBonus;
                    rewardProgress = 0;
                    if (rankBonus > 0) {
                        rewardPending = 1;
                        setState(15);
                    } else {
                        setState(17);
                    }
                    // trackIndex is advanced before the check, so finishing the ninth track (index
                    // 8) ends the cup. mapOffsets holds positions for nine tracks only.
                    trackIndex++;
                    stagesCompleted++;
                    // Picks one of the first four stageOptions from the low two bits of
                    // frameCounter, so stageOptions needs at least four entries.
                    nextStageValue = stageOptions[frameCounter & 3];
                    stageTimer = 0;
                    this.cupPhase = 0;
                    savedRank = 8;
                    playerRank = 8;
                    if (trackIndex > 8) {
                        completeCup();
                        finishSession();
                        setState(5);
                        return;
                    }
                } else if (gameMode == 1 && this.cupPhase == 1) {
                    setState(17);
                }
            }
            return;
        }
        // left soft key toggles the pause menu
        if (lastKey == -6 && pauseKeyHeld == 0 && pauseLock == 0) {
            System.out.println("\u5de6\u8f6f\u4ef6");
            // The toggle fires only when pauseKeyHeld is clear, and that is reset only when no key
            // is down. Holding the key therefore cannot flip the pause state every frame.
            paused = 1 - paused;
            pauseKeyHeld = 1;
            if (paused == 1) {
                pauseStartTime = currentTime;
                // Clears the four input states so inputs held when pausing do not carry over after
                // resuming.
                for (int i = 0; i < 4; i++) {
                    inputStates[i] = 0;
                }
                panelSlide = 0;
                menuSelection = 0;
            } else {
                System.out.println("\u6267\u884c\u554a");
                // Paused time is accumulated here and on the resume menu item. Both paths must add
                // it, or the race clock would count paused time.
                pausedDuration += currentTime - pauseStartTime;
            }
        }
        if (lastKey == 0) {
            pauseKeyHeld = 0;
        }
        if (paused == 1) {
            drawScene(graphics, screenWidth, screenHeight);
            graphics.setFont(Font.getFont(0, 0, 8));
            graphics.drawImage(pauseMenuImage, 188 - panelSlide, screenHeight - pauseMenuImage.getHeight(), 0);
            // The panel slides in 20 pixels per frame and the menu takes no input until it reaches
            // 180, which takes nine frames.
            if (panelSlide < 180) {
                panelSlide += 20;
                return;
            }
            // Index of the last menu entry: 1 for the two-item menus and 2 for the three-item
            // menu, where it is raised.
            int lastOption = 1;
            if (confirmMode > 0) {
                if (confirmMode == 1) {
                    if ((lastKey == -5 || lastKey == -6) && keyLatch == 0) {
                        // confirmSelection 0 accepts the dialog. Any other value closes it and
                        // sets pauseLock.
                        if (confirmSelection == 0) {
                            if (gameMode == 0) {
                                setState(6);
                            } else if (this.cupPhase == 1) {
                                resultTime = currentTime + 5000L;
                                paused = 0;
                                endRace();
                                stopSound();
                            } else if (gameMode == 3) {
                                saveRecord(String.valueOf(playerName), (int) raceTime);
                                setState(20);
                            } else if (gameMode == 2) {
                                setState(18);
                            } else {
                                playerRank = savedRank;
                                setState(17);
                            }
                        } else {
                            confirmMode = 0;
                            keyLatch = 1;
                            pauseLock = 2;
                        }
                    }
                    drawCenteredText(graphics, "\u60a8\u786e\u5b9a\u9000\u51fa\u4e48?", 78, 16777215);
                } else {
                    if ((lastKey == -5 || lastKey == -6) && keyLatch == 0) {
                        keyLatch = 1;
                        if (confirmSelection == 0) {
                            if (gameMode == 0) {
                                playerRank = 8;
                            } else {
                                playerRank = savedRank;
                            }
                            restartRace(graphics);
                            if (gcMode == 3) {
                                System.gc();
                            }
                            return;
                        }
                        confirmMode = 0;
                        keyLatch = 1;
                    }
                    drawCenteredText(graphics, "\u518d\u6765\u4e00\u6b21\uff1f", 78, 16777215);
                }
                confirmSelection = drawMenu(graphics, confirmSelection, 23, 2, (screenWidth >> 1) - 30,
                        screenHeight >> 1, 18);
            } else if (gameMode == 1 && this.cupPhase == 0) {
                this.menuSelection = drawMenu(graphics, this.menuSelection, 112, 2, 12, 76, 24);
            } else if (gameMode == 1 && this.cupPhase == 1) {
                this.menuSelection = drawMenu(graphics, this.menuSelection, 110, 2, 12, 76, 24);
            } else if (gameMode == 1 && this.cupPhase == 2 || gameMode == 0 || gameMode >= 2) {
                this.menuSelection = drawMenu(graphics, this.menuSelection, 114, 3, 12, 68, 24);
                lastOption = 2;
            }
            // keyLatch allows one action per key press. It is cleared only on a frame where no key
            // is down.
            if (keyLatch == 0) {
                if ((keyStates & 4) == 4) {
                    if (this.menuSelection < lastOption) {
                        this.menuSelection++;
                    }
                    keyLatch = 1;
                }
                if ((keyStates & 8) == 8) {
                    if (this.menuSelection > 0) {
                        this.menuSelection--;
                    }
                    keyLatch = 1;
                }
                if (lastKey == -5 || lastKey == -6) {
                    if (this.menuSelection == 0) {
                        pausedDuration += currentTime - pauseStartTime;
                        paused = 0;
                    }
                    // In the two-item menus, item 1 opens confirm mode 1. In the three-item menu,
                    // item 1 opens confirm mode 2 and item 2 opens confirm mode 1.
                    if (this.menuSelection == 1 && gameMode == 1 && this.cupPhase < 2) {
                        confirmMode = 1;
                    }
                    if (this.menuSelection == 2 && (gameMode == 1 && this.cupPhase == 2 || gameMode == 0 || gameMode >= 2)) {
                        confirmMode = 1;
                    }
                    if (this.menuSelection == 1 && (gameMode == 1 && this.cupPhase == 2 || gameMode == 0 || gameMode >= 2)) {
                        confirmMode = 2;
                    }
                    keyLatch = 1;
                }
            }
            if (lastKey == 0) {
                keyLatch = 0;
            }
            return;
        }
        // After resuming, the panel slides out 60 pixels per frame with only the scene drawn, so
        // the race does not advance until it is gone.
        if (panelSlide > 0) {
            drawScene(graphics, screenWidth, screenHeight);
            panelSlide -= 60;
            return;
        }
        int i;
        if (countdown == 0) {
            previousRank = playerRank;
            if (resultTime == 0L) {
                // The player starts at rank 1 and drops one place for each of the seven other
                // racers whose progress is at least equal, so ties go against the player.
                int rank = 1;
                for (int racer = 1; racer < 8; racer++) {
                    if (racerProgress[racer] >= racerProgress[0]) {
                        rank++;
                    }
                }
                // While rankHoldTime is nonzero the displayed rank stays frozen and the hold
                // counts down.
                if (rankHoldTime == 0) {
                    playerRank = rank;
                } else {
                    rankHoldTime--;
                }
                if (overtakeCooldown == 0) {
                    // Plays a sound only when the rank improved this frame and no overtake
                    // cooldown is running.
                    if (playerRank < previousRank) {
                        playSound(2, 25);
                    }
                } else {
                    overtakeCooldown--;
                }
            }
            graphics.drawImage(speedometerImage, 200, 320 - speedometerImage.getHeight(), 0);
            graphics.setFont(Font.getFont(0, 0, 8));
            drawText(graphics, String.valueOf(racerSpeeds[0] >> 1), 205, 300 - speedometerImage.getHeight() + 40,
                    16757760);
            // speedometer needle angle, capped past the top of the dial
            if ((i = 150 + (racerSpeeds[0] >> 1)) >= 360) {
                i -= 360;
                if (i > 30) {
                    i = 30;
                }
            }
            graphics.setColor(16728128);
            graphics.drawLine(220, 320 - speedometerImage.getHeight() + 20, 220 + cosTable[i] / 16,
                    320 - speedometerImage.getHeight() + 20 + sinTable[i] / 16);
            if (gameMode != 1 || this.cupPhase != 0) {
                if (gameMode == 1 && this.cupPhase == 1 || gameMode == 2) {
                    graphics.setColor(0);
                    graphics.fillRect(2, 2, 90, 28);
                    drawText(graphics, GameData.texts[91], 3, 3, 16777215);
                    if (gameMode == 2) {
                        // Once the time runs out, scoreTimeEnd is clamped to the current time so
                        // the remaining time shows zero. The resultTime guard makes the reset
                        // below run only once.
                        if (currentTime > scoreTimeEnd) {
                            scoreTimeEnd = currentTime;
                            if (resultTime == 0L) {
                                resultTime = currentTime + 5000L;
                                for (int popup = 0; popup < 6; popup++) {
                                    bonusTotals[popup] = 0;
                                    bonusActive[popup] = 0;
                                }
                                // When time runs out the popups are cleared and this track's score
                                // is set to zero.
                                trackScores[trackIndex] = 0;
                            }
                        }
                        drawText(graphics, String.valueOf(formatTime(scoreTimeEnd - currentTime)), 3, 21, 16776960);
                        drawHud(graphics, 40);
                        graphics.setColor(0);
                        graphics.fillRect(104, 2, 70, 32);
                        drawText(graphics, GameData.texts[94], 108, 4, 16777215);
                        drawText(graphics, String.valueOf(trackScores[trackIndex]), 108, 20, 16776960);
                        if (resultTime == 0L) {
                            // bonus popups float up, then count into the score
                            for (int popup = 0; popup < 6; popup++) {
                                int stackTop = 0;
                                if (bonusActive[popup] > 0) {
                                    // Each other active popup that sits higher adds 12 pixels, so
                                    // a popup stops rising just below those ahead of it.
                                    for (int other = 0; other < 6; other++) {
                                        if (popup != other && bonusActive[other] > 0
                                                && bonusOffset[other] < bonusOffset[popup]) {
                                            stackTop += 12;
                                        }
                                    }
                                    drawText(graphics, GameData.texts[41 + bonusType[popup]] + bonusValue[popup], 70,
                                            50 + bonusOffset[popup], 16777215 - bonusOffset[popup] * 131586);
                                    // Offsets drop by 2 per frame. A popup reaches the score line
                                    // only when its offset is even, and the check below needs
                                    // exactly zero.
                                    if (bonusOffset[popup] > stackTop) {
                                        bonusOffset[popup] -= 2;
                                    }
                                    if (bonusOffset[popup] == 0) {
                                        if (bonusDelay[popup] > 0) {
                                            bonusDelay[popup]--;
                                            if (bonusDelay[popup] == 0) {
                                                // bonusValue is added to its category total once, on
                                                // the frame the delay reaches zero.
                                                bonusTotals[bonusType[popup]] += bonusValue[popup];
                                            }
                                        }
                                        if (bonusDelay[popup] == 0) {
                                            // Drains 5 points per frame into the track score. The
                                            // popup deactivates only when the value hits exactly
                                            // zero, which requires a multiple of 5.
                                            bonusValue[popup] -= 5;
                                            trackScores[trackIndex] += 5;
                                            if (bonusValue[popup] == 0) {
                                                bonusActive[popup] = 0;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Same clamp as the score timer. endRace and stopSound run only once
                        // because resultTime is nonzero afterwards.
                        if (currentTime > timeLimitEnd) {
                            timeLimitEnd = currentTime;
                            if (resultTime == 0L) {
                                resultTime = currentTime + 5000L;
                                endRace();
                                stopSound();
                            }
                        }
                        drawText(graphics, String.valueOf(formatTime(timeLimitEnd - currentTime)), 3, 16, 16776960);
                    }
                } else if (gameMode != 3) {
                    drawHud(graphics, 0);
                }
            }
            if (gameMode != 2) {
                graphics.setColor(36, 57, 73);
                graphics.fillRect(148, 2, 88, 38);
                drawText(graphics, "\u5f53\u524d\u6210\u7ee9", 150, 3, 16777215);
                graphics.setColor(48, 80, 120);
                graphics.drawLine(148, 21, 235, 21);
                // Elapsed time shows zero until the countdown ends, because raceStartTime is set
                // only on the frame the countdown reaches zero.
                if (countdown == 0) {
                    drawText(graphics, String.valueOf(formatTime(currentTime - raceStartTime)), 160, 22, 16776960);
                } else {
                    drawText(graphics, String.valueOf(formatTime(0L)), 160, 22, 16776960);
                }
            }
        } else {
            // start lights
            graphics.setColor(16777215);
            graphics.fillRect(92, 176, 56, 56);
            graphics.setColor(6316128);
            graphics.fillRect(94, 178, 52, 52);
            graphics.setColor(0);
            graphics.fillRect(108, 180, 26, 48);
            i = 0;
            // Above 10 remaining frames, i is 6, which brightens the top light and dims the bottom
            // one.
            if (countdown > 10) {
                i = 6;
            }
            graphics.setColor(6291456 + i * 1048576);
            graphics.fillArc(114, 182, 14, 14, 0, 360);
            graphics.setColor(10420224 + i * 1048576);
            graphics.fillArc(117, 184, 8, 8, 0, 360);
            graphics.setColor(6299648);
            graphics.fillArc(114, 198, 14, 14, 0, 360);
            graphics.setColor(8404992);
            graphics.fillArc(117, 200, 8, 8, 0, 360);
            graphics.setColor(45056 - (i << 12));
            graphics.fillArc(114, 214, 14, 14, 0, 360);
            graphics.setColor(61440 - (i << 12));
            graphics.fillArc(117, 216, 8, 8, 0, 360);
            countdown--;
            if (countdown == 0) {
                raceStartTime = currentTime;
            }
        }
        // Map draw position for each track as x, y pairs, indexed by trackIndex times 2, with the
        // y value moved down 116 pixels when drawn.
        int[] mapOffsets = {4, 180, 4, 162, 4, 150, 4, 166, 4, 166, 4, 166, 4, 156, 4, 160, 4, 152};
        graphics.drawImage(trackMapImages[trackIndex], mapOffsets[trackIndex << 1],
                mapOffsets[(trackIndex << 1) + 1] + 116, 0);
        int[] racerColors = {16711680, 65280, 255, 16763904, 33023, 16711935, 8421504, 14721120};
        // Racers are drawn from 7 down to 0 so the player's marker lands on top. It alternates
        // between the large and small size on the low eight bits of currentTime.
        for (int racer = 7; racer >= 0; racer--) {
            graphics.setColor(0);
            graphics.fillRect(mapOffsets[trackIndex << 1] + mapPointX[racerMapIndex[racer]] - 2,
                    mapOffsets[(trackIndex << 1) + 1] + mapPointY[racerMapIndex[racer]] - 2 + 116, 5, 5);
            graphics.setColor(racerColors[racer]);
            if ((currentTime & 0xffL) < 128L && racer == 0) {
                graphics.fillRect(mapOffsets[trackIndex << 1] + mapPointX[racerMapIndex[racer]] - 2,
                        mapOffsets[(trackIndex << 1) + 1] + mapPointY[racerMapIndex[racer]] - 2 + 116, 5, 5);
            } else {
                graphics.fillRect(mapOffsets[trackIndex << 1] + mapPointX[racerMapIndex[racer]] - 1,
                        mapOffsets[(trackIndex << 1) + 1] + mapPointY[racerMapIndex[racer]] - 1 + 116, 3, 3);
            }
            // Every 1500 units of accumulated speed moves a racer one map point. At most one point
            // is advanced per frame, and the remainder carries over.
            racerMapProgress[racer] += racerSpeeds[racer];
            if (racerMapProgress[racer] >= 1500) {
                racerMapProgress[racer] -= 1500;
                racerMapIndex[racer]++;
                if (racerMapIndex[racer] == mapPointCount) {
                    // a lap is complete: restart the track events
                    racerMapIndex[racer] = 0;
                    // Only the player's lap restarts the track events. Computer laps just wrap
                    // their map index.
                    if (racer == 0) {
                        segmentTimer = 0;
                        segmentIndex = 0;
                        segmentStep = 0;
                        for (int e = 0; e < GameData.trackEvents[segmentOrder[segmentIndex]].length; e += 3) {
                            // The shift binds after the addition, so (segmentBase + offset) is
                            // multiplied by 16.
                            spawnEvent(GameData.trackEvents[segmentOrder[segmentIndex]][e],
                                    segmentBase + GameData.trackEvents[segmentOrder[segmentIndex]][e + 1] << 4,
                                    GameData.trackEvents[segmentOrder[segmentIndex]][e + 2]);
                        }
                    }
                }
            }
        }
        if (steering != 0) {
            graphics.setColor(0);
            graphics.fillRect(111, 183, 18, 22);
            graphics.setColor(16777215);
            graphics.fillRect(112, 184, 16, 20);
            // Picks one of six steering frames: 0 to 2 for left, 3 to 5 for right. Larger
            // magnitudes pick the outer frames. Zero steering skips the icon.
            if (steering <= -100) {
                i = 0;
            } else if (steering <= -60) {
                i = 1;
            } else if (steering < 0) {
                i = 2;
            } else if (steering >= 100) {
                i = 5;
            } else if (steering >= 60) {
                i = 4;
            } else if (steering > 0) {
                i = 3;
            }
            graphics.setClip(114, 186, 12, 16);
            // Frames are 12 pixels wide. x = 114 - 12i places frame i inside the 12 by 16 clip at
            // x 114. For example, i = 2 draws the image at x 90. The full clip is restored
            // afterwards.
            graphics.drawImage(steeringImage, 82 - i * 12 + 32, 186, 0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * Moves the selection to the next slot with a positive count. From slot 0 or 1 it searches
     * only higher slots. From slot 2 it wraps to 0, then 1. If no candidate has items, the
     * selection is unchanged.
     */
    private void selectNextItem() {
        if (selectedSlot < 2) {
            for (int i = selectedSlot + 1; i <= 2; i++) {
                if (slotCounts[i] > 0) {
                    selectedSlot = i;
                    return;
                }
            }
            return;
        }
        if (slotCounts[0] > 0) {
            selectedSlot = 0;
            return;
        }
        if (slotCounts[1] > 0) {
            selectedSlot = 1;
        }
    }
}
