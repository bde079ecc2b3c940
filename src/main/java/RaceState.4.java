import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RaceState extends Canvas {
    private static int screenWidth = 240;
    private static int screenHeight = 320;
    private static boolean soundOn;
    private static String[] textLines;
    private int frameCount;
    private int stateTimer;
    private byte sceneId;
    private long currentTime;
    private int distanceCovered;
    private int crashCount;
    private int overtakeCount;
    private int boostTimer;
    private int skidTimer;
    private long elapsed;
    private long timeLimit;
    private long checkpointTime;
    private int[] workBuffer;
    private int topSpeed;
    private int cruiseSpeed;
    private int fuel;
    private int maxFuel;
    private int distance;
    private int startPosition;       // 起跑位置 (1..8)
    private int firstObstacleSlot;   // 障碍物在对象表中的起始下标
    int gameMode;
    int carIndex;
    private int weather;
    private long raceTime;
    private int lapCount;
    private int extreme;
    int selectedCar;
    int selectedTrack;
    int position;
    int bestPosition;
    int stage;
    int[] bonus;
    private int gear;
    private int steering;
    char[] nameChars; // 角色名缓冲区
    char[] codeBuffer;
    int index;
    private int animationTick;
    private int[] starX;
    private int[] starY;
    private int[] starDistance;
    private int[] starAngle;
    private int[] levelObjects;
    private int[] levelScenery;
    private int[] objectType;
    private int[] playerOffsets;
    private int[] objectState;
    private int[] objectZ;
    private int[] objectX;
    private int[] roadsideZ;
    private int[] roadsideX;
    private int[] pathX;
    private int[] pathY;
    private int trackLength;
    private int trackWidth;
    private int trackCurve;
    private int trackHill;
    private int trackTraffic;
    private int[] labelOffsets;
    private int mapOffset;      // 入场动画位移
    private int passCount;
    private int hitCount;
    private int[] cloudX;
    private int[] cloudY;
    private int[] particleX;
    private int[] particleY;
    private int countdown;
    private int lives;
    private int defense; // 防抖动计时器
    private int curveIndex;
    private int curveStep;
    private int bonusCount;
    private int penalty;
    private int cameraY;
    private int roadOffset;
    private int cameraX;
    private int[] shakeX;
    private int[] shakeY;
    private int steerSpeed;
    private int brakeTimer;
    private int[] carSpeed;
    Image starImage;
    private Random random;
    private static int screenState = 0;
    private int pauseTimer;
    private static int keyMask = 0;
    private short[] sinTable;
    private short[] cosTable;
    private boolean bonusPending;
    public static boolean effectsEnabled; // 特效开关
    private Font menuFont;
    private int bgBaseX, bgBaseY, bgOtherX, bgOtherY; // 背景偏移量
    private boolean leftHeld;
    private boolean pauseRequested;

	private void initLevel(Graphics g) {
		
		RaceState self = this;
		
		raceTime = 0L;
		self.roadOffset = 0;
		self.cameraX = 0;
		self.cameraY = 0;
		self.lapCount = 0;
		self.gear = 4;
		self.steering = 0;
		self.hitCount = 0;
		self.countdown = 30;
		self.lives = 2;
		self.steerSpeed = 0;
		self.curveIndex = 0;
		self.curveStep = 0;
		self.brakeTimer = 0;
		self.bonusCount = 0;
		self.topSpeed = 400;
		self.cruiseSpeed = 150;
		self.fuel = 500;
		self.maxFuel = 500;
		self.distance = 0;
		self.elapsed = 0L;
		self.passCount = 0;
		
		for(int i =0;i < 4;i++) {
			// This is (280 + i*50) << 4, so i = 1 gives 330 << 4 = 5280.
			self.cloudX[i] = 280 + i*50 << 4;
			// The mask keeps 0..511, which puts cloudY in -250..261.
			self.cloudY[i] = -250 + (self.random.nextInt() & 0x1ff);
			self.labelOffsets[i] = 4 * (20 + i*20);
		}
		
		for(int i =0;i < 6;i++) {
			self.roadsideX[i] = 0;
			self.roadsideZ[i] = 0;
		}
				
		for(int i = 0; i < 8; i++) {
			self.particleX[i] = 0;
			self.particleY[i] = 0;
			// Starting above 130 makes drawFlyingImages respawn every image on its first call.
			self.starDistance[i] = i*20 + 150;
		}		
		
		self.levelObjects = GameData.levelObjectSets[self.carIndex];
		self.levelScenery = GameData.levelScenerySets[self.carIndex];
		// levelTrackParams holds four values per level: width, curve, hill and traffic.
		self.trackWidth = GameData.levelTrackParams[self.carIndex << 2];
		self.trackCurve = GameData.levelTrackParams[(self.carIndex << 2) + 1];
		self.trackHill = GameData.levelTrackParams[(self.carIndex << 2) + 2];
		self.trackTraffic = GameData.levelTrackParams[(self.carIndex << 2) + 3];
		
		// 计算路径，然后得到各点坐标放到 pathX / pathY 中
		int depX = GameData.levelWaypoints[self.carIndex][0] << 8;
		int depY = GameData.levelWaypoints[self.carIndex][1] << 8;
		int desX = GameData.levelWaypoints[self.carIndex][2] << 8; 
		int desY = GameData.levelWaypoints[self.carIndex][3] << 8;
		// Coordinates carry 8 fractional bits, and pathX/pathY keep only the whole part. A table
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
		short dy = self.sinTable[angle];
		
		boolean Разрешить = true;
		
		// Ends as the count of path points written. Past 500 points every step forces the next
		// waypoint, which bounds the loop by the waypoint count.
		self.trackLength = 0;
		while(Разрешить) {
			self.pathX[self.trackLength] = depX >> 8;
			self.pathY[self.trackLength] = depY >> 8;
			
			// Each axis stops moving once its whole part matches the target. One axis can arrive
			// first, and the step only counts as arrived when both match.
			if((depX >> 8) != (desX >> 8))	depX += dx;
			if((depY >> 8) != (desY >> 8))	depY += dy;
			
			// 如果等于目标坐标
			if ((depX >> 8 == desX >> 8 && depY >> 8 == desY >> 8) || self.trackLength > 500) {
				
				// 修改下一个目标坐标
				index += 2;
				// Waypoints are stored as x,y pairs, and index + 2 / index + 3 is the next
				// destination. When no pair follows, the flag clears and the loop ends after this
				// step.
				if(index >= GameData.levelWaypoints[self.carIndex].length - 2) {
					index = 0;
					Разрешить = false;
				}
				
				desX = GameData.levelWaypoints[self.carIndex][index + 2] << 8;
				desY = GameData.levelWaypoints[self.carIndex][index + 3] << 8;
				
				int nextAngle = computeAngle(depX, depY, desX, desY);
				dx = self.cosTable[nextAngle];
				dy = self.sinTable[nextAngle];
			} 
			self.trackLength++;
		}	
		
		self.playerOffsets[0] = -180;
		
		for (int i = 0; i < 30; i++) {
			self.objectZ[i] = 0;
			
			if (i < 8) {
				self.carSpeed[i] = 0;
			}
			
			// -1 marks a slot as empty. Only the first eight slots have a carSpeed entry.
			self.objectType[i] = -1;
			self.objectState[i] = 0;
		}
		
		int[] npcDistances = {120, 118, 80, 78, 76, 40, 38, 36};
		int[] startDistances = {50, 43, 30, 28, 26, 10, 8, 6};
		int[] laneXs = {20, 240, -180, 20, 240, -180, 20, 240};
		
		// 车道与角色的间距
		int gap = 0;
		// The gap is 40 for start positions 1 and 2, 20 for 3 to 5, and 0 for 6 to 8. It is taken
		// off every NPC distance.
		if(self.startPosition < 6) gap = 20;
		if(self.startPosition < 3) gap = 40;
		
		self.objectType[0] = 0;
		// startPosition is 1-based (1..8). Any other value indexes outside these eight-entry
		// tables.
		self.objectZ[0] = startDistances[self.startPosition - 1] << 4;
		self.playerOffsets[0] = laneXs[self.startPosition - 1];
		
		// 放npc
		if ((self.gameMode != 1 || self.stage >= 2) && self.gameMode != 3) {
			int slot = 1;
			for(int i = 1; i < 8; i++) {
				// This skips the player's grid slot, so the seven NPCs fill the other seven of the
				// eight slots. With startPosition 3 they take slots 1, 2 and 4 to 8.
				if(slot == self.startPosition) {
					slot++;
				}
				// The shift binds after the subtraction, so this is (distance - gap) << 4. For
				// slot 1 with gap 40 that is (120 - 40) << 4 = 1280.
				self.objectZ[i] = npcDistances[slot - 1] - gap << 4;
				self.objectX[i] = laneXs[slot - 1];
				self.objectType[i] = 1;
				slot++;
			}
		}
		
		// 添加障碍物
		int h = 0;
		for(int i = 0; i < GameData.objectLayouts[self.levelObjects[0]].length; i += 3) {
			self.objectType[self.firstObstacleSlot + h] = GameData.objectLayouts[self.levelObjects[0]][i];
			// Obstacle z is made relative to the player's start z, so objectZ[0] must already be
			// set above. Layout entries are triples of type, z and x.
			self.objectZ[self.firstObstacleSlot + h] = (GameData.objectLayouts[self.levelObjects[0]][i + 1] << 4) - self.objectZ[0];
			self.objectX[self.firstObstacleSlot + h] = GameData.objectLayouts[self.levelObjects[0]][i + 2];
			h++;
		}
		
		// levelColors holds nine values per level. Weather 0 uses all nine. Other weather replaces
		// the first six with fixed values and keeps the last three.
		int depId = self.carIndex * 9;
		
		if (self.weather == 0) {			
			self.buildCurve(GameData.levelColors[depId],
					GameData.levelColors[depId + 1],
					GameData.levelColors[depId + 2],
					GameData.levelColors[depId + 3],
					GameData.levelColors[depId + 4],
					GameData.levelColors[depId + 5],
					GameData.levelColors[depId + 6],
					GameData.levelColors[depId + 7],
					GameData.levelColors[depId + 8]);
		} else if (self.weather == 1) {
			self.buildCurve(120, 120, 120, 140, 140, 140,
					GameData.levelColors[depId + 6],
					GameData.levelColors[depId + 7],
					GameData.levelColors[depId + 8]);
		} else {
			self.buildCurve(30, 30, 30, 30, 30, 30,
					GameData.levelColors[depId + 6],
					GameData.levelColors[depId + 7],
					GameData.levelColors[depId + 8]);
		}
		
		for (int i = 0; i < 4; i++) {
			self.shakeX[i] = 0;
			self.shakeY[i] = 0;
		}
		
		initTables();
		updatePhysics();
		updateEvents();
		updateTrackCurve();
		updateOpponents();
		drawTrack(g);
		drawFrame(g, 0, 0);
		
		screenState = 3;
		defense = 1;
		distanceCovered = 0;
		skidTimer = 0;
		boostTimer = 0;
		overtakeCount = 0;
		passCount = 0;
		pauseTimer = 0;
		penalty = 0;
		timeLimit = currentTime + 600000L;
		checkpointTime = currentTime + 120000L;
		
		// 清屏
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	private void drawLevelInfo(Graphics g) {
		
		g.setFont(Font.getFont(0, 0, 8));
		drawText(g, new StringBuffer().append(GameData.texts[77]).append(this.carIndex + 1).toString(), 120, 35, 0xffffff);
		drawText(g, GameData.texts[83], 120, 60, 0xffffff);
		drawText(g, GameData.texts[145 + this.carIndex], 120, 80, 0xffffff);
		
		g.setFont(Font.getFont(0, 0, 8));
		// Finishing position is compared with carIndex + 1. Equal, better and worse each show
		// their own text.
		if(this.position == this.carIndex + 1) {
			drawText(g, GameData.texts[78], 120, 140, 0xffff00);
		} else if(this.position < this.carIndex + 1) {
			drawText(g, GameData.texts[86], 120, 160, 0xff0000);
		} else {
			drawText(g, GameData.texts[87], 120, 180, 0xc0c0c0);
		}
		drawText(g, GameData.texts[80], 120, 200, 0xffffff);
		// Position 1 shows "--" in place of the best position.
		if (this.position == 1) {
			drawText(g, new StringBuffer().append(GameData.texts[81]).append("  --").toString(), 120, 240, 0xe0e0e0);
		} else {
			drawText(g, (new StringBuffer().append(GameData.texts[81])).append(this.bestPosition).append(GameData.texts[101 + this.bestPosition]).toString(), 120, 240, 0xe0e0e0);
		}
		drawText(g, (new StringBuffer().append(GameData.texts[82])).append(this.bonus[0]).toString(), 120, 260, 0xe0e0e0);
		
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
		if(this.weather == 1) {
			size = 3;
		}
		
		if(this.carSpeed[0] > 40) {
				
			for(int i = 0; i < size; i++) {
				
				// Respawned images start i*10 out, at one of 16 angles 0, 23, ..., 345, from the
				// screen centre in 8-bit fixed point.
				if (this.starDistance[i] > 130) {
					this.starDistance[i] = i*10;
					this.starAngle[i] = (random.nextInt() & 0xf) * 23;
					this.starX[i] = (screenWidth >> 1 << 8) + this.cosTable[this.starAngle[i]] * this.starDistance[i];
					this.starY[i] = (screenHeight >> 1 << 8) + this.sinTable[this.starAngle[i]] * this.starDistance[i];				 
				}
				
				g.drawImage(this.starImage, 
						 (this.starX[i] >> 8),
						 (this.starY[i] >> 8), 0);
				
				// The step is divided by (i+1) << 7, so image 0 moves fastest and later images
				// move progressively slower.
				this.starX[i] += this.cosTable[this.starAngle[i]]*this.carSpeed[0]/((i+1) << 7);
				this.starY[i] += this.sinTable[this.starAngle[i]]*this.carSpeed[0]/((i+1) << 7); 
				
				this.starDistance[i]++;
			}
		}
		
	}
	
	private void setState(int paramInt) {
				
		for(int i = 0; i < 9; i++) {
			// Each label starts 80 + 80*i pixels off to the right. drawMenuItems slides it 16 per
			// call, so label 0 settles after five calls.
			labelOffsets[i] = 4 * (20 + i*20);
		}
		
		this.animationTick = 0;
		this.mapOffset = 100;
		this.defense = 1;
		screenState = paramInt;
		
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
				
				if(screenState == 16 || screenState == 7) g.setFont(Font.getFont(0, 0, 8));
                else g.setFont(Font.getFont(0, 0, 8));
				
				color = 0xffffff;
			} else {
                g.setFont(Font.getFont(0, 0, 8));                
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
				drawText(g, new StringBuffer().append(GameData.texts[offset + i]).append(GameData.texts[172 + extreme]).toString(),
						x + labelOffsets[i], y + i * dh, color); 
			} else {
				drawText(g, GameData.texts[offset + i], x + labelOffsets[i], y + i * dh, color);
			}
			
			// Draws item 4 a second time, with the on or off suffix, at the same spot as its plain
			// label.
			if(screenState == 5 && i == 4) {
				if(effectsEnabled) {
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
		
		g.setFont(Font.getFont(0, 0, 8));
		return index;
	}
	
	private void drawPanel(Graphics g, Image image, int width, int height, int x, int y, int color, int rx, int ry, boolean flag) {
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
		g.setClip(0, 0, rx, ry);
		g.setColor(color);
				
		// 中心块
		g.fillRect(x + image.getWidth(), y, width - (image.getWidth() << 1), height);
		// 边块
		g.fillRect(x, y + (image.getHeight() >> 1), width, height - image.getHeight());
		
		// 画外框
		g.setColor(0);
		
		// With flag false the border is drawn four pixels thick.
		if(flag) g.drawRoundRect(x,	y, width - 1, height - 1, 15, 15);
		else {
			g.drawRoundRect(x,	y, width - 1, height - 1, 15, 15);
			
			g.drawRect(x + 1,	y + 1, width - 3, height - 3);
			g.drawRect(x + 2,	y + 2, width - 5, height - 5);
			g.drawRect(x + 3,	y + 3, width - 7, height - 7);
		}
		
		// Leaves the clip at (0, 0, rx, ry) for the caller.
		g.setClip(0, 0, rx, ry);
	}
	
	private static void drawImageRot180(Graphics g, Image img, int x, int y, int direction) {
		// Transform 3 is Sprite.TRANS_ROT180.
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 3, x, y, direction);
	}
	
	private static void drawImageRot90(Graphics g, Image img, int x, int y, int direction) {
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 5, 22, y, 0);
	}
	
	private static void drawImageRot270(Graphics g, Image img, int x, int y, int direction) {
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 6, 22, y, 0);
	}

	// 绘画滚动的棋盘格背景
	private void drawBackground(Graphics g, int wid, int hei) {
		
		// The two checker layers leapfrog. When one layer's y reaches 0, the other is re-seeded at
		// (wid/28) << 5, (hei/25) << 5, which is 256 and 384 for 240x320. Every offset then drifts
		// by -2 per call.
		if(this.bgBaseY == 0) {
			this.bgOtherX = (wid/28) << 5;
			this.bgOtherY = (hei/25) << 5;
		} else if(this.bgOtherY == 0) {
			this.bgBaseX = (wid/28) << 5;
			this.bgBaseY = (hei/25) << 5;
		}
		
		this.bgBaseX -= 2;
		this.bgBaseY -= 2;
		this.bgOtherX -= 2;
		this.bgOtherY -= 2;
		
		g.setColor(0x000000);
		// 800x800 covers more than the screen, so no strip of the old frame survives.
		g.fillRect(0, 0, 800, 800);
		g.setColor(0x1c2438);
		
		for(int i = 0; i < wid/9; i++) {
			for(int i2 = 0; i2 < hei/18; i2++) {
				g.fillRect(this.bgBaseX + (i << 5), this.bgBaseY + (i2 << 5), 17, 17);
				g.fillRect(this.bgBaseX + ((i << 5) + 16), this.bgBaseY + ((i2 << 5) + 16), 17, 17);
			}
		}
		
		for(int i = 0; i < wid/9; i++) {
			for(int i2 = 0; i2 < hei/18; i2++) {
				g.fillRect((this.bgOtherX + (i << 5)), (this.bgOtherY + (i2 << 5)), 17, 17);
				g.fillRect((this.bgOtherX + ((i << 5) + 16)), (this.bgOtherY + ((i2 << 5) + 16)), 17, 17);
			}
		}
		
		g.setColor(0x000000);
		// The black 32-pixel bars at top and bottom hide the checker pattern, each with a green
		// line 4 pixels inside.
		g.fillRect(0, 0, wid, 32);
		g.fillRect(0, hei - 32, wid, 32);
		
		g.setColor(0xa2ff00);
		g.drawLine(0, 32 - 4, wid, 32 - 4);
		g.drawLine(0, hei - 32 + 4, wid, hei - 32 + 4);
		
	}
	
	private void drawFrame(Graphics g, int k, int x) {
		
		drawBackground(g, screenWidth, screenHeight);
		g.setFont(Font.getFont(0, 0, 8));
	    g.getFont();		
		
		if (k == 1) {
			this.leftHeld = true;
		} else {
			this.leftHeld = false;
		}
		
		if (x == 1) {
			this.pauseRequested = true;
		} else {
			this.pauseRequested = false;
		}
		
		drawSoftKeys(g, this.leftHeld, this.pauseRequested);
		// Starting from 100, the entrance offset reaches 0 after ten frames.
		if(this.mapOffset > 0) this.mapOffset -= 10;
	}
	
}
