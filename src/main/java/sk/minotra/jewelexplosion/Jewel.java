/*
 * Represents one jewel on the board as a sub-pixel offset from its cell, a looping sprite
 * animation and an optional bonus overlay. The offset is kept in fixed point with 8 fraction bits:
 * setDeltaX and setDeltaY shift left by 8, and getters and paint shift right by 8. Each tick,
 * update moves the offset toward zero and snaps it to zero, while updateFall moves it freely; both
 * then step the resource animation and then the bonus animation. paint draws the base sprite at
 * the cell origin plus the offset, then the bonus overlay. The frame tables are static and shared
 * by all jewels, and save and load move the twelve instance fields as ints in one fixed order.
 */
package sk.minotra.jewelexplosion;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.jewelexplosion.util.RandomNum;

/**
 * Represents jewel on gameboard
 *
 */
public class Jewel
{

	public static int BLOCKSIZE;
	/**
	 * Pixel amount subtracted from both coordinates when placing the bomb overlay, and also when
	 * placing the colored core of a cross bonus.
	 */
	public static int DSP_BNSBOMB;
	public static int DSP_BNSCROSS;
	public static int MOVE_VELOCITY;
	public static final int UPDATEDURATION = 50;
	/**
	 * Of these, only BOMB, ESCAPE and CROSS get an overlay in paint and an advancing bonusFrame;
	 * setBonus maps SPECTRUM and FALL to their own base resource instead.
	 */
	public static final int BONUS_NONE = 0;
	public static final int BONUS_BOMB = 1;
	public static final int BONUS_SPECTRUM = 2;
	public static final int BONUS_ROW = 3;
	public static final int BONUS_COL = 4;
	public static final int BONUS_CROSS = 5;
	public static final int BONUS_FALL = 6;
	public static final int BONUS_ESCAPE = 7;
	/**
	 * paint and updateAnimation handle ROTATE, SPECTRUM, FALL and FADEFALL; any other value is
	 * drawn with the rotate sprite at frame 0.
	 */
	public static final int RES_ROTATE = 0;
	public static final int RES_FADE = 1;
	public static final int RES_SPECTRUM = 2; 
	public static final int RES_FALL = 3; 
	public static final int RES_FADEFALL = 4; 
	
	
	/**
	 * Each table maps an animation step to a sprite frame, so a frame listed twice stays on screen
	 * for two ticks; rotate frames run 0 to 5, matching the six frames per color used in paint.
	 */
	private static int[] RESROTATEFRAMESEQUENCE = 
	{
		0, 1, 1, 2, 2, 3, 3, 4, 4, 5
	};
	private static int[] RESSPECTRUMFRAMESEQUENCE = 
	{
		0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6
	};
	private static int[] RESFALLFRAMESEQUENCE = 
	{
		0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15
	};
	private static int[] RESFALLFFRAMESEQUENCE = 
	{
		0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15
	};
	private static int[] RESCROSSFRAMESEQUENCE = 
	{
		0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15
	};
	private static int[] RESEXPLODEFRAMESEQUENCE = 
	{
		0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7
	};

	private static int[] RESESCAPEFFRAMESEQUENCE = 
	{
		0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11
	};

	private int resource; //identifies sprite for restype
	private int color;
	private int resourceFrame;
	private int repeats; //-1 - repeat forever, 0 - stop, x - repeat x times
	/**
	 * Offset from the cell in 1/256 pixel; 512 means two pixels.
	 */
	private int deltaX;
	private int deltaY;
	/**
	 * Velocity and acceleration use the same 1/256-pixel units per tick and are added each tick.
	 */
	private int velX;
	private int velY;
	private int accX;
	private int accY;
	private int bonusType;
	/**
	 * Step index into the table of the current bonus type.
	 */
	private int bonusFrame;

	public Jewel()
	{
		this.reset();
	}

