import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that holds all game state and runs every screen from drawScreen. Layout numbers assume
 * the 240 by 320 size set below.
 */
public final class RaceState extends Canvas {
    private static int screenWidth = 240;
    private static int screenHeight = 320;
    private static boolean globalFlag;
    private static String[] labels;
    private static byte savedSetting;
    private static String aboutText;
    private static String agreementText;
    private int frameCounter;
    private int score;
    private byte phase;
    private long currentTime;
    private long startTime;
    private long lastTime2;
    private int phase2;
    private int countdown;
    private int roundState;
    private int dialogCursor;
    private long bestTime;
    private long bonusTime;
    private long bestScoreRound;
    private int[] directionTable;
    private int baseY;
    private int bonusStage;
    private int cursorOffset;
    int gameMode;
    int carIndex;
    private int pageIndex;
    private int damage;
    int selectedEntry;
    private long holdTime;
    private int talentCursor;
    private int menuCursor;
    private int killCount;
    private int coinCount;
    private int keyState;
    private int skillCursor;
    int extraSteps;
    int ammo2;
    int[] leftCounts;
    int[] displayValues;
    int playerSpeed;
    int confirmCursor;
    private int musicState;
    private int[] bestScores;
    char[] nameChars;
    char[] altNameChars;
    int index;
    private int animationTick;
    private int baseLine;
    private int nameLength;
    private int altNameLength;
    private int[] carUnavailable;
    private int skillIndex;
    private int[] labelOffsets;
    private int mapOffset;
    private int[] heightTable;
    private int cameraX2;
    private int[][] pathTable;
    private int defense;
    private int cameraX3;
    private int[] layerOffsets;
    private int raceTimer;
    private int boostCount;
    private int blinkTimer;
    private int[] speed;
    Image avatarSheet;
    Image buttonImage;
    Image arrowImage;
    public static GameResources audio;
    Image[] bannerImages;
    Image logoImage;
    Image[] carIcons;
    Image bannerImage;
    private static int screenState = 0;
    private int loadStep;
    private static int keyMask = 0;
    /**
     * 0 means no key. 999 and 1000 are written after a press is handled; no screen acts on them,
     * so the press is consumed.
     */
    private int lastKey;
    private static int seedCounter = 0;
    private boolean initialized;
    private int menuSlide;
    private int carFrame;
    private int bonusPoints;
    private int[] ammo;
    private int[] itemPrices;
    public static boolean debugMode;
    private Image splashImage;
    private int blinkTimer2;
    private int loadBarWidth;
    private Image backdrop;
    private Image[] barImages;
    private Image headerImage;
    private Image[] menuItemImages;
    private Image[] sideItemImages;
    private Image[] arrowImages;
    private Image menuTitleStrip;
    private int itemSpacing;
    private int bounceStep;
    private int blinkFrames;
    private int bounceSpeed;
    private int menuRows;
    private int leftFrame;
    private int rightFrame;
    private Image[] modeButtons;
    private Image[] modePreviews;
    private Image modePanel;
    private Image modeFrame;
    private Image modeTitleStrip;
    private int menuIndex2;
    private int menuOffset;
    private Image soundBoxImage;
    private Image soundSetImage;
    private Image cachedImage;
    private String[] pauseItems;
    private boolean exiting;
    private boolean exitRequested;
    private boolean aboutShown;
    private int resumeState;
    private int flashFrame2;
    private int flashCountdown;
    private Image centerIcon;
    private Font menuFont;
    private byte pauseCursor;
    private int fontLineHeight;

