/*
 * Runs a racing game on a MIDP Canvas. runFrame is called repeatedly from outside; it repaints and
 * sleeps 50 ms, and paint hands each frame to drawScreen, which both draws and advances the screen
 * that screenState selects. keyPressed and keyReleased only record lastKeyCode and the direction
 * bits of keyMask, and each screen reads those in its own case, with keyLock making one press act
 * once. A race frame chains advanceTrack, updateHill, updateActors, drawTrack, drawTrackObjects,
 * updatePhysics and paintRace, which share 30-entry slot arrays (slots 0 to 7 are racers, 8 to 29
 * track objects) and per-row road tables of 110 rows. showNotify must run once before anything is
 * drawn, because it fills the trig tables and sets initialized, and elapsedTime acts as a clock
 * that the pause paths stop by moving startTime forward.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Game canvas. It holds all game state and runs every screen from drawScreen: the screen state
 * machine, the lookup tables built on first show, the intro animation run from runFrame, and the
 * drawing helpers for prompts and soft keys. screenState 124 is the paused state, and resumeState
 * keeps the state to return to. Layout numbers assume the 240 by 320 size set below.
 */
public final class RaceState extends Canvas {
    /**
     * screenWidth and screenHeight are static so the constructor's field setup can read them. The
     * static initializer sets 240 and 320 before any instance exists, and much of the layout code
     * hard-codes those same numbers next to them.
     */
    private static int screenWidth;
    private static int screenHeight;
    private Image leftSoftKeyImage;
    private Image backImage;
    /**
     * Persisted flag, stored as the boolean that follows agreementAcceptCount in the "MTK" record.
     * loadRecord restores it early in the constructor.
     */
    private static boolean enabled;
    /**
     * Holds the output of wrapText for the text pages. The main menu fills it just before
     * switching to state 101 or 102, and state 101 draws every entry.
     */
    private static String[] wrappedLines;
    /**
     * Persisted byte. State 100 raises it and saves on each confirm, and once it is 1 or more that
     * page hands over to the selected mode. drawDialog also prints it as the page number in front
     * of "/1".
     */
    private static byte agreementAcceptCount;
    private static String aboutText;
    private static String agreementText;
    /**
     * Advanced by each drawDialog call. Its value modulo 60 picks one of three header images, and
     * each image stays up for 20 calls.
     */
    private int frameCounter;
    /**
     * Top y of the first dialog line. The up and down keys in state 100 shift it by 4 pixels,
     * which scrolls the text inside the clip that drawDialog sets.
     */
    private int dialogTextY;
    private Image activateImage;
    private Image cancelImage;
    private Image[] loadedImages;
    /**
     * Opened and closed within each loadRecord or saveRecord call. recordId carries the id that
     * loadRecord found over to the setRecord branch of saveRecord.
     */
    private RecordStore recordStore;
    private int recordId;
    /**
     * Written by wrapText. Every outer pass emits exactly one line, so the final count equals the
     * length of the array it returns.
     */
    private static int counter;
    /**
     * Must be 0 for the left soft key to toggle the race pause. The running race resets it every
     * frame, keyPressed moves it within 0..2 with up and down while the pause menu shows, and
     * declining the quit confirmation sets it to 2.
     */
    private byte gameMode;
    /**
     * Recomputed at the top of every drawScreen as the current time minus startTime. Race timers
     * store values of it and compare differences, so only its changes matter.
     */
    private long elapsedTime;
    /**
     * Never read from the clock; every resume only adds the length of the pause to it. elapsedTime
     * therefore behaves as a clock that skips the paused spans.
     */
    private long startTime;
    /**
     * elapsedTime captured when a pause begins. Each resume path adds elapsedTime - pauseTime to
     * startTime, which removes the paused span from all race timers.
     */
    private long pauseTime;
    /**
     * 1 while the in-race pause menu is open, 0 otherwise. paintRace flips it with the left soft
     * key, and state 3 skips the whole race update while it is 1.
     */
    private int pauseMenuOpen;
    /**
     * Set by the pause toggle and cleared on a frame with no key down, so one press flips the
     * pause only once.
     */
    private int pauseKeyLatch;
    private int pausePanelSlide;
    private int pausePanelCursor;
    private int pauseConfirmMode;
    private int yesNoCursor;
    private long lapStartTime;
    private long bestLapTime;
    private long qualifyingEndTime;
    private long scoreModeEndTime;
    private int[] weatherChoices;
    private int baseY;
    private int heightTableOffset;
    private int hillPhase;
    private int hillRowOffset;
    private int hillOffset;
    private int hillSize;
    private int playerPlace;
    private int gridPlace;
    private int previousPlace;
    private int firstEventSlot;
    int raceMode;
    /**
     * The track indexes 9-entry per-track tables (signIndex, heightShift) and 8-entry blocks of
     * blockColors, so it must stay 0..8.
     */
    int trackIndex;
    private int riderIndex;
    private int idleAnimFrame;
    private int wobbleAnimFrame;
    private int offTrack;
    private int weather;
    int lapCount;
    private long raceEndTime;
    private int standingsShown;
    private int difficulty;
    private int modeMenuCursor;
    private int optionsMenuCursor;
    private int lapMenuCursor;
    private int careerMenuCursor;
    private int frameState;
    private int skillCursor;
    int totalSkillPoints;
    int freeSkillPoints;
    int[] skillLevels;
    int[] riderStats;
    int championshipRound;
    int championshipRank;
    int sessionIndex;
    private int qualifyingDone;
    int[] championshipPoints;
    private int[] standingsOrder;
    private int overtakePopupDelay;
    private int wheeliePose;
    private int wheelieStep;
    private int stoppiePose;
    private int stoppieStep;
    private int victoryAnimStep;
    private int[] trackScores;
    private int[] targetTimes;
    /** Player name, 12 chars, space padded */
    char[] nameChars;
    char[] teamNameChars;
    int bikeIndex;
    private int savePromptShown;
    private int keyboardCursor;
    private int nameLength;
    private int teamNameLength;
    private int[] trackUnavailable;
    private int[] objectX;
    private int[] objectY;
    private int[] objectAge;
    private int[] objectAngles;
    private int[] segmentPatterns;
    private int[] curveEvents;
    private int[] polyX;
    private int[] polyY;
    private int[] slotTypes;
    private int[] bulletY;
    private int[] columnOffsets;
    private int[] drawOrder;
    private int[] layerOffsets;
    private int[] lapCounts;
    private int[] trackPositions;
    private int[] drawSortKeys;
    private int[] relativeDepths;
    private int[] lateralOffsets;
    private int[] popupActive;
    private int[] popupCategories;
    private int[] amounts;
    private int[] popupYOffsets;
    private int[] delays;
    private int[] bonusTotals;
    private int lastSpeed;
    private int[] mapPathX;
    private int[] mapPathY;
    private int mapPathLength;
    private int roadWidth;
    private int previousRoadWidth;
    private int targetRoadWidth;
    private int maxY;
    private int sideSpriteD;
    private int sideSpriteA;
    private int sideSpriteB;
    private int sideSpriteC;
    private int[][] roadLineXs;
    private int[] curveOffsets;
    private int[] labelOffsets;
    private int slideInOffset;
    private int[] drawFlags;
    private int[] baseOffset;
    private int[] heightTable;
    private int cameraShiftX;
    private int[][] skyColors;
    private int crashStep;
    private int crashDebrisOffset;
    private int[] depthToRow;
    private int segmentLength;
    private int horizonY;
    private int horizonRow;
    private int[] markerDistances;
    private int[] markerOffsets;
    private int[] racerMapPoints;
    private int[] racerMapProgress;
    private int startCountdown;
    private int rankHoldTimer;
    private int keyLock;
    private int[] stripeOffsets;
    private int drawHeight;
    private int[] rowDrawHeights;
    private int[] horizonOffsets;
    private int curveLimit;
    private int curvePos;
    private int curveEdgeNear;
    private int upcomingCurve;
    private int curveEdgeFar;
    private int playerTilt;
    private int segmentIndex;
    private int basePos;
    private int trackEventIndex;
    private int lookaheadEventIndex;
    private int[] rivalPieceOffsetsX;
    private int[] rivalPieceOffsetsY;
    private int steerHoldCount;
    private int curveAmount;
    private int curveActive;
    private long lastFpsTime;
    private int fpsCounter;
    private int[] racerSpeeds;
    Image[] curveEdgeImages;
    Image[] roofImages;
    Image avatarSheet;
    Image motorbikeImage;
    Image weatherIcons;
    Image rainImage;
    Image[] roadEdgeImages;
    public static GameResources audio;
    private Random random;
    Image[] horizonImages;
    Image sunImage;
    Image speedometerImage;
    Image directionIconStrip;
    Image treeImage;
    Image[] trackMapImages;
    Image[] bikeImages;
    Image[] rivalImages;
    Image itemIconStrip;
    Image[] speedUpImages;
    Image[] slowDownImages;
    Image[] attackImages;
    private static int screenState;
    private int loadStep;
    private int playerXOffset;
    private int displayedTilt;
    private int offRoadShake;
    private int[] bandAlphas;
    private int[] bandColors;
    private static int keyMask;
    /**
     * Last key pressed. 0 means no key. 999 and 1000 are written after a press is handled; no
     * screen acts on them, so the press is consumed.
     */
    private int lastKeyCode;
    private static int seedCounter;
    private short[] sinTable;
    private short[] cosTable;
    private boolean initialized;
    private int helpScroll;
    private int itemCursor;
    private int money;
    private int[] itemStock;
    private int[] itemPrices;
    private boolean[] itemEffectsActive;
    private int speedUpStep;
    private int slowDownStep;
    private int attackStep;
    private boolean bonusPending;
    private int[] itemEffectFrames;
    public static boolean musicEnabled;
    private Image gameLogo;
    private int splashBlinkTicks;
    private int loadingBarWidth;
    private Image backdrop;
    private Image[] titleBarImages;
    private Image headerImage;
    private Image[] menuItemImages;
    private Image[] menuNeighborImages;
    private Image[] menuArrowImages;
    private Image menuTitleStrip;
    private int menuItemY;
    private int bounceFrame;
    private int arrowBlinkTicks;
    private int bounceFramesPerStep;
    private int mainMenuIndex;
    private int prevMenuIndex;
    private int nextMenuIndex;
    private Image[] modeButtonImages;
    private Image[] modePreviewImages;
    private Image modePanelImage;
    private Image modeFrameImage;
    private Image modeTitleStrip;
    private int modeIndex;
    private int modeBounceOffset;
    private Image soundBoxImage;
    private Image soundSetImage;
    private Image pageBackground;
    private String[] menuItems;
    private boolean exiting;
    private boolean exitRequested;
    private boolean portalRequested;
    private int resumeState;
    private int splashAnimFrame;
    private int splashAnimDelay;
    private Image[] blockImages;
    private int introSpriteX;
    private int leftBlockY;
    private int rightBlockX;
    private int rightBlockY;
    private int introStage;
    private int swayStep;
    private int stageTicks;
    private int wipeFrame;
    private int wipeStripe;
    private Image[] hangingImages;
    private int hangingY;
    private Image introBackground;
    private Image[] introEndImages;
    private Image kartImage;
    private Image centerIcon;
    private int introPhase;
    private boolean introFinished;
    private Font menuFont;
    private Image moreGamesImage;
    private byte pauseScreenCursor;
    private int fontLineHeight;
    private int bgBaseX;
    private int bgBaseY;
    private int bgOtherX;
    private int bgOtherY;
    private boolean leftSoftKeyShown;
    private boolean rightSoftKeyShown;
    private int playerTopY;
    private int attackRise;
    private boolean attackFlashOn;