	/**
	 * Returns every field to a still, unanimated rotate jewel of color 0 with no bonus.
	 */
	public void reset()
	{
		this.resource = RES_ROTATE;
		this.color = 0;
		this.deltaX = 0;
		this.deltaY = 0;
		this.velX = 0;
		this.velY = 0;
		this.accX = 0;
		this.accY = 0;
		this.repeats = 0;
		this.resourceFrame = 0;
		this.bonusType = BONUS_NONE;
		this.bonusFrame = 0;
	}
	/**
	 * Updates jewel's position and rotation animation
	 */
	public void update()
	{
		this.updatePosition();
		this.updateAnimation();
		this.updateBonus();
	}

	/**
	 * Updates jewel's falling-positon and rotation animation
	 */
	public void updateFall()
	{
		this.updatePositionFall();
		this.updateAnimation();
		this.updateBonus();
	}

	/**
	 * Integrates without any stop at zero, so the caller must decide when the fall ends; the
	 * velocity is updated after the offset, so a new acceleration first shows on the next tick.
	 * Only the leftward speed is capped, at -1280, which is 5 pixels per tick.
	 */
	private void updatePositionFall()
	{
		this.deltaX += this.velX;
		this.velX += this.accX;

		this.deltaY += this.velY;
		this.velY += this.accY;
		// limit horizontal speed
		if (this.velX < -1280)
		{
			this.velX = -1280;
		}
	}

	/**
	 * An axis moves only while its offset is nonzero, and once it reaches or crosses zero the
	 * offset, velocity and acceleration of that axis are cleared. For example, deltaX 512 with
	 * velX -300 gives 212, then -88, which snaps to 0. Velocity set on an axis already at zero is
	 * ignored.
	 */
	private void updatePosition()
	{
		if (this.deltaX > 0)
		{
			this.deltaX += this.velX;
			this.velX += this.accX;
			if (this.deltaX <= 0)
			{
				this.deltaX = 0;
				this.velX = 0;
				this.accX = 0;
			}
		}
		else if (this.deltaX < 0)
		{
			this.deltaX += this.velX;
			this.velX += this.accX;
			if (this.deltaX >= 0)
			{
				this.deltaX = 0;
				this.velX = 0;
				this.accX = 0;
			}
		}

		if (this.deltaY > 0)
		{
			this.deltaY += this.velY;
			this.velY += this.accY;
			if (this.deltaY <= 0)
			{
				this.deltaY = 0;
				this.velY = 0;
				this.accY = 0;
			}
		}
		else if (this.deltaY < 0)
		{
			this.deltaY += this.velY;
			this.velY += this.accY;
			if (this.deltaY >= 0)
			{
				this.deltaY = 0;
				this.velY = 0;
				this.accY = 0;
			}
		}
	}

	/**
	 * A repeats value of 0 means stopped. framesCount is the last valid step; it stays 0 for
	 * resources without a table, so every tick then counts as one finished loop. With the 10-step
	 * rotate table and repeats 1, the step climbs from 0 to 9 and the next tick wraps it to 0 and
	 * sets repeats to 0. Negative repeats are never decremented, so the loop never ends.
	 */
	private void updateAnimation()
	{
		if (this.repeats != 0)
		{
			int framesCount = 0;
			if (this.resource == RES_ROTATE)
				framesCount = getRESROTATEFRAMESEQUENCE().length - 1;
			else if (this.resource == RES_SPECTRUM)
				framesCount = getRESSPECTRUMFRAMESEQUENCE().length - 1;
			else if (this.resource == RES_FALL)
				framesCount = getRESFALLFRAMESEQUENCE().length - 1;
			else if (this.resource == RES_FADEFALL)
				framesCount = getRESFALLFFRAMESEQUENCE().length - 1;
			if (this.resourceFrame < framesCount)
			{
				this.resourceFrame++;
			}
			else
			{
				if (this.repeats > 0)
				{
					this.repeats--;
				}
				this.resourceFrame = 0;
			}
		}
	}

