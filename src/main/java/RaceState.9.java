import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RaceState extends Canvas {

	private static int screenWidth = 240;
	private static int screenHeight = 320;
	private static String[] texts;
	private int viewY;
	private int hillOffset;
	private int bonusGate;
	/**
	 * stage indexes 9-entry per-stage tables (signIndex, heightShift) and 8-entry blocks of
	 * blockColors, so it must stay 0..8.
	 */
	int stage;
	private int idleAnimFrame;
	private int altIdleAnimFrame;
	private int skidCounter;
	private long bonusTime;
	private int leanFrame;
	private int leanStep;
	private int brakeFrame;
	private int brakeStep;
	private int bonusStep;
	int mode;
	private int[] quadX;
	private int[] quadY;
	private int[] objectTypes;
	private int[] objectX;
	private int[] drawOrder;
	private int[] spinPhase;
	private int[] objectZ;
	private int[] objectOffset;
	private int lastSpeed;
	private int[][] trackColumns;
	private int[] curveOffsets;
	private int[] rowMarkers;
	private int[] roadHeights;
	private int scrollX;
	private int crashTimer;
	private int crashOffset;
	private int[] depthToRow;
	private int minRow;
	private int collisionFlag;
	private int[] rowHeights;
	private int turnTimer;
	private int tilt;
	private int[] pieceDx;
	private int[] pieceDy;
	private int steerDirection;
	private int[] speeds;
	private Random random;
	Image burstImage;
	Image[] playerFrames;
	Image[] obstacleFrames;
	Image[] sparkFrames;
	Image[] hitFrames;
	Image[] flashFrames;
	private int shownTilt;
	private int jumpHeight;
	private short[] sineTable;
	private int bonus;
	private boolean[] effectActive;
	private int effectStep0;
	private int effectStep1;
	private int effectStep2;
	private boolean bonusPending;
	private int[] effectFrames;
	private int playerTopY;
	private int flashRise;
	private boolean flashOn;

	private void drawTrackObjects(Graphics graphics, int pass) {
		boolean flag = false;
		for (int order = 0; order < 30; order++) {
			int slot = drawOrder[order];
			if (objectTypes[slot] != -1) {
				int depth = objectZ[slot];
				int row = -1;
				if (slot < 5) {
					if (depth >= 20 && depth < 300) {
						// Only depths 20..299 get a row, so the index 469 - depth stays in
						// 170..449. For example, depth 20 reads depthToRow[449] and depth 299
						// reads depthToRow[170].
						row = depthToRow[469 - depth];
					}
				} else if (depth >= 20 && depth < 300) {
					row = depthToRow[469 - depth];
				}
				if (row != -1) {
					int rowHeight = rowHeights[row];
					switch (objectTypes[slot]) {
						case 0:
							{
								// the player's vehicle
								int baseY = viewY + 4 - (speeds[0] >> 5);
								// shownTilt moves one unit per frame toward tilt, so the drawn
								// lean eases in instead of snapping.
								if (shownTilt > tilt) {
									shownTilt--;
								} else if (shownTilt < tilt) {
									shownTilt++;
								}
								graphics.setColor(2105376);
								// Most draws subtract -32 from x and -116 from y, which adds 32
								// and 116. Positions are worked out unshifted and only shifted at
								// the draw call.
								graphics.fillArc(75 - shownTilt + tilt - -32, baseY + 17 + roadHeights[80] + 40 - -116, 36, 16, 0, 360);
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
								int pose = tilt + 16 >> 1;
								// While the bonus runs (bonusTime positive, bonusStep below 18,
								// bonusGate under 2), bonusPending adds 50 once, capped at 1000.
								// The early return skips every object after the player in
								// drawOrder for this frame, and leaves playerTopY unchanged.
								if (bonusTime > 0L && bonusStep < bonusSeq.length && bonusGate < 2) {
									if (bonusPending) {
										bonus += 50;
										bonusPending = false;
										if (bonus > 1000) {
											bonus = 1000;
										}
									}
									graphics.setColor(16385565);
									graphics.drawString("\u606d\u559c\u4f60\u83b7\u5f97\u5956\u91d1\uff01", screenWidth / 2,
											screenHeight / 2 - 10, 17);
									graphics.drawImage(playerFrames[bonusSeq[bonusStep]], frameX[bonusSeq[bonusStep]] - shownTilt - -32,
											baseY + 72 + roadHeights[80] + jumpHeight - playerFrames[bonusSeq[bonusStep]].getHeight() - 33 - -116, 0);
									graphics.drawImage(playerFrames[29], frameX[idleSeq[idleAnimFrame]] - shownTilt - -32,
											baseY + 72 + roadHeights[80] + jumpHeight - playerFrames[29].getHeight() - -116, 0);
									bonusStep++;
									return;
								}
								// Lean and brake steps are cleared so they don't resume after the
								// crash. crashOffset follows crashTimer only while speed is
								// positive, so the two pieces stop spreading once the vehicle has
								// stopped.
								if (crashTimer > 0) {
									leanStep = 0;
									brakeStep = 0;
									if (speeds[0] > 0) {
										crashOffset = crashTimer;
									}
									// The pieces fly toward the side opposite objectX[0]'s sign.
									// Frame 19 moves half as far sideways and also rises by
									// crashOffset.
									if (objectX[0] > 0) {
										graphics.drawImage(playerFrames[18], 50 - crashOffset - -32,
												baseY + 72 + roadHeights[80] + jumpHeight - playerFrames[18].getHeight() - -116, 0);
										graphics.drawImage(playerFrames[19], 100 - (crashOffset >> 1) - -32,
												baseY - crashOffset + 52 + roadHeights[80] + jumpHeight - playerFrames[19].getHeight() - -116, 0);
									} else {
										graphics.drawImage(playerFrames[18], 50 + crashOffset - -32,
												baseY + 72 + roadHeights[80] + jumpHeight - playerFrames[18].getHeight() - -116, 0);
										graphics.drawImage(playerFrames[19], 100 + (crashOffset >> 1) - -32,
												baseY - crashOffset + 52 + roadHeights[80] + jumpHeight - playerFrames[19].getHeight() - -116, 0);
									}
									if (effectActive[0]) {
										effectActive[0] = false;
									}
									if (effectActive[2]) {
										effectActive[2] = false;
										effectStep2 = 0;
									}
									// Speed falls by 10 per frame and is floored at 0. For
									// example, 95 reaches 5 after nine frames and 0 on the tenth.
									if (speeds[0] > 0) {
										speeds[0] -= 10;
									}
									if (speeds[0] < 0) {
										speeds[0] = 0;
									}
									crashTimer++;
									// The crash ends when the timer reaches 30. Speed is then
									// forced to 0 and objectX[0] is clamped to -200..200.
									if (crashTimer == 30) {
										crashTimer = 0;
										speeds[0] = 0;
										if (objectX[0] < -200) {
											objectX[0] = -200;
										}
										if (objectX[0] > 200) {
											objectX[0] = 200;
										}
									}
									break;
								}
								// Only the upright poses (frameIds value 0) have extra animations.
								// Their priority is stopped, lean, brake, alternate idle, idle,
								// then the plain frame.
								if (frameIds[pose] == 0) {
									if (speeds[0] == 0) {
										graphics.drawImage(playerFrames[17], 80 - shownTilt - -32,
												baseY + 72 + roadHeights[80] + jumpHeight - playerFrames[17].getHeight() - -116, 0);
									} else if (leanStep > 0) {
										// leanSeq values 1..3 select frames 20..22. leanStep wraps
										// to 0 after 18 steps, which ends the lean until it is set
										// nonzero again.
										leanFrame = leanSeq[leanStep];
										graphics.drawImage(playerFrames[19 + leanFrame], frameX[19 + leanFrame] - shownTilt - -32,
												baseY + 72 + roadHeights[80] + jumpHeight - playerFrames[19 + leanFrame].getHeight() - -116, 0);
										leanStep++;
										if (leanStep >= leanSeq.length) {
											leanStep = 0;
										}
									} else if (brakeStep > 0) {
										// brakeSeq values 1..2 select frames 23..24. The animation
										// ends after 10 steps.
										brakeFrame = brakeSeq[brakeStep];
										graphics.drawImage(playerFrames[22 + brakeFrame], frameX[22 + brakeFrame] - shownTilt - -32,
												baseY + 72 + roadHeights[80] + jumpHeight - playerFrames[22 + brakeFrame].getHeight() - -116, 0);
										brakeStep++;
										if (brakeStep >= brakeSeq.length) {
											brakeStep = 0;
										}
									} else if (tilt == 0 && altIdleAnimFrame > 0) {
										graphics.drawImage(playerFrames[altIdleSeq[altIdleAnimFrame]], frameX[altIdleSeq[altIdleAnimFrame]] - shownTilt - -32,
												baseY + 72 + roadHeights[80] + jumpHeight - playerFrames[altIdleSeq[altIdleAnimFrame]].getHeight() - 33 - -116, 0);
										graphics.drawImage(playerFrames[29], frameX[altIdleSeq[altIdleAnimFrame]] - shownTilt - -32,
												baseY + 72 + roadHeights[80] + jumpHeight - playerFrames[29].getHeight() - -116, 0);
										altIdleAnimFrame++;
										altIdleAnimFrame &= 0xf;
									} else if (tilt == 0 && idleAnimFrame > 0) {
										graphics.drawImage(playerFrames[idleSeq[idleAnimFrame]], frameX[idleSeq[idleAnimFrame]] - shownTilt - -32,
												baseY + 72 + roadHeights[80] + jumpHeight - playerFrames[idleSeq[idleAnimFrame]].getHeight() - 33 - -116, 0);
										graphics.drawImage(playerFrames[29], frameX[idleSeq[idleAnimFrame]] - shownTilt - -32,
												baseY + 72 + roadHeights[80] + jumpHeight - playerFrames[29].getHeight() - -116, 0);
										idleAnimFrame++;
										// Masking with 0xf wraps 16 to 0, which ends the
										// animation. idleSeq's 16 entries match the mask exactly.
										idleAnimFrame &= 0xf;
									} else {
										graphics.drawImage(playerFrames[frameIds[pose]], frameX[pose] - shownTilt - -32,
												baseY + 72 + roadHeights[80] + jumpHeight - playerFrames[frameIds[pose]].getHeight() - -116, 0);
									}
								} else {
									graphics.drawImage(playerFrames[frameIds[pose]], frameX[pose] - shownTilt - -32,
											baseY + 72 + roadHeights[80] + jumpHeight - playerFrames[frameIds[pose]].getHeight() - -116, 0);
								}
								// playerTopY is set from the upright pose's frame even when a
								// lean, brake or idle frame was drawn. Type-1 objects later in
								// drawOrder read this frame's value in their hit test; those
								// earlier read the previous frame's value.
								playerTopY = baseY + 72 + roadHeights[80] + jumpHeight - playerFrames[frameIds[pose]].getHeight();
								int[] sparkSeq = {0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1, 0, 0, 0};
								// The spark plays only while tilt is 0. effectStep0 doesn't
								// advance otherwise, so the spark pauses rather than ending.
								if (effectActive[0] && tilt == 0) {
									effectFrames[0] = sparkSeq[effectStep0];
									graphics.drawImage(sparkFrames[effectFrames[0]],
											frameX[pose] - shownTilt + (playerFrames[frameIds[pose]].getWidth() - sparkFrames[effectFrames[0]].getWidth()) / 2 - -32,
											baseY + 72 + roadHeights[80] + jumpHeight - playerFrames[frameIds[pose]].getHeight() + 18 - -116, 0);
									effectStep0++;
									if (effectStep0 >= sparkSeq.length) {
										effectActive[0] = false;
										effectStep0 = 0;
									}
								}
								int[] flashSeq = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7};
								if (effectActive[2]) {
									effectFrames[2] = flashSeq[effectStep2];
									// Flash frames 0..3 rise 2 px per step, reaching 24 px after
									// 12 steps. Later frames hold that height, drawn 12 px lower,
									// while the full screen flashes.
									if (flashSeq[effectStep2] < 4) {
										graphics.drawImage(flashFrames[effectFrames[2]],
												frameX[pose] - shownTilt + (playerFrames[frameIds[pose]].getWidth() - flashFrames[effectFrames[2]].getWidth()) / 2
												- -32,
												baseY + 72 + roadHeights[80] + jumpHeight - playerFrames[frameIds[pose]].getHeight() + 3
												- flashFrames[effectFrames[2]].getHeight() - flashRise - -116, 0);
										flashRise += 2;
									} else {
										graphics.drawImage(flashFrames[effectFrames[2]],
												frameX[pose] - shownTilt + (playerFrames[frameIds[pose]].getWidth() - flashFrames[effectFrames[2]].getWidth()) / 2
												- -32,
												baseY + 72 + roadHeights[80] + jumpHeight - playerFrames[frameIds[pose]].getHeight() + 3
												- flashFrames[effectFrames[2]].getHeight() - flashRise + 12 - -116, 0);
										// screen flashes every other frame
										flashOn = !flashOn;
										if (flashOn) {
											// The clip is reset to the full screen before the
											// fill. The fill covers objects already drawn this
											// pass; objects later in drawOrder draw over it.
											graphics.setClip(0, 0, screenWidth, screenHeight);
											graphics.setColor(16771023);
											graphics.fillRect(0, 0, screenWidth, screenHeight);
										}
									}
									effectStep2++;
									if (effectStep2 >= flashSeq.length) {
										effectActive[2] = false;
										effectStep2 = 0;
										flashRise = 0;
									}
								}
								// & 0x3f gives 0..63 even for negative ints, so the idle animation
								// starts with a 1-in-64 chance per frame when no idle is running.
								if (idleAnimFrame == 0 && altIdleAnimFrame == 0 && (random.nextInt() & 0x3f) == 0) {
									idleAnimFrame = 1;
								}
								// dust particles behind the wheels
								if (jumpHeight > 0 && speeds[0] > 10 || speeds[0] < 80 && jumpHeight == 0 && speeds[0] > lastSpeed
										|| skidCounter > 0 && speeds[0] > 10) {
									if (jumpHeight > 0) {
										graphics.setColor(12615680);
									} else {
										graphics.setColor(10526880);
									}
									for (int n = 0; n < 8; n++) {
										int dustX = random.nextInt() & 0xf;
										int dustY = random.nextInt() & 0xf;
										graphics.fillRect(dustX + frameX[pose] - shownTilt + 7 - -32,
												dustY + baseY + 112 + roadHeights[80] + jumpHeight - playerFrames[frameIds[pose]].getHeight() - -116, 1, 2);
									}
								}
								// This must follow the dust test, which compares the current speed
								// with the previous frame's.
								lastSpeed = speeds[0];
								// spin takes bits 6..8 of spinPhase (0..7). Each step brightens
								// the line colour by one grey step.
								int spin = spinPhase[0] >> 6 & 7;
								graphics.setColor(4210752 + spin * 1052688);
								int absTilt;
								if ((absTilt = tilt) < 0) {
									absTilt = -absTilt;
								}
								int angle;
								// tilt + 270 is wrapped once into 0..359 to index sineTable, so
								// tilt must stay within -630..449.
								if ((angle = tilt + 270) >= 360) {
									angle -= 360;
								}
								if (angle < 0) {
									angle += 360;
								}
								graphics.drawLine(93 + (tilt >> 1) - shownTilt + (sineTable[angle] >> 6) * spin,
										viewY + 14 + roadHeights[80] + 42 - spin + (absTilt >> 1) - -116,
										93 + (tilt >> 1) - shownTilt - (tilt >> 2) + (sineTable[angle] >> 6) * spin,
										viewY + 14 + roadHeights[80] + 42 - spin + (absTilt >> 1) + 2 - -116);
								spinPhase[0] += speeds[0];
								break;
							}
						case 1:
							{
								// The base frame is slot & 3. While turnTimer runs, a negative
								// steerDirection adds 4 and a positive one adds 8.
								int frame = slot & 3;
								if (turnTimer > 0) {
									if (steerDirection < 0) {
										frame += 4;
									} else if (steerDirection > 0) {
										frame += 8;
									}
								}
								int sway = 0;
								int spread;
								// Road width here is column 7 minus column 6. A width of 110 gives
								// (110 + 50) / 16 = 10. The result is capped at 20, and a negative
								// spread skips the object entirely.
								if ((spread = (trackColumns[7][row] - trackColumns[6][row] + 50) / 16) > 20) {
									spread = 20;
								} else if (spread < 0) {
									break;
								}
								for (int n = 0; n < 4; n++) {
									// Shift binds looser than minus, so this is (30 - spread) >>
									// 2. At spread 10 the quarters sit 5 px apart sideways and 10
									// px vertically; at the cap of 20 they sit 2 and 0 px apart.
									pieceDx[n] = 30 - spread >> 2;
									pieceDy[n] = 20 - spread;
								}
								if (frame >= 4) {
									pieceDx[0] = 36 - spread >> 3;
									pieceDx[1] = 30 - spread >> 1;
									pieceDy[1] = (36 - spread >> 1) + (36 - spread >> 2);
									pieceDy[0] = 36 - spread >> 1;
									pieceDx[3] = 30 - spread >> 4;
									pieceDx[2] = 30 - spread >> 1;
									if (frame < 8) {
										sway = row >> 3;
									} else {
										sway = -(row >> 3);
									}
								}
								int pieceY = viewY + row + rowHeight - (20 - pieceDy[3]);
								int pieceX = objectX[slot] + sway;
								// the sprite is drawn in four clipped quarters that spread apart
								graphics.setClip(pieceX - -32, pieceY - -116, 19, 18);
								graphics.drawImage(obstacleFrames[frame], pieceX - 11 - pieceDx[3] - -32, pieceY - 18 - pieceDy[3] - -116, 0);
								graphics.setClip(pieceX - 11 - -32, pieceY - -116, 11, 18);
								graphics.drawImage(obstacleFrames[frame], pieceX - 11 + pieceDx[2] - -32, pieceY - 18 - pieceDy[2] - -116, 0);
								graphics.setClip(pieceX - -32, pieceY - 18 - -116, 19, 18);
								graphics.drawImage(obstacleFrames[frame], pieceX - 11 - pieceDx[1] - -32, pieceY - 18 + pieceDy[1] - -116, 0);
								graphics.setClip(pieceX - 11 - -32, pieceY - 18 - -116, 11, 18);
								graphics.drawImage(obstacleFrames[frame], pieceX - 11 + pieceDx[0] - -32, pieceY - 18 + pieceDy[0] - -116, 0);
								graphics.setClip(0, 0, screenWidth, screenHeight);
								int[] hitSeq = {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2};
								// The hit sprite needs the effect flag, a zero collisionFlag and
								// the player's top in (pieceY - 18, pieceY + 22]. flag lets only
								// one hit animation finish per pass, and later type-1 objects stop
								// showing it.
								if (effectActive[1] && collisionFlag == 0 && playerTopY > pieceY - 18 && playerTopY - pieceY + 18 <= 40 && !flag) {
									effectFrames[1] = hitSeq[effectStep1];
									graphics.drawImage(hitFrames[effectFrames[1]],
											pieceX - 11 + (36 - hitFrames[effectFrames[1]].getWidth()) / 2 - -32, pieceY - 18 + 20 - -116,
											0);
									effectStep1++;
									if (effectStep1 >= hitSeq.length) {
										effectActive[1] = false;
										effectStep1 = 0;
										flag = true;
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
								int word;
								// word is slot & 3, except that word 2 on stage 0 shows word 1
								// instead.
								if ((word = slot & 3) == 2 && stage == 0) {
									word = 1;
								}
								// row * -700 / 100 is -7 * row. At row 10 the posts sit at x 61
								// and 288, and they spread 7 px per row on each side.
								int leftX = 175 + row * -700 / 100 - 44;
								int rightX = 175 + row * 700 / 100 + 43;
								graphics.setColor(4210752);
								graphics.fillRect(leftX + scrollX + curveOffsets[row] - -32, viewY + row + rowHeight - (row << 1) - 10 - -116,
										2 + (row >> 3), (row << 1) + 10);
								graphics.fillRect(rightX + scrollX + curveOffsets[row] - -32, viewY + row + rowHeight - (row << 1) - 10 - -116,
										2 + (row >> 3), (row << 1) + 10);
								graphics.setColor(8421504);
								graphics.fillRect(leftX + scrollX + curveOffsets[row] + 2 - -32, viewY + row + rowHeight - (row << 1) - 10 - -116,
										row >> 3, (row << 1) + 10);
								graphics.fillRect(rightX + scrollX + curveOffsets[row] + 2 - -32, viewY + row + rowHeight - (row << 1) - 10 - -116,
										row >> 3, (row << 1) + 10);
								// Type 24 draws a blank board with stage-coloured side panels,
								// each a seventh of the board's width, and returns before the
								// text.
								if (objectTypes[slot] == 24) {
									graphics.setColor(10526880);
									graphics.fillRect(leftX + scrollX + curveOffsets[row] - 8 - -32,
											viewY + row + rowHeight - (row << 1) - 10 - (row >> 1) - (row >> 1) - 4 - -116,
											rightX - leftX + 2 + (row >> 4) + 16, row + 8);
									graphics.setColor(13684944);
									graphics.fillRect(leftX + scrollX + curveOffsets[row] - 6 - -32,
											viewY + row + rowHeight - (row << 1) - 8 - (row >> 1) - (row >> 1) - 4 - -116,
											rightX - leftX + 2 + (row >> 4) + 12, row + 4);
									graphics.setColor(Palette.stageColors[stage]);
									int sideWidth = (rightX - leftX + 2 + (row >> 4) + 12) / 7;
									graphics.fillRect(leftX + scrollX + curveOffsets[row] - 6 - -32,
											viewY + row + rowHeight - (row << 1) - 8 - (row >> 1) - (row >> 1) - 4 - -116, sideWidth, row + 4);
									graphics.fillRect(rightX + scrollX + curveOffsets[row] - 6 - sideWidth + 16 - -32,
											viewY + row + rowHeight - (row << 1) - 8 - (row >> 1) - (row >> 1) - 4 - -116, sideWidth, row + 4);
									graphics.setColor(14737632);
									graphics.fillRect(leftX + scrollX + curveOffsets[row] - 6 - -32, viewY + row + rowHeight - -116,
											rightX - leftX + 2 + (row >> 4) + 12, (row >> 3) + 1);
									break;
								}
								graphics.setColor(frameColors[signIndex[stage][slot & 3]]);
								graphics.fillRect(leftX + scrollX + curveOffsets[row] - 8 - -32,
										viewY + row + rowHeight - (row << 1) - 10 - (row >> 1) - (row >> 1) - 4 - -116,
										rightX - leftX + 2 + (row >> 4) + 16, row + 8);
								graphics.setColor(panelColors[signIndex[stage][slot & 3]]);
								graphics.fillRect(leftX + scrollX + curveOffsets[row] - 6 - -32,
										viewY + row + rowHeight - (row << 1) - 8 - (row >> 1) - (row >> 1) - 4 - -116,
										rightX - leftX + 2 + (row >> 4) + 12, row + 4);
								GameResources.drawBlockText(graphics, signWords[signIndex[stage][word]], row, rightX - leftX + 2 + (row >> 4) + 12 >> 1,
										leftX + scrollX + curveOffsets[row] - 6 - -32,
										viewY + row + rowHeight - (row << 1) - 8 - (row >> 1) - (row >> 1) - 4 - -116,
										textColors[signIndex[stage][slot & 3]]);
								graphics.setColor(0);
								graphics.fillRect(leftX + scrollX + curveOffsets[row] - 6 - -32, viewY + row + rowHeight - -116,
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
								int farDepth;
								// The far end lies 100 depth units beyond the near end, floored at
								// depth 10 so depthToRow stays in range.
								if ((farDepth = objectZ[slot] - 100) < 10) {
									farDepth = 10;
								}
								int farRow = depthToRow[469 - farDepth];
								if (row >= minRow) {
									int offset = objectOffset[slot];
									// With offset 200 at row 50, x = 175 + 100 + 12 = 287.
									int nearX = 175 + row * offset / 100 + (offset >> 4);
									int farX = 175 + farRow * offset / 100 + (offset >> 4);
									quadX[0] = nearX + curveOffsets[row] + scrollX;
									quadX[1] = nearX + curveOffsets[row] + scrollX;
									quadX[2] = farX + curveOffsets[farRow] + scrollX;
									quadX[3] = farX + curveOffsets[farRow] + scrollX;
									quadY[0] = viewY + row + roadHeights[row + hillOffset];
									quadY[3] = viewY + farRow + roadHeights[farRow + hillOffset];
									quadY[1] = quadY[0] - (row >> 1) - 2;
									quadY[2] = quadY[3] - (farRow >> 1) - 2;
									// Lines are drawn only when at least one end has x in 0..175.
									if ((quadX[0] >= 0 || quadX[2] >= 0) && (quadX[0] < 176 || quadX[2] < 176)) {
										graphics.setColor(16777215);
										graphics.drawLine(quadX[0] - -32, quadY[1] - -116, quadX[2] - -32, quadY[2] - -116);
										graphics.drawLine(quadX[0] - -32, quadY[0] - -116, quadX[0] - -32, quadY[1] - -116);
									}
									if (objectTypes[slot] == 30 || objectTypes[slot] == 31) {
										int nearLift = row + 4;
										int farLift = farRow + 4;
										for (int line = 0; line < 3; line++) {
											graphics.setColor(16777215 - line * 2105376);
											graphics.drawLine(quadX[0] - -32, quadY[1] - nearLift - -116, quadX[2] - -32,
													quadY[2] - farLift - -116);
											// Each line is 1.5 times higher than the last; from
											// row 20 the lifts are 24, 36 and 54. Each line is
											// also one grey step darker.
											nearLift += nearLift >> 1;
											farLift += farLift >> 1;
										}
									}
									drawTrackSide(row, farRow, objectOffset[slot], objectOffset[slot], 30);
								}
								break;
							}
						case 9:
						case 13:
							{
								int baseX = 175 + row * objectOffset[slot] / 100 + (objectOffset[slot] >> 5);
								int rightEdge = baseX + curveOffsets[row] + scrollX;
								int leftEdge = rightEdge - row - 16 - row;
								if (leftEdge == 0) {
									leftEdge = 1;
								}
								graphics.clipRect(leftEdge - -32, viewY + row + rowHeight - row - row - -116, rightEdge - leftEdge, 208);
								graphics.setClip(0, 0, screenWidth, screenHeight);
								break;
							}
						case 10:
						case 11:
						case 23:
							{
								int farDepth;
								if ((farDepth = objectZ[slot] - 100) < 10) {
									farDepth = 10;
								}
								int farRow = depthToRow[469 - farDepth];
								if (objectTypes[slot] == 10) {
									// Rows from row up to farRow are tagged 1, 2 or 3 by type. If
									// farRow is not above row, nothing is tagged.
									for (int markRow = row; markRow < farRow; markRow++) {
										rowMarkers[markRow] = 1;
									}
									break;
								}
								if (objectTypes[slot] == 11) {
									for (int markRow = row; markRow < farRow; markRow++) {
										rowMarkers[markRow] = 2;
									}
									break;
								}
								for (int markRow = row; markRow < farRow; markRow++) {
									rowMarkers[markRow] = 3;
								}
								break;
							}
						case 19:
						case 20:
							{
								int column = 1;
								if (objectTypes[slot] == 20) {
									column = 2;
								}
								int farDepth;
								if ((farDepth = objectZ[slot] - 50) < 10) {
									farDepth = 10;
								}
								int farRow = depthToRow[469 - farDepth];
								int nearX = trackColumns[column][row] + curveOffsets[row] + scrollX;
								int nearHeight = row * 3;
								int farHeight = farRow * 3;
								int wallWidth = farRow + 10;
								int nearStep = (nearHeight + 16) / 8;
								int farStep = (farHeight + 16) / 8;
								int nearY = viewY + row + roadHeights[row + hillOffset];
								int farY = viewY + farRow + roadHeights[farRow + hillOffset];
								quadX[0] = nearX;
								quadX[1] = nearX;
								quadX[2] = trackColumns[column][farRow] + curveOffsets[farRow] + scrollX;
								quadX[3] = quadX[2];
								quadY[0] = nearY;
								quadY[1] = nearY - 16 - nearHeight;
								quadY[3] = viewY + farRow + roadHeights[farRow + hillOffset];
								quadY[2] = quadY[3] - farHeight - 16;
								graphics.setColor(237, 237, 218);
								int edgeDx;
								if (objectTypes[slot] == 20) {
									graphics.fillRect(quadX[2] - -32, farY - farHeight - 16 - -116, wallWidth, farHeight + 16);
									graphics.setColor(60, 60, 60);
									graphics.fillRect(quadX[2] - -32, farY - (farHeight + 16 >> 2) - -116, wallWidth, farHeight + 16 >> 2);
									edgeDx = wallWidth;
									// A type-20 wall extends right of its far edge, and type 19
									// extends left. The connecting lines are skipped once the far
									// edge crosses the near x.
									if (quadX[2] < nearX) {
										break;
									}
								} else {
									graphics.fillRect(quadX[2] - wallWidth - -32, farY - farHeight - 16 - -116, wallWidth, farHeight + 16);
									graphics.setColor(60, 60, 60);
									graphics.fillRect(quadX[2] - wallWidth - -32, farY - (farHeight + 16 >> 2) - -116, wallWidth,
											farHeight + 16 >> 2);
									edgeDx = -wallWidth;
									if (quadX[2] > nearX) {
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
									graphics.drawLine(quadX[2] + edgeDx - -32, lineY - -116, quadX[2] - -32, lineY - -116);
									graphics.drawLine(quadX[2] - -32, lineY - -116, nearX - -32, nearY - -116);
									nearY -= nearStep;
								}
								break;
							}
						case 22:
							{
								int[] heightShift = {1, 1, 1, 1, 3, 1, 3, 1, 2};
								int farDepth;
								if ((farDepth = objectZ[slot] - 50) < 10) {
									farDepth = 10;
								}
								int farRow = depthToRow[469 - farDepth];
								// The post height is row << heightShift[stage], so the shift sets
								// how tall the posts are on each stage.
								int shift = heightShift[stage];
								int offset = objectOffset[slot];
								int nearX = 175 + row * offset / 100 + (offset >> 4);
								int farX = 175 + farRow * offset / 100 + (offset >> 4);
								quadX[0] = nearX + curveOffsets[row] + scrollX;
								quadX[1] = nearX + curveOffsets[row] + scrollX;
								quadX[2] = farX + curveOffsets[farRow] + scrollX;
								quadX[3] = farX + curveOffsets[farRow] + scrollX;
								quadY[0] = viewY + row + roadHeights[row + hillOffset];
								quadY[3] = viewY + farRow + roadHeights[farRow + hillOffset];
								quadY[1] = quadY[0] - (row << shift) - 2;
								quadY[2] = quadY[3] - (farRow << shift) - 2;
								if ((quadX[0] >= 0 || quadX[2] >= 0) && (quadX[0] < 176 || quadX[2] < 176)) {
									graphics.setColor(16777215);
									// Six posts, 10 depth units apart.
									for (int step = 0; step < 60; step += 10) {
										int postDepth;
										if ((postDepth = objectZ[slot] - step) < 10) {
											postDepth = 10;
										}
										// farRow is overwritten on each pass. The last pass uses
										// objectZ - 50 with the same floor of 10 as the start, so
										// code after the loop sees the same far row.
										farRow = depthToRow[469 - postDepth];
										int postX = 175 + farRow * objectOffset[slot] / 100 + (objectOffset[slot] >> 4);
										quadX[0] = postX + curveOffsets[farRow] + scrollX;
										quadY[0] = viewY + farRow + roadHeights[farRow + hillOffset];
										quadY[1] = quadY[0] - (farRow << shift) - 2;
										graphics.drawLine(quadX[0] - -32, quadY[0] - -116, quadX[0] - -32, quadY[1] - -116);
									}
									quadX[0] = nearX + curveOffsets[row] + scrollX;
									quadY[0] = viewY + row + roadHeights[row + hillOffset];
									quadY[3] = viewY + farRow + roadHeights[farRow + hillOffset];
									quadY[1] = quadY[0] - (row >> 1) - 2;
									quadY[2] = quadY[3] - (farRow >> 1) - 2;
									quadY[0] = quadY[0] - (row << shift) - 2;
									quadY[3] = quadY[3] - (farRow << shift) - 2;
									quadY[1] = quadY[0] - (row >> 1) - 2;
									quadY[2] = quadY[3] - (farRow >> 1) - 2;
									graphics.setColor(12632256);
									if (objectOffset[slot] < 0) {
										graphics.fillRect(quadX[3] - farRow - -32, quadY[2] - -116, farRow,
												viewY + farRow + roadHeights[farRow + hillOffset] - quadY[2]);
									} else {
										graphics.fillRect(quadX[3] - -32, quadY[2] - -116, farRow,
												viewY + farRow + roadHeights[farRow + hillOffset] - quadY[2]);
									}
								}
								drawTrackSide(row, farRow, objectOffset[slot], objectOffset[slot], 30);
								break;
							}
						case 25:
							{
								// dx, dxLow and dy shrink as the road widens and are floored at 0.
								// A width of 180 gives dx 8, dxLow 0 and dy 10.
								int dx = 28 - (trackColumns[7][row] - trackColumns[6][row]) / 9;
								int dxLow = 20 - (trackColumns[7][row] - trackColumns[6][row]) / 9;
								int dy = 28 - (trackColumns[7][row] - trackColumns[6][row]) / 10;
								if (dx < 0) {
									dx = 0;
								}
								if (dxLow < 0) {
									dxLow = 0;
								}
								if (dy < 0) {
									dy = 0;
								}
								int burstY = viewY + row + rowHeight - (28 - dy) - row;
								int baseX = 175 + row * objectOffset[slot] / 100 + (objectOffset[slot] >> 4);
								int offset = objectOffset[slot];
								int burstX = baseX + curveOffsets[row] + scrollX;
								graphics.setClip(burstX, burstY, 31, 39);
								graphics.drawImage(burstImage, burstX - 31 - dx, burstY - 39 - dy, 0);
								graphics.setClip(burstX - 31, burstY, 31, 39);
								graphics.drawImage(burstImage, burstX - 31 + dx, burstY - 39 - dy, 0);
								graphics.setClip(burstX, burstY - 39, 31, 39);
								graphics.drawImage(burstImage, burstX - 31 - dxLow, burstY - 39 + dy, 0);
								graphics.setClip(burstX - 31, burstY - 39, 31, 39);
								graphics.drawImage(burstImage, burstX - 31 + dxLow, burstY - 39 + dy, 0);
								graphics.setClip(0, 0, screenWidth, screenHeight);
								break;
							}
						case 27:
							{
								int baseX = 175 + row * objectOffset[slot] / 100 + (objectOffset[slot] >> 4);
								int flagX = baseX + curveOffsets[row] + scrollX;
								graphics.setColor(16777215);
								graphics.fillRect(flagX - -32, viewY + row + rowHeight - row - row - 4 - -116, row >> 2, row + row + 4);
								graphics.drawLine(flagX - -32, viewY + row + rowHeight - row - -116, flagX - row - -32,
										viewY + row + rowHeight - row - row - -116);
								graphics.setColor(14737632);
								graphics.fillRect(flagX - row - row - -32, viewY + row + rowHeight - row - row - 4 - -116, row + row,
										row >> 3);
								graphics.setColor(12583104);
								graphics.fillRect(flagX - row - row - row - -32, viewY + row + rowHeight - row - row - 4 - -116, row,
										row >> 2);
								break;
							}
						case 29:
							graphics.setColor(14737632);
							for (int offset = -200; offset < 400; offset += 200) {
								for (int step = 0; step < 4; step++) {
									int stripeDepth;
									if ((stripeDepth = objectZ[slot] - step) < 10) {
										stripeDepth = 10;
									}
									int stripeRow = depthToRow[469 - stripeDepth];
									graphics.fillRect(175 + stripeRow * offset / 100 + (offset >> 5) + scrollX + curveOffsets[stripeRow] - -32,
											viewY + stripeRow + rowHeight - -116, stripeRow >> 1, 1);
								}
							}
							break;
						case 32:
						case 36:
							{
								int gateDepth;
								if ((gateDepth = objectZ[slot] - 38) < 10) {
									gateDepth = 10;
								}
								int gateRow = depthToRow[469 - gateDepth];
								int leftX = 175 + gateRow * -600 / 100 - 38;
								int rightX = 175 + row * 600 / 100 + 37;
								int pillarHeight = 0;
								graphics.setColor(2105376);
								graphics.fillRect(leftX + scrollX + curveOffsets[gateRow] - -32, viewY + row + rowHeight, rightX - leftX + gateRow * 3, row + 4);
								// The gate is built from 20 slices, 2 depth units apart. Only the
								// last slice (step 38) is lighter.
								for (int step = 0; step < 40; step += 2) {
									int stepDepth;
									if ((stepDepth = objectZ[slot] - step) < 10) {
										stepDepth = 10;
									}
									pillarHeight = ((gateRow = depthToRow[469 - stepDepth]) << 1) + 4;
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
											if (objectTypes[slot] == 36) {
												graphics.fillRect(32, viewY + gateRow + rowHeight - pillarHeight - pillarHeight - -116, leftX + scrollX + curveOffsets[gateRow],
														pillarHeight + pillarHeight);
												break leftPillar;
											}
										}
										graphics.fillRect(leftX + scrollX + curveOffsets[gateRow] - pillarWidth - -32, viewY + gateRow + rowHeight - pillarHeight - pillarHeight - -116,
												pillarWidth, pillarHeight + pillarHeight);
									}
									rightPillar: {
										if (step < 38) {
											graphics.setColor(6316128);
										} else {
											graphics.setColor(8421504 + step * 197379);
											if (objectTypes[slot] == 36) {
												graphics.fillRect(rightX + scrollX + curveOffsets[gateRow] - -32,
														viewY + gateRow + rowHeight - pillarHeight - pillarHeight - -116, 176, pillarHeight + pillarHeight);
												break rightPillar;
											}
										}
										graphics.fillRect(rightX + scrollX + curveOffsets[gateRow] - -32, viewY + gateRow + rowHeight - pillarHeight - pillarHeight - -116, pillarWidth,
												pillarHeight + pillarHeight);
									}
									if (step < 38) {
										graphics.setColor(4210752);
									} else {
										graphics.setColor(14737632);
										if (objectTypes[slot] == 36) {
											graphics.fillRect(32, viewY + gateRow + rowHeight - pillarHeight - pillarHeight - -116, 176, gateRow + 4);
											// For type 36 the full-width fill above replaces the
											// beam, so the normal beam draw is skipped.
											continue;
										}
									}
									graphics.fillRect(leftX + scrollX + curveOffsets[gateRow] - -32, viewY + gateRow + rowHeight - pillarHeight - pillarHeight - -116, rightX - leftX,
											gateRow + 4);
								}
								// The text and the side strips use gateRow and pillarHeight from
								// the last slice.
								GameResources.drawBlockText(graphics, "FADING", gateRow, rightX - leftX + 2 + (gateRow >> 4) + 12 >> 1,
										leftX + scrollX + curveOffsets[gateRow] - 6 - (pillarHeight >> 2) - -32, viewY + gateRow + rowHeight - pillarHeight - pillarHeight - -116, 10535136);
								drawTrackSide(row, gateRow, -450, 450, 30);
								drawTrackSide(row, gateRow, 450, 450, 30);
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
								if (row >= minRow) {
									// Type 34 starts four colours into the stage's 8-entry block,
									// which is selected by stage << 3.
									if (objectTypes[slot] == 34) {
										colorBase = 4;
									}
									for (int step = 0; step < 50; step += 10) {
										int blockDepth;
										if ((blockDepth = objectZ[slot] - step) < 10) {
											blockDepth = 10;
										}
										blockRow = depthToRow[469 - blockDepth];
										int blockX = 175 + blockRow * objectOffset[slot] / 100 + (objectOffset[slot] >> 4);
										int blockHeight = (blockRow >> 2) + 2;
										int blockWidth = (blockRow >> 1) + 2;
										// Each block is drawn only when its left edge falls within
										// 0..176.
										if (blockX + scrollX + curveOffsets[blockRow] - blockWidth <= 176
												&& blockX + scrollX + curveOffsets[blockRow] - blockWidth - (blockWidth >> 3) >= 0) {
											graphics.setColor(blockColors[colorBase + (stage << 3)]);
											graphics.fillRect(blockX + scrollX + curveOffsets[blockRow] - blockWidth - -32,
													viewY + blockRow + rowHeight - blockHeight - blockHeight - blockHeight - -116, blockWidth, blockHeight + blockHeight + blockHeight);
											graphics.setColor(blockColors[colorBase + 1 + (stage << 3)]);
											graphics.fillRect(blockX + scrollX + curveOffsets[blockRow] - blockWidth + (blockWidth >> 3) - -32,
													viewY + blockRow + rowHeight - blockHeight - blockHeight - blockHeight + 1 - -116, blockWidth - (blockWidth >> 2),
													blockHeight + blockHeight + blockHeight);
											graphics.setColor(blockColors[colorBase + 2 + (stage << 3)]);
											graphics.fillRect(blockX + scrollX + curveOffsets[blockRow] - blockWidth + (blockWidth >> 2) - -32,
													viewY + blockRow + rowHeight - blockHeight - blockHeight - blockHeight + 2 - -116, blockWidth - (blockWidth >> 1),
													blockHeight + blockHeight + blockHeight);
											graphics.setColor(blockColors[colorBase + 3 + (stage << 3)]);
											graphics.drawLine(blockX + scrollX + curveOffsets[blockRow] - blockWidth - -32,
													viewY + blockRow + rowHeight - blockHeight - blockHeight - -116, blockX + scrollX + curveOffsets[blockRow] - -32,
													viewY + blockRow + rowHeight - blockHeight - blockHeight - -116);
											graphics.drawLine(blockX + scrollX + curveOffsets[blockRow] - blockWidth - -32, viewY + blockRow + rowHeight - blockHeight - -116,
													blockX + scrollX + curveOffsets[blockRow] - -32, viewY + blockRow + rowHeight - blockHeight - -116);
										}
									}
									int sideOffset;
									if ((sideOffset = objectOffset[slot]) < 0) {
										sideOffset = -sideOffset;
									}
									// The side strip uses |offset| - 50 and runs to the farthest
									// block row (objectZ - 40).
									sideOffset -= 50;
									drawTrackSide(row, blockRow, objectOffset[slot], sideOffset, 30);
								}
								break;
							}
						case 35:
							{
								int farDepth;
								if ((farDepth = objectZ[slot] - 100) < 10) {
									farDepth = 10;
								}
								int farRow = depthToRow[469 - farDepth];
								int offset = objectOffset[slot];
								int nearX = 175 + row * offset / 100 + (offset >> 4);
								int farX = 175 + farRow * offset / 100 + (offset >> 4);
								if (offset < 0) {
									offset -= 450;
								} else {
									offset += 450;
								}
								int outerNearX = 175 + row * offset / 100 + (offset >> 4);
								int outerFarX = 175 + farRow * offset / 100 + (offset >> 4);
								quadX[0] = nearX + curveOffsets[row] + scrollX;
								quadX[1] = outerNearX + curveOffsets[row] + scrollX;
								quadX[2] = outerFarX + curveOffsets[farRow] + scrollX;
								quadX[3] = farX + curveOffsets[farRow] + scrollX;
								quadY[0] = viewY + row + roadHeights[row + hillOffset];
								quadY[3] = viewY + farRow + roadHeights[farRow + hillOffset];
								quadY[1] = quadY[0] - (row + 2 << 1) - 2;
								quadY[2] = quadY[3] - (farRow + 2 << 1) - 2;
								break;
							}
						default:
							// An unlisted type clears playerTopY, so type-1 hit tests later in
							// this pass see 0.
							playerTopY = 0;
							break;
					}
				}
			}
		}
	}
}