    /**
     * Paints one frame and advances the screen state machine. screenState picks the screen, and
     * each case reads lastKey and the bits of keyMask: 1 is left, 2 right, 4 up and 8 down, as the
     * name keyboard uses them. defense is a key lock. A handled press sets it, and it is cleared
     * only at the end of a frame in which lastKey is 0.
     */
    private void drawScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Until initialized, only the black fill is drawn.
        if(!initialized) return;
        // System face, plain style, small size; cases that change the font get this one back each
        // frame.
        g.setFont(Font.getFont(0, 0, 8));
        // Elapsed race time in ms. Pauses are hidden from it by shifting startTime on resume, not
        // by stopping this clock.
        currentTime = System.currentTimeMillis() - startTime;
        // exiting is cleared on the main menu so that the sound screen, when opened from there,
        // returns to the menu.
        if(screenState == 5) exiting = false;
        switch(screenState) {
        case -2:
            g.drawImage(cachedImage, 0, 0, 0);
            g.drawImage(centerIcon, getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(0x00ff00);
            // volume bars
            for(int i = 0; i < GameResources.volume / 10; i++) g.fillRect(93 + i * 9, (getHeight() >> 1) + 14 - (i << 2), 6, (i + 1) << 2);
            g.setColor(255, 255, 255);
            drawSoftKeys(g, true, false);
            break;

        case -1:
            drawScene(g);
            break;

        case 0:
            blinkTimer2++;
            g.drawImage(splashImage, 0, 0, 0);
            g.setColor(0xffffff);
            // Shown while the count mod 20 is 11 to 19, which is 9 frames on and 11 off.
            if(blinkTimer2 % 20 > 10) {
                drawOutlinedString(g, "按任意键继续", screenWidth >> 1, screenHeight - 30, 17, 0xffffff, 0);
            }
            if(lastKey != 0) {
                setState(1);
                System.gc();
            }

            // flashFrame2 advances once every 5 frames and cycles through 0..4.
            if(--flashCountdown == 0) {
                flashCountdown = 5;
                flashFrame2++;
            }
            if(flashFrame2 > 4) flashFrame2 = 0;
            break;

        case 1:
            g.setColor(0x180236);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(splashImage, 0, 0, 0);
            g.setColor(0);
            g.fillRect(0, screenHeight - 19, screenWidth, 6);
            g.setColor(0xffffff);
            // At width 240 the bar grows 3 pixels per step. The 80 steps after step 0 add 240,
            // which is a full-width bar when loading ends.
            if(loadStep != 0) loadBarWidth += (screenWidth / 80);
            g.fillRect(0, screenHeight - 17, loadBarWidth, 2);
            // resources are loaded one step per frame
            if(loadStep < 80) {
                GameResources.loadImage(this, loadStep);
                loadStep++;
                break;
            }
            // The splash is dropped and memory collected before the menu images load, so both are
            // not held at once. If loading throws, the state stays 1 and this step repeats next
            // frame.
            if(loadStep == 80) {
                try {
                    splashImage = null;
                    System.gc();
                    loadMenuImages();
                    screenState = 5;
                } catch(Exception ex) { }
            }
            break;

        case 2:
            drawPanel(g, backdrop, screenWidth, screenHeight, 0, 0, 14145501, screenWidth, screenHeight, true);
            if(cachedImage == null) {
                try {
                    cachedImage = Image.createImage("/music.png");
                } catch(IOException ioexception) {
                    ioexception.printStackTrace();
                }
            } else {
                g.drawImage(cachedImage, 0, 0, 0);
            }
            for(int i = 0; i < 28; i++) {
                drawCenteredText(g, CarsData.texts[i + 204], 50 + menuSlide * 18 + i * 24, 0xffffff);
            }
            // pauseCursor is reset to 0 on the main menu and set only in the pause menu. A 1 here
            // means the page was opened from pause, so back returns there.
            if(pauseCursor == 1) {
                if(lastKey == -7) {
                    lastKey = 1000;
                    setState(121);
                }
            } else if(defense == 0) {
                defense = 1;
                if(lastKey == -7) {
                    if(cachedImage != null) {
                        cachedImage = null;
                        System.gc();
                    }
                    loadMenuImages();
                    setState(5);
                }
            }
            // menuSlide runs from 0 to -30, and each step moves the text 18 pixels. Bit 4 scrolls
            // toward the top and bit 8 toward the end; the arrows show only the directions still
            // open.
            if((keyMask & 4) == 4 && menuSlide < 0) menuSlide++;
            if((keyMask & 8) == 8 && menuSlide > -30) menuSlide--;
            if(menuSlide == 0) {
                drawScrollArrows(g, screenWidth >> 1, 0, 1);
            } else {
                if(menuSlide == -30) drawScrollArrows(g, screenWidth >> 1, 1, 0);
                else drawScrollArrows(g, screenWidth >> 1, 1, 1);
            }
            drawSoftKeys(g, false, true);
            break;

        case 3:
            {
                // Back opens the pause menu unless phase2 is 1 or holdTime is nonzero. lastKey
                // becomes 1000 so the pause menu does not read the same press.
                if(phase2 != 1 && lastKey == -7 && holdTime == 0L) {
                    lastKey = 1000;
                    // Marks when the pause began. The resume paths add currentTime - lastTime2 to
                    // startTime.
                    lastTime2 = currentTime;
                    setState(121);
                }
                baseY = 132;
                // With baseY 132 and heightTable[80] at 0, horizonShift is 162 / 3 - 45 = 9.
                int horizonShift = (baseY + 30 + heightTable[80]) / 3 - 45;
                if(phase2 == 1) {
                    paintGame(g);
                    break;
                }
                int colorRow = 12;
                int shade = 0;
                if(damage == 0) {
                    // shade ends as the distance of v = 130 - offset from 120. A v below 120 is
                    // first mirrored to 240 - v, so both sides give |v - 120|. For example, v =
                    // 100 gives 20 and v = 150 gives 30.
                    layerOffsets[1] = layerOffsets[0];
                    if(layerOffsets[1] < -194) layerOffsets[1] += 480;
                    layerOffsets[1] = 110 - layerOffsets[1] + 20;
                    if((shade = layerOffsets[1]) < 120) {
                        shade = 120 - shade + 120;
                    }
                    shade -= 120;
                }
                // sky bands
                for(int row = 110; row >= -2; row -= 10) {
                    // 65793 is 0x010101, so each unit of shade >> 2 lowers red, green and blue by
                    // one together. Shade 20 darkens every band by 5 per channel.
                    g.setColor(pathTable[0][colorRow] - (shade >> 2) * 65793);
                    g.fillRect(0, row << 1, screenWidth, 20);
                    // - -116 adds 116.
                    g.drawLine(0, (row + 11) - -116, screenWidth, (row + 11) - -116);
                    g.drawLine(0, (row + 13) - -116, screenWidth, (row + 13) - -116);
                    colorRow--;
                }

                // The wrap below keeps layerOffsets[0] within -480..0 (two widths at 240). The
                // copies drawn from -2 to +2 widths around bgX therefore always cover the screen.
                int bgX = layerOffsets[0] + 80 + cameraX2;
                int moonX = layerOffsets[1] + 80 + cameraX2;
                g.drawImage(bannerImages[carIndex], bgX, (baseY - horizonShift - bannerImages[carIndex].getHeight() + 9) - -116, 0);
                g.drawImage(bannerImages[carIndex], bgX + (screenWidth << 1), (baseY - horizonShift - bannerImages[carIndex].getHeight() + 9) - -116, 0);
                g.drawImage(bannerImages[carIndex], bgX + screenWidth, (baseY - horizonShift - bannerImages[carIndex].getHeight() + 9) - -116, 0);
                g.drawImage(bannerImages[carIndex], bgX - screenWidth, (baseY - horizonShift - bannerImages[carIndex].getHeight() + 9) - -116, 0);
                g.drawImage(bannerImages[carIndex], bgX - 2 * screenWidth, (baseY - horizonShift - bannerImages[carIndex].getHeight() + 9) - -116, 0);
                if(carIndex > 0) {
                    g.drawImage(bannerImages[carIndex], bgX + screenWidth, (baseY - horizonShift - bannerImages[carIndex].getHeight() + 9) - -116, 0);
                    g.drawImage(bannerImages[carIndex], bgX + screenWidth * 3, (baseY - horizonShift - bannerImages[carIndex].getHeight() + 9) - -116, 0);
                }
                if(damage == 0 || (damage == 1 && ((bgX > -325 && bgX < -313) || (bgX > -238 && bgX < -218) || (bgX > -70 && bgX < -50)))) {
                    if((bgX > -70 && bgX <= 0) || bgX < -256) {
                        // 1048576 is 0x100000, which raises only the red byte by 16, while shade
                        // >> 1 darkens all three channels.
                        g.setColor(pathTable[0][12] - (shade >> 1) * 65793 + 1048576);
                        g.drawArc(moonX, 70, 40, 40, 0, 360);
                    }
                    g.fillArc((moonX + (moonX + (moonX >> 1))) - 90, 70, 8, 8, 0, 360);
                    // One vertical nudge per carIndex 0 to 8, matching the nine entries of the
                    // list drawn from texts 136.
                    int lightOffsets[] = {
                            0,
                            0,
                            0,
                            0,
                            -8,
                            -4,
                            0, -4,
                            0
                    };
                    g.drawImage(logoImage, (bgX + 20) - -32, (baseY - 36 - horizonShift + lightOffsets[carIndex]) - -116, 0);
                    g.drawImage(logoImage, (bgX + (screenWidth << 1) + 20) - -32, (baseY - 36 - horizonShift + lightOffsets[carIndex]) - -116, 0);
                }
                if(raceTimer >= 90 && speed[0] > 0) {
                    // The step grows with both blinkTimer and speed[0]; 40 and 500 scroll 10
                    // pixels. It runs only after raceTimer reaches 90 and while speed[0] is
                    // positive.
                    int scroll = (blinkTimer * speed[0]) / 2000;
                    layerOffsets[0] += scroll;
                    // -screenWidth << 1 is (-screenWidth) << 1, which is -480 at width 240.
                    if(layerOffsets[0] < -screenWidth << 1) {
                        layerOffsets[0] += screenWidth << 1;
                    }
                    if(layerOffsets[0] > 0) {
                        layerOffsets[0] -= screenWidth << 1;
                    }
                }
                updateEvents();
                updateTrackCurve();
                updateOpponents();
                // With weather 2, the top 132 pixels flash white when the low 7 bits of
                // seedCounter are 10 or 12, two counts in every 128.
                if(damage == 2 && ((seedCounter & 0x7f) == 10 || (seedCounter & 0x7f) == 12)) {
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, screenWidth, 132);
                }
                drawTrack(g);
                drawObjects(g, cameraX3);
                updatePhysics();
                // boostCount stays within 0..24. Key bit 2 raises it and bit 1 lowers it by one
                // per frame while held.
                if((keyMask & 2) == 2 && boostCount < 24) {
                    boostCount++;
                }
                if((keyMask & 1) == 1 && boostCount > 0) {
                    boostCount--;
                }
                g.setColor(0x00ff00);
                if(damage > 0) {
                    drawFlyingImages(g);
                }

                paintGame(g);
                phase = 0;
                break;
            }

        case 4:
        case 20:
            {
                drawScoreTable(g);
                g.setFont(Font.getFont(0, 0, 8));
                Font localFont = g.getFont();
                drawText(g, "确定", screenWidth - localFont.stringWidth("确定") - 4, 300, 0xffffff);
                // The result is saved before leaving. State 4 goes on to 18 and state 20 to 19.
                if(lastKey == -7 && defense == 0) {
                    audio.saveResult(1);
                    if(screenState == 4) {
                        setState(18);
                        break;
                    }
                    setState(19);
                }
                break;
            }

        case 5:
            // Clearing pauseCursor here is what lets the help page tell a main-menu visit from a
            // pause visit.
            pauseCursor = 0;
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            drawPanel(g, backdrop, screenWidth, 100, 0, 0, 14145501, screenWidth, screenHeight, true);
            drawPanel(g, backdrop, screenWidth, screenHeight - 104, 0, 104, 14145501, screenWidth, screenHeight, true);
            drawProgressBar(barImages, g, 14, 10, screenWidth - 27);
            g.drawImage(menuItemImages[menuRows], screenWidth >> 1, itemSpacing, Graphics.HCENTER | Graphics.TOP);

            g.drawImage(sideItemImages[leftFrame], (screenWidth >> 1) - menuItemImages[menuRows].getWidth() - 5, 40, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(sideItemImages[rightFrame], (screenWidth >> 1) + menuItemImages[menuRows].getWidth() + 5, 40, Graphics.HCENTER | Graphics.TOP);

            // - binds tighter than >>, so this centers the strip. The strip holds six stacked
            // titles; the clip shows one sixth, and the image is shifted up by menuRows sixths.
            g.setClip(screenWidth - menuTitleStrip.getWidth() >> 1, 87 - menuTitleStrip.getHeight() / 6, menuTitleStrip.getWidth() + 1, menuTitleStrip.getHeight() / 6);
            g.drawImage(menuTitleStrip, screenWidth >> 1, 87 - menuTitleStrip.getHeight() / 6 - menuRows * (menuTitleStrip.getHeight() / 6), Graphics.HCENTER | Graphics.TOP);
            g.setClip(0, 0, screenWidth, screenHeight);
            blinkFrames++;

            if(blinkFrames % 20 < 10) {
                // Every 10 frames the two arrow images swap inner and outer places on both sides.
                drawImageRot180(g, arrowImages[0], (screenWidth >> 1) - menuItemImages[menuRows].getWidth() - 45, 104 - arrowImages[0].getHeight() >> 1, 0);
                drawImageRot180(g, arrowImages[1], (screenWidth >> 1) - menuItemImages[menuRows].getWidth() - 58, 104 - arrowImages[0].getHeight() >> 1, 0);
                g.drawImage(arrowImages[0], (screenWidth >> 1) + menuItemImages[menuRows].getWidth() + 45, 104 - arrowImages[0].getHeight() >> 1, Graphics.RIGHT | Graphics.TOP);
                g.drawImage(arrowImages[1], (screenWidth >> 1) + menuItemImages[menuRows].getWidth() + 58, 104 - arrowImages[0].getHeight() >> 1, Graphics.RIGHT | Graphics.TOP);
            } else {
                drawImageRot180(g, arrowImages[1], (screenWidth >> 1) - menuItemImages[menuRows].getWidth() - 45, 104 - arrowImages[0].getHeight() >> 1, 0);
                drawImageRot180(g, arrowImages[0], (screenWidth >> 1) - menuItemImages[menuRows].getWidth() - 58, 104 - arrowImages[0].getHeight() >> 1, 0);
                g.drawImage(arrowImages[1], (screenWidth >> 1) + menuItemImages[menuRows].getWidth() + 45, 104 - arrowImages[0].getHeight() >> 1, Graphics.RIGHT | Graphics.TOP);
                g.drawImage(arrowImages[0], (screenWidth >> 1) + menuItemImages[menuRows].getWidth() + 58, 104 - arrowImages[0].getHeight() >> 1, Graphics.RIGHT | Graphics.TOP);
            }
            bounceStep++;

            // short bounce of the selected item after a move
            if(bounceStep < 7) {
                // With bounceSpeed 1, steps 1 to 6 add +3, +2, -2, -2, +4 and -5, which net to
                // zero. itemSpacing 20 goes 23, 25, 23, 21, 25, 20.
                if(bounceStep % (6 * bounceSpeed) == 0 * bounceSpeed) {
                    itemSpacing -= 5;
                } else if(bounceStep % (6 * bounceSpeed) == 1 * bounceSpeed) {
                    itemSpacing += 3;
                } else if(bounceStep % (6 * bounceSpeed) == 2 * bounceSpeed) {
                    itemSpacing += 2;
                } else if(bounceStep % (6 * bounceSpeed) == 3 * bounceSpeed) {
                    itemSpacing -= 2;
                } else if(bounceStep % (6 * bounceSpeed) == 4 * bounceSpeed) {
                    itemSpacing -= 2;
                } else if(bounceStep % (6 * bounceSpeed) == 5 * bounceSpeed) {
                    itemSpacing += 4;
                }
            }
            // 52 and 54 are Canvas.KEY_NUM4 and KEY_NUM6. The header image is dropped so the
            // switch below loads the one for the new row.
            if(defense == 0 && (lastKey == 52 || lastKey == -3)) {
                menuRows--; leftFrame--; rightFrame--;
                bounceStep = 0;
                itemSpacing = 20;
                lastKey = 999;
                if(headerImage != null) {
                    headerImage = null;
                    System.gc();
                }
            } else if(defense == 0 && (lastKey == 54 || lastKey == -4)) {
                menuRows++; leftFrame++; rightFrame++;
                bounceStep = 0;
                itemSpacing = 20;
                lastKey = 999;
                if(headerImage != null) {
                    headerImage = null;
                    System.gc();
                }
            }
            // menuRows, leftFrame and rightFrame move together, and each wraps within 0..5.
            menuRows = menuRows < 0 ? 5 : menuRows;
            menuRows = menuRows > 5 ? 0 : menuRows;
            leftFrame = leftFrame < 0 ? 5 : leftFrame;
            leftFrame = leftFrame > 5 ? 0 : leftFrame;
            rightFrame = rightFrame < 0 ? 5 : rightFrame;
            rightFrame = rightFrame > 5 ? 0 : rightFrame;
            // Rows 1 and 5 share the same header image.
            switch(menuRows){
                case 0:
                    if(headerImage == null) {
                        try {
                            headerImage = Image.createImage("/biaotou1.png");
                        } catch(IOException ioexception) {
                            ioexception.printStackTrace();
                        }
                    }
                    break;
                case 1:
                    if(headerImage == null) {
                        try {
                            headerImage = Image.createImage("/biaotou.png");
                        } catch(IOException ioexception) {
                            ioexception.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    if(headerImage == null) {
                        try {
                            headerImage = Image.createImage("/biaotou2.png");
                        } catch(IOException ioexception) {
                            ioexception.printStackTrace();
                        }
                    }
                    break;
                case 3:
                    if(headerImage == null) {
                        try {
                            headerImage = Image.createImage("/biaotou3.png");
                        } catch(IOException ioexception) {
                            ioexception.printStackTrace();
                        }
                    }
                    break;
                case 4:
                    if(headerImage == null) {
                        try {
                            headerImage = Image.createImage("/biaotou4.png");
                        } catch(IOException ioexception) {
                            ioexception.printStackTrace();
                        }
                    }
                break;
                case 5:
                    if(headerImage == null) {
                        try {
                            headerImage = Image.createImage("/biaotou.png");
                        } catch(IOException ioexception) {
                            ioexception.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
            g.drawImage(headerImage, screenWidth >> 1, (screenHeight - headerImage.getHeight() + 104) >> 1, Graphics.HCENTER | Graphics.TOP);
            // debugMode acts as the music-on flag here. The sound screen raises it when volume
            // goes up and clears it when volume is stepped down at 0.
            if(debugMode) {
                audio.playMidi("bg");
            } else {
                audio.stopMidi();
            }
            menuCursor = 0;
            // 53 is Canvas.KEY_NUM5.
            if(defense == 0 && (lastKey == 53 || lastKey == -5 || lastKey == -6)) {
                lastKey = 1000;
                switch(menuRows) {
                case 0:
                    setState(99);
                    releaseMenuImages();
                    loadBackgroundImages();
                    bounceStep = 0;
                    break;
                case 1:
                    aboutShown = true;
                    break;

                case 2:
                    exiting = false;
                    setState(98);
                    break;

                case 3:
                    setState(2);
                    break;
                case 4:
                    // Wrapped to 30 pixels under the screen width with the proportional small
                    // font, which is the font state 101 draws these lines with.
                    labels = wrapText(agreementText, screenWidth - 30, Font.getFont(64, 0, 8), '\n');
                    setState(101);
                    break;

                case 5:
                    labels = wrapText(aboutText, screenWidth - 30, Font.getFont(64, 0, 8), '\n');
                    setState(102);
                    break;
                default:
                    break;
                }
            }
            break;

        case 6:
        case 18:
        case 19:
            carFrame = 0;
            drawFrame(g, 1, 1);
            for(int i = 0; i < 4; i++) {
                // Stat bars show half the raw stat.
                displayValues[i] = CarsData.statValues[pageIndex][i] >> 1;
            }
            // Each state draws its own list. State 6 has five entries; 18 and 19 have four,
            // without the character entry, so cursor indices lead to different screens below.
            if(screenState == 19) {
                menuCursor = drawMenuItems(g, menuCursor, 63, 4, 60, 70, 23);
            } else if(screenState == 18) {
                menuCursor = drawMenuItems(g, menuCursor, 155, 4, 60, 70, 23);
            } else {
                menuCursor = drawMenuItems(g, menuCursor, 58, 5, 60, 70, 23);
            }
            drawSoftKeys(g, true, true);
            if(lastKey == -7 || (lastKey == 22 && defense == 0)) {
                loadBackgroundImages();
                bounceStep = 0;
                setState(99);
            }
            drawText(g, "赛道: " + CarsData.texts[136 + carIndex], 60, 180, 0xffff00);
            drawText(g, "天气: " + CarsData.texts[163 + damage], 60, 210, 0xffff00);
            if(screenState != 19 && screenState != 18) {
                drawText(g, "赛手: " + CarsData.texts[13 + pageIndex], 60, 240, 0xffff00);
            }
            if(defense == 0 && (lastKey == 53 || lastKey == -5 || lastKey == -6)) {
                if(screenState == 6) {
                    switch(menuCursor) {
                    case 0:
                        bonusStage = 8;
                        cursorOffset = 8;
                        bestScores[carIndex] = 0;
                        initLevel(g);
                        // initLevel may switch to the race state, and memory is collected only
                        // when it has.
                        if(screenState == 3) System.gc();
                        break;

                    case 1:
                        setState(7);
                        break;

                    case 2:
                        setState(8);
                        break;

                    case 3:
                        setState(30);
                        break;

                    case 4:
                        setState(14);
                        break;
                    default:
                        break;
                    }
                } else {
                    switch(menuCursor) {
                    case 0:
                        bonusStage = 8;
                        cursorOffset = 8;
                        bestScores[carIndex] = 0;
                        initLevel(g);
                        if(screenState == 3) System.gc();
                        break;

                    case 1:
                        setState(7);
                        break;

                    case 2:
                        setState(30);
                        break;

                    case 3:
                        if(screenState == 19) {
                            setState(20);
                        } else {
                            setState(14);
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
            break;

        case 7:
        case 16:
            if(screenState == 7) drawFrame(g, 0, 0);
            else drawFrame(g, 0, 1);
            g.setFont(Font.getFont(0, 0, 8));
            g.getFont();
            if(screenState == 7) {
                carIndex = drawMenuItems(g, carIndex, 136, 9, 30, 30, 24);
                drawSoftKeys(g, false, true);
            } else if(animationTick == 0) {
                carIndex = drawMenuItems(g, carIndex, 136, 9, 30, 30, 24);
                drawSoftKeys(g, false, true);
            }
            // In state 16, a nonzero animationTick replaces the track list with the save prompt.
            if(animationTick > 0) {
                drawFrame(g, 1, 0);
                drawCenteredText(g, "保存资料?", 54, 0xfffff0);
                dialogCursor = drawMenuItems(g, dialogCursor, 23, 2, 58, 94, 24);
            } else if(screenState == 7) {
                if(carIndex != 2 && carIndex != 8)
                    g.drawImage(carIcons[carIndex], 140, 30, 0);
                else
                    g.drawImage(carIcons[carIndex], 140, 30, 0);
                g.setClip(90, 86, 32, 22);
                g.setClip(0, 0, screenWidth, screenHeight);
                drawText(g, CarsData.texts[136 + carIndex], 140, 100, 0xffffff);
                g.drawImage(arrowImage, 140, 140, 0);
                g.setColor(0xffff00); // 黄色
                // Highlights the weather icon; damage 0..2 picks a 30-pixel slot from x 140.
                g.drawRect(140 + damage * 30, 140, 27, 28);
                if(carUnavailable[carIndex] == 1) {
                    drawText(g, "不可用", 70, 50, 0xffff00);
                }
            } else {
                drawLevelInfo(g);
            }
            // Confirm is handled only in mode 1. In the save prompt, item 0 saves and both items
            // return to the main menu. Otherwise the next screen opens only when playerSpeed
            // equals carIndex + 1.
            if((lastKey == -5 || lastKey == -6) && defense == 0 && gameMode == 1) {
                if(animationTick > 0) {
                    if(dialogCursor == 0)
                        audio.saveCustom(this, 1);
                    loadMenuImages();
                    setState(5);
                    musicState = 0;
                    resetState();
                } else if(playerSpeed == carIndex + 1) {
                    setState(17);
                }
            }
            // Back returns to the menu of the current mode: 0 to 6, 1 to 9, 2 to 18 and 3 to 19.
            if(lastKey == -7 && screenState == 7 && defense == 0) {
                if(screenState == 16) {
                    animationTick = 1;
                } else if(gameMode == 0) {
                    setState(6);
                } else if(gameMode == 1) {
                    setState(9);
                } else if(gameMode == 2) {
                    setState(18);
                } else if(gameMode == 3) {
                    setState(19);
                }
            }
            if(lastKey == -7 && screenState == 16 && defense == 0) {
                lastKey = 1000;
                setState(15);
            }
            // Weather stays within 0..2.
            if(defense == 0) {
                if((keyMask & 2) == 2) {
                    if(damage < 2) damage++; // 天气
                    defense = 1;
                }
                if((keyMask & 1) == 1) {
                    if(damage > 0) damage--;
                    defense = 1;
                }
            }
            break;

        case 8: // 选择角色
            drawFrame(g, 1, 1);
            g.setClip(48, 50, 32, 32);
            // The avatar sheet holds 32-pixel frames side by side, and the 32 by 32 clip shows
            // frame pageIndex.
            g.drawImage(avatarSheet, 48 - 32 * pageIndex, 50, 0);
            g.setClip(0, 0, screenWidth, screenHeight);
            drawText(g, CarsData.texts[13 + pageIndex], 130, 50, 0xffffff);
            g.drawImage(buttonImage, 144 + mapOffset - 30, 208, 0);
            g.setFont(Font.getFont(0, 0, 8));
            g.fillArc(14, 55, 26, 16, 0, 360);
            drawText(g, CarsData.texts[180 + pageIndex], 19, 54, 0);
            if(mapOffset == 0) {
                for(int i = 0; i < 4; i++) {
                    drawText(g, CarsData.texts[i + 176], 40, 135 + i * fontLineHeight, 0xc0c0c0);
                    g.setColor(0x404040);
                    g.fillRect(169, 140 + i * fontLineHeight, 50, 8);
                    g.setColor(0xf0f000);
                    // Filled width is half the stat inside a 50-pixel track; a stat of 96 fills
                    // 48.
                    g.fillRect(170, 140 + i * fontLineHeight, CarsData.statValues[pageIndex][i] >> 1, 6);
                }
            }
            for(int i = 0; i < 2; i++) {
                // Two description lines per character, starting at texts 188 + 2 * pageIndex.
                drawText(g, CarsData.texts[188 + (pageIndex << 1) + i], 100, 100 + i * 18 - 30, 0xffffff);
            }
            if((lastKey == -7 || lastKey == -6) && defense == 0) {
                if(gameMode == 0) {
                    setState(6);
                } else if(gameMode == 1) {
                    setState(9);
                } else if(gameMode == 2) {
                    setState(18);
                } else if(gameMode == 3) {
                    setState(19);
                }
            }
            drawSideMarkers(g, 130);
            if(defense == 0) {
                if((keyMask & 2) == 2) {
                    pageIndex++;
                    defense = 1;
                }
                if((keyMask & 1) == 1) {
                    pageIndex--;
                    defense = 1;
                }
            }
            // Masks to 0..7, so stepping left from 0 gives -1 & 7 = 7.
            pageIndex &= 7;
            break;

        case 9:
            drawFrame(g, 1, 1);
            g.drawImage(buttonImage, 174 + mapOffset - 40, 168, 0);
            keyState = drawMenuItems(g, keyState, 123, 4, screenWidth / 2 - 80, 30, 24);
            g.setFont(Font.getFont(0, 0, 8));
            drawSoftKeys(g, true, true);
            if(lastKey == -7 && defense == 0) {
                loadBackgroundImages();
                bounceStep = 0;
                setState(99);
            }
            if(defense == 0 && (lastKey == -5 || lastKey == -6)) {
                // The keyboard opens with the delete key selected.
                baseLine = 41;
                if(keyState == 0) {
                    setState(14);
                } else if(keyState == 1) {
                    setState(10);
                } else if(keyState == 2) {
                    setState(11);
                } else if(keyState == 3) {
                    setState(12);
                }
            }
            pageIndex &= 7;
            break;

        case 10:
        case 11:
            {
                drawFrame(g, 1, 1);
                Font font3 = g.getFont();
                int textCursor;
                if(screenState == 10) {
                    textCursor = nameLength;
                    drawText(g, String.valueOf(nameChars), 20, 190, 0xff0000);
                } else {
                    textCursor = altNameLength;
                    drawText(g, String.valueOf(altNameChars), 20, 190, 0xff0000);
                }
                // on-screen keyboard
                for(int i = 0; i < 10; i++) {
                    g.setColor(0);
                    g.fillRect(20 + i * 15, 50, 12, 17);
                    g.fillRect(20 + i * 15, 80, 12, 17);
                    g.fillRect(20 + i * 15, 110, 12, 17);
                    if(i < 6) {
                        g.fillRect(20 + i * 15, 140, 12, 17);
                    }
                    drawText(g, CarsData.keyLabels[i], 20 + i * 15, 50, 0xffffff);
                    drawText(g, CarsData.keyLabels[i + 10], 20 + i * 15, 80, 0xffffff);
                    drawText(g, CarsData.keyLabels[i + 20], 20 + i * 15, 110, 0xffffff);
                    drawText(g, CarsData.keyLabels[i + 30], 20 + i * 15, 140, 0xffffff);
                }
                drawText(g, "空格", 20, 160, 0xffffff);
                drawText(g, "删除", 20 + font3.stringWidth("删除") + 6, 160, 0xffffff);
                g.setColor(0xff0000);
                // baseLine indexes the keyboard. Values 0..35 are keys at row baseLine / 10 and
                // column baseLine % 10, 40 is space and 41 is delete; navigation never lands on
                // 36..39.
                if(baseLine == 40) {
                    g.drawRect(20, 159, font3.stringWidth("空格") + 2, 22);
                } else if(baseLine == 41) {
                    g.drawRect(20 + font3.stringWidth("空格") + 6, 159, font3.stringWidth("空格") + 2, 22);
                } else {
                    // Key 23, for example, is row 2, column 3, boxed at x 65, y 110.
                    g.drawRect(20 + (baseLine - (baseLine / 10) * 10) * 15, 20 + (baseLine / 10) * 30 + 30, 12, 17);
                }
                if(defense == 0) {
                    if(lastKey == -5 || lastKey == -6) {
                        defense = 1;
                        if(baseLine == 40) {
                            // Names hold at most 12 characters, so the buffers need at least 12
                            // cells. textCursor is both the caret and the length.
                            if(textCursor < 12) {
                                if(screenState == 10) nameChars[textCursor] = ' ';
                                else altNameChars[textCursor] = ' ';
                                textCursor++;
                            }
                        } else if(baseLine == 41) {
                            // Delete steps back first and then blanks that cell; at length 0 it
                            // blanks cell 0.
                            if(textCursor > 0) {
                                textCursor--;
                            }
                            if(screenState == 10) nameChars[textCursor] = ' ';
                            else altNameChars[textCursor] = ' ';
                        } else {
                            char[] chars = CarsData.keyLabels[baseLine].toCharArray();
                            if(textCursor < 12) {
                                if(screenState == 10) nameChars[textCursor] = chars[0];
                                else altNameChars[textCursor] = chars[0];
                            }
                            if(textCursor < 12) textCursor++;
                        }
                    }
                    // Right past 35 jumps to space, and left from space goes back to 35.
                    if((keyMask & 2) == 2) {
                        if(baseLine < 41) baseLine++;
                        if(baseLine == 36) baseLine = 40;
                        defense = 1;
                    }
                    if((keyMask & 1) == 1) {
                        if(baseLine > 0) baseLine--;
                        if(baseLine == 39) baseLine = 35;
                        defense = 1;
                    }
                    // Down adds a row, and anything past 35 lands on space. Up subtracts a row
                    // only from 10 upward, so space goes to 30 and delete to 31.
                    if((keyMask & 8) == 8) {
                        if(baseLine < 40) baseLine += 10;
                        if(baseLine > 35) baseLine = 40;
                        defense = 1;
                    }
                    if((keyMask & 4) == 4) {
                        if(baseLine >= 10) baseLine -= 10;
                        defense = 1;
                    }
                }
                // blinking caret
                if((currentTime & 511L) < 256L) {
                    Font font4 = g.getFont();
                    if(screenState == 10) {
                        drawText(g, "_", 20 + font4.stringWidth(String.valueOf(nameChars).substring(0, textCursor)), 190, 0xffff00);
                    } else {
                        drawText(g, "_", 20 + font4.stringWidth(String.valueOf(altNameChars).substring(0, textCursor)), 190, 0xffff00);
                    }
                }
                if(screenState == 10) nameLength = textCursor;
                else altNameLength = textCursor;
                if(lastKey == -7 && defense == 0) {
                    setState(9);
                }
                break;
            }

        case 12:
            drawFrame(g, 1, 1);
            if(mapOffset == 0) {
                g.setColor(0xffff00);
                g.drawRect(55, 38, 124, 41);
                g.drawRect(56, 39, 122, 39);
                for(int i = 1; i < 2; i++) {
                    drawCenteredText(g, CarsData.texts[188 + (index << 1) + 1], 46, 0xffffff);
                }
            }
            g.drawImage(buttonImage, 75 + (mapOffset << 1), 148, 0);
            if((lastKey == -7 || lastKey == -6) && defense == 0) {
                setState(9);
            }
            drawSideMarkers(g, 70);
            if(defense == 0) {
                if((keyMask & 2) == 2) {
                    // index keeps to 0..3 and 7. Right from 3 jumps to 7, and left from 7 drops to
                    // 3.
                    if(index < 7) index++;
                    if(index == 4) index = 7;
                    defense = 1;
                }
                if((keyMask & 1) == 1) {
                    if(index > 0) index--;
                    if(index == 6) index = 3;
                    defense = 1;
                }
            }
            break;

        case 14:
            drawFrame(g, 1, 1);
            talentCursor = drawMenuItems(g, talentCursor, 172, 4, screenWidth / 2, screenHeight / 2 - 30, 24);
            if(lastKey != -5 && lastKey != -7 && lastKey != -6 || defense != 0) {
                break;
            }
            // Modes other than 0 and 2 go on to skill allocation on confirm, or back to 9. Modes 0
            // and 2 return to 6 or 18 on any of the three keys.
            if(gameMode != 0 && gameMode != 2) {
                if(lastKey != -5 && lastKey != -6) {
                    setState(9);
                    break;
                }
                skillIndex = 0;
                setState(15);
                break;
            }
            if(gameMode == 0) {
                setState(6);
                break;
            }
            setState(18);
            break;

        case 15:
            {
                int l = skillIndex;

                drawFrame(g, 0, 1);
                if(ammo2 == 0)
                    drawText(g, "继续", 8, 300, 0xffffff);
                drawText(g, "总技能", 10, 42, 0xffffff);
                drawText(g, "" + extraSteps, 146, 42, 0xffffff);
                drawText(g, "可分配技能", 10, 60, 0xffffff);
                drawText(g, "" + ammo2, 146, 60, 0xffffff);
                skillCursor = drawMenuItems(g, skillCursor, 128, 4, 20, 90, 18);
                g.setFont(Font.getFont(0, 0, 8));
                for(int i = 0; i < 4; i++) {
                    g.setColor(0xffff00);
                    // Each bar is leftCounts pixels long inside a 50-pixel track.
                    g.fillRect(106, 90 + i * 18, leftCounts[i], 12);
                    g.setColor(0);
                    g.fillRect(106 + leftCounts[i], 90 + i * 18, 50 - leftCounts[i], 12);
                    g.setColor(0xff0000);
                    g.drawRect(105, 89 + i * 18, 51, 14);
                    drawText(g, "" + leftCounts[i], 160, 90 + i * 18, 0xffffff);
                }
                if(lastKey == -7 && defense == 0) {
                    setState(14);
                }
                // Starting needs every point placed. The weather is then taken from directionTable
                // by the low two bits of seedCounter.
                if(lastKey == -6 && defense == 0 && ammo2 == 0) {
                    bonusStage = 8;
                    damage = directionTable[seedCounter & 3]; // 天气
                    setState(16);
                }
                if(defense == 0) {
                    // Points move one at a time between the pool ammo2 and the selected skill, so
                    // their sum never changes and neither side goes below 0.
                    if((keyMask & 2) == 2 && ammo2 > 0) {
                        leftCounts[skillCursor]++;
                        ammo2--;
                        defense = 1;
                    }
                    if((keyMask & 1) == 1) {
                        if(leftCounts[skillCursor] > 0) {
                            leftCounts[skillCursor]--;
                            ammo2++;
                        }
                        defense = 1;
                    }
                }
                drawSideMarkers(g, 90);
                for(int i = 0; i < 4; i++) {
                    displayValues[i] = leftCounts[i];
                }
                break;
            }

        case 17:
            drawFrame(g, 1, 1);
            confirmCursor = drawMenuItems(g, confirmCursor, 120, 3, 8, 80, 24);
            // With musicState 1, the cursor cannot rest on item 1 and is pushed to 2.
            if(confirmCursor == 1 && musicState == 1) confirmCursor = 2;
            g.drawImage(carIcons[carIndex], 2, 40, 0);
            drawLevelInfo(g);
            if((lastKey == -5 || lastKey == -6) && defense == 0) {
                // Item 1 clears musicState and bestTime before the level starts.
                if(confirmCursor == 1) {
                    musicState = 0;
                    bestTime = 0L;
                }
                initLevel(g);
            }
            if(lastKey == -7 && defense == 0) {
                setState(16);
            }
            break;

        case 21:
            drawFrame(g, 1, 1);
            killCount = drawMenuItems(g, killCount, 46, 2, 20, 56, 24);
            if(defense == 0 && (lastKey == -5 || lastKey == -6)) {
                if(killCount == 0) {
                    setState(23);
                } else {
                    setState(22);
                }
            }
            if(lastKey == -7 && defense == 0) {
                loadMenuImages();
                setState(5);
            }
            break;

        case 22:
            {
                drawFrame(g, 1, 0);
                drawBackground(g, screenWidth, screenHeight);
                for(int i = 0; i < 8; i++) {
                    drawCenteredText(g, CarsData.texts[i + 30], 40 + i * 19, 0xffffff);
                }
                Font localFont5 = g.getFont();
                drawText(g, "返回", screenWidth - localFont5.stringWidth("返回") - 4, 300, 0xffffff);
                if(defense == 0 && lastKey == -7) {
                    defense = 1;
                    loadMenuImages();
                    setState(5);
                }
                break;
            }

        case 23:
            drawFrame(g, 1, 1);
            coinCount = drawMenuItems(g, coinCount, 49, 4, 20, 56, 24);
            // selectedEntry is the cursor plus one, so it is 1-based.
            selectedEntry = coinCount + 1;
            if(lastKey != -7 && lastKey != -6 || defense != 0) {
                break;
            }
            setState(21);
            break;

        case 30:
            drawFrame(g, 1, 1);
            carFrame = drawMenuItems(g, carFrame, 7, 3, 20, 120, 24);
            if(labelOffsets[2] == 0) {
                g.setColor(0xffff00);
                g.drawRect(100, 150, 110, 60);
                g.drawString("剩余金钱：" + bonusPoints, 80, 235, 0);
                g.drawString("价格：" + itemPrices[carFrame], 80, 235 - menuFont.getHeight(), 0);
                g.drawString("还可买：" + (3 - (ammo[0] + ammo[1] + ammo[2])) + "个", 80, 235 + menuFont.getHeight(), 0);
                g.setColor(0xc0c0c0);
                // The 24 by 24 clip at x 116 shows one 24-pixel icon of the strip drawn at 116 -
                // 24 * carFrame; carFrame 2 draws the strip at 68.
                g.setClip(116, 120, 24, 24);
                switch(carFrame) {
                    case 0:
                        g.drawImage(bannerImage, 136 - carFrame * 24 - 20, 120, 0);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.drawString("短时间内增", 100, 155, 0);
                        g.drawString("加你的速度", 100, 185, 0);
                        break;
                    case 1:
                        g.drawImage(bannerImage, 136 - carFrame * 24 - 20, 120, 0);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.drawString("短时间减少", 100, 155, 0);
                        g.drawString("对手的速度", 100, 185, 0);
                         break;
                    case 2:
                        g.drawImage(bannerImage, 136 - carFrame * 24 - 20, 120, 0);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.drawString("短时间内让", 100, 155, 0);
                        g.drawString("对手暂停", 100, 185, 0);
                        break;
                    default:
                        break;
                }
            }
            // At most three items in total across all kinds. A purchase needs enough bonusPoints,
            // and the key is locked even when nothing is bought.
            if(defense == 0 && (lastKey == -6 || lastKey == -5) && (ammo[0] + ammo[1] + ammo[2]) < 3) {
                switch(carFrame) {
                    case 0:
                        if(bonusPoints >= itemPrices[0]) {
                            ammo[0]++;
                            bonusPoints -= itemPrices[0];
                        }
                        break;
                    case 1:
                        if(bonusPoints >= itemPrices[1]) {
                            ammo[1]++;
                            bonusPoints -= itemPrices[1];
                        }
                        break;
                    case 2:
                        if(bonusPoints >= itemPrices[2]) {
                            ammo[2]++;
                            bonusPoints -= itemPrices[2];
                        }
                        break;
                    default:
                        break;
                }
                defense = 1;
            }
            if(lastKey == -7 && defense == 0) {
                if(gameMode == 0) {
                    setState(6);
                    break;
                }
                if(gameMode == 1) {
                    setState(9);
                    break;
                }
                if(gameMode == 2) {
                    setState(18);
                    break;
                }
                if(gameMode == 3) {
                    setState(19);
                }
            }
            break;

        case 88:
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // -1 gives white, since setColor uses only the low 24 bits.
            g.setColor(-1);
            g.drawString("是否返回主菜单?", screenWidth / 2, screenHeight / 2 - 20, Graphics.HCENTER | Graphics.TOP);
            g.drawString("是", 5, screenHeight - 5, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("否", screenWidth - 5, screenHeight - 5, Graphics.RIGHT | Graphics.BOTTOM);
            // -6, -5 and the 20/21 codes confirm the return to the main menu, while -7 and the 22
            // codes go back to pause. lastKey is forced to 999 every frame on this screen.
            if(lastKey != -6 && lastKey != -5 && lastKey != -21 && lastKey != -20 && lastKey != 21 && lastKey != 20) {
                if(lastKey == -7 || lastKey == -22 || lastKey == 22) {
                    setState(121);
                }
            } else {
                loadMenuImages();
                setState(5);
            }
            lastKey = 999;
            break;

        case 98:
            try {
                if(soundBoxImage == null) soundBoxImage = Image.createImage("/SountKuang.png");
                if(soundSetImage == null) soundSetImage = Image.createImage("/Sountset.png");
            } catch(Exception e) {
                System.out.println("加载音乐图片错误");
            }
            drawPanel(g, backdrop, screenWidth, screenHeight, 0, 0, 14145501, screenWidth, screenHeight, true);
            // Tiles the box image across the width, right-anchored every width - 2 pixels so
            // neighbours overlap by 2. The two extra tiles cover the ends.
            for(int i = screenWidth / soundBoxImage.getWidth() + 2; i > 0; i--) {
                g.drawImage(soundBoxImage, i * (soundBoxImage.getWidth() - 2), backdrop.getHeight(), Graphics.RIGHT | Graphics.TOP);
            }
            g.drawImage(soundBoxImage, screenWidth - 1, backdrop.getHeight(), 0);
            g.drawImage(soundBoxImage, 0, backdrop.getHeight(), 0);
            g.setColor(0xa6a6a4);
            g.drawImage(soundSetImage, screenWidth >> 1, backdrop.getHeight(), Graphics.HCENTER | Graphics.TOP);
            if(cachedImage == null) {
                try {
                    cachedImage = Image.createImage("/music.png");
                } catch(IOException ioexception) {
                    ioexception.printStackTrace();
                }
            } else {
                g.drawImage(cachedImage, 0, 0, 0);
            }
            if(centerIcon == null) {
                try {
                    centerIcon = Image.createImage("/icond.png");
                } catch(IOException ioexception) {
                    ioexception.printStackTrace();
                }
            } else {
                g.drawImage(centerIcon, getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
            }
            g.setColor(0x00ff00);
            // One bar per 10 volume, 9 pixels apart. Each is 4 pixels taller than the last, and
            // all share the bottom edge at center + 18; volume 100 draws 10 bars, the last 40
            // high.
            for(int i = 0; i < GameResources.volume / 10; i++) g.fillRect(93 + i * 9, (getHeight() >> 1) + 14 - (i << 2), 6, (i + 1) << 2);
            g.setColor(255, 255, 255);
            if(defense == 0 && (lastKey == 53 || lastKey == -5 || lastKey == -6)) {
                // exiting means the screen was opened from pause, so confirm returns there. The
                // early return leaves lastKey at 1000, so the lock stays set.
                if (exiting) {
                    exiting = false;
                    lastKey = 1000;
                    setState(121);
                    return;
                }
                if(cachedImage != null) {
                    cachedImage = null;
                    System.gc();
                }
                loadMenuImages();
                setState(5);
            } else if(defense == 0 && (lastKey == -3 || lastKey == 52)) {
                lastKey = 1000;
                // Volume moves in steps of 10 within 0..100. exiting picks the "star" track over
                // "bg".
                if(GameResources.volume > 0) {
                    GameResources.volume -= 10;
                    if (exiting) audio.playMidi("star");
                    else audio.playMidi("bg");
                } else {
                    GameResources.volume = 0;
                    audio.stopMidi();
                    debugMode = false;
                }

            } else if(defense == 0 && (lastKey == -4 || lastKey == 54)) {
                lastKey = 1000;
                debugMode = true;
                if(GameResources.volume < 100) {
                    GameResources.volume += 10;
                } else {
                    GameResources.volume = 100;
                }
                if (exiting) audio.playMidi("star");
                else audio.playMidi("bg");
            }
            // Music is re-applied every frame from debugMode and exiting.
            if(debugMode) {
                if (exiting) audio.playMidi("star");
                else audio.playMidi("bg");
            } else audio.stopMidi();
            drawSoftKeys(g, true, false);
            break;

        case 99:
            drawPanel(g, backdrop, screenWidth, screenHeight, 0, 0, 14145501, screenWidth, screenHeight, true);
            for(int i = 0; i < modeButtons.length; i++) {
                if(i == menuIndex2) {
                    g.drawImage(modeButtons[menuIndex2], 5, 20 + menuIndex2 * (modeButtons[menuIndex2].getHeight() + 15) + menuOffset, 0);
                } else {
                    g.drawImage(modeButtons[i], 5, 20 + i * (modeButtons[i].getHeight() + 15), 0);
                }
            }
            drawPanel(g, modePanel, screenWidth - (modeButtons[0].getWidth() << 1) + 30, screenHeight - 30, modeButtons[0].getWidth() + 10, 10, 14145501, screenWidth, screenHeight, false);
            g.drawImage(modeFrame, modeButtons[0].getWidth() + 20, 20, 0);
            g.drawImage(modePreviews[menuIndex2], modeButtons[0].getWidth() + 16, 50 + modeFrame.getHeight(), 0);
            // The title strip holds four stacked titles, and the clip shows the quarter for
            // menuIndex2.
            g.setClip(modeButtons[0].getWidth() + 20 + (modeFrame.getWidth() - modeTitleStrip.getWidth() >> 1),
                    modeFrame.getHeight() - modeTitleStrip.getHeight() / 4 + 5, modeFrame.getWidth(), modeTitleStrip.getHeight() / 4);
            g.drawImage(modeTitleStrip, modeButtons[0].getWidth() + 20 + (modeFrame.getWidth() - modeTitleStrip.getWidth() >> 1),
                    modeFrame.getHeight() - modeTitleStrip.getHeight() / 4 + 5 - menuIndex2 * (modeTitleStrip.getHeight() / 4), 0);
            bounceStep++;
            // short bounce of the selected button after a move
            if(bounceStep < 7) {
                if(bounceStep % (6 * bounceSpeed) == 0 * bounceSpeed) {
                    menuOffset -= 5;
                } else if(bounceStep % (6 * bounceSpeed) == 1 * bounceSpeed) {
                    menuOffset += 3;
                } else if(bounceStep % (6 * bounceSpeed) == 2 * bounceSpeed) {
                    menuOffset += 2;
                } else if(bounceStep % (6 * bounceSpeed) == 3 * bounceSpeed) {
                    menuOffset -= 2;
                } else if(bounceStep % (6 * bounceSpeed) == 4 * bounceSpeed) {
                    menuOffset -= 2;
                } else if(bounceStep % (6 * bounceSpeed) == 5 * bounceSpeed) {
                    menuOffset += 4;
                }
            }
            // 50 and 56 are Canvas.KEY_NUM2 and KEY_NUM8; menuIndex2 wraps within 0..3.
            if(defense == 0 && (lastKey == 50 || lastKey == -1)) {
                menuIndex2--;
                bounceStep = 0;
                menuOffset = 0;
                lastKey = 999;
            } else if(defense == 0 && (lastKey == 56 || lastKey == -2)) {
                bounceStep = 0;
                menuOffset = 0;
                menuIndex2++;
                lastKey = 999;
            }
            menuIndex2 = menuIndex2 < 0 ? 3 : menuIndex2;
            menuIndex2 = menuIndex2 > 3 ? 0 : menuIndex2;
            if(defense == 0 && (lastKey == 53 || lastKey == -5 || lastKey == -6)) {
                // Background images are released before the mode's screen opens, and "star" starts
                // only if music is on.
                releaseBackgroundImages();
                if(debugMode) {
                    audio.stopMidi();
                    audio.playMidi("star");
                } else {
                    audio.stopMidi();
                }
                switch(menuIndex2) {
                    case 0:
                        setState(6);
                        break;
                    case 1:
                        setState(9);
                        musicState = 0;
                        resetState();
                        break;
                    case 2:
                        setState(18);
                        break;
                    case 3:
                        setState(19);
                        break;
                    default:
                        break;
                }
            } else if(defense == 0 && lastKey == -7) {
                loadMenuImages();
                setState(5);
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            drawSoftKeys(g, true, true);
            blinkFrames++;
            if(blinkFrames % 20 < 10) {
                drawUpArrow(g, arrowImages[0], 22, 65 * menuIndex2 + 5, 0);
                drawDownArrow(g, arrowImages[0], 22, 65 * menuIndex2 + 5 + 70, 0);
            } else {
                drawUpArrow(g, arrowImages[1], 22, 65 * menuIndex2 + 5, 0);
                drawDownArrow(g, arrowImages[1], 22, 65 * menuIndex2 + 5 + 70, 0);
            }
            // blinkFrames also rises above, so it moves by 2 per frame here and the arrows swap
            // every 5 frames.
            blinkFrames++;
            break;

        case 100:
            drawTextPage(g, null, screenWidth, screenHeight, labels, savedSetting, 1, true);
            if(defense == 0 && (lastKey == 53 || lastKey == -5 || lastKey == -6)) {
                // One confirm is enough. savedSetting reaching 1 closes the page and enters the
                // mode in menuIndex2, as the mode menu does.
                savedSetting++;
                advanceTextPage();
            } else if(defense == 0 && lastKey == -7) {
                // Back here ends the application.
                MotoMIDlet.instance.notifyDestroyed();
            }
            if(defense == 0 && (lastKey == 50 || lastKey == -1)) {
                score -= 4;
            } else if(defense == 0 && (lastKey == 56 || lastKey == -2)) {
                score += 4;
            }
            if(savedSetting >= 1) {
                closeTextPage();
                switch(menuIndex2) {
                    case 0:
                        setState(6);
                        break;
                    case 1:
                        setState(9);
                        musicState = 0;
                        resetState();
                        break;
                    case 2:
                        setState(18);
                        break;
                    case 3:
                        setState(19);
                        break;
                    default:
                        break;
                }
            }
            break;

        case 101:
            drawPanel(g, backdrop, screenWidth, screenHeight, 0, 0, 14145501, screenWidth, screenHeight, true);
            if(cachedImage == null) {
                try {
                    cachedImage = Image.createImage("/music.png");
                } catch(IOException ioexception) {
                    ioexception.printStackTrace();
                }
            } else {
                g.drawImage(cachedImage, 0, 0, 0);
            }
            for(int i = 0; i < labels.length; i++) {
                drawOutlinedString(g, labels[i], screenWidth >> 1, 10 + i * Font.getFont(64, 0, 8).getHeight(), 17, 0, 0xffffff);
            }
            drawSoftKeys(g, false, true);
            if(defense == 0 && lastKey == -7) {
                if(cachedImage != null) {
                    cachedImage = null;
                    System.gc();
                }
                loadMenuImages();
                setState(5);
            }
            break;

        case 102:
            drawAboutScreen(g);
            if(lastKey != 53 && lastKey != -5 && lastKey != -6) {
                if(lastKey == -7) {
                    lastKey = 1000;
                    setState(5);
                }
                break;
            }
            lastKey = 1000;
            setState(123);
            break;

        case 121:
            {
                audio.stopMidi();
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(255, 255, 255);
                g.drawString("确定", 0, screenHeight - menuFont.getHeight(), 0);
                g.drawString("返回", screenWidth, screenHeight - menuFont.getHeight(), Graphics.RIGHT | Graphics.TOP);
                // Centers n lines with 5-pixel gaps; - binds tighter than >>. Four items in a
                // 16-pixel font take 79 pixels, so top = (320 - 79) >> 1 = 120.
                int top = screenHeight - menuFont.getHeight() * pauseItems.length - 5 * (pauseItems.length - 1) >> 1;
                for(int i = 0; i < pauseItems.length; i++) {
                    if(pauseCursor == i) {
                        g.setColor(255, 0, 0);
                    } else {
                        g.setColor(255, 255, 255);
                    }
                    g.drawString(pauseItems[i], screenWidth / 2, top + (5 + menuFont.getHeight()) * i, Graphics.HCENTER | Graphics.TOP);
                }
                if(lastKey == -1) {
                    lastKey = 1000;
                    // Up and down wrap the cursor through pauseItems.
                    pauseCursor = --pauseCursor < 0 ? (byte) (pauseItems.length - 1) : pauseCursor;
                    break;
                }
                if(lastKey == -2) {
                    lastKey = 1000;
                    pauseCursor = ++pauseCursor > (byte) (pauseItems.length - 1) ? (byte) 0 : pauseCursor;
                    break;
                }
                if(lastKey != -6 && lastKey != -5) {
                    // Back resumes without the startTime shift that item 0 applies.
                    if(lastKey == -7) {
                        if(debugMode) {
                            audio.playMidi("star");
                        }
                        lastKey = 1000;
                        setState(3);
                    }
                    break;
                }
                if(debugMode) {
                    audio.playMidi("star");
                }
                lastKey = 1000;
                // Item 1 opens help, which returns here because pauseCursor is 1. Item 2 opens
                // sound settings with exiting set, so they return here and keep "star".
                switch(pauseCursor) {
                    case 0:
                        // Moves the start forward by the time spent paused, so the race clock
                        // resumes where it stopped. For example, pausing at 10,000 ms elapsed and
                        // resuming at 14,000 ms adds 4,000 to startTime, and elapsed reads 10,000
                        // again.
                        startTime += currentTime - lastTime2;
                        phase2 = 0;
                        setState(3);
                        break;
                    case 1:
                        setState(2);
                        break;
                    case 2:
                        exiting = true;
                        setState(98);
                        break;
                    case 3:
                        setState(88);
                        break;
                    default:
                        break;
                }
                break;
            }

        case 122:
            drawLinkScreen(g);
            // Confirm asks the platform to open the link and then ends the application; back
            // returns to the main menu.
            if(lastKey == -6) {
                lastKey = 1000;
                exitRequested = true;
                try {
                    MotoMIDlet.instance.platformRequest("http://portal.example/gamecms/go/jpgd");
                } catch(ConnectionNotFoundException e) {
                    e.printStackTrace();
                }
                MotoMIDlet.instance.notifyDestroyed();
                break;
            }
            if(lastKey == -7) {
                lastKey = 1000;
                setState(5);
            }
            break;

        case 123:
            drawExitPrompt(g);
            if(lastKey == -6) {
                lastKey = 1000;
                // Confirm sets aboutShown; back ends the application.
                aboutShown = true;
                break;
            }
            if(lastKey == -7) {
                lastKey = 1000;
                MotoMIDlet.instance.notifyDestroyed();
            }
            break;

        case 124:
            audio.stopMidi();
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(255, 255, 255);
            g.drawString("游戏暂停", screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
            g.drawString("返回", screenWidth, screenHeight - menuFont.getHeight(), Graphics.RIGHT | Graphics.TOP);
            if(lastKey == -7) {
                lastKey = 1000;
                // Music resumes unless the return target is the main menu. Returning to the race
                // also hides the paused span from the clock.
                if(resumeState != 5 && debugMode) {
                    if(exiting) {
                        audio.playMidi("star");
                    } else {
                        audio.playMidi("bg");
                    }
                }
                if(resumeState == 3 && phase2 != 1) {
                    startTime += currentTime - lastTime2;
                    phase2 = 0;
                }
                setState(resumeState);
            }
            break;

        default:
            break;
        }
        // key lock is released once no key is held
        if(lastKey == 0) {
            defense = 0;
        }
    }

}