	/**
	 * Bonus overlays loop regardless of repeats; bonus types without an overlay leave bonusFrame
	 * as it is.
	 */
	private void updateBonus()
	{
		if (this.bonusType == BONUS_CROSS)
		{
			if (this.bonusFrame < getRESCROSSFRAMESEQUENCE().length - 1)
			{
				this.bonusFrame++;
			}
			else
			{
				this.bonusFrame = 0;
			}
		}
		else if (this.bonusType == BONUS_BOMB)
		{
			if (this.bonusFrame < getRESEXPLODEFRAMESEQUENCE().length - 1)
			{
				this.bonusFrame++;
			}
			else
			{
				this.bonusFrame = 0;
			}
		}
		else if (this.bonusType == BONUS_ESCAPE)
		{
			if (this.bonusFrame < getRESESCAPEFFRAMESEQUENCE().length - 1)
			{
				this.bonusFrame++;
			}
			else
			{
				this.bonusFrame = 0;
			}
		}
	}

	/**
	 * Paints jewel on current graphics
	 * @param g The grapics to paint jewel on
	 * @param x Origin of x pos
	 * @param y Origin of y pos
	 * @param shake Whether a rotating jewel is painted with a random offset
	 */
	public void paint(Graphics g, int x, int y, boolean shake)
	{
		int tempBonusType = this.bonusType;
		int tempRes = this.resource;
		int tempResFrame = this.resourceFrame;

		//paint res
		int fX = 0;
		int fY = 0;
		Sprite sprRes = Resources.resSprs[Resources.SPR_GAM_DIAROTATE];
		Sprite sprPaint = Resources.resSprs[Resources.SPR_GAM_BNSBOMBB];
		int frame = 0;
		int color = this.color;
		if (tempRes == RES_ROTATE)
		{
			// Only the rotate step is range-checked, and it falls back to step 0. For the other
			// resources resourceFrame must stay inside the chosen table, or the lookup throws
			// ArrayIndexOutOfBoundsException.
			if (tempResFrame >= getRESROTATEFRAMESEQUENCE().length)
			{
				System.out.println(tempResFrame);
				tempResFrame = 0;
			}
			frame = getRESROTATEFRAMESEQUENCE()[tempResFrame];
			if (shake)
			{
				// Shake adds a random jitter from RandomNum to both coordinates, only while the
				// jewel is rotating.
				fX = RandomNum.getRandomInt(2);
				fY = RandomNum.getRandomInt(2);
			}
		}
		else if (tempRes == RES_SPECTRUM)
		{
			sprRes = Resources.resSprs[Resources.SPR_GAM_BNSSPECTRUM];
			frame = getRESSPECTRUMFRAMESEQUENCE()[tempResFrame];
			// These sheets are drawn in one color band, so color is forced to 0; the same local
			// also picks the colored core of a bomb or cross overlay below.
			color = 0;
		}
		else if (tempRes == RES_FALL)
		{
			sprRes = Resources.resSprs[Resources.SPR_GAM_BNSFALLF];
			frame = getRESFALLFRAMESEQUENCE()[tempResFrame];
			color = 0;
		}
		else if (tempRes == RES_FADEFALL)
		{
			sprRes = Resources.resSprs[Resources.SPR_GAM_BNSFALLF];
			frame = getRESFALLFFRAMESEQUENCE()[tempResFrame];
			color = 0;
		}
		// Each color holds six frames, so color 2 at rotate step 5 (frame 3) gives sheet frame 15.
		sprRes.setFrame(color * 6 + frame);
		// The arithmetic shift rounds toward negative infinity, so an offset of -1/256 pixel draws
		// one pixel to the left.
		sprRes.setPosition((this.deltaX >> 8) + x + fX, (this.deltaY >> 8) + y + fY);
		sprRes.paint(g);
		//paint res end

		//paint bonus

		if (tempBonusType == BONUS_BOMB)
		{
			Sprite sprBns = Resources.resSprs[Resources.SPR_GAM_BNSBOMB];
			sprBns.setFrame(getRESEXPLODEFRAMESEQUENCE()[this.bonusFrame]);
			sprBns.setPosition((this.deltaX >> 8) + x - DSP_BNSBOMB, (this.deltaY >> 8) + y - DSP_BNSBOMB);
			sprBns.paint(g);
			sprBns = Resources.resSprs[Resources.SPR_GAM_BNSBOMBB];
			sprBns.setFrame(color);
			// Centers the colored core inside the box of the bomb sprite, whose corner sits
			// DSP_BNSBOMB up and left of the jewel.
			sprBns.setPosition((this.deltaX >> 8) + x - DSP_BNSBOMB + Resources.resSprs[Resources.SPR_GAM_BNSBOMB].getWidth() / 2 - sprBns.getWidth() / 2, (this.deltaY >> 8)
					+ y
					- DSP_BNSBOMB
					+ Resources.resSprs[Resources.SPR_GAM_BNSBOMB].getHeight() / 2
					- sprBns.getHeight()
					/ 2);
			sprBns.paint(g);
		}
		else if (tempBonusType == BONUS_ESCAPE)
		{
			Sprite sprBns = Resources.resSprs[Resources.SPR_GAM_BNSESC];
			sprBns.setFrame(getRESESCAPEFFRAMESEQUENCE()[this.bonusFrame]);
			// The escape overlay is drawn at the jewel's own corner with no offset.
			sprBns.setPosition((this.deltaX >> 8) + x, (this.deltaY >> 8) + y);
			sprBns.paint(g);

		}
		else if (tempBonusType == BONUS_CROSS)
		{
			Sprite sprBns = Resources.resSprs[Resources.SPR_GAM_BNSCROSS];
			sprBns.setFrame(getRESCROSSFRAMESEQUENCE()[this.bonusFrame]);
			sprBns.setPosition((this.deltaX >> 8) + x - DSP_BNSCROSS, (this.deltaY >> 8) + y - DSP_BNSCROSS);
			sprBns.paint(g);
			sprBns = Resources.resSprs[Resources.SPR_GAM_BNSBOMBB];
			sprBns.setFrame(color);
			// The core is placed against the bomb sprite's box and DSP_BNSBOMB, not against the
			// cross sprite, just as in the bomb branch.
			sprBns.setPosition((this.deltaX >> 8) + x - DSP_BNSBOMB + Resources.resSprs[Resources.SPR_GAM_BNSBOMB].getWidth() / 2 - sprBns.getWidth() / 2, (this.deltaY >> 8)
					+ y
					- DSP_BNSBOMB
					+ Resources.resSprs[Resources.SPR_GAM_BNSBOMB].getHeight() / 2
					- sprBns.getHeight()
					/ 2);
			sprBns.paint(g);
		}

	//paint bonus end
	}

