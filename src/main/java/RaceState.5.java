import javax.microedition.lcdui.Canvas;

public final class RaceState extends Canvas
{
	private static String labels[];
    private     int stage;
    private boolean fired[];
    private int ammo[];
    private  int buttonStates[];
    private int carFrame;
    private static int keyMask = 0;//bitsets keys
    private static int seedCounter=0;
    private int lastKey;
    private int defense;
    private int bgOffset;
    private int brakeFlag;
    private int bossHp;
    private int speed[];
    private int distance;
    private int curveLimit;
    private int cameraX2;
    private int offTrack;
    private long leftMs;
    private int damage;
    private int boost;
    private int crashed;
    private int actorAngle[];
    private int bulletVx[];
    private int playerX2;
    private int jumpHeight;
    private int blinkTimer;
    int displayValues[];
    private int roadOffset;

 private void updatePhysics()
 {
     int i2;
     // Steering limit is a quarter of the speed, clamped to ±16. For example, speed 100 gives 25,
     // which is capped to 16.
     int i5 = this.speed[0] / 4;
     // While leftMs is positive, speed only drains by 10 per call, never below zero, and nothing
     // else is updated.
     if(this.leftMs > 0)
     {
         if(this.speed[0] > 0)
         {
             int[] iArr = this.speed;
             iArr[0] = iArr[0] - 10;
         }
         if(this.speed[0] < 0)
         {
             this.speed[0] = 0;
             return;
         }
         return;
     }
     if(i5 > 16)
     {
         i5 = 16;
     }
     else
     {
         if(i5 < -16)
         {
             i5 = -16;
         }
     }
     // Keeps the angle from before this update.
     this.bulletVx[0] = this.actorAngle[0];
     // Steering input is ignored while brakeFlag or bossHp is positive. Bit 1 (left) wins over bit
     // 2 (right).
     if(this.brakeFlag <= 0 && this.bossHp <= 0)
     {
         if((keyMask & 1) == 1)
         {
             if(this.playerX2 > (-i5))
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
             if(this.playerX2 < (-i5))
             {
                 this.playerX2 = -i5;
             }
         }
         else if((keyMask & 2) == 2)
         {
             if(this.playerX2 < i5)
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
             if(this.playerX2 > i5)
             {
                 this.playerX2 = i5;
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
     if((keyMask & 8) == 8 && this.speed[0] > 0 && this.crashed == 0)
     {
         int[] iArr2 = this.speed;
         iArr2[0] = iArr2[0] - (6 + (this.displayValues[1] / 5));
         if(this.speed[0] < 0)
         {
             this.speed[0] = 0;
         }
     }
     else
     {
         // Coast instead of accelerating when stopped without bit 4, at or above top speed 450 +
         // displayValues[2], crashed, or while bgOffset is nonzero. Speed drops by speed/50, at
         // least 1, so 300 drops by 6.
         if(((keyMask & 4) != 4 && this.speed[0] <= 0) || this.speed[0] >= 450 + this.displayValues[2] || this.crashed != 0 || this.bgOffset != 0)
         {
             if(this.speed[0] > 0)
             {
                 int[] iArr3 = this.speed;
                 int i6 = iArr3[0] / 50;
                 i2 = i6;
                 if(i6 == 0)
                 {
                     i2 = 1;
                 }
                 iArr3[0] = iArr3[0] - i2;
             }
         }
         else
         {
             int[] iArr4 = this.speed;
             // Acceleration is the remaining gap divided by 45 - displayValues[3]/10, at least 1.
             // From 0 with both values at 0, that is 450/45 = 10.
             int i7 = (450 + this.displayValues[2]) - this.speed[0];
             int i8 = (30 - (this.displayValues[3] / 10)) + 15;
             int i9 = i7 / i8;
             int i10 = i9;
             if(i9 == 0)
             {
                 i10 = 1;
             }
             iArr4[0] = iArr4[0] + i10;
         }
     }
     // Turn gain shrinks with speed but never goes under 150, and is zero when stopped. Speed 200
     // gives 200, and 400 gives 150.
     int i11 = (600 - this.speed[0]) / 2;
     if(i11 < 150)
     {
         i11 = 150;
     }
     if(this.speed[0] == 0)
     {
         i11 = 0;
     }
     int i12 = ((this.playerX2 * i11) / (100 - this.displayValues[0]));
     int[] iArr5 = this.actorAngle;
     iArr5[0] = iArr5[0] + i12;
     if(this.blinkTimer != 0)
     {
         // Curve drift. With boost 2 and damage 1 the divisor is 800 - 300 = 500.
         int i13 = ((this.blinkTimer * this.curveLimit) / 110);
         int i14 = (800 - (this.boost * 100)) - (this.damage * 100);
         int[] iArr6 = this.actorAngle;
         iArr6[0] = iArr6[0] + (((i13 * this.speed[0]) / i14));
     }
     this.jumpHeight = 0;
     // off the road: shake and slow down
     if(this.actorAngle[0] < -320 || this.actorAngle[0] > 320 || this.bgOffset > 0)
     {
         this.distance += this.speed[0];
         this.jumpHeight = (this.distance >> 6) & 3;
         this.jumpHeight++;
         if(this.speed[0] > 40)
         {
             int[] iArr7 = this.speed;
             iArr7[0] = iArr7[0] - (this.speed[0] / 10);
         }
         this.offTrack = 1;
     }
     // Camera uses the angle before it is clamped to ±610.
     this.cameraX2 = (-80) - (this.actorAngle[0] / 20);
     if(this.actorAngle[0] < -610)
     {
         this.actorAngle[0] = -610;
     }
     if(this.actorAngle[0] > 610)
     {
         this.actorAngle[0] = 610;
     }
     // Item keys act only with the wheel centred.
     if(this.playerX2 == 0)
     {
         if(this.lastKey == 42)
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
         if(this.lastKey == 35 && this.speed[0] > 0)
         {
             if(this.bossHp == 0)
             {
                 this.bossHp = 1;
             }
             // Past 6 the counter wraps back to 4.
             if(this.bossHp > 6)
             {
                 this.bossHp = 4;
             }
             if((seedCounter & 3) == 0)
             {
                 spawnSlot(4,5);
             }
         }
         if(this.lastKey == 48 && this.speed[0] > 0 && this.defense == 0)
         {
             moveFocus();
             this.defense = 1;
         }
         // use the selected item (key 5 or fire)
         if((this.lastKey == 53 || this.lastKey == -5) && this.speed[0] > 0 && this.defense == 0 && this.ammo[0] + this.ammo[1] + this.ammo[2] > 0)
         {
             switch(this.carFrame)
             {
                 case 0:
                     if(this.ammo[0] > 0)
                     {
                         this.speed[0] = this.speed[0] + 350;
                         this.ammo[0] = this.ammo[0] - 1;
                         this.fired[0] = true;
                         this.buttonStates[0] = 0;
                     }
                     // When the selected slot runs out, focus moves on.
                     if(this.ammo[this.carFrame] <= 0)
                     {
                         moveFocus();
                         break;
                     }
                     break;
                 case 1:
                     if(this.ammo[1] > 0)
                     {
                         int i17 = 1;
                         while (i17 < this.speed.length)
                         {
                             this.speed[i17] = this.speed[i17] - 100;
                             i17++;
                         }
                         this.speed[0] = this.speed[0] + 50;
                         this.ammo[1] = this.ammo[1] - 1;
                         this.fired[1] = true;
                         this.buttonStates[1] = 0;
                     }
                     if(this.ammo[this.carFrame] <= 0)
                     {
                         moveFocus();
                         break;
                     }
                     break;
                 case 2:
                     if(this.ammo[2] > 0)
                     {
                         this.ammo[2] = this.ammo[2] - 1;
                         this.fired[2] = true;
                         this.buttonStates[2] = 0;
                         int i18 = 1;
                         while (i18 < this.speed.length)
                         {
                             this.speed[i18] = this.speed[i18] - 100;
                             i18++;
                         }
                         this.speed[0] = this.speed[0] + 50;
                     }
                     if(this.ammo[this.carFrame] <= 0)
                     {
                         moveFocus();
                         break;
                     }
                     break;
                 default:
                     break;
             }
             this.defense = 1;
         }
     }
 }
}
