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
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Game canvas. It holds the screen state machine, the lookup tables built on first show, the intro
 * animation run from runFrame, and the drawing helpers for prompts and soft keys. screenState 124
 * is the paused state, and flashState keeps the state to return to.
 * Canvas that holds all game state and runs every screen from drawScreen. Layout numbers assume
 * the 240 by 320 size set below.
 */
public final class RaceState extends Canvas {
    private static int screenWidth;
    private static int screenHeight;
    private Image leftSoftKeyImage;
    private Image backImage;
    private static boolean enabled;
    private static String[] labels;
    private static byte savedSetting;
    private static String aboutText;
    private static String agreementText;
    private int frameCounter;
    private int score;
    private Image activateImage;
    private Image cancelImage;
    private Image[] loadedImages;
    private RecordStore recordStore;
    private int recordId;
    private static int counter;
    private byte gameMode;
    private long recordTime;
    private long startTime;
    private long pauseTime;
    private int phase;
    private int subPhase;
    private int stepCount;
    private int roundIndex;
    private int waitTimer;
    private int level;
    private long lastTime;
    private long deadline;
    private long lastTime2;
    private long frameTime;
    private int[] directionTable;
    private int baseY;
    private int cameraX4;
    private int minX2;
    private int maxY2;
    private int endY;
    private int jumpCount;
    private int bonusStage;
    private int cursorOffset;
    private int tileSize;
    private int cellSize;
    int lastEvent;
    /**
     * The track indexes 9-entry per-track tables (signIndex, heightShift) and 8-entry blocks of
     * blockColors, so it must stay 0..8.
     */
    int carIndex;
    private int menuIndex;
    private int carFrame;
    private int finishFlag;
    private int offTrack;
    private int pageIndex;
    int bonusPoints;
    private long lastLapTime;
    private int cursorIndex;
    private int boost;
    private int hitCount;
    private int killCount;
    private int coinCount;
    private int keyState;
    private int frameState;
    private int pendingState;
    int extraSteps;
    int ammo2;
    int[] leftCounts;
    int[] displayValues;
    int playerSpeed;
    int comboCount;
    int confirmCursor;
    private int musicState;
    int[] hitFlags;
    private int[] laneOrder;
    private int dialogType;
    private int pauseFlag;
    private int brakeFlag;
    private int poseIndexB;
    private int phase2;
    private int bossHp;
    private int[] bestScores;
    private int[] itemCounts;
    /** Player name, 12 chars, space padded */
    char[] nameChars;
    char[] codeBuffer;
    int index;
    private int animationTick;
    private int baseLine;
    private int nameLength;
    private int margin;
    private int[] carUnavailable;
    private int[] objectX;
    private int[] objectY;
    private int[] objectAge;
    private int[] objectImage;
    private int[] pathX;
    private int[] pathY;
    private int[] polyX;
    private int[] polyY;
    private int[] bulletX;
    private int[] bulletY;
    private int[] columnOffsets;
    private int[] drawOrder;
    private int[] layerOffsets;
    private int[] actorState;
    private int[] actorX;
    private int[] effectY;
    private int[] effectFrame;
    private int[] actorY;
    private int[] activeFlags;
    private int[] itemY;
    private int[] amounts;
    private int[] itemTimer;
    private int[] delays;
    private int[] bonus;
    private int lastSpeed;
    private int[] particleX;
    private int[] particleY;
    private int loopLength;
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;
    private int sideSpriteD;
    private int sideSpriteA;
    private int sideSpriteB;
    private int sideSpriteC;
    private int[][] heightMap;
    private int[] curveOffsets;
    private int[] labelOffsets;
    private int mapOffset;
    private int[] drawFlags;
    private int[] baseOffset;
    private int[] heightTable;
    private int cameraX2;
    private int[][] pathTable;
    private int bgOffset;
    private int bgSpeed;
    private int[] curveData;
    private int fadeStep;
    private int markerRow;
    private int horizonRow;
    private int[] cornerX;
    private int[] cornerY;
    private int[] sparkX;
    private int[] sparkY;
    private int crashTimer;
    private int animationStep;
    private int defense;
    private int[] stripeOffsets;
    private int stripeIndex;
    private int[] objectTop;
    private int[] yOffsets;
    private int curveLimit;
    private int curvePos;
    private int bonusTimer;
    private int bonusCount;
    private int bridgeEnd;
    private int playerX2;
    private int cameraX;
    private int basePos;
    private int pauseTimer;
    private int curveIndex;
    private int[] enemyX;
    private int[] enemyY;
    private int boostCount;
    private int blinkTimer;
    private int curveActive;
    private long lastFpsTime;
    private int fpsCounter;
    private int[] laneSpeeds;
    Image[] bulletImages;
    Image[] enemyImages;
    Image playerImage;
    Image shadowImage;
    Image panelImage;
    Image finishImage;
    Image[] explosionImages;
    public static GameResources audio;
    private Random random;
    Image[] bannerImages;
    Image titleImage;
    Image pauseImage;
    Image timeImage;
    Image speedImage;
    Image[] carIcons;
    Image[] buttonImages;
    Image[] itemImages;
    Image hudImage;
    Image[] skillImages;
    Image[] effectImages;
    Image[] bossImages;
    private static int screenState;
    private int bounceStep;
    private int selectedItem;
    private int scrollX;
    private int scrollY;
    private int[] bandAlphas;
    private int[] bandColors;
    private static int keyMask;
    /**
     * Last key pressed. 0 means no key. 999 and 1000 are written after a press is handled; no
     * screen acts on them, so the press is consumed.
     */
    private int shakeTimer;
    private static int seedCounter;
    private short[] dyTable;
    private short[] cosTable;
    private boolean initialized;
    private int blinkFrame;
    private int waitCounter;
    private int energy;
    private int[] ammo;
    private int[] itemPrices;
    private boolean[] fired;
    private int flashFrame;
    private int releaseIndex;
    private int tileIndex;
    private boolean bonusPending;
    private int[] buttonStates;
    public static boolean stateFlag;
    private Image gameLogo;
    private int logoX;
    private int logoY;
    private Image backdrop;
    private Image[] letterImages;
    private Image headerImage;
    private Image[] digitImages;
    private Image[] arrowImages;
    private Image[] arrowImages2;
    private Image logoImage2;
    private int menuSpacing;
    private int menuX;
    private int menuY;
    private int menuStep;
    private int menuTimer;
    private int menuRows;
    private int menuCursor;
    private Image[] menuIcons;
    private Image[] dtImages;
    private Image bgNightImage;
    private Image frameImage2;
    private Image stripImage;
    private int menuIndex2;
    private int menuOffset;
    private Image soundBoxImage;
    private Image soundSetImage;
    private Image cachedImage;
    private String[] menuItems;
    private boolean exiting;
    private boolean exitRequested;
    private boolean aboutShown;
    private int flashState;
    private int flashFrame2;
    private int flashCountdown;
    private Image[] iconImages;
    private int buttonX;
    private int buttonY;
    private int buttonWidth;
    private int buttonHeight;
    private int buttonState;
    private int carStep;
    private int hintIndex;
    private int hintCount;
    private int hintOffset;
    private Image[] hintImages;
    private int groundY;
    private Image hintImage;
    private Image[] numberImages;
    private Image frameImage;
    private Image centerIcon;
    private int iconLevel;
    private boolean initialized2;
    private Font menuFont;
    private Image tempImage;
    private byte fontMode;
    private int fontLineHeight;
    private int bgBaseX;
    private int bgBaseY;
    private int bgOtherX;
    private int bgOtherY;
    private boolean leftHeld;
    private boolean pauseRequested;
    private int errorCode;
    private int exitFlag;
    private boolean exitRequested2;