	public int getResource()
	{
		return this.resource;
	}

	public int getColor()
	{
		return this.color;
	}

	public int getDeltaX()
	{
		// Returns whole pixels; the 8 fraction bits are dropped.
		return this.deltaX >> 8;
	}

	public int getDeltaY()
	{
		return this.deltaY >> 8;
	}

	public int getVelX()
	{
		return this.velX;
	}

	public int getVelY()
	{
		return this.velY;
	}

	public int getAccY()
	{
		return this.accY;
	}

	public int getAccX()
	{
		return this.accX;
	}

	public int getAnimationRepeats()
	{
		return this.repeats;
	}

	public int getAnimationFrame()
	{
		return this.resourceFrame;
	}

	public void setResource(int resource)
	{
		this.resource = resource;
	}

	public void setColor(int color)
	{
		this.color = color;
	}

	public void setVelX(int velX)
	{
		this.velX = velX;
	}

	public void setVelY(int velY)
	{
		this.velY = velY;
	}

	public void setAccY(int accY)
	{
		this.accY = accY;
	}

	public void setAccX(int accX)
	{
		this.accX = accX;
	}

	/**
	 * Set position on logical coordinates
	 * @param x Logical x coordinate
	 */
	public void setDeltaX(int x)
	{
		// Stores x as fixed point; pixel values beyond about 8.3 million overflow the shift.
		this.deltaX = x << 8;
	}

