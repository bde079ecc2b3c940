import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Game canvas. It holds the screen state machine, the lookup tables built on first show, the intro
 * animation run from runFrame, and the drawing helpers for prompts and soft keys. screenState 124
 * is the paused state, and pauseReturnState keeps the state to return to.
 */
public final class RaceState
   extends Canvas {
   //------------------------------------------------------------
   // Screen dimensions
   private static int screenWidth = 240;
   private static int screenHeight = 320;
   private Image leftSoftKeyImage;
   private Image backImage;
   private static boolean enabled;
   private static String[] labels;
   private int frameCounter;
   private long currentTime;
   private long lastTime2;
   private int phase2;
   private long bestTime;
   private long bestScore;
   int pageIndex;
   int carIndex;
   private int frameState;
   int extraSteps;
   int ammo2;
   int[] leftCounts;
   int[] displayValues;
   int playerSpeed;
   int comboCount;
   int[] hitFlags;
   /** Player name, 12 chars, space padded */
   char[] nameChars;
   char[] codeBuffer;
   int index;
   private int[][] heightMap;
   private int[] trackFlags;
   private int[] drawFlags;
   private int[] baseOffset;
   private int[] heightTable;
   private int[][] pathTable;
   private int[] curveData;
   private int fadeStep;
   private int[] columnOffsets;
   private long lastFpsTime;
   private int fpsCounter;
   Image[] bulletImages;
   Image[] explosionImages;
   public static GameResources audio;
   Image[] bannerImages;
   Image logoImage;
   Image groundImage;
   Image[] buttonImages;
   private static int screenState = 0;
   /** Last key pressed */
   private int lastKey;
   private static int seedCounter = 0;
   private short[] dyTable;
   private short[] cosTable;
   private boolean initialized;
   public static boolean debugMode;
   private Image cachedImage;
   private boolean exiting;
   private boolean exitRequested;
   private boolean aboutShown;
   private int pauseReturnState;
   private Image[] buttonImages2;
   private int buttonX;
   private int buttonY;
   private int buttonWidth;
   private int buttonHeight;
   private int buttonState;
   private int carStep;
   private int hintIndex;
   private int hintCount;
   private int hintOffset;
   private Image[] groundImages;
   private int groundY;
   private Image rankImage;
   private Image[] pidanImages;
   private Image carImage;
   private Image centerIcon;
   private int iconLevel;
   private boolean initialized2;
   private Font menuFont;
   private Image cursorImage;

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
                  this.codeBuffer = "TEAM      ".toCharArray();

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
                  if (debugMode) {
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
               // music based on debugMode, which the volume keys set and clear.
               if (screenState != 0 && screenState != 1) {
                  if (debugMode) {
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
            this.pauseReturnState = screenState;
            if (debugMode) {
               audio.stopMidi();
            }

            // Phase 1 of state 3 keeps its saved time; any other phase stores currentTime in
            // lastTime2 before pausing.
            if (screenState == 3 && this.phase2 != 1) {
               this.lastTime2 = this.currentTime;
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

            this.pauseReturnState = screenState;
            if (debugMode) {
               audio.stopMidi();
            }

            screenState = 124;
         }

      }
   }

   public final void clearImages() {
      ((MIDlet) MotoMIDlet.instance).notifyDestroyed();
      releaseImages(buttonImages);
      releaseImages(explosionImages);
      releaseImages(bulletImages);
      bannerImages = null;
      logoImage = null;
      groundImage = null;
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
         this.trackFlags[i] = 0;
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
         this.columnOffsets[i] = i * (this.fadeStep / 16) << 4;
      }

      i = 0;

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
            ((MIDlet) MotoMIDlet.instance)
               .platformRequest("http://portal.games.example/go");
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         ((MIDlet) MotoMIDlet.instance).notifyDestroyed();
      }

      ((Canvas) this).repaint();
      if (screenState == 6) {
         this.pageIndex = 0;
      } else if (screenState == 9) {
         this.pageIndex = 1;
      } else if (screenState == 18) {
         this.pageIndex = 2;
      } else if (screenState == 19) {
         this.pageIndex = 3;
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
         ((Canvas) this).repaint();

         try {
            Thread.sleep(50L);
         } catch (Exception ex) {
         }

         switch (this.iconLevel) {
            case 0:
               // iconLevel 0 waits for key -6 to start the intro. Keys -3 and -4 lower or raise
               // the volume by 10 within 0..100, and reaching 0 stops the music and clears
               // debugMode.
               if (this.lastKey == -6) {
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

               if (this.lastKey == -3) {
                  if (GameResources.volume > 0) {
                     GameResources.volume -= 10;
                     audio.playMidi("bg");
                     continue;
                  }

                  GameResources.volume = 0;
                  audio.stopMidi();
                  debugMode = false;
                  continue;
               }

               if (this.lastKey == -4) {
                  debugMode = true;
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
                     if (this.groundY < screenHeight - (this.groundImages[1].getHeight() >> 1)) {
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
                           this.buttonWidth += -2;
                           this.buttonHeight += -1;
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
                     if (this.groundY > -(this.groundImages[1].getHeight())) {
                        this.groundY -= 8;
                        continue;
                     }

                     this.buttonState = 4;
                     this.hintIndex = 0;
                     this.groundImages = null;
                     System.gc();
                     this.rankImage = loadImage("/sandong.png");
                     continue;
                  case 4:
                     // The first block slides off to the left while the second is pushed right.
                     // The state advances once buttonWidth reaches the screen width.
                     if (this.buttonX > -(this.buttonImages2[0].getWidth())) {
                        this.buttonX -= 10;
                     }

                     if (this.buttonWidth < screenWidth) {
                        this.buttonWidth += 10;
                        continue;
                     }

                     this.buttonImages2 = null;
                     this.buttonX = screenWidth;
                     System.gc();
                     this.buttonState = 5;
                     this.hintIndex = 0;
                     this.pidanImages = new Image[3];

                     for (int i = 0; i < this.pidanImages.length; ++i) {
                        this.pidanImages[i] = loadImage("/pidan" + i + ".png");
                     }

                     this.carImage = loadImage("/kadingche.png");
                     continue;
                  case 5:
                     // Only drawScene moves buttonX here, by 25 per paint. This step therefore
                     // finishes only if repaints keep happening.
                     if (this.buttonX <= screenWidth >> 1) {
                        this.iconLevel = 2;
                        this.buttonImages2 = null;
                        this.groundImages = null;
                        this.rankImage = null;
                        this.pidanImages = null;
                        this.carImage = null;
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
      // Tiles groundImages[2] so that it fills twice the screen height directly above the head
      // image, and both move with groundY. With a height of 320 and a 40 px tile, this gives 16
      // tiles spanning the 640 px above the head's top.
      for (int index = 0;
         index < (screenHeight << 1) / this.groundImages[2].getHeight(); ++index) {
         // Anchor 17 is HCENTER | TOP, 24 is RIGHT | TOP, and 0 is treated as TOP | LEFT.
         graphics.drawImage(this.groundImages[2],
         screenWidth >> 1,
         index * this.groundImages[2].getHeight() - this.groundImages[1].getHeight()
         - (screenHeight << 1) / this.groundImages[2].getHeight() * this.groundImages[2].getHeight()
         + this.groundY,
         17);
      }

      graphics.drawImage(this.groundImages[1], screenWidth >> 1,
      -(this.groundImages[1].getHeight()) + this.groundY, 17);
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
      this.buttonImages2 = new Image[2];

      for (int index = 0; index < this.buttonImages2.length; ++index) {
         this.buttonImages2[index] = loadImage("/mutou" + index + ".png");
      }

   }

   private void drawScene(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);

      switch (this.buttonState) {
         case 0:
            graphics.drawImage(this.buttonImages2[0], 0, 0, 0);
            graphics.drawImage(this.buttonImages2[1],
            this.buttonImages2[0].getWidth() - 15, 0, 0);
            int sceneWidth = screenWidth;
            int sceneHeight = screenHeight;
            graphics.setColor(0);
            this.hintOffset = 0;

            // Black stripes sweeping across the screen
            while (this.hintOffset < 14) {
               // Fourteen stripes 20 px apart, growing 2 px wider each, then a solid block, all
               // shifting right 20 px per frame. At hintCount 0 the solid block starts at x = 120.
               // After 15 frames the wipe ends and the ground images are loaded.
               graphics.fillRect((this.hintCount
               + this.hintOffset) * 20 - 160, 0, 2 * this.hintOffset, sceneHeight);
               ++this.hintOffset;
            }

            graphics.fillRect((this.hintCount + this.hintOffset) * 20 - 160, 0, sceneWidth + 50, sceneHeight);

            ++this.hintCount;
            boolean wipeDone = false;
            if (this.hintCount > 14) {
               this.hintCount = 0;
               wipeDone = true;
            }

            if (wipeDone) {
               this.buttonX = 0;
               this.buttonY = 0;
               this.buttonWidth = this.buttonImages2[0].getWidth();
               this.buttonHeight = 0;
               this.carStep = 0;
               this.groundImages = new Image[3];

               for (int i = 0; i < this.groundImages.length; ++i) {
                  this.groundImages[0] = loadImage("/kadingche.png");
                  this.groundImages[1] = loadImage("/liantou.png");
                  this.groundImages[2] = loadImage("/lian.png");
               }

               this.buttonState = 1;
               return;
            }
            break;
         case 1:
            graphics.drawImage(this.buttonImages2[0],
            this.buttonX, this.buttonY, 0);
            graphics.drawImage(this.buttonImages2[1],
            this.buttonWidth - 15,
            this.buttonHeight, 0);
            this.drawGround(graphics);
            return;
         case 2:
            graphics.drawImage(this.buttonImages2[0],
            this.buttonX, this.buttonY, 0);
            graphics.drawImage(this.buttonImages2[1],
            this.buttonWidth - 15,
            this.buttonHeight, 0);
            this.drawGround(graphics);
            graphics.drawImage(this.groundImages[0],
            screenWidth >> 1, this.groundY - 20, 17);
            return;
         case 3:
            graphics.drawImage(this.buttonImages2[0],
            this.buttonX, this.buttonY, 0);
            graphics.drawImage(this.buttonImages2[1],
            this.buttonWidth - 15,
            this.buttonHeight, 0);
            this.drawGround(graphics);
            graphics.drawImage(this.groundImages[0],
            screenWidth >> 1, this.groundY - 20, 17);
            return;
         case 4:
            graphics.drawImage(this.rankImage, 0, 0, 0);
            graphics.drawImage(this.buttonImages2[0],
            this.buttonX, this.buttonY, 0);
            graphics.drawImage(this.buttonImages2[1],
            this.buttonWidth - 15,
            this.buttonHeight, 0);
            return;
         case 5:
            // hintIndex counts paints: the first shows pidan0, paints 2 and 3 show pidan1, and
            // later paints show pidan2 with the car.
            this.hintIndex++;
            graphics.drawImage(this.rankImage, 0, 0, 0);
            if (this.hintIndex < 2) {
               graphics.drawImage(this.pidanImages[0],
               screenWidth >> 1,
               (screenHeight >> 1) + this.pidanImages[0].getHeight(), 17);
            } else if (this.hintIndex >= 2 && this.hintIndex < 4) {
               graphics.drawImage(this.pidanImages[1],
               (screenWidth >> 1) - 10, (screenHeight >> 1)
               + this.pidanImages[0].getHeight() - 20, 17);
            } else {
               graphics.drawImage(this.pidanImages[2], 0,
               screenHeight - this.pidanImages[2].getHeight(), 0);
               graphics.drawImage(this.carImage,
               this.buttonX, 0, 17);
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
         graphics.drawImage(this.backImage, screenWidth - 2, screenHeight - this.leftSoftKeyImage.getHeight(), 24);
      }

   }

   private void drawExitPrompt(Graphics graphics) {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(255, 255, 255);
      // menuFont is used only to measure line spacing and must be set before any prompt is drawn.
      // The text itself uses the Graphics' current font.
      graphics.drawString("您确定访问游戏频道", screenWidth / 2,
      screenHeight / 2 - 2 * this.menuFont.getHeight() - 2, 17);
      graphics.drawString("并退出游戏吗?", screenWidth / 2,
      screenHeight / 2 - this.menuFont.getHeight() + 2, 17);
      graphics.drawString("是", 0,
      screenHeight - 1 * this.menuFont.getHeight() - 1, 0);
      graphics.setColor(255, 255, 255);
      graphics.drawString("否", screenWidth - 2,
      screenHeight - 1 * this.menuFont.getHeight() - 1, 24);
   }

   private void drawReturnPrompt(Graphics graphics) {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(255, 255, 255);
      graphics.drawString("是否退出？", screenWidth / 2,
      screenHeight / 2 - this.menuFont.getHeight(), 17);
      graphics.drawString("确定", 5, screenHeight - 1 * this.menuFont.getHeight() - 1, 0);
      graphics.setColor(255, 255, 255);
      graphics.drawString("返回", screenWidth - 2, screenHeight - 1 * this.menuFont.getHeight() - 1, 24);
   }

   private void drawMoreGames(Graphics graphics) {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(255, 255, 255);
      // The first call only loads the image, so it appears from the next paint on.
      if (cursorImage == null) {
         try {
            cursorImage = Image.createImage("/logo/exit.png");
         } catch (IOException ex) {
            ex.printStackTrace();
         }
      } else {
         graphics.drawImage(this.cursorImage, screenWidth >> 1,
         screenHeight - cursorImage.getHeight() >> 1, 17);
      }

      graphics.drawString("更多精彩游戏", screenWidth / 2,
      screenHeight / 2 - 2 * this.menuFont.getHeight() - 2, 17);
      graphics.drawString("尽在游戏频道", screenWidth / 2,
      screenHeight / 2 - menuFont.getHeight() - 2, 17);
      graphics.drawString("wap.games.example", screenWidth / 2,
      screenHeight / 2 - 2, 17);
      graphics.drawString("确定", 0, screenHeight - 1 * this.menuFont.getHeight() - 1, 0);
      graphics.setColor(255, 255, 255);
      graphics.drawString("退出", screenWidth - 2,
      screenHeight - 1 * this.menuFont.getHeight() - 1, 24);
   }
}
