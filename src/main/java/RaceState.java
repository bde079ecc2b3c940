import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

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
     * Draws one frame of a full-screen text dialog. speech is the screen width, meaning is the
     * height, and text holds lines that are already wrapped. Each call also advances frameCounter,
     * which drives the header animation.
     */
    private void drawDialog(Graphics g, Image[] images, int speech, int meaning, String[] text, int pages, int dialog, boolean infer) {
        ++frameCounter;
        g.setColor(3671);
        g.fillRect(0, 0, speech, meaning);
        // The three header images take turns every 20 frames in a 60-frame cycle. For example,
        // frame 45 falls in 40..59 and shows images[2].
        if (this.frameCounter % 60 >= 0 && this.frameCounter % 60 < 20) {
            // Anchor 17 is TOP|HCENTER, so the image is centred on half the width, 5 px from the
            // top.
            g.drawImage(images[0], speech >> 1, 5, 17);
        } else if (this.frameCounter % 60 >= 20 && this.frameCounter % 60 < 40) {
            g.drawImage(images[1], speech >> 1, 5, 17);
        } else {
            g.drawImage(images[2], speech >> 1, 5, 17);
        }
        // Text is clipped to the band between the header image and a 30 px strip at the bottom.
        // For example, with a 40 px header on a 320 px screen the band starts at y=50 and is
        // 320-30-50=240 px tall, so long text cannot cover the header or the soft-key row.
        g.setClip(0, images[0].getHeight() + 10, speech, meaning - 30 - (images[0].getHeight() + 10));
        g.setColor(6399);
        for (int i4 = 0; i4 < text.length; i4++) {
            // Line i starts i large-proportional-font heights below score. The constructor sets
            // score to screenHeight/2, which is 160 because the static initializer runs first.
            g.drawString(text[i4], speech >> 1, score + i4 * Font.getFont(64, 0, 8).getHeight(), 17);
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
        g.setClip(0, 0, speech, meaning);
        //绘制左软件和右软键位置
        g.drawImage(this.activateImage, 0, meaning - this.activateImage.getHeight(), 0);
        // Anchor 24 is TOP|RIGHT, so the image's right edge sits on the screen width.
        g.drawImage(this.cancelImage, speech, meaning - this.cancelImage.getHeight(), 24);

        // This builds the label "pages/1", for example "1/1". It is drawn 25 px above the bottom,
        // in the strip left out of the text clip.
        g.drawString(new StringBuffer().append("").append(pages).append("/").append(1).toString(), speech >> 1, meaning - 25, 17);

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
            final ByteArrayOutputStream bis = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bis);
            //Save new record data
            out.writeByte(savedSetting);
            System.out.println(new StringBuffer().append("write RMS = ").append(savedSetting).toString());

            out.writeBoolean(enabled);
            System.out.println(new StringBuffer().append("write shiWan = ").append(enabled).toString());

            this.recordStore = RecordStore.openRecordStore(rmsName, true);
            final byte[] contmp = bis.toByteArray();
            // After a successful delete the new store has no records, so the add branch runs.
            // setRecord with the id found by loadRecord runs only when the delete failed and the
            // old record is still there.
            if (this.recordStore.getNumRecords() == 0) {
                this.recordId = this.recordStore.addRecord(contmp, 0, contmp.length);
            } else {
                this.recordStore.setRecord(this.recordId, contmp, 0, contmp.length);
            }
            this.recordStore.closeRecordStore();
            out.close();
            bis.close();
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
                final byte[] temp = this.recordStore.getRecord(this.recordId);
                final ByteArrayInputStream inputStream = new ByteArrayInputStream(temp);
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
     * Splits orginalText into lines, breaking at each '\n' and wherever the next character would
     * push a line past wrodSize pixels in font. A line always keeps at least one character, even
     * if that character alone is too wide. counter ends up holding the number of outer-loop
     * passes.
     */
    private static String[] wrapText(final String orginalText, final int wrodSize, final Font font, final char ch) {
        RaceState.counter = 0;
        final Vector textLines = new Vector<>();
        int pos = 0;
        final int size = orginalText.length();
        while (pos < size) {
            ++counter;
            // A '\n' at the start of a line produces an empty line. For example, "a\n\nb" gives
            // "a", "", "b", so blank lines survive.
            if (orginalText.charAt(pos) == '\n') {
                textLines.addElement("");
                ++pos;
            } else {
                int linePos = 0;
                int i = 1;
                while (pos + i < size) {
                    // The newline is consumed and does not appear in either line. For example,
                    // "ab\ncd" gives "ab" and "cd".
                    if (orginalText.charAt(pos + i) == '\n') {
                        textLines.addElement(orginalText.substring(pos, pos + i));
                        ++i;
                        pos += i;
                        linePos = 1;
                        break;
                    }
                    // The width test covers the i+1 characters pos..pos+i. If that is too wide,
                    // the line keeps the first i characters, and the character at pos+i starts the
                    // next line.
                    if (font.charsWidth(orginalText.toCharArray(), pos, i + 1) > wrodSize) {
                        textLines.addElement(orginalText.substring(pos, pos + i));
                        pos += i;
                        linePos = 1;
                        break;
                    }
                    ++i;
                }
                // No break was found, so the rest of the text fits on one line and becomes the
                // last line.
                if (linePos == 0) {
                    textLines.addElement(orginalText.substring(pos));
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
        audio.reset();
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
        // Anchor 24 is TOP|RIGHT, so the right cap ends at x = length + its own width.
        g.drawImage(spr[2], length + spr[2].getWidth(), 10, 24);

        // The clip is reset to the fixed 240x320 screen for whatever is drawn next.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Sets up the initial game state. It also loads the saved settings before switching to
     * full-screen mode, and replaces the shared audio object.
     */
    public RaceState() {
        String[] ss = {"01", "02", "03", "04"};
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
        menuFont = Font.getFont(0, 0, 8);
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


    static {
        RaceState.screenWidth = 240;
        RaceState.screenHeight = 320;
        RaceState.screenState = 0;
        RaceState.keyMask = 0;
        RaceState.seedCounter = 0;
    }
}