	/**
	 * Set position on logical coordinates
	 * @param y Logical y coordinate
	 */
	public void setDeltaY(int y)
	{
		this.deltaY = y << 8;
	}

	/**
	 * Looks only at the offset, so a jewel whose velocity is set but whose offset is zero counts
	 * as still.
	 */
	public boolean isMoving()
	{
		return this.deltaX != 0 || this.deltaY != 0;
	}

	/**
	 * Starts animation, overwrites previous 
	 */
	public void startAnimation(int times)
	{ 
		// -1 loops forever, 0 stops at once and a positive value runs that many full loops; the
		// step always restarts at 0.
		this.repeats = times;
		this.resourceFrame = 0;
	}

  public void stopAnimation() {
    this.repeats = 0; 
    this.resourceFrame = 0;
  }
	/**
	 * Sets new bonus, overwrites previous one
	 * @param type Bonus type
	 */
	public void setBonus(int type)
	{
		// Clears the bonus animation step and resets the resource to rotate, so replacing a
		// spectrum or fall bonus brings back the normal jewel. For other types repeats and
		// resourceFrame are kept as they were.
		this.bonusType = type;
		this.bonusFrame = 0;
		this.resource = RES_ROTATE;
		if (this.bonusType == BONUS_SPECTRUM){
			this.resource = RES_SPECTRUM; 
      this.startAnimation(-1);
		}  
		else if (this.bonusType == BONUS_FALL){
			this.resource = RES_FALL;
      this.startAnimation(-1);
		}
	}

	public int getBonus()
	{
		return this.bonusType;
	}
	public boolean isColorDepended(){
	  // False only for spectrum and fall, the two bonuses whose sprites paint forces to color 0.
	  if (this.bonusType != BONUS_SPECTRUM && this.bonusType != BONUS_FALL)
	    return true;
	  else
	    return false;
	}

	public void load(DataInputStream dis) throws IOException
	{
		// Must read the fields in exactly the order save writes them, twelve ints or 48 bytes.
		// Values are restored raw, with no range checks, including the fixed-point offsets.
		this.resource = dis.readInt();
		this.resourceFrame = dis.readInt();
		this.repeats = dis.readInt();
		this.color = dis.readInt();
		this.deltaX = dis.readInt();
		this.deltaY = dis.readInt();
		this.velX = dis.readInt();
		this.velY = dis.readInt();
		this.accX = dis.readInt();
		this.accY = dis.readInt();
		this.bonusType = dis.readInt();
		this.bonusFrame = dis.readInt();
	}

	public void save(DataOutputStream dos) throws IOException
	{
		// Writes the fixed-point offsets and per-tick motion unchanged, so a loaded jewel carries
		// on in mid-motion.
		dos.writeInt(this.resource);
		dos.writeInt(this.resourceFrame);
		dos.writeInt(this.repeats);
		dos.writeInt(this.color);
		dos.writeInt(this.deltaX);
		dos.writeInt(this.deltaY);
		dos.writeInt(this.velX);
		dos.writeInt(this.velY);
		dos.writeInt(this.accX);
		dos.writeInt(this.accY);
		dos.writeInt(this.bonusType);
		dos.writeInt(this.bonusFrame);
	}

  /**
   * @param rESSPECTRUMFRAMESEQUENCE the rESSPECTRUMFRAMESEQUENCE to set
   */
  public static void setRESSPECTRUMFRAMESEQUENCE(int[] rESSPECTRUMFRAMESEQUENCE) {
    // Replaces the shared table for every jewel by storing the given array itself; updateAnimation
    // reads the length on each tick, so a shorter table can leave current steps past its end.
    RESSPECTRUMFRAMESEQUENCE = rESSPECTRUMFRAMESEQUENCE;
  }