    /**
     * Draws one frame of a full-screen text dialog. width is the screen width, height is the
     * height, and text holds lines that are already wrapped. Each call also advances frameCounter,
     * which drives the header animation.
     */
    private void drawDialog(Graphics g, Image[] images, int width, int height, String[] text, int pages, int dialog, boolean infer) {
        ++frameCounter;
        g.setColor(3671);
        g.fillRect(0, 0, width, height);
        // The three header images take turns every 20 frames in a 60-frame cycle. For example,
        // frame 45 falls in 40..59 and shows images[2].
        if (this.frameCounter % 60 >= 0 && this.frameCounter % 60 < 20) {
            // The image is centred on half the width, 5 px from the top.
            g.drawImage(images[0], width >> 1, 5, Graphics.HCENTER | Graphics.TOP);
        } else if (this.frameCounter % 60 >= 20 && this.frameCounter % 60 < 40) {
            g.drawImage(images[1], width >> 1, 5, Graphics.HCENTER | Graphics.TOP);
        } else {
            g.drawImage(images[2], width >> 1, 5, Graphics.HCENTER | Graphics.TOP);
        }
        // Text is clipped to the band between the header image and a 30 px strip at the bottom.
        // For example, with a 40 px header on a 320 px screen the band starts at y=50 and is
        // 320-30-50=240 px tall, so long text cannot cover the header or the soft-key row.
        g.setClip(0, images[0].getHeight() + 10, width, height - 30 - (images[0].getHeight() + 10));
        g.setColor(6399);
        for (int i = 0; i < text.length; i++) {
            // Line i starts i small-proportional-font heights below score. The constructor sets
            // score to screenHeight/2, which is 160 because the static initializer runs first.
            g.drawString(text[i], width >> 1, score + i * Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight(), Graphics.HCENTER | Graphics.TOP);
        }

        // The soft-key images are loaded on the first call only. After that the cached images are
        // reused on every frame.
        if (this.activateImage == null || this.cancelImage == null) {
            try {
                this.activateImage = Image.createImage("/jihuo.png");
                this.cancelImage = Image.createImage("/quxiao.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The full-screen clip must be restored here. Otherwise the soft-key images and page
        // label, which sit inside the bottom 30 px, would be clipped away.
        g.setClip(0, 0, width, height);
        //绘制左软件和右软键位置
        g.drawImage(this.activateImage, 0, height - this.activateImage.getHeight(), 0);
        // The image's right edge sits on the screen width.
        g.drawImage(this.cancelImage, width, height - this.cancelImage.getHeight(), Graphics.RIGHT | Graphics.TOP);

        // This builds the label "pages/1", for example "1/1". It is drawn 25 px above the bottom,
        // in the strip left out of the text clip.
        g.drawString(new StringBuffer().append("").append(pages).append("/").append(1).toString(), width >> 1, height - 25, Graphics.HCENTER | Graphics.TOP);

    }

    private void clearCache() {
        this.loadedImages = null;
        System.gc();
    }

    /**
     * Writes the saved setting and the enabled flag to the "MTK" store. The layout is one byte
     * followed by one boolean, and loadRecord must read them back in the same order.
     */
    private void saveRecord() {
        final String rmsName = "MTK";
        try {
            // The store is deleted first, so the reopened store is normally empty. A failed delete
            // is only logged, and the write continues.
            RecordStore.deleteRecordStore(rmsName);
        } catch (RecordStoreException ex) {
            System.out.println(new StringBuffer().append("delete RMS ").append(rmsName).append(" failure").toString());
        }
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            //Save new record data
            out.writeByte(savedSetting);
            System.out.println(new StringBuffer().append("write RMS = ").append(savedSetting).toString());

            out.writeBoolean(enabled);
            System.out.println(new StringBuffer().append("write shiWan = ").append(enabled).toString());

            this.recordStore = RecordStore.openRecordStore(rmsName, true);
            final byte[] recordData = bytes.toByteArray();
            // After a successful delete the new store has no records, so the add branch runs.
            // setRecord with the id found by loadRecord runs only when the delete failed and the
            // old record is still there.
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
            System.out.println(new StringBuffer().append("DataSave() ").append(rmsName).append("exception").toString());
        }
    }

    /**
     * Restores the saved setting and enabled flag from the "MTK" store. On first run the store is
     * empty, so a 4-byte placeholder record is added and both statics keep their default values.
     */
    private void loadRecord() {
        final String rmsName = "MTK";
        final byte[] data = new byte[4];
        for (int i = 0; i < 4; ++i) {
            data[i] = 0;
        }
        try {
            this.recordStore = RecordStore.openRecordStore(rmsName, true);
            // A new store's record ids start at 1. saveRecord keeps a single record per store, so
            // the newest record's id is the next id minus one, e.g. next id 2 gives record 1.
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
                // These reads must match the order saveRecord writes in: byte first, then boolean.
                RaceState.savedSetting = dataInput.readByte();
                System.out.println(new StringBuffer().append("load RMS = ").append(savedSetting).toString());
                RaceState.enabled = dataInput.readBoolean();
                System.out.println(new StringBuffer().append("load shiWan = ").append(enabled).toString());
                dataInput.close();
                inputStream.close();
            }
            this.recordStore.closeRecordStore();
        } catch (Exception ex) {
            try {
                this.recordStore.closeRecordStore();
            } catch (Exception ex2) {
            }
            System.out.println(new StringBuffer().append("").append(ex).toString());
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
            // A '\n' at the start of a line produces an empty line. For example, "a\n\nb" gives
            // "a", "", "b", so blank lines survive.
            if (text.charAt(pos) == '\n') {
                textLines.addElement("");
                ++pos;
            } else {
                int lineEnded = 0;
                int i = 1;
                while (pos + i < size) {
                    // The newline is consumed and does not appear in either line. For example,
                    // "ab\ncd" gives "ab" and "cd".
                    if (text.charAt(pos + i) == '\n') {
                        textLines.addElement(text.substring(pos, pos + i));
                        ++i;
                        pos += i;
                        lineEnded = 1;
                        break;
                    }
                    // The width test covers the i+1 characters pos..pos+i. If that is too wide,
                    // the line keeps the first i characters, and the character at pos+i starts the
                    // next line.
                    if (font.charsWidth(text.toCharArray(), pos, i + 1) > maxWidth) {
                        textLines.addElement(text.substring(pos, pos + i));
                        pos += i;
                        lineEnded = 1;
                        break;
                    }
                    ++i;
                }
                // No break was found, so the rest of the text fits on one line and becomes the
                // last line.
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

    /**
     * Loads the menu images. Any load failure skips all the remaining loads in this method,
     * leaving those fields null.
     */
    private void loadMenuImages() {
        audio.stopMidi();
        try {
            this.backdrop = Image.createImage("/bj_w.png");

            this.letterImages = new Image[3];
            for (int i = 0; i < this.letterImages.length; i++) {
                this.letterImages[i] = Image.createImage(new StringBuffer().append("/xyk").append(i).append(".png").toString());
            }
            //加载头部
            this.headerImage = Image.createImage("/biaotou1.png");
            // digitImages and arrowImages are filled together, so entry i of each pairs
            // "Menu<i>.png" with "Menu<i>_2.png". Both arrays must keep the same length.
            this.digitImages = new Image[6];
            this.arrowImages = new Image[6];
            for (int i = 0; i < this.digitImages.length; i++) {
                this.digitImages[i] = Image.createImage(new StringBuffer().append("/Menu").append(i).append(".png").toString());
                this.arrowImages[i] = Image.createImage(new StringBuffer().append("/Menu").append(i).append("_2.png").toString());
            }

            this.arrowImages2 = new Image[2];
            for (int i = 0; i < this.arrowImages2.length; i++) {
                this.arrowImages2[i] = Image.createImage(new StringBuffer().append("/jt").append(i).append(".png").toString());
            }
            //加载底部的文字
            this.logoImage2 = Image.createImage("/zi_cd.png");

            this.soundBoxImage = Image.createImage("/SountKuang.png");
            this.soundSetImage = Image.createImage("/Sountset.png");
            Image.createImage("/jiantou.png");
            Image.createImage("/kaiguan.png");
        } catch (Exception e) {}
    }

    /**
     * Loads the background images. A load failure leaves this image and every later image in the
     * method null.
     */
    private void loadBackgroundImages() {
        try {
            this.bgNightImage = Image.createImage("/bj_n.png");
            this.menuIcons = new Image[4];
            this.dtImages = new Image[4];
            for (int i = 0; i < this.menuIcons.length; i++) {
                this.menuIcons[i] = Image.createImage(new StringBuffer().append("/Pattern").append(i).append(".png").toString());
                this.dtImages[i] = Image.createImage(new StringBuffer().append("/dt_").append(i).append(".png").toString());

            }
            this.frameImage2 = Image.createImage("/ms.png");
            this.stripImage = Image.createImage("/zi_ms.png");
        } catch (Exception ex) {}
    }

    /**
     * This also drops the sound images, even though loadMenuImages loads them. loadMenuImages has
     * to run again before those images can be drawn.
     */
    private void releaseBackgroundImages() {
        this.soundSetImage = null;
        this.soundBoxImage = null;
        this.bgNightImage = null;
        this.menuIcons = null;
        this.dtImages = null;
        this.frameImage2 = null;
        this.stripImage = null;
        System.gc();
    }

    /**
     * backdrop and arrowImages2 are kept loaded. Only the images listed here are released.
     */
    private void releaseMenuImages() {
        this.letterImages = null;
        this.headerImage = null;
        this.digitImages = null;
        this.arrowImages = null;
        this.logoImage2 = null;
        System.gc();
    }

    /**
     * spr[0] and spr[2] are the end caps, and spr[1] is the repeated middle tile. The number of
     * middle tiles is length / tile width, rounded down. For example, length 100 with 8 px tiles
     * draws 12 tiles from x=14 to x=110.
     */
    private static void drawProgressBar(final Image[] spr, final Graphics g, final int x, final int y, final int length) {
        for (int i = 0; i < length / spr[1].getWidth(); ++i) {
            g.drawImage(spr[1], 14 + i * spr[1].getWidth(), 10, 0);
        }
        // The left cap is drawn after the tiles so that it covers the first tile.
        g.drawImage(spr[0], 14, 10, 0);
        // The right cap ends at x = length + its own width.
        g.drawImage(spr[2], length + spr[2].getWidth(), 10, Graphics.RIGHT | Graphics.TOP);

        // The clip is reset to the fixed 240x320 screen for whatever is drawn next.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Sets up the initial game state. It also loads the saved settings before switching to
     * full-screen mode, and replaces the shared audio object.
     */
    public RaceState() {
        // The static initializer has already set screenHeight to 320, so score starts at 160.
        score = RaceState.screenHeight / 2;
        directionTable = new int[]{0, 0, 1, 2};
        leftCounts = new int[]{0, 0, 0, 0};
        displayValues = new int[]{0, 0, 0, 0};
        hitFlags = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
        laneOrder = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
        polyX = new int[]{0, 50, 50, 0};
        polyY = new int[]{80, 80, 130, 130};
        yOffsets = new int[]{0, -120, 0};
        bandAlphas = new int[]{32768, 24576};
        bandColors = new int[]{255, 14737632};
        energy = 100;
        ammo = new int[]{0, 0, 0};
        itemPrices = new int[]{20, 20, 10};
        fired = new boolean[]{false, false, false};
        buttonStates = new int[]{0, 0, 0};
        menuSpacing = 20;
        menuStep = 1;
        menuRows = 4;
        menuCursor = 1;
        menuItems = new String[]{"返回游戏", "游戏帮助", "游戏设置", "返回主菜单"};
        exiting = false;
        exitRequested = false;
        aboutShown = false;
        flashFrame2 = 0;
        flashCountdown = 5;
        hintCount = 0;
        menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontMode = 0;
        fontLineHeight = menuFont.getHeight();
        errorCode = 0;
        exitFlag = 0;
        exitRequested2 = false;
        agreementText = "星河互动为卡丁车狂飙族的软件著作权人。星河互动授权远景网络在中国大陆从事本游戏的商业运营。远景网络同时负责处理本游戏运营的相关客户服务及技术支持。\n\n运营商：远景网络集团简称：远景网络\n客服电话：000-00000000\n客服邮箱：service@operator.example";
        RaceState.aboutText = "";
        // The saved setting and enabled flag must be loaded before anything reads them.
        this.loadRecord();
        this.setFullScreenMode(true);
        this.bonusPending = true;
        this.flashFrame = 0;
        this.releaseIndex = 0;
        this.tileIndex = 0;
        this.phase = 0;
        this.subPhase = 0;
        this.stepCount = 0;
        this.roundIndex = 0;
        this.waitTimer = 0;
        this.level = 1;
        this.baseY = 132;
        this.cameraX4 = 400;
        this.minX2 = 150;
        this.maxY2 = 500;
        this.endY = 500;
        this.jumpCount = 0;
        this.bonusStage = 8;
        this.cursorOffset = 8;
        this.tileSize = 8;
        this.cellSize = 8;
        this.lastEvent = 0;
        this.carIndex = 0;
        this.menuIndex = 0;
        this.carFrame = 0;
        this.finishFlag = 0;
        this.offTrack = 0;
        this.pageIndex = 0;
        this.waitCounter = 0;
        this.bonusPoints = 1;
        this.lastLapTime = 0L;
        this.cursorIndex = 0;
        this.boost = 0;
        this.hitCount = 0;
        this.killCount = 0;
        this.coinCount = 0;
        this.keyState = 0;
        this.frameState = 0;
        this.pendingState = 0;
        this.extraSteps = 18;
        this.ammo2 = 18;
        this.playerSpeed = 1;
        this.comboCount = 0;
        this.confirmCursor = 0;
        this.musicState = 0;
        this.pauseFlag = 0;
        this.brakeFlag = 0;
        this.poseIndexB = 0;
        this.phase2 = 0;
        this.bossHp = 0;
        this.bestScores = new int[9];
        this.itemCounts = new int[9];
        this.nameChars = new char[12];
        this.codeBuffer = new char[12];
        this.index = 0;
        this.animationTick = 0;
        this.baseLine = 41;
        this.nameLength = 6;
        this.margin = 4;
        this.carUnavailable = new int[9];
        this.objectX = new int[8];
        this.objectY = new int[8];
        this.objectAge = new int[8];
        this.objectImage = new int[8];
        this.bulletImages = new Image[12];
        this.enemyImages = new Image[12];
        this.bulletX = new int[30];
        this.bulletY = new int[30];
        this.columnOffsets = new int[30];
        this.drawOrder = new int[30];
        this.layerOffsets = new int[30];
        this.actorState = new int[30];
        this.laneSpeeds = new int[8];
        this.actorX = new int[30];
        this.effectY = new int[30];
        this.effectFrame = new int[30];
        this.actorY = new int[30];
        this.activeFlags = new int[6];
        this.itemY = new int[6];
        this.amounts = new int[6];
        this.itemTimer = new int[6];
        this.delays = new int[6];
        this.bonus = new int[6];
        this.lastSpeed = 0;
        this.particleX = new int[1024];
        this.particleY = new int[1024];
        this.loopLength = 0;
        this.minX = 310;
        this.minY = 0;
        this.maxX = 310;
        this.maxY = 0;
        this.heightMap = new int[12][470];
        this.curveOffsets = new int[470];
        this.labelOffsets = new int[9];
        this.mapOffset = 0;
        this.drawFlags = new int[110];
        this.baseOffset = new int[720];
        this.heightTable = new int[720];
        this.cameraX2 = -80;
        this.pathTable = new int[8][13];
        this.bgOffset = 0;
        this.bgSpeed = 0;
        this.curveData = new int[1000];
        this.fadeStep = 0;
        this.markerRow = 0;
        this.horizonRow = 0;
        this.cornerX = new int[4];
        this.cornerY = new int[4];
        this.sparkX = new int[8];
        this.sparkY = new int[8];
        this.crashTimer = 50;
        this.animationStep = 5;
        this.defense = 0;
        this.stripeOffsets = new int[32];
        this.objectTop = new int[120];
        this.curveLimit = 0;
        this.curvePos = 0;
        this.bonusTimer = 0;
        this.bonusCount = 0;
        this.bridgeEnd = 0;
        this.playerX2 = 0;
        this.cameraX = 0;
        this.basePos = 0;
        this.pauseTimer = 0;
        this.curveIndex = 0;
        this.enemyX = new int[4];
        this.enemyY = new int[4];
        this.boostCount = 0;
        this.blinkTimer = 0;
        this.curveActive = 0;
        this.lastFpsTime = 0L;
        this.explosionImages = new Image[10];

        // audio is static, so every new RaceState replaces the instance that other code reads.
        RaceState.audio = new GameResources();
        this.random = new Random();

        this.bannerImages = new Image[9];
        this.carIcons = new Image[9];
        this.bounceStep = 0;
        this.selectedItem = 0;
        this.scrollX = 0;
        this.scrollY = 0;
        this.shakeTimer = 0;

        dyTable = new short[360];
        cosTable = new short[360];
        this.initialized = false;
        this.buttonImages = new Image[32];
        this.itemImages = new Image[12];
        this.skillImages = new Image[3];
        this.effectImages = new Image[3];
        this.bossImages = new Image[8];
        // If any of these images fails to load, the images after it in this block stay null.
        try {
            this.gameLogo = Image.createImage("/gamelogo.png");//加载游戏的Logo
            this.centerIcon = Image.createImage("/icond.png");
            this.cachedImage = Image.createImage("/music.png");

            this.leftSoftKeyImage = Image.createImage("/imgOK.png");/// 加载左软键图片
            this.backImage = Image.createImage("/imgBack.png");
        } catch (Exception ex) {}
        this.loadBlockImages();
        this.iconLevel = 1;
        // This overrides the 0 set by the static initializer. From here on, screenState is -1 for
        // as long as this instance exists.
        RaceState.screenState = -1;

        if (this.cachedImage != null) {
            this.cachedImage = null;
            System.gc();
        }
        this.initialized2 = false;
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
                  this.codeBuffer = "TEAM        ".toCharArray();

                  int i = 0;

                  // Expand the quarter-wave tables to a full circle
                  while (i < 90) {
                     // Each pass fills one degree in every quadrant: i, 90-i mirrored, then both
                     // negated. GameData.sinValues and cosValues need 91 entries (0..90), and
                     // dyTable and cosTable need 360.
                     this.dyTable[i] = GameData.sinValues[i];
                     this.dyTable[i + 90] = GameData.sinValues[90 - i];
                     this.dyTable[i + 180] = (short) (-GameData.sinValues[i]);
                     this.dyTable[i + 270] = (short) (-GameData.sinValues[90 - i]);
                     this.cosTable[i] = GameData.cosValues[i];
                     // The cosine quadrants are filled in a different order from the sine ones:
                     // 270+i mirrors, 90+i mirrors negated, 180+i negates.
                     this.cosTable[i + 270] = GameData.cosValues[90 - i];
                     this.cosTable[i + 180] = (short) (-GameData.cosValues[i]);
                     this.cosTable[i + 90] = (short) (-GameData.cosValues[90 - i]);
                     ++i;
                  }

                  this.initTables();
                  audio.syncResults(0);
                  screenState = -1;
                  if (stateFlag) {
                     audio.playMidi("bg");
                  }

                  // Set only after every step succeeds. An exception returns before this line, and
                  // before MotoMIDlet.shown is set, so the next showNotify retries the whole
                  // setup.
                  this.initialized = true;
               } catch (Exception ex) {
                  return;
               }
            } else {
               // States 0 and 1 keep whatever audio is playing. Any other state restarts or stops
               // music based on stateFlag, which the volume keys set and clear.
               if (screenState != 0 && screenState != 1) {
                  if (stateFlag) {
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
            this.flashState = screenState;
            if (stateFlag) {
               audio.stopMidi();
            }

            // Phase 1 of state 3 keeps its saved time; any other phase stores recordTime in
            // pauseTime before pausing.
            if (screenState == 3 && this.phase != 1) {
               this.pauseTime = this.recordTime;
            }

            screenState = 124;
            this.exiting = true;
         } else if (screenState != 121 && screenState != 124) {
            // Pausing from states 6, 14, 7, 8 or 30 sets exiting. State 98 leaves it unchanged,
            // and every other state clears it. showNotify uses this flag to pick the music on
            // resume.
            if (screenState != 6 && screenState != 14 && screenState != 7
               && screenState != 8 && screenState != 30) {
               if (screenState != 98) {
                  this.exiting = false;
               }
            } else {
               this.exiting = true;
            }

            this.flashState = screenState;
            if (stateFlag) {
               audio.stopMidi();
            }

            screenState = 124;
         }

      }
   }

   public final void clearImages() {
      MotoMIDlet.instance.notifyDestroyed();
      releaseImages(buttonImages);
      releaseImages(explosionImages);
      releaseImages(bulletImages);
      bannerImages = null;
      titleImage = null;
      pauseImage = null;
   }

   private static void releaseImages(Image[] images) {
      for (int i = 0; i < images.length; ++i) {
         images[i] = null;
      }

      audio.stopMidi();
   }

   private void resetState() {
      this.carIndex = 0;
      this.playerSpeed = 1;
      this.extraSteps = this.ammo2 = 18;

      int i;
      for (i = 0; i < 8; ++i) {
         this.hitFlags[i] = 0;
      }

      for (i = 0; i < 4; ++i) {
         this.leftCounts[i] = this.displayValues[i] = 0;
      }

      this.comboCount = 0;
   }

   private void buildCurve(int startR, int startG, int startB, int midR, int midG,
   int midB, int endR, int endG, int endB) {
      // Colours are stepped in 8.8 fixed point so that small per-step changes add up. For example,
      // red 0 to 60 gives a step of 15360/6 = 2560, which is 10 per entry.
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
         // Packs the three channels as 0xRRGGBB. Each channel has to stay in 0..255, or it spills
         // into the next one.
         this.pathTable[0][i] = (r >> 8 << 16) + (g
         >> 8 << 8) + (b >> 8);
         r += stepR;
         g += stepG;
         b += stepB;
         // After the sixth entry the step is recomputed from the current value rather than from
         // the mid value. Entry 6 is then close to the mid value, and any truncation error from
         // the first half does not carry into the second.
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
         // heightMap needs 10 rows of at least 110 entries.
         this.heightMap[0][i] = 166 - spreadA / 100;
         this.heightMap[3][i] = 184 + spreadA / 100;
         this.heightMap[1][i] = 158 - spreadB / 100;
         this.heightMap[2][i] = 182 + spreadB / 100;
         this.heightMap[4][i] = 170 - spreadC / 100;
         this.heightMap[5][i] = 174 - spreadD / 100;
         this.heightMap[6][i] = 166 - spreadA / 100;
         this.heightMap[7][i] = 184 + spreadA / 100;
         this.heightMap[8][i] = 158 - spreadA / 70;
         this.heightMap[9][i] = 192 + spreadA / 70;
         this.curveOffsets[i] = 0;
         spreadA += 310;
         spreadB += 330;
         spreadC += 80;
         spreadD += 75;
      }

      for (i = 0; i < 1000; ++i) {
         this.curveData[i] = 0;
      }

      int end = 233;

      // Track data is copied from index 233 onward, so 233 + trackData.length must not exceed the
      // 1000 entries of curveData. fadeStep ends up one past the last copied entry.
      for (int j = 0; j < GameData.trackData.length; ++j) {
         this.curveData[end] = GameData.trackData[j];
         ++end;
      }

      this.curveData[470] = 110;
      this.fadeStep = end;

      for (i = 0; i < 16; ++i) {
         // Multiplication binds tighter than the shift. With fadeStep 489 the spacing is 30, so
         // entry 2 is 60 << 4 = 960.
         this.stripeOffsets[i] = i * (this.fadeStep / 16) << 4;
      }

      for (int j = 0; j < 110; ++j) {
         this.drawFlags[j] = 0;
      }

      // heightTable is indexed by baseOffset.length, so it must be at least as long as baseOffset.
      for (int j = 0; j < this.baseOffset.length; ++j) {
         this.baseOffset[j] = 0;
         this.heightTable[j] = 0;
      }

   }

   public final void runFrame() {
      if (this.aboutShown) {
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
         this.lastEvent = 0;
      } else if (screenState == 9) {
         this.lastEvent = 1;
      } else if (screenState == 18) {
         this.lastEvent = 2;
      } else if (screenState == 19) {
         this.lastEvent = 3;
      }

      ++seedCounter;

      try {
         // The 50 ms sleep paces the frame loop at roughly 20 ticks a second.
         Thread.sleep(50L);
      } catch (Exception ex) {
      }

      // fpsCounter counts the frames since the last one-second mark and is reset every second.
      if (System.currentTimeMillis() - lastFpsTime >= 1000L) {
         lastFpsTime = System.currentTimeMillis();
         fpsCounter = 0;
      } else {
         ++fpsCounter;
      }

      System.currentTimeMillis();

      // Intro animation, runs until it has finished
      while (!this.initialized2) {
         this.repaint();

         try {
            Thread.sleep(50L);
         } catch (Exception ex) {
         }

         switch (this.iconLevel) {
            case 0:
               // iconLevel 0 waits for key -6 to start the intro. Keys -3 and -4 lower or raise
               // the volume by 10 within 0..100, and reaching 0 stops the music and clears
               // stateFlag.
               if (this.shakeTimer == -6) {
                  System.currentTimeMillis();
                  this.loadBlockImages();
                  this.iconLevel = 1;
                  screenState = -1;
                  if (this.cachedImage != null) {
                     this.cachedImage = null;
                     System.gc();
                  }
                  continue;
               }

               if (this.shakeTimer == -3) {
                  if (GameResources.volume > 0) {
                     GameResources.volume -= 10;
                     audio.playMidi("bg");
                     continue;
                  }

                  GameResources.volume = 0;
                  audio.stopMidi();
                  stateFlag = false;
                  continue;
               }

               if (this.shakeTimer == -4) {
                  stateFlag = true;
                  if (GameResources.volume < 100) {
                     GameResources.volume += 10;
                  } else {
                     GameResources.volume = 100;
                  }

                  audio.playMidi("bg");
               }
               continue;
            case 1:
               // buttonState 0 has no case here. drawScene moves it to 1 once its wipe finishes.
               switch (this.buttonState) {
                  case 1:
                     if (this.groundY < screenHeight - (this.hintImages[1].getHeight() >> 1)) {
                        this.groundY += 200;
                        continue;
                     }

                     // carStep walks through a fixed run of small offsets that jiggle the two
                     // block images. Step 8 ends the sequence and hands over to buttonState 2.
                     boolean swayDone = false;
                     switch (this.carStep) {
                        case 0:
                           this.buttonY += 3;
                           this.buttonHeight += 3;
                           this.carStep = 1;
                           break;
                        case 1:
                           this.buttonX += 2;
                           this.buttonY -= 4;
                           this.buttonWidth += 2;
                           this.buttonHeight -= 4;
                           this.carStep = 2;
                           break;
                        case 2:
                           this.buttonX -= 4;
                           this.buttonY += 1;
                           this.buttonWidth -= 4;
                           this.buttonHeight += 1;
                           this.carStep = 3;
                           break;
                        case 3:
                           this.buttonX += 4;
                           this.buttonY += 2;
                           this.buttonWidth += 4;
                           this.buttonHeight += 2;
                           this.carStep = 4;
                           break;
                        case 4:
                           this.buttonX -= 4;
                           this.buttonY -= 3;
                           this.buttonWidth -= 4;
                           this.buttonHeight -= 3;
                           this.carStep = 5;
                           break;
                        case 5:
                           this.buttonX += 2;
                           this.buttonY += 1;
                           this.buttonWidth += 2;
                           this.buttonHeight += 1;
                           this.carStep = 6;
                           break;
                        case 6:
                           this.buttonX += 4;
                           this.buttonY += 4;
                           this.buttonWidth += 2;
                           this.buttonHeight += 1;
                           this.carStep = 7;
                           break;
                        case 7:
                           this.buttonX -= 4;
                           this.buttonY -= 4;
                           this.buttonWidth -= 2;
                           this.buttonHeight -= 1;
                           this.carStep = 8;
                           break;
                        case 8:
                           swayDone = true;
                           break;
                        default:
                           break;
                     }

                     if (swayDone) {
                        this.buttonState = 2;
                     }

                     this.hintIndex = 0;
                     continue;
                  case 2:
                     this.hintIndex++;
                     // The first nine ticks drop the ground by 5 each. After that it rises 4 per
                     // tick until it reaches mid-screen, then holds until the tick count passes
                     // 120, about six seconds.
                     if (this.hintIndex < 10) {
                        this.groundY += 5;
                        continue;
                     }

                     if (this.groundY > screenHeight >> 1) {
                        this.groundY -= 4;
                        continue;
                     }

                     if (this.hintIndex > 120) {
                        this.buttonState = 3;
                        this.hintIndex = 0;
                     }
                     continue;
                  case 3:
                     this.hintIndex++;
                     if (this.hintIndex < 10) {
                        this.groundY += 10;
                        continue;
                     }

                     // Rises until the head image is fully above the top edge, then frees the
                     // ground images before loading the next background.
                     if (this.groundY > -this.hintImages[1].getHeight()) {
                        this.groundY -= 8;
                        continue;
                     }

                     this.buttonState = 4;
                     this.hintIndex = 0;
                     this.hintImages = null;
                     System.gc();
                     this.hintImage = loadImage("/sandong.png");
                     continue;
                  case 4:
                     // The first block slides off to the left while the second is pushed right.
                     // The state advances once buttonWidth reaches the screen width.
                     if (this.buttonX > -this.iconImages[0].getWidth()) {
                        this.buttonX -= 10;
                     }

                     if (this.buttonWidth < screenWidth) {
                        this.buttonWidth += 10;
                        continue;
                     }

                     this.iconImages = null;
                     this.buttonX = screenWidth;
                     System.gc();
                     this.buttonState = 5;
                     this.hintIndex = 0;
                     this.numberImages = new Image[3];

                     for (int i = 0; i < this.numberImages.length; ++i) {
                        this.numberImages[i] = loadImage("/pidan" + i + ".png");
                     }

                     this.frameImage = loadImage("/kadingche.png");
                     continue;
                  case 5:
                     // Only drawScene moves buttonX here, by 25 per paint. This step therefore
                     // finishes only if repaints keep happening.
                     if (this.buttonX <= screenWidth >> 1) {
                        this.iconLevel = 2;
                        this.iconImages = null;
                        this.hintImages = null;
                        this.hintImage = null;
                        this.numberImages = null;
                        this.frameImage = null;
                        System.gc();
                        this.initialized2 = true;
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
      // The four one-pixel offsets draw the outline, and the text is drawn last so it sits on top.
      graphics.setColor(outlineColor);
      graphics.drawString(text, x + 1, y, anchor);
      graphics.drawString(text, x - 1, y, anchor);
      graphics.drawString(text, x, y + 1, anchor);
      graphics.drawString(text, x, y - 1, anchor);
      graphics.setColor(textColor);
      graphics.drawString(text, x, y, anchor);
   }

   private void drawGround(Graphics graphics) {
      // Tiles hintImages[2] so that it fills twice the screen height directly above the head
      // image, and both move with groundY. With a height of 320 and a 40 px tile, this gives 16
      // tiles spanning the 640 px above the head's top.
      for (int tile = 0;
         tile < (screenHeight << 1) / this.hintImages[2].getHeight(); ++tile) {
         graphics.drawImage(this.hintImages[2],
         screenWidth >> 1,
         tile * this.hintImages[2].getHeight() - this.hintImages[1].getHeight()
         - (screenHeight << 1) / this.hintImages[2].getHeight() * this.hintImages[2].getHeight()
         + this.groundY,
         Graphics.HCENTER | Graphics.TOP);
      }

      graphics.drawImage(this.hintImages[1], screenWidth >> 1,
      -this.hintImages[1].getHeight() + this.groundY, Graphics.HCENTER | Graphics.TOP);
   }

   /**
    * Returns null when the resource cannot be loaded, and the caller gets no other signal.
    */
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
      this.iconImages = new Image[2];

      for (int i = 0; i < this.iconImages.length; ++i) {
         this.iconImages[i] = loadImage("/mutou" + i + ".png");
      }

   }

   private void drawScene(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);

      switch (this.buttonState) {
         case 0:
            graphics.drawImage(this.iconImages[0], 0, 0, 0);
            graphics.drawImage(this.iconImages[1],
            this.iconImages[0].getWidth() - 15, 0, 0);
            graphics.setColor(0);
            this.hintOffset = 0;

            // Black stripes sweeping across the screen
            while (this.hintOffset < 14) {
               // Fourteen stripes 20 px apart, growing 2 px wider each, then a solid block, all
               // shifting right 20 px per frame. At hintCount 0 the solid block starts at x = 120.
               // After 15 frames the wipe ends and the ground images are loaded.
               graphics.fillRect((this.hintCount
               + this.hintOffset) * 20 - 160, 0, 2 * this.hintOffset, screenHeight);
               ++this.hintOffset;
            }

            graphics.fillRect((this.hintCount + this.hintOffset) * 20 - 160, 0, screenWidth + 50, screenHeight);

            ++this.hintCount;
            boolean wipeDone = false;
            if (this.hintCount > 14) {
               this.hintCount = 0;
               wipeDone = true;
            }

            if (wipeDone) {
               this.buttonX = 0;
               this.buttonY = 0;
               this.buttonWidth = this.iconImages[0].getWidth();
               this.buttonHeight = 0;
               this.carStep = 0;
               this.hintImages = new Image[3];

               for (int i = 0; i < this.hintImages.length; ++i) {
                  this.hintImages[0] = loadImage("/kadingche.png");
                  this.hintImages[1] = loadImage("/liantou.png");
                  this.hintImages[2] = loadImage("/lian.png");
               }

               this.buttonState = 1;
               return;
            }
            break;
         case 1:
            graphics.drawImage(this.iconImages[0],
            this.buttonX, this.buttonY, 0);
            graphics.drawImage(this.iconImages[1],
            this.buttonWidth - 15,
            this.buttonHeight, 0);
            this.drawGround(graphics);
            return;
         case 2:
            graphics.drawImage(this.iconImages[0],
            this.buttonX, this.buttonY, 0);
            graphics.drawImage(this.iconImages[1],
            this.buttonWidth - 15,
            this.buttonHeight, 0);
            this.drawGround(graphics);
            graphics.drawImage(this.hintImages[0],
            screenWidth >> 1, this.groundY - 20, Graphics.HCENTER | Graphics.TOP);
            return;
         case 3:
            graphics.drawImage(this.iconImages[0],
            this.buttonX, this.buttonY, 0);
            graphics.drawImage(this.iconImages[1],
            this.buttonWidth - 15,
            this.buttonHeight, 0);
            this.drawGround(graphics);
            graphics.drawImage(this.hintImages[0],
            screenWidth >> 1, this.groundY - 20, Graphics.HCENTER | Graphics.TOP);
            return;
         case 4:
            graphics.drawImage(this.hintImage, 0, 0, 0);
            graphics.drawImage(this.iconImages[0],
            this.buttonX, this.buttonY, 0);
            graphics.drawImage(this.iconImages[1],
            this.buttonWidth - 15,
            this.buttonHeight, 0);
            return;
         case 5:
            // hintIndex counts paints: the first shows pidan0, paints 2 and 3 show pidan1, and
            // later paints show pidan2 with the car.
            this.hintIndex++;
            graphics.drawImage(this.hintImage, 0, 0, 0);
            if (this.hintIndex < 2) {
               graphics.drawImage(this.numberImages[0],
               screenWidth >> 1,
               (screenHeight >> 1) + this.numberImages[0].getHeight(), Graphics.HCENTER | Graphics.TOP);
            } else if (this.hintIndex >= 2 && this.hintIndex < 4) {
               graphics.drawImage(this.numberImages[1],
               (screenWidth >> 1) - 10, (screenHeight >> 1)
               + this.numberImages[0].getHeight() - 20, Graphics.HCENTER | Graphics.TOP);
            } else {
               graphics.drawImage(this.numberImages[2], 0,
               screenHeight - this.numberImages[2].getHeight(), 0);
               graphics.drawImage(this.frameImage,
               this.buttonX, 0, Graphics.HCENTER | Graphics.TOP);
            }

            if (this.buttonX > screenWidth >> 1) {
               this.buttonX -= 25;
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
      // menuFont is used only to measure line spacing and must be set before any prompt is drawn.
      // The text itself uses the Graphics' current font.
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
      // The first call only loads the image, so it appears from the next paint on.
      if (tempImage == null) {
         try {
            tempImage = Image.createImage("/logo/exit.png");
         } catch (IOException ex) {
            ex.printStackTrace();
         }
      } else {
         graphics.drawImage(this.tempImage, screenWidth >> 1,
         screenHeight - tempImage.getHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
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
     * each case reads shakeTimer and the bits of keyMask: 1 is left, 2 right, 4 up and 8 down, as the
     * name keyboard uses them. defense is a key lock. A handled press sets it, and it is cleared
     * only at the end of a frame in which shakeTimer is 0.
     */
    private void drawScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Until initialized, only the black fill is drawn.
        if(!initialized) return;
        // System face, plain style, small size; cases that change the font get this one back each
        // frame.
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // Elapsed race time in ms. Pauses are hidden from it by shifting startTime on resume, not
        // by stopping this clock.
        recordTime = System.currentTimeMillis() - startTime;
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
            logoX++;
            g.drawImage(gameLogo, 0, 0, 0);
            g.setColor(0xffffff);
            // Shown while the count mod 20 is 11 to 19, which is 9 frames on and 11 off.
            if(logoX % 20 > 10) {
                drawOutlinedString(g, "按任意键继续", screenWidth >> 1, screenHeight - 30, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0);
            }
            if(shakeTimer != 0) {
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
            g.drawImage(gameLogo, 0, 0, 0);
            g.setColor(0);
            g.fillRect(0, screenHeight - 19, screenWidth, 6);
            g.setColor(0xffffff);
            // At width 240 the bar grows 3 pixels per step. The 80 steps after step 0 add 240,
            // which is a full-width bar when loading ends.
            if(bounceStep != 0) logoY += (screenWidth / 80);
            g.fillRect(0, screenHeight - 17, logoY, 2);
            // resources are loaded one step per frame
            if(bounceStep < 80) {
                GameResources.loadImage(this, bounceStep);
                bounceStep++;
                break;
            }
            // The splash is dropped and memory collected before the menu images load, so both are
            // not held at once. If loading throws, the state stays 1 and this step repeats next
            // frame.
            if(bounceStep == 80) {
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
                drawCenteredText(g, CarsData.texts[i + 204], 50 + blinkFrame * 18 + i * 24, 0xffffff);
            }
            // fontMode is reset to 0 on the main menu and set only in the pause menu. A 1 here
            // means the page was opened from pause, so back returns there.
            if(fontMode == 1) {
                if(shakeTimer == -7) {
                    shakeTimer = 1000;
                    setState(121);
                }
            } else if(defense == 0) {
                defense = 1;
                if(shakeTimer == -7) {
                    if(cachedImage != null) {
                        cachedImage = null;
                        System.gc();
                    }
                    loadMenuImages();
                    setState(5);
                }
            }
            // blinkFrame runs from 0 to -30, and each step moves the text 18 pixels. Bit 4 scrolls
            // toward the top and bit 8 toward the end; the arrows show only the directions still
            // open.
            if((keyMask & 4) == 4 && blinkFrame < 0) blinkFrame++;
            if((keyMask & 8) == 8 && blinkFrame > -30) blinkFrame--;
            if(blinkFrame == 0) {
                drawSelectionBox(g, screenWidth >> 1, 0, 1);
            } else {
                if(blinkFrame == -30) drawSelectionBox(g, screenWidth >> 1, 1, 0);
                else drawSelectionBox(g, screenWidth >> 1, 1, 1);
            }
            drawSoftKeys(g, false, true);
            break;

        case 3:
            {
                // Back opens the pause menu unless phase is 1 or lastLapTime is nonzero. shakeTimer
                // becomes 1000 so the pause menu does not read the same press.
                if(phase != 1 && shakeTimer == -7 && lastLapTime == 0L) {
                    shakeTimer = 1000;
                    // Marks when the pause began. The resume paths add recordTime - pauseTime to
                    // startTime.
                    pauseTime = recordTime;
                    setState(121);
                }
                baseY = 132;
                // With baseY 132 and heightTable[80] at 0, horizonShift is 162 / 3 - 45 = 9.
                int horizonShift = (baseY + 30 + heightTable[80]) / 3 - 45;
                if(phase == 1) {
                    paintRace(g);
                    break;
                }
                int colorRow = 12;
                int shade = 0;
                if(pageIndex == 0) {
                    // shade ends as the distance of v = 130 - offset from 120. A v below 120 is
                    // first mirrored to 240 - v, so both sides give |v - 120|. For example, v =
                    // 100 gives 20 and v = 150 gives 30.
                    yOffsets[1] = yOffsets[0];
                    if(yOffsets[1] < -194) yOffsets[1] += 480;
                    yOffsets[1] = 110 - yOffsets[1] + 20;
                    if((shade = yOffsets[1]) < 120) {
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
                    g.drawLine(0, row + 11 + 116, screenWidth, row + 11 + 116);
                    g.drawLine(0, row + 13 + 116, screenWidth, row + 13 + 116);
                    colorRow--;
                }

                // The wrap below keeps yOffsets[0] within -480..0 (two widths at 240). The
                // copies drawn from -2 to +2 widths around bgX therefore always cover the screen.
                int bgX = yOffsets[0] + 80 + cameraX2;
                int moonX = yOffsets[1] + 80 + cameraX2;
                g.drawImage(bannerImages[carIndex], bgX, baseY - horizonShift - bannerImages[carIndex].getHeight() + 9 + 116, 0);
                g.drawImage(bannerImages[carIndex], bgX + (screenWidth << 1), baseY - horizonShift - bannerImages[carIndex].getHeight() + 9 + 116, 0);
                g.drawImage(bannerImages[carIndex], bgX + screenWidth, baseY - horizonShift - bannerImages[carIndex].getHeight() + 9 + 116, 0);
                g.drawImage(bannerImages[carIndex], bgX - screenWidth, baseY - horizonShift - bannerImages[carIndex].getHeight() + 9 + 116, 0);
                g.drawImage(bannerImages[carIndex], bgX - 2 * screenWidth, baseY - horizonShift - bannerImages[carIndex].getHeight() + 9 + 116, 0);
                if(carIndex > 0) {
                    g.drawImage(bannerImages[carIndex], bgX + screenWidth, baseY - horizonShift - bannerImages[carIndex].getHeight() + 9 + 116, 0);
                    g.drawImage(bannerImages[carIndex], bgX + screenWidth * 3, baseY - horizonShift - bannerImages[carIndex].getHeight() + 9 + 116, 0);
                }
                if(pageIndex == 0 || (pageIndex == 1 && ((bgX > -325 && bgX < -313) || (bgX > -238 && bgX < -218) || (bgX > -70 && bgX < -50)))) {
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
                    g.drawImage(titleImage, bgX + 20 + 32, baseY - 36 - horizonShift + lightOffsets[carIndex] + 116, 0);
                    g.drawImage(titleImage, bgX + (screenWidth << 1) + 20 + 32, baseY - 36 - horizonShift + lightOffsets[carIndex] + 116, 0);
                }
                if(curveLimit >= 90 && laneSpeeds[0] > 0) {
                    // The step grows with both blinkTimer and laneSpeeds[0]; 40 and 500 scroll 10
                    // pixels. It runs only after curveLimit reaches 90 and while laneSpeeds[0] is
                    // positive.
                    int scroll = (blinkTimer * laneSpeeds[0]) / 2000;
                    yOffsets[0] += scroll;
                    // -screenWidth << 1 is (-screenWidth) << 1, which is -480 at width 240.
                    if(yOffsets[0] < -screenWidth << 1) {
                        yOffsets[0] += screenWidth << 1;
                    }
                    if(yOffsets[0] > 0) {
                        yOffsets[0] -= screenWidth << 1;
                    }
                }
                advanceTrack();
                updateRamp();
                updateActors();
                // With weather 2, the top 132 pixels flash white when the low 7 bits of
                // seedCounter are 10 or 12, two counts in every 128.
                if(pageIndex == 2 && ((seedCounter & 0x7f) == 10 || (seedCounter & 0x7f) == 12)) {
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, screenWidth, 132);
                }
                drawTrack(g);
                drawTrackObjects(g, stripeIndex);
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
                if(pageIndex > 0) {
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
                // The result is saved before leaving. State 4 goes on to 18 and state 20 to 19.
                if(shakeTimer == -7 && defense == 0) {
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
            // Clearing fontMode here is what lets the help page tell a main-menu visit from a
            // pause visit.
            fontMode = 0;
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            drawPanel(g, backdrop, screenWidth, 100, 0, 0, 14145501, screenWidth, screenHeight, true);
            drawPanel(g, backdrop, screenWidth, screenHeight - 104, 0, 104, 14145501, screenWidth, screenHeight, true);
            drawProgressBar(letterImages, g, 14, 10, screenWidth - 27);
            g.drawImage(digitImages[menuTimer], screenWidth >> 1, menuSpacing, Graphics.HCENTER | Graphics.TOP);

            g.drawImage(arrowImages[menuRows], (screenWidth >> 1) - digitImages[menuTimer].getWidth() - 5, 40, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(arrowImages[menuCursor], (screenWidth >> 1) + digitImages[menuTimer].getWidth() + 5, 40, Graphics.HCENTER | Graphics.TOP);

            // - binds tighter than >>, so this centers the strip. The strip holds six stacked
            // titles; the clip shows one sixth, and the image is shifted up by menuTimer sixths.
            g.setClip(screenWidth - logoImage2.getWidth() >> 1, 87 - logoImage2.getHeight() / 6, logoImage2.getWidth() + 1, logoImage2.getHeight() / 6);
            g.drawImage(logoImage2, screenWidth >> 1, 87 - logoImage2.getHeight() / 6 - menuTimer * (logoImage2.getHeight() / 6), Graphics.HCENTER | Graphics.TOP);
            g.setClip(0, 0, screenWidth, screenHeight);
            menuY++;

            if(menuY % 20 < 10) {
                // Every 10 frames the two arrow images swap inner and outer places on both sides.
                drawImageRot180(g, arrowImages2[0], (screenWidth >> 1) - digitImages[menuTimer].getWidth() - 45, 104 - arrowImages2[0].getHeight() >> 1, 0);
                drawImageRot180(g, arrowImages2[1], (screenWidth >> 1) - digitImages[menuTimer].getWidth() - 58, 104 - arrowImages2[0].getHeight() >> 1, 0);
                g.drawImage(arrowImages2[0], (screenWidth >> 1) + digitImages[menuTimer].getWidth() + 45, 104 - arrowImages2[0].getHeight() >> 1, Graphics.RIGHT | Graphics.TOP);
                g.drawImage(arrowImages2[1], (screenWidth >> 1) + digitImages[menuTimer].getWidth() + 58, 104 - arrowImages2[0].getHeight() >> 1, Graphics.RIGHT | Graphics.TOP);
            } else {
                drawImageRot180(g, arrowImages2[1], (screenWidth >> 1) - digitImages[menuTimer].getWidth() - 45, 104 - arrowImages2[0].getHeight() >> 1, 0);
                drawImageRot180(g, arrowImages2[0], (screenWidth >> 1) - digitImages[menuTimer].getWidth() - 58, 104 - arrowImages2[0].getHeight() >> 1, 0);
                g.drawImage(arrowImages2[1], (screenWidth >> 1) + digitImages[menuTimer].getWidth() + 45, 104 - arrowImages2[0].getHeight() >> 1, Graphics.RIGHT | Graphics.TOP);
                g.drawImage(arrowImages2[0], (screenWidth >> 1) + digitImages[menuTimer].getWidth() + 58, 104 - arrowImages2[0].getHeight() >> 1, Graphics.RIGHT | Graphics.TOP);
            }
            menuX++;

            // short bounce of the selected item after a move
            if(menuX < 7) {
                // With menuStep 1, steps 1 to 6 add +3, +2, -2, -2, +4 and -5, which net to
                // zero. menuSpacing 20 goes 23, 25, 23, 21, 25, 20.
                if(menuX % (6 * menuStep) == 0 * menuStep) {
                    menuSpacing -= 5;
                } else if(menuX % (6 * menuStep) == 1 * menuStep) {
                    menuSpacing += 3;
                } else if(menuX % (6 * menuStep) == 2 * menuStep) {
                    menuSpacing += 2;
                } else if(menuX % (6 * menuStep) == 3 * menuStep) {
                    menuSpacing -= 2;
                } else if(menuX % (6 * menuStep) == 4 * menuStep) {
                    menuSpacing -= 2;
                } else if(menuX % (6 * menuStep) == 5 * menuStep) {
                    menuSpacing += 4;
                }
            }
            // The header image is dropped so the switch below loads the one for the new row.
            if(defense == 0 && (shakeTimer == Canvas.KEY_NUM4 || shakeTimer == -3)) {
                menuTimer--; menuRows--; menuCursor--;
                menuX = 0;
                menuSpacing = 20;
                shakeTimer = 999;
                if(headerImage != null) {
                    headerImage = null;
                    System.gc();
                }
            } else if(defense == 0 && (shakeTimer == Canvas.KEY_NUM6 || shakeTimer == -4)) {
                menuTimer++; menuRows++; menuCursor++;
                menuX = 0;
                menuSpacing = 20;
                shakeTimer = 999;
                if(headerImage != null) {
                    headerImage = null;
                    System.gc();
                }
            }
            // menuTimer, menuRows and menuCursor move together, and each wraps within 0..5.
            menuTimer = menuTimer < 0 ? 5 : menuTimer;
            menuTimer = menuTimer > 5 ? 0 : menuTimer;
            menuRows = menuRows < 0 ? 5 : menuRows;
            menuRows = menuRows > 5 ? 0 : menuRows;
            menuCursor = menuCursor < 0 ? 5 : menuCursor;
            menuCursor = menuCursor > 5 ? 0 : menuCursor;
            // Rows 1 and 5 share the same header image.
            switch(menuTimer){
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
            // stateFlag acts as the music-on flag here. The sound screen raises it when volume
            // goes up and clears it when volume is stepped down at 0.
            if(stateFlag) {
                audio.playMidi("bg");
            } else {
                audio.stopMidi();
            }
            hitCount = 0;
            if(defense == 0 && (shakeTimer == Canvas.KEY_NUM5 || shakeTimer == -5 || shakeTimer == -6)) {
                shakeTimer = 1000;
                switch(menuTimer) {
                case 0:
                    setState(99);
                    releaseMenuImages();
                    loadBackgroundImages();
                    menuX = 0;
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
                    labels = wrapText(agreementText, screenWidth - 30, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), '\n');
                    setState(101);
                    break;

                case 5:
                    labels = wrapText(aboutText, screenWidth - 30, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), '\n');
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
            waitCounter = 0;
            drawFrame(g, 1, 1);
            for(int i = 0; i < 4; i++) {
                // Stat bars show half the raw stat.
                displayValues[i] = CarsData.statValues[menuIndex][i] >> 1;
            }
            // Each state draws its own list. State 6 has five entries; 18 and 19 have four,
            // without the character entry, so cursor indices lead to different screens below.
            if(screenState == 19) {
                hitCount = drawMenuItems(g, hitCount, 63, 4, 60, 70, 23);
            } else if(screenState == 18) {
                hitCount = drawMenuItems(g, hitCount, 155, 4, 60, 70, 23);
            } else {
                hitCount = drawMenuItems(g, hitCount, 58, 5, 60, 70, 23);
            }
            drawSoftKeys(g, true, true);
            if((shakeTimer == -7 || shakeTimer == 22) && defense == 0) {
                loadBackgroundImages();
                menuX = 0;
                setState(99);
            }
            drawText(g, "赛道: " + CarsData.texts[136 + carIndex], 60, 180, 0xffff00);
            drawText(g, "天气: " + CarsData.texts[163 + pageIndex], 60, 210, 0xffff00);
            if(screenState != 19 && screenState != 18) {
                drawText(g, "赛手: " + CarsData.texts[13 + menuIndex], 60, 240, 0xffff00);
            }
            if(defense == 0 && (shakeTimer == Canvas.KEY_NUM5 || shakeTimer == -5 || shakeTimer == -6)) {
                if(screenState == 6) {
                    switch(hitCount) {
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
                    switch(hitCount) {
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
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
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
                level = drawMenuItems(g, level, 23, 2, 58, 94, 24);
            } else if(screenState == 7) {
                g.drawImage(carIcons[carIndex], 140, 30, 0);
                g.setClip(90, 86, 32, 22);
                g.setClip(0, 0, screenWidth, screenHeight);
                drawText(g, CarsData.texts[136 + carIndex], 140, 100, 0xffffff);
                g.drawImage(panelImage, 140, 140, 0);
                g.setColor(0xffff00); // 黄色
                // Highlights the weather icon; pageIndex 0..2 picks a 30-pixel slot from x 140.
                g.drawRect(140 + pageIndex * 30, 140, 27, 28);
                if(carUnavailable[carIndex] == 1) {
                    drawText(g, "不可用", 70, 50, 0xffff00);
                }
            } else {
                drawLevelInfo(g);
            }
            // Confirm is handled only in mode 1. In the save prompt, item 0 saves and both items
            // return to the main menu. Otherwise the next screen opens only when playerSpeed
            // equals carIndex + 1.
            if((shakeTimer == -5 || shakeTimer == -6) && defense == 0 && lastEvent == 1) {
                if(animationTick > 0) {
                    if(level == 0)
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
            // In state 16 it opens the save prompt and consumes the key.
            if(shakeTimer == -7 && (screenState == 7 || screenState == 16) && defense == 0) {
                if(screenState == 16) {
                    animationTick = 1;
                    shakeTimer = 1000;
                } else if(lastEvent == 0) {
                    setState(6);
                } else if(lastEvent == 1) {
                    setState(9);
                } else if(lastEvent == 2) {
                    setState(18);
                } else if(lastEvent == 3) {
                    setState(19);
                }
            }
            if(shakeTimer == -7 && screenState == 16 && defense == 0) {
                shakeTimer = 1000;
                setState(15);
            }
            // Weather stays within 0..2.
            if(defense == 0) {
                if((keyMask & 2) == 2) {
                    if(pageIndex < 2) pageIndex++; // 天气
                    defense = 1;
                }
                if((keyMask & 1) == 1) {
                    if(pageIndex > 0) pageIndex--;
                    defense = 1;
                }
            }
            break;

        case 8: // 选择角色
            drawFrame(g, 1, 1);
            g.setClip(48, 50, 32, 32);
            // The avatar sheet holds 32-pixel frames side by side, and the 32 by 32 clip shows
            // frame menuIndex.
            g.drawImage(playerImage, 48 - 32 * menuIndex, 50, 0);
            g.setClip(0, 0, screenWidth, screenHeight);
            drawText(g, CarsData.texts[13 + menuIndex], 130, 50, 0xffffff);
            g.drawImage(shadowImage, 144 + mapOffset - 30, 208, 0);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.fillArc(14, 55, 26, 16, 0, 360);
            drawText(g, CarsData.texts[180 + menuIndex], 19, 54, 0);
            if(mapOffset == 0) {
                for(int i = 0; i < 4; i++) {
                    drawText(g, CarsData.texts[i + 176], 40, 135 + i * fontLineHeight, 0xc0c0c0);
                    g.setColor(0x404040);
                    g.fillRect(169, 140 + i * fontLineHeight, 50, 8);
                    g.setColor(0xf0f000);
                    // Filled width is half the stat inside a 50-pixel track; a stat of 96 fills
                    // 48.
                    g.fillRect(170, 140 + i * fontLineHeight, CarsData.statValues[menuIndex][i] >> 1, 6);
                }
            }
            for(int i = 0; i < 2; i++) {
                // Two description lines per character, starting at texts 188 + 2 * menuIndex.
                drawText(g, CarsData.texts[188 + (menuIndex << 1) + i], 100, 100 + i * 18 - 30, 0xffffff);
            }
            if((shakeTimer == -7 || shakeTimer == -6) && defense == 0) {
                if(lastEvent == 0) {
                    setState(6);
                } else if(lastEvent == 1) {
                    setState(9);
                } else if(lastEvent == 2) {
                    setState(18);
                } else if(lastEvent == 3) {
                    setState(19);
                }
            }
            drawSideMarkers(g, 130);
            if(defense == 0) {
                if((keyMask & 2) == 2) {
                    menuIndex++;
                    defense = 1;
                }
                if((keyMask & 1) == 1) {
                    menuIndex--;
                    defense = 1;
                }
            }
            // Masks to 0..7, so stepping left from 0 gives -1 & 7 = 7.
            menuIndex &= 7;
            break;

        case 9:
            drawFrame(g, 1, 1);
            g.drawImage(shadowImage, 174 + mapOffset - 40, 168, 0);
            keyState = drawMenuItems(g, keyState, 123, 4, screenWidth / 2 - 80, 30, 24);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            drawSoftKeys(g, true, true);
            if(shakeTimer == -7 && defense == 0) {
                loadBackgroundImages();
                menuX = 0;
                setState(99);
            }
            if(defense == 0 && (shakeTimer == -5 || shakeTimer == -6)) {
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
            menuIndex &= 7;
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
                    textCursor = margin;
                    drawText(g, String.valueOf(codeBuffer), 20, 190, 0xff0000);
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
                // baseLine indexes the keyboard. Values 0..35 are keys at row baseLine / 10 and
                // column baseLine % 10, 40 is space and 41 is delete; navigation never lands on
                // 36..39.
                if(baseLine == 40) {
                    g.drawRect(20, 159, font.stringWidth("空格") + 2, 22);
                } else if(baseLine == 41) {
                    g.drawRect(20 + font.stringWidth("空格") + 6, 159, font.stringWidth("空格") + 2, 22);
                } else {
                    // Key 23, for example, is row 2, column 3, boxed at x 65, y 110.
                    g.drawRect(20 + (baseLine % 10) * 15, 20 + (baseLine / 10) * 30 + 30, 12, 17);
                }
                if(defense == 0) {
                    if(shakeTimer == -5 || shakeTimer == -6) {
                        defense = 1;
                        if(baseLine == 40) {
                            // Names hold at most 12 characters, so the buffers need at least 12
                            // cells. textCursor is both the caret and the length.
                            if(textCursor < 12) {
                                if(screenState == 10) nameChars[textCursor] = ' ';
                                else codeBuffer[textCursor] = ' ';
                                textCursor++;
                            }
                        } else if(baseLine == 41) {
                            // Delete steps back first and then blanks that cell; at length 0 it
                            // blanks cell 0.
                            if(textCursor > 0) {
                                textCursor--;
                            }
                            if(screenState == 10) nameChars[textCursor] = ' ';
                            else codeBuffer[textCursor] = ' ';
                        } else {
                            char[] chars = CarsData.keyLabels[baseLine].toCharArray();
                            if(textCursor < 12) {
                                if(screenState == 10) nameChars[textCursor] = chars[0];
                                else codeBuffer[textCursor] = chars[0];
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
                if((recordTime & 511L) < 256L) {
                    if(screenState == 10) {
                        drawText(g, "_", 20 + font.stringWidth(String.valueOf(nameChars).substring(0, textCursor)), 190, 0xffff00);
                    } else {
                        drawText(g, "_", 20 + font.stringWidth(String.valueOf(codeBuffer).substring(0, textCursor)), 190, 0xffff00);
                    }
                }
                if(screenState == 10) nameLength = textCursor;
                else margin = textCursor;
                if(shakeTimer == -7 && defense == 0) {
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
            g.drawImage(shadowImage, 75 + (mapOffset << 1), 148, 0);
            if((shakeTimer == -7 || shakeTimer == -6) && defense == 0) {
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
            boost = drawMenuItems(g, boost, 172, 4, screenWidth / 2, screenHeight / 2 - 30, 24);
            if(shakeTimer != -5 && shakeTimer != -7 && shakeTimer != -6 || defense != 0) {
                break;
            }
            // Modes other than 0 and 2 go on to skill allocation on confirm, or back to 9. Modes 0
            // and 2 return to 6 or 18 on any of the three keys.
            if(lastEvent != 0 && lastEvent != 2) {
                if(shakeTimer != -5 && shakeTimer != -6) {
                    setState(9);
                    break;
                }
                maxY = 0;
                setState(15);
                break;
            }
            if(lastEvent == 0) {
                setState(6);
                break;
            }
            setState(18);
            break;

        case 15:
            {
                drawFrame(g, 0, 1);
                if(ammo2 == 0)
                    drawText(g, "继续", 8, 300, 0xffffff);
                drawText(g, "总技能", 10, 42, 0xffffff);
                drawText(g, "" + extraSteps, 146, 42, 0xffffff);
                drawText(g, "可分配技能", 10, 60, 0xffffff);
                drawText(g, "" + ammo2, 146, 60, 0xffffff);
                pendingState = drawMenuItems(g, pendingState, 128, 4, 20, 90, 18);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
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
                if(shakeTimer == -7 && defense == 0) {
                    setState(14);
                }
                // Starting needs every point placed. The weather is then taken from directionTable
                // by the low two bits of seedCounter.
                if(shakeTimer == -6 && defense == 0 && ammo2 == 0) {
                    bonusStage = 8;
                    pageIndex = directionTable[seedCounter & 3]; // 天气
                    setState(16);
                }
                if(defense == 0) {
                    // Points move one at a time between the pool ammo2 and the selected skill, so
                    // their sum never changes and neither side goes below 0.
                    if((keyMask & 2) == 2 && ammo2 > 0) {
                        leftCounts[pendingState]++;
                        ammo2--;
                        defense = 1;
                    }
                    if((keyMask & 1) == 1) {
                        if(leftCounts[pendingState] > 0) {
                            leftCounts[pendingState]--;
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
            if((shakeTimer == -5 || shakeTimer == -6) && defense == 0) {
                // Item 1 clears musicState and deadline before the level starts.
                if(confirmCursor == 1) {
                    musicState = 0;
                    deadline = 0L;
                }
                initLevel(g);
            }
            if(shakeTimer == -7 && defense == 0) {
                setState(16);
            }
            break;

        case 21:
            drawFrame(g, 1, 1);
            killCount = drawMenuItems(g, killCount, 46, 2, 20, 56, 24);
            if(defense == 0 && (shakeTimer == -5 || shakeTimer == -6)) {
                if(killCount == 0) {
                    setState(23);
                } else {
                    setState(22);
                }
            }
            if(shakeTimer == -7 && defense == 0) {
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
                if(defense == 0 && shakeTimer == -7) {
                    defense = 1;
                    loadMenuImages();
                    setState(5);
                }
                break;
            }

        case 23:
            drawFrame(g, 1, 1);
            coinCount = drawMenuItems(g, coinCount, 49, 4, 20, 56, 24);
            // bonusPoints is the cursor plus one, so it is 1-based.
            bonusPoints = coinCount + 1;
            if(shakeTimer != -7 && shakeTimer != -6 || defense != 0) {
                break;
            }
            setState(21);
            break;

        case 30:
            drawFrame(g, 1, 1);
            waitCounter = drawMenuItems(g, waitCounter, 7, 3, 20, 120, 24);
            if(labelOffsets[2] == 0) {
                g.setColor(0xffff00);
                g.drawRect(100, 150, 110, 60);
                g.drawString("剩余金钱：" + energy, 80, 235, 0);
                g.drawString("价格：" + itemPrices[waitCounter], 80, 235 - menuFont.getHeight(), 0);
                g.drawString("还可买：" + (3 - (ammo[0] + ammo[1] + ammo[2])) + "个", 80, 235 + menuFont.getHeight(), 0);
                g.setColor(0xc0c0c0);
                // The 24 by 24 clip at x 116 shows one 24-pixel icon of the strip drawn at 116 -
                // 24 * waitCounter; waitCounter 2 draws the strip at 68.
                g.setClip(116, 120, 24, 24);
                switch(waitCounter) {
                    case 0:
                        g.drawImage(hudImage, 136 - waitCounter * 24 - 20, 120, 0);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.drawString("短时间内增", 100, 155, 0);
                        g.drawString("加你的速度", 100, 185, 0);
                        break;
                    case 1:
                        g.drawImage(hudImage, 136 - waitCounter * 24 - 20, 120, 0);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.drawString("短时间减少", 100, 155, 0);
                        g.drawString("对手的速度", 100, 185, 0);
                         break;
                    case 2:
                        g.drawImage(hudImage, 136 - waitCounter * 24 - 20, 120, 0);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.drawString("短时间内让", 100, 155, 0);
                        g.drawString("对手暂停", 100, 185, 0);
                        break;
                    default:
                        break;
                }
            }
            // At most three items in total across all kinds. A purchase needs enough energy,
            // and the key is locked even when nothing is bought.
            if(defense == 0 && (shakeTimer == -6 || shakeTimer == -5) && (ammo[0] + ammo[1] + ammo[2]) < 3) {
                switch(waitCounter) {
                    case 0:
                        if(energy >= itemPrices[0]) {
                            ammo[0]++;
                            energy -= itemPrices[0];
                        }
                        break;
                    case 1:
                        if(energy >= itemPrices[1]) {
                            ammo[1]++;
                            energy -= itemPrices[1];
                        }
                        break;
                    case 2:
                        if(energy >= itemPrices[2]) {
                            ammo[2]++;
                            energy -= itemPrices[2];
                        }
                        break;
                    default:
                        break;
                }
                defense = 1;
            }
            if(shakeTimer == -7 && defense == 0) {
                if(lastEvent == 0) {
                    setState(6);
                    break;
                }
                if(lastEvent == 1) {
                    setState(9);
                    break;
                }
                if(lastEvent == 2) {
                    setState(18);
                    break;
                }
                if(lastEvent == 3) {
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
            // codes go back to pause. shakeTimer is forced to 999 every frame on this screen.
            if(shakeTimer != -6 && shakeTimer != -5 && shakeTimer != -21 && shakeTimer != -20 && shakeTimer != 21 && shakeTimer != 20) {
                if(shakeTimer == -7 || shakeTimer == -22 || shakeTimer == 22) {
                    setState(121);
                }
            } else {
                loadMenuImages();
                setState(5);
            }
            shakeTimer = 999;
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
            if(defense == 0 && (shakeTimer == Canvas.KEY_NUM5 || shakeTimer == -5 || shakeTimer == -6)) {
                // exiting means the screen was opened from pause, so confirm returns there. The
                // early return leaves shakeTimer at 1000, so the lock stays set.
                if (exiting) {
                    exiting = false;
                    shakeTimer = 1000;
                    setState(121);
                    return;
                }
                if(cachedImage != null) {
                    cachedImage = null;
                    System.gc();
                }
                loadMenuImages();
                setState(5);
            } else if(defense == 0 && (shakeTimer == -3 || shakeTimer == Canvas.KEY_NUM4)) {
                shakeTimer = 1000;
                // Volume moves in steps of 10 within 0..100. exiting picks the "star" track over
                // "bg".
                if(GameResources.volume > 0) {
                    GameResources.volume -= 10;
                    if (exiting) audio.playMidi("star");
                    else audio.playMidi("bg");
                } else {
                    GameResources.volume = 0;
                    audio.stopMidi();
                    stateFlag = false;
                }

            } else if(defense == 0 && (shakeTimer == -4 || shakeTimer == Canvas.KEY_NUM6)) {
                shakeTimer = 1000;
                stateFlag = true;
                if(GameResources.volume < 100) {
                    GameResources.volume += 10;
                } else {
                    GameResources.volume = 100;
                }
                if (exiting) audio.playMidi("star");
                else audio.playMidi("bg");
            }
            // Music is re-applied every frame from stateFlag and exiting.
            if(stateFlag) {
                if (exiting) audio.playMidi("star");
                else audio.playMidi("bg");
            } else audio.stopMidi();
            drawSoftKeys(g, true, false);
            break;

        case 99:
            drawPanel(g, backdrop, screenWidth, screenHeight, 0, 0, 14145501, screenWidth, screenHeight, true);
            for(int i = 0; i < menuIcons.length; i++) {
                if(i == menuIndex2) {
                    g.drawImage(menuIcons[menuIndex2], 5, 20 + menuIndex2 * (menuIcons[menuIndex2].getHeight() + 15) + menuOffset, 0);
                } else {
                    g.drawImage(menuIcons[i], 5, 20 + i * (menuIcons[i].getHeight() + 15), 0);
                }
            }
            drawPanel(g, bgNightImage, screenWidth - (menuIcons[0].getWidth() << 1) + 30, screenHeight - 30, menuIcons[0].getWidth() + 10, 10, 14145501, screenWidth, screenHeight, false);
            g.drawImage(frameImage2, menuIcons[0].getWidth() + 20, 20, 0);
            g.drawImage(dtImages[menuIndex2], menuIcons[0].getWidth() + 16, 50 + frameImage2.getHeight(), 0);
            // The title strip holds four stacked titles, and the clip shows the quarter for
            // menuIndex2.
            g.setClip(menuIcons[0].getWidth() + 20 + (frameImage2.getWidth() - stripImage.getWidth() >> 1),
                    frameImage2.getHeight() - stripImage.getHeight() / 4 + 5, frameImage2.getWidth(), stripImage.getHeight() / 4);
            g.drawImage(stripImage, menuIcons[0].getWidth() + 20 + (frameImage2.getWidth() - stripImage.getWidth() >> 1),
                    frameImage2.getHeight() - stripImage.getHeight() / 4 + 5 - menuIndex2 * (stripImage.getHeight() / 4), 0);
            menuX++;
            // short bounce of the selected button after a move
            if(menuX < 7) {
                if(menuX % (6 * menuStep) == 0 * menuStep) {
                    menuOffset -= 5;
                } else if(menuX % (6 * menuStep) == 1 * menuStep) {
                    menuOffset += 3;
                } else if(menuX % (6 * menuStep) == 2 * menuStep) {
                    menuOffset += 2;
                } else if(menuX % (6 * menuStep) == 3 * menuStep) {
                    menuOffset -= 2;
                } else if(menuX % (6 * menuStep) == 4 * menuStep) {
                    menuOffset -= 2;
                } else if(menuX % (6 * menuStep) == 5 * menuStep) {
                    menuOffset += 4;
                }
            }
            // menuIndex2 wraps within 0..3.
            if(defense == 0 && (shakeTimer == Canvas.KEY_NUM2 || shakeTimer == -1)) {
                menuIndex2--;
                menuX = 0;
                menuOffset = 0;
                shakeTimer = 999;
            } else if(defense == 0 && (shakeTimer == Canvas.KEY_NUM8 || shakeTimer == -2)) {
                menuX = 0;
                menuOffset = 0;
                menuIndex2++;
                shakeTimer = 999;
            }
            menuIndex2 = menuIndex2 < 0 ? 3 : menuIndex2;
            menuIndex2 = menuIndex2 > 3 ? 0 : menuIndex2;
            if(defense == 0 && (shakeTimer == Canvas.KEY_NUM5 || shakeTimer == -5 || shakeTimer == -6)) {
                // Background images are released before the mode's screen opens, and "star" starts
                // only if music is on.
                releaseBackgroundImages();
                if(stateFlag) {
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
            } else if(defense == 0 && shakeTimer == -7) {
                loadMenuImages();
                setState(5);
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            drawSoftKeys(g, true, true);
            menuY++;
            if(menuY % 20 < 10) {
                drawImageRot270(g, arrowImages2[0], 22, 65 * menuIndex2 + 5, 0);
                drawImageRot90(g, arrowImages2[0], 22, 65 * menuIndex2 + 5 + 70, 0);
            } else {
                drawImageRot270(g, arrowImages2[1], 22, 65 * menuIndex2 + 5, 0);
                drawImageRot90(g, arrowImages2[1], 22, 65 * menuIndex2 + 5 + 70, 0);
            }
            // menuY also rises above, so it moves by 2 per frame here and the arrows swap
            // every 5 frames.
            menuY++;
            break;

        case 100:
            drawDialog(g, null, screenWidth, screenHeight, labels, savedSetting, 1, true);
            if(defense == 0 && (shakeTimer == Canvas.KEY_NUM5 || shakeTimer == -5 || shakeTimer == -6)) {
                // One confirm is enough. savedSetting reaching 1 closes the page and enters the
                // mode in menuIndex2, as the mode menu does.
                savedSetting++;
                saveRecord();
            } else if(defense == 0 && shakeTimer == -7) {
                // Back here ends the application.
                MotoMIDlet.instance.notifyDestroyed();
            }
            if(defense == 0 && (shakeTimer == Canvas.KEY_NUM2 || shakeTimer == -1)) {
                score -= 4;
            } else if(defense == 0 && (shakeTimer == Canvas.KEY_NUM8 || shakeTimer == -2)) {
                score += 4;
            }
            if(savedSetting >= 1) {
                clearCache();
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
                drawOutlinedString(g, labels[i], screenWidth >> 1, 10 + i * Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight(), Graphics.HCENTER | Graphics.TOP, 0, 0xffffff);
            }
            drawSoftKeys(g, false, true);
            if(defense == 0 && shakeTimer == -7) {
                if(cachedImage != null) {
                    cachedImage = null;
                    System.gc();
                }
                loadMenuImages();
                setState(5);
            }
            break;

        case 102:
            drawReturnPrompt(g);
            if(shakeTimer != Canvas.KEY_NUM5 && shakeTimer != -5 && shakeTimer != -6) {
                if(shakeTimer == -7) {
                    shakeTimer = 1000;
                    setState(5);
                }
                break;
            }
            shakeTimer = 1000;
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
                int top = screenHeight - menuFont.getHeight() * menuItems.length - 5 * (menuItems.length - 1) >> 1;
                for(int i = 0; i < menuItems.length; i++) {
                    if(fontMode == i) {
                        g.setColor(255, 0, 0);
                    } else {
                        g.setColor(255, 255, 255);
                    }
                    g.drawString(menuItems[i], screenWidth / 2, top + (5 + menuFont.getHeight()) * i, Graphics.HCENTER | Graphics.TOP);
                }
                if(shakeTimer == -1) {
                    shakeTimer = 1000;
                    // Up and down wrap the cursor through menuItems.
                    fontMode = --fontMode < 0 ? (byte) (menuItems.length - 1) : fontMode;
                    break;
                }
                if(shakeTimer == -2) {
                    shakeTimer = 1000;
                    fontMode = ++fontMode > (byte) (menuItems.length - 1) ? (byte) 0 : fontMode;
                    break;
                }
                if(shakeTimer != -6 && shakeTimer != -5) {
                    // Back resumes with the startTime shift that item 0 applies.
                    if(shakeTimer == -7) {
                        if(stateFlag) {
                            audio.playMidi("star");
                        }
                        shakeTimer = 1000;
                        startTime += recordTime - pauseTime;
                        setState(3);
                    }
                    break;
                }
                if(stateFlag) {
                    audio.playMidi("star");
                }
                shakeTimer = 1000;
                // Item 1 opens help, which returns here because fontMode is 1. Item 2 opens
                // sound settings with exiting set, so they return here and keep "star".
                switch(fontMode) {
                    case 0:
                        // Moves the start forward by the time spent paused, so the race clock
                        // resumes where it stopped. For example, pausing at 10,000 ms elapsed and
                        // resuming at 14,000 ms adds 4,000 to startTime, and elapsed reads 10,000
                        // again.
                        startTime += recordTime - pauseTime;
                        phase = 0;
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
            // Confirm asks the platform to open the link and then ends the application; back
            // returns to the main menu.
            if(shakeTimer == -6) {
                shakeTimer = 1000;
                exitRequested = true;
                try {
                    MotoMIDlet.instance.platformRequest("http://portal.example/gamecms/go/jpgd");
                } catch(ConnectionNotFoundException e) {
                    e.printStackTrace();
                }
                MotoMIDlet.instance.notifyDestroyed();
                break;
            }
            if(shakeTimer == -7) {
                shakeTimer = 1000;
                setState(5);
            }
            break;

        case 123:
            drawExitPrompt(g);
            if(shakeTimer == -6) {
                shakeTimer = 1000;
                // Confirm sets aboutShown; back ends the application.
                aboutShown = true;
                break;
            }
            if(shakeTimer == -7) {
                shakeTimer = 1000;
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
            if(shakeTimer == -7) {
                shakeTimer = 1000;
                // Music resumes unless the return target is the main menu. Returning to the race
                // also hides the paused span from the clock.
                if(flashState != 5 && stateFlag) {
                    if(exiting) {
                        audio.playMidi("star");
                    } else {
                        audio.playMidi("bg");
                    }
                }
                if(flashState == 3 && phase != 1) {
                    startTime += recordTime - pauseTime;
                    phase = 0;
                }
                setState(flashState);
            }
            break;

        default:
            break;
        }
        // key lock is released once no key is held
        if(shakeTimer == 0) {
            defense = 0;
        }
    }


	private void initLevel(Graphics g) {
		
		RaceState self = this;
		
		lastLapTime = 0L;
		self.pauseTimer = 0;
		self.curveIndex = 0;
		self.cameraX = 0;
		self.cursorIndex = 0;
		self.dialogType = 4;
		self.bossHp = 0;
		self.bgSpeed = 0;
		self.crashTimer = 30;
		self.animationStep = 2;
		self.blinkTimer = 0;
		self.curveLimit = 0;
		self.curvePos = 0;
		self.curveActive = 0;
		self.bonusCount = 0;
		self.cameraX4 = 400;
		self.minX2 = 150;
		self.maxY2 = 500;
		self.endY = 500;
		self.jumpCount = 0;
		self.deadline = 0L;
		self.bgOffset = 0;
		
		for(int i =0;i < 4;i++) {
			// This is (280 + i*50) << 4, so i = 1 gives 330 << 4 = 5280.
			self.cornerX[i] = 280 + i*50 << 4;
			// The mask keeps 0..511, which puts cornerY in -250..261.
			self.cornerY[i] = -250 + (self.random.nextInt() & 0x1ff);
			self.labelOffsets[i] = 4 * (20 + i*20);
		}
		
		for(int i =0;i < 6;i++) {
			self.bonus[i] = 0;
			self.activeFlags[i] = 0;
		}
				
		for(int i = 0; i < 8; i++) {
			self.sparkX[i] = 0;
			self.sparkY[i] = 0;
			// Starting above 130 makes drawFlyingImages respawn every image on its first call.
			self.objectAge[i] = i*20 + 150;
		}		
		
		self.pathX = GameData.levelObjectSets[self.carIndex];
		self.pathY = GameData.levelScenerySets[self.carIndex];
		// levelTrackParams holds four values per level: width, curve, hill and traffic.
		self.sideSpriteD = GameData.levelTrackParams[self.carIndex << 2];
		self.sideSpriteA = GameData.levelTrackParams[(self.carIndex << 2) + 1];
		self.sideSpriteB = GameData.levelTrackParams[(self.carIndex << 2) + 2];
		self.sideSpriteC = GameData.levelTrackParams[(self.carIndex << 2) + 3];
		
		// 计算路径，然后得到各点坐标放到 particleX / particleY 中
		int depX = GameData.levelWaypoints[self.carIndex][0] << 8;
		int depY = GameData.levelWaypoints[self.carIndex][1] << 8;
		int desX = GameData.levelWaypoints[self.carIndex][2] << 8; 
		int desY = GameData.levelWaypoints[self.carIndex][3] << 8;
		// Coordinates carry 8 fractional bits, and particleX/particleY keep only the whole part. A table
		// entry of 256 therefore moves one whole unit per step.
		int index = 0;
		
		// 根据角度取得每步的余弦和正弦增量
		int angle;
		// Only one 360 is subtracted here, so the sin/cos tables are read with an angle in 0..359
		// provided computeAngle returns less than 720.
		if((angle = computeAngle(depX, depY, desX, desY)) >= 360) {
			angle -= 360;
		}
		
		short dx = self.cosTable[angle];
		short dy = self.dyTable[angle];
		
		boolean moreWaypoints = true;
		
		// Ends as the count of path points written. Past 500 points every step forces the next
		// waypoint, which bounds the loop by the waypoint count.
		self.loopLength = 0;
		while(moreWaypoints) {
			self.particleX[self.loopLength] = depX >> 8;
			self.particleY[self.loopLength] = depY >> 8;
			
			// Each axis stops moving once its whole part matches the target. One axis can arrive
			// first, and the step only counts as arrived when both match.
			if((depX >> 8) != (desX >> 8))	depX += dx;
			if((depY >> 8) != (desY >> 8))	depY += dy;
			
			// 如果等于目标坐标
			if ((depX >> 8 == desX >> 8 && depY >> 8 == desY >> 8) || self.loopLength > 500) {
				
				// 修改下一个目标坐标
				index += 2;
				// Waypoints are stored as x,y pairs, and index + 2 / index + 3 is the next
				// destination. When no pair follows, the flag clears and the loop ends after this
				// step.
				if(index >= GameData.levelWaypoints[self.carIndex].length - 2) {
					index = 0;
					moreWaypoints = false;
				}
				
				desX = GameData.levelWaypoints[self.carIndex][index + 2] << 8;
				desY = GameData.levelWaypoints[self.carIndex][index + 3] << 8;
				
				int nextAngle = computeAngle(depX, depY, desX, desY);
				dx = self.cosTable[nextAngle];
				dy = self.dyTable[nextAngle];
			} 
			self.loopLength++;
		}	
		
		self.bulletY[0] = -180;
		
		for (int i = 0; i < 30; i++) {
			self.actorX[i] = 0;
			
			if (i < 8) {
				self.laneSpeeds[i] = 0;
			}
			
			// -1 marks a slot as empty. Only the first eight slots have a laneSpeeds entry.
			self.bulletX[i] = -1;
			self.actorState[i] = 0;
		}
		
		int[] npcDistances = {120, 118, 80, 78, 76, 40, 38, 36};
		int[] startDistances = {50, 43, 30, 28, 26, 10, 8, 6};
		int[] laneXs = {20, 240, -180, 20, 240, -180, 20, 240};
		
		// 车道与角色的间距
		int gap = 0;
		// The gap is 40 for start positions 1 and 2, 20 for 3 to 5, and 0 for 6 to 8. It is taken
		// off every NPC distance.
		if(self.bonusStage < 6) gap = 20;
		if(self.bonusStage < 3) gap = 40;
		
		self.bulletX[0] = 0;
		// bonusStage is 1-based (1..8). Any other value indexes outside these eight-entry
		// tables.
		self.actorX[0] = startDistances[self.bonusStage - 1] << 4;
		self.bulletY[0] = laneXs[self.bonusStage - 1];
		
		// 放npc
		if ((self.lastEvent != 1 || self.confirmCursor >= 2) && self.lastEvent != 3) {
			int slot = 1;
			for(int i = 1; i < 8; i++) {
				// This skips the player's grid slot, so the seven NPCs fill the other seven of the
				// eight slots. With bonusStage 3 they take slots 1, 2 and 4 to 8.
				if(slot == self.bonusStage) {
					slot++;
				}
				// The shift binds after the subtraction, so this is (distance - gap) << 4. For
				// slot 1 with gap 40 that is (120 - 40) << 4 = 1280.
				self.actorX[i] = npcDistances[slot - 1] - gap << 4;
				self.actorY[i] = laneXs[slot - 1];
				self.bulletX[i] = 1;
				slot++;
			}
		}
		
		// 添加障碍物
		int obstacle = 0;
		for(int i = 0; i < GameData.objectLayouts[self.pathX[0]].length; i += 3) {
			self.bulletX[self.cellSize + obstacle] = GameData.objectLayouts[self.pathX[0]][i];
			// Obstacle z is made relative to the player's start z, so actorX[0] must already be
			// set above. Layout entries are triples of type, z and x.
			self.actorX[self.cellSize + obstacle] = (GameData.objectLayouts[self.pathX[0]][i + 1] << 4) - self.actorX[0];
			self.actorY[self.cellSize + obstacle] = GameData.objectLayouts[self.pathX[0]][i + 2];
			obstacle++;
		}
		
		// levelColors holds nine values per level. Weather 0 uses all nine. Other weather replaces
		// the first six with fixed values and keeps the last three.
		int colorBase = self.carIndex * 9;
		
		if (self.pageIndex == 0) {			
			self.buildCurve(GameData.levelColors[colorBase],
					GameData.levelColors[colorBase + 1],
					GameData.levelColors[colorBase + 2],
					GameData.levelColors[colorBase + 3],
					GameData.levelColors[colorBase + 4],
					GameData.levelColors[colorBase + 5],
					GameData.levelColors[colorBase + 6],
					GameData.levelColors[colorBase + 7],
					GameData.levelColors[colorBase + 8]);
		} else if (self.pageIndex == 1) {
			self.buildCurve(120, 120, 120, 140, 140, 140,
					GameData.levelColors[colorBase + 6],
					GameData.levelColors[colorBase + 7],
					GameData.levelColors[colorBase + 8]);
		} else {
			self.buildCurve(30, 30, 30, 30, 30, 30,
					GameData.levelColors[colorBase + 6],
					GameData.levelColors[colorBase + 7],
					GameData.levelColors[colorBase + 8]);
		}
		
		for (int i = 0; i < 4; i++) {
			self.enemyX[i] = 0;
			self.enemyY[i] = 0;
		}
		
		initTables();
		updatePhysics();
		advanceTrack();
		updateRamp();
		updateActors();
		drawTrack(g);
		drawFrame(g, 0, 0);
		
		screenState = 3;
		defense = 1;
		phase = 0;
		waitTimer = 0;
		roundIndex = 0;
		stepCount = 0;
		bgOffset = 0;
		scrollX = 0;
		playerX2 = 0;
		lastTime2 = recordTime + 600000L;
		frameTime = recordTime + 120000L;
		
		// 清屏
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	private void drawLevelInfo(Graphics g) {
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		drawText(g, new StringBuffer().append(GameData.texts[77]).append(this.carIndex + 1).toString(), 120, 35, 0xffffff);
		drawText(g, GameData.texts[83], 120, 60, 0xffffff);
		drawText(g, GameData.texts[145 + this.carIndex], 120, 80, 0xffffff);
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		// Finishing position is compared with carIndex + 1. Equal, better and worse each show
		// their own text.
		if(this.playerSpeed == this.carIndex + 1) {
			drawText(g, GameData.texts[78], 120, 140, 0xffff00);
		} else if(this.playerSpeed < this.carIndex + 1) {
			drawText(g, GameData.texts[86], 120, 160, 0xff0000);
		} else {
			drawText(g, GameData.texts[87], 120, 180, 0xc0c0c0);
		}
		drawText(g, GameData.texts[80], 120, 200, 0xffffff);
		// Position 1 shows "--" in place of the best position.
		if (this.playerSpeed == 1) {
			drawText(g, new StringBuffer().append(GameData.texts[81]).append("  --").toString(), 120, 240, 0xe0e0e0);
		} else {
			drawText(g, (new StringBuffer().append(GameData.texts[81])).append(this.comboCount).append(GameData.texts[101 + this.comboCount]).toString(), 120, 240, 0xe0e0e0);
		}
		drawText(g, (new StringBuffer().append(GameData.texts[82])).append(this.hitFlags[0]).toString(), 120, 260, 0xe0e0e0);
		
	}
	
	private static void drawSideMarkers(Graphics g, int x) {
		g.setColor(0xffffff);
		
		for(int i = 0; i < 4 ; i ++) {
			// Each line shrinks by 2 per pass, giving two small triangles 10 pixels apart.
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
		
		// Weather 1 shows only three of the six images.
		if(this.pageIndex == 1) {
			size = 3;
		}
		
		if(this.laneSpeeds[0] > 40) {
				
			for(int i = 0; i < size; i++) {
				
				// Respawned images start i*10 out, at one of 16 angles 0, 23, ..., 345, from the
				// screen centre in 8-bit fixed point.
				if (this.objectAge[i] > 130) {
					this.objectAge[i] = i*10;
					this.objectImage[i] = (random.nextInt() & 0xf) * 23;
					this.objectX[i] = (screenWidth >> 1 << 8) + this.cosTable[this.objectImage[i]] * this.objectAge[i];
					this.objectY[i] = (screenHeight >> 1 << 8) + this.dyTable[this.objectImage[i]] * this.objectAge[i];				 
				}
				
				g.drawImage(this.finishImage, 
						 (this.objectX[i] >> 8),
						 (this.objectY[i] >> 8), 0);
				
				// The step is divided by (i+1) << 7, so image 0 moves fastest and later images
				// move progressively slower.
				this.objectX[i] += this.cosTable[this.objectImage[i]]*this.laneSpeeds[0]/((i+1) << 7);
				this.objectY[i] += this.dyTable[this.objectImage[i]]*this.laneSpeeds[0]/((i+1) << 7); 
				
				this.objectAge[i]++;
			}
		}
		
	}
	
	private void setState(int state) {
				
		for(int i = 0; i < 9; i++) {
			// Each label starts 80 + 80*i pixels off to the right. drawMenuItems slides it 16 per
			// call, so label 0 settles after five calls.
			labelOffsets[i] = 4 * (20 + i*20);
		}
		
		this.animationTick = 0;
		this.mapOffset = 100;
		this.defense = 1;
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
						
			// In state 9, items 1 to 3 append the name buffer, the code buffer and the text picked
			// by index respectively.
			if (screenState == 9 && i > 0 && i < 4) {
				if(i == 1) {
					drawText(g, new StringBuffer().append(GameData.texts[offset + i]).append(nameChars).toString(), x + labelOffsets[i], y + i * dh, color);
				} else if(i == 2){
					drawText(g, new StringBuffer().append(GameData.texts[offset + i]).append(codeBuffer).toString(), x + labelOffsets[i], y + i * dh, color);
				} else {
					drawText(g, new StringBuffer().append(GameData.texts[offset + i]).append(GameData.texts[188 + (this.index << 1) + 1]).toString(), x + labelOffsets[i], y + i * dh, color);
				}
			} else if ((i == 3 && screenState == 18) || (i == 4 && screenState == 6)) {
				drawText(g, new StringBuffer().append(GameData.texts[offset + i]).append(GameData.texts[172 + boost]).toString(),
						x + labelOffsets[i], y + i * dh, color); 
			} else {
				drawText(g, GameData.texts[offset + i], x + labelOffsets[i], y + i * dh, color);
			}
			
			// Draws item 4 a second time, with the on or off suffix, at the same spot as its plain
			// label.
			if(screenState == 5 && i == 4) {
				if(stateFlag) {
					drawText(g, new StringBuffer().append(GameData.texts[offset + i]).append(GameData.texts[0x1a]).toString(), x + labelOffsets[i], y + i * dh, color);
				}else {
					drawText(g, new StringBuffer().append(GameData.texts[offset + i]).append(GameData.texts[0x19]).toString(), x + labelOffsets[i], y + i * dh, color);
				}
			}
			
			if (labelOffsets[i] > 0) {
				labelOffsets[i] -= 4*4;
				if (labelOffsets[i] < 0) {
					labelOffsets[i] = 0;
				}
			}
		}
		
		// Input is taken only once the last label has settled and defense is 0. Each move sets
		// defense to 1 so that one press moves the index by a single step.
		if (this.defense == 0 && this.labelOffsets[count - 1] == 0) {
			// Bit 8 moves down and bit 4 moves up, both wrapping around count.
			if ((keyMask & 8) == 8){
				index++;
				if (index > count - 1) {
					index = 0;
				}
				this.defense = 1;
			}
			if ((keyMask & 4) == 4) {
				index--;
				if (index < 0) {
					index = count - 1;
				}
				this.defense = 1;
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
		// Transform 3 is Sprite.TRANS_ROT180.
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 3, x, y, anchor);
	}
	
	private static void drawImageRot90(Graphics g, Image img, int x, int y, int anchor) {
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 5, 22, y, 0);
	}
	
	private static void drawImageRot270(Graphics g, Image img, int x, int y, int anchor) {
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 6, 22, y, 0);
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
		// 800x800 covers more than the screen, so no strip of the old frame survives.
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
		// The black 32-pixel bars at top and bottom hide the checker pattern, each with a green
		// line 4 pixels inside.
		g.fillRect(0, 0, width, 32);
		g.fillRect(0, height - 32, width, 32);
		
		g.setColor(0xa2ff00);
		g.drawLine(0, 32 - 4, width, 32 - 4);
		g.drawLine(0, height - 32 + 4, width, height - 32 + 4);
		
	}
	
	private void drawFrame(Graphics g, int showLeftKey, int showRightKey) {
		
		drawBackground(g, screenWidth, screenHeight);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
	    g.getFont();		
		
		if (showLeftKey == 1) {
			this.leftHeld = true;
		} else {
			this.leftHeld = false;
		}
		
		if (showRightKey == 1) {
			this.pauseRequested = true;
		} else {
			this.pauseRequested = false;
		}
		
		drawSoftKeys(g, this.leftHeld, this.pauseRequested);
		// Starting from 100, the entrance offset reaches 0 after ten frames.
		if(this.mapOffset > 0) this.mapOffset -= 10;
	}


 private void updatePhysics()
 {
     // Steering limit is a quarter of the speed, clamped to ±16. For example, speed 100 gives 25,
     // which is capped to 16.
     int steerLimit = this.laneSpeeds[0] / 4;
     // While lastLapTime is positive, speed only drains by 10 per call, never below zero, and nothing
     // else is updated.
     if(this.lastLapTime > 0)
     {
         if(this.laneSpeeds[0] > 0)
         {
             this.laneSpeeds[0] -= 10;
         }
         if(this.laneSpeeds[0] < 0)
         {
             this.laneSpeeds[0] = 0;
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
     // Keeps the angle from before this update.
     this.columnOffsets[0] = this.bulletY[0];
     // Steering input is ignored while brakeFlag or phase2 is positive. Bit 1 (left) wins over bit
     // 2 (right).
     if(this.brakeFlag <= 0 && this.phase2 <= 0)
     {
         if((keyMask & 1) == 1)
         {
             if(this.playerX2 > -steerLimit)
             {
                 this.playerX2 -= 2;
             }
             if(this.playerX2 > 0)
             {
                 this.playerX2 -= 4;
                 if(this.playerX2 < 0)
                 {
                     this.playerX2 = 0;
                 }
             }
             if(this.playerX2 < -steerLimit)
             {
                 this.playerX2 = -steerLimit;
             }
         }
         else if((keyMask & 2) == 2)
         {
             if(this.playerX2 < steerLimit)
             {
                 this.playerX2 += 2;
             }
             if(this.playerX2 < 0)
             {
                 this.playerX2 += 4;
                 if(this.playerX2 > 0)
                 {
                     this.playerX2 = 0;
                 }
             }
             if(this.playerX2 > steerLimit)
             {
                 this.playerX2 = steerLimit;
             }
         }
         else
         {
             if(this.playerX2 > 0)
             {
                 this.playerX2--;
             }
             else
             {
                 if(this.playerX2 < 0)
                 {
                     this.playerX2++;
                 }
             }
         }
     }
     // Bit 8 brakes by 6 + displayValues[1]/5 per call, never below zero.
     if((keyMask & 8) == 8 && this.laneSpeeds[0] > 0 && this.crashTimer == 0)
     {
         this.laneSpeeds[0] -= 6 + (this.displayValues[1] / 5);
         if(this.laneSpeeds[0] < 0)
         {
             this.laneSpeeds[0] = 0;
         }
     }
     else
     {
         // Coast instead of accelerating when stopped without bit 4, at or above top speed 450 +
         // displayValues[2], crashed, or while bgOffset is nonzero. Speed drops by speed/50, at
         // least 1, so 300 drops by 6.
         if(((keyMask & 4) != 4 && this.laneSpeeds[0] <= 0) || this.laneSpeeds[0] >= 450 + this.displayValues[2] || this.crashTimer != 0 || this.bgOffset != 0)
         {
             if(this.laneSpeeds[0] > 0)
             {
                 int drop = this.laneSpeeds[0] / 50;
                 if(drop == 0)
                 {
                     drop = 1;
                 }
                 this.laneSpeeds[0] -= drop;
             }
         }
         else
         {
             // Acceleration is the remaining gap divided by 45 - displayValues[3]/10, at least 1.
             // From 0 with both values at 0, that is 450/45 = 10.
             int speedGap = (450 + this.displayValues[2]) - this.laneSpeeds[0];
             int divisor = (30 - (this.displayValues[3] / 10)) + 15;
             int gain = speedGap / divisor;
             if(gain == 0)
             {
                 gain = 1;
             }
             this.laneSpeeds[0] += gain;
         }
     }
     // Turn gain shrinks with speed but never goes under 150, and is zero when stopped. Speed 200
     // gives 200, and 400 gives 150.
     int turnGain = (600 - this.laneSpeeds[0]) / 2;
     if(turnGain < 150)
     {
         turnGain = 150;
     }
     if(this.laneSpeeds[0] == 0)
     {
         turnGain = 0;
     }
     int turn = (this.playerX2 * turnGain) / (100 - this.displayValues[0]);
     this.bulletY[0] += turn;
     if(this.blinkTimer != 0)
     {
         // Curve drift. With boost 2 and damage 1 the divisor is 800 - 300 = 500.
         int drift = (this.blinkTimer * this.curveLimit) / 110;
         int driftDivisor = (800 - (this.boost * 100)) - (this.pageIndex * 100);
         this.bulletY[0] += (drift * this.laneSpeeds[0]) / driftDivisor;
     }
     this.scrollY = 0;
     // off the road: shake and slow down
     if(this.bulletY[0] < -320 || this.bulletY[0] > 320 || this.bgOffset > 0)
     {
         this.maxY += this.laneSpeeds[0];
         this.scrollY = (this.maxY >> 6) & 3;
         this.scrollY++;
         if(this.laneSpeeds[0] > 40)
         {
             this.laneSpeeds[0] -= this.laneSpeeds[0] / 10;
         }
         this.offTrack = 1;
     }
     // Camera uses the angle before it is clamped to ±610.
     this.cameraX2 = -80 - (this.bulletY[0] / 20);
     if(this.bulletY[0] < -610)
     {
         this.bulletY[0] = -610;
     }
     if(this.bulletY[0] > 610)
     {
         this.bulletY[0] = 610;
     }
     // Item keys act only with the wheel centred.
     if(this.playerX2 == 0)
     {
         if(this.shakeTimer == Canvas.KEY_STAR)
         {
             if(this.brakeFlag == 0)
             {
                 this.brakeFlag = 1;
             }
             // Past 12 the counter wraps back to 8, keeping it in the 8–12 range once started.
             if(this.brakeFlag > 12)
             {
                 this.brakeFlag = 8;
             }
             // Spawns only on every fourth seedCounter value.
             if((seedCounter & 3) == 0)
             {
                 spawnSlot(3,5);
             }
         }
         if(this.shakeTimer == Canvas.KEY_POUND && this.laneSpeeds[0] > 0)
         {
             if(this.phase2 == 0)
             {
                 this.phase2 = 1;
             }
             // Past 6 the counter wraps back to 4.
             if(this.phase2 > 6)
             {
                 this.phase2 = 4;
             }
             if((seedCounter & 3) == 0)
             {
                 spawnSlot(4,5);
             }
         }
         if(this.shakeTimer == Canvas.KEY_NUM0 && this.laneSpeeds[0] > 0 && this.defense == 0)
         {
             selectNextItem();
             this.defense = 1;
         }
         // use the selected item (key 5 or fire)
         if((this.shakeTimer == Canvas.KEY_NUM5 || this.shakeTimer == -5) && this.laneSpeeds[0] > 0 && this.defense == 0 && this.ammo[0] + this.ammo[1] + this.ammo[2] > 0)
         {
             switch(this.waitCounter)
             {
                 case 0:
                     if(this.ammo[0] > 0)
                     {
                         this.laneSpeeds[0] += 350;
                         this.ammo[0]--;
                         this.fired[0] = true;
                         this.buttonStates[0] = 0;
                     }
                     // When the selected slot runs out, focus moves on.
                     if(this.ammo[this.waitCounter] <= 0)
                     {
                         selectNextItem();
                     }
                     break;
                 case 1:
                     if(this.ammo[1] > 0)
                     {
                         int lane = 1;
                         while (lane < this.laneSpeeds.length)
                         {
                             this.laneSpeeds[lane] -= 100;
                             lane++;
                         }
                         this.laneSpeeds[0] += 50;
                         this.ammo[1]--;
                         this.fired[1] = true;
                         this.buttonStates[1] = 0;
                     }
                     if(this.ammo[this.waitCounter] <= 0)
                     {
                         selectNextItem();
                     }
                     break;
                 case 2:
                     if(this.ammo[2] > 0)
                     {
                         this.ammo[2]--;
                         this.fired[2] = true;
                         this.buttonStates[2] = 0;
                         int lane = 1;
                         while (lane < this.laneSpeeds.length)
                         {
                             this.laneSpeeds[lane] -= 100;
                             lane++;
                         }
                         this.laneSpeeds[0] += 50;
                     }
                     if(this.ammo[this.waitCounter] <= 0)
                     {
                         selectNextItem();
                     }
                     break;
                 default:
                     break;
             }
             this.defense = 1;
         }
     }
 }


    /**
     * Draws one frame and also advances race logic, so every call moves timers, counters and slide
     * animations on by one step. Results take priority once lastLapTime is set and the player's
     * speed is zero, then pause, then the running race.
     */
    private void paintRace(Graphics graphics) {
        // race is over: results screens
        if (lastLapTime > 0L && laneSpeeds[0] == 0) {
            if (lastEvent == 1 && this.confirmCursor == 0) {
                setState(17);
                bonusStage = cursorOffset;
                return;
            }
            if (lastEvent == 3) {
                insertRecord(String.valueOf(nameChars), (int) deadline);
                setState(20);
                return;
            }
            drawBackground(graphics, screenWidth, screenHeight);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            if (lastEvent == 2) {
                graphics.setColor(0);
                graphics.fillRect(0, 48, screenWidth, 120);
                for (int i = 0; i < 5; i++) {
                    drawText(graphics, GameData.texts[i + 41], 6, 54 + i * 18, 16777215);
                    drawText(graphics, String.valueOf(bonus[i]), 136, 54 + i * 18, 16777215);
                }
                drawText(graphics, GameData.texts[95], 26, 144, 16777215);
                drawText(graphics, String.valueOf(bestScores[carIndex]), 116, 144, 16777215);
                drawSoftKeys(graphics, true, false);
                if (shakeTimer == -6 && defense == 0) {
                    shakeTimer = 1000;
                    String name = String.valueOf(nameChars);
                    int score = bestScores[carIndex];
                    int slot = 0;
                    int base = carIndex << 3;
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
                if (cursorIndex > 0) {
                    if (laneOrder[row - 1] == 0) {
                        drawText(graphics, String.valueOf(nameChars), 53, 20 + row * 24, 16777215);
                        comboCount = row;
                    } else {
                        drawText(graphics, GameData.texts[13 + laneOrder[row - 1]], 53, 20 + row * 24, 16777215);
                    }
                    drawText(graphics, String.valueOf(hitFlags[laneOrder[row - 1]]), 166, 20 + row * 24,
                            16776960);
                } else if (row == bonusStage) {
                    // the player's row blinks
                    if ((recordTime & 0xffL) < 128L) {
                        if (lastEvent == 0) {
                            drawText(graphics, GameData.texts[13 + menuIndex], 53, 20 + row * 24, 16777215);
                        } else {
                            drawText(graphics, String.valueOf(nameChars), 53, 20 + row * 24, 16777215);
                        }
                        if (lastEvent == 1 && this.confirmCursor == 2) {
                            drawText(graphics, String.valueOf(GameData.rankPoints[bonusStage - 1]), 166, 20 + row * 24,
                                    16776960);
                        } else {
                            drawText(graphics, formatTime(deadline), 166, 20 + row * 24, 16776960);
                        }
                    }
                } else {
                    // Skips one name so computer rows never show the player's own entry: the
                    // chosen character in mode 0, or index 0 in mode 1. Each non-player row takes
                    // the next name in order.
                    if (menuIndex == nameIndex && lastEvent == 0 || lastEvent == 1 && nameIndex == 0) {
                        nameIndex++;
                    }
                    drawText(graphics, GameData.texts[nameIndex + 13], 53, 20 + row * 24, 16777215);
                    if (lastEvent == 1 && this.confirmCursor == 2) {
                        drawText(graphics, String.valueOf(GameData.rankPoints[row - 1]), 166, 20 + row * 24, 16776960);
                    } else {
                        drawText(graphics, formatTime(itemCounts[row - 1]), 166, 20 + row * 24,
                                16776960);
                    }
                    nameIndex++;
                }
            }
            if (shakeTimer == -7 && defense == 0) {
                defense = 1;
                if (lastEvent == 0) {
                    loadMenuImages();
                    setState(5);
                    return;
                }
                if (lastEvent == 1 && this.confirmCursor == 2) {
                    if (cursorIndex == 0) {
                        cursorIndex = 1;
                        return;
                    }
                    ammo2 = 0;
                    // Ranks 1, 2 and 3 earn 3, 2 and 1 bonus respectively. Rank 4 and below earn
                    // nothing and go straight to state 17.
                    if (bonusStage < 4) {
                        ammo2 = 4 - bonusStage;
                    }
                    extraSteps = ammo2;
                    pendingState = 0;
                    if (ammo2 > 0) {
                        maxY = 1;
                        setState(15);
                    } else {
                        setState(17);
                    }
                    // carIndex is advanced before the check, so finishing the ninth track (index
                    // 8) ends the cup. mapOffsets holds positions for nine tracks only.
                    carIndex++;
                    playerSpeed++;
                    // Picks one of the first four directionTable from the low two bits of
                    // seedCounter, so directionTable needs at least four entries.
                    pageIndex = directionTable[seedCounter & 3];
                    musicState = 0;
                    this.confirmCursor = 0;
                    cursorOffset = 8;
                    bonusStage = 8;
                    if (carIndex > 8) {
                        resetState();
                        loadMenuImages();
                        setState(5);
                        return;
                    }
                } else if (lastEvent == 1 && this.confirmCursor == 1) {
                    setState(17);
                }
            }
            return;
        }
        // left soft key toggles the pause menu
        if (shakeTimer == -6 && subPhase == 0 && gameMode == 0) {
            System.out.println("\u5de6\u8f6f\u4ef6");
            // The toggle fires only when subPhase is clear, and that is reset only when no key
            // is down. Holding the key therefore cannot flip the pause state every frame.
            phase = 1 - phase;
            subPhase = 1;
            if (phase == 1) {
                pauseTime = recordTime;
                // Clears the four input states so inputs held when pausing do not carry over after
                // resuming.
                for (int i = 0; i < 4; i++) {
                    labelOffsets[i] = 0;
                }
                stepCount = 0;
                roundIndex = 0;
            } else {
                System.out.println("\u6267\u884c\u554a");
                // Paused time is accumulated here and on the resume menu item. Both paths must add
                // it, or the race clock would count paused time.
                startTime += recordTime - pauseTime;
            }
        }
        if (shakeTimer == 0) {
            subPhase = 0;
        }
        if (phase == 1) {
            drawBackground(graphics, screenWidth, screenHeight);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            graphics.drawImage(leftSoftKeyImage, 188 - stepCount, screenHeight - leftSoftKeyImage.getHeight(), 0);
            // The panel slides in 20 pixels per frame and the menu takes no input until it reaches
            // 180, which takes nine frames.
            if (stepCount < 180) {
                stepCount += 20;
                return;
            }
            // Index of the last menu entry: 1 for the two-item menus and 2 for the three-item
            // menu, where it is raised.
            int lastOption = 1;
            if (waitTimer > 0) {
                if (waitTimer == 1) {
                    if ((shakeTimer == -5 || shakeTimer == -6) && defense == 0) {
                        // level 0 accepts the dialog. Any other value closes it and
                        // sets gameMode.
                        if (level == 0) {
                            if (lastEvent == 0) {
                                setState(6);
                            } else if (this.confirmCursor == 1) {
                                lastLapTime = recordTime + 5000L;
                                phase = 0;
                                updatePlace();
                                computeTargetTimes();
                            } else if (lastEvent == 3) {
                                insertRecord(String.valueOf(nameChars), (int) deadline);
                                setState(20);
                            } else if (lastEvent == 2) {
                                setState(18);
                            } else {
                                bonusStage = cursorOffset;
                                setState(17);
                            }
                        } else {
                            waitTimer = 0;
                            defense = 1;
                            gameMode = 2;
                        }
                    }
                    drawCenteredText(graphics, "\u60a8\u786e\u5b9a\u9000\u51fa\u4e48?", 78, 16777215);
                } else {
                    if ((shakeTimer == -5 || shakeTimer == -6) && defense == 0) {
                        defense = 1;
                        if (level == 0) {
                            if (lastEvent == 0) {
                                bonusStage = 8;
                            } else {
                                bonusStage = cursorOffset;
                            }
                            initLevel(graphics);
                            if (screenState == 3) {
                                System.gc();
                            }
                            return;
                        }
                        waitTimer = 0;
                        defense = 1;
                    }
                    drawCenteredText(graphics, "\u518d\u6765\u4e00\u6b21\uff1f", 78, 16777215);
                }
                level = drawMenuItems(graphics, level, 23, 2, (screenWidth >> 1) - 30,
                        screenHeight >> 1, 18);
            } else if (lastEvent == 1 && this.confirmCursor == 0) {
                this.roundIndex = drawMenuItems(graphics, this.roundIndex, 112, 2, 12, 76, 24);
            } else if (lastEvent == 1 && this.confirmCursor == 1) {
                this.roundIndex = drawMenuItems(graphics, this.roundIndex, 110, 2, 12, 76, 24);
            } else if (lastEvent == 1 && this.confirmCursor == 2 || lastEvent == 0 || lastEvent >= 2) {
                this.roundIndex = drawMenuItems(graphics, this.roundIndex, 114, 3, 12, 68, 24);
                lastOption = 2;
            }
            // defense allows one action per key press. It is cleared only on a frame where no key
            // is down.
            if (defense == 0) {
                if ((keyMask & 4) == 4) {
                    if (this.roundIndex < lastOption) {
                        this.roundIndex++;
                    }
                    defense = 1;
                }
                if ((keyMask & 8) == 8) {
                    if (this.roundIndex > 0) {
                        this.roundIndex--;
                    }
                    defense = 1;
                }
                if (shakeTimer == -5 || shakeTimer == -6) {
                    if (this.roundIndex == 0) {
                        startTime += recordTime - pauseTime;
                        phase = 0;
                    }
                    // In the two-item menus, item 1 opens confirm mode 1. In the three-item menu,
                    // item 1 opens confirm mode 2 and item 2 opens confirm mode 1.
                    if (this.roundIndex == 1 && lastEvent == 1 && this.confirmCursor < 2) {
                        waitTimer = 1;
                    }
                    if (this.roundIndex == 2 && (lastEvent == 1 && this.confirmCursor == 2 || lastEvent == 0 || lastEvent >= 2)) {
                        waitTimer = 1;
                    }
                    if (this.roundIndex == 1 && (lastEvent == 1 && this.confirmCursor == 2 || lastEvent == 0 || lastEvent >= 2)) {
                        waitTimer = 2;
                    }
                    defense = 1;
                }
            }
            if (shakeTimer == 0) {
                defense = 0;
            }
            return;
        }
        // After resuming, the panel slides out 60 pixels per frame with only the scene drawn, so
        // the race does not advance until it is gone.
        if (stepCount > 0) {
            drawBackground(graphics, screenWidth, screenHeight);
            stepCount -= 60;
            return;
        }
        int i;
        if (crashTimer == 0) {
            tileSize = bonusStage;
            if (lastLapTime == 0L) {
                // The player starts at rank 1 and drops one place for each of the seven other
                // racers whose progress is at least equal, so ties go against the player.
                int rank = 1;
                for (int racer = 1; racer < 8; racer++) {
                    if (actorX[racer] >= actorX[0]) {
                        rank++;
                    }
                }
                // While animationStep is nonzero the displayed rank stays frozen and the hold
                // counts down.
                if (animationStep == 0) {
                    bonusStage = rank;
                } else {
                    animationStep--;
                }
                if (dialogType == 0) {
                    // Plays a sound only when the rank improved this frame and no overtake
                    // cooldown is running.
                    if (bonusStage < tileSize) {
                        spawnSlot(2, 25);
                    }
                } else {
                    dialogType--;
                }
            }
            graphics.drawImage(pauseImage, 200, 320 - pauseImage.getHeight(), 0);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            drawText(graphics, String.valueOf(laneSpeeds[0] >> 1), 205, 300 - pauseImage.getHeight() + 40,
                    16757760);
            // speedometer needle angle, capped past the top of the dial
            i = 150 + (laneSpeeds[0] >> 1);
            if (i >= 360) {
                i -= 360;
                if (i > 30) {
                    i = 30;
                }
            }
            graphics.setColor(16728128);
            graphics.drawLine(220, 320 - pauseImage.getHeight() + 20, 220 + cosTable[i] / 16,
                    320 - pauseImage.getHeight() + 20 + dyTable[i] / 16);
            if (lastEvent != 1 || this.confirmCursor != 0) {
                if (lastEvent == 1 && this.confirmCursor == 1 || lastEvent == 2) {
                    graphics.setColor(0);
                    graphics.fillRect(2, 2, 90, 28);
                    drawText(graphics, GameData.texts[91], 3, 3, 16777215);
                    if (lastEvent == 2) {
                        // Once the time runs out, frameTime is clamped to the current time so
                        // the remaining time shows zero. The lastLapTime guard makes the reset
                        // below run only once.
                        if (recordTime > frameTime) {
                            frameTime = recordTime;
                            if (lastLapTime == 0L) {
                                lastLapTime = recordTime + 5000L;
                                for (int popup = 0; popup < 6; popup++) {
                                    bonus[popup] = 0;
                                    activeFlags[popup] = 0;
                                }
                                // When time runs out the popups are cleared and this track's score
                                // is set to zero.
                                bestScores[carIndex] = 0;
                            }
                        }
                        drawText(graphics, formatTime(frameTime - recordTime), 3, 21, 16776960);
                        drawLapPanel(graphics, 40);
                        graphics.setColor(0);
                        graphics.fillRect(104, 2, 70, 32);
                        drawText(graphics, GameData.texts[94], 108, 4, 16777215);
                        drawText(graphics, String.valueOf(bestScores[carIndex]), 108, 20, 16776960);
                        if (lastLapTime == 0L) {
                            // bonus popups float up, then count into the score
                            for (int popup = 0; popup < 6; popup++) {
                                int stackTop = 0;
                                if (activeFlags[popup] > 0) {
                                    // Each other active popup that sits higher adds 12 pixels, so
                                    // a popup stops rising just below those ahead of it.
                                    for (int other = 0; other < 6; other++) {
                                        if (popup != other && activeFlags[other] > 0
                                                && itemTimer[other] < itemTimer[popup]) {
                                            stackTop += 12;
                                        }
                                    }
                                    drawText(graphics, GameData.texts[41 + itemY[popup]] + amounts[popup], 70,
                                            50 + itemTimer[popup], 16777215 - itemTimer[popup] * 131586);
                                    // Offsets drop by 2 per frame. A popup reaches the score line
                                    // only when its offset is even, and the check below needs
                                    // exactly zero.
                                    if (itemTimer[popup] > stackTop) {
                                        itemTimer[popup] -= 2;
                                    }
                                    if (itemTimer[popup] == 0) {
                                        if (delays[popup] > 0) {
                                            delays[popup]--;
                                            if (delays[popup] == 0) {
                                                // amounts is added to its category total once, on
                                                // the frame the delay reaches zero.
                                                bonus[itemY[popup]] += amounts[popup];
                                            }
                                        }
                                        if (delays[popup] == 0) {
                                            // Drains 5 points per frame into the track score. The
                                            // popup deactivates only when the value hits exactly
                                            // zero, which requires a multiple of 5.
                                            amounts[popup] -= 5;
                                            bestScores[carIndex] += 5;
                                            if (amounts[popup] == 0) {
                                                activeFlags[popup] = 0;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Same clamp as the score timer. endRace and stopSound run only once
                        // because lastLapTime is nonzero afterwards.
                        if (recordTime > lastTime2) {
                            lastTime2 = recordTime;
                            if (lastLapTime == 0L) {
                                lastLapTime = recordTime + 5000L;
                                updatePlace();
                                computeTargetTimes();
                            }
                        }
                        drawText(graphics, formatTime(lastTime2 - recordTime), 3, 16, 16776960);
                    }
                } else if (lastEvent != 3) {
                    drawLapPanel(graphics, 0);
                }
            }
            if (lastEvent != 2) {
                graphics.setColor(36, 57, 73);
                graphics.fillRect(148, 2, 88, 38);
                drawText(graphics, "\u5f53\u524d\u6210\u7ee9", 150, 3, 16777215);
                graphics.setColor(48, 80, 120);
                graphics.drawLine(148, 21, 235, 21);
                // Elapsed time shows zero until the countdown ends, because lastTime is set
                // only on the frame the countdown reaches zero.
                if (crashTimer == 0) {
                    drawText(graphics, formatTime(recordTime - lastTime), 160, 22, 16776960);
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
            // Above 10 remaining frames, i is 6, which brightens the top light and dims the bottom
            // one.
            if (crashTimer > 10) {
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
            crashTimer--;
            if (crashTimer == 0) {
                lastTime = recordTime;
            }
        }
        // Map draw position for each track as x, y pairs, indexed by carIndex times 2, with the
        // y value moved down 116 pixels when drawn.
        int[] mapOffsets = {4, 180, 4, 162, 4, 150, 4, 166, 4, 166, 4, 166, 4, 156, 4, 160, 4, 152};
        graphics.drawImage(carIcons[carIndex], mapOffsets[carIndex << 1],
                mapOffsets[(carIndex << 1) + 1] + 116, 0);
        int[] racerColors = {16711680, 65280, 255, 16763904, 33023, 16711935, 8421504, 14721120};
        // Racers are drawn from 7 down to 0 so the player's marker lands on top. It alternates
        // between the large and small size on the low eight bits of recordTime.
        for (int racer = 7; racer >= 0; racer--) {
            graphics.setColor(0);
            graphics.fillRect(mapOffsets[carIndex << 1] + particleX[sparkX[racer]] - 2,
                    mapOffsets[(carIndex << 1) + 1] + particleY[sparkX[racer]] - 2 + 116, 5, 5);
            graphics.setColor(racerColors[racer]);
            if ((recordTime & 0xffL) < 128L && racer == 0) {
                graphics.fillRect(mapOffsets[carIndex << 1] + particleX[sparkX[racer]] - 2,
                        mapOffsets[(carIndex << 1) + 1] + particleY[sparkX[racer]] - 2 + 116, 5, 5);
            } else {
                graphics.fillRect(mapOffsets[carIndex << 1] + particleX[sparkX[racer]] - 1,
                        mapOffsets[(carIndex << 1) + 1] + particleY[sparkX[racer]] - 1 + 116, 3, 3);
            }
            // Every 1500 units of accumulated speed moves a racer one map point. At most one point
            // is advanced per frame, and the remainder carries over.
            sparkY[racer] += laneSpeeds[racer];
            if (sparkY[racer] >= 1500) {
                sparkY[racer] -= 1500;
                sparkX[racer]++;
                if (sparkX[racer] == loopLength) {
                    // a lap is complete: restart the track events
                    sparkX[racer] = 0;
                    // Only the player's lap restarts the track events. Computer laps just wrap
                    // their map index.
                    if (racer == 0) {
                        pauseTimer = 0;
                        cameraX = 0;
                        curveIndex = 0;
                        for (int e = 0; e < GameData.trackEvents[pathX[cameraX]].length; e += 3) {
                            // The shift binds after the addition, so (basePos + offset) is
                            // multiplied by 16.
                            addEvent(GameData.trackEvents[pathX[cameraX]][e],
                                    basePos + GameData.trackEvents[pathX[cameraX]][e + 1] << 4,
                                    GameData.trackEvents[pathX[cameraX]][e + 2]);
                        }
                    }
                }
            }
        }
        if (bonusCount != 0) {
            graphics.setColor(0);
            graphics.fillRect(111, 183, 18, 22);
            graphics.setColor(16777215);
            graphics.fillRect(112, 184, 16, 20);
            // Picks one of six steering frames: 0 to 2 for left, 3 to 5 for right. Larger
            // magnitudes pick the outer frames. Zero steering skips the icon.
            if (bonusCount <= -100) {
                i = 0;
            } else if (bonusCount <= -60) {
                i = 1;
            } else if (bonusCount < 0) {
                i = 2;
            } else if (bonusCount >= 100) {
                i = 5;
            } else if (bonusCount >= 60) {
                i = 4;
            } else if (bonusCount > 0) {
                i = 3;
            }
            graphics.setClip(114, 186, 12, 16);
            // Frames are 12 pixels wide. x = 114 - 12i places frame i inside the 12 by 16 clip at
            // x 114. For example, i = 2 draws the image at x 90. The full clip is restored
            // afterwards.
            graphics.drawImage(timeImage, 82 - i * 12 + 32, 186, 0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * Moves the selection to the next slot with a positive count. From slot 0 or 1 it searches
     * only higher slots. From slot 2 it wraps to 0, then 1. If no candidate has items, the
     * selection is unchanged.
     */
    private void selectNextItem() {
        if (waitCounter < 2) {
            for (int i = waitCounter + 1; i <= 2; i++) {
                if (ammo[i] > 0) {
                    waitCounter = i;
                    return;
                }
            }
            return;
        }
        if (ammo[0] > 0) {
            waitCounter = 0;
            return;
        }
        if (ammo[1] > 0) {
            waitCounter = 1;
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
        if (actorState[0] >= 1 && lastEvent != 2) {
            // After the finish, actorState[0] exceeds bonusPoints, so the counter stops at bonusPoints. Before
            // the first crossing it shows 1.
            if (actorState[0] > bonusPoints) {
                drawText(graphics, String.valueOf(bonusPoints), 31, y + 4, 0);
            } else {
                drawText(graphics, String.valueOf(actorState[0]), 31, y + 4, 0);
            }
        } else {
            drawText(graphics, "1", 31, y + 4, 0);
        }
        drawText(graphics, "OF", 40, y + 4, 16777215);
        if (lastEvent == 2) {
            drawText(graphics, "1", 56, y + 4, 16777215);
        } else {
            drawText(graphics, String.valueOf(bonusPoints), 56, y + 4, 16777215);
        }
        drawText(graphics, String.valueOf(bonusStage), 72, y + 4, 16777215);
        if (ammo[0] + ammo[1] + ammo[2] > 0) {
            // The icon image holds three frames side by side. The 24x24 clip shows one frame, and
            // the image is shifted left a third of its width per frame. Any other waitCounter draws
            // nothing.
            graphics.setClip(32, 166, 24, 24);
            switch (waitCounter) {
                case 0:
                    graphics.drawImage(hudImage, 32, 166, 0);
                    break;
                case 1:
                    graphics.drawImage(hudImage, 32 - hudImage.getWidth() / 3, 166, 0);
                    break;
                case 2:
                    graphics.drawImage(hudImage, 32 - (hudImage.getWidth() / 3 << 1), 166, 0);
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
        bonusStage = 1;
        // No timed lap always ranks last.
        if (deadline == 0L) {
            bonusStage = 8;
            musicState = 0;
            cursorOffset = 8;
            return;
        }
        // Each of the track's first seven par times that the best lap fails to beat costs one
        // place, giving places 1 to 8. Par times are stored eight per track.
        for (int i = 0; i < 7; i++) {
            if (deadline > GameData.parTimes[i + (carIndex << 3)]) {
                bonusStage++;
            }
        }
        musicState = 1;
        cursorOffset = bonusStage;
    }

    // Formats milliseconds as m:ss:hh, dropping hundredths past ten minutes
    private static String formatTime(long millis) {
        long centis = millis / 10L;
        // For example, 75230 ms gives 7523 centiseconds, 1 minute, 15 seconds and 23 hundredths,
        // which formats as "1:15:23".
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
        // Above 60000 centiseconds (ten minutes) the hundredths are dropped. Exactly ten minutes
        // still shows them.
        if (centis > 60000L) {
            return minutes + secondsText;
        }
        return minutes + secondsText + hundredthsText;
    }

    // Builds the ramp height profile and the curve offsets of the road rows
    private void updateRamp() {
        int size = jumpCount;
        int lastDistance = -999;
        int edgeAngle = -1;
        if (jumpCount > 0) {
            for (int row = 0; row < 110; row++) {
                heightTable[row] = 0;
            }
            int step = laneSpeeds[0] >> 6;
            // Speed is scaled down by 64, but a moving car always advances the ramp by at least 1.
            // A stopped car does not advance it.
            if (step == 0 && laneSpeeds[0] > 0) {
                step = 1;
            }
            cameraX4 = 0;
            this.minX2 -= step;
            if (this.minX2 < 0) {
                this.minX2 += 360;
            }
            endY -= step;
            // The ramp ends once it has scrolled 270 past zero. This frame still builds the
            // profile with the old size.
            if (endY < -270) {
                jumpCount = 0;
            }
            maxY2 = endY;
            int angle = this.minX2;
            int row = 230;
            while (row < 470) {
                // Several screen rows map to one road distance, so only the first row of each
                // distance is computed.
                if (curveData[row] != lastDistance) {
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
                    int slot = curveData[row] + cameraX4;
                    // The slot wraps at 510. Only the first 110 slots are kept as heights.
                    if (slot >= 510) {
                        slot -= 510;
                    }
                    if (slot < 110) {
                        // Rows outside 0..330 of the ramp's span stay flat.
                        if (maxY2 <= 330 && maxY2 >= 0) {
                            // This equals -100 * (sine + 256) / size, so it is 0 where the table
                            // holds -256. A larger jumpCount gives a shallower ramp. Three slots
                            // are set because neighbouring road rows share a distance. This means
                            // heightTable needs at least 112 entries.
                            heightTable[slot] = -dyTable[tableAngle] * 100 / size - 25600 / size;
                            heightTable[slot + 1] = -dyTable[tableAngle] * 100 / size - 25600 / size;
                            heightTable[slot + 2] = -dyTable[tableAngle] * 100 / size - 25600 / size;
                            if (slot == 3) {
                                edgeAngle = angle;
                            }
                        } else {
                            heightTable[slot] = 0;
                            heightTable[slot + 1] = 0;
                            heightTable[slot + 2] = 0;
                        }
                    }
                    lastDistance = curveData[row];
                }
                row++;
                angle++;
                maxY2++;
            }
            // Slots 0 to 2 are filled from the angle recorded at slot 3, stepping back 5 degrees
            // each, so the nearest rows continue the slope.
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
                    heightTable[slot] = -dyTable[tableAngle] * 100 / size - 25600 / size;
                }
            }
        }
        markerRow = 132;
        horizonRow = 0;
        // With a ramp, the horizon is the highest screen row of the road, meaning the smallest
        // baseY + height + row, and horizonRow is that row's index.
        if (jumpCount > 0) {
            markerRow = 1000;
            for (int row = 0; row < 110; row++) {
                if (baseY + heightTable[row] + row < markerRow) {
                    markerRow = baseY + heightTable[row] + row;
                    horizonRow = row;
                }
            }
        }
        // A quarter turn is traced in 90 one-degree steps. Each step writes two adjacent entries
        // so rows skipped by rounding still get an offset. baseOffset must reach curveLimit -
        // dy + 1.
        for (int step = 0; step < 90; step++) {
            int dx = dyTable[step] * blinkTimer / 256;
            int dy = cosTable[step] * curveLimit / 256;
            baseOffset[curveLimit - dy] = dx - blinkTimer;
            baseOffset[curveLimit - dy + 1] = dx - blinkTimer;
        }
    }

    // Reads the track's event list and spawns the objects of each new segment
    private void advanceTrack() {
        int speed = laneSpeeds[0];
        basePos = (actorX[0] >> 4) + 300;
        // Slope events are taken one segment early. Values of 200 and up are ramps and leave the
        // slope unchanged.
        if (curveIndex < pathY.length && pathY[curveIndex] == sparkX[0] + 1) {
            if (pathY[curveIndex + 1] < 200) {
                bonusCount = -pathY[curveIndex + 1];
            }
            curveIndex += 2;
        }
        if (pathY[pauseTimer] == sparkX[0]) {
            // The marker sound plays on every other event pair only. offTrack silences just
            // the next one.
            if ((pauseTimer >> 1 & 1) == 0) {
                if (offTrack == 0) {
                    spawnSlot(1, 75);
                }
                offTrack = 0;
            }
            if (pathY[pauseTimer + 1] != 0) {
                // A value of 65536 or more carries a scenery colour in its low 12 bits. Being at
                // least 200, it then also starts a ramp with the full value as its size.
                if (pathY[pauseTimer + 1] >= 65536) {
                    maxX = pathY[pauseTimer + 1] & 0xfff;
                }
                // Values from 200 up start a ramp, smaller ones a curve
                if (pathY[pauseTimer + 1] >= 200) {
                    endY = 280;
                    minX2 = 290;
                    jumpCount = pathY[pauseTimer + 1];
                } else {
                    curveActive = 1;
                    blinkTimer = pathY[pauseTimer + 1];
                    curveLimit = 0;
                    curvePos = 0;
                    bonusTimer = 100;
                    bridgeEnd = 270;
                }
            } else {
                // A zero value ends the current curve.
                curveActive = 0;
            }
            pauseTimer += 2;
            if (pauseTimer >= pathY.length) {
                bonusTimer = 100;
                bridgeEnd = 270;
            }
        }
        curvePos += speed;
        for (int column = 0; column < 16; column++) {
            stripeOffsets[column] += speed;
            // The remainder is kept past the segment end. Only column 0 counts segments and spawns
            // objects.
            if (stripeOffsets[column] >> 4 >= fadeStep) {
                stripeOffsets[column] -= fadeStep << 4;
                if (column == 0) {
                    cameraX++;
                    if (cameraX < pathX.length && pathX[cameraX] != 0) {
                        for (int k = 0; k < GameData.objectPatterns[pathX[cameraX]].length; k += 3) {
                            // The pattern offset is added to basePos before the shift, so
                            // (basePos + offset) << 4 turns the sum back into the 1/16 units of
                            // actorX. Pattern entries are read as triples, and pattern 0 spawns
                            // nothing.
                            addEvent(GameData.objectPatterns[pathX[cameraX]][k], basePos + GameData.objectPatterns[pathX[cameraX]][k + 1] << 4, GameData.objectPatterns[pathX[cameraX]][k + 2]);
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
            if (bulletX[actor] != -1) {
                switch (bulletX[actor]) {
                    case 0:
                        if (actor < 8) {
                            actorX[actor] += laneSpeeds[actor];
                        }
                        effectFrame[actor] = 20;
                        break;
                    case 1:
                        {
                            int[] lapLengths = {345000, 455700, 416500, 384000, 451000, 367000, 361700, 521500, 463500};
                            effectFrame[actor] = actorX[actor] - actorX[0] >> 4;
                            if (actorX[0] - actorX[actor] >= lapLengths[carIndex]) {
                                // Subtraction binds tighter than >>, so this is (2000 - excess) >>
                                // 4. A player more than a lap ahead sees this car placed relative
                                // to the lapped distance.
                                effectFrame[actor] = 2000 - (actorX[0] - actorX[actor] - lapLengths[carIndex]) >> 4;
                            }
                            if (actorX[actor] - actorX[0] >= lapLengths[carIndex]) {
                                // A car one or two laps ahead is drawn where it is on the track,
                                // not by its raw lead. For example, on track 0 (lap 345000), a
                                // lead of 350000 gives (5000 >> 4) = 312.
                                effectFrame[actor] = actorX[actor] - actorX[0] - lapLengths[carIndex] >> 4;
                            }
                            if (actorX[actor] - actorX[0] >= lapLengths[carIndex] << 1) {
                                effectFrame[actor] = actorX[actor] - actorX[0] - (lapLengths[carIndex] << 1) >> 4;
                            }
                            int row = effectFrame[actor];
                            if (row < 0) {
                                row = 0;
                            } else if (row > 300) {
                                row = 300;
                            }
                            int depth = curveData[469 - row];
                            int screenX = 175 + depth * actorY[actor] / 100 + (actorY[actor] >> 5);
                            bulletY[actor] = screenX + curveOffsets[depth] + cameraX2;
                            // Distant cars lean against the curve
                            if (effectFrame[actor] >= 50 && curveLimit > 0) {
                                if (this.blinkTimer < 0) {
                                    if (actorY[actor] < 250) {
                                        actorY[actor] += 10;
                                    }
                                } else if (this.blinkTimer > 0 && actorY[actor] > -250) {
                                    actorY[actor] -= 10;
                                }
                            }
                            // A car hits the player when it is 1 to 49 ahead, within 26 px of the
                            // player's x (88 + selectedItem), and the player is not stunned.
                            if (effectFrame[actor] > 0 && effectFrame[actor] < 50 && crashTimer == 0 && bulletY[actor] - (88 + selectedItem) < 26
                                    && bulletY[actor] - (88 + selectedItem) > -26) {
                                // Within 20, the car sidesteps by 60 lane units instead of slowing
                                // the player.
                                if (effectFrame[actor] < 20) {
                                    if (actorY[actor] < 0) {
                                        actorY[actor] += 60;
                                    } else {
                                        actorY[actor] -= 60;
                                    }
                                } else if (laneSpeeds[0] > 0) {
                                    if (laneSpeeds[0] > laneSpeeds[actor] && actor < 8) {
                                        // The player is held 16 below the car's speed. There is a
                                        // 1 in 16 chance to start a wobble.
                                        laneSpeeds[0] = laneSpeeds[actor] - 16;
                                    }
                                    brakeFlag = 0;
                                    phase2 = 0;
                                    if ((random.nextInt() & 0xf) == 0 && finishFlag == 0) {
                                        finishFlag = 1;
                                    }
                                }
                                // Side hit: push the player away from the car
                                if ((columnOffsets[actor] - (88 + selectedItem) >= 26 || columnOffsets[actor] - (88 + selectedItem) <= -26) && effectFrame[actor] >= 20) {
                                    brakeFlag = 0;
                                    phase2 = 0;
                                    int push = columnOffsets[0] - bulletY[0];
                                    if (push < 0) {
                                        push = -push;
                                    }
                                    if (bulletY[actor] - (88 + selectedItem) >= 0) {
                                        bulletY[0] -= push + 40;
                                        playerX2 = -4;
                                    } else {
                                        bulletY[0] += push + 40;
                                        playerX2 = 4;
                                    }
                                }
                            }
                            int step;
                            if (actor < 8) {
                                actorX[actor] += laneSpeeds[actor];
                                // Acceleration shrinks near top speed. For example, speed 300
                                // gives (450 - 300) / 30 = 5, and the step is never below 1.
                                step = (450 - laneSpeeds[actor]) / 30;
                            } else {
                                step = 15;
                            }
                            if (step == 0) {
                                step = 1;
                            }
                            int turn = this.blinkTimer;
                            if (boost == 0) {
                                turn = this.blinkTimer << 1;
                            }
                            if (turn < 0) {
                                turn = -turn;
                            }
                            if (effectFrame[7] > 200) {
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
                            if (crashTimer == 0 && actor < 8) {
                                if (laneSpeeds[actor] < targetSpeed) {
                                    laneSpeeds[actor] += step;
                                } else if (laneSpeeds[actor] > targetSpeed) {
                                    laneSpeeds[actor] -= step;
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
                            int previousDistance = effectFrame[actor];
                            effectFrame[actor] = actorX[actor] - actorX[0] >> 4;
                            // Type 24 is the finish line
                            if (bulletX[actor] == 24 && effectFrame[actor] < 20 && previousDistance >= 20) {
                                actorState[0]++;
                                // The first crossing starts the race and records no lap time.
                                // deadline == 0 means no lap has been timed yet.
                                if (actorState[0] > 1) {
                                    if (recordTime - lastTime < deadline || deadline == 0L) {
                                        deadline = recordTime - lastTime;
                                    }
                                    lastTime = recordTime;
                                }
                                // The race ends after bonusPoints + 1 crossings, or after two in mode
                                // 2. It never ends here in mode 1 with confirmCursor 1.
                                if ((lastEvent != 1 || confirmCursor != 1) && (actorState[0] == bonusPoints + 1 || actorState[0] == 2 && lastEvent == 2)) {
                                    computeTargetTimes();
                                    // The finish is reached 5000 ms after this crossing.
                                    lastLapTime = recordTime + 5000L;
                                    if ((lastEvent != 1 || confirmCursor != 0) && lastEvent != 3) {
                                        if (lastEvent == 2) {
                                            bonus[0] = GameData.placePoints[bonusStage - 1] * 100;
                                            bestScores[carIndex] += bonus[0];
                                        } else {
                                            cursorIndex = 0;
                                            hitFlags[0] += GameData.placePoints[bonusStage - 1];
                                            int rivalPlace = 0;
                                            // The rivals take the remaining places in order,
                                            // skipping the player's place. With place 3, drivers 1
                                            // to 7 score placePoints 0, 1, 3, 4, 5, 6 and 7.
                                            // placePoints needs eight entries.
                                            for (int driver = 1; driver < 8; driver++) {
                                                if (rivalPlace == bonusStage - 1) {
                                                    rivalPlace++;
                                                }
                                                hitFlags[driver] += GameData.placePoints[rivalPlace];
                                                rivalPlace++;
                                            }
                                            for (int driver = 0; driver < 8; driver++) {
                                                laneOrder[driver] = driver;
                                            }
                                            // Bubble sort of standings by points, highest first.
                                            // The strict < keeps the lower driver index ahead on a
                                            // tie.
                                            for (actor = 0; actor < 8; actor++) {
                                                for (int k = 0; k < 7; k++) {
                                                    if (hitFlags[laneOrder[k]] < hitFlags[laneOrder[k + 1]]) {
                                                        int swap = laneOrder[k];
                                                        laneOrder[k] = laneOrder[k + 1];
                                                        laneOrder[k + 1] = swap;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // An object the player has passed frees its slot.
                            if (effectFrame[actor] < 0) {
                                bulletX[actor] = -1;
                            }
                            break;
                        }
                    case 7:
                    case 8:
                    case 12:
                    case 30:
                    case 31:
                    case 35:
                        effectFrame[actor] = actorX[actor] - actorX[0] >> 4;
                        if (effectFrame[actor] < 0) {
                            bulletX[actor] = -1;
                        }
                        break;
                    default:
                        break;
                }
            }
            effectY[actor] = actorX[actor];
            drawOrder[actor] = actor;
        }
        // The player's key is raised by speed + 100. With farthest-first order, anything less than
        // that far ahead of the player is drawn after the player and covers it.
        effectY[0] += laneSpeeds[0] + 100;
        // Farthest first
        for (int i = 0; i < 30; i++) {
            for (int k = 0; k < 29; k++) {
                if (effectY[drawOrder[k]] <= effectY[drawOrder[k + 1]]) {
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
        int spacing = 238 * ((seedCounter & 3) + 1);
        long lapTime = this.deadline;
        // Without a timed lap, parTimes[0] is used whatever the track.
        if (lapTime == 0L) {
            lapTime = GameData.parTimes[0];
        }
        for (int slot = 0; slot < 9; slot++) {
            // The player's place gets the lap time itself, and each slot further back is one gap
            // slower. For example, at place 3 with lap 60000 and gap 238, slot 0 is 59524 and slot
            // 8 is 61428.
            int offset = slot - (bonusStage - 1);
            itemCounts[slot] = (int) lapTime + offset * spacing;
        }
    }

    // Inserts a time into the current track's record table, shifting slower entries down
    private void insertRecord(String name, int time) {
        int base = carIndex << 3;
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
        int base = carIndex << 3;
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
     * Draws the track from the top row down, then advances markers, curve, bonus and edge state
     * for the next call. Every x gets +32 and every y gets +116.
     */
    private void drawTrack(Graphics graphics) {
        int band = bandColors[0];
        int[] bandSet = new int[210];
        int[] alphaSet = new int[210];
        stripeIndex = heightTable[0];
        int markerHits = 0;
        for (int k = 0; k < 16; k++) {
            // curveData maps a column position to a screen row, and the bands alternate between
            // two colors. Its values must stay below 210, the size of bandSet.
            bandSet[curveData[stripeOffsets[k] >> 4]] = bandColors[k & 1];
            alphaSet[curveData[stripeOffsets[k] >> 4]] = bandAlphas[k & 1];
        }
        int row;
        // Rows stop at 110 or once the projected y reaches 208, whichever comes first.
        for (row = 0; row < 110 && (baseY + row) + stripeIndex < 208; row++) {
            if ((baseY + row) + heightTable[row] == markerRow) {
                // Only the first row that meets markerRow fills the block below it; later hits are
                // only counted.
                if (markerHits == 0) {
                    graphics.setColor(3355443);
                    graphics.fillRect(0, markerRow + 116, screenWidth, 120);
                }
                markerHits++;
            }
            if (bandSet[row] != 0) {
                band = bandSet[row];
            }
            objectTop[row] = stripeIndex;
            int done = 0;
            int slopeL = 0;
            int accL = 0;
            int slopeR = 0;
            int accR = 0;
            // Edge slopes are in 8.8 fixed point: the x change to the next row, shifted left 8,
            // divided by the vertical gap. The zero-gap guard avoids a division by zero; the
            // slopes then stay 0. Row + 1 is read, so heightMap and curveOffsets need at least 111
            // entries.
            if (stripeIndex - heightTable[row] != 0) {
                slopeL = (heightMap[0][row] + curveOffsets[row]
                        - (heightMap[0][row + 1] + curveOffsets[row + 1])
                        << 8)
                        / (stripeIndex - heightTable[row]);
                slopeR = (heightMap[3][row] + curveOffsets[row]
                        - (heightMap[3][row + 1] + curveOffsets[row + 1])
                        << 8)
                        / (stripeIndex - heightTable[row]);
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
                // Steps stripeIndex one pixel at a time toward this row's height, redrawing the edge
                // sprites at each step, so a vertical gap between two rows is filled rather than
                // left open. The loop ends only when stripeIndex equals heightTable[row].
                while (done == 0) {
                    int xl = heightMap[0][row] + curveOffsets[row] + cameraX2 + (accL >> 8);
                    int xr = heightMap[3][row] + curveOffsets[row] + cameraX2 + (accR >> 8);
                    if (band == 255) {
                        if (xr < 240) {
                            if ((drawFlags[row] & 2) == 2) {
                                int sx = heightMap[2][row] + curveOffsets[row] + cameraX2 + (accL >> 8);
                                graphics.drawImage(
                                        enemyImages[enemyBase + 0],
                                        sx + 32,
                                        91 - (104 - baseY + row + stripeIndex) + 116,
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
                                            xr + 230 + 32,
                                            baseY + row + stripeIndex + 116,
                                            0);
                                }

                                graphics.drawImage(
                                        bulletImages[sideSpriteA],
                                        xr + 32,
                                        baseY + row + stripeIndex + 116,
                                        0);
                            } else {
                                if (xr + 240 < 240) {
                                    graphics.drawImage(
                                            explosionImages[explosionBase + 0],
                                            xr + 230 + 32,
                                            baseY + row + stripeIndex + 116,
                                            0);
                                }

                                graphics.drawImage(
                                        explosionImages[explosionBase + 0],
                                        xr + 32,
                                        baseY + row + stripeIndex + 116,
                                        0);
                            }
                        }

                        if (xl >= -32) {
                            if ((drawFlags[row] & 1) == 1) {
                                int sx = heightMap[1][row] + curveOffsets[row] + cameraX2 + (accL >> 8);
                                graphics.drawImage(
                                        enemyImages[enemyBase + 0],
                                        sx - 176 + 32,
                                        90 - (104 - baseY + row + stripeIndex) + 116,
                                        0);
                            }
                            if (bonusTimer > 0 && bonusCount < 0 && row < curveData[bonusTimer]
                                    && row > curveData[bridgeEnd]) {
                                if (xl - screenWidth > -32) {
                                    graphics.drawImage(
                                            bulletImages[sideSpriteD],
                                            xl - 340 + 32,
                                            baseY + row + stripeIndex + 116,
                                            0);
                                }

                                graphics.drawImage(
                                        bulletImages[sideSpriteD],
                                        xl - 176 + 32,
                                        baseY + row + stripeIndex + 116,
                                        0);
                            } else {
                                if (xl - screenWidth > -32) {
                                    graphics.drawImage(
                                            explosionImages[2],
                                            xl - 340 + 32,
                                            baseY + row + stripeIndex + 116,
                                            0);
                                }

                                graphics.drawImage(
                                        explosionImages[2],
                                        xl - 176 + 32,
                                        baseY + row + stripeIndex + 116,
                                        0);
                            }
                        }
                    } else {
                        if (xl >= -32) {
                            if ((drawFlags[row] & 1) == 1) {
                                int sx = heightMap[1][row] + curveOffsets[row] + cameraX2 + (accL >> 8);
                                graphics.drawImage(
                                        enemyImages[enemyBase + 1],
                                        sx - 176 + 32,
                                        91 - (104 - baseY + row + stripeIndex) + 116,
                                        0);
                            }
                            if (bonusTimer > 0 && bonusCount < 0 && row < curveData[bonusTimer]
                                    && row > curveData[bridgeEnd]) {
                                if (xl - screenWidth > -32) {
                                    graphics.drawImage(
                                            bulletImages[sideSpriteB],
                                            xl - 340 + 32,
                                            baseY + row + stripeIndex + 116,
                                            0);
                                }

                                graphics.drawImage(
                                        bulletImages[sideSpriteB],
                                        xl - 176 + 32,
                                        baseY + row + stripeIndex + 116,
                                        0);
                            } else {
                                if (xl - screenWidth > -32) {
                                    graphics.drawImage(
                                            explosionImages[3],
                                            xl - 340 + 32,
                                            baseY + row + stripeIndex + 116,
                                            0);
                                }

                                graphics.drawImage(
                                        explosionImages[3],
                                        xl - 176 + 32,
                                        baseY + row + stripeIndex + 116,
                                        0);
                            }
                        }
                        if (xr < 240) {
                            if ((drawFlags[row] & 2) == 2) {
                                int sx = heightMap[2][row] + curveOffsets[row] + cameraX2 + (accL >> 8);
                                graphics.drawImage(
                                        enemyImages[enemyBase + 1], sx + 32, 91 - (104 - baseY + row + stripeIndex) + 116, 0);
                            }
                            if (bonusTimer > 0 && bonusCount > 0 && row < curveData[bonusTimer]
                                    && row > curveData[bridgeEnd]) {
                                if (xr + screenWidth < screenWidth) {
                                    graphics.drawImage(
                                            bulletImages[sideSpriteC],
                                            xr + 160 + 32,
                                            baseY + row + stripeIndex + 116,
                                            0);
                                }

                                graphics.drawImage(
                                        bulletImages[sideSpriteC],
                                        xr + 32,
                                        baseY + row + stripeIndex + 116,
                                        0);
                            } else {
                                if (xr + screenWidth < screenWidth) {
                                    graphics.drawImage(
                                            explosionImages[explosionBase + 1],
                                            xr + 160 + 32,
                                            baseY + row + stripeIndex + 116,
                                            0);
                                }

                                graphics.drawImage(
                                        explosionImages[explosionBase + 1],
                                        xr + 32,
                                        baseY + row + stripeIndex + 116,
                                        0);
                            }
                        }
                    }
                    if (stripeIndex - heightTable[row] == 0) {
                        done = 1;
                    } else {
                        if (stripeIndex < heightTable[row]) {
                            stripeIndex++;
                        } else if (stripeIndex > heightTable[row]) {
                            stripeIndex--;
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
            stripeIndex = heightTable[row];
            if (pageIndex == 0) {
                graphics.setColor(0);
            } else {
                graphics.setColor(6316144);
            }
            for (int side = 0; side < 4; side++) {
                if (row > 1 && row == curveData[cornerX[side] >> 4]) {
                    int span = (row >> 2) + 1;
                    // span grows with row (row 48 gives 13) and is capped at 106. curveOffsets and
                    // heightTable are read at row + span, so they must extend past 110.
                    if (span > 106) {
                        span = 106;
                    }
                    int startX = 175 + row * cornerY[side] / 100;
                    int endX = 175 + (row + span) * cornerY[side] / 100;
                    // Draws about row/16 + 1 lines, one pixel apart, because k - (k >> 1) is k / 2
                    // for even k. At row 48, k runs 0, 2, 4, 6, giving offsets 0 to 3.
                    for (int k = 0; k < (row >> 3) + 1; k += 2) {
                        graphics.drawLine(
                                startX + (curveOffsets[row] + cameraX2 + (accL >> 8)) + k - (k >> 1) + 32,
                                baseY + row + stripeIndex + 116,
                                endX + (curveOffsets[row + span] + cameraX2 + (accL >> 8)) + k - (k >> 1) + 32,
                                baseY + row + span + heightTable[row + span] + 116);
                    }
                }
            }
        }
        // Rows below the cut-off lose their flags too, so no stale flag draws on a later frame.
        for (; row < 110; row++) {
            drawFlags[row] = 0;
        }
        for (int p = 0; p < 4; p++) {
            cornerX[p] = cornerX[p] + laneSpeeds[0];
            // Past column 460 (cornerX 7360) a marker restarts at 4480, column 280, with a new
            // lateral offset in -256..255.
            if (cornerX[p] >> 4 >= 460) {
                cornerX[p] = 4480;
                cornerY[p] = -256 + (random.nextInt() & 0x1ff);
            }
        }

        int acc = 0;
        for (int c = 0; c < 110; c++) {
            // The offset drifts by -bulletY[0] per row, in hundredths. With angle 50, row 10 is
            // shifted by -5.
            curveOffsets[c] = baseOffset[c] + acc / 100;
            acc -= bulletY[0];
        }
        int step = laneSpeeds[0] >> 4;
        // Any positive speed moves at least one column, so speeds under 16 do not stall.
        if (laneSpeeds[0] > 0 && step == 0) {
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
                blinkTimer -= laneSpeeds[0] >> 4;
                if (blinkTimer < 0) {
                    blinkTimer = 0;
                }
            } else {
                if (blinkTimer < 0) {
                    blinkTimer += laneSpeeds[0] >> 4;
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
            int moveStep = laneSpeeds[0] >> 4;
            if (moveStep == 0 && laneSpeeds[0] > 0) {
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
            if (bulletX[i] == -1) {
                bulletX[i] = type;
                actorX[i] = x;
                actorY[i] = y;
                return;
            }
        }
    }


	private void drawTrackObjects(Graphics graphics, int pass) {
		boolean hitFinished = false;
		for (int order = 0; order < 30; order++) {
			int slot = drawOrder[order];
			if (bulletX[slot] != -1) {
				int depth = effectFrame[slot];
				int row = -1;
				if (slot < 5) {
					if (depth >= 20 && depth < 300) {
						// Only depths 20..299 get a row, so the index 469 - depth stays in
						// 170..449. For example, depth 20 reads curveData[449] and depth 299
						// reads curveData[170].
						row = curveData[469 - depth];
					}
				} else if (depth >= 20 && depth < 300) {
					row = curveData[469 - depth];
				}
				if (row != -1) {
					int rowHeight = objectTop[row];
					switch (bulletX[slot]) {
						case 0:
							{
								// the player's vehicle
								int bikeY = baseY + 4 - (laneSpeeds[0] >> 5);
								// scrollX moves one unit per frame toward tilt, so the drawn
								// lean eases in instead of snapping.
								if (scrollX > playerX2) {
									scrollX--;
								} else if (scrollX < playerX2) {
									scrollX++;
								}
								graphics.setColor(2105376);
								// Most draws subtract -32 from x and -116 from y, which adds 32
								// and 116. Positions are worked out unshifted and only shifted at
								// the draw call.
								graphics.fillArc(75 - scrollX + playerX2 + 32, bikeY + 17 + heightTable[80] + 40 + 116, 36, 16, 0, 360);
								int[] frameIds = {14, 13, 12, 11, 10, 9, 8, 16, 0, 15, 1, 2, 3, 4, 5, 6, 7, 0, 0, 0, 20, 21,
										22, 23, 24};
								int[] frameX = {46, 48, 51, 56, 62, 67, 73, 78, 80, 82, 82, 84, 86, 88, 88, 88, 88, 0, 0,
										0, 78, 78, 78, 78, 78, 80, 80, 78, 78, 78, 80, 80};
								int[] leanSeq = {1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 2, 2, 1, 1};
								int[] brakeSeq = {1, 1, 1, 1, 2, 2, 2, 2, 1, 1};
								int[] idleSeq = {25, 25, 25, 25, 25, 26, 26, 26, 26, 26, 26, 26, 26, 26, 25, 25};
								int[] bonusSeq = {27, 27, 27, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 27, 27};
								int[] altIdleSeq = {25, 25, 26, 26, 30, 30, 31, 31, 30, 30, 31, 31, 30, 30, 26, 26, 25, 25};
								// pose = (tilt + 16) >> 1, so tilt -16 gives 0, tilt 0 gives 8 and
								// tilt 16 gives 16. pose indexes the 25-entry frameIds, which
								// limits tilt to -16..33.
								int pose = playerX2 + 16 >> 1;
								// While the bonus runs (lastLapTime positive, bossHp below 18,
								// bonusStage under 2), bonusPending adds 50 once, capped at 1000.
								// The early return skips every object after the player in
								// drawOrder for this frame, and leaves errorCode unchanged.
								if (lastLapTime > 0L && bossHp < bonusSeq.length && bonusStage < 2) {
									if (bonusPending) {
										energy += 50;
										bonusPending = false;
										if (energy > 1000) {
											energy = 1000;
										}
									}
									graphics.setColor(16385565);
									graphics.drawString("\u606d\u559c\u4f60\u83b7\u5f97\u5956\u91d1\uff01", screenWidth / 2,
											screenHeight / 2 - 10, Graphics.HCENTER | Graphics.TOP);
									graphics.drawImage(buttonImages[bonusSeq[bossHp]], frameX[bonusSeq[bossHp]] - scrollX + 32,
											bikeY + 72 + heightTable[80] + scrollY - buttonImages[bonusSeq[bossHp]].getHeight() - 33 + 116, 0);
									graphics.drawImage(buttonImages[29], frameX[idleSeq[carFrame]] - scrollX + 32,
											bikeY + 72 + heightTable[80] + scrollY - buttonImages[29].getHeight() + 116, 0);
									bossHp++;
									return;
								}
								// Lean and brake steps are cleared so they don't resume after the
								// crash. bgSpeed follows bgOffset only while speed is
								// positive, so the two pieces stop spreading once the vehicle has
								// stopped.
								if (bgOffset > 0) {
									brakeFlag = 0;
									phase2 = 0;
									if (laneSpeeds[0] > 0) {
										bgSpeed = bgOffset;
									}
									// The pieces fly toward the side opposite bulletY[0]'s sign.
									// Frame 19 moves half as far sideways and also rises by
									// bgSpeed.
									if (bulletY[0] > 0) {
										graphics.drawImage(buttonImages[18], 50 - bgSpeed + 32,
												bikeY + 72 + heightTable[80] + scrollY - buttonImages[18].getHeight() + 116, 0);
										graphics.drawImage(buttonImages[19], 100 - (bgSpeed >> 1) + 32,
												bikeY - bgSpeed + 52 + heightTable[80] + scrollY - buttonImages[19].getHeight() + 116, 0);
									} else {
										graphics.drawImage(buttonImages[18], 50 + bgSpeed + 32,
												bikeY + 72 + heightTable[80] + scrollY - buttonImages[18].getHeight() + 116, 0);
										graphics.drawImage(buttonImages[19], 100 + (bgSpeed >> 1) + 32,
												bikeY - bgSpeed + 52 + heightTable[80] + scrollY - buttonImages[19].getHeight() + 116, 0);
									}
									if (fired[0]) {
										fired[0] = false;
									}
									if (fired[2]) {
										fired[2] = false;
										tileIndex = 0;
									}
									// Speed falls by 10 per frame and is floored at 0. For
									// example, 95 reaches 5 after nine frames and 0 on the tenth.
									if (laneSpeeds[0] > 0) {
										laneSpeeds[0] -= 10;
									}
									if (laneSpeeds[0] < 0) {
										laneSpeeds[0] = 0;
									}
									bgOffset++;
									// The crash ends when the timer reaches 30. Speed is then
									// forced to 0 and bulletY[0] is clamped to -200..200.
									if (bgOffset == 30) {
										bgOffset = 0;
										laneSpeeds[0] = 0;
										if (bulletY[0] < -200) {
											bulletY[0] = -200;
										}
										if (bulletY[0] > 200) {
											bulletY[0] = 200;
										}
									}
									break;
								}
								// Only the upright poses (frameIds value 0) have extra animations.
								// Their priority is stopped, lean, brake, alternate idle, idle,
								// then the plain frame.
								if (frameIds[pose] == 0) {
									if (laneSpeeds[0] == 0) {
										graphics.drawImage(buttonImages[17], 80 - scrollX + 32,
												bikeY + 72 + heightTable[80] + scrollY - buttonImages[17].getHeight() + 116, 0);
									} else if (brakeFlag > 0) {
										// leanSeq values 1..3 select frames 20..22. brakeFlag wraps
										// to 0 after 18 steps, which ends the lean until it is set
										// nonzero again.
										pauseFlag = leanSeq[brakeFlag];
										graphics.drawImage(buttonImages[19 + pauseFlag], frameX[19 + pauseFlag] - scrollX + 32,
												bikeY + 72 + heightTable[80] + scrollY - buttonImages[19 + pauseFlag].getHeight() + 116, 0);
										brakeFlag++;
										if (brakeFlag >= leanSeq.length) {
											brakeFlag = 0;
										}
									} else if (phase2 > 0) {
										// brakeSeq values 1..2 select frames 23..24. The animation
										// ends after 10 steps.
										poseIndexB = brakeSeq[phase2];
										graphics.drawImage(buttonImages[22 + poseIndexB], frameX[22 + poseIndexB] - scrollX + 32,
												bikeY + 72 + heightTable[80] + scrollY - buttonImages[22 + poseIndexB].getHeight() + 116, 0);
										phase2++;
										if (phase2 >= brakeSeq.length) {
											phase2 = 0;
										}
									} else if (playerX2 == 0 && finishFlag > 0) {
										graphics.drawImage(buttonImages[altIdleSeq[finishFlag]], frameX[altIdleSeq[finishFlag]] - scrollX + 32,
												bikeY + 72 + heightTable[80] + scrollY - buttonImages[altIdleSeq[finishFlag]].getHeight() - 33 + 116, 0);
										graphics.drawImage(buttonImages[29], frameX[altIdleSeq[finishFlag]] - scrollX + 32,
												bikeY + 72 + heightTable[80] + scrollY - buttonImages[29].getHeight() + 116, 0);
										finishFlag++;
										finishFlag &= 0xf;
									} else if (playerX2 == 0 && carFrame > 0) {
										graphics.drawImage(buttonImages[idleSeq[carFrame]], frameX[idleSeq[carFrame]] - scrollX + 32,
												bikeY + 72 + heightTable[80] + scrollY - buttonImages[idleSeq[carFrame]].getHeight() - 33 + 116, 0);
										graphics.drawImage(buttonImages[29], frameX[idleSeq[carFrame]] - scrollX + 32,
												bikeY + 72 + heightTable[80] + scrollY - buttonImages[29].getHeight() + 116, 0);
										carFrame++;
										// Masking with 0xf wraps 16 to 0, which ends the
										// animation. idleSeq's 16 entries match the mask exactly.
										carFrame &= 0xf;
									} else {
										graphics.drawImage(buttonImages[frameIds[pose]], frameX[pose] - scrollX + 32,
												bikeY + 72 + heightTable[80] + scrollY - buttonImages[frameIds[pose]].getHeight() + 116, 0);
									}
								} else {
									graphics.drawImage(buttonImages[frameIds[pose]], frameX[pose] - scrollX + 32,
											bikeY + 72 + heightTable[80] + scrollY - buttonImages[frameIds[pose]].getHeight() + 116, 0);
								}
								// errorCode is set from the upright pose's frame even when a
								// lean, brake or idle frame was drawn. Type-1 objects later in
								// drawOrder read this frame's value in their hit test; those
								// earlier read the previous frame's value.
								errorCode = bikeY + 72 + heightTable[80] + scrollY - buttonImages[frameIds[pose]].getHeight();
								int[] sparkSeq = {0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1, 0, 0, 0};
								// The spark plays only while tilt is 0. flashFrame doesn't
								// advance otherwise, so the spark pauses rather than ending.
								if (fired[0] && playerX2 == 0) {
									buttonStates[0] = sparkSeq[flashFrame];
									graphics.drawImage(skillImages[buttonStates[0]],
											frameX[pose] - scrollX + (buttonImages[frameIds[pose]].getWidth() - skillImages[buttonStates[0]].getWidth()) / 2 + 32,
											bikeY + 72 + heightTable[80] + scrollY - buttonImages[frameIds[pose]].getHeight() + 18 + 116, 0);
									flashFrame++;
									if (flashFrame >= sparkSeq.length) {
										fired[0] = false;
										flashFrame = 0;
									}
								}
								int[] flashSeq = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7};
								if (fired[2]) {
									buttonStates[2] = flashSeq[tileIndex];
									// Flash frames 0..3 rise 2 px per step, reaching 24 px after
									// 12 steps. Later frames hold that height, drawn 12 px lower,
									// while the full screen flashes.
									if (flashSeq[tileIndex] < 4) {
										graphics.drawImage(bossImages[buttonStates[2]],
												frameX[pose] - scrollX + (buttonImages[frameIds[pose]].getWidth() - bossImages[buttonStates[2]].getWidth()) / 2
												+ 32,
												bikeY + 72 + heightTable[80] + scrollY - buttonImages[frameIds[pose]].getHeight() + 3
												- bossImages[buttonStates[2]].getHeight() - exitFlag + 116, 0);
										exitFlag += 2;
									} else {
										graphics.drawImage(bossImages[buttonStates[2]],
												frameX[pose] - scrollX + (buttonImages[frameIds[pose]].getWidth() - bossImages[buttonStates[2]].getWidth()) / 2
												+ 32,
												bikeY + 72 + heightTable[80] + scrollY - buttonImages[frameIds[pose]].getHeight() + 3
												- bossImages[buttonStates[2]].getHeight() - exitFlag + 12 + 116, 0);
										// screen flashes every other frame
										exitRequested2 = !exitRequested2;
										if (exitRequested2) {
											// The clip is reset to the full screen before the
											// fill. The fill covers objects already drawn this
											// pass; objects later in drawOrder draw over it.
											graphics.setClip(0, 0, screenWidth, screenHeight);
											graphics.setColor(16771023);
											graphics.fillRect(0, 0, screenWidth, screenHeight);
										}
									}
									tileIndex++;
									if (tileIndex >= flashSeq.length) {
										fired[2] = false;
										tileIndex = 0;
										exitFlag = 0;
									}
								}
								// & 0x3f gives 0..63 even for negative ints, so the idle animation
								// starts with a 1-in-64 chance per frame when no idle is running.
								if (carFrame == 0 && finishFlag == 0 && (random.nextInt() & 0x3f) == 0) {
									carFrame = 1;
								}
								// dust particles behind the wheels
								if (scrollY > 0 && laneSpeeds[0] > 10 || laneSpeeds[0] < 80 && scrollY == 0 && laneSpeeds[0] > lastSpeed
										|| offTrack > 0 && laneSpeeds[0] > 10) {
									if (scrollY > 0) {
										graphics.setColor(12615680);
									} else {
										graphics.setColor(10526880);
									}
									for (int n = 0; n < 8; n++) {
										int dustX = random.nextInt() & 0xf;
										int dustY = random.nextInt() & 0xf;
										graphics.fillRect(dustX + frameX[pose] - scrollX + 7 + 32,
												dustY + bikeY + 112 + heightTable[80] + scrollY - buttonImages[frameIds[pose]].getHeight() + 116, 1, 2);
									}
								}
								// This must follow the dust test, which compares the current speed
								// with the previous frame's.
								lastSpeed = laneSpeeds[0];
								// spin takes bits 6..8 of layerOffsets (0..7). Each step brightens
								// the line colour by one grey step.
								int spin = layerOffsets[0] >> 6 & 7;
								graphics.setColor(4210752 + spin * 1052688);
								int absTilt = playerX2;
								if (absTilt < 0) {
									absTilt = -absTilt;
								}
								int angle = playerX2 + 270;
								// tilt + 270 is wrapped once into 0..359 to index dyTable, so
								// tilt must stay within -630..449.
								if (angle >= 360) {
									angle -= 360;
								}
								if (angle < 0) {
									angle += 360;
								}
								graphics.drawLine(93 + (playerX2 >> 1) - scrollX + (dyTable[angle] >> 6) * spin,
										baseY + 14 + heightTable[80] + 42 - spin + (absTilt >> 1) + 116,
										93 + (playerX2 >> 1) - scrollX - (playerX2 >> 2) + (dyTable[angle] >> 6) * spin,
										baseY + 14 + heightTable[80] + 42 - spin + (absTilt >> 1) + 2 + 116);
								layerOffsets[0] += laneSpeeds[0];
								break;
							}
						case 1:
							{
								// The base frame is slot & 3. While curveLimit runs, a negative
								// blinkTimer adds 4 and a positive one adds 8.
								int frame = slot & 3;
								if (curveLimit > 0) {
									if (blinkTimer < 0) {
										frame += 4;
									} else if (blinkTimer > 0) {
										frame += 8;
									}
								}
								int sway = 0;
								int spread = (heightMap[7][row] - heightMap[6][row] + 50) / 16;
								// Road width here is column 7 minus column 6. A width of 110 gives
								// (110 + 50) / 16 = 10. The result is capped at 20, and a negative
								// spread skips the object entirely.
								if (spread > 20) {
									spread = 20;
								} else if (spread < 0) {
									break;
								}
								for (int n = 0; n < 4; n++) {
									// Shift binds looser than minus, so this is (30 - spread) >>
									// 2. At spread 10 the quarters sit 5 px apart sideways and 10
									// px vertically; at the cap of 20 they sit 2 and 0 px apart.
									enemyX[n] = 30 - spread >> 2;
									enemyY[n] = 20 - spread;
								}
								if (frame >= 4) {
									enemyX[0] = 36 - spread >> 3;
									enemyX[1] = 30 - spread >> 1;
									enemyY[1] = (36 - spread >> 1) + (36 - spread >> 2);
									enemyY[0] = 36 - spread >> 1;
									enemyX[3] = 30 - spread >> 4;
									enemyX[2] = 30 - spread >> 1;
									if (frame < 8) {
										sway = row >> 3;
									} else {
										sway = -(row >> 3);
									}
								}
								int pieceY = baseY + row + rowHeight - (20 - enemyY[3]);
								int pieceX = bulletY[slot] + sway;
								// the sprite is drawn in four clipped quarters that spread apart
								graphics.setClip(pieceX + 32, pieceY + 116, 19, 18);
								graphics.drawImage(itemImages[frame], pieceX - 11 - enemyX[3] + 32, pieceY - 18 - enemyY[3] + 116, 0);
								graphics.setClip(pieceX - 11 + 32, pieceY + 116, 11, 18);
								graphics.drawImage(itemImages[frame], pieceX - 11 + enemyX[2] + 32, pieceY - 18 - enemyY[2] + 116, 0);
								graphics.setClip(pieceX + 32, pieceY - 18 + 116, 19, 18);
								graphics.drawImage(itemImages[frame], pieceX - 11 - enemyX[1] + 32, pieceY - 18 + enemyY[1] + 116, 0);
								graphics.setClip(pieceX - 11 + 32, pieceY - 18 + 116, 11, 18);
								graphics.drawImage(itemImages[frame], pieceX - 11 + enemyX[0] + 32, pieceY - 18 + enemyY[0] + 116, 0);
								graphics.setClip(0, 0, screenWidth, screenHeight);
								int[] hitSeq = {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2};
								// The hit sprite needs the effect flag, a zero crashTimer and
								// the player's top in (pieceY - 18, pieceY + 22]. hitFinished lets only
								// one hit animation finish per pass, and later type-1 objects stop
								// showing it.
								if (fired[1] && crashTimer == 0 && errorCode > pieceY - 18 && errorCode - pieceY + 18 <= 40 && !hitFinished) {
									buttonStates[1] = hitSeq[releaseIndex];
									graphics.drawImage(effectImages[buttonStates[1]],
											pieceX - 11 + (36 - effectImages[buttonStates[1]].getWidth()) / 2 + 32, pieceY - 18 + 20 + 116,
											0);
									releaseIndex++;
									if (releaseIndex >= hitSeq.length) {
										fired[1] = false;
										releaseIndex = 0;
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
								// word is slot & 3, except that word 2 on stage 0 shows word 1
								// instead.
								if (word == 2 && carIndex == 0) {
									word = 1;
								}
								// row * -700 / 100 is -7 * row. At row 10 the posts sit at x 61
								// and 288, and they spread 7 px per row on each side.
								int leftX = 175 + row * -700 / 100 - 44;
								int rightX = 175 + row * 700 / 100 + 43;
								graphics.setColor(4210752);
								graphics.fillRect(leftX + cameraX2 + curveOffsets[row] + 32, baseY + row + rowHeight - (row << 1) - 10 + 116,
										2 + (row >> 3), (row << 1) + 10);
								graphics.fillRect(rightX + cameraX2 + curveOffsets[row] + 32, baseY + row + rowHeight - (row << 1) - 10 + 116,
										2 + (row >> 3), (row << 1) + 10);
								graphics.setColor(8421504);
								graphics.fillRect(leftX + cameraX2 + curveOffsets[row] + 2 + 32, baseY + row + rowHeight - (row << 1) - 10 + 116,
										row >> 3, (row << 1) + 10);
								graphics.fillRect(rightX + cameraX2 + curveOffsets[row] + 2 + 32, baseY + row + rowHeight - (row << 1) - 10 + 116,
										row >> 3, (row << 1) + 10);
								// Type 24 draws a blank board with stage-coloured side panels,
								// each a seventh of the board's width, and returns before the
								// text.
								if (bulletX[slot] == 24) {
									graphics.setColor(10526880);
									graphics.fillRect(leftX + cameraX2 + curveOffsets[row] - 8 + 32,
											baseY + row + rowHeight - (row << 1) - 10 - (row >> 1) - (row >> 1) - 4 + 116,
											rightX - leftX + 2 + (row >> 4) + 16, row + 8);
									graphics.setColor(13684944);
									graphics.fillRect(leftX + cameraX2 + curveOffsets[row] - 6 + 32,
											baseY + row + rowHeight - (row << 1) - 8 - (row >> 1) - (row >> 1) - 4 + 116,
											rightX - leftX + 2 + (row >> 4) + 12, row + 4);
									graphics.setColor(Palette.stageColors[carIndex]);
									int sideWidth = (rightX - leftX + 2 + (row >> 4) + 12) / 7;
									graphics.fillRect(leftX + cameraX2 + curveOffsets[row] - 6 + 32,
											baseY + row + rowHeight - (row << 1) - 8 - (row >> 1) - (row >> 1) - 4 + 116, sideWidth, row + 4);
									graphics.fillRect(rightX + cameraX2 + curveOffsets[row] - 6 - sideWidth + 16 + 32,
											baseY + row + rowHeight - (row << 1) - 8 - (row >> 1) - (row >> 1) - 4 + 116, sideWidth, row + 4);
									graphics.setColor(14737632);
									graphics.fillRect(leftX + cameraX2 + curveOffsets[row] - 6 + 32, baseY + row + rowHeight + 116,
											rightX - leftX + 2 + (row >> 4) + 12, (row >> 3) + 1);
									break;
								}
								graphics.setColor(frameColors[signIndex[carIndex][slot & 3]]);
								graphics.fillRect(leftX + cameraX2 + curveOffsets[row] - 8 + 32,
										baseY + row + rowHeight - (row << 1) - 10 - (row >> 1) - (row >> 1) - 4 + 116,
										rightX - leftX + 2 + (row >> 4) + 16, row + 8);
								graphics.setColor(panelColors[signIndex[carIndex][slot & 3]]);
								graphics.fillRect(leftX + cameraX2 + curveOffsets[row] - 6 + 32,
										baseY + row + rowHeight - (row << 1) - 8 - (row >> 1) - (row >> 1) - 4 + 116,
										rightX - leftX + 2 + (row >> 4) + 12, row + 4);
								GameResources.drawBlockText(graphics, signWords[signIndex[carIndex][word]], row, rightX - leftX + 2 + (row >> 4) + 12 >> 1,
										leftX + cameraX2 + curveOffsets[row] - 6 + 32,
										baseY + row + rowHeight - (row << 1) - 8 - (row >> 1) - (row >> 1) - 4 + 116,
										textColors[signIndex[carIndex][slot & 3]]);
								graphics.setColor(0);
								graphics.fillRect(leftX + cameraX2 + curveOffsets[row] - 6 + 32, baseY + row + rowHeight + 116,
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
								int farDepth = effectFrame[slot] - 100;
								// The far end lies 100 depth units beyond the near end, floored at
								// depth 10 so curveData stays in range.
								if (farDepth < 10) {
									farDepth = 10;
								}
								int farRow = curveData[469 - farDepth];
								if (row >= horizonRow) {
									int offset = actorY[slot];
									// With offset 200 at row 50, x = 175 + 100 + 12 = 287.
									int nearX = 175 + row * offset / 100 + (offset >> 4);
									int farX = 175 + farRow * offset / 100 + (offset >> 4);
									polyX[0] = nearX + curveOffsets[row] + cameraX2;
									polyX[1] = nearX + curveOffsets[row] + cameraX2;
									polyX[2] = farX + curveOffsets[farRow] + cameraX2;
									polyX[3] = farX + curveOffsets[farRow] + cameraX2;
									polyY[0] = baseY + row + heightTable[row + cameraX4];
									polyY[3] = baseY + farRow + heightTable[farRow + cameraX4];
									polyY[1] = polyY[0] - (row >> 1) - 2;
									polyY[2] = polyY[3] - (farRow >> 1) - 2;
									// Lines are drawn only when at least one end has x in 0..175.
									if ((polyX[0] >= 0 || polyX[2] >= 0) && (polyX[0] < 176 || polyX[2] < 176)) {
										graphics.setColor(16777215);
										graphics.drawLine(polyX[0] + 32, polyY[1] + 116, polyX[2] + 32, polyY[2] + 116);
										graphics.drawLine(polyX[0] + 32, polyY[0] + 116, polyX[0] + 32, polyY[1] + 116);
									}
									if (bulletX[slot] == 30 || bulletX[slot] == 31) {
										int nearLift = row + 4;
										int farLift = farRow + 4;
										for (int line = 0; line < 3; line++) {
											graphics.setColor(16777215 - line * 2105376);
											graphics.drawLine(polyX[0] + 32, polyY[1] - nearLift + 116, polyX[2] + 32,
													polyY[2] - farLift + 116);
											// Each line is 1.5 times higher than the last; from
											// row 20 the lifts are 24, 36 and 54. Each line is
											// also one grey step darker.
											nearLift += nearLift >> 1;
											farLift += farLift >> 1;
										}
									}
									steer(row, farRow, actorY[slot], actorY[slot], 30);
								}
								break;
							}
						case 9:
						case 13:
							{
								int baseX = 175 + row * actorY[slot] / 100 + (actorY[slot] >> 5);
								int rightEdge = baseX + curveOffsets[row] + cameraX2;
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
								int farDepth = effectFrame[slot] - 100;
								if (farDepth < 10) {
									farDepth = 10;
								}
								int farRow = curveData[469 - farDepth];
								if (bulletX[slot] == 10) {
									// Rows from row up to farRow are tagged 1, 2 or 3 by type. If
									// farRow is not above row, nothing is tagged.
									for (int markRow = row; markRow < farRow; markRow++) {
										drawFlags[markRow] = 1;
									}
									break;
								}
								if (bulletX[slot] == 11) {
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
								if (bulletX[slot] == 20) {
									column = 2;
								}
								int farDepth = effectFrame[slot] - 50;
								if (farDepth < 10) {
									farDepth = 10;
								}
								int farRow = curveData[469 - farDepth];
								int nearX = heightMap[column][row] + curveOffsets[row] + cameraX2;
								int nearHeight = row * 3;
								int farHeight = farRow * 3;
								int wallWidth = farRow + 10;
								int nearStep = (nearHeight + 16) / 8;
								int farStep = (farHeight + 16) / 8;
								int nearY = baseY + row + heightTable[row + cameraX4];
								int farY = baseY + farRow + heightTable[farRow + cameraX4];
								polyX[0] = nearX;
								polyX[1] = nearX;
								polyX[2] = heightMap[column][farRow] + curveOffsets[farRow] + cameraX2;
								polyX[3] = polyX[2];
								polyY[0] = nearY;
								polyY[1] = nearY - 16 - nearHeight;
								polyY[3] = baseY + farRow + heightTable[farRow + cameraX4];
								polyY[2] = polyY[3] - farHeight - 16;
								graphics.setColor(237, 237, 218);
								int edgeDx;
								if (bulletX[slot] == 20) {
									graphics.fillRect(polyX[2] + 32, farY - farHeight - 16 + 116, wallWidth, farHeight + 16);
									graphics.setColor(60, 60, 60);
									graphics.fillRect(polyX[2] + 32, farY - (farHeight + 16 >> 2) + 116, wallWidth, farHeight + 16 >> 2);
									edgeDx = wallWidth;
									// A type-20 wall extends right of its far edge, and type 19
									// extends left. The connecting lines are skipped once the far
									// edge crosses the near x.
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
								// 65792 per row lowers red and green by one each, so nearer rows
								// draw bluer.
								graphics.setColor(8421631 - row * 65792);
								// Lines are spaced farStep apart going up from the far base, while
								// nearY steps by nearStep. For farRow 20 the height is 60 and the
								// step is 9, giving 9 lines.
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
								int farDepth = effectFrame[slot] - 50;
								if (farDepth < 10) {
									farDepth = 10;
								}
								int farRow = curveData[469 - farDepth];
								// The post height is row << heightShift[stage], so the shift sets
								// how tall the posts are on each stage.
								int shift = heightShift[carIndex];
								int offset = actorY[slot];
								int nearX = 175 + row * offset / 100 + (offset >> 4);
								int farX = 175 + farRow * offset / 100 + (offset >> 4);
								polyX[0] = nearX + curveOffsets[row] + cameraX2;
								polyX[1] = nearX + curveOffsets[row] + cameraX2;
								polyX[2] = farX + curveOffsets[farRow] + cameraX2;
								polyX[3] = farX + curveOffsets[farRow] + cameraX2;
								polyY[0] = baseY + row + heightTable[row + cameraX4];
								polyY[3] = baseY + farRow + heightTable[farRow + cameraX4];
								polyY[1] = polyY[0] - (row << shift) - 2;
								polyY[2] = polyY[3] - (farRow << shift) - 2;
								if ((polyX[0] >= 0 || polyX[2] >= 0) && (polyX[0] < 176 || polyX[2] < 176)) {
									graphics.setColor(16777215);
									// Six posts, 10 depth units apart.
									for (int step = 0; step < 60; step += 10) {
										int postDepth = effectFrame[slot] - step;
										if (postDepth < 10) {
											postDepth = 10;
										}
										// farRow is overwritten on each pass. The last pass uses
										// effectFrame - 50 with the same floor of 10 as the start, so
										// code after the loop sees the same far row.
										farRow = curveData[469 - postDepth];
										int postX = 175 + farRow * actorY[slot] / 100 + (actorY[slot] >> 4);
										polyX[0] = postX + curveOffsets[farRow] + cameraX2;
										polyY[0] = baseY + farRow + heightTable[farRow + cameraX4];
										polyY[1] = polyY[0] - (farRow << shift) - 2;
										graphics.drawLine(polyX[0] + 32, polyY[0] + 116, polyX[0] + 32, polyY[1] + 116);
									}
									polyX[0] = nearX + curveOffsets[row] + cameraX2;
									polyY[0] = baseY + row + heightTable[row + cameraX4];
									polyY[3] = baseY + farRow + heightTable[farRow + cameraX4];
									polyY[1] = polyY[0] - (row >> 1) - 2;
									polyY[2] = polyY[3] - (farRow >> 1) - 2;
									polyY[0] = polyY[0] - (row << shift) - 2;
									polyY[3] = polyY[3] - (farRow << shift) - 2;
									polyY[1] = polyY[0] - (row >> 1) - 2;
									polyY[2] = polyY[3] - (farRow >> 1) - 2;
									graphics.setColor(12632256);
									if (actorY[slot] < 0) {
										graphics.fillRect(polyX[3] - farRow + 32, polyY[2] + 116, farRow,
												baseY + farRow + heightTable[farRow + cameraX4] - polyY[2]);
									} else {
										graphics.fillRect(polyX[3] + 32, polyY[2] + 116, farRow,
												baseY + farRow + heightTable[farRow + cameraX4] - polyY[2]);
									}
								}
								steer(row, farRow, actorY[slot], actorY[slot], 30);
								break;
							}
						case 25:
							{
								// dx, dxLow and dy shrink as the road widens and are floored at 0.
								// A width of 180 gives dx 8, dxLow 0 and dy 10.
								int dx = 28 - (heightMap[7][row] - heightMap[6][row]) / 9;
								int dxLow = 20 - (heightMap[7][row] - heightMap[6][row]) / 9;
								int dy = 28 - (heightMap[7][row] - heightMap[6][row]) / 10;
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
								int baseX = 175 + row * actorY[slot] / 100 + (actorY[slot] >> 4);
								int burstX = baseX + curveOffsets[row] + cameraX2;
								graphics.setClip(burstX, burstY, 31, 39);
								graphics.drawImage(speedImage, burstX - 31 - dx, burstY - 39 - dy, 0);
								graphics.setClip(burstX - 31, burstY, 31, 39);
								graphics.drawImage(speedImage, burstX - 31 + dx, burstY - 39 - dy, 0);
								graphics.setClip(burstX, burstY - 39, 31, 39);
								graphics.drawImage(speedImage, burstX - 31 - dxLow, burstY - 39 + dy, 0);
								graphics.setClip(burstX - 31, burstY - 39, 31, 39);
								graphics.drawImage(speedImage, burstX - 31 + dxLow, burstY - 39 + dy, 0);
								graphics.setClip(0, 0, screenWidth, screenHeight);
								break;
							}
						case 27:
							{
								int baseX = 175 + row * actorY[slot] / 100 + (actorY[slot] >> 4);
								int flagX = baseX + curveOffsets[row] + cameraX2;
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
									int stripeDepth = effectFrame[slot] - step;
									if (stripeDepth < 10) {
										stripeDepth = 10;
									}
									int stripeRow = curveData[469 - stripeDepth];
									graphics.fillRect(175 + stripeRow * offset / 100 + (offset >> 5) + cameraX2 + curveOffsets[stripeRow] + 32,
											baseY + stripeRow + rowHeight + 116, stripeRow >> 1, 1);
								}
							}
							break;
						case 32:
						case 36:
							{
								int gateDepth = effectFrame[slot] - 38;
								if (gateDepth < 10) {
									gateDepth = 10;
								}
								int gateRow = curveData[469 - gateDepth];
								int leftX = 175 + gateRow * -600 / 100 - 38;
								int rightX = 175 + row * 600 / 100 + 37;
								int pillarHeight = 0;
								graphics.setColor(2105376);
								graphics.fillRect(leftX + cameraX2 + curveOffsets[gateRow] + 32, baseY + row + rowHeight, rightX - leftX + gateRow * 3, row + 4);
								// The gate is built from 20 slices, 2 depth units apart. Only the
								// last slice (step 38) is lighter.
								for (int step = 0; step < 40; step += 2) {
									int stepDepth = effectFrame[slot] - step;
									if (stepDepth < 10) {
										stepDepth = 10;
									}
									gateRow = curveData[469 - stepDepth];
									pillarHeight = (gateRow << 1) + 4;
									int pillarWidth = gateRow + 4;
									leftX = 175 + gateRow * -600 / 100 - 38;
									rightX = 175 + gateRow * 600 / 100 + 37;
									leftPillar: {
										if (step < 38) {
											graphics.setColor(8421504);
										} else {
											graphics.setColor(8421504 + step * 197379);
											// On type 36 the last slice's pillars reach the screen
											// edges instead of their normal width.
											if (bulletX[slot] == 36) {
												graphics.fillRect(32, baseY + gateRow + rowHeight - pillarHeight - pillarHeight + 116, leftX + cameraX2 + curveOffsets[gateRow],
														pillarHeight + pillarHeight);
												break leftPillar;
											}
										}
										graphics.fillRect(leftX + cameraX2 + curveOffsets[gateRow] - pillarWidth + 32, baseY + gateRow + rowHeight - pillarHeight - pillarHeight + 116,
												pillarWidth, pillarHeight + pillarHeight);
									}
									rightPillar: {
										if (step < 38) {
											graphics.setColor(6316128);
										} else {
											graphics.setColor(8421504 + step * 197379);
											if (bulletX[slot] == 36) {
												graphics.fillRect(rightX + cameraX2 + curveOffsets[gateRow] + 32,
														baseY + gateRow + rowHeight - pillarHeight - pillarHeight + 116, 176, pillarHeight + pillarHeight);
												break rightPillar;
											}
										}
										graphics.fillRect(rightX + cameraX2 + curveOffsets[gateRow] + 32, baseY + gateRow + rowHeight - pillarHeight - pillarHeight + 116, pillarWidth,
												pillarHeight + pillarHeight);
									}
									if (step < 38) {
										graphics.setColor(4210752);
									} else {
										graphics.setColor(14737632);
										if (bulletX[slot] == 36) {
											graphics.fillRect(32, baseY + gateRow + rowHeight - pillarHeight - pillarHeight + 116, 176, gateRow + 4);
											// For type 36 the full-width fill above replaces the
											// beam, so the normal beam draw is skipped.
											continue;
										}
									}
									graphics.fillRect(leftX + cameraX2 + curveOffsets[gateRow] + 32, baseY + gateRow + rowHeight - pillarHeight - pillarHeight + 116, rightX - leftX,
											gateRow + 4);
								}
								// The text and the side strips use gateRow and pillarHeight from
								// the last slice.
								GameResources.drawBlockText(graphics, "FADING", gateRow, rightX - leftX + 2 + (gateRow >> 4) + 12 >> 1,
										leftX + cameraX2 + curveOffsets[gateRow] - 6 - (pillarHeight >> 2) + 32, baseY + gateRow + rowHeight - pillarHeight - pillarHeight + 116, 10535136);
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
									// Type 34 starts four colours into the stage's 8-entry block,
									// which is selected by stage << 3.
									if (bulletX[slot] == 34) {
										colorBase = 4;
									}
									for (int step = 0; step < 50; step += 10) {
										int blockDepth = effectFrame[slot] - step;
										if (blockDepth < 10) {
											blockDepth = 10;
										}
										blockRow = curveData[469 - blockDepth];
										int blockX = 175 + blockRow * actorY[slot] / 100 + (actorY[slot] >> 4);
										int blockHeight = (blockRow >> 2) + 2;
										int blockWidth = (blockRow >> 1) + 2;
										// Each block is drawn only when its left edge falls within
										// 0..176.
										if (blockX + cameraX2 + curveOffsets[blockRow] - blockWidth <= 176
												&& blockX + cameraX2 + curveOffsets[blockRow] - blockWidth - (blockWidth >> 3) >= 0) {
											graphics.setColor(blockColors[colorBase + (carIndex << 3)]);
											graphics.fillRect(blockX + cameraX2 + curveOffsets[blockRow] - blockWidth + 32,
													baseY + blockRow + rowHeight - blockHeight - blockHeight - blockHeight + 116, blockWidth, blockHeight + blockHeight + blockHeight);
											graphics.setColor(blockColors[colorBase + 1 + (carIndex << 3)]);
											graphics.fillRect(blockX + cameraX2 + curveOffsets[blockRow] - blockWidth + (blockWidth >> 3) + 32,
													baseY + blockRow + rowHeight - blockHeight - blockHeight - blockHeight + 1 + 116, blockWidth - (blockWidth >> 2),
													blockHeight + blockHeight + blockHeight);
											graphics.setColor(blockColors[colorBase + 2 + (carIndex << 3)]);
											graphics.fillRect(blockX + cameraX2 + curveOffsets[blockRow] - blockWidth + (blockWidth >> 2) + 32,
													baseY + blockRow + rowHeight - blockHeight - blockHeight - blockHeight + 2 + 116, blockWidth - (blockWidth >> 1),
													blockHeight + blockHeight + blockHeight);
											graphics.setColor(blockColors[colorBase + 3 + (carIndex << 3)]);
											graphics.drawLine(blockX + cameraX2 + curveOffsets[blockRow] - blockWidth + 32,
													baseY + blockRow + rowHeight - blockHeight - blockHeight + 116, blockX + cameraX2 + curveOffsets[blockRow] + 32,
													baseY + blockRow + rowHeight - blockHeight - blockHeight + 116);
											graphics.drawLine(blockX + cameraX2 + curveOffsets[blockRow] - blockWidth + 32, baseY + blockRow + rowHeight - blockHeight + 116,
													blockX + cameraX2 + curveOffsets[blockRow] + 32, baseY + blockRow + rowHeight - blockHeight + 116);
										}
									}
									int sideOffset = actorY[slot];
									if (sideOffset < 0) {
										sideOffset = -sideOffset;
									}
									// The side strip uses |offset| - 50 and runs to the farthest
									// block row (effectFrame - 40).
									sideOffset -= 50;
									steer(row, blockRow, actorY[slot], sideOffset, 30);
								}
								break;
							}
						case 35:
							{
								int farDepth = effectFrame[slot] - 100;
								if (farDepth < 10) {
									farDepth = 10;
								}
								int farRow = curveData[469 - farDepth];
								int offset = actorY[slot];
								int nearX = 175 + row * offset / 100 + (offset >> 4);
								int farX = 175 + farRow * offset / 100 + (offset >> 4);
								if (offset < 0) {
									offset -= 450;
								} else {
									offset += 450;
								}
								int outerNearX = 175 + row * offset / 100 + (offset >> 4);
								int outerFarX = 175 + farRow * offset / 100 + (offset >> 4);
								polyX[0] = nearX + curveOffsets[row] + cameraX2;
								polyX[1] = outerNearX + curveOffsets[row] + cameraX2;
								polyX[2] = outerFarX + curveOffsets[farRow] + cameraX2;
								polyX[3] = farX + curveOffsets[farRow] + cameraX2;
								polyY[0] = baseY + row + heightTable[row + cameraX4];
								polyY[3] = baseY + farRow + heightTable[farRow + cameraX4];
								polyY[1] = polyY[0] - (row + 2 << 1) - 2;
								polyY[2] = polyY[3] - (farRow + 2 << 1) - 2;
								break;
							}
						default:
							// An unlisted type clears errorCode, so type-1 hit tests later in
							// this pass see 0.
							errorCode = 0;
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
        if(playerX2 < 4)
        {
          playerX2 = 4;
        }
        if(laneSpeeds[0] > 150 && bgOffset == 0)
        {
          bgOffset = 1;
        }
      }
      if(bulletY[0] > edgeOffset - 10 && direction > 0)
      {
        bulletY[0] -= 30;
        if(playerX2 > -4)
        {
          playerX2 = -4;
        }
        if(laneSpeeds[0] > 150 && bgOffset == 0)
        {
          bgOffset = 1;
        }
      }
    }
  }

  // Key bits: 1 = left, 2 = right, 4 = up, 8 = down
  public final void keyPressed(int keycode)
  {
    shakeTimer = keycode;
    if(screenState != 3 && screenState != 24 && frameState == 1)
    {
      frameState = 0;
    }
    if(shakeTimer == Canvas.KEY_NUM2 || shakeTimer == -1)
    {
      keyMask |= 4;
      // Menu cursor moves only within 0..2.
      if(screenState == 3 && phase == 1 && waitTimer == 0 && gameMode > 0)
      {
        gameMode--;
      }
    } else
    if(shakeTimer == Canvas.KEY_NUM8 || shakeTimer == -2)
    {
      keyMask |= 8;
      if(screenState == 3 && phase == 1 && waitTimer == 0 && gameMode < 2)
      {
        gameMode++;
      }
    } else
    if(shakeTimer == Canvas.KEY_NUM4 || shakeTimer == -3)
    {
      keyMask |= 1;
    } else
    if(shakeTimer == Canvas.KEY_NUM6 || shakeTimer == -4)
    {
      keyMask |= 2;
    }
  }

  public final void keyReleased(int keycode)
  {
    if(keycode == Canvas.KEY_NUM2 || keycode == -1)
    {
      // Each mask clears one direction bit and also drops any bits above 0xff.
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
    shakeTimer = 0;
  }

  private void drawCenteredText(Graphics g, String text, int y, int color)
  {
    // On screen 2, text within 40 pixels of top or bottom is skipped.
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

  private void spawnSlot(int id, int amount)
  {
    int maxTimer = 60;
    for(int slot = 0; slot < 6; slot++)
    {
      if(activeFlags[slot] != 0 && (activeFlags[slot] <= 0 || itemY[slot] != id))
      {
        continue;
      }
      // Only a free slot (flag 0) gets here; a matching active slot falls through to accumulate
      // instead.
      if(activeFlags[slot] <= 0 || itemY[slot] != id)
      {
        activeFlags[slot] = 1;
        delays[slot] = 50;
        itemY[slot] = id;
        amounts[slot] = amount;
        for(int other = 0; other < 6; other++)
        {
          if(slot == other || activeFlags[other] <= 0 || itemTimer[other] <= maxTimer)
          {
            continue;
          }
          maxTimer = itemTimer[other];
        }
        // At least 72, and always 12 after the latest timer among other active slots.
        itemTimer[slot] = maxTimer + 12;
        break;
      }
      // An expired match absorbs nothing and no free slot is tried.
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
      if(bgOffset > 0)
      {
        activeFlags[slot] = 0;
      }
      break;
    }
  }

  /**
   * Returns degrees in 0..359 from (x2,y2) toward (x1,y1), via Trig.angleTable indexed by
   * |dx|*1000/distance.
   */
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
    // |dx| never exceeds len, so ratio stays within 0..1000; the clamp guards a shorter table.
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
