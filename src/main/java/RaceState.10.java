import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class RaceState extends Canvas
{

  private void steer(int carY, int turnThreshold, int direction, int speedLimit, int dashDistance)
  {
    if(speedLimit < 0)
    {
      speedLimit = -speedLimit;
    }
    // With speedLimit as its absolute value, the angle is pushed 30 back toward ±(speedLimit - 10)
    // only when steering further out.
    if(turnThreshold > 60 || carY > 60)
    {
      if(actorAngle[0] < -(speedLimit - 10) && direction < 0)
      {
        actorAngle[0] += 30;
        if(playerX2 < 4)
        {
          playerX2 = 4;
        }
        if(speed[0] > 150 && bgOffset == 0)
        {
          bgOffset = 1;
        }
      }
      if(actorAngle[0] > speedLimit - 10 && direction > 0)
      {
        actorAngle[0] -= 30;
        if(playerX2 > -4)
        {
          playerX2 = -4;
        }
        if(speed[0] > 150 && bgOffset == 0)
        {
          bgOffset = 1;
        }
      }
    }
  }

  // Key bits: 1 = left, 2 = right, 4 = up, 8 = down
  public final void keyPressed(int keycode)
  {
    lastKey = keycode;
    if(screenState != 3 && screenState != 24 && frameState == 1)
    {
      frameState = 0;
    }
    // 50, 56, 52 and 54 are Canvas.KEY_NUM2, KEY_NUM8, KEY_NUM4 and KEY_NUM6.
    if(lastKey == 50 || lastKey == -1)
    {
      keyMask |= 4;
      // Menu cursor moves only within 0..2.
      if(screenState == 3 && phase2 == 1 && dialogState == 0 && phase > 0)
      {
        phase--;
        return;
      }
    } else
    if(lastKey == 56 || lastKey == -2)
    {
      keyMask |= 8;
      if(screenState == 3 && phase2 == 1 && dialogState == 0 && phase < 2)
      {
        phase++;
        return;
      }
    } else
    if(lastKey == 52 || lastKey == -3)
    {
      keyMask |= 1;
      return;
    } else
    if(lastKey == 54 || lastKey == -4)
    {
      keyMask |= 2;
      return;
    }
  }

  public final void keyReleased(int keycode)
  {
    if(keycode == 50 || keycode == -1)
    {
      // Each mask clears one direction bit and also drops any bits above 0xff.
      keyMask &= 0xfb;
    } else
    if(keycode == 56 || keycode == -2)
    {
      keyMask &= 0xf7;
    } else
    if(keycode == 52 || keycode == -3)
    {
      keyMask &= 0xfe;
    } else
    if(keycode == 54 || keycode == -4)
    {
      keyMask &= 0xfd;
    }
    lastKey = 0;
  }

  private void drawCenteredText(Graphics g, String text, int y, int color)
  {
    // On screen 2, text within 40 pixels of top or bottom is skipped.
    if(screenState == 2 && (y < 40 || y > screenHeight - 40))
    {
      return;
    }
    Font font;
    int x = (screenWidth - (font = g.getFont()).stringWidth(text)) / 2;
    g.setColor(color);
    drawOutlinedString(g, text, x, y, 0, 0, 0xffffff);
    return;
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
        break;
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
    // step up to an integer square root of the squared distance
    for(; len * len < distSq; len = len) len++;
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

  private static int screenWidth = 240;
  private static int screenHeight = 320;
  private static String[] labels;
  private byte phase;
  private long currentTime;
  private int phase2;
  private int dialogState;
  private int frameState;
  private int actorAngle[];
  private int activeFlags[];
  private int itemY[];
  private int amounts[];
  private int itemTimer[];
  private int delays[];
  private int bgOffset;
  private int playerX2;
  private int speed[];
  private static int screenState = 0;
  private static int keyMask = 0;
  private int lastKey;
}