  /**
   * @return the rESSPECTRUMFRAMESEQUENCE
   */
  public static int[] getRESSPECTRUMFRAMESEQUENCE() {
    // Returns the live shared array, so changing its entries changes how every jewel is drawn.
    return RESSPECTRUMFRAMESEQUENCE;
  }

  /**
   * @param rESCROSSFRAMESEQUENCE the rESCROSSFRAMESEQUENCE to set
   */
  public static void setRESCROSSFRAMESEQUENCE(int[] rESCROSSFRAMESEQUENCE) {
    // The length of this table sets how long the cross overlay loops.
    RESCROSSFRAMESEQUENCE = rESCROSSFRAMESEQUENCE;
  }

  /**
   * @return the rESCROSSFRAMESEQUENCE
   */
  public static int[] getRESCROSSFRAMESEQUENCE() {
    return RESCROSSFRAMESEQUENCE;
  }

  /**
   * @param rESROTATEFRAMESEQUENCE the rESROTATEFRAMESEQUENCE to set
   */
  public static void setRESROTATEFRAMESEQUENCE(int[] rESROTATEFRAMESEQUENCE) {
    // Its last index bounds the rotate loop, and paint only range-checks steps against this table.
    RESROTATEFRAMESEQUENCE = rESROTATEFRAMESEQUENCE;
  }

  /**
   * @return the rESROTATEFRAMESEQUENCE
   */
  public static int[] getRESROTATEFRAMESEQUENCE() {
    return RESROTATEFRAMESEQUENCE;
  }


  /**
   * @param rESFALLFRAMESEQUENCE the rESFALLFRAMESEQUENCE to set
   */
  public static void setRESFALLFRAMESEQUENCE(int[] rESFALLFRAMESEQUENCE) {
    // Used both for the loop length and for frame lookup while resource is RES_FALL.
    RESFALLFRAMESEQUENCE = rESFALLFRAMESEQUENCE;
  }

  /**
   * @return the rESFALLFRAMESEQUENCE
   */
  public static int[] getRESFALLFRAMESEQUENCE() {
    return RESFALLFRAMESEQUENCE;
  }

  /**
   * @param rESFALLFFRAMESEQUENCE the rESFALLFFRAMESEQUENCE to set
   */
  public static void setRESFALLFFRAMESEQUENCE(int[] rESFALLFFRAMESEQUENCE) {
    // Serves RES_FADEFALL the same way; paint draws it from the same sprite sheet as RES_FALL.
    RESFALLFFRAMESEQUENCE = rESFALLFFRAMESEQUENCE;
  }

  /**
   * @return the rESFALLFFRAMESEQUENCE
   */
  public static int[] getRESFALLFFRAMESEQUENCE() {
    return RESFALLFFRAMESEQUENCE;
  }

  /**
   * @param rESEXPLODEFRAMESEQUENCE the rESEXPLODEFRAMESEQUENCE to set
   */
  public static void setRESEXPLODEFRAMESEQUENCE(int[] rESEXPLODEFRAMESEQUENCE) {
    // The length of this table sets how long the bomb overlay loops.
    RESEXPLODEFRAMESEQUENCE = rESEXPLODEFRAMESEQUENCE;
  }

  /**
   * @return the rESEXPLODEFRAMESEQUENCE
   */
  public static int[] getRESEXPLODEFRAMESEQUENCE() {
    return RESEXPLODEFRAMESEQUENCE;
  }

  /**
   * @param rESESCAPEFFRAMESEQUENCE the rESESCAPEFFRAMESEQUENCE to set
   */
  public static void setRESESCAPEFFRAMESEQUENCE(int[] rESESCAPEFFRAMESEQUENCE) {
    // The length of this table sets how long the escape overlay loops.
    RESESCAPEFFRAMESEQUENCE = rESESCAPEFFRAMESEQUENCE;
  }

  /**
   * @return the rESESCAPEFFRAMESEQUENCE
   */
  public static int[] getRESESCAPEFFRAMESEQUENCE() {
    return RESESCAPEFFRAMESEQUENCE;
  }
}