    /**
     * Draws one frame of a full-screen text dialog. width is the screen width, height is the
     * height, and text holds lines that are already wrapped. Each call also advances frameCounter,
     * which drives the header animation.
     */
    private void drawDialog(Graphics g, Image[] images, int width, int height, String[] text, int pages, int dialog, boolean infer) {
        ++frameCounter;
        g.setColor(3671);
        g.fillRect(0, 0, width, height);
        if (this.frameCounter % 60 >= 0 && this.frameCounter % 60 < 20) {
            // The image is centred on half the width, 5 px from the top.
            g.drawImage(images[0], width >> 1, 5, Graphics.HCENTER | Graphics.TOP);
        } else if (this.frameCounter % 60 >= 20 && this.frameCounter % 60 < 40) {
            g.drawImage(images[1], width >> 1, 5, Graphics.HCENTER | Graphics.TOP);
        } else {
            g.drawImage(images[2], width >> 1, 5, Graphics.HCENTER | Graphics.TOP);
        }
        g.setClip(0, images[0].getHeight() + 10, width, height - 30 - (images[0].getHeight() + 10));
        g.setColor(6399);
        for (int i = 0; i < text.length; i++) {
            // Line i starts i small-proportional-font heights below dialogTextY. The constructor
            // sets dialogTextY to screenHeight/2, which is 160 because the static initializer runs
            // first.
            g.drawString(text[i], width >> 1, dialogTextY + i * Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight(), Graphics.HCENTER | Graphics.TOP);
        }

        if (this.activateImage == null || this.cancelImage == null) {
            try {
                this.activateImage = Image.createImage("/jihuo.png");
                this.cancelImage = Image.createImage("/quxiao.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        g.setClip(0, 0, width, height);
        //绘制左软件和右软键位置
        g.drawImage(this.activateImage, 0, height - this.activateImage.getHeight(), 0);
        // The image's right edge sits on the screen width.
        g.drawImage(this.cancelImage, width, height - this.cancelImage.getHeight(), Graphics.RIGHT | Graphics.TOP);

        g.drawString(pages + "/1", width >> 1, height - 25, Graphics.HCENTER | Graphics.TOP);

    }

    private void clearCache() {
        this.loadedImages = null;
        System.gc();
    }

    /**
     * Writes agreementAcceptCount and the enabled flag to the "MTK" store. The layout is one byte
     * followed by one boolean, and loadRecord must read them back in the same order.
     */
    private void saveRecord() {
        final String rmsName = "MTK";
        try {
            RecordStore.deleteRecordStore(rmsName);
        } catch (RecordStoreException ex) {
            System.out.println("delete RMS " + rmsName + " failure");
        }
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            //Save new record data
            out.writeByte(agreementAcceptCount);
            System.out.println("write RMS = " + agreementAcceptCount);

            out.writeBoolean(enabled);
            System.out.println("write shiWan = " + enabled);

            this.recordStore = RecordStore.openRecordStore(rmsName, true);
            final byte[] recordData = bytes.toByteArray();
            if (this.recordStore.getNumRecords() == 0) {
                this.recordId = this.recordStore.addRecord(recordData, 0, recordData.length);
            } else {
                this.recordStore.setRecord(this.recordId, recordData, 0, recordData.length);
            }
            this.recordStore.closeRecordStore();
            out.close();
            bytes.close();
        } catch (Exception e) {
            try {
                this.recordStore.closeRecordStore();
            } catch (Exception ex2) {
            }
            System.out.println("DataSave() " + rmsName + "exception");
        }
    }

    /**
     * Restores agreementAcceptCount and the enabled flag from the "MTK" store. On first run the
     * store is empty, so a 4-byte placeholder record is added and both statics keep their default
     * values.
     */
    private void loadRecord() {
        final String rmsName = "MTK";
        final byte[] data = new byte[4];
        for (int i = 0; i < 4; ++i) {
            data[i] = 0;
        }
        try {
            this.recordStore = RecordStore.openRecordStore(rmsName, true);
            this.recordId = this.recordStore.getNextRecordID();
            if (this.recordId > 0) {
                --this.recordId;
            }
            if (this.recordStore.getNumRecords() == 0) {
                this.recordId = this.recordStore.addRecord(data, 0, data.length);
            } else {
                final byte[] record = this.recordStore.getRecord(this.recordId);
                final ByteArrayInputStream inputStream = new ByteArrayInputStream(record);
                final DataInputStream dataInput = new DataInputStream(inputStream);
                RaceState.agreementAcceptCount = dataInput.readByte();
                System.out.println("load RMS = " + agreementAcceptCount);
                RaceState.enabled = dataInput.readBoolean();
                System.out.println("load shiWan = " + enabled);
                dataInput.close();
                inputStream.close();
            }
            this.recordStore.closeRecordStore();
        } catch (Exception ex) {
            try {
                this.recordStore.closeRecordStore();
            } catch (Exception ex2) {
            }
            System.out.println(ex);
        }
    }

    /**
     * Splits text into lines, breaking at each '\n' and wherever the next character would
     * push a line past maxWidth pixels in font. A line always keeps at least one character, even
     * if that character alone is too wide. counter ends up holding the number of outer-loop
     * passes.
     */
    private static String[] wrapText(final String text, final int maxWidth, final Font font, final char ch) {
        RaceState.counter = 0;
        final Vector textLines = new Vector<>();
        int pos = 0;
        final int size = text.length();
        while (pos < size) {
            ++counter;
            if (text.charAt(pos) == '\n') {
                textLines.addElement("");
                ++pos;
            } else {
                int lineEnded = 0;
                int i = 1;
                while (pos + i < size) {
                    if (text.charAt(pos + i) == '\n') {
                        textLines.addElement(text.substring(pos, pos + i));
                        ++i;
                        pos += i;
                        lineEnded = 1;
                        break;
                    }
                    if (font.charsWidth(text.toCharArray(), pos, i + 1) > maxWidth) {
                        textLines.addElement(text.substring(pos, pos + i));
                        pos += i;
                        lineEnded = 1;
                        break;
                    }
                    ++i;
                }
                if (lineEnded == 0) {
                    textLines.addElement(text.substring(pos));
                    break;
                }
            }
        }
        final String[] result = new String[textLines.size()];
        for (int p = 0, s = textLines.size(); p < s; ++p) {
            result[p] = (String) textLines.elementAt(p);
        }
        return result;
    }

    private void loadMenuImages() {
        audio.stopMidi();
        try {
            this.backdrop = Image.createImage("/bj_w.png");

            this.titleBarImages = new Image[3];
            for (int i = 0; i < this.titleBarImages.length; i++) {
                this.titleBarImages[i] = Image.createImage("/xyk" + i + ".png");
            }
            //加载头部
            this.headerImage = Image.createImage("/biaotou1.png");
            // menuItemImages and menuNeighborImages are filled together, so entry i of each pairs
            // "Menu<i>.png" with "Menu<i>_2.png". Both arrays must keep the same length.
            this.menuItemImages = new Image[6];
            this.menuNeighborImages = new Image[6];
            for (int i = 0; i < this.menuItemImages.length; i++) {
                this.menuItemImages[i] = Image.createImage("/Menu" + i + ".png");
                this.menuNeighborImages[i] = Image.createImage("/Menu" + i + "_2.png");
            }

            this.menuArrowImages = new Image[2];
            for (int i = 0; i < this.menuArrowImages.length; i++) {
                this.menuArrowImages[i] = Image.createImage("/jt" + i + ".png");
            }
            //加载底部的文字
            this.menuTitleStrip = Image.createImage("/zi_cd.png");

            this.soundBoxImage = Image.createImage("/SountKuang.png");
            this.soundSetImage = Image.createImage("/Sountset.png");
            Image.createImage("/jiantou.png");
            Image.createImage("/kaiguan.png");
        } catch (Exception e) {}
    }

    private void loadBackgroundImages() {
        try {
            this.modePanelImage = Image.createImage("/bj_n.png");
            this.modeButtonImages = new Image[4];
            this.modePreviewImages = new Image[4];
            for (int i = 0; i < this.modeButtonImages.length; i++) {
                this.modeButtonImages[i] = Image.createImage("/Pattern" + i + ".png");
                this.modePreviewImages[i] = Image.createImage("/dt_" + i + ".png");

            }
            this.modeFrameImage = Image.createImage("/ms.png");
            this.modeTitleStrip = Image.createImage("/zi_ms.png");
        } catch (Exception ex) {}
    }

    private void releaseBackgroundImages() {
        this.soundSetImage = null;
        this.soundBoxImage = null;
        this.modePanelImage = null;
        this.modeButtonImages = null;
        this.modePreviewImages = null;
        this.modeFrameImage = null;
        this.modeTitleStrip = null;
        System.gc();
    }

    /**
     * backdrop and menuArrowImages are kept loaded. Only the images listed here are released.
     */
    private void releaseMenuImages() {
        this.titleBarImages = null;
        this.headerImage = null;
        this.menuItemImages = null;
        this.menuNeighborImages = null;
        this.menuTitleStrip = null;
        System.gc();
    }

    private static void drawTitleBar(final Image[] spr, final Graphics g, final int x, final int y, final int length) {
        for (int i = 0; i < length / spr[1].getWidth(); ++i) {
            g.drawImage(spr[1], 14 + i * spr[1].getWidth(), 10, 0);
        }
        g.drawImage(spr[0], 14, 10, 0);
        // The right cap ends at x = length + its own width.
        g.drawImage(spr[2], length + spr[2].getWidth(), 10, Graphics.RIGHT | Graphics.TOP);

        g.setClip(0, 0, 240, 320);
    }

    /**
     * Sets up the initial game state. It also loads the "MTK" record before switching to
     * full-screen mode, and replaces the shared audio object.
     */
    public RaceState() {
        // The static initializer has already set screenHeight to 320, so dialogTextY starts at 160.
        dialogTextY = RaceState.screenHeight / 2;
        weatherChoices = new int[]{0, 0, 1, 2};
        skillLevels = new int[]{0, 0, 0, 0};
        riderStats = new int[]{0, 0, 0, 0};
        championshipPoints = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
        standingsOrder = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
        polyX = new int[]{0, 50, 50, 0};
        polyY = new int[]{80, 80, 130, 130};
        horizonOffsets = new int[]{0, -120, 0};
        bandAlphas = new int[]{32768, 24576};
        bandColors = new int[]{255, 14737632};
        money = 100;
        itemStock = new int[]{0, 0, 0};
        itemPrices = new int[]{20, 20, 10};
        itemEffectsActive = new boolean[]{false, false, false};
        itemEffectFrames = new int[]{0, 0, 0};
        menuItemY = 20;
        bounceFramesPerStep = 1;
        prevMenuIndex = 4;
        nextMenuIndex = 1;
        menuItems = new String[]{"返回游戏", "游戏帮助", "游戏设置", "返回主菜单"};
        exiting = false;
        exitRequested = false;
        portalRequested = false;
        splashAnimFrame = 0;
        splashAnimDelay = 5;
        wipeFrame = 0;
        menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        pauseScreenCursor = 0;
        fontLineHeight = menuFont.getHeight();
        playerTopY = 0;
        attackRise = 0;
        attackFlashOn = false;
        agreementText = "星河互动为卡丁车狂飙族的软件著作权人。星河互动授权远景网络在中国大陆从事本游戏的商业运营。远景网络同时负责处理本游戏运营的相关客户服务及技术支持。\n\n运营商：远景网络集团简称：远景网络\n客服电话：000-00000000\n客服邮箱：service@operator.example";
        RaceState.aboutText = "";
        // agreementAcceptCount and the enabled flag must be loaded before anything reads them.
        this.loadRecord();
        this.setFullScreenMode(true);
        this.bonusPending = true;
        this.speedUpStep = 0;
        this.slowDownStep = 0;
        this.attackStep = 0;
        this.pauseMenuOpen = 0;
        this.pauseKeyLatch = 0;
        this.pausePanelSlide = 0;
        this.pausePanelCursor = 0;
        this.pauseConfirmMode = 0;
        this.yesNoCursor = 1;
        this.baseY = 132;
        this.heightTableOffset = 400;
        this.hillPhase = 150;
        this.hillRowOffset = 500;
        this.hillOffset = 500;
        this.hillSize = 0;
        this.playerPlace = 8;
        this.gridPlace = 8;
        this.previousPlace = 8;
        this.firstEventSlot = 8;
        this.raceMode = 0;
        this.trackIndex = 0;
        this.riderIndex = 0;
        this.idleAnimFrame = 0;
        this.wobbleAnimFrame = 0;
        this.offTrack = 0;
        this.weather = 0;
        this.itemCursor = 0;
        this.lapCount = 1;
        this.raceEndTime = 0L;
        this.standingsShown = 0;
        this.difficulty = 0;
        this.modeMenuCursor = 0;
        this.optionsMenuCursor = 0;
        this.lapMenuCursor = 0;
        this.careerMenuCursor = 0;
        this.frameState = 0;
        this.skillCursor = 0;
        this.totalSkillPoints = 18;
        this.freeSkillPoints = 18;
        this.championshipRound = 1;
        this.championshipRank = 0;
        this.sessionIndex = 0;
        this.qualifyingDone = 0;
        this.wheeliePose = 0;
        this.wheelieStep = 0;
        this.stoppiePose = 0;
        this.stoppieStep = 0;
        this.victoryAnimStep = 0;
        this.trackScores = new int[9];
        this.targetTimes = new int[9];
        this.nameChars = new char[12];
        this.teamNameChars = new char[12];
        this.bikeIndex = 0;
        this.savePromptShown = 0;
        this.keyboardCursor = 41;
        this.nameLength = 6;
        this.teamNameLength = 4;
        this.trackUnavailable = new int[9];
        this.objectX = new int[8];
        this.objectY = new int[8];
        this.objectAge = new int[8];
        this.objectAngles = new int[8];
        this.curveEdgeImages = new Image[12];
        this.roofImages = new Image[12];
        this.slotTypes = new int[30];
        this.bulletY = new int[30];
        this.columnOffsets = new int[30];
        this.drawOrder = new int[30];
        this.layerOffsets = new int[30];
        this.lapCounts = new int[30];
        this.racerSpeeds = new int[8];
        this.trackPositions = new int[30];
        this.drawSortKeys = new int[30];
        this.relativeDepths = new int[30];
        this.lateralOffsets = new int[30];
        this.popupActive = new int[6];
        this.popupCategories = new int[6];
        this.amounts = new int[6];
        this.popupYOffsets = new int[6];
        this.delays = new int[6];
        this.bonusTotals = new int[6];
        this.lastSpeed = 0;
        this.mapPathX = new int[1024];
        this.mapPathY = new int[1024];
        this.mapPathLength = 0;
        this.roadWidth = 310;
        this.previousRoadWidth = 0;
        this.targetRoadWidth = 310;
        this.maxY = 0;
        this.roadLineXs = new int[12][470];
        this.curveOffsets = new int[470];
        this.labelOffsets = new int[9];
        this.slideInOffset = 0;
        this.drawFlags = new int[110];
        this.baseOffset = new int[720];
        this.heightTable = new int[720];
        this.cameraShiftX = -80;
        this.skyColors = new int[8][13];
        this.crashStep = 0;
        this.crashDebrisOffset = 0;
        this.depthToRow = new int[1000];
        this.segmentLength = 0;
        this.horizonY = 0;
        this.horizonRow = 0;
        this.markerDistances = new int[4];
        this.markerOffsets = new int[4];
        this.racerMapPoints = new int[8];
        this.racerMapProgress = new int[8];
        this.startCountdown = 50;
        this.rankHoldTimer = 5;
        this.keyLock = 0;
        this.stripeOffsets = new int[32];
        this.rowDrawHeights = new int[120];
        this.curveLimit = 0;
        this.curvePos = 0;
        this.curveEdgeNear = 0;
        this.upcomingCurve = 0;
        this.curveEdgeFar = 0;
        this.playerTilt = 0;
        this.segmentIndex = 0;
        this.basePos = 0;
        this.trackEventIndex = 0;
        this.lookaheadEventIndex = 0;
        this.rivalPieceOffsetsX = new int[4];
        this.rivalPieceOffsetsY = new int[4];
        this.steerHoldCount = 0;
        this.curveAmount = 0;
        this.curveActive = 0;
        this.lastFpsTime = 0L;
        this.roadEdgeImages = new Image[10];

        RaceState.audio = new GameResources();
        this.random = new Random();

        this.horizonImages = new Image[9];
        this.trackMapImages = new Image[9];
        this.loadStep = 0;
        this.playerXOffset = 0;
        this.displayedTilt = 0;
        this.offRoadShake = 0;
        this.lastKeyCode = 0;

        sinTable = new short[360];
        cosTable = new short[360];
        this.initialized = false;
        this.bikeImages = new Image[32];
        this.rivalImages = new Image[12];
        this.speedUpImages = new Image[3];
        this.slowDownImages = new Image[3];
        this.attackImages = new Image[8];
        try {
            this.gameLogo = Image.createImage("/gamelogo.png");//加载游戏的Logo
            this.centerIcon = Image.createImage("/icond.png");
            this.pageBackground = Image.createImage("/music.png");

            this.leftSoftKeyImage = Image.createImage("/imgOK.png");/// 加载左软键图片
            this.backImage = Image.createImage("/imgBack.png");
        } catch (Exception ex) {}
        this.loadBlockImages();
        this.introPhase = 1;
        RaceState.screenState = -1;

        if (this.pageBackground != null) {
            this.pageBackground = null;
            System.gc();
        }
        this.introFinished = false;
    }




   protected final void showNotify() {
      if (this.exitRequested) {
         return;
      } else {
         if (screenState == 124) {
            return;
         } else {
            if (!this.initialized) {
               try {
                  this.nameChars = "PLAYER      ".toCharArray();
                  this.teamNameChars = "TEAM        ".toCharArray();

                  int i = 0;

                  // Expand the quarter-wave tables to a full circle
                  while (i < 90) {
                     // Each pass fills one degree in every quadrant: i, 90-i mirrored, then both
                     // negated. GameData.sinValues and cosValues need 91 entries (0..90), and
                     // sinTable and cosTable need 360.
                     this.sinTable[i] = GameData.sinValues[i];
                     this.sinTable[i + 90] = GameData.sinValues[90 - i];
                     this.sinTable[i + 180] = (short) (-GameData.sinValues[i]);
                     this.sinTable[i + 270] = (short) (-GameData.sinValues[90 - i]);
                     this.cosTable[i] = GameData.cosValues[i];
                     this.cosTable[i + 270] = GameData.cosValues[90 - i];
                     this.cosTable[i + 180] = (short) (-GameData.cosValues[i]);
                     this.cosTable[i + 90] = (short) (-GameData.cosValues[90 - i]);
                     ++i;
                  }

                  this.initTables();
                  audio.syncResults(0);
                  screenState = -1;
                  if (musicEnabled) {
                     audio.playMidi("bg");
                  }

                  this.initialized = true;
               } catch (Exception ex) {
                  return;
               }
            } else {
               // States 0 and 1 keep whatever audio is playing. Any other state restarts or stops
               // music based on musicEnabled, which the volume keys set and clear.
               if (screenState != 0 && screenState != 1) {
                  if (musicEnabled) {
                     if (this.exiting) {
                        audio.playMidi("star");
                     } else {
                        audio.playMidi("bg");
                     }
                  } else {
                     audio.stopMidi();
                  }
               }

               this.frameState = 1;
            }

            MotoMIDlet.shown = true;
            return;
         }
      }
   }

   protected final void hideNotify() {
      if (this.exitRequested) {
         return;
      } else if (screenState == 124) {
         return;
      } else {
         if (screenState == 3 || screenState == 121) {
            this.resumeState = screenState;
            if (musicEnabled) {
               audio.stopMidi();
            }

            // State 3 with pauseMenuOpen at 1 keeps its saved time; otherwise elapsedTime is stored
            // in pauseTime before pausing.
            if (screenState == 3 && this.pauseMenuOpen != 1) {
               this.pauseTime = this.elapsedTime;
            }

            screenState = 124;
            this.exiting = true;
         } else if (screenState != 121 && screenState != 124) {
            if (screenState != 6 && screenState != 14 && screenState != 7
               && screenState != 8 && screenState != 30) {
               if (screenState != 98) {
                  this.exiting = false;
               }
            } else {
               this.exiting = true;
            }

            this.resumeState = screenState;
            if (musicEnabled) {
               audio.stopMidi();
            }

            screenState = 124;
         }

      }
   }

   public final void clearImages() {
      MotoMIDlet.instance.notifyDestroyed();
      releaseImages(bikeImages);
      releaseImages(roadEdgeImages);
      releaseImages(curveEdgeImages);
      horizonImages = null;
      sunImage = null;
      speedometerImage = null;
   }

   private static void releaseImages(Image[] images) {
      for (int i = 0; i < images.length; ++i) {
         images[i] = null;
      }

      audio.stopMidi();
   }

   private void resetState() {
      this.trackIndex = 0;
      this.championshipRound = 1;
      this.totalSkillPoints = this.freeSkillPoints = 18;

      int i;
      for (i = 0; i < 8; ++i) {
         this.championshipPoints[i] = 0;
      }

      for (i = 0; i < 4; ++i) {
         this.skillLevels[i] = this.riderStats[i] = 0;
      }

      this.championshipRank = 0;
   }

   private void buildSkyColors(int startR, int startG, int startB, int midR, int midG,
   int midB, int endR, int endG, int endB) {
      int r = startR << 8;
      int g = startG << 8;
      int b = startB << 8;
      int endRFixed = endR << 8;
      int endGFixed = endG << 8;
      int endBFixed = endB << 8;
      int midRFixed = midR << 8;
      int midGFixed = midG << 8;
      int midBFixed = midB << 8;
      int stepR = (midRFixed - r) / 6;
      int stepG = (midGFixed - g) / 6;
      int stepB = (midBFixed - b) / 6;

      // 13 entries: six steps to the middle value, then six to the end value
      for (int i = 0; i < 13; ++i) {
         this.skyColors[0][i] = (r >> 8 << 16) + (g
         >> 8 << 8) + (b >> 8);
         r += stepR;
         g += stepG;
         b += stepB;
         if (i == 5) {
            stepR = (endRFixed - r) / 6;
            stepG = (endGFixed - g) / 6;
            stepB = (endBFixed - b) / 6;
         }
      }

   }

   private void initTables() {
      int spreadA = 0;
      int spreadB = 0;
      int spreadC = 0;
      int spreadD = 0;

      int i;
      for (i = 0; i < 110; ++i) {
         // The pairs of rows spread apart by 3.1 (rows 0/3, 6/7), 3.3 (rows 1/2) or about 4.4
         // (rows 8/9) per column. At i = 10, spreadA is 3100, so row 0 is 135 and row 3 is 215.
         // roadLineXs needs 10 rows of at least 110 entries.
         this.roadLineXs[0][i] = 166 - spreadA / 100;
         this.roadLineXs[3][i] = 184 + spreadA / 100;
         this.roadLineXs[1][i] = 158 - spreadB / 100;
         this.roadLineXs[2][i] = 182 + spreadB / 100;
         this.roadLineXs[4][i] = 170 - spreadC / 100;
         this.roadLineXs[5][i] = 174 - spreadD / 100;
         this.roadLineXs[6][i] = 166 - spreadA / 100;
         this.roadLineXs[7][i] = 184 + spreadA / 100;
         this.roadLineXs[8][i] = 158 - spreadA / 70;
         this.roadLineXs[9][i] = 192 + spreadA / 70;
         this.curveOffsets[i] = 0;
         spreadA += 310;
         spreadB += 330;
         spreadC += 80;
         spreadD += 75;
      }

      for (i = 0; i < 1000; ++i) {
         this.depthToRow[i] = 0;
      }

      int end = 233;

      // Track data is copied from index 233 onward, so 233 + trackData.length must not exceed the
      // 1000 entries of depthToRow. segmentLength ends up one past the last copied entry.
      for (int j = 0; j < GameData.trackData.length; ++j) {
         this.depthToRow[end] = GameData.trackData[j];
         ++end;
      }

      this.depthToRow[470] = 110;
      this.segmentLength = end;

      for (i = 0; i < 16; ++i) {
         // Multiplication binds tighter than the shift. With segmentLength 489 the spacing is 30,
         // so entry 2 is 60 << 4 = 960.
         this.stripeOffsets[i] = i * (this.segmentLength / 16) << 4;
      }

      for (int j = 0; j < 110; ++j) {
         this.drawFlags[j] = 0;
      }

      for (int j = 0; j < this.baseOffset.length; ++j) {
         this.baseOffset[j] = 0;
         this.heightTable[j] = 0;
      }

   }

   public final void runFrame() {
      if (this.portalRequested) {
         if (audio != null) {
            audio.stopMidi();
         }

         this.exitRequested = true;

         try {
            MotoMIDlet.instance
               .platformRequest("http://portal.games.example/go");
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         MotoMIDlet.instance.notifyDestroyed();
      }

      this.repaint();
      if (screenState == 6) {
         this.raceMode = 0;
      } else if (screenState == 9) {
         this.raceMode = 1;
      } else if (screenState == 18) {
         this.raceMode = 2;
      } else if (screenState == 19) {
         this.raceMode = 3;
      }

      ++seedCounter;

      try {
         Thread.sleep(50L);
      } catch (Exception ex) {
      }

      if (System.currentTimeMillis() - lastFpsTime >= 1000L) {
         lastFpsTime = System.currentTimeMillis();
         fpsCounter = 0;
      } else {
         ++fpsCounter;
      }

      // Intro animation, runs until it has finished
      while (!this.introFinished) {
         this.repaint();

         try {
            Thread.sleep(50L);
         } catch (Exception ex) {
         }

         switch (this.introPhase) {
            case 0:
               // introPhase 0 waits for key -6 to start the intro. Keys -3 and -4 lower or raise
               // the volume by 10 within 0..100, and reaching 0 stops the music and clears
               // musicEnabled.
               if (this.lastKeyCode == -6) {
                  this.loadBlockImages();
                  this.introPhase = 1;
                  screenState = -1;
                  if (this.pageBackground != null) {
                     this.pageBackground = null;
                     System.gc();
                  }
                  continue;
               }

               if (this.lastKeyCode == -3) {
                  if (GameResources.volume > 0) {
                     GameResources.volume -= 10;
                     audio.playMidi("bg");
                     continue;
                  }

                  GameResources.volume = 0;
                  audio.stopMidi();
                  musicEnabled = false;
                  continue;
               }

               if (this.lastKeyCode == -4) {
                  musicEnabled = true;
                  if (GameResources.volume < 100) {
                     GameResources.volume += 10;
                  } else {
                     GameResources.volume = 100;
                  }

                  audio.playMidi("bg");
               }
               continue;
            case 1:
               // introStage 0 has no case here. drawScene moves it to 1 once its wipe finishes.
               switch (this.introStage) {
                  case 1:
                     if (this.hangingY < screenHeight - (this.hangingImages[1].getHeight() >> 1)) {
                        this.hangingY += 200;
                        continue;
                     }

                     // swayStep walks through a fixed run of small offsets that jiggle the two
                     // block images. Step 8 ends the sequence and hands over to introStage 2.
                     boolean swayDone = false;
                     switch (this.swayStep) {
                        case 0:
                           this.leftBlockY += 3;
                           this.rightBlockY += 3;
                           this.swayStep = 1;
                           break;
                        case 1:
                           this.introSpriteX += 2;
                           this.leftBlockY -= 4;
                           this.rightBlockX += 2;
                           this.rightBlockY -= 4;
                           this.swayStep = 2;
                           break;
                        case 2:
                           this.introSpriteX -= 4;
                           this.leftBlockY += 1;
                           this.rightBlockX -= 4;
                           this.rightBlockY += 1;
                           this.swayStep = 3;
                           break;
                        case 3:
                           this.introSpriteX += 4;
                           this.leftBlockY += 2;
                           this.rightBlockX += 4;
                           this.rightBlockY += 2;
                           this.swayStep = 4;
                           break;
                        case 4:
                           this.introSpriteX -= 4;
                           this.leftBlockY -= 3;
                           this.rightBlockX -= 4;
                           this.rightBlockY -= 3;
                           this.swayStep = 5;
                           break;
                        case 5:
                           this.introSpriteX += 2;
                           this.leftBlockY += 1;
                           this.rightBlockX += 2;
                           this.rightBlockY += 1;
                           this.swayStep = 6;
                           break;
                        case 6:
                           this.introSpriteX += 4;
                           this.leftBlockY += 4;
                           this.rightBlockX += 2;
                           this.rightBlockY += 1;
                           this.swayStep = 7;
                           break;
                        case 7:
                           this.introSpriteX -= 4;
                           this.leftBlockY -= 4;
                           this.rightBlockX -= 2;
                           this.rightBlockY -= 1;
                           this.swayStep = 8;
                           break;
                        case 8:
                           swayDone = true;
                           break;
                        default:
                           break;
                     }

                     if (swayDone) {
                        this.introStage = 2;
                     }

                     this.stageTicks = 0;
                     continue;
                  case 2:
                     this.stageTicks++;
                     // The first nine ticks lower the hanging images by 5 each. After that it rises
                     // 4 per tick until it reaches mid-screen, then holds until the tick count
                     // passes 120, about six seconds.
                     if (this.stageTicks < 10) {
                        this.hangingY += 5;
                        continue;
                     }

                     if (this.hangingY > screenHeight >> 1) {
                        this.hangingY -= 4;
                        continue;
                     }

                     if (this.stageTicks > 120) {
                        this.introStage = 3;
                        this.stageTicks = 0;
                     }
                     continue;
                  case 3:
                     this.stageTicks++;
                     if (this.stageTicks < 10) {
                        this.hangingY += 10;
                        continue;
                     }

                     // Rises until the head image is fully above the top edge, then frees the
                     // hanging images before loading the next background.
                     if (this.hangingY > -this.hangingImages[1].getHeight()) {
                        this.hangingY -= 8;
                        continue;
                     }

                     this.introStage = 4;
                     this.stageTicks = 0;
                     this.hangingImages = null;
                     System.gc();
                     this.introBackground = loadImage("/sandong.png");
                     continue;
                  case 4:
                     // The first block slides off to the left while the second is pushed right.
                     // The state advances once rightBlockX reaches the screen width.
                     if (this.introSpriteX > -this.blockImages[0].getWidth()) {
                        this.introSpriteX -= 10;
                     }

                     if (this.rightBlockX < screenWidth) {
                        this.rightBlockX += 10;
                        continue;
                     }

                     this.blockImages = null;
                     this.introSpriteX = screenWidth;
                     System.gc();
                     this.introStage = 5;
                     this.stageTicks = 0;
                     this.introEndImages = new Image[3];

                     for (int i = 0; i < this.introEndImages.length; ++i) {
                        this.introEndImages[i] = loadImage("/pidan" + i + ".png");
                     }

                     this.kartImage = loadImage("/kadingche.png");
                     continue;
                  case 5:
                     // Only drawScene moves introSpriteX here, by 25 per paint. This step therefore
                     // finishes only if repaints keep happening.
                     if (this.introSpriteX <= screenWidth >> 1) {
                        this.introPhase = 2;
                        this.blockImages = null;
                        this.hangingImages = null;
                        this.introBackground = null;
                        this.introEndImages = null;
                        this.kartImage = null;
                        System.gc();
                        this.introFinished = true;
                        this.centerIcon = null;
                        System.gc();
                        screenState = 0;
                     }
                     continue;
                  default:
                     continue;
               }
            default:
               continue;
         }
      }
   }

   public final void paint(Graphics graphics) {
      if (this.initialized) {
         this.drawScreen(graphics);
      }
   }

   private static void drawOutlinedString(Graphics graphics, String text, int x,
   int y, int anchor, int outlineColor, int textColor) {
      graphics.setColor(outlineColor);
      graphics.drawString(text, x + 1, y, anchor);
      graphics.drawString(text, x - 1, y, anchor);
      graphics.drawString(text, x, y + 1, anchor);
      graphics.drawString(text, x, y - 1, anchor);
      graphics.setColor(textColor);
      graphics.drawString(text, x, y, anchor);
   }

   private void drawHangingImages(Graphics graphics) {
      // Tiles hangingImages[2] so that it fills twice the screen height directly above the head
      // image, and both move with hangingY. With a height of 320 and a 40 px tile, this gives 16
      // tiles spanning the 640 px above the head's top.
      for (int tile = 0;
         tile < (screenHeight << 1) / this.hangingImages[2].getHeight(); ++tile) {
         graphics.drawImage(this.hangingImages[2],
         screenWidth >> 1,
         tile * this.hangingImages[2].getHeight() - this.hangingImages[1].getHeight()
         - (screenHeight << 1) / this.hangingImages[2].getHeight() * this.hangingImages[2].getHeight()
         + this.hangingY,
         Graphics.HCENTER | Graphics.TOP);
      }

      graphics.drawImage(this.hangingImages[1], screenWidth >> 1,
      -this.hangingImages[1].getHeight() + this.hangingY, Graphics.HCENTER | Graphics.TOP);
   }

   private static Image loadImage(String path) {
      Image result;
      try {
         result = Image.createImage(path);
      } catch (Exception ex) {
         System.out.println("Not find Image " + path);
         result = null;
      }

      return result;
   }

   private void loadBlockImages() {
      this.blockImages = new Image[2];

      for (int i = 0; i < this.blockImages.length; ++i) {
         this.blockImages[i] = loadImage("/mutou" + i + ".png");
      }

   }

   private void drawScene(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);

      switch (this.introStage) {
         case 0:
            graphics.drawImage(this.blockImages[0], 0, 0, 0);
            graphics.drawImage(this.blockImages[1],
            this.blockImages[0].getWidth() - 15, 0, 0);
            graphics.setColor(0);
            this.wipeStripe = 0;

            // Black stripes sweeping across the screen
            while (this.wipeStripe < 14) {
               // Fourteen stripes 20 px apart, growing 2 px wider each, then a solid block, all
               // shifting right 20 px per frame. At wipeFrame 0 the solid block starts at x = 120.
               // After 15 frames the wipe ends and the hanging images are loaded.
               graphics.fillRect((this.wipeFrame
               + this.wipeStripe) * 20 - 160, 0, 2 * this.wipeStripe, screenHeight);
               ++this.wipeStripe;
            }

            graphics.fillRect((this.wipeFrame + this.wipeStripe) * 20 - 160, 0, screenWidth + 50, screenHeight);

            ++this.wipeFrame;
            boolean wipeDone = false;
            if (this.wipeFrame > 14) {
               this.wipeFrame = 0;
               wipeDone = true;
            }

            if (wipeDone) {
               this.introSpriteX = 0;
               this.leftBlockY = 0;
               this.rightBlockX = this.blockImages[0].getWidth();
               this.rightBlockY = 0;
               this.swayStep = 0;
               this.hangingImages = new Image[3];

               for (int i = 0; i < this.hangingImages.length; ++i) {
                  this.hangingImages[0] = loadImage("/kadingche.png");
                  this.hangingImages[1] = loadImage("/liantou.png");
                  this.hangingImages[2] = loadImage("/lian.png");
               }

               this.introStage = 1;
               return;
            }
            break;
         case 1:
            graphics.drawImage(this.blockImages[0],
            this.introSpriteX, this.leftBlockY, 0);
            graphics.drawImage(this.blockImages[1],
            this.rightBlockX - 15,
            this.rightBlockY, 0);
            this.drawHangingImages(graphics);
            return;
         case 2:
            graphics.drawImage(this.blockImages[0],
            this.introSpriteX, this.leftBlockY, 0);
            graphics.drawImage(this.blockImages[1],
            this.rightBlockX - 15,
            this.rightBlockY, 0);
            this.drawHangingImages(graphics);
            graphics.drawImage(this.hangingImages[0],
            screenWidth >> 1, this.hangingY - 20, Graphics.HCENTER | Graphics.TOP);
            return;
         case 3:
            graphics.drawImage(this.blockImages[0],
            this.introSpriteX, this.leftBlockY, 0);
            graphics.drawImage(this.blockImages[1],
            this.rightBlockX - 15,
            this.rightBlockY, 0);
            this.drawHangingImages(graphics);
            graphics.drawImage(this.hangingImages[0],
            screenWidth >> 1, this.hangingY - 20, Graphics.HCENTER | Graphics.TOP);
            return;
         case 4:
            graphics.drawImage(this.introBackground, 0, 0, 0);
            graphics.drawImage(this.blockImages[0],
            this.introSpriteX, this.leftBlockY, 0);
            graphics.drawImage(this.blockImages[1],
            this.rightBlockX - 15,
            this.rightBlockY, 0);
            return;
         case 5:
            // stageTicks counts paints: the first shows pidan0, paints 2 and 3 show pidan1, and
            // later paints show pidan2 with the car.
            this.stageTicks++;
            graphics.drawImage(this.introBackground, 0, 0, 0);
            if (this.stageTicks < 2) {
               graphics.drawImage(this.introEndImages[0],
               screenWidth >> 1,
               (screenHeight >> 1) + this.introEndImages[0].getHeight(), Graphics.HCENTER | Graphics.TOP);
            } else if (this.stageTicks >= 2 && this.stageTicks < 4) {
               graphics.drawImage(this.introEndImages[1],
               (screenWidth >> 1) - 10, (screenHeight >> 1)
               + this.introEndImages[0].getHeight() - 20, Graphics.HCENTER | Graphics.TOP);
            } else {
               graphics.drawImage(this.introEndImages[2], 0,
               screenHeight - this.introEndImages[2].getHeight(), 0);
               graphics.drawImage(this.kartImage,
               this.introSpriteX, 0, Graphics.HCENTER | Graphics.TOP);
            }

            if (this.introSpriteX > screenWidth >> 1) {
               this.introSpriteX -= 25;
            }
            break;
         default:
            break;
      }

   }

   private void drawSoftKeys(Graphics graphics, boolean leftVisible, boolean rightVisible) {
      if (leftVisible) {
         graphics.drawImage(this.leftSoftKeyImage, 5, screenHeight - this.leftSoftKeyImage.getHeight(), 0);
      }

      if (rightVisible) {
         graphics.drawImage(this.backImage, screenWidth - 2, screenHeight - this.leftSoftKeyImage.getHeight(), Graphics.RIGHT | Graphics.TOP);
      }

   }

   private void drawExitPrompt(Graphics graphics) {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(255, 255, 255);
      graphics.drawString("您确定访问游戏频道", screenWidth / 2,
      screenHeight / 2 - 2 * this.menuFont.getHeight() - 2, Graphics.HCENTER | Graphics.TOP);
      graphics.drawString("并退出游戏吗?", screenWidth / 2,
      screenHeight / 2 - this.menuFont.getHeight() + 2, Graphics.HCENTER | Graphics.TOP);
      graphics.drawString("是", 0,
      screenHeight - this.menuFont.getHeight() - 1, 0);
      graphics.setColor(255, 255, 255);
      graphics.drawString("否", screenWidth - 2,
      screenHeight - this.menuFont.getHeight() - 1, Graphics.RIGHT | Graphics.TOP);
   }

   private void drawReturnPrompt(Graphics graphics) {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(255, 255, 255);
      graphics.drawString("是否退出？", screenWidth / 2,
      screenHeight / 2 - this.menuFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
      graphics.drawString("确定", 5, screenHeight - this.menuFont.getHeight() - 1, 0);
      graphics.setColor(255, 255, 255);
      graphics.drawString("返回", screenWidth - 2, screenHeight - this.menuFont.getHeight() - 1, Graphics.RIGHT | Graphics.TOP);
   }

   private void drawMoreGames(Graphics graphics) {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(255, 255, 255);
      if (moreGamesImage == null) {
         try {
            moreGamesImage = Image.createImage("/logo/exit.png");
         } catch (IOException ex) {
            ex.printStackTrace();
         }
      } else {
         graphics.drawImage(this.moreGamesImage, screenWidth >> 1,
         screenHeight - moreGamesImage.getHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
      }

      graphics.drawString("更多精彩游戏", screenWidth / 2,
      screenHeight / 2 - 2 * this.menuFont.getHeight() - 2, Graphics.HCENTER | Graphics.TOP);
      graphics.drawString("尽在游戏频道", screenWidth / 2,
      screenHeight / 2 - menuFont.getHeight() - 2, Graphics.HCENTER | Graphics.TOP);
      graphics.drawString("wap.games.example", screenWidth / 2,
      screenHeight / 2 - 2, Graphics.HCENTER | Graphics.TOP);
      graphics.drawString("确定", 0, screenHeight - this.menuFont.getHeight() - 1, 0);
      graphics.setColor(255, 255, 255);
      graphics.drawString("退出", screenWidth - 2,
      screenHeight - this.menuFont.getHeight() - 1, Graphics.RIGHT | Graphics.TOP);
   }


    /**
     * Paints one frame and advances the screen state machine. screenState picks the screen, and
     * each case reads lastKeyCode and the bits of keyMask: 1 is left, 2 right, 4 up and 8 down, as
     * the name keyboard uses them. keyLock is a key lock. A handled press sets it, and it is
     * cleared only at the end of a frame in which lastKeyCode is 0.
     */
    private void drawScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if(!initialized) return;
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        elapsedTime = System.currentTimeMillis() - startTime;
        if(screenState == 5) exiting = false;
        switch(screenState) {
        case -2:
            g.drawImage(pageBackground, 0, 0, 0);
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
            splashBlinkTicks++;
            g.drawImage(gameLogo, 0, 0, 0);
            g.setColor(0xffffff);
            if(splashBlinkTicks % 20 > 10) {
                drawOutlinedString(g, "按任意键继续", screenWidth >> 1, screenHeight - 30, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0);
            }
            if(lastKeyCode != 0) {
                setState(1);
                System.gc();
            }

            // splashAnimFrame advances once every 5 frames and cycles through 0..4.
            if(--splashAnimDelay == 0) {
                splashAnimDelay = 5;
                splashAnimFrame++;
            }
            if(splashAnimFrame > 4) splashAnimFrame = 0;
            break;

        case 1:
            g.setColor(0x180236);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(gameLogo, 0, 0, 0);
            g.setColor(0);
            g.fillRect(0, screenHeight - 19, screenWidth, 6);
            g.setColor(0xffffff);
            if(loadStep != 0) loadingBarWidth += (screenWidth / 80);
            g.fillRect(0, screenHeight - 17, loadingBarWidth, 2);
            // resources are loaded one step per frame
            if(loadStep < 80) {
                GameResources.loadImage(this, loadStep);
                loadStep++;
                break;
            }
            if(loadStep == 80) {
                try {
                    gameLogo = null;
                    System.gc();
                    loadMenuImages();
                    screenState = 5;
                } catch(Exception ex) { }
            }
            break;

        case 2:
            drawPanel(g, backdrop, screenWidth, screenHeight, 0, 0, 14145501, screenWidth, screenHeight, true);
            if(pageBackground == null) {
                try {
                    pageBackground = Image.createImage("/music.png");
                } catch(IOException ioexception) {
                    ioexception.printStackTrace();
                }
            } else {
                g.drawImage(pageBackground, 0, 0, 0);
            }
            for(int i = 0; i < 28; i++) {
                drawCenteredText(g, CarsData.texts[i + 204], 50 + helpScroll * 18 + i * 24, 0xffffff);
            }
            // pauseScreenCursor is reset to 0 on the main menu and set only in the pause menu. A 1
            // here means the page was opened from pause, so back returns there.
            if(pauseScreenCursor == 1) {
                if(lastKeyCode == -7) {
                    lastKeyCode = 1000;
                    setState(121);
                }
            } else if(keyLock == 0) {
                keyLock = 1;
                if(lastKeyCode == -7) {
                    if(pageBackground != null) {
                        pageBackground = null;
                        System.gc();
                    }
                    loadMenuImages();
                    setState(5);
                }
            }
            // helpScroll runs from 0 to -30, and each step moves the text 18 pixels. Bit 4 scrolls
            // toward the top and bit 8 toward the end; the arrows show only the directions still
            // open.
            if((keyMask & 4) == 4 && helpScroll < 0) helpScroll++;
            if((keyMask & 8) == 8 && helpScroll > -30) helpScroll--;
            if(helpScroll == 0) {
                drawSelectionBox(g, screenWidth >> 1, 0, 1);
            } else {
                if(helpScroll == -30) drawSelectionBox(g, screenWidth >> 1, 1, 0);
                else drawSelectionBox(g, screenWidth >> 1, 1, 1);
            }
            drawSoftKeys(g, false, true);
            break;

        case 3:
            {
                // Back opens the pause menu unless pauseMenuOpen is 1 or raceEndTime is nonzero.
                // lastKeyCode becomes 1000 so the pause menu does not read the same press.
                if(pauseMenuOpen != 1 && lastKeyCode == -7 && raceEndTime == 0L) {
                    lastKeyCode = 1000;
                    // Marks when the pause began. The resume paths add elapsedTime - pauseTime to
                    // startTime.
                    pauseTime = elapsedTime;
                    setState(121);
                }
                baseY = 132;
                int horizonShift = (baseY + 30 + heightTable[80]) / 3 - 45;
                if(pauseMenuOpen == 1) {
                    paintRace(g);
                    break;
                }
                int colorRow = 12;
                int shade = 0;
                if(weather == 0) {
                    horizonOffsets[1] = horizonOffsets[0];
                    if(horizonOffsets[1] < -194) horizonOffsets[1] += 480;
                    horizonOffsets[1] = 110 - horizonOffsets[1] + 20;
                    if((shade = horizonOffsets[1]) < 120) {
                        shade = 120 - shade + 120;
                    }
                    shade -= 120;
                }
                // sky bands
                for(int row = 110; row >= -2; row -= 10) {
                    g.setColor(skyColors[0][colorRow] - (shade >> 2) * 65793);
                    g.fillRect(0, row << 1, screenWidth, 20);
                    g.drawLine(0, row + 11 + 116, screenWidth, row + 11 + 116);
                    g.drawLine(0, row + 13 + 116, screenWidth, row + 13 + 116);
                    colorRow--;
                }

                // The wrap below keeps horizonOffsets[0] within -480..0 (two widths at 240). The
                // copies drawn from -2 to +2 widths around bgX therefore always cover the screen.
                int bgX = horizonOffsets[0] + 80 + cameraShiftX;
                int moonX = horizonOffsets[1] + 80 + cameraShiftX;
                g.drawImage(horizonImages[trackIndex], bgX, baseY - horizonShift - horizonImages[trackIndex].getHeight() + 9 + 116, 0);
                g.drawImage(horizonImages[trackIndex], bgX + (screenWidth << 1), baseY - horizonShift - horizonImages[trackIndex].getHeight() + 9 + 116, 0);
                g.drawImage(horizonImages[trackIndex], bgX + screenWidth, baseY - horizonShift - horizonImages[trackIndex].getHeight() + 9 + 116, 0);
                g.drawImage(horizonImages[trackIndex], bgX - screenWidth, baseY - horizonShift - horizonImages[trackIndex].getHeight() + 9 + 116, 0);
                g.drawImage(horizonImages[trackIndex], bgX - 2 * screenWidth, baseY - horizonShift - horizonImages[trackIndex].getHeight() + 9 + 116, 0);
                if(trackIndex > 0) {
                    g.drawImage(horizonImages[trackIndex], bgX + screenWidth, baseY - horizonShift - horizonImages[trackIndex].getHeight() + 9 + 116, 0);
                    g.drawImage(horizonImages[trackIndex], bgX + screenWidth * 3, baseY - horizonShift - horizonImages[trackIndex].getHeight() + 9 + 116, 0);
                }
                if(weather == 0 || (weather == 1 && ((bgX > -325 && bgX < -313) || (bgX > -238 && bgX < -218) || (bgX > -70 && bgX < -50)))) {
                    if((bgX > -70 && bgX <= 0) || bgX < -256) {
                        g.setColor(skyColors[0][12] - (shade >> 1) * 65793 + 1048576);
                        g.drawArc(moonX, 70, 40, 40, 0, 360);
                    }
                    g.fillArc((moonX + (moonX + (moonX >> 1))) - 90, 70, 8, 8, 0, 360);
                    // One vertical nudge per trackIndex 0 to 8, matching the nine entries of the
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
                    g.drawImage(sunImage, bgX + 20 + 32, baseY - 36 - horizonShift + lightOffsets[trackIndex] + 116, 0);
                    g.drawImage(sunImage, bgX + (screenWidth << 1) + 20 + 32, baseY - 36 - horizonShift + lightOffsets[trackIndex] + 116, 0);
                }
                if(curveLimit >= 90 && racerSpeeds[0] > 0) {
                    // The step grows with both curveAmount and racerSpeeds[0]; 40 and 500 scroll 10
                    // pixels. It runs only after curveLimit reaches 90 and while racerSpeeds[0] is
                    // positive.
                    int scroll = (curveAmount * racerSpeeds[0]) / 2000;
                    horizonOffsets[0] += scroll;
                    if(horizonOffsets[0] < -screenWidth << 1) {
                        horizonOffsets[0] += screenWidth << 1;
                    }
                    if(horizonOffsets[0] > 0) {
                        horizonOffsets[0] -= screenWidth << 1;
                    }
                }
                advanceTrack();
                updateHill();
                updateActors();
                if(weather == 2 && ((seedCounter & 0x7f) == 10 || (seedCounter & 0x7f) == 12)) {
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, screenWidth, 132);
                }
                drawTrack(g);
                drawTrackObjects(g, drawHeight);
                updatePhysics();
                // steerHoldCount stays within 0..24. Key bit 2 raises it and bit 1 lowers it by one
                // per frame while held.
                if((keyMask & 2) == 2 && steerHoldCount < 24) {
                    steerHoldCount++;
                }
                if((keyMask & 1) == 1 && steerHoldCount > 0) {
                    steerHoldCount--;
                }
                g.setColor(0x00ff00);
                if(weather > 0) {
                    drawFlyingImages(g);
                }

                paintRace(g);
                gameMode = 0;
                break;
            }

        case 4:
        case 20:
            {
                drawRecords(g);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                Font font = g.getFont();
                drawText(g, "确定", screenWidth - font.stringWidth("确定") - 4, 300, 0xffffff);
                if(lastKeyCode == -7 && keyLock == 0) {
                    audio.syncResults(1);
                    if(screenState == 4) {
                        setState(18);
                        break;
                    }
                    setState(19);
                }
                break;
            }

        case 5:
            // Clearing pauseScreenCursor here is what lets the help page tell a main-menu visit
            // from a pause visit.
            pauseScreenCursor = 0;
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            drawPanel(g, backdrop, screenWidth, 100, 0, 0, 14145501, screenWidth, screenHeight, true);
            drawPanel(g, backdrop, screenWidth, screenHeight - 104, 0, 104, 14145501, screenWidth, screenHeight, true);
            drawTitleBar(titleBarImages, g, 14, 10, screenWidth - 27);
            g.drawImage(menuItemImages[mainMenuIndex], screenWidth >> 1, menuItemY, Graphics.HCENTER | Graphics.TOP);

            g.drawImage(menuNeighborImages[prevMenuIndex], (screenWidth >> 1) - menuItemImages[mainMenuIndex].getWidth() - 5, 40, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(menuNeighborImages[nextMenuIndex], (screenWidth >> 1) + menuItemImages[mainMenuIndex].getWidth() + 5, 40, Graphics.HCENTER | Graphics.TOP);

            // - binds tighter than >>, so this centers the strip. The strip holds six stacked
            // titles; the clip shows one sixth, and the image is shifted up by mainMenuIndex
            // sixths.
            g.setClip(screenWidth - menuTitleStrip.getWidth() >> 1, 87 - menuTitleStrip.getHeight() / 6, menuTitleStrip.getWidth() + 1, menuTitleStrip.getHeight() / 6);
            g.drawImage(menuTitleStrip, screenWidth >> 1, 87 - menuTitleStrip.getHeight() / 6 - mainMenuIndex * (menuTitleStrip.getHeight() / 6), Graphics.HCENTER | Graphics.TOP);
            g.setClip(0, 0, screenWidth, screenHeight);
            arrowBlinkTicks++;

            if(arrowBlinkTicks % 20 < 10) {
                drawImageRot180(g, menuArrowImages[0], (screenWidth >> 1) - menuItemImages[mainMenuIndex].getWidth() - 45, 104 - menuArrowImages[0].getHeight() >> 1, 0);
                drawImageRot180(g, menuArrowImages[1], (screenWidth >> 1) - menuItemImages[mainMenuIndex].getWidth() - 58, 104 - menuArrowImages[0].getHeight() >> 1, 0);
                g.drawImage(menuArrowImages[0], (screenWidth >> 1) + menuItemImages[mainMenuIndex].getWidth() + 45, 104 - menuArrowImages[0].getHeight() >> 1, Graphics.RIGHT | Graphics.TOP);
                g.drawImage(menuArrowImages[1], (screenWidth >> 1) + menuItemImages[mainMenuIndex].getWidth() + 58, 104 - menuArrowImages[0].getHeight() >> 1, Graphics.RIGHT | Graphics.TOP);
            } else {
                drawImageRot180(g, menuArrowImages[1], (screenWidth >> 1) - menuItemImages[mainMenuIndex].getWidth() - 45, 104 - menuArrowImages[0].getHeight() >> 1, 0);
                drawImageRot180(g, menuArrowImages[0], (screenWidth >> 1) - menuItemImages[mainMenuIndex].getWidth() - 58, 104 - menuArrowImages[0].getHeight() >> 1, 0);
                g.drawImage(menuArrowImages[1], (screenWidth >> 1) + menuItemImages[mainMenuIndex].getWidth() + 45, 104 - menuArrowImages[0].getHeight() >> 1, Graphics.RIGHT | Graphics.TOP);
                g.drawImage(menuArrowImages[0], (screenWidth >> 1) + menuItemImages[mainMenuIndex].getWidth() + 58, 104 - menuArrowImages[0].getHeight() >> 1, Graphics.RIGHT | Graphics.TOP);
            }
            bounceFrame++;

            // short bounce of the selected item after a move
            if(bounceFrame < 7) {
                // With bounceFramesPerStep 1, steps 1 to 6 add +3, +2, -2, -2, +4 and -5, which net
                // to zero. menuItemY 20 goes 23, 25, 23, 21, 25, 20.
                if(bounceFrame % (6 * bounceFramesPerStep) == 0 * bounceFramesPerStep) {
                    menuItemY -= 5;
                } else if(bounceFrame % (6 * bounceFramesPerStep) == 1 * bounceFramesPerStep) {
                    menuItemY += 3;
                } else if(bounceFrame % (6 * bounceFramesPerStep) == 2 * bounceFramesPerStep) {
                    menuItemY += 2;
                } else if(bounceFrame % (6 * bounceFramesPerStep) == 3 * bounceFramesPerStep) {
                    menuItemY -= 2;
                } else if(bounceFrame % (6 * bounceFramesPerStep) == 4 * bounceFramesPerStep) {
                    menuItemY -= 2;
                } else if(bounceFrame % (6 * bounceFramesPerStep) == 5 * bounceFramesPerStep) {
                    menuItemY += 4;
                }
            }
            // The header image is dropped so the switch below loads the one for the new row.
            if(keyLock == 0 && (lastKeyCode == Canvas.KEY_NUM4 || lastKeyCode == -3)) {
                mainMenuIndex--; prevMenuIndex--; nextMenuIndex--;
                bounceFrame = 0;
                menuItemY = 20;
                lastKeyCode = 999;
                if(headerImage != null) {
                    headerImage = null;
                    System.gc();
                }
            } else if(keyLock == 0 && (lastKeyCode == Canvas.KEY_NUM6 || lastKeyCode == -4)) {
                mainMenuIndex++; prevMenuIndex++; nextMenuIndex++;
                bounceFrame = 0;
                menuItemY = 20;
                lastKeyCode = 999;
                if(headerImage != null) {
                    headerImage = null;
                    System.gc();
                }
            }
            // mainMenuIndex, prevMenuIndex and nextMenuIndex move together, and each wraps within
            // 0..5.
            mainMenuIndex = mainMenuIndex < 0 ? 5 : mainMenuIndex;
            mainMenuIndex = mainMenuIndex > 5 ? 0 : mainMenuIndex;
            prevMenuIndex = prevMenuIndex < 0 ? 5 : prevMenuIndex;
            prevMenuIndex = prevMenuIndex > 5 ? 0 : prevMenuIndex;
            nextMenuIndex = nextMenuIndex < 0 ? 5 : nextMenuIndex;
            nextMenuIndex = nextMenuIndex > 5 ? 0 : nextMenuIndex;
            switch(mainMenuIndex){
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
            // musicEnabled acts as the music-on flag here. The sound screen raises it when volume
            // goes up and clears it when volume is stepped down at 0.
            if(musicEnabled) {
                audio.playMidi("bg");
            } else {
                audio.stopMidi();
            }
            modeMenuCursor = 0;
            if(keyLock == 0 && (lastKeyCode == Canvas.KEY_NUM5 || lastKeyCode == -5 || lastKeyCode == -6)) {
                lastKeyCode = 1000;
                switch(mainMenuIndex) {
                case 0:
                    setState(99);
                    releaseMenuImages();
                    loadBackgroundImages();
                    bounceFrame = 0;
                    break;
                case 1:
                    portalRequested = true;
                    break;

                case 2:
                    exiting = false;
                    setState(98);
                    break;

                case 3:
                    setState(2);
                    break;
                case 4:
                    wrappedLines = wrapText(agreementText, screenWidth - 30, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), '\n');
                    setState(101);
                    break;

                case 5:
                    wrappedLines = wrapText(aboutText, screenWidth - 30, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), '\n');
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
            itemCursor = 0;
            drawFrame(g, 1, 1);
            for(int i = 0; i < 4; i++) {
                riderStats[i] = CarsData.statValues[riderIndex][i] >> 1;
            }
            if(screenState == 19) {
                modeMenuCursor = drawMenuItems(g, modeMenuCursor, 63, 4, 60, 70, 23);
            } else if(screenState == 18) {
                modeMenuCursor = drawMenuItems(g, modeMenuCursor, 155, 4, 60, 70, 23);
            } else {
                modeMenuCursor = drawMenuItems(g, modeMenuCursor, 58, 5, 60, 70, 23);
            }
            drawSoftKeys(g, true, true);
            if((lastKeyCode == -7 || lastKeyCode == 22) && keyLock == 0) {
                loadBackgroundImages();
                bounceFrame = 0;
                setState(99);
            }
            drawText(g, "赛道: " + CarsData.texts[136 + trackIndex], 60, 180, 0xffff00);
            drawText(g, "天气: " + CarsData.texts[163 + weather], 60, 210, 0xffff00);
            if(screenState != 19 && screenState != 18) {
                drawText(g, "赛手: " + CarsData.texts[13 + riderIndex], 60, 240, 0xffff00);
            }
            if(keyLock == 0 && (lastKeyCode == Canvas.KEY_NUM5 || lastKeyCode == -5 || lastKeyCode == -6)) {
                if(screenState == 6) {
                    switch(modeMenuCursor) {
                    case 0:
                        playerPlace = 8;
                        gridPlace = 8;
                        trackScores[trackIndex] = 0;
                        initLevel(g);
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
                    switch(modeMenuCursor) {
                    case 0:
                        playerPlace = 8;
                        gridPlace = 8;
                        trackScores[trackIndex] = 0;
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
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            if(screenState == 7) {
                trackIndex = drawMenuItems(g, trackIndex, 136, 9, 30, 30, 24);
                drawSoftKeys(g, false, true);
            } else if(savePromptShown == 0) {
                trackIndex = drawMenuItems(g, trackIndex, 136, 9, 30, 30, 24);
                drawSoftKeys(g, false, true);
            }
            // In state 16, a nonzero savePromptShown replaces the track list with the save prompt.
            if(savePromptShown > 0) {
                drawFrame(g, 1, 0);
                drawCenteredText(g, "保存资料?", 54, 0xfffff0);
                yesNoCursor = drawMenuItems(g, yesNoCursor, 23, 2, 58, 94, 24);
            } else if(screenState == 7) {
                g.drawImage(trackMapImages[trackIndex], 140, 30, 0);
                g.setClip(90, 86, 32, 22);
                g.setClip(0, 0, screenWidth, screenHeight);
                drawText(g, CarsData.texts[136 + trackIndex], 140, 100, 0xffffff);
                g.drawImage(weatherIcons, 140, 140, 0);
                g.setColor(0xffff00); // 黄色
                // Highlights the weather icon; weather 0..2 picks a 30-pixel slot from x 140.
                g.drawRect(140 + weather * 30, 140, 27, 28);
                if(trackUnavailable[trackIndex] == 1) {
                    drawText(g, "不可用", 70, 50, 0xffff00);
                }
            } else {
                drawLevelInfo(g);
            }
            // Confirm is handled only in mode 1. In the save prompt, item 0 saves and both items
            // return to the main menu. Otherwise the next screen opens only when championshipRound
            // equals trackIndex + 1.
            if((lastKeyCode == -5 || lastKeyCode == -6) && keyLock == 0 && raceMode == 1) {
                if(savePromptShown > 0) {
                    if(yesNoCursor == 0)
                        audio.saveCustom(this, 1);
                    loadMenuImages();
                    setState(5);
                    qualifyingDone = 0;
                    resetState();
                } else if(championshipRound == trackIndex + 1) {
                    setState(17);
                }
            }
            // Back returns to the menu of the current mode: 0 to 6, 1 to 9, 2 to 18 and 3 to 19.
            // In state 16 it opens the save prompt and consumes the key.
            if(lastKeyCode == -7 && (screenState == 7 || screenState == 16) && keyLock == 0) {
                if(screenState == 16) {
                    savePromptShown = 1;
                    lastKeyCode = 1000;
                } else if(raceMode == 0) {
                    setState(6);
                } else if(raceMode == 1) {
                    setState(9);
                } else if(raceMode == 2) {
                    setState(18);
                } else if(raceMode == 3) {
                    setState(19);
                }
            }
            if(lastKeyCode == -7 && screenState == 16 && keyLock == 0) {
                lastKeyCode = 1000;
                setState(15);
            }
            if(keyLock == 0) {
                if((keyMask & 2) == 2) {
                    if(weather < 2) weather++; // 天气
                    keyLock = 1;
                }
                if((keyMask & 1) == 1) {
                    if(weather > 0) weather--;
                    keyLock = 1;
                }
            }
            break;

        case 8: // 选择角色
            drawFrame(g, 1, 1);
            g.setClip(48, 50, 32, 32);
            // The avatar sheet holds 32-pixel frames side by side, and the 32 by 32 clip shows
            // frame riderIndex.
            g.drawImage(avatarSheet, 48 - 32 * riderIndex, 50, 0);
            g.setClip(0, 0, screenWidth, screenHeight);
            drawText(g, CarsData.texts[13 + riderIndex], 130, 50, 0xffffff);
            g.drawImage(motorbikeImage, 144 + slideInOffset - 30, 208, 0);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.fillArc(14, 55, 26, 16, 0, 360);
            drawText(g, CarsData.texts[180 + riderIndex], 19, 54, 0);
            if(slideInOffset == 0) {
                for(int i = 0; i < 4; i++) {
                    drawText(g, CarsData.texts[i + 176], 40, 135 + i * fontLineHeight, 0xc0c0c0);
                    g.setColor(0x404040);
                    g.fillRect(169, 140 + i * fontLineHeight, 50, 8);
                    g.setColor(0xf0f000);
                    g.fillRect(170, 140 + i * fontLineHeight, CarsData.statValues[riderIndex][i] >> 1, 6);
                }
            }
            for(int i = 0; i < 2; i++) {
                // Two description lines per character, starting at texts 188 + 2 * riderIndex.
                drawText(g, CarsData.texts[188 + (riderIndex << 1) + i], 100, 100 + i * 18 - 30, 0xffffff);
            }
            if((lastKeyCode == -7 || lastKeyCode == -6) && keyLock == 0) {
                if(raceMode == 0) {
                    setState(6);
                } else if(raceMode == 1) {
                    setState(9);
                } else if(raceMode == 2) {
                    setState(18);
                } else if(raceMode == 3) {
                    setState(19);
                }
            }
            drawSideMarkers(g, 130);
            if(keyLock == 0) {
                if((keyMask & 2) == 2) {
                    riderIndex++;
                    keyLock = 1;
                }
                if((keyMask & 1) == 1) {
                    riderIndex--;
                    keyLock = 1;
                }
            }
            riderIndex &= 7;
            break;

        case 9:
            drawFrame(g, 1, 1);
            g.drawImage(motorbikeImage, 174 + slideInOffset - 40, 168, 0);
            careerMenuCursor = drawMenuItems(g, careerMenuCursor, 123, 4, screenWidth / 2 - 80, 30, 24);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            drawSoftKeys(g, true, true);
            if(lastKeyCode == -7 && keyLock == 0) {
                loadBackgroundImages();
                bounceFrame = 0;
                setState(99);
            }
            if(keyLock == 0 && (lastKeyCode == -5 || lastKeyCode == -6)) {
                keyboardCursor = 41;
                if(careerMenuCursor == 0) {
                    setState(14);
                } else if(careerMenuCursor == 1) {
                    setState(10);
                } else if(careerMenuCursor == 2) {
                    setState(11);
                } else if(careerMenuCursor == 3) {
                    setState(12);
                }
            }
            riderIndex &= 7;
            break;

        case 10:
        case 11:
            {
                drawFrame(g, 1, 1);
                Font font = g.getFont();
                int textCursor;
                if(screenState == 10) {
                    textCursor = nameLength;
                    drawText(g, String.valueOf(nameChars), 20, 190, 0xff0000);
                } else {
                    textCursor = teamNameLength;
                    drawText(g, String.valueOf(teamNameChars), 20, 190, 0xff0000);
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
                drawText(g, "删除", 20 + font.stringWidth("删除") + 6, 160, 0xffffff);
                g.setColor(0xff0000);
                // keyboardCursor indexes the keyboard. Values 0..35 are keys at row
                // keyboardCursor / 10 and column keyboardCursor % 10, 40 is space and 41 is delete;
                // navigation never lands on 36..39.
                if(keyboardCursor == 40) {
                    g.drawRect(20, 159, font.stringWidth("空格") + 2, 22);
                } else if(keyboardCursor == 41) {
                    g.drawRect(20 + font.stringWidth("空格") + 6, 159, font.stringWidth("空格") + 2, 22);
                } else {
                    g.drawRect(20 + (keyboardCursor % 10) * 15, 20 + (keyboardCursor / 10) * 30 + 30, 12, 17);
                }
                if(keyLock == 0) {
                    if(lastKeyCode == -5 || lastKeyCode == -6) {
                        keyLock = 1;
                        if(keyboardCursor == 40) {
                            if(textCursor < 12) {
                                if(screenState == 10) nameChars[textCursor] = ' ';
                                else teamNameChars[textCursor] = ' ';
                                textCursor++;
                            }
                        } else if(keyboardCursor == 41) {
                            if(textCursor > 0) {
                                textCursor--;
                            }
                            if(screenState == 10) nameChars[textCursor] = ' ';
                            else teamNameChars[textCursor] = ' ';
                        } else {
                            char[] chars = CarsData.keyLabels[keyboardCursor].toCharArray();
                            if(textCursor < 12) {
                                if(screenState == 10) nameChars[textCursor] = chars[0];
                                else teamNameChars[textCursor] = chars[0];
                            }
                            if(textCursor < 12) textCursor++;
                        }
                    }
                    if((keyMask & 2) == 2) {
                        if(keyboardCursor < 41) keyboardCursor++;
                        if(keyboardCursor == 36) keyboardCursor = 40;
                        keyLock = 1;
                    }
                    if((keyMask & 1) == 1) {
                        if(keyboardCursor > 0) keyboardCursor--;
                        if(keyboardCursor == 39) keyboardCursor = 35;
                        keyLock = 1;
                    }
                    if((keyMask & 8) == 8) {
                        if(keyboardCursor < 40) keyboardCursor += 10;
                        if(keyboardCursor > 35) keyboardCursor = 40;
                        keyLock = 1;
                    }
                    if((keyMask & 4) == 4) {
                        if(keyboardCursor >= 10) keyboardCursor -= 10;
                        keyLock = 1;
                    }
                }
                // blinking caret
                if((elapsedTime & 511L) < 256L) {
                    if(screenState == 10) {
                        drawText(g, "_", 20 + font.stringWidth(String.valueOf(nameChars).substring(0, textCursor)), 190, 0xffff00);
                    } else {
                        drawText(g, "_", 20 + font.stringWidth(String.valueOf(teamNameChars).substring(0, textCursor)), 190, 0xffff00);
                    }
                }
                if(screenState == 10) nameLength = textCursor;
                else teamNameLength = textCursor;
                if(lastKeyCode == -7 && keyLock == 0) {
                    setState(9);
                }
                break;
            }

        case 12:
            drawFrame(g, 1, 1);
            if(slideInOffset == 0) {
                g.setColor(0xffff00);
                g.drawRect(55, 38, 124, 41);
                g.drawRect(56, 39, 122, 39);
                for(int i = 1; i < 2; i++) {
                    drawCenteredText(g, CarsData.texts[188 + (bikeIndex << 1) + 1], 46, 0xffffff);
                }
            }
            g.drawImage(motorbikeImage, 75 + (slideInOffset << 1), 148, 0);
            if((lastKeyCode == -7 || lastKeyCode == -6) && keyLock == 0) {
                setState(9);
            }
            drawSideMarkers(g, 70);
            if(keyLock == 0) {
                if((keyMask & 2) == 2) {
                    // bikeIndex keeps to 0..3 and 7. Right from 3 jumps to 7, and left from 7 drops
                    // to 3.
                    if(bikeIndex < 7) bikeIndex++;
                    if(bikeIndex == 4) bikeIndex = 7;
                    keyLock = 1;
                }
                if((keyMask & 1) == 1) {
                    if(bikeIndex > 0) bikeIndex--;
                    if(bikeIndex == 6) bikeIndex = 3;
                    keyLock = 1;
                }
            }
            break;

        case 14:
            drawFrame(g, 1, 1);
            difficulty = drawMenuItems(g, difficulty, 172, 4, screenWidth / 2, screenHeight / 2 - 30, 24);
            if(lastKeyCode != -5 && lastKeyCode != -7 && lastKeyCode != -6 || keyLock != 0) {
                break;
            }
            if(raceMode != 0 && raceMode != 2) {
                if(lastKeyCode != -5 && lastKeyCode != -6) {
                    setState(9);
                    break;
                }
                maxY = 0;
                setState(15);
                break;
            }
            if(raceMode == 0) {
                setState(6);
                break;
            }
            setState(18);
            break;

        case 15:
            {
                drawFrame(g, 0, 1);
                if(freeSkillPoints == 0)
                    drawText(g, "继续", 8, 300, 0xffffff);
                drawText(g, "总技能", 10, 42, 0xffffff);
                drawText(g, "" + totalSkillPoints, 146, 42, 0xffffff);
                drawText(g, "可分配技能", 10, 60, 0xffffff);
                drawText(g, "" + freeSkillPoints, 146, 60, 0xffffff);
                skillCursor = drawMenuItems(g, skillCursor, 128, 4, 20, 90, 18);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                for(int i = 0; i < 4; i++) {
                    g.setColor(0xffff00);
                    // Each bar is skillLevels pixels long inside a 50-pixel track.
                    g.fillRect(106, 90 + i * 18, skillLevels[i], 12);
                    g.setColor(0);
                    g.fillRect(106 + skillLevels[i], 90 + i * 18, 50 - skillLevels[i], 12);
                    g.setColor(0xff0000);
                    g.drawRect(105, 89 + i * 18, 51, 14);
                    drawText(g, "" + skillLevels[i], 160, 90 + i * 18, 0xffffff);
                }
                if(lastKeyCode == -7 && keyLock == 0) {
                    setState(14);
                }
                // Starting needs every point placed. The weather is then taken from weatherChoices
                // by the low two bits of seedCounter.
                if(lastKeyCode == -6 && keyLock == 0 && freeSkillPoints == 0) {
                    playerPlace = 8;
                    weather = weatherChoices[seedCounter & 3]; // 天气
                    setState(16);
                }
                if(keyLock == 0) {
                    // Points move one at a time between the pool freeSkillPoints and the selected
                    // skill, so their sum never changes and neither side goes below 0.
                    if((keyMask & 2) == 2 && freeSkillPoints > 0) {
                        skillLevels[skillCursor]++;
                        freeSkillPoints--;
                        keyLock = 1;
                    }
                    if((keyMask & 1) == 1) {
                        if(skillLevels[skillCursor] > 0) {
                            skillLevels[skillCursor]--;
                            freeSkillPoints++;
                        }
                        keyLock = 1;
                    }
                }
                drawSideMarkers(g, 90);
                for(int i = 0; i < 4; i++) {
                    riderStats[i] = skillLevels[i];
                }
                break;
            }

        case 17:
            drawFrame(g, 1, 1);
            sessionIndex = drawMenuItems(g, sessionIndex, 120, 3, 8, 80, 24);
            // With qualifyingDone 1, the cursor cannot rest on item 1 and is pushed to 2.
            if(sessionIndex == 1 && qualifyingDone == 1) sessionIndex = 2;
            g.drawImage(trackMapImages[trackIndex], 2, 40, 0);
            drawLevelInfo(g);
            if((lastKeyCode == -5 || lastKeyCode == -6) && keyLock == 0) {
                // Item 1 clears qualifyingDone and bestLapTime before the level starts.
                if(sessionIndex == 1) {
                    qualifyingDone = 0;
                    bestLapTime = 0L;
                }
                initLevel(g);
            }
            if(lastKeyCode == -7 && keyLock == 0) {
                setState(16);
            }
            break;

        case 21:
            drawFrame(g, 1, 1);
            optionsMenuCursor = drawMenuItems(g, optionsMenuCursor, 46, 2, 20, 56, 24);
            if(keyLock == 0 && (lastKeyCode == -5 || lastKeyCode == -6)) {
                if(optionsMenuCursor == 0) {
                    setState(23);
                } else {
                    setState(22);
                }
            }
            if(lastKeyCode == -7 && keyLock == 0) {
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
                Font font = g.getFont();
                drawText(g, "返回", screenWidth - font.stringWidth("返回") - 4, 300, 0xffffff);
                if(keyLock == 0 && lastKeyCode == -7) {
                    keyLock = 1;
                    loadMenuImages();
                    setState(5);
                }
                break;
            }

        case 23:
            drawFrame(g, 1, 1);
            lapMenuCursor = drawMenuItems(g, lapMenuCursor, 49, 4, 20, 56, 24);
            // lapCount is the cursor plus one, so it is 1-based.
            lapCount = lapMenuCursor + 1;
            if(lastKeyCode != -7 && lastKeyCode != -6 || keyLock != 0) {
                break;
            }
            setState(21);
            break;

        case 30:
            drawFrame(g, 1, 1);
            itemCursor = drawMenuItems(g, itemCursor, 7, 3, 20, 120, 24);
            if(labelOffsets[2] == 0) {
                g.setColor(0xffff00);
                g.drawRect(100, 150, 110, 60);
                g.drawString("剩余金钱：" + money, 80, 235, 0);
                g.drawString("价格：" + itemPrices[itemCursor], 80, 235 - menuFont.getHeight(), 0);
                g.drawString("还可买：" + (3 - (itemStock[0] + itemStock[1] + itemStock[2])) + "个", 80, 235 + menuFont.getHeight(), 0);
                g.setColor(0xc0c0c0);
                // The 24 by 24 clip at x 116 shows one 24-pixel icon of the strip drawn at 116 -
                // 24 * itemCursor; itemCursor 2 draws the strip at 68.
                g.setClip(116, 120, 24, 24);
                switch(itemCursor) {
                    case 0:
                        g.drawImage(itemIconStrip, 136 - itemCursor * 24 - 20, 120, 0);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.drawString("短时间内增", 100, 155, 0);
                        g.drawString("加你的速度", 100, 185, 0);
                        break;
                    case 1:
                        g.drawImage(itemIconStrip, 136 - itemCursor * 24 - 20, 120, 0);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.drawString("短时间减少", 100, 155, 0);
                        g.drawString("对手的速度", 100, 185, 0);
                         break;
                    case 2:
                        g.drawImage(itemIconStrip, 136 - itemCursor * 24 - 20, 120, 0);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.drawString("短时间内让", 100, 155, 0);
                        g.drawString("对手暂停", 100, 185, 0);
                        break;
                    default:
                        break;
                }
            }
            // At most three items in total across all kinds. A purchase needs enough money,
            // and the key is locked even when nothing is bought.
            if(keyLock == 0 && (lastKeyCode == -6 || lastKeyCode == -5) && (itemStock[0] + itemStock[1] + itemStock[2]) < 3) {
                switch(itemCursor) {
                    case 0:
                        if(money >= itemPrices[0]) {
                            itemStock[0]++;
                            money -= itemPrices[0];
                        }
                        break;
                    case 1:
                        if(money >= itemPrices[1]) {
                            itemStock[1]++;
                            money -= itemPrices[1];
                        }
                        break;
                    case 2:
                        if(money >= itemPrices[2]) {
                            itemStock[2]++;
                            money -= itemPrices[2];
                        }
                        break;
                    default:
                        break;
                }
                keyLock = 1;
            }
            if(lastKeyCode == -7 && keyLock == 0) {
                if(raceMode == 0) {
                    setState(6);
                    break;
                }
                if(raceMode == 1) {
                    setState(9);
                    break;
                }
                if(raceMode == 2) {
                    setState(18);
                    break;
                }
                if(raceMode == 3) {
                    setState(19);
                }
            }
            break;

        case 88:
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(-1);
            g.drawString("是否返回主菜单?", screenWidth / 2, screenHeight / 2 - 20, Graphics.HCENTER | Graphics.TOP);
            g.drawString("是", 5, screenHeight - 5, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("否", screenWidth - 5, screenHeight - 5, Graphics.RIGHT | Graphics.BOTTOM);
            // -6, -5 and the 20/21 codes confirm the return to the main menu, while -7 and the 22
            // codes go back to pause. lastKeyCode is forced to 999 every frame on this screen.
            if(lastKeyCode != -6 && lastKeyCode != -5 && lastKeyCode != -21 && lastKeyCode != -20 && lastKeyCode != 21 && lastKeyCode != 20) {
                if(lastKeyCode == -7 || lastKeyCode == -22 || lastKeyCode == 22) {
                    setState(121);
                }
            } else {
                loadMenuImages();
                setState(5);
            }
            lastKeyCode = 999;
            break;

        case 98:
            try {
                if(soundBoxImage == null) soundBoxImage = Image.createImage("/SountKuang.png");
                if(soundSetImage == null) soundSetImage = Image.createImage("/Sountset.png");
            } catch(Exception e) {
                System.out.println("加载音乐图片错误");
            }
            drawPanel(g, backdrop, screenWidth, screenHeight, 0, 0, 14145501, screenWidth, screenHeight, true);
            for(int i = screenWidth / soundBoxImage.getWidth() + 2; i > 0; i--) {
                g.drawImage(soundBoxImage, i * (soundBoxImage.getWidth() - 2), backdrop.getHeight(), Graphics.RIGHT | Graphics.TOP);
            }
            g.drawImage(soundBoxImage, screenWidth - 1, backdrop.getHeight(), 0);
            g.drawImage(soundBoxImage, 0, backdrop.getHeight(), 0);
            g.setColor(0xa6a6a4);
            g.drawImage(soundSetImage, screenWidth >> 1, backdrop.getHeight(), Graphics.HCENTER | Graphics.TOP);
            if(pageBackground == null) {
                try {
                    pageBackground = Image.createImage("/music.png");
                } catch(IOException ioexception) {
                    ioexception.printStackTrace();
                }
            } else {
                g.drawImage(pageBackground, 0, 0, 0);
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
            for(int i = 0; i < GameResources.volume / 10; i++) g.fillRect(93 + i * 9, (getHeight() >> 1) + 14 - (i << 2), 6, (i + 1) << 2);
            g.setColor(255, 255, 255);
            if(keyLock == 0 && (lastKeyCode == Canvas.KEY_NUM5 || lastKeyCode == -5 || lastKeyCode == -6)) {
                // exiting means the screen was opened from pause, so confirm returns there. The
                // early return leaves lastKeyCode at 1000, so the lock stays set.
                if (exiting) {
                    exiting = false;
                    lastKeyCode = 1000;
                    setState(121);
                    return;
                }
                if(pageBackground != null) {
                    pageBackground = null;
                    System.gc();
                }
                loadMenuImages();
                setState(5);
            } else if(keyLock == 0 && (lastKeyCode == -3 || lastKeyCode == Canvas.KEY_NUM4)) {
                lastKeyCode = 1000;
                if(GameResources.volume > 0) {
                    GameResources.volume -= 10;
                    if (exiting) audio.playMidi("star");
                    else audio.playMidi("bg");
                } else {
                    GameResources.volume = 0;
                    audio.stopMidi();
                    musicEnabled = false;
                }

            } else if(keyLock == 0 && (lastKeyCode == -4 || lastKeyCode == Canvas.KEY_NUM6)) {
                lastKeyCode = 1000;
                musicEnabled = true;
                if(GameResources.volume < 100) {
                    GameResources.volume += 10;
                } else {
                    GameResources.volume = 100;
                }
                if (exiting) audio.playMidi("star");
                else audio.playMidi("bg");
            }
            // Music is re-applied every frame from musicEnabled and exiting.
            if(musicEnabled) {
                if (exiting) audio.playMidi("star");
                else audio.playMidi("bg");
            } else audio.stopMidi();
            drawSoftKeys(g, true, false);
            break;

        case 99:
            drawPanel(g, backdrop, screenWidth, screenHeight, 0, 0, 14145501, screenWidth, screenHeight, true);
            for(int i = 0; i < modeButtonImages.length; i++) {
                if(i == modeIndex) {
                    g.drawImage(modeButtonImages[modeIndex], 5, 20 + modeIndex * (modeButtonImages[modeIndex].getHeight() + 15) + modeBounceOffset, 0);
                } else {
                    g.drawImage(modeButtonImages[i], 5, 20 + i * (modeButtonImages[i].getHeight() + 15), 0);
                }
            }
            drawPanel(g, modePanelImage, screenWidth - (modeButtonImages[0].getWidth() << 1) + 30, screenHeight - 30, modeButtonImages[0].getWidth() + 10, 10, 14145501, screenWidth, screenHeight, false);
            g.drawImage(modeFrameImage, modeButtonImages[0].getWidth() + 20, 20, 0);
            g.drawImage(modePreviewImages[modeIndex], modeButtonImages[0].getWidth() + 16, 50 + modeFrameImage.getHeight(), 0);
            // The title strip holds four stacked titles, and the clip shows the quarter for
            // modeIndex.
            g.setClip(modeButtonImages[0].getWidth() + 20 + (modeFrameImage.getWidth() - modeTitleStrip.getWidth() >> 1),
                    modeFrameImage.getHeight() - modeTitleStrip.getHeight() / 4 + 5, modeFrameImage.getWidth(), modeTitleStrip.getHeight() / 4);
            g.drawImage(modeTitleStrip, modeButtonImages[0].getWidth() + 20 + (modeFrameImage.getWidth() - modeTitleStrip.getWidth() >> 1),
                    modeFrameImage.getHeight() - modeTitleStrip.getHeight() / 4 + 5 - modeIndex * (modeTitleStrip.getHeight() / 4), 0);
            bounceFrame++;
            // short bounce of the selected button after a move
            if(bounceFrame < 7) {
                if(bounceFrame % (6 * bounceFramesPerStep) == 0 * bounceFramesPerStep) {
                    modeBounceOffset -= 5;
                } else if(bounceFrame % (6 * bounceFramesPerStep) == 1 * bounceFramesPerStep) {
                    modeBounceOffset += 3;
                } else if(bounceFrame % (6 * bounceFramesPerStep) == 2 * bounceFramesPerStep) {
                    modeBounceOffset += 2;
                } else if(bounceFrame % (6 * bounceFramesPerStep) == 3 * bounceFramesPerStep) {
                    modeBounceOffset -= 2;
                } else if(bounceFrame % (6 * bounceFramesPerStep) == 4 * bounceFramesPerStep) {
                    modeBounceOffset -= 2;
                } else if(bounceFrame % (6 * bounceFramesPerStep) == 5 * bounceFramesPerStep) {
                    modeBounceOffset += 4;
                }
            }
            // modeIndex wraps within 0..3.
            if(keyLock == 0 && (lastKeyCode == Canvas.KEY_NUM2 || lastKeyCode == -1)) {
                modeIndex--;
                bounceFrame = 0;
                modeBounceOffset = 0;
                lastKeyCode = 999;
            } else if(keyLock == 0 && (lastKeyCode == Canvas.KEY_NUM8 || lastKeyCode == -2)) {
                bounceFrame = 0;
                modeBounceOffset = 0;
                modeIndex++;
                lastKeyCode = 999;
            }
            modeIndex = modeIndex < 0 ? 3 : modeIndex;
            modeIndex = modeIndex > 3 ? 0 : modeIndex;
            if(keyLock == 0 && (lastKeyCode == Canvas.KEY_NUM5 || lastKeyCode == -5 || lastKeyCode == -6)) {
                releaseBackgroundImages();
                if(musicEnabled) {
                    audio.stopMidi();
                    audio.playMidi("star");
                } else {
                    audio.stopMidi();
                }
                switch(modeIndex) {
                    case 0:
                        setState(6);
                        break;
                    case 1:
                        setState(9);
                        qualifyingDone = 0;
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
            } else if(keyLock == 0 && lastKeyCode == -7) {
                loadMenuImages();
                setState(5);
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            drawSoftKeys(g, true, true);
            arrowBlinkTicks++;
            if(arrowBlinkTicks % 20 < 10) {
                drawImageRot270(g, menuArrowImages[0], 22, 65 * modeIndex + 5, 0);
                drawImageRot90(g, menuArrowImages[0], 22, 65 * modeIndex + 5 + 70, 0);
            } else {
                drawImageRot270(g, menuArrowImages[1], 22, 65 * modeIndex + 5, 0);
                drawImageRot90(g, menuArrowImages[1], 22, 65 * modeIndex + 5 + 70, 0);
            }
            // arrowBlinkTicks also rises above, so it moves by 2 per frame here and the arrows swap
            // every 5 frames.
            arrowBlinkTicks++;
            break;

        case 100:
            drawDialog(g, null, screenWidth, screenHeight, wrappedLines, agreementAcceptCount, 1, true);
            if(keyLock == 0 && (lastKeyCode == Canvas.KEY_NUM5 || lastKeyCode == -5 || lastKeyCode == -6)) {
                // One confirm is enough. agreementAcceptCount reaching 1 closes the page and enters
                // the mode in modeIndex, as the mode menu does.
                agreementAcceptCount++;
                saveRecord();
            } else if(keyLock == 0 && lastKeyCode == -7) {
                MotoMIDlet.instance.notifyDestroyed();
            }
            if(keyLock == 0 && (lastKeyCode == Canvas.KEY_NUM2 || lastKeyCode == -1)) {
                dialogTextY -= 4;
            } else if(keyLock == 0 && (lastKeyCode == Canvas.KEY_NUM8 || lastKeyCode == -2)) {
                dialogTextY += 4;
            }
            if(agreementAcceptCount >= 1) {
                clearCache();
                switch(modeIndex) {
                    case 0:
                        setState(6);
                        break;
                    case 1:
                        setState(9);
                        qualifyingDone = 0;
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
            if(pageBackground == null) {
                try {
                    pageBackground = Image.createImage("/music.png");
                } catch(IOException ioexception) {
                    ioexception.printStackTrace();
                }
            } else {
                g.drawImage(pageBackground, 0, 0, 0);
            }
            for(int i = 0; i < wrappedLines.length; i++) {
                drawOutlinedString(g, wrappedLines[i], screenWidth >> 1, 10 + i * Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight(), Graphics.HCENTER | Graphics.TOP, 0, 0xffffff);
            }
            drawSoftKeys(g, false, true);
            if(keyLock == 0 && lastKeyCode == -7) {
                if(pageBackground != null) {
                    pageBackground = null;
                    System.gc();
                }
                loadMenuImages();
                setState(5);
            }
            break;

        case 102:
            drawReturnPrompt(g);
            if(lastKeyCode != Canvas.KEY_NUM5 && lastKeyCode != -5 && lastKeyCode != -6) {
                if(lastKeyCode == -7) {
                    lastKeyCode = 1000;
                    setState(5);
                }
                break;
            }
            lastKeyCode = 1000;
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
                int top = screenHeight - menuFont.getHeight() * menuItems.length - 5 * (menuItems.length - 1) >> 1;
                for(int i = 0; i < menuItems.length; i++) {
                    if(pauseScreenCursor == i) {
                        g.setColor(255, 0, 0);
                    } else {
                        g.setColor(255, 255, 255);
                    }
                    g.drawString(menuItems[i], screenWidth / 2, top + (5 + menuFont.getHeight()) * i, Graphics.HCENTER | Graphics.TOP);
                }
                if(lastKeyCode == -1) {
                    lastKeyCode = 1000;
                    // Up and down wrap the cursor through menuItems.
                    pauseScreenCursor = --pauseScreenCursor < 0 ? (byte) (menuItems.length - 1) : pauseScreenCursor;
                    break;
                }
                if(lastKeyCode == -2) {
                    lastKeyCode = 1000;
                    pauseScreenCursor = ++pauseScreenCursor > (byte) (menuItems.length - 1) ? (byte) 0 : pauseScreenCursor;
                    break;
                }
                if(lastKeyCode != -6 && lastKeyCode != -5) {
                    // Back resumes with the startTime shift that item 0 applies.
                    if(lastKeyCode == -7) {
                        if(musicEnabled) {
                            audio.playMidi("star");
                        }
                        lastKeyCode = 1000;
                        startTime += elapsedTime - pauseTime;
                        setState(3);
                    }
                    break;
                }
                if(musicEnabled) {
                    audio.playMidi("star");
                }
                lastKeyCode = 1000;
                // Item 1 opens help, which returns here because pauseScreenCursor is 1. Item 2
                // opens sound settings with exiting set, so they return here and keep "star".
                switch(pauseScreenCursor) {
                    case 0:
                        startTime += elapsedTime - pauseTime;
                        pauseMenuOpen = 0;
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
            drawMoreGames(g);
            if(lastKeyCode == -6) {
                lastKeyCode = 1000;
                exitRequested = true;
                try {
                    MotoMIDlet.instance.platformRequest("http://portal.example/gamecms/go/jpgd");
                } catch(ConnectionNotFoundException e) {
                    e.printStackTrace();
                }
                MotoMIDlet.instance.notifyDestroyed();
                break;
            }
            if(lastKeyCode == -7) {
                lastKeyCode = 1000;
                setState(5);
            }
            break;

        case 123:
            drawExitPrompt(g);
            if(lastKeyCode == -6) {
                lastKeyCode = 1000;
                // Confirm sets portalRequested; back ends the application.
                portalRequested = true;
                break;
            }
            if(lastKeyCode == -7) {
                lastKeyCode = 1000;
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
            if(lastKeyCode == -7) {
                lastKeyCode = 1000;
                if(resumeState != 5 && musicEnabled) {
                    if(exiting) {
                        audio.playMidi("star");
                    } else {
                        audio.playMidi("bg");
                    }
                }
                if(resumeState == 3 && pauseMenuOpen != 1) {
                    startTime += elapsedTime - pauseTime;
                    pauseMenuOpen = 0;
                }
                setState(resumeState);
            }
            break;

        default:
            break;
        }
        // key lock is released once no key is held
        if(lastKeyCode == 0) {
            keyLock = 0;
        }
    }


	private void initLevel(Graphics g) {
		
		raceEndTime = 0L;
		this.trackEventIndex = 0;
		this.lookaheadEventIndex = 0;
		this.segmentIndex = 0;
		this.standingsShown = 0;
		this.overtakePopupDelay = 4;
		this.victoryAnimStep = 0;
		this.crashDebrisOffset = 0;
		this.startCountdown = 30;
		this.rankHoldTimer = 2;
		this.curveAmount = 0;
		this.curveLimit = 0;
		this.curvePos = 0;
		this.curveActive = 0;
		this.upcomingCurve = 0;
		this.heightTableOffset = 400;
		this.hillPhase = 150;
		this.hillRowOffset = 500;
		this.hillOffset = 500;
		this.hillSize = 0;
		this.bestLapTime = 0L;
		this.crashStep = 0;
		
		for(int i =0;i < 4;i++) {
			this.markerDistances[i] = 280 + i*50 << 4;
			// The mask keeps 0..511, which puts markerOffsets in -250..261.
			this.markerOffsets[i] = -250 + (this.random.nextInt() & 0x1ff);
			this.labelOffsets[i] = 4 * (20 + i*20);
		}
		
		for(int i =0;i < 6;i++) {
			this.bonusTotals[i] = 0;
			this.popupActive[i] = 0;
		}
				
		for(int i = 0; i < 8; i++) {
			this.racerMapPoints[i] = 0;
			this.racerMapProgress[i] = 0;
			this.objectAge[i] = i*20 + 150;
		}		
		
		this.segmentPatterns = GameData.levelObjectSets[this.trackIndex];
		this.curveEvents = GameData.levelCurveEvents[this.trackIndex];
		// levelRoadsideSprites holds four curve edge sprites per track (indexes into curveEdgeImages).
		this.sideSpriteD = GameData.levelRoadsideSprites[this.trackIndex << 2];
		this.sideSpriteA = GameData.levelRoadsideSprites[(this.trackIndex << 2) + 1];
		this.sideSpriteB = GameData.levelRoadsideSprites[(this.trackIndex << 2) + 2];
		this.sideSpriteC = GameData.levelRoadsideSprites[(this.trackIndex << 2) + 3];
		
		// 计算路径，然后得到各点坐标放到 mapPathX / mapPathY 中
		int depX = GameData.levelWaypoints[this.trackIndex][0] << 8;
		int depY = GameData.levelWaypoints[this.trackIndex][1] << 8;
		int desX = GameData.levelWaypoints[this.trackIndex][2] << 8; 
		int desY = GameData.levelWaypoints[this.trackIndex][3] << 8;
		// Coordinates carry 8 fractional bits, and mapPathX/mapPathY keep only the whole part. A table
		// entry of 256 therefore moves one whole unit per step.
		int index = 0;
		
		// 根据角度取得每步的余弦和正弦增量
		int angle;
		if((angle = computeAngle(depX, depY, desX, desY)) >= 360) {
			angle -= 360;
		}
		
		short dx = this.cosTable[angle];
		short dy = this.sinTable[angle];
		
		boolean moreWaypoints = true;
		
		this.mapPathLength = 0;
		while(moreWaypoints) {
			this.mapPathX[this.mapPathLength] = depX >> 8;
			this.mapPathY[this.mapPathLength] = depY >> 8;
			
			if((depX >> 8) != (desX >> 8))	depX += dx;
			if((depY >> 8) != (desY >> 8))	depY += dy;
			
			// 如果等于目标坐标
			if ((depX >> 8 == desX >> 8 && depY >> 8 == desY >> 8) || this.mapPathLength > 500) {
				
				// 修改下一个目标坐标
				index += 2;
				if(index >= GameData.levelWaypoints[this.trackIndex].length - 2) {
					index = 0;
					moreWaypoints = false;
				}
				
				desX = GameData.levelWaypoints[this.trackIndex][index + 2] << 8;
				desY = GameData.levelWaypoints[this.trackIndex][index + 3] << 8;
				
				int nextAngle = computeAngle(depX, depY, desX, desY);
				dx = this.cosTable[nextAngle];
				dy = this.sinTable[nextAngle];
			} 
			this.mapPathLength++;
		}	
		
		this.bulletY[0] = -180;
		
		for (int i = 0; i < 30; i++) {
			this.trackPositions[i] = 0;
			
			if (i < 8) {
				this.racerSpeeds[i] = 0;
			}
			
			// -1 marks a slot as empty. Only the first eight slots have a racerSpeeds entry.
			this.slotTypes[i] = -1;
			this.lapCounts[i] = 0;
		}
		
		int[] npcDistances = {120, 118, 80, 78, 76, 40, 38, 36};
		int[] startDistances = {50, 43, 30, 28, 26, 10, 8, 6};
		int[] laneXs = {20, 240, -180, 20, 240, -180, 20, 240};
		
		// 车道与角色的间距
		int gap = 0;
		if(this.playerPlace < 6) gap = 20;
		if(this.playerPlace < 3) gap = 40;
		
		this.slotTypes[0] = 0;
		// playerPlace is 1-based (1..8). Any other value indexes outside these eight-entry
		// tables.
		this.trackPositions[0] = startDistances[this.playerPlace - 1] << 4;
		this.bulletY[0] = laneXs[this.playerPlace - 1];
		
		// 放npc
		if ((this.raceMode != 1 || this.sessionIndex >= 2) && this.raceMode != 3) {
			int slot = 1;
			for(int i = 1; i < 8; i++) {
				// This skips the player's grid slot, so the seven NPCs fill the other seven of the
				// eight slots. With playerPlace 3 they take slots 1, 2 and 4 to 8.
				if(slot == this.playerPlace) {
					slot++;
				}
				this.trackPositions[i] = npcDistances[slot - 1] - gap << 4;
				this.lateralOffsets[i] = laneXs[slot - 1];
				this.slotTypes[i] = 1;
				slot++;
			}
		}
		
		// 添加障碍物
		int obstacle = 0;
		for(int i = 0; i < GameData.objectLayouts[this.segmentPatterns[0]].length; i += 3) {
			this.slotTypes[this.firstEventSlot + obstacle] = GameData.objectLayouts[this.segmentPatterns[0]][i];
			// Obstacle z is made relative to the player's start z, so trackPositions[0] must already be
			// set above. Layout entries are triples of type, z and x.
			this.trackPositions[this.firstEventSlot + obstacle] = (GameData.objectLayouts[this.segmentPatterns[0]][i + 1] << 4) - this.trackPositions[0];
			this.lateralOffsets[this.firstEventSlot + obstacle] = GameData.objectLayouts[this.segmentPatterns[0]][i + 2];
			obstacle++;
		}
		
		int colorBase = this.trackIndex * 9;
		
		if (this.weather == 0) {			
			this.buildSkyColors(GameData.levelColors[colorBase],
					GameData.levelColors[colorBase + 1],
					GameData.levelColors[colorBase + 2],
					GameData.levelColors[colorBase + 3],
					GameData.levelColors[colorBase + 4],
					GameData.levelColors[colorBase + 5],
					GameData.levelColors[colorBase + 6],
					GameData.levelColors[colorBase + 7],
					GameData.levelColors[colorBase + 8]);
		} else if (this.weather == 1) {
			this.buildSkyColors(120, 120, 120, 140, 140, 140,
					GameData.levelColors[colorBase + 6],
					GameData.levelColors[colorBase + 7],
					GameData.levelColors[colorBase + 8]);
		} else {
			this.buildSkyColors(30, 30, 30, 30, 30, 30,
					GameData.levelColors[colorBase + 6],
					GameData.levelColors[colorBase + 7],
					GameData.levelColors[colorBase + 8]);
		}
		
		for (int i = 0; i < 4; i++) {
			this.rivalPieceOffsetsX[i] = 0;
			this.rivalPieceOffsetsY[i] = 0;
		}
		
		initTables();
		updatePhysics();
		advanceTrack();
		updateHill();
		updateActors();
		drawTrack(g);
		drawFrame(g, 0, 0);
		
		screenState = 3;
		keyLock = 1;
		pauseMenuOpen = 0;
		pauseConfirmMode = 0;
		pausePanelCursor = 0;
		pausePanelSlide = 0;
		crashStep = 0;
		displayedTilt = 0;
		playerTilt = 0;
		qualifyingEndTime = elapsedTime + 600000L;
		scoreModeEndTime = elapsedTime + 120000L;
		
		// 清屏
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	private void drawLevelInfo(Graphics g) {
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		drawText(g, GameData.texts[77] + (this.trackIndex + 1), 120, 35, 0xffffff);
		drawText(g, GameData.texts[83], 120, 60, 0xffffff);
		drawText(g, GameData.texts[145 + this.trackIndex], 120, 80, 0xffffff);
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		// championshipRound is compared with trackIndex + 1: the next race, a track not yet
		// unlocked and a track already raced each show their own text.
		if(this.championshipRound == this.trackIndex + 1) {
			drawText(g, GameData.texts[78], 120, 140, 0xffff00);
		} else if(this.championshipRound < this.trackIndex + 1) {
			drawText(g, GameData.texts[86], 120, 160, 0xff0000);
		} else {
			drawText(g, GameData.texts[87], 120, 180, 0xc0c0c0);
		}
		drawText(g, GameData.texts[80], 120, 200, 0xffffff);
		// Before the first race (round 1) the overall rank shows "--".
		if (this.championshipRound == 1) {
			drawText(g, GameData.texts[81] + "  --", 120, 240, 0xe0e0e0);
		} else {
			drawText(g, GameData.texts[81] + this.championshipRank + GameData.texts[101 + this.championshipRank], 120, 240, 0xe0e0e0);
		}
		drawText(g, GameData.texts[82] + this.championshipPoints[0], 120, 260, 0xe0e0e0);
		
	}
	
	private static void drawSideMarkers(Graphics g, int x) {
		g.setColor(0xffffff);
		
		for(int i = 0; i < 4 ; i ++) {
			g.drawLine(x + i, 190 + i, x + i, 196 - i);
			g.drawLine(x - 10 -i, 190 + i, x - 10 - i, 196 - i);
		}
	}
	
	private static void drawSelectionBox(Graphics g, int x, int left, int right) {
		g.setColor(0xfffff0);
		
		if(left == 1) {			
			for(int i = 0; i < 4; i++) {
				g.drawLine(x + i, screenHeight - 20 + i, x - i, screenHeight - 20 + i);
			}
		} 
		
		if(right == 1) {
			for(int i = 0; i < 4; i++) {
				g.drawLine(x - 10 + i, screenHeight - 20 + 4 - i, x - 10 - i, screenHeight - 20 + 4 - i);
			}
		}
	
	}
	
	// 车速较高时从屏幕中心向外飞散的图片
	private void drawFlyingImages(Graphics g) {
		
		int size = 6;
		
		if(this.weather == 1) {
			size = 3;
		}
		
		if(this.racerSpeeds[0] > 40) {
				
			for(int i = 0; i < size; i++) {
				
				if (this.objectAge[i] > 130) {
					this.objectAge[i] = i*10;
					this.objectAngles[i] = (random.nextInt() & 0xf) * 23;
					this.objectX[i] = (screenWidth >> 1 << 8) + this.cosTable[this.objectAngles[i]] * this.objectAge[i];
					this.objectY[i] = (screenHeight >> 1 << 8) + this.sinTable[this.objectAngles[i]] * this.objectAge[i];				 
				}
				
				g.drawImage(this.rainImage, 
						 (this.objectX[i] >> 8),
						 (this.objectY[i] >> 8), 0);
				
				this.objectX[i] += this.cosTable[this.objectAngles[i]]*this.racerSpeeds[0]/((i+1) << 7);
				this.objectY[i] += this.sinTable[this.objectAngles[i]]*this.racerSpeeds[0]/((i+1) << 7); 
				
				this.objectAge[i]++;
			}
		}
		
	}
	
	private void setState(int state) {
				
		for(int i = 0; i < 9; i++) {
			labelOffsets[i] = 4 * (20 + i*20);
		}
		
		this.savePromptShown = 0;
		this.slideInOffset = 100;
		this.keyLock = 1;
		screenState = state;
		
		if(!this.bonusPending) this.bonusPending = true;
	}
	
	private static void drawPointer(Graphics g, int x, int y) {
		g.setColor(0xffffff);  
		
		for (int i = 4; i >= 0; i--) {
			g.drawLine(x - i, y + i, x - i, y - i);
		}	
	}
	
	private int drawMenuItems(Graphics g, int index, int offset, int count, int x, int y, int dh) {
		for (int i = 0; i < count; i++) {
			int color;
			// 绘制箭头
			if (i == index) {
				if (screenState == 15)
					drawPointer(g, x - 5, y + 8 + (i * menuFont.getHeight()));
				else
					drawPointer(g, x - 5, y + 8 + (i * dh));
				
				if(screenState == 16 || screenState == 7) g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                else g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				
				color = 0xffffff;
			} else {
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));                
				color = 0xc0c0c0;
			}
						
			// In state 9, items 1 to 3 append the name buffer, the team name and the bike name
			// picked by bikeIndex respectively.
			if (screenState == 9 && i > 0 && i < 4) {
				if(i == 1) {
					drawText(g, GameData.texts[offset + i] + String.valueOf(nameChars), x + labelOffsets[i], y + i * dh, color);
				} else if(i == 2){
					drawText(g, GameData.texts[offset + i] + String.valueOf(teamNameChars), x + labelOffsets[i], y + i * dh, color);
				} else {
					drawText(g, GameData.texts[offset + i] + GameData.texts[188 + (this.bikeIndex << 1) + 1], x + labelOffsets[i], y + i * dh, color);
				}
			} else if ((i == 3 && screenState == 18) || (i == 4 && screenState == 6)) {
				drawText(g, GameData.texts[offset + i] + GameData.texts[172 + difficulty],
						x + labelOffsets[i], y + i * dh, color); 
			} else {
				drawText(g, GameData.texts[offset + i], x + labelOffsets[i], y + i * dh, color);
			}
			
			if(screenState == 5 && i == 4) {
				if(musicEnabled) {
					drawText(g, GameData.texts[offset + i] + GameData.texts[26], x + labelOffsets[i], y + i * dh, color);
				}else {
					drawText(g, GameData.texts[offset + i] + GameData.texts[25], x + labelOffsets[i], y + i * dh, color);
				}
			}
			
			if (labelOffsets[i] > 0) {
				labelOffsets[i] -= 4*4;
				if (labelOffsets[i] < 0) {
					labelOffsets[i] = 0;
				}
			}
		}
		
		// Input is taken only once the last label has settled and keyLock is 0. Each move sets
		// keyLock to 1 so that one press moves the index by a single step.
		if (this.keyLock == 0 && this.labelOffsets[count - 1] == 0) {
			if ((keyMask & 8) == 8){
				index++;
				if (index > count - 1) {
					index = 0;
				}
				this.keyLock = 1;
			}
			if ((keyMask & 4) == 4) {
				index--;
				if (index < 0) {
					index = count - 1;
				}
				this.keyLock = 1;
			}
		}
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		return index;
	}
	
	private void drawPanel(Graphics g, Image image, int width, int height, int x, int y, int color, int clipWidth, int clipHeight, boolean thinBorder) {
		// 四个斜角
		g.setClip(x, y, image.getWidth(), image.getHeight() >> 1);
		g.drawImage(image, x, y, 0);
		g.setClip(x, y + (height - (image.getHeight() >> 1)), image.getWidth(), image.getHeight() >> 1);
		g.drawImage(image,  x,
							y - (image.getHeight() >> 1) + (height - (image.getHeight() >> 1)), 0);
		
		g.setClip(x + width - image.getWidth(), y, image.getWidth(), image.getHeight() >> 1);
		drawImageRot180(g, image,  x + width, y, Graphics.RIGHT | Graphics.TOP);
		g.setClip(x + width - image.getWidth(), y + (height - (image.getHeight() >> 1)), image.getWidth(), image.getHeight() >> 1);
		drawImageRot180(g, image,  x + width,
				   y + height - image.getHeight(), Graphics.RIGHT | Graphics.TOP);
		
		// 填充
		g.setClip(0, 0, clipWidth, clipHeight);
		g.setColor(color);
				
		// 中心块
		g.fillRect(x + image.getWidth(), y, width - (image.getWidth() << 1), height);
		// 边块
		g.fillRect(x, y + (image.getHeight() >> 1), width, height - image.getHeight());
		
		// 画外框
		g.setColor(0);
		
		// With thinBorder false the border is drawn four pixels thick.
		if(thinBorder) g.drawRoundRect(x,	y, width - 1, height - 1, 15, 15);
		else {
			g.drawRoundRect(x,	y, width - 1, height - 1, 15, 15);
			
			g.drawRect(x + 1,	y + 1, width - 3, height - 3);
			g.drawRect(x + 2,	y + 2, width - 5, height - 5);
			g.drawRect(x + 3,	y + 3, width - 7, height - 7);
		}
		
		// Leaves the clip at (0, 0, clipWidth, clipHeight) for the caller.
		g.setClip(0, 0, clipWidth, clipHeight);
	}
	
	private static void drawImageRot180(Graphics g, Image img, int x, int y, int anchor) {
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT180, x, y, anchor);
	}
	
	private static void drawImageRot90(Graphics g, Image img, int x, int y, int anchor) {
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT90, 22, y, 0);
	}
	
	private static void drawImageRot270(Graphics g, Image img, int x, int y, int anchor) {
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT270, 22, y, 0);
	}

	// 绘画滚动的棋盘格背景
	private void drawBackground(Graphics g, int width, int height) {
		
		// The two checker layers leapfrog. When one layer's y reaches 0, the other is re-seeded at
		// (width/28) << 5, (height/25) << 5, which is 256 and 384 for 240x320. Every offset then drifts
		// by -2 per call.
		if(this.bgBaseY == 0) {
			this.bgOtherX = (width/28) << 5;
			this.bgOtherY = (height/25) << 5;
		} else if(this.bgOtherY == 0) {
			this.bgBaseX = (width/28) << 5;
			this.bgBaseY = (height/25) << 5;
		}
		
		this.bgBaseX -= 2;
		this.bgBaseY -= 2;
		this.bgOtherX -= 2;
		this.bgOtherY -= 2;
		
		g.setColor(0x000000);
		g.fillRect(0, 0, 800, 800);
		g.setColor(0x1c2438);
		
		for(int col = 0; col < width/9; col++) {
			for(int row = 0; row < height/18; row++) {
				g.fillRect(this.bgBaseX + (col << 5), this.bgBaseY + (row << 5), 17, 17);
				g.fillRect(this.bgBaseX + ((col << 5) + 16), this.bgBaseY + ((row << 5) + 16), 17, 17);
			}
		}
		
		for(int col = 0; col < width/9; col++) {
			for(int row = 0; row < height/18; row++) {
				g.fillRect((this.bgOtherX + (col << 5)), (this.bgOtherY + (row << 5)), 17, 17);
				g.fillRect((this.bgOtherX + ((col << 5) + 16)), (this.bgOtherY + ((row << 5) + 16)), 17, 17);
			}
		}
		
		g.setColor(0x000000);
		g.fillRect(0, 0, width, 32);
		g.fillRect(0, height - 32, width, 32);
		
		g.setColor(0xa2ff00);
		g.drawLine(0, 32 - 4, width, 32 - 4);
		g.drawLine(0, height - 32 + 4, width, height - 32 + 4);
		
	}
	
	private void drawFrame(Graphics g, int showLeftKey, int showRightKey) {
		
		drawBackground(g, screenWidth, screenHeight);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		
		if (showLeftKey == 1) {
			this.leftSoftKeyShown = true;
		} else {
			this.leftSoftKeyShown = false;
		}
		
		if (showRightKey == 1) {
			this.rightSoftKeyShown = true;
		} else {
			this.rightSoftKeyShown = false;
		}
		
		drawSoftKeys(g, this.leftSoftKeyShown, this.rightSoftKeyShown);
		if(this.slideInOffset > 0) this.slideInOffset -= 10;
	}


 private void updatePhysics()
 {
     int steerLimit = this.racerSpeeds[0] / 4;
     // While raceEndTime is positive, speed only drains by 10 per call, never below zero, and
     // nothing else is updated.
     if(this.raceEndTime > 0)
     {
         if(this.racerSpeeds[0] > 0)
         {
             this.racerSpeeds[0] -= 10;
         }
         if(this.racerSpeeds[0] < 0)
         {
             this.racerSpeeds[0] = 0;
         }
         return;
     }
     if(steerLimit > 16)
     {
         steerLimit = 16;
     }
     else
     {
         if(steerLimit < -16)
         {
             steerLimit = -16;
         }
     }
     this.columnOffsets[0] = this.bulletY[0];
     // Steering input is ignored while wheelieStep or stoppieStep is positive. Bit 1 (left) wins
     // over bit 2 (right).
     if(this.wheelieStep <= 0 && this.stoppieStep <= 0)
     {
         if((keyMask & 1) == 1)
         {
             if(this.playerTilt > -steerLimit)
             {
                 this.playerTilt -= 2;
             }
             if(this.playerTilt > 0)
             {
                 this.playerTilt -= 4;
                 if(this.playerTilt < 0)
                 {
                     this.playerTilt = 0;
                 }
             }
             if(this.playerTilt < -steerLimit)
             {
                 this.playerTilt = -steerLimit;
             }
         }
         else if((keyMask & 2) == 2)
         {
             if(this.playerTilt < steerLimit)
             {
                 this.playerTilt += 2;
             }
             if(this.playerTilt < 0)
             {
                 this.playerTilt += 4;
                 if(this.playerTilt > 0)
                 {
                     this.playerTilt = 0;
                 }
             }
             if(this.playerTilt > steerLimit)
             {
                 this.playerTilt = steerLimit;
             }
         }
         else
         {
             if(this.playerTilt > 0)
             {
                 this.playerTilt--;
             }
             else
             {
                 if(this.playerTilt < 0)
                 {
                     this.playerTilt++;
                 }
             }
         }
     }
     // Bit 8 brakes by 6 + riderStats[1]/5 per call, never below zero.
     if((keyMask & 8) == 8 && this.racerSpeeds[0] > 0 && this.startCountdown == 0)
     {
         this.racerSpeeds[0] -= 6 + (this.riderStats[1] / 5);
         if(this.racerSpeeds[0] < 0)
         {
             this.racerSpeeds[0] = 0;
         }
     }
     else
     {
         // Coast instead of accelerating when stopped without bit 4, at or above top speed 450 +
         // riderStats[2], during the start countdown, or while crashStep is nonzero. Speed drops
         // by speed/50, at least 1, so 300 drops by 6.
         if(((keyMask & 4) != 4 && this.racerSpeeds[0] <= 0) || this.racerSpeeds[0] >= 450 + this.riderStats[2] || this.startCountdown != 0 || this.crashStep != 0)
         {
             if(this.racerSpeeds[0] > 0)
             {
                 int drop = this.racerSpeeds[0] / 50;
                 if(drop == 0)
                 {
                     drop = 1;
                 }
                 this.racerSpeeds[0] -= drop;
             }
         }
         else
         {
             // Acceleration is the remaining gap divided by 45 - riderStats[3]/10, at least 1.
             // From 0 with both values at 0, that is 450/45 = 10.
             int speedGap = (450 + this.riderStats[2]) - this.racerSpeeds[0];
             int divisor = (30 - (this.riderStats[3] / 10)) + 15;
             int gain = speedGap / divisor;
             if(gain == 0)
             {
                 gain = 1;
             }
             this.racerSpeeds[0] += gain;
         }
     }
     int turnGain = (600 - this.racerSpeeds[0]) / 2;
     if(turnGain < 150)
     {
         turnGain = 150;
     }
     if(this.racerSpeeds[0] == 0)
     {
         turnGain = 0;
     }
     int turn = (this.playerTilt * turnGain) / (100 - this.riderStats[0]);
     this.bulletY[0] += turn;
     if(this.curveAmount != 0)
     {
         // Curve drift. With difficulty 2 and weather 1 the divisor is 800 - 300 = 500.
         int drift = (this.curveAmount * this.curveLimit) / 110;
         int driftDivisor = (800 - (this.difficulty * 100)) - (this.weather * 100);
         this.bulletY[0] += (drift * this.racerSpeeds[0]) / driftDivisor;
     }
     this.offRoadShake = 0;
     // off the road: shake and slow down
     if(this.bulletY[0] < -320 || this.bulletY[0] > 320 || this.crashStep > 0)
     {
         this.maxY += this.racerSpeeds[0];
         this.offRoadShake = (this.maxY >> 6) & 3;
         this.offRoadShake++;
         if(this.racerSpeeds[0] > 40)
         {
             this.racerSpeeds[0] -= this.racerSpeeds[0] / 10;
         }
         this.offTrack = 1;
     }
     this.cameraShiftX = -80 - (this.bulletY[0] / 20);
     if(this.bulletY[0] < -610)
     {
         this.bulletY[0] = -610;
     }
     if(this.bulletY[0] > 610)
     {
         this.bulletY[0] = 610;
     }
     if(this.playerTilt == 0)
     {
         if(this.lastKeyCode == Canvas.KEY_STAR)
         {
             if(this.wheelieStep == 0)
             {
                 this.wheelieStep = 1;
             }
             if(this.wheelieStep > 12)
             {
                 this.wheelieStep = 8;
             }
             if((seedCounter & 3) == 0)
             {
                 addPopup(3,5);
             }
         }
         if(this.lastKeyCode == Canvas.KEY_POUND && this.racerSpeeds[0] > 0)
         {
             if(this.stoppieStep == 0)
             {
                 this.stoppieStep = 1;
             }
             if(this.stoppieStep > 6)
             {
                 this.stoppieStep = 4;
             }
             if((seedCounter & 3) == 0)
             {
                 addPopup(4,5);
             }
         }
         if(this.lastKeyCode == Canvas.KEY_NUM0 && this.racerSpeeds[0] > 0 && this.keyLock == 0)
         {
             selectNextItem();
             this.keyLock = 1;
         }
         // use the selected item (key 5 or fire)
         if((this.lastKeyCode == Canvas.KEY_NUM5 || this.lastKeyCode == -5) && this.racerSpeeds[0] > 0 && this.keyLock == 0 && this.itemStock[0] + this.itemStock[1] + this.itemStock[2] > 0)
         {
             switch(this.itemCursor)
             {
                 case 0:
                     if(this.itemStock[0] > 0)
                     {
                         this.racerSpeeds[0] += 350;
                         this.itemStock[0]--;
                         this.itemEffectsActive[0] = true;
                         this.itemEffectFrames[0] = 0;
                     }
                     if(this.itemStock[this.itemCursor] <= 0)
                     {
                         selectNextItem();
                     }
                     break;
                 case 1:
                     if(this.itemStock[1] > 0)
                     {
                         int lane = 1;
                         while (lane < this.racerSpeeds.length)
                         {
                             this.racerSpeeds[lane] -= 100;
                             lane++;
                         }
                         this.racerSpeeds[0] += 50;
                         this.itemStock[1]--;
                         this.itemEffectsActive[1] = true;
                         this.itemEffectFrames[1] = 0;
                     }
                     if(this.itemStock[this.itemCursor] <= 0)
                     {
                         selectNextItem();
                     }
                     break;
                 case 2:
                     if(this.itemStock[2] > 0)
                     {
                         this.itemStock[2]--;
                         this.itemEffectsActive[2] = true;
                         this.itemEffectFrames[2] = 0;
                         int lane = 1;
                         while (lane < this.racerSpeeds.length)
                         {
                             this.racerSpeeds[lane] -= 100;
                             lane++;
                         }
                         this.racerSpeeds[0] += 50;
                     }
                     if(this.itemStock[this.itemCursor] <= 0)
                     {
                         selectNextItem();
                     }
                     break;
                 default:
                     break;
             }
             this.keyLock = 1;
         }
     }
 }


    /**
     * Draws one frame and also advances race logic, so every call moves timers, counters and slide
     * animations on by one step. Results take priority once raceEndTime is set and the player's
     * speed is zero, then pause, then the running race.
     */
    private void paintRace(Graphics graphics) {
        // race is over: results screens
        if (raceEndTime > 0L && racerSpeeds[0] == 0) {
            if (raceMode == 1 && this.sessionIndex == 0) {
                setState(17);
                playerPlace = gridPlace;
                return;
            }
            if (raceMode == 3) {
                insertRecord(String.valueOf(nameChars), (int) bestLapTime);
                setState(20);
                return;
            }
            drawBackground(graphics, screenWidth, screenHeight);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            if (raceMode == 2) {
                graphics.setColor(0);
                graphics.fillRect(0, 48, screenWidth, 120);
                for (int i = 0; i < 5; i++) {
                    drawText(graphics, GameData.texts[i + 41], 6, 54 + i * 18, 16777215);
                    drawText(graphics, String.valueOf(bonusTotals[i]), 136, 54 + i * 18, 16777215);
                }
                drawText(graphics, GameData.texts[95], 26, 144, 16777215);
                drawText(graphics, String.valueOf(trackScores[trackIndex]), 116, 144, 16777215);
                drawSoftKeys(graphics, true, false);
                if (lastKeyCode == -6 && keyLock == 0) {
                    lastKeyCode = 1000;
                    String name = String.valueOf(nameChars);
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
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            int nameIndex = 0;
            for (int row = 1; row < 9; row++) {
                graphics.setColor(8388608);
                graphics.fillRect(32, 20 + row * 24, 14, 24);
                drawText(graphics, String.valueOf(row), 36, 20 + row * 24, 16777215);
                graphics.setColor(0);
                graphics.fillRect(50, 20 + row * 24, 112, 24);
                graphics.fillRect(164, 20 + row * 24, 65, 24);
                if (standingsShown > 0) {
                    if (standingsOrder[row - 1] == 0) {
                        drawText(graphics, String.valueOf(nameChars), 53, 20 + row * 24, 16777215);
                        championshipRank = row;
                    } else {
                        drawText(graphics, GameData.texts[13 + standingsOrder[row - 1]], 53, 20 + row * 24, 16777215);
                    }
                    drawText(graphics, String.valueOf(championshipPoints[standingsOrder[row - 1]]), 166, 20 + row * 24,
                            16776960);
                } else if (row == playerPlace) {
                    // the player's row blinks
                    if ((elapsedTime & 0xffL) < 128L) {
                        if (raceMode == 0) {
                            drawText(graphics, GameData.texts[13 + riderIndex], 53, 20 + row * 24, 16777215);
                        } else {
                            drawText(graphics, String.valueOf(nameChars), 53, 20 + row * 24, 16777215);
                        }
                        if (raceMode == 1 && this.sessionIndex == 2) {
                            drawText(graphics, String.valueOf(GameData.rankPoints[playerPlace - 1]), 166, 20 + row * 24,
                                    16776960);
                        } else {
                            drawText(graphics, formatTime(bestLapTime), 166, 20 + row * 24, 16776960);
                        }
                    }
                } else {
                    if (riderIndex == nameIndex && raceMode == 0 || raceMode == 1 && nameIndex == 0) {
                        nameIndex++;
                    }
                    drawText(graphics, GameData.texts[nameIndex + 13], 53, 20 + row * 24, 16777215);
                    if (raceMode == 1 && this.sessionIndex == 2) {
                        drawText(graphics, String.valueOf(GameData.rankPoints[row - 1]), 166, 20 + row * 24, 16776960);
                    } else {
                        drawText(graphics, formatTime(targetTimes[row - 1]), 166, 20 + row * 24,
                                16776960);
                    }
                    nameIndex++;
                }
            }
            if (lastKeyCode == -7 && keyLock == 0) {
                keyLock = 1;
                if (raceMode == 0) {
                    loadMenuImages();
                    setState(5);
                    return;
                }
                if (raceMode == 1 && this.sessionIndex == 2) {
                    if (standingsShown == 0) {
                        standingsShown = 1;
                        return;
                    }
                    freeSkillPoints = 0;
                    // Ranks 1, 2 and 3 earn 3, 2 and 1 skill points respectively. Rank 4 and below
                    // earn nothing and go straight to state 17.
                    if (playerPlace < 4) {
                        freeSkillPoints = 4 - playerPlace;
                    }
                    totalSkillPoints = freeSkillPoints;
                    skillCursor = 0;
                    if (freeSkillPoints > 0) {
                        maxY = 1;
                        setState(15);
                    } else {
                        setState(17);
                    }
                    trackIndex++;
                    championshipRound++;
                    // Picks one of the first four weatherChoices from the low two bits of
                    // seedCounter, so weatherChoices needs at least four entries.
                    weather = weatherChoices[seedCounter & 3];
                    qualifyingDone = 0;
                    this.sessionIndex = 0;
                    gridPlace = 8;
                    playerPlace = 8;
                    if (trackIndex > 8) {
                        resetState();
                        loadMenuImages();
                        setState(5);
                        return;
                    }
                } else if (raceMode == 1 && this.sessionIndex == 1) {
                    setState(17);
                }
            }
            return;
        }
        // left soft key toggles the pause menu
        if (lastKeyCode == -6 && pauseKeyLatch == 0 && gameMode == 0) {
            System.out.println("\u5de6\u8f6f\u4ef6");
            // The toggle fires only when pauseKeyLatch is clear, and that is reset only when no key
            // is down. Holding the key therefore cannot flip the pause state every frame.
            pauseMenuOpen = 1 - pauseMenuOpen;
            pauseKeyLatch = 1;
            if (pauseMenuOpen == 1) {
                pauseTime = elapsedTime;
                // Zeroes the four menu label offsets, so the pause menu labels start settled and
                // take input at once.
                for (int i = 0; i < 4; i++) {
                    labelOffsets[i] = 0;
                }
                pausePanelSlide = 0;
                pausePanelCursor = 0;
            } else {
                System.out.println("\u6267\u884c\u554a");
                startTime += elapsedTime - pauseTime;
            }
        }
        if (lastKeyCode == 0) {
            pauseKeyLatch = 0;
        }
        if (pauseMenuOpen == 1) {
            drawBackground(graphics, screenWidth, screenHeight);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            graphics.drawImage(leftSoftKeyImage, 188 - pausePanelSlide, screenHeight - leftSoftKeyImage.getHeight(), 0);
            if (pausePanelSlide < 180) {
                pausePanelSlide += 20;
                return;
            }
            int lastOption = 1;
            if (pauseConfirmMode > 0) {
                if (pauseConfirmMode == 1) {
                    if ((lastKeyCode == -5 || lastKeyCode == -6) && keyLock == 0) {
                        // yesNoCursor 0 accepts the dialog. Any other value closes it and
                        // sets gameMode.
                        if (yesNoCursor == 0) {
                            if (raceMode == 0) {
                                setState(6);
                            } else if (this.sessionIndex == 1) {
                                raceEndTime = elapsedTime + 5000L;
                                pauseMenuOpen = 0;
                                updatePlace();
                                computeTargetTimes();
                            } else if (raceMode == 3) {
                                insertRecord(String.valueOf(nameChars), (int) bestLapTime);
                                setState(20);
                            } else if (raceMode == 2) {
                                setState(18);
                            } else {
                                playerPlace = gridPlace;
                                setState(17);
                            }
                        } else {
                            pauseConfirmMode = 0;
                            keyLock = 1;
                            gameMode = 2;
                        }
                    }
                    drawCenteredText(graphics, "\u60a8\u786e\u5b9a\u9000\u51fa\u4e48?", 78, 16777215);
                } else {
                    if ((lastKeyCode == -5 || lastKeyCode == -6) && keyLock == 0) {
                        keyLock = 1;
                        if (yesNoCursor == 0) {
                            if (raceMode == 0) {
                                playerPlace = 8;
                            } else {
                                playerPlace = gridPlace;
                            }
                            initLevel(graphics);
                            if (screenState == 3) {
                                System.gc();
                            }
                            return;
                        }
                        pauseConfirmMode = 0;
                        keyLock = 1;
                    }
                    drawCenteredText(graphics, "\u518d\u6765\u4e00\u6b21\uff1f", 78, 16777215);
                }
                yesNoCursor = drawMenuItems(graphics, yesNoCursor, 23, 2, (screenWidth >> 1) - 30,
                        screenHeight >> 1, 18);
            } else if (raceMode == 1 && this.sessionIndex == 0) {
                this.pausePanelCursor = drawMenuItems(graphics, this.pausePanelCursor, 112, 2, 12, 76, 24);
            } else if (raceMode == 1 && this.sessionIndex == 1) {
                this.pausePanelCursor = drawMenuItems(graphics, this.pausePanelCursor, 110, 2, 12, 76, 24);
            } else if (raceMode == 1 && this.sessionIndex == 2 || raceMode == 0 || raceMode >= 2) {
                this.pausePanelCursor = drawMenuItems(graphics, this.pausePanelCursor, 114, 3, 12, 68, 24);
                lastOption = 2;
            }
            // keyLock allows one action per key press. It is cleared only on a frame where no key
            // is down.
            if (keyLock == 0) {
                if ((keyMask & 4) == 4) {
                    if (this.pausePanelCursor < lastOption) {
                        this.pausePanelCursor++;
                    }
                    keyLock = 1;
                }
                if ((keyMask & 8) == 8) {
                    if (this.pausePanelCursor > 0) {
                        this.pausePanelCursor--;
                    }
                    keyLock = 1;
                }
                if (lastKeyCode == -5 || lastKeyCode == -6) {
                    if (this.pausePanelCursor == 0) {
                        startTime += elapsedTime - pauseTime;
                        pauseMenuOpen = 0;
                    }
                    if (this.pausePanelCursor == 1 && raceMode == 1 && this.sessionIndex < 2) {
                        pauseConfirmMode = 1;
                    }
                    if (this.pausePanelCursor == 2 && (raceMode == 1 && this.sessionIndex == 2 || raceMode == 0 || raceMode >= 2)) {
                        pauseConfirmMode = 1;
                    }
                    if (this.pausePanelCursor == 1 && (raceMode == 1 && this.sessionIndex == 2 || raceMode == 0 || raceMode >= 2)) {
                        pauseConfirmMode = 2;
                    }
                    keyLock = 1;
                }
            }
            if (lastKeyCode == 0) {
                keyLock = 0;
            }
            return;
        }
        if (pausePanelSlide > 0) {
            drawBackground(graphics, screenWidth, screenHeight);
            pausePanelSlide -= 60;
            return;
        }
        int i;
        if (startCountdown == 0) {
            previousPlace = playerPlace;
            if (raceEndTime == 0L) {
                int rank = 1;
                for (int racer = 1; racer < 8; racer++) {
                    if (trackPositions[racer] >= trackPositions[0]) {
                        rank++;
                    }
                }
                // While rankHoldTimer is nonzero the displayed rank stays frozen and the hold
                // counts down.
                if (rankHoldTimer == 0) {
                    playerPlace = rank;
                } else {
                    rankHoldTimer--;
                }
                if (overtakePopupDelay == 0) {
                    // Adds the overtake popup only when the rank improved this frame and no
                    // overtake delay is running.
                    if (playerPlace < previousPlace) {
                        addPopup(2, 25);
                    }
                } else {
                    overtakePopupDelay--;
                }
            }
            graphics.drawImage(speedometerImage, 200, 320 - speedometerImage.getHeight(), 0);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            drawText(graphics, String.valueOf(racerSpeeds[0] >> 1), 205, 300 - speedometerImage.getHeight() + 40,
                    16757760);
            // speedometer needle angle, capped past the top of the dial
            i = 150 + (racerSpeeds[0] >> 1);
            if (i >= 360) {
                i -= 360;
                if (i > 30) {
                    i = 30;
                }
            }
            graphics.setColor(16728128);
            graphics.drawLine(220, 320 - speedometerImage.getHeight() + 20, 220 + cosTable[i] / 16,
                    320 - speedometerImage.getHeight() + 20 + sinTable[i] / 16);
            if (raceMode != 1 || this.sessionIndex != 0) {
                if (raceMode == 1 && this.sessionIndex == 1 || raceMode == 2) {
                    graphics.setColor(0);
                    graphics.fillRect(2, 2, 90, 28);
                    drawText(graphics, GameData.texts[91], 3, 3, 16777215);
                    if (raceMode == 2) {
                        // Once the time runs out, scoreModeEndTime is clamped to the current time
                        // so the remaining time shows zero. The raceEndTime guard makes the reset
                        // below run only once.
                        if (elapsedTime > scoreModeEndTime) {
                            scoreModeEndTime = elapsedTime;
                            if (raceEndTime == 0L) {
                                raceEndTime = elapsedTime + 5000L;
                                for (int popup = 0; popup < 6; popup++) {
                                    bonusTotals[popup] = 0;
                                    popupActive[popup] = 0;
                                }
                                trackScores[trackIndex] = 0;
                            }
                        }
                        drawText(graphics, formatTime(scoreModeEndTime - elapsedTime), 3, 21, 16776960);
                        drawLapPanel(graphics, 40);
                        graphics.setColor(0);
                        graphics.fillRect(104, 2, 70, 32);
                        drawText(graphics, GameData.texts[94], 108, 4, 16777215);
                        drawText(graphics, String.valueOf(trackScores[trackIndex]), 108, 20, 16776960);
                        if (raceEndTime == 0L) {
                            // bonus popups float up, then count into the score
                            for (int popup = 0; popup < 6; popup++) {
                                int stackTop = 0;
                                if (popupActive[popup] > 0) {
                                    for (int other = 0; other < 6; other++) {
                                        if (popup != other && popupActive[other] > 0
                                                && popupYOffsets[other] < popupYOffsets[popup]) {
                                            stackTop += 12;
                                        }
                                    }
                                    drawText(graphics, GameData.texts[41 + popupCategories[popup]] + amounts[popup], 70,
                                            50 + popupYOffsets[popup], 16777215 - popupYOffsets[popup] * 131586);
                                    if (popupYOffsets[popup] > stackTop) {
                                        popupYOffsets[popup] -= 2;
                                    }
                                    if (popupYOffsets[popup] == 0) {
                                        if (delays[popup] > 0) {
                                            delays[popup]--;
                                            if (delays[popup] == 0) {
                                                // amounts is added to its category total once, on
                                                // the frame the delay reaches zero.
                                                bonusTotals[popupCategories[popup]] += amounts[popup];
                                            }
                                        }
                                        if (delays[popup] == 0) {
                                            amounts[popup] -= 5;
                                            trackScores[trackIndex] += 5;
                                            if (amounts[popup] == 0) {
                                                popupActive[popup] = 0;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Same clamp as the score timer. updatePlace and computeTargetTimes run
                        // only once because raceEndTime is nonzero afterwards.
                        if (elapsedTime > qualifyingEndTime) {
                            qualifyingEndTime = elapsedTime;
                            if (raceEndTime == 0L) {
                                raceEndTime = elapsedTime + 5000L;
                                updatePlace();
                                computeTargetTimes();
                            }
                        }
                        drawText(graphics, formatTime(qualifyingEndTime - elapsedTime), 3, 16, 16776960);
                    }
                } else if (raceMode != 3) {
                    drawLapPanel(graphics, 0);
                }
            }
            if (raceMode != 2) {
                graphics.setColor(36, 57, 73);
                graphics.fillRect(148, 2, 88, 38);
                drawText(graphics, "\u5f53\u524d\u6210\u7ee9", 150, 3, 16777215);
                graphics.setColor(48, 80, 120);
                graphics.drawLine(148, 21, 235, 21);
                // Elapsed time shows zero until the countdown ends, because lapStartTime is set
                // only on the frame the countdown reaches zero.
                if (startCountdown == 0) {
                    drawText(graphics, formatTime(elapsedTime - lapStartTime), 160, 22, 16776960);
                } else {
                    drawText(graphics, formatTime(0L), 160, 22, 16776960);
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
            if (startCountdown > 10) {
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
            startCountdown--;
            if (startCountdown == 0) {
                lapStartTime = elapsedTime;
            }
        }
        int[] mapOffsets = {4, 180, 4, 162, 4, 150, 4, 166, 4, 166, 4, 166, 4, 156, 4, 160, 4, 152};
        graphics.drawImage(trackMapImages[trackIndex], mapOffsets[trackIndex << 1],
                mapOffsets[(trackIndex << 1) + 1] + 116, 0);
        int[] racerColors = {16711680, 65280, 255, 16763904, 33023, 16711935, 8421504, 14721120};
        // Racers are drawn from 7 down to 0 so the player's marker lands on top. It alternates
        // between the large and small size on the low eight bits of elapsedTime.
        for (int racer = 7; racer >= 0; racer--) {
            graphics.setColor(0);
            graphics.fillRect(mapOffsets[trackIndex << 1] + mapPathX[racerMapPoints[racer]] - 2,
                    mapOffsets[(trackIndex << 1) + 1] + mapPathY[racerMapPoints[racer]] - 2 + 116, 5, 5);
            graphics.setColor(racerColors[racer]);
            if ((elapsedTime & 0xffL) < 128L && racer == 0) {
                graphics.fillRect(mapOffsets[trackIndex << 1] + mapPathX[racerMapPoints[racer]] - 2,
                        mapOffsets[(trackIndex << 1) + 1] + mapPathY[racerMapPoints[racer]] - 2 + 116, 5, 5);
            } else {
                graphics.fillRect(mapOffsets[trackIndex << 1] + mapPathX[racerMapPoints[racer]] - 1,
                        mapOffsets[(trackIndex << 1) + 1] + mapPathY[racerMapPoints[racer]] - 1 + 116, 3, 3);
            }
            racerMapProgress[racer] += racerSpeeds[racer];
            if (racerMapProgress[racer] >= 1500) {
                racerMapProgress[racer] -= 1500;
                racerMapPoints[racer]++;
                if (racerMapPoints[racer] == mapPathLength) {
                    // a lap is complete: restart the track events
                    racerMapPoints[racer] = 0;
                    if (racer == 0) {
                        trackEventIndex = 0;
                        segmentIndex = 0;
                        lookaheadEventIndex = 0;
                        for (int e = 0; e < GameData.trackEvents[segmentPatterns[segmentIndex]].length; e += 3) {
                            // The shift binds after the addition, so (basePos + offset) is
                            // multiplied by 16.
                            addEvent(GameData.trackEvents[segmentPatterns[segmentIndex]][e],
                                    basePos + GameData.trackEvents[segmentPatterns[segmentIndex]][e + 1] << 4,
                                    GameData.trackEvents[segmentPatterns[segmentIndex]][e + 2]);
                        }
                    }
                }
            }
        }
        if (upcomingCurve != 0) {
            graphics.setColor(0);
            graphics.fillRect(111, 183, 18, 22);
            graphics.setColor(16777215);
            graphics.fillRect(112, 184, 16, 20);
            // Picks one of six curve-warning frames: 0 to 2 for left, 3 to 5 for right. Larger
            // magnitudes pick the outer frames. No upcoming curve skips the icon.
            if (upcomingCurve <= -100) {
                i = 0;
            } else if (upcomingCurve <= -60) {
                i = 1;
            } else if (upcomingCurve < 0) {
                i = 2;
            } else if (upcomingCurve >= 100) {
                i = 5;
            } else if (upcomingCurve >= 60) {
                i = 4;
            } else if (upcomingCurve > 0) {
                i = 3;
            }
            graphics.setClip(114, 186, 12, 16);
            graphics.drawImage(directionIconStrip, 82 - i * 12 + 32, 186, 0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    private void selectNextItem() {
        if (itemCursor < 2) {
            for (int i = itemCursor + 1; i <= 2; i++) {
                if (itemStock[i] > 0) {
                    itemCursor = i;
                    return;
                }
            }
            return;
        }
        if (itemStock[0] > 0) {
            itemCursor = 0;
            return;
        }
        if (itemStock[1] > 0) {
            itemCursor = 1;
        }
    }


    // Lap counter, place and the held item icon
    private void drawLapPanel(Graphics graphics, int y) {
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.setColor(36, 57, 73);
        graphics.fillRect(2, y + 4, 66, 19);
        graphics.setColor(16777215);
        graphics.fillRect(29, y + 4, 12, 19);
        graphics.setColor(99, 1, 14);
        graphics.fillRect(66, y + 4, 16, 19);
        drawText(graphics, "LAP", 4, y + 4, 16777215);
        if (lapCounts[0] >= 1 && raceMode != 2) {
            // After the finish, lapCounts[0] exceeds lapCount, so the counter stops at lapCount.
            // Before the first crossing it shows 1.
            if (lapCounts[0] > lapCount) {
                drawText(graphics, String.valueOf(lapCount), 31, y + 4, 0);
            } else {
                drawText(graphics, String.valueOf(lapCounts[0]), 31, y + 4, 0);
            }
        } else {
            drawText(graphics, "1", 31, y + 4, 0);
        }
        drawText(graphics, "OF", 40, y + 4, 16777215);
        if (raceMode == 2) {
            drawText(graphics, "1", 56, y + 4, 16777215);
        } else {
            drawText(graphics, String.valueOf(lapCount), 56, y + 4, 16777215);
        }
        drawText(graphics, String.valueOf(playerPlace), 72, y + 4, 16777215);
        if (itemStock[0] + itemStock[1] + itemStock[2] > 0) {
            // The icon image holds three frames side by side. The 24x24 clip shows one frame, and
            // the image is shifted left a third of its width per frame. Any other itemCursor draws
            // nothing.
            graphics.setClip(32, 166, 24, 24);
            switch (itemCursor) {
                case 0:
                    graphics.drawImage(itemIconStrip, 32, 166, 0);
                    break;
                case 1:
                    graphics.drawImage(itemIconStrip, 32 - itemIconStrip.getWidth() / 3, 166, 0);
                    break;
                case 2:
                    graphics.drawImage(itemIconStrip, 32 - (itemIconStrip.getWidth() / 3 << 1), 166, 0);
                    break;
                default:
                    break;
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    // Place is derived from the best lap against the track's reference times
    private void updatePlace() {
        playerPlace = 1;
        if (bestLapTime == 0L) {
            playerPlace = 8;
            qualifyingDone = 0;
            gridPlace = 8;
            return;
        }
        for (int i = 0; i < 7; i++) {
            if (bestLapTime > GameData.parTimes[i + (trackIndex << 3)]) {
                playerPlace++;
            }
        }
        qualifyingDone = 1;
        gridPlace = playerPlace;
    }

    // Formats milliseconds as m:ss:hh, dropping hundredths past ten minutes
    private static String formatTime(long millis) {
        long centis = millis / 10L;
        long minutes = centis / 6000L;
        long seconds = centis / 100L - minutes * 60L;
        long hundredths = centis - seconds * 100L - minutes * 6000L;
        String secondsText;
        if (seconds >= 10L) {
            secondsText = ":" + seconds;
        } else {
            secondsText = ":0" + seconds;
        }
        String hundredthsText;
        if (hundredths >= 10L) {
            hundredthsText = ":" + hundredths;
        } else {
            hundredthsText = ":0" + hundredths;
        }
        if (centis > 60000L) {
            return minutes + secondsText;
        }
        return minutes + secondsText + hundredthsText;
    }

    // Builds the hill height profile and the curve offsets of the road rows
    private void updateHill() {
        int size = hillSize;
        int lastDistance = -999;
        int edgeAngle = -1;
        if (hillSize > 0) {
            for (int row = 0; row < 110; row++) {
                heightTable[row] = 0;
            }
            int step = racerSpeeds[0] >> 6;
            // Speed is scaled down by 64, but a moving car always advances the hill by at least 1.
            // A stopped car does not advance it.
            if (step == 0 && racerSpeeds[0] > 0) {
                step = 1;
            }
            heightTableOffset = 0;
            this.hillPhase -= step;
            if (this.hillPhase < 0) {
                this.hillPhase += 360;
            }
            hillOffset -= step;
            // The hill ends once it has scrolled 270 past zero. This frame still builds the
            // profile with the old size.
            if (hillOffset < -270) {
                hillSize = 0;
            }
            hillRowOffset = hillOffset;
            int angle = this.hillPhase;
            int row = 230;
            while (row < 470) {
                if (depthToRow[row] != lastDistance) {
                    int tableAngle = angle - 90;
                    if (tableAngle < 0) {
                        tableAngle += 360;
                    }
                    if (tableAngle >= 360) {
                        tableAngle -= 360;
                    }
                    if (tableAngle >= 360) {
                        tableAngle -= 360;
                    }
                    int slot = depthToRow[row] + heightTableOffset;
                    if (slot >= 510) {
                        slot -= 510;
                    }
                    if (slot < 110) {
                        // Rows outside 0..330 of the hill's span stay flat.
                        if (hillRowOffset <= 330 && hillRowOffset >= 0) {
                            // This equals -100 * (sine + 256) / size, so it is 0 where the table
                            // holds -256. A larger hillSize gives a shallower hill. Three slots
                            // are set because neighbouring road rows share a distance. This means
                            // heightTable needs at least 112 entries.
                            heightTable[slot] = -sinTable[tableAngle] * 100 / size - 25600 / size;
                            heightTable[slot + 1] = -sinTable[tableAngle] * 100 / size - 25600 / size;
                            heightTable[slot + 2] = -sinTable[tableAngle] * 100 / size - 25600 / size;
                            if (slot == 3) {
                                edgeAngle = angle;
                            }
                        } else {
                            heightTable[slot] = 0;
                            heightTable[slot + 1] = 0;
                            heightTable[slot + 2] = 0;
                        }
                    }
                    lastDistance = depthToRow[row];
                }
                row++;
                angle++;
                hillRowOffset++;
            }
            if (edgeAngle != 0) {
                for (int slot = 2; slot >= 0; slot--) {
                    edgeAngle -= 5;
                    int tableAngle = edgeAngle - 90;
                    if (tableAngle < 0) {
                        tableAngle += 360;
                    }
                    if (tableAngle >= 360) {
                        tableAngle -= 360;
                    }
                    if (tableAngle >= 360) {
                        tableAngle -= 360;
                    }
                    heightTable[slot] = -sinTable[tableAngle] * 100 / size - 25600 / size;
                }
            }
        }
        horizonY = 132;
        horizonRow = 0;
        // With a hill, the horizon is the highest screen row of the road, meaning the smallest
        // baseY + height + row, and horizonRow is that row's index.
        if (hillSize > 0) {
            horizonY = 1000;
            for (int row = 0; row < 110; row++) {
                if (baseY + heightTable[row] + row < horizonY) {
                    horizonY = baseY + heightTable[row] + row;
                    horizonRow = row;
                }
            }
        }
        // A quarter turn is traced in 90 one-degree steps. Each step writes two adjacent entries
        // so rows skipped by rounding still get an offset. baseOffset must reach curveLimit -
        // dy + 1.
        for (int step = 0; step < 90; step++) {
            int dx = sinTable[step] * curveAmount / 256;
            int dy = cosTable[step] * curveLimit / 256;
            baseOffset[curveLimit - dy] = dx - curveAmount;
            baseOffset[curveLimit - dy + 1] = dx - curveAmount;
        }
    }

    // Reads the track's event list and spawns the objects of each new segment
    private void advanceTrack() {
        int speed = racerSpeeds[0];
        basePos = (trackPositions[0] >> 4) + 300;
        // Curve events are taken one map point early. Values of 200 and up are hills and leave
        // upcomingCurve unchanged.
        if (lookaheadEventIndex < curveEvents.length && curveEvents[lookaheadEventIndex] == racerMapPoints[0] + 1) {
            if (curveEvents[lookaheadEventIndex + 1] < 200) {
                upcomingCurve = -curveEvents[lookaheadEventIndex + 1];
            }
            lookaheadEventIndex += 2;
        }
        if (curveEvents[trackEventIndex] == racerMapPoints[0]) {
            // The line-bonus popup shows on every other event pair only. offTrack suppresses just
            // the next one.
            if ((trackEventIndex >> 1 & 1) == 0) {
                if (offTrack == 0) {
                    addPopup(1, 75);
                }
                offTrack = 0;
            }
            if (curveEvents[trackEventIndex + 1] != 0) {
                // A value of 65536 or more carries a road width in its low 12 bits. Being at
                // least 200, it then also starts a hill with the full value as its size.
                if (curveEvents[trackEventIndex + 1] >= 65536) {
                    targetRoadWidth = curveEvents[trackEventIndex + 1] & 0xfff;
                }
                // Values from 200 up start a hill, smaller ones a curve
                if (curveEvents[trackEventIndex + 1] >= 200) {
                    hillOffset = 280;
                    hillPhase = 290;
                    hillSize = curveEvents[trackEventIndex + 1];
                } else {
                    curveActive = 1;
                    curveAmount = curveEvents[trackEventIndex + 1];
                    curveLimit = 0;
                    curvePos = 0;
                    curveEdgeNear = 100;
                    curveEdgeFar = 270;
                }
            } else {
                curveActive = 0;
            }
            trackEventIndex += 2;
            if (trackEventIndex >= curveEvents.length) {
                curveEdgeNear = 100;
                curveEdgeFar = 270;
            }
        }
        curvePos += speed;
        for (int column = 0; column < 16; column++) {
            stripeOffsets[column] += speed;
            if (stripeOffsets[column] >> 4 >= segmentLength) {
                stripeOffsets[column] -= segmentLength << 4;
                if (column == 0) {
                    segmentIndex++;
                    if (segmentIndex < segmentPatterns.length && segmentPatterns[segmentIndex] != 0) {
                        for (int k = 0; k < GameData.objectPatterns[segmentPatterns[segmentIndex]].length; k += 3) {
                            // The pattern offset is added to basePos before the shift, so
                            // (basePos + offset) << 4 turns the sum back into the 1/16 units of
                            // trackPositions. Pattern entries are read as triples, and pattern 0
                            // spawns nothing.
                            addEvent(GameData.objectPatterns[segmentPatterns[segmentIndex]][k], basePos + GameData.objectPatterns[segmentPatterns[segmentIndex]][k + 1] << 4, GameData.objectPatterns[segmentPatterns[segmentIndex]][k + 2]);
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
            if (slotTypes[actor] != -1) {
                switch (slotTypes[actor]) {
                    case 0:
                        if (actor < 8) {
                            trackPositions[actor] += racerSpeeds[actor];
                        }
                        relativeDepths[actor] = 20;
                        break;
                    case 1:
                        {
                            int[] lapLengths = {345000, 455700, 416500, 384000, 451000, 367000, 361700, 521500, 463500};
                            relativeDepths[actor] = trackPositions[actor] - trackPositions[0] >> 4;
                            if (trackPositions[0] - trackPositions[actor] >= lapLengths[trackIndex]) {
                                relativeDepths[actor] = 2000 - (trackPositions[0] - trackPositions[actor] - lapLengths[trackIndex]) >> 4;
                            }
                            if (trackPositions[actor] - trackPositions[0] >= lapLengths[trackIndex]) {
                                relativeDepths[actor] = trackPositions[actor] - trackPositions[0] - lapLengths[trackIndex] >> 4;
                            }
                            if (trackPositions[actor] - trackPositions[0] >= lapLengths[trackIndex] << 1) {
                                relativeDepths[actor] = trackPositions[actor] - trackPositions[0] - (lapLengths[trackIndex] << 1) >> 4;
                            }
                            int row = relativeDepths[actor];
                            if (row < 0) {
                                row = 0;
                            } else if (row > 300) {
                                row = 300;
                            }
                            int depth = depthToRow[469 - row];
                            int screenX = 175 + depth * lateralOffsets[actor] / 100 + (lateralOffsets[actor] >> 5);
                            bulletY[actor] = screenX + curveOffsets[depth] + cameraShiftX;
                            // Distant cars lean against the curve
                            if (relativeDepths[actor] >= 50 && curveLimit > 0) {
                                if (this.curveAmount < 0) {
                                    if (lateralOffsets[actor] < 250) {
                                        lateralOffsets[actor] += 10;
                                    }
                                } else if (this.curveAmount > 0 && lateralOffsets[actor] > -250) {
                                    lateralOffsets[actor] -= 10;
                                }
                            }
                            // A car hits the player when it is 1 to 49 ahead, within 26 px of the
                            // player's x (88 + playerXOffset), and the start countdown is over.
                            if (relativeDepths[actor] > 0 && relativeDepths[actor] < 50 && startCountdown == 0 && bulletY[actor] - (88 + playerXOffset) < 26
                                    && bulletY[actor] - (88 + playerXOffset) > -26) {
                                if (relativeDepths[actor] < 20) {
                                    if (lateralOffsets[actor] < 0) {
                                        lateralOffsets[actor] += 60;
                                    } else {
                                        lateralOffsets[actor] -= 60;
                                    }
                                } else if (racerSpeeds[0] > 0) {
                                    if (racerSpeeds[0] > racerSpeeds[actor] && actor < 8) {
                                        racerSpeeds[0] = racerSpeeds[actor] - 16;
                                    }
                                    wheelieStep = 0;
                                    stoppieStep = 0;
                                    if ((random.nextInt() & 0xf) == 0 && wobbleAnimFrame == 0) {
                                        wobbleAnimFrame = 1;
                                    }
                                }
                                // Side hit: push the player away from the car
                                if ((columnOffsets[actor] - (88 + playerXOffset) >= 26 || columnOffsets[actor] - (88 + playerXOffset) <= -26) && relativeDepths[actor] >= 20) {
                                    wheelieStep = 0;
                                    stoppieStep = 0;
                                    int push = columnOffsets[0] - bulletY[0];
                                    if (push < 0) {
                                        push = -push;
                                    }
                                    if (bulletY[actor] - (88 + playerXOffset) >= 0) {
                                        bulletY[0] -= push + 40;
                                        playerTilt = -4;
                                    } else {
                                        bulletY[0] += push + 40;
                                        playerTilt = 4;
                                    }
                                }
                            }
                            int step;
                            if (actor < 8) {
                                trackPositions[actor] += racerSpeeds[actor];
                                step = (450 - racerSpeeds[actor]) / 30;
                            } else {
                                step = 15;
                            }
                            if (step == 0) {
                                step = 1;
                            }
                            int turn = this.curveAmount;
                            if (difficulty == 0) {
                                turn = this.curveAmount << 1;
                            }
                            if (turn < 0) {
                                turn = -turn;
                            }
                            if (relativeDepths[7] > 200) {
                                turn += 200;
                            }
                            if (turn > 250) {
                                turn = 250;
                            }
                            int targetSpeed = 350 - turn + (8 - actor) * 15;
                            // Car speeds are frozen during the start countdown.
                            if (startCountdown == 0 && actor < 8) {
                                if (racerSpeeds[actor] < targetSpeed) {
                                    racerSpeeds[actor] += step;
                                } else if (racerSpeeds[actor] > targetSpeed) {
                                    racerSpeeds[actor] -= step;
                                }
                            }
                            columnOffsets[actor] = bulletY[actor];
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
                            int previousDistance = relativeDepths[actor];
                            relativeDepths[actor] = trackPositions[actor] - trackPositions[0] >> 4;
                            // Type 24 is the finish line
                            if (slotTypes[actor] == 24 && relativeDepths[actor] < 20 && previousDistance >= 20) {
                                lapCounts[0]++;
                                // The first crossing starts the race and records no lap time.
                                // bestLapTime == 0 means no lap has been timed yet.
                                if (lapCounts[0] > 1) {
                                    if (elapsedTime - lapStartTime < bestLapTime || bestLapTime == 0L) {
                                        bestLapTime = elapsedTime - lapStartTime;
                                    }
                                    lapStartTime = elapsedTime;
                                }
                                // The race ends after lapCount + 1 crossings, or after two in mode
                                // 2. It never ends here in mode 1 with sessionIndex 1.
                                if ((raceMode != 1 || sessionIndex != 1) && (lapCounts[0] == lapCount + 1 || lapCounts[0] == 2 && raceMode == 2)) {
                                    computeTargetTimes();
                                    raceEndTime = elapsedTime + 5000L;
                                    if ((raceMode != 1 || sessionIndex != 0) && raceMode != 3) {
                                        if (raceMode == 2) {
                                            bonusTotals[0] = GameData.placePoints[playerPlace - 1] * 100;
                                            trackScores[trackIndex] += bonusTotals[0];
                                        } else {
                                            standingsShown = 0;
                                            championshipPoints[0] += GameData.placePoints[playerPlace - 1];
                                            int rivalPlace = 0;
                                            for (int driver = 1; driver < 8; driver++) {
                                                if (rivalPlace == playerPlace - 1) {
                                                    rivalPlace++;
                                                }
                                                championshipPoints[driver] += GameData.placePoints[rivalPlace];
                                                rivalPlace++;
                                            }
                                            for (int driver = 0; driver < 8; driver++) {
                                                standingsOrder[driver] = driver;
                                            }
                                            for (actor = 0; actor < 8; actor++) {
                                                for (int k = 0; k < 7; k++) {
                                                    if (championshipPoints[standingsOrder[k]] < championshipPoints[standingsOrder[k + 1]]) {
                                                        int swap = standingsOrder[k];
                                                        standingsOrder[k] = standingsOrder[k + 1];
                                                        standingsOrder[k + 1] = swap;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if (relativeDepths[actor] < 0) {
                                slotTypes[actor] = -1;
                            }
                            break;
                        }
                    case 7:
                    case 8:
                    case 12:
                    case 30:
                    case 31:
                    case 35:
                        relativeDepths[actor] = trackPositions[actor] - trackPositions[0] >> 4;
                        if (relativeDepths[actor] < 0) {
                            slotTypes[actor] = -1;
                        }
                        break;
                    default:
                        break;
                }
            }
            drawSortKeys[actor] = trackPositions[actor];
            drawOrder[actor] = actor;
        }
        drawSortKeys[0] += racerSpeeds[0] + 100;
        // Farthest first
        for (int i = 0; i < 30; i++) {
            for (int k = 0; k < 29; k++) {
                if (drawSortKeys[drawOrder[k]] <= drawSortKeys[drawOrder[k + 1]]) {
                    int swap = drawOrder[k];
                    drawOrder[k] = drawOrder[k + 1];
                    drawOrder[k + 1] = swap;
                }
            }
        }
    }

    // Lap times of the nine grid places, spaced around the player's best lap
    private void computeTargetTimes() {
        // The gap between grid places is 238 ms times (seedCounter & 3) + 1, so it is 238 to 952.
        int spacing = 238 * ((seedCounter & 3) + 1);
        long lapTime = this.bestLapTime;
        if (lapTime == 0L) {
            lapTime = GameData.parTimes[0];
        }
        for (int slot = 0; slot < 9; slot++) {
            int offset = slot - (playerPlace - 1);
            targetTimes[slot] = (int) lapTime + offset * spacing;
        }
    }

    // Inserts a time into the current track's record table, shifting slower entries down
    private void insertRecord(String name, int time) {
        int base = trackIndex << 3;
        if (time == 0) {
            return;
        }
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
        drawFrame(graphics, 0, 0);
        for (int row = 0; row < 8; row++) {
            graphics.setColor(8388608);
            graphics.fillRect(12, 40 + row * 24, 14, 25);
            drawText(graphics, String.valueOf(row + 1), 16, 42 + row * 24, 16777215);
            graphics.setColor(0);
            graphics.fillRect(30, 40 + row * 24, 112, 25);
            graphics.fillRect(134, 40 + row * 24, 65, 25);
            // screenState 20 shows the lap-time table. Any other value shows the score table.
            if (screenState == 20) {
                drawText(graphics, GameData.recordNames[row + base], 33, 42 + row * 24, 16777215);
                drawText(graphics, formatTime(GameData.recordTimes[row + base]), 134, 42 + row * 24,
                        16776960);
            } else {
                drawText(graphics, GameData.scoreNames[row + base], 23, 42 + row * 24, 16777215);
                drawText(graphics, String.valueOf(GameData.scoreValues[row + base]), 136, 42 + row * 24, 16776960);
            }
        }
    }


    /**
     * Draws the track from the top row down, then advances markers, curve, curve-edge and
     * road-width state for the next call. Every x gets +32 and every y gets +116.
     */
    private void drawTrack(Graphics graphics) {
        int band = bandColors[0];
        int[] bandSet = new int[210];
        int[] alphaSet = new int[210];
        drawHeight = heightTable[0];
        int markerHits = 0;
        for (int k = 0; k < 16; k++) {
            // depthToRow maps a column position to a screen row, and the bands alternate between
            // two colors. Its values must stay below 210, the size of bandSet.
            bandSet[depthToRow[stripeOffsets[k] >> 4]] = bandColors[k & 1];
            alphaSet[depthToRow[stripeOffsets[k] >> 4]] = bandAlphas[k & 1];
        }
        int row;
        for (row = 0; row < 110 && (baseY + row) + drawHeight < 208; row++) {
            if ((baseY + row) + heightTable[row] == horizonY) {
                // Only the first row that meets horizonY fills the block below it; later hits are
                // only counted.
                if (markerHits == 0) {
                    graphics.setColor(3355443);
                    graphics.fillRect(0, horizonY + 116, screenWidth, 120);
                }
                markerHits++;
            }
            if (bandSet[row] != 0) {
                band = bandSet[row];
            }
            rowDrawHeights[row] = drawHeight;
            int done = 0;
            int slopeL = 0;
            int accL = 0;
            int slopeR = 0;
            int accR = 0;
            // Edge slopes are in 8.8 fixed point: the x change to the next row, shifted left 8,
            // divided by the vertical gap. The zero-gap guard avoids a division by zero; the
            // slopes then stay 0. Row + 1 is read, so roadLineXs and curveOffsets need at least 111
            // entries.
            if (drawHeight - heightTable[row] != 0) {
                slopeL = (roadLineXs[0][row] + curveOffsets[row]
                        - (roadLineXs[0][row + 1] + curveOffsets[row + 1])
                        << 8)
                        / (drawHeight - heightTable[row]);
                slopeR = (roadLineXs[3][row] + curveOffsets[row]
                        - (roadLineXs[3][row + 1] + curveOffsets[row + 1])
                        << 8)
                        / (drawHeight - heightTable[row]);
            }
            int explosionBase = RecordTables.roadEdgeBases[trackIndex];
            int enemyBase = RecordTables.roofBases[trackIndex];

            if (roadWidth != previousRoadWidth) {
                // Edges sit either side of x = 175 and widen with row. With roadWidth = 100 and row
                // 50, the left edge is 175 - 50 - 4 = 121 and the right is 175 + 50 + 3 = 228; the
                // shift floors negatives, so the two sides can differ by one.
                roadLineXs[0][row] = 175 + row * -roadWidth / 100 + (-roadWidth >> 5);
                roadLineXs[3][row] = 175 + row * roadWidth / 100 + (roadWidth >> 5);
            }
            if (row > 0 && row >= horizonRow) {
                // Steps drawHeight one pixel at a time toward this row's height, redrawing the edge
                // sprites at each step, so a vertical gap between two rows is filled rather than
                // left open. The loop ends only when drawHeight equals heightTable[row].
                while (done == 0) {
                    int xl = roadLineXs[0][row] + curveOffsets[row] + cameraShiftX + (accL >> 8);
                    int xr = roadLineXs[3][row] + curveOffsets[row] + cameraShiftX + (accR >> 8);
                    if (band == 255) {
                        if (xr < 240) {
                            if ((drawFlags[row] & 2) == 2) {
                                int sx = roadLineXs[2][row] + curveOffsets[row] + cameraShiftX + (accL >> 8);
                                graphics.drawImage(
                                        roofImages[enemyBase + 0],
                                        sx + 32,
                                        91 - (104 - baseY + row + drawHeight) + 116,
                                        0);
                            }
                            // The curve-edge strip is drawn only strictly between the rows for
                            // curveEdgeFar and curveEdgeNear. The sign of upcomingCurve picks the
                            // side: positive is right, negative is left.
                            if (curveEdgeNear > 0 && upcomingCurve > 0 && row < depthToRow[curveEdgeNear]
                                    && row > depthToRow[curveEdgeFar]) {
                                if (xr + 240 < 240) {
                                    graphics.drawImage(
                                            curveEdgeImages[sideSpriteA],
                                            xr + 230 + 32,
                                            baseY + row + drawHeight + 116,
                                            0);
                                }

                                graphics.drawImage(
                                        curveEdgeImages[sideSpriteA],
                                        xr + 32,
                                        baseY + row + drawHeight + 116,
                                        0);
                            } else {
                                if (xr + 240 < 240) {
                                    graphics.drawImage(
                                            roadEdgeImages[explosionBase + 0],
                                            xr + 230 + 32,
                                            baseY + row + drawHeight + 116,
                                            0);
                                }

                                graphics.drawImage(
                                        roadEdgeImages[explosionBase + 0],
                                        xr + 32,
                                        baseY + row + drawHeight + 116,
                                        0);
                            }
                        }

                        if (xl >= -32) {
                            if ((drawFlags[row] & 1) == 1) {
                                int sx = roadLineXs[1][row] + curveOffsets[row] + cameraShiftX + (accL >> 8);
                                graphics.drawImage(
                                        roofImages[enemyBase + 0],
                                        sx - 176 + 32,
                                        90 - (104 - baseY + row + drawHeight) + 116,
                                        0);
                            }
                            if (curveEdgeNear > 0 && upcomingCurve < 0 && row < depthToRow[curveEdgeNear]
                                    && row > depthToRow[curveEdgeFar]) {
                                if (xl - screenWidth > -32) {
                                    graphics.drawImage(
                                            curveEdgeImages[sideSpriteD],
                                            xl - 340 + 32,
                                            baseY + row + drawHeight + 116,
                                            0);
                                }

                                graphics.drawImage(
                                        curveEdgeImages[sideSpriteD],
                                        xl - 176 + 32,
                                        baseY + row + drawHeight + 116,
                                        0);
                            } else {
                                if (xl - screenWidth > -32) {
                                    graphics.drawImage(
                                            roadEdgeImages[2],
                                            xl - 340 + 32,
                                            baseY + row + drawHeight + 116,
                                            0);
                                }

                                graphics.drawImage(
                                        roadEdgeImages[2],
                                        xl - 176 + 32,
                                        baseY + row + drawHeight + 116,
                                        0);
                            }
                        }
                    } else {
                        if (xl >= -32) {
                            if ((drawFlags[row] & 1) == 1) {
                                int sx = roadLineXs[1][row] + curveOffsets[row] + cameraShiftX + (accL >> 8);
                                graphics.drawImage(
                                        roofImages[enemyBase + 1],
                                        sx - 176 + 32,
                                        91 - (104 - baseY + row + drawHeight) + 116,
                                        0);
                            }
                            if (curveEdgeNear > 0 && upcomingCurve < 0 && row < depthToRow[curveEdgeNear]
                                    && row > depthToRow[curveEdgeFar]) {
                                if (xl - screenWidth > -32) {
                                    graphics.drawImage(
                                            curveEdgeImages[sideSpriteB],
                                            xl - 340 + 32,
                                            baseY + row + drawHeight + 116,
                                            0);
                                }

                                graphics.drawImage(
                                        curveEdgeImages[sideSpriteB],
                                        xl - 176 + 32,
                                        baseY + row + drawHeight + 116,
                                        0);
                            } else {
                                if (xl - screenWidth > -32) {
                                    graphics.drawImage(
                                            roadEdgeImages[3],
                                            xl - 340 + 32,
                                            baseY + row + drawHeight + 116,
                                            0);
                                }

                                graphics.drawImage(
                                        roadEdgeImages[3],
                                        xl - 176 + 32,
                                        baseY + row + drawHeight + 116,
                                        0);
                            }
                        }
                        if (xr < 240) {
                            if ((drawFlags[row] & 2) == 2) {
                                int sx = roadLineXs[2][row] + curveOffsets[row] + cameraShiftX + (accL >> 8);
                                graphics.drawImage(
                                        roofImages[enemyBase + 1], sx + 32, 91 - (104 - baseY + row + drawHeight) + 116, 0);
                            }
                            if (curveEdgeNear > 0 && upcomingCurve > 0 && row < depthToRow[curveEdgeNear]
                                    && row > depthToRow[curveEdgeFar]) {
                                if (xr + screenWidth < screenWidth) {
                                    graphics.drawImage(
                                            curveEdgeImages[sideSpriteC],
                                            xr + 160 + 32,
                                            baseY + row + drawHeight + 116,
                                            0);
                                }

                                graphics.drawImage(
                                        curveEdgeImages[sideSpriteC],
                                        xr + 32,
                                        baseY + row + drawHeight + 116,
                                        0);
                            } else {
                                if (xr + screenWidth < screenWidth) {
                                    graphics.drawImage(
                                            roadEdgeImages[explosionBase + 1],
                                            xr + 160 + 32,
                                            baseY + row + drawHeight + 116,
                                            0);
                                }

                                graphics.drawImage(
                                        roadEdgeImages[explosionBase + 1],
                                        xr + 32,
                                        baseY + row + drawHeight + 116,
                                        0);
                            }
                        }
                    }
                    if (drawHeight - heightTable[row] == 0) {
                        done = 1;
                    } else {
                        if (drawHeight < heightTable[row]) {
                            drawHeight++;
                        } else if (drawHeight > heightTable[row]) {
                            drawHeight--;
                        }
                        accL += slopeL;
                        accR += slopeR;
                    }
                    // Flags are cleared on the first pass of the gap loop, so the roof sprites in
                    // bits 1 and 2 are drawn at most once per row, while the edge sprites repeat
                    // on every pixel of the gap.
                    drawFlags[row] = 0;
                }
            }
            drawHeight = heightTable[row];
            if (weather == 0) {
                graphics.setColor(0);
            } else {
                graphics.setColor(6316144);
            }
            for (int side = 0; side < 4; side++) {
                if (row > 1 && row == depthToRow[markerDistances[side] >> 4]) {
                    int span = (row >> 2) + 1;
                    if (span > 106) {
                        span = 106;
                    }
                    int startX = 175 + row * markerOffsets[side] / 100;
                    int endX = 175 + (row + span) * markerOffsets[side] / 100;
                    for (int k = 0; k < (row >> 3) + 1; k += 2) {
                        graphics.drawLine(
                                startX + (curveOffsets[row] + cameraShiftX + (accL >> 8)) + k - (k >> 1) + 32,
                                baseY + row + drawHeight + 116,
                                endX + (curveOffsets[row + span] + cameraShiftX + (accL >> 8)) + k - (k >> 1) + 32,
                                baseY + row + span + heightTable[row + span] + 116);
                    }
                }
            }
        }
        for (; row < 110; row++) {
            drawFlags[row] = 0;
        }
        for (int p = 0; p < 4; p++) {
            markerDistances[p] = markerDistances[p] + racerSpeeds[0];
            // Past column 460 (markerDistances 7360) a marker restarts at 4480, column 280, with a
            // new lateral offset in -256..255.
            if (markerDistances[p] >> 4 >= 460) {
                markerDistances[p] = 4480;
                markerOffsets[p] = -256 + (random.nextInt() & 0x1ff);
            }
        }

        int acc = 0;
        for (int c = 0; c < 110; c++) {
            // The offset drifts by -bulletY[0] per row, in hundredths. With angle 50, row 10 is
            // shifted by -5.
            curveOffsets[c] = baseOffset[c] + acc / 100;
            acc -= bulletY[0];
        }
        int step = racerSpeeds[0] >> 4;
        if (racerSpeeds[0] > 0 && step == 0) {
            step = 1;
        }
        if (curveAmount != 0) {
            if (curveEdgeNear < 460) {
                curveEdgeNear += step;
            } else {
                // Held at 470, past the 460 limit, so depthToRow must cover index 470.
                curveEdgeNear = 470;
            }
        } else {
            if (curveEdgeFar < 460) {
                curveEdgeFar += step;
            } else {
                curveEdgeNear = 0;
                curveEdgeFar = 0;
            }
        }
        if (curveActive == 1 && curveLimit < 90) {
            curveLimit = depthToRow[curvePos >> 4];
            if (curvePos >> 4 >= 440) {
                curveLimit = 110;
            }
        } else if (curveActive == 0) {
            if (curveAmount > 0) {
                // The decay uses speed >> 4 with no minimum of 1, so below speed 16 curveAmount
                // does not move. It is clamped at zero from either side.
                curveAmount -= racerSpeeds[0] >> 4;
                if (curveAmount < 0) {
                    curveAmount = 0;
                }
            } else {
                if (curveAmount < 0) {
                    curveAmount += racerSpeeds[0] >> 4;
                    if (curveAmount > 0) {
                        curveAmount = 0;
                    }
                }
            }
        }
        // previousRoadWidth keeps the value roadWidth had before this frame's step, so the next
        // call rebuilds the edges only when roadWidth actually moved.
        previousRoadWidth = roadWidth;
        if (roadWidth != targetRoadWidth) {
            int moveStep = racerSpeeds[0] >> 4;
            if (moveStep == 0 && racerSpeeds[0] > 0) {
                moveStep = 1;
            }
            // roadWidth moves toward targetRoadWidth by at most moveStep and never overshoots. At
            // speed 0 it does not move.
            if (roadWidth > targetRoadWidth && (roadWidth -= moveStep) < targetRoadWidth) {
                roadWidth = targetRoadWidth;
            }
            if (roadWidth < targetRoadWidth && (roadWidth += moveStep) > targetRoadWidth) {
                roadWidth = targetRoadWidth;
            }
        }
    }

    /**
     * Puts the event in the first free slot (type -1) from firstEventSlot up to 29. Slots below
     * firstEventSlot are never used, and the event is dropped when all are taken.
     */
    private void addEvent(int type, int x, int y) {
        for (int i = firstEventSlot; i < 30; i++) {
            if (slotTypes[i] == -1) {
                slotTypes[i] = type;
                trackPositions[i] = x;
                lateralOffsets[i] = y;
                return;
            }
        }
    }


	private void drawTrackObjects(Graphics graphics, int pass) {
		boolean hitFinished = false;
		for (int order = 0; order < 30; order++) {
			int slot = drawOrder[order];
			if (slotTypes[slot] != -1) {
				int depth = relativeDepths[slot];
				int row = -1;
				if (slot < 5) {
					if (depth >= 20 && depth < 300) {
						row = depthToRow[469 - depth];
					}
				} else if (depth >= 20 && depth < 300) {
					row = depthToRow[469 - depth];
				}
				if (row != -1) {
					int rowHeight = rowDrawHeights[row];
					switch (slotTypes[slot]) {
						case 0:
							{
								// the player's vehicle
								int bikeY = baseY + 4 - (racerSpeeds[0] >> 5);
								// displayedTilt moves one unit per frame toward tilt, so the drawn
								// lean eases in instead of snapping.
								if (displayedTilt > playerTilt) {
									displayedTilt--;
								} else if (displayedTilt < playerTilt) {
									displayedTilt++;
								}
								graphics.setColor(2105376);
								graphics.fillArc(75 - displayedTilt + playerTilt + 32, bikeY + 17 + heightTable[80] + 40 + 116, 36, 16, 0, 360);
								int[] frameIds = {14, 13, 12, 11, 10, 9, 8, 16, 0, 15, 1, 2, 3, 4, 5, 6, 7, 0, 0, 0, 20, 21,
										22, 23, 24};
								int[] frameX = {46, 48, 51, 56, 62, 67, 73, 78, 80, 82, 82, 84, 86, 88, 88, 88, 88, 0, 0,
										0, 78, 78, 78, 78, 78, 80, 80, 78, 78, 78, 80, 80};
								int[] leanSeq = {1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 2, 2, 1, 1};
								int[] brakeSeq = {1, 1, 1, 1, 2, 2, 2, 2, 1, 1};
								int[] idleSeq = {25, 25, 25, 25, 25, 26, 26, 26, 26, 26, 26, 26, 26, 26, 25, 25};
								int[] bonusSeq = {27, 27, 27, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 27, 27};
								int[] altIdleSeq = {25, 25, 26, 26, 30, 30, 31, 31, 30, 30, 31, 31, 30, 30, 26, 26, 25, 25};
								int pose = playerTilt + 16 >> 1;
								// While the bonus runs (raceEndTime positive, victoryAnimStep below 18,
								// playerPlace under 2), bonusPending adds 50 once, capped at 1000.
								// The early return skips every object after the player in
								// drawOrder for this frame, and leaves playerTopY unchanged.
								if (raceEndTime > 0L && victoryAnimStep < bonusSeq.length && playerPlace < 2) {
									if (bonusPending) {
										money += 50;
										bonusPending = false;
										if (money > 1000) {
											money = 1000;
										}
									}
									graphics.setColor(16385565);
									graphics.drawString("\u606d\u559c\u4f60\u83b7\u5f97\u5956\u91d1\uff01", screenWidth / 2,
											screenHeight / 2 - 10, Graphics.HCENTER | Graphics.TOP);
									graphics.drawImage(bikeImages[bonusSeq[victoryAnimStep]], frameX[bonusSeq[victoryAnimStep]] - displayedTilt + 32,
											bikeY + 72 + heightTable[80] + offRoadShake - bikeImages[bonusSeq[victoryAnimStep]].getHeight() - 33 + 116, 0);
									graphics.drawImage(bikeImages[29], frameX[idleSeq[idleAnimFrame]] - displayedTilt + 32,
											bikeY + 72 + heightTable[80] + offRoadShake - bikeImages[29].getHeight() + 116, 0);
									victoryAnimStep++;
									return;
								}
								// Lean and brake steps are cleared so they don't resume after the
								// crash. crashDebrisOffset follows crashStep only while speed is
								// positive, so the two pieces stop spreading once the vehicle has
								// stopped.
								if (crashStep > 0) {
									wheelieStep = 0;
									stoppieStep = 0;
									if (racerSpeeds[0] > 0) {
										crashDebrisOffset = crashStep;
									}
									// The pieces fly toward the side opposite bulletY[0]'s sign.
									// Frame 19 moves half as far sideways and also rises by
									// crashDebrisOffset.
									if (bulletY[0] > 0) {
										graphics.drawImage(bikeImages[18], 50 - crashDebrisOffset + 32,
												bikeY + 72 + heightTable[80] + offRoadShake - bikeImages[18].getHeight() + 116, 0);
										graphics.drawImage(bikeImages[19], 100 - (crashDebrisOffset >> 1) + 32,
												bikeY - crashDebrisOffset + 52 + heightTable[80] + offRoadShake - bikeImages[19].getHeight() + 116, 0);
									} else {
										graphics.drawImage(bikeImages[18], 50 + crashDebrisOffset + 32,
												bikeY + 72 + heightTable[80] + offRoadShake - bikeImages[18].getHeight() + 116, 0);
										graphics.drawImage(bikeImages[19], 100 + (crashDebrisOffset >> 1) + 32,
												bikeY - crashDebrisOffset + 52 + heightTable[80] + offRoadShake - bikeImages[19].getHeight() + 116, 0);
									}
									if (itemEffectsActive[0]) {
										itemEffectsActive[0] = false;
									}
									if (itemEffectsActive[2]) {
										itemEffectsActive[2] = false;
										attackStep = 0;
									}
									if (racerSpeeds[0] > 0) {
										racerSpeeds[0] -= 10;
									}
									if (racerSpeeds[0] < 0) {
										racerSpeeds[0] = 0;
									}
									crashStep++;
									// The crash ends when the timer reaches 30. Speed is then
									// forced to 0 and bulletY[0] is clamped to -200..200.
									if (crashStep == 30) {
										crashStep = 0;
										racerSpeeds[0] = 0;
										if (bulletY[0] < -200) {
											bulletY[0] = -200;
										}
										if (bulletY[0] > 200) {
											bulletY[0] = 200;
										}
									}
									break;
								}
								if (frameIds[pose] == 0) {
									if (racerSpeeds[0] == 0) {
										graphics.drawImage(bikeImages[17], 80 - displayedTilt + 32,
												bikeY + 72 + heightTable[80] + offRoadShake - bikeImages[17].getHeight() + 116, 0);
									} else if (wheelieStep > 0) {
										// leanSeq values 1..3 select frames 20..22. wheelieStep wraps
										// to 0 after 18 steps, which ends the lean until it is set
										// nonzero again.
										wheeliePose = leanSeq[wheelieStep];
										graphics.drawImage(bikeImages[19 + wheeliePose], frameX[19 + wheeliePose] - displayedTilt + 32,
												bikeY + 72 + heightTable[80] + offRoadShake - bikeImages[19 + wheeliePose].getHeight() + 116, 0);
										wheelieStep++;
										if (wheelieStep >= leanSeq.length) {
											wheelieStep = 0;
										}
									} else if (stoppieStep > 0) {
										stoppiePose = brakeSeq[stoppieStep];
										graphics.drawImage(bikeImages[22 + stoppiePose], frameX[22 + stoppiePose] - displayedTilt + 32,
												bikeY + 72 + heightTable[80] + offRoadShake - bikeImages[22 + stoppiePose].getHeight() + 116, 0);
										stoppieStep++;
										if (stoppieStep >= brakeSeq.length) {
											stoppieStep = 0;
										}
									} else if (playerTilt == 0 && wobbleAnimFrame > 0) {
										graphics.drawImage(bikeImages[altIdleSeq[wobbleAnimFrame]], frameX[altIdleSeq[wobbleAnimFrame]] - displayedTilt + 32,
												bikeY + 72 + heightTable[80] + offRoadShake - bikeImages[altIdleSeq[wobbleAnimFrame]].getHeight() - 33 + 116, 0);
										graphics.drawImage(bikeImages[29], frameX[altIdleSeq[wobbleAnimFrame]] - displayedTilt + 32,
												bikeY + 72 + heightTable[80] + offRoadShake - bikeImages[29].getHeight() + 116, 0);
										wobbleAnimFrame++;
										wobbleAnimFrame &= 0xf;
									} else if (playerTilt == 0 && idleAnimFrame > 0) {
										graphics.drawImage(bikeImages[idleSeq[idleAnimFrame]], frameX[idleSeq[idleAnimFrame]] - displayedTilt + 32,
												bikeY + 72 + heightTable[80] + offRoadShake - bikeImages[idleSeq[idleAnimFrame]].getHeight() - 33 + 116, 0);
										graphics.drawImage(bikeImages[29], frameX[idleSeq[idleAnimFrame]] - displayedTilt + 32,
												bikeY + 72 + heightTable[80] + offRoadShake - bikeImages[29].getHeight() + 116, 0);
										idleAnimFrame++;
										idleAnimFrame &= 0xf;
									} else {
										graphics.drawImage(bikeImages[frameIds[pose]], frameX[pose] - displayedTilt + 32,
												bikeY + 72 + heightTable[80] + offRoadShake - bikeImages[frameIds[pose]].getHeight() + 116, 0);
									}
								} else {
									graphics.drawImage(bikeImages[frameIds[pose]], frameX[pose] - displayedTilt + 32,
											bikeY + 72 + heightTable[80] + offRoadShake - bikeImages[frameIds[pose]].getHeight() + 116, 0);
								}
								playerTopY = bikeY + 72 + heightTable[80] + offRoadShake - bikeImages[frameIds[pose]].getHeight();
								int[] sparkSeq = {0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1, 0, 0, 0};
								// The spark plays only while tilt is 0. speedUpStep doesn't
								// advance otherwise, so the spark pauses rather than ending.
								if (itemEffectsActive[0] && playerTilt == 0) {
									itemEffectFrames[0] = sparkSeq[speedUpStep];
									graphics.drawImage(speedUpImages[itemEffectFrames[0]],
											frameX[pose] - displayedTilt + (bikeImages[frameIds[pose]].getWidth() - speedUpImages[itemEffectFrames[0]].getWidth()) / 2 + 32,
											bikeY + 72 + heightTable[80] + offRoadShake - bikeImages[frameIds[pose]].getHeight() + 18 + 116, 0);
									speedUpStep++;
									if (speedUpStep >= sparkSeq.length) {
										itemEffectsActive[0] = false;
										speedUpStep = 0;
									}
								}
								int[] flashSeq = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7};
								if (itemEffectsActive[2]) {
									itemEffectFrames[2] = flashSeq[attackStep];
									if (flashSeq[attackStep] < 4) {
										graphics.drawImage(attackImages[itemEffectFrames[2]],
												frameX[pose] - displayedTilt + (bikeImages[frameIds[pose]].getWidth() - attackImages[itemEffectFrames[2]].getWidth()) / 2
												+ 32,
												bikeY + 72 + heightTable[80] + offRoadShake - bikeImages[frameIds[pose]].getHeight() + 3
												- attackImages[itemEffectFrames[2]].getHeight() - attackRise + 116, 0);
										attackRise += 2;
									} else {
										graphics.drawImage(attackImages[itemEffectFrames[2]],
												frameX[pose] - displayedTilt + (bikeImages[frameIds[pose]].getWidth() - attackImages[itemEffectFrames[2]].getWidth()) / 2
												+ 32,
												bikeY + 72 + heightTable[80] + offRoadShake - bikeImages[frameIds[pose]].getHeight() + 3
												- attackImages[itemEffectFrames[2]].getHeight() - attackRise + 12 + 116, 0);
										// screen flashes every other frame
										attackFlashOn = !attackFlashOn;
										if (attackFlashOn) {
											graphics.setClip(0, 0, screenWidth, screenHeight);
											graphics.setColor(16771023);
											graphics.fillRect(0, 0, screenWidth, screenHeight);
										}
									}
									attackStep++;
									if (attackStep >= flashSeq.length) {
										itemEffectsActive[2] = false;
										attackStep = 0;
										attackRise = 0;
									}
								}
								if (idleAnimFrame == 0 && wobbleAnimFrame == 0 && (random.nextInt() & 0x3f) == 0) {
									idleAnimFrame = 1;
								}
								// dust particles behind the wheels
								if (offRoadShake > 0 && racerSpeeds[0] > 10 || racerSpeeds[0] < 80 && offRoadShake == 0 && racerSpeeds[0] > lastSpeed
										|| offTrack > 0 && racerSpeeds[0] > 10) {
									if (offRoadShake > 0) {
										graphics.setColor(12615680);
									} else {
										graphics.setColor(10526880);
									}
									for (int n = 0; n < 8; n++) {
										int dustX = random.nextInt() & 0xf;
										int dustY = random.nextInt() & 0xf;
										graphics.fillRect(dustX + frameX[pose] - displayedTilt + 7 + 32,
												dustY + bikeY + 112 + heightTable[80] + offRoadShake - bikeImages[frameIds[pose]].getHeight() + 116, 1, 2);
									}
								}
								lastSpeed = racerSpeeds[0];
								// spin takes bits 6..8 of layerOffsets (0..7). Each step brightens
								// the line colour by one grey step.
								int spin = layerOffsets[0] >> 6 & 7;
								graphics.setColor(4210752 + spin * 1052688);
								int absTilt = playerTilt;
								if (absTilt < 0) {
									absTilt = -absTilt;
								}
								int angle = playerTilt + 270;
								// tilt + 270 is wrapped once into 0..359 to index sinTable, so
								// tilt must stay within -630..449.
								if (angle >= 360) {
									angle -= 360;
								}
								if (angle < 0) {
									angle += 360;
								}
								graphics.drawLine(93 + (playerTilt >> 1) - displayedTilt + (sinTable[angle] >> 6) * spin,
										baseY + 14 + heightTable[80] + 42 - spin + (absTilt >> 1) + 116,
										93 + (playerTilt >> 1) - displayedTilt - (playerTilt >> 2) + (sinTable[angle] >> 6) * spin,
										baseY + 14 + heightTable[80] + 42 - spin + (absTilt >> 1) + 2 + 116);
								layerOffsets[0] += racerSpeeds[0];
								break;
							}
						case 1:
							{
								// The base frame is slot & 3. While curveLimit runs, a negative
								// curveAmount adds 4 and a positive one adds 8.
								int frame = slot & 3;
								if (curveLimit > 0) {
									if (curveAmount < 0) {
										frame += 4;
									} else if (curveAmount > 0) {
										frame += 8;
									}
								}
								int sway = 0;
								int spread = (roadLineXs[7][row] - roadLineXs[6][row] + 50) / 16;
								if (spread > 20) {
									spread = 20;
								} else if (spread < 0) {
									break;
								}
								for (int n = 0; n < 4; n++) {
									rivalPieceOffsetsX[n] = 30 - spread >> 2;
									rivalPieceOffsetsY[n] = 20 - spread;
								}
								if (frame >= 4) {
									rivalPieceOffsetsX[0] = 36 - spread >> 3;
									rivalPieceOffsetsX[1] = 30 - spread >> 1;
									rivalPieceOffsetsY[1] = (36 - spread >> 1) + (36 - spread >> 2);
									rivalPieceOffsetsY[0] = 36 - spread >> 1;
									rivalPieceOffsetsX[3] = 30 - spread >> 4;
									rivalPieceOffsetsX[2] = 30 - spread >> 1;
									if (frame < 8) {
										sway = row >> 3;
									} else {
										sway = -(row >> 3);
									}
								}
								int pieceY = baseY + row + rowHeight - (20 - rivalPieceOffsetsY[3]);
								int pieceX = bulletY[slot] + sway;
								// the sprite is drawn in four clipped quarters that spread apart
								graphics.setClip(pieceX + 32, pieceY + 116, 19, 18);
								graphics.drawImage(rivalImages[frame], pieceX - 11 - rivalPieceOffsetsX[3] + 32, pieceY - 18 - rivalPieceOffsetsY[3] + 116, 0);
								graphics.setClip(pieceX - 11 + 32, pieceY + 116, 11, 18);
								graphics.drawImage(rivalImages[frame], pieceX - 11 + rivalPieceOffsetsX[2] + 32, pieceY - 18 - rivalPieceOffsetsY[2] + 116, 0);
								graphics.setClip(pieceX + 32, pieceY - 18 + 116, 19, 18);
								graphics.drawImage(rivalImages[frame], pieceX - 11 - rivalPieceOffsetsX[1] + 32, pieceY - 18 + rivalPieceOffsetsY[1] + 116, 0);
								graphics.setClip(pieceX - 11 + 32, pieceY - 18 + 116, 11, 18);
								graphics.drawImage(rivalImages[frame], pieceX - 11 + rivalPieceOffsetsX[0] + 32, pieceY - 18 + rivalPieceOffsetsY[0] + 116, 0);
								graphics.setClip(0, 0, screenWidth, screenHeight);
								int[] hitSeq = {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2};
								// The hit sprite needs the effect flag, a zero startCountdown and
								// the player's top in (pieceY - 18, pieceY + 22]. hitFinished lets only
								// one hit animation finish per pass, and later type-1 objects stop
								// showing it.
								if (itemEffectsActive[1] && startCountdown == 0 && playerTopY > pieceY - 18 && playerTopY - pieceY + 18 <= 40 && !hitFinished) {
									itemEffectFrames[1] = hitSeq[slowDownStep];
									graphics.drawImage(slowDownImages[itemEffectFrames[1]],
											pieceX - 11 + (36 - slowDownImages[itemEffectFrames[1]].getWidth()) / 2 + 32, pieceY - 18 + 20 + 116,
											0);
									slowDownStep++;
									if (slowDownStep >= hitSeq.length) {
										itemEffectsActive[1] = false;
										slowDownStep = 0;
										hitFinished = true;
									}
								}
								break;
							}
						case 4:
						case 24:
							{
								String[] signWords = {"OLYMPICS", "2008", "BeiJing", "FADING"};
								int[][] signIndex = {{0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3},
										{0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}};
								int[] frameColors = {16777215, 6324384, 16777215, 16777215, 6324384, 16777215};
								int[] panelColors = {0, 10535136, 0, 255, 10535136, 255};
								int[] textColors = {16316664, 6324384, 16316664, 16776960, 6324384, 16776960};
								int word = slot & 3;
								if (word == 2 && trackIndex == 0) {
									word = 1;
								}
								int leftX = 175 + row * -700 / 100 - 44;
								int rightX = 175 + row * 700 / 100 + 43;
								graphics.setColor(4210752);
								graphics.fillRect(leftX + cameraShiftX + curveOffsets[row] + 32, baseY + row + rowHeight - (row << 1) - 10 + 116,
										2 + (row >> 3), (row << 1) + 10);
								graphics.fillRect(rightX + cameraShiftX + curveOffsets[row] + 32, baseY + row + rowHeight - (row << 1) - 10 + 116,
										2 + (row >> 3), (row << 1) + 10);
								graphics.setColor(8421504);
								graphics.fillRect(leftX + cameraShiftX + curveOffsets[row] + 2 + 32, baseY + row + rowHeight - (row << 1) - 10 + 116,
										row >> 3, (row << 1) + 10);
								graphics.fillRect(rightX + cameraShiftX + curveOffsets[row] + 2 + 32, baseY + row + rowHeight - (row << 1) - 10 + 116,
										row >> 3, (row << 1) + 10);
								if (slotTypes[slot] == 24) {
									graphics.setColor(10526880);
									graphics.fillRect(leftX + cameraShiftX + curveOffsets[row] - 8 + 32,
											baseY + row + rowHeight - (row << 1) - 10 - (row >> 1) - (row >> 1) - 4 + 116,
											rightX - leftX + 2 + (row >> 4) + 16, row + 8);
									graphics.setColor(13684944);
									graphics.fillRect(leftX + cameraShiftX + curveOffsets[row] - 6 + 32,
											baseY + row + rowHeight - (row << 1) - 8 - (row >> 1) - (row >> 1) - 4 + 116,
											rightX - leftX + 2 + (row >> 4) + 12, row + 4);
									graphics.setColor(Palette.stageColors[trackIndex]);
									int sideWidth = (rightX - leftX + 2 + (row >> 4) + 12) / 7;
									graphics.fillRect(leftX + cameraShiftX + curveOffsets[row] - 6 + 32,
											baseY + row + rowHeight - (row << 1) - 8 - (row >> 1) - (row >> 1) - 4 + 116, sideWidth, row + 4);
									graphics.fillRect(rightX + cameraShiftX + curveOffsets[row] - 6 - sideWidth + 16 + 32,
											baseY + row + rowHeight - (row << 1) - 8 - (row >> 1) - (row >> 1) - 4 + 116, sideWidth, row + 4);
									graphics.setColor(14737632);
									graphics.fillRect(leftX + cameraShiftX + curveOffsets[row] - 6 + 32, baseY + row + rowHeight + 116,
											rightX - leftX + 2 + (row >> 4) + 12, (row >> 3) + 1);
									break;
								}
								graphics.setColor(frameColors[signIndex[trackIndex][slot & 3]]);
								graphics.fillRect(leftX + cameraShiftX + curveOffsets[row] - 8 + 32,
										baseY + row + rowHeight - (row << 1) - 10 - (row >> 1) - (row >> 1) - 4 + 116,
										rightX - leftX + 2 + (row >> 4) + 16, row + 8);
								graphics.setColor(panelColors[signIndex[trackIndex][slot & 3]]);
								graphics.fillRect(leftX + cameraShiftX + curveOffsets[row] - 6 + 32,
										baseY + row + rowHeight - (row << 1) - 8 - (row >> 1) - (row >> 1) - 4 + 116,
										rightX - leftX + 2 + (row >> 4) + 12, row + 4);
								GameResources.drawBlockText(graphics, signWords[signIndex[trackIndex][word]], row, rightX - leftX + 2 + (row >> 4) + 12 >> 1,
										leftX + cameraShiftX + curveOffsets[row] - 6 + 32,
										baseY + row + rowHeight - (row << 1) - 8 - (row >> 1) - (row >> 1) - 4 + 116,
										textColors[signIndex[trackIndex][slot & 3]]);
								graphics.setColor(0);
								graphics.fillRect(leftX + cameraShiftX + curveOffsets[row] - 6 + 32, baseY + row + rowHeight + 116,
										rightX - leftX + 2 + (row >> 4) + 12, (row >> 3) + 1);
								break;
							}
						case 7:
						case 8:
						case 12:
						case 30:
						case 31:
							{
								int lane = 0;
								int farDepth = relativeDepths[slot] - 100;
								if (farDepth < 10) {
									farDepth = 10;
								}
								int farRow = depthToRow[469 - farDepth];
								if (row >= horizonRow) {
									int offset = lateralOffsets[slot];
									int nearX = 175 + row * offset / 100 + (offset >> 4);
									int farX = 175 + farRow * offset / 100 + (offset >> 4);
									polyX[0] = nearX + curveOffsets[row] + cameraShiftX;
									polyX[1] = nearX + curveOffsets[row] + cameraShiftX;
									polyX[2] = farX + curveOffsets[farRow] + cameraShiftX;
									polyX[3] = farX + curveOffsets[farRow] + cameraShiftX;
									polyY[0] = baseY + row + heightTable[row + heightTableOffset];
									polyY[3] = baseY + farRow + heightTable[farRow + heightTableOffset];
									polyY[1] = polyY[0] - (row >> 1) - 2;
									polyY[2] = polyY[3] - (farRow >> 1) - 2;
									if ((polyX[0] >= 0 || polyX[2] >= 0) && (polyX[0] < 176 || polyX[2] < 176)) {
										graphics.setColor(16777215);
										graphics.drawLine(polyX[0] + 32, polyY[1] + 116, polyX[2] + 32, polyY[2] + 116);
										graphics.drawLine(polyX[0] + 32, polyY[0] + 116, polyX[0] + 32, polyY[1] + 116);
									}
									if (slotTypes[slot] == 30 || slotTypes[slot] == 31) {
										int nearLift = row + 4;
										int farLift = farRow + 4;
										for (int line = 0; line < 3; line++) {
											graphics.setColor(16777215 - line * 2105376);
											graphics.drawLine(polyX[0] + 32, polyY[1] - nearLift + 116, polyX[2] + 32,
													polyY[2] - farLift + 116);
											nearLift += nearLift >> 1;
											farLift += farLift >> 1;
										}
									}
									steer(row, farRow, lateralOffsets[slot], lateralOffsets[slot], 30);
								}
								break;
							}
						case 9:
						case 13:
							{
								int baseX = 175 + row * lateralOffsets[slot] / 100 + (lateralOffsets[slot] >> 5);
								int rightEdge = baseX + curveOffsets[row] + cameraShiftX;
								int leftEdge = rightEdge - row - 16 - row;
								if (leftEdge == 0) {
									leftEdge = 1;
								}
								graphics.clipRect(leftEdge + 32, baseY + row + rowHeight - row - row + 116, rightEdge - leftEdge, 208);
								graphics.setClip(0, 0, screenWidth, screenHeight);
								break;
							}
						case 10:
						case 11:
						case 23:
							{
								int farDepth = relativeDepths[slot] - 100;
								if (farDepth < 10) {
									farDepth = 10;
								}
								int farRow = depthToRow[469 - farDepth];
								if (slotTypes[slot] == 10) {
									for (int markRow = row; markRow < farRow; markRow++) {
										drawFlags[markRow] = 1;
									}
									break;
								}
								if (slotTypes[slot] == 11) {
									for (int markRow = row; markRow < farRow; markRow++) {
										drawFlags[markRow] = 2;
									}
									break;
								}
								for (int markRow = row; markRow < farRow; markRow++) {
									drawFlags[markRow] = 3;
								}
								break;
							}
						case 19:
						case 20:
							{
								int column = 1;
								if (slotTypes[slot] == 20) {
									column = 2;
								}
								int farDepth = relativeDepths[slot] - 50;
								if (farDepth < 10) {
									farDepth = 10;
								}
								int farRow = depthToRow[469 - farDepth];
								int nearX = roadLineXs[column][row] + curveOffsets[row] + cameraShiftX;
								int nearHeight = row * 3;
								int farHeight = farRow * 3;
								int wallWidth = farRow + 10;
								int nearStep = (nearHeight + 16) / 8;
								int farStep = (farHeight + 16) / 8;
								int nearY = baseY + row + heightTable[row + heightTableOffset];
								int farY = baseY + farRow + heightTable[farRow + heightTableOffset];
								polyX[0] = nearX;
								polyX[1] = nearX;
								polyX[2] = roadLineXs[column][farRow] + curveOffsets[farRow] + cameraShiftX;
								polyX[3] = polyX[2];
								polyY[0] = nearY;
								polyY[1] = nearY - 16 - nearHeight;
								polyY[3] = baseY + farRow + heightTable[farRow + heightTableOffset];
								polyY[2] = polyY[3] - farHeight - 16;
								graphics.setColor(237, 237, 218);
								int edgeDx;
								if (slotTypes[slot] == 20) {
									graphics.fillRect(polyX[2] + 32, farY - farHeight - 16 + 116, wallWidth, farHeight + 16);
									graphics.setColor(60, 60, 60);
									graphics.fillRect(polyX[2] + 32, farY - (farHeight + 16 >> 2) + 116, wallWidth, farHeight + 16 >> 2);
									edgeDx = wallWidth;
									if (polyX[2] < nearX) {
										break;
									}
								} else {
									graphics.fillRect(polyX[2] - wallWidth + 32, farY - farHeight - 16 + 116, wallWidth, farHeight + 16);
									graphics.setColor(60, 60, 60);
									graphics.fillRect(polyX[2] - wallWidth + 32, farY - (farHeight + 16 >> 2) + 116, wallWidth,
											farHeight + 16 >> 2);
									edgeDx = -wallWidth;
									if (polyX[2] > nearX) {
										break;
									}
								}
								graphics.setColor(8421631 - row * 65792);
								for (int lineY = farY; lineY > farY - farHeight - 16; lineY -= farStep) {
									graphics.drawLine(polyX[2] + edgeDx + 32, lineY + 116, polyX[2] + 32, lineY + 116);
									graphics.drawLine(polyX[2] + 32, lineY + 116, nearX + 32, nearY + 116);
									nearY -= nearStep;
								}
								break;
							}
						case 22:
							{
								int[] heightShift = {1, 1, 1, 1, 3, 1, 3, 1, 2};
								int farDepth = relativeDepths[slot] - 50;
								if (farDepth < 10) {
									farDepth = 10;
								}
								int farRow = depthToRow[469 - farDepth];
								int shift = heightShift[trackIndex];
								int offset = lateralOffsets[slot];
								int nearX = 175 + row * offset / 100 + (offset >> 4);
								int farX = 175 + farRow * offset / 100 + (offset >> 4);
								polyX[0] = nearX + curveOffsets[row] + cameraShiftX;
								polyX[1] = nearX + curveOffsets[row] + cameraShiftX;
								polyX[2] = farX + curveOffsets[farRow] + cameraShiftX;
								polyX[3] = farX + curveOffsets[farRow] + cameraShiftX;
								polyY[0] = baseY + row + heightTable[row + heightTableOffset];
								polyY[3] = baseY + farRow + heightTable[farRow + heightTableOffset];
								polyY[1] = polyY[0] - (row << shift) - 2;
								polyY[2] = polyY[3] - (farRow << shift) - 2;
								if ((polyX[0] >= 0 || polyX[2] >= 0) && (polyX[0] < 176 || polyX[2] < 176)) {
									graphics.setColor(16777215);
									for (int step = 0; step < 60; step += 10) {
										int postDepth = relativeDepths[slot] - step;
										if (postDepth < 10) {
											postDepth = 10;
										}
										// farRow is overwritten on each pass. The last pass uses
										// relativeDepths - 50 with the same floor of 10 as the start, so
										// code after the loop sees the same far row.
										farRow = depthToRow[469 - postDepth];
										int postX = 175 + farRow * lateralOffsets[slot] / 100 + (lateralOffsets[slot] >> 4);
										polyX[0] = postX + curveOffsets[farRow] + cameraShiftX;
										polyY[0] = baseY + farRow + heightTable[farRow + heightTableOffset];
										polyY[1] = polyY[0] - (farRow << shift) - 2;
										graphics.drawLine(polyX[0] + 32, polyY[0] + 116, polyX[0] + 32, polyY[1] + 116);
									}
									polyX[0] = nearX + curveOffsets[row] + cameraShiftX;
									polyY[0] = baseY + row + heightTable[row + heightTableOffset];
									polyY[3] = baseY + farRow + heightTable[farRow + heightTableOffset];
									polyY[1] = polyY[0] - (row >> 1) - 2;
									polyY[2] = polyY[3] - (farRow >> 1) - 2;
									polyY[0] = polyY[0] - (row << shift) - 2;
									polyY[3] = polyY[3] - (farRow << shift) - 2;
									polyY[1] = polyY[0] - (row >> 1) - 2;
									polyY[2] = polyY[3] - (farRow >> 1) - 2;
									graphics.setColor(12632256);
									if (lateralOffsets[slot] < 0) {
										graphics.fillRect(polyX[3] - farRow + 32, polyY[2] + 116, farRow,
												baseY + farRow + heightTable[farRow + heightTableOffset] - polyY[2]);
									} else {
										graphics.fillRect(polyX[3] + 32, polyY[2] + 116, farRow,
												baseY + farRow + heightTable[farRow + heightTableOffset] - polyY[2]);
									}
								}
								steer(row, farRow, lateralOffsets[slot], lateralOffsets[slot], 30);
								break;
							}
						case 25:
							{
								int dx = 28 - (roadLineXs[7][row] - roadLineXs[6][row]) / 9;
								int dxLow = 20 - (roadLineXs[7][row] - roadLineXs[6][row]) / 9;
								int dy = 28 - (roadLineXs[7][row] - roadLineXs[6][row]) / 10;
								if (dx < 0) {
									dx = 0;
								}
								if (dxLow < 0) {
									dxLow = 0;
								}
								if (dy < 0) {
									dy = 0;
								}
								int burstY = baseY + row + rowHeight - (28 - dy) - row;
								int baseX = 175 + row * lateralOffsets[slot] / 100 + (lateralOffsets[slot] >> 4);
								int burstX = baseX + curveOffsets[row] + cameraShiftX;
								graphics.setClip(burstX, burstY, 31, 39);
								graphics.drawImage(treeImage, burstX - 31 - dx, burstY - 39 - dy, 0);
								graphics.setClip(burstX - 31, burstY, 31, 39);
								graphics.drawImage(treeImage, burstX - 31 + dx, burstY - 39 - dy, 0);
								graphics.setClip(burstX, burstY - 39, 31, 39);
								graphics.drawImage(treeImage, burstX - 31 - dxLow, burstY - 39 + dy, 0);
								graphics.setClip(burstX - 31, burstY - 39, 31, 39);
								graphics.drawImage(treeImage, burstX - 31 + dxLow, burstY - 39 + dy, 0);
								graphics.setClip(0, 0, screenWidth, screenHeight);
								break;
							}
						case 27:
							{
								int baseX = 175 + row * lateralOffsets[slot] / 100 + (lateralOffsets[slot] >> 4);
								int flagX = baseX + curveOffsets[row] + cameraShiftX;
								graphics.setColor(16777215);
								graphics.fillRect(flagX + 32, baseY + row + rowHeight - row - row - 4 + 116, row >> 2, row + row + 4);
								graphics.drawLine(flagX + 32, baseY + row + rowHeight - row + 116, flagX - row + 32,
										baseY + row + rowHeight - row - row + 116);
								graphics.setColor(14737632);
								graphics.fillRect(flagX - row - row + 32, baseY + row + rowHeight - row - row - 4 + 116, row + row,
										row >> 3);
								graphics.setColor(12583104);
								graphics.fillRect(flagX - row - row - row + 32, baseY + row + rowHeight - row - row - 4 + 116, row,
										row >> 2);
								break;
							}
						case 29:
							graphics.setColor(14737632);
							for (int offset = -200; offset < 400; offset += 200) {
								for (int step = 0; step < 4; step++) {
									int stripeDepth = relativeDepths[slot] - step;
									if (stripeDepth < 10) {
										stripeDepth = 10;
									}
									int stripeRow = depthToRow[469 - stripeDepth];
									graphics.fillRect(175 + stripeRow * offset / 100 + (offset >> 5) + cameraShiftX + curveOffsets[stripeRow] + 32,
											baseY + stripeRow + rowHeight + 116, stripeRow >> 1, 1);
								}
							}
							break;
						case 32:
						case 36:
							{
								int gateDepth = relativeDepths[slot] - 38;
								if (gateDepth < 10) {
									gateDepth = 10;
								}
								int gateRow = depthToRow[469 - gateDepth];
								int leftX = 175 + gateRow * -600 / 100 - 38;
								int rightX = 175 + row * 600 / 100 + 37;
								int pillarHeight = 0;
								graphics.setColor(2105376);
								graphics.fillRect(leftX + cameraShiftX + curveOffsets[gateRow] + 32, baseY + row + rowHeight, rightX - leftX + gateRow * 3, row + 4);
								for (int step = 0; step < 40; step += 2) {
									int stepDepth = relativeDepths[slot] - step;
									if (stepDepth < 10) {
										stepDepth = 10;
									}
									gateRow = depthToRow[469 - stepDepth];
									pillarHeight = (gateRow << 1) + 4;
									int pillarWidth = gateRow + 4;
									leftX = 175 + gateRow * -600 / 100 - 38;
									rightX = 175 + gateRow * 600 / 100 + 37;
									leftPillar: {
										if (step < 38) {
											graphics.setColor(8421504);
										} else {
											graphics.setColor(8421504 + step * 197379);
											if (slotTypes[slot] == 36) {
												graphics.fillRect(32, baseY + gateRow + rowHeight - pillarHeight - pillarHeight + 116, leftX + cameraShiftX + curveOffsets[gateRow],
														pillarHeight + pillarHeight);
												break leftPillar;
											}
										}
										graphics.fillRect(leftX + cameraShiftX + curveOffsets[gateRow] - pillarWidth + 32, baseY + gateRow + rowHeight - pillarHeight - pillarHeight + 116,
												pillarWidth, pillarHeight + pillarHeight);
									}
									rightPillar: {
										if (step < 38) {
											graphics.setColor(6316128);
										} else {
											graphics.setColor(8421504 + step * 197379);
											if (slotTypes[slot] == 36) {
												graphics.fillRect(rightX + cameraShiftX + curveOffsets[gateRow] + 32,
														baseY + gateRow + rowHeight - pillarHeight - pillarHeight + 116, 176, pillarHeight + pillarHeight);
												break rightPillar;
											}
										}
										graphics.fillRect(rightX + cameraShiftX + curveOffsets[gateRow] + 32, baseY + gateRow + rowHeight - pillarHeight - pillarHeight + 116, pillarWidth,
												pillarHeight + pillarHeight);
									}
									if (step < 38) {
										graphics.setColor(4210752);
									} else {
										graphics.setColor(14737632);
										if (slotTypes[slot] == 36) {
											graphics.fillRect(32, baseY + gateRow + rowHeight - pillarHeight - pillarHeight + 116, 176, gateRow + 4);
											continue;
										}
									}
									graphics.fillRect(leftX + cameraShiftX + curveOffsets[gateRow] + 32, baseY + gateRow + rowHeight - pillarHeight - pillarHeight + 116, rightX - leftX,
											gateRow + 4);
								}
								GameResources.drawBlockText(graphics, "FADING", gateRow, rightX - leftX + 2 + (gateRow >> 4) + 12 >> 1,
										leftX + cameraShiftX + curveOffsets[gateRow] - 6 - (pillarHeight >> 2) + 32, baseY + gateRow + rowHeight - pillarHeight - pillarHeight + 116, 10535136);
								steer(row, gateRow, -450, 450, 30);
								steer(row, gateRow, 450, 450, 30);
								break;
							}
						case 33:
						case 34:
							{
								int[] blockColors = {4194304, 8388608, 12582912, 4194304, 4210752, 8421504, 12632256, 4210752,
										4194304, 8388608, 12582912, 4194304, 4210752, 8421504, 12632256, 4210752, 64,
										176, 192, 64, 4210752, 8421504, 12632256, 4210752, 1052688, 2105376, 3158064,
										2105376, 1052688, 2105376, 3158064, 2105376, 4194304, 8388608, 12582912,
										4194304, 4210688, 8421376, 12632064, 4210688, 16448, 32896, 49344, 16448,
										4210752, 8421504, 12632256, 4210752, 4194304, 8388608, 12582912, 4194304,
										4210752, 8421504, 12632256, 4210752, 16384, 32768, 49152, 16384, 4210688,
										8421376, 12632064, 4210688, 16384, 32768, 49152, 16384, 4210752, 8421504,
										12632256, 4210752};
								int colorBase = 0;
								int blockRow = 0;
								if (row >= horizonRow) {
									if (slotTypes[slot] == 34) {
										colorBase = 4;
									}
									for (int step = 0; step < 50; step += 10) {
										int blockDepth = relativeDepths[slot] - step;
										if (blockDepth < 10) {
											blockDepth = 10;
										}
										blockRow = depthToRow[469 - blockDepth];
										int blockX = 175 + blockRow * lateralOffsets[slot] / 100 + (lateralOffsets[slot] >> 4);
										int blockHeight = (blockRow >> 2) + 2;
										int blockWidth = (blockRow >> 1) + 2;
										if (blockX + cameraShiftX + curveOffsets[blockRow] - blockWidth <= 176
												&& blockX + cameraShiftX + curveOffsets[blockRow] - blockWidth - (blockWidth >> 3) >= 0) {
											graphics.setColor(blockColors[colorBase + (trackIndex << 3)]);
											graphics.fillRect(blockX + cameraShiftX + curveOffsets[blockRow] - blockWidth + 32,
													baseY + blockRow + rowHeight - blockHeight - blockHeight - blockHeight + 116, blockWidth, blockHeight + blockHeight + blockHeight);
											graphics.setColor(blockColors[colorBase + 1 + (trackIndex << 3)]);
											graphics.fillRect(blockX + cameraShiftX + curveOffsets[blockRow] - blockWidth + (blockWidth >> 3) + 32,
													baseY + blockRow + rowHeight - blockHeight - blockHeight - blockHeight + 1 + 116, blockWidth - (blockWidth >> 2),
													blockHeight + blockHeight + blockHeight);
											graphics.setColor(blockColors[colorBase + 2 + (trackIndex << 3)]);
											graphics.fillRect(blockX + cameraShiftX + curveOffsets[blockRow] - blockWidth + (blockWidth >> 2) + 32,
													baseY + blockRow + rowHeight - blockHeight - blockHeight - blockHeight + 2 + 116, blockWidth - (blockWidth >> 1),
													blockHeight + blockHeight + blockHeight);
											graphics.setColor(blockColors[colorBase + 3 + (trackIndex << 3)]);
											graphics.drawLine(blockX + cameraShiftX + curveOffsets[blockRow] - blockWidth + 32,
													baseY + blockRow + rowHeight - blockHeight - blockHeight + 116, blockX + cameraShiftX + curveOffsets[blockRow] + 32,
													baseY + blockRow + rowHeight - blockHeight - blockHeight + 116);
											graphics.drawLine(blockX + cameraShiftX + curveOffsets[blockRow] - blockWidth + 32, baseY + blockRow + rowHeight - blockHeight + 116,
													blockX + cameraShiftX + curveOffsets[blockRow] + 32, baseY + blockRow + rowHeight - blockHeight + 116);
										}
									}
									int sideOffset = lateralOffsets[slot];
									if (sideOffset < 0) {
										sideOffset = -sideOffset;
									}
									// The side strip uses |offset| - 50 and runs to the farthest
									// block row (relativeDepths - 40).
									sideOffset -= 50;
									steer(row, blockRow, lateralOffsets[slot], sideOffset, 30);
								}
								break;
							}
						case 35:
							{
								int farDepth = relativeDepths[slot] - 100;
								if (farDepth < 10) {
									farDepth = 10;
								}
								int farRow = depthToRow[469 - farDepth];
								int offset = lateralOffsets[slot];
								int nearX = 175 + row * offset / 100 + (offset >> 4);
								int farX = 175 + farRow * offset / 100 + (offset >> 4);
								if (offset < 0) {
									offset -= 450;
								} else {
									offset += 450;
								}
								int outerNearX = 175 + row * offset / 100 + (offset >> 4);
								int outerFarX = 175 + farRow * offset / 100 + (offset >> 4);
								polyX[0] = nearX + curveOffsets[row] + cameraShiftX;
								polyX[1] = outerNearX + curveOffsets[row] + cameraShiftX;
								polyX[2] = outerFarX + curveOffsets[farRow] + cameraShiftX;
								polyX[3] = farX + curveOffsets[farRow] + cameraShiftX;
								polyY[0] = baseY + row + heightTable[row + heightTableOffset];
								polyY[3] = baseY + farRow + heightTable[farRow + heightTableOffset];
								polyY[1] = polyY[0] - (row + 2 << 1) - 2;
								polyY[2] = polyY[3] - (farRow + 2 << 1) - 2;
								break;
							}
						default:
							playerTopY = 0;
							break;
					}
				}
			}
		}
	}


  private void steer(int nearRow, int farRow, int direction, int edgeOffset, int dashDistance)
  {
    if(edgeOffset < 0)
    {
      edgeOffset = -edgeOffset;
    }
    // With edgeOffset as its absolute value, the angle is pushed 30 back toward ±(edgeOffset - 10)
    // only when steering further out.
    if(farRow > 60 || nearRow > 60)
    {
      if(bulletY[0] < -(edgeOffset - 10) && direction < 0)
      {
        bulletY[0] += 30;
        if(playerTilt < 4)
        {
          playerTilt = 4;
        }
        if(racerSpeeds[0] > 150 && crashStep == 0)
        {
          crashStep = 1;
        }
      }
      if(bulletY[0] > edgeOffset - 10 && direction > 0)
      {
        bulletY[0] -= 30;
        if(playerTilt > -4)
        {
          playerTilt = -4;
        }
        if(racerSpeeds[0] > 150 && crashStep == 0)
        {
          crashStep = 1;
        }
      }
    }
  }

  // Key bits: 1 = left, 2 = right, 4 = up, 8 = down
  public final void keyPressed(int keycode)
  {
    lastKeyCode = keycode;
    if(screenState != 3 && screenState != 24 && frameState == 1)
    {
      frameState = 0;
    }
    if(lastKeyCode == Canvas.KEY_NUM2 || lastKeyCode == -1)
    {
      keyMask |= 4;
      if(screenState == 3 && pauseMenuOpen == 1 && pauseConfirmMode == 0 && gameMode > 0)
      {
        gameMode--;
      }
    } else
    if(lastKeyCode == Canvas.KEY_NUM8 || lastKeyCode == -2)
    {
      keyMask |= 8;
      if(screenState == 3 && pauseMenuOpen == 1 && pauseConfirmMode == 0 && gameMode < 2)
      {
        gameMode++;
      }
    } else
    if(lastKeyCode == Canvas.KEY_NUM4 || lastKeyCode == -3)
    {
      keyMask |= 1;
    } else
    if(lastKeyCode == Canvas.KEY_NUM6 || lastKeyCode == -4)
    {
      keyMask |= 2;
    }
  }

  public final void keyReleased(int keycode)
  {
    if(keycode == Canvas.KEY_NUM2 || keycode == -1)
    {
      keyMask &= 0xfb;
    } else
    if(keycode == Canvas.KEY_NUM8 || keycode == -2)
    {
      keyMask &= 0xf7;
    } else
    if(keycode == Canvas.KEY_NUM4 || keycode == -3)
    {
      keyMask &= 0xfe;
    } else
    if(keycode == Canvas.KEY_NUM6 || keycode == -4)
    {
      keyMask &= 0xfd;
    }
    lastKeyCode = 0;
  }

  private void drawCenteredText(Graphics g, String text, int y, int color)
  {
    if(screenState == 2 && (y < 40 || y > screenHeight - 40))
    {
      return;
    }
    int x = (screenWidth - g.getFont().stringWidth(text)) / 2;
    g.setColor(color);
    drawOutlinedString(g, text, x, y, 0, 0, 0xffffff);
  }

  private static void drawText(Graphics g, String text, int x, int y, int color)
  {
    g.setColor(color);
    g.drawString(text, x, y, 0);
  }

  private void addPopup(int id, int amount)
  {
    int maxOffset = 60;
    for(int slot = 0; slot < 6; slot++)
    {
      if(popupActive[slot] != 0 && (popupActive[slot] <= 0 || popupCategories[slot] != id))
      {
        continue;
      }
      if(popupActive[slot] <= 0 || popupCategories[slot] != id)
      {
        popupActive[slot] = 1;
        delays[slot] = 50;
        popupCategories[slot] = id;
        amounts[slot] = amount;
        for(int other = 0; other < 6; other++)
        {
          if(slot == other || popupActive[other] <= 0 || popupYOffsets[other] <= maxOffset)
          {
            continue;
          }
          maxOffset = popupYOffsets[other];
        }
        // At least 72, and always 12 below the largest offset among other active slots.
        popupYOffsets[slot] = maxOffset + 12;
        break;
      }
      if(delays[slot] <= 0)
      {
        break;
      }
      amounts[slot] += amount;
      if(id <= 2)
      {
        break;
      }
      delays[slot]++;
      if(crashStep > 0)
      {
        popupActive[slot] = 0;
      }
      break;
    }
  }

  private static int computeAngle(int x1, int y1, int x2, int y2)
  {
    int dy2 = (y1 - y2) * (y1 - y2);
    int dx2 = (x1 - x2) * (x1 - x2);
    int distSq = dy2 + dx2;
    int len = dy2 > dx2 ? y1 - y2 : x1 - x2;
    if(len < 0) len = -len;
    // step up to an integer square root of the squared distance
    while(len * len < distSq) len++;
    int ratio = 0;
    if(len != 0)
    {
      ratio = (x1 - x2) * 1000 / len;
    }
    boolean negative = false;
    if(ratio < 0)
    {
      ratio = -ratio;
      negative = true;
    }
    if(ratio >= Trig.angleTable.length)
    {
      ratio = Trig.angleTable.length - 1;
    }
    int angle = Trig.angleTable[ratio];
    if(negative)
    {
      angle = 180 - angle;
    }
    if(y1 - y2 < 0)
    {
      angle = 360 - angle;
    }
    angle -= 180;
    if(angle < 0)
    {
      angle += 360;
    }
    return angle;
  }

    static {
        RaceState.screenWidth = 240;
        RaceState.screenHeight = 320;
        RaceState.screenState = 0;
        RaceState.keyMask = 0;
        RaceState.seedCounter = 0;
    }
}
