/*
 * Runs sparks in parallel static arrays with one slot per spark. createParticle fills a free slot,
 * update moves every live spark and counts down its life, and paint draws the live sparks of one
 * layer. A Sprite may be shared by many sparks, since each spark sets its frame and position just
 * before painting.
 */
package sk.minotra.jewelexplosion.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * A fixed pool of sparks. Positions, speeds and accelerations are in quarter pixels; life counts
 * updates, and 0 marks a free slot.
 */
public class Particles {

	/**
	 * Five sparks for each jewel of a full board, and room for the fall gems'.
	 */
	private static final int MAX_PARTICLES = 400;

	private static final int SHIFT = 2;

	private static int[] x = new int[MAX_PARTICLES];

	private static int[] y = new int[MAX_PARTICLES];

	private static int[] velX = new int[MAX_PARTICLES];

	private static int[] velY = new int[MAX_PARTICLES];

	private static int[] accX = new int[MAX_PARTICLES];

	private static int[] accY = new int[MAX_PARTICLES];

	private static int[] frame = new int[MAX_PARTICLES];

	private static int[] life = new int[MAX_PARTICLES];

	private static int[] layer = new int[MAX_PARTICLES];

	private static Sprite[] sprite = new Sprite[MAX_PARTICLES];

	/**
	 * Takes the first free slot; with none free the spark is dropped.
	 */
	public static void createParticle(int x, int y, int velX, int velY, int accX, int accY, Sprite sprite, int frame, int life, int layer) {
		for (int i = 0; i < MAX_PARTICLES; i++) {
			if (Particles.life[i] == 0) {
				// Only the starting position is scaled to quarter pixels. Velocities and
				// accelerations are taken as already being in quarter pixels, so a velX of 6 moves
				// 1.5 pixels per update.
				Particles.x[i] = x << SHIFT;
				Particles.y[i] = y << SHIFT;
				Particles.velX[i] = velX;
				Particles.velY[i] = velY;
				Particles.accX[i] = accX;
				Particles.accY[i] = accY;
				Particles.sprite[i] = sprite;
				Particles.frame[i] = frame;
				// A life of 0 leaves the slot free, so such a spark is never shown.
				Particles.life[i] = life;
				Particles.layer[i] = layer;
				return;
			}
		}
	}

	public static void update() {
		for (int i = 0; i < MAX_PARTICLES; i++) {
			if (life[i] > 0) {
				// The position moves by the old velocity, and only then is the acceleration added,
				// so gravity starts to act from the second update.
				x[i] += velX[i];
				velX[i] += accX[i];
				y[i] += velY[i];
				velY[i] += accY[i];
				if (--life[i] == 0) {
					// Dropping the sprite reference when life runs out frees the slot and lets the
					// sprite be collected.
					sprite[i] = null;
				}
			}
		}
	}

	public static void paint(Graphics g, int layer) {
		for (int i = 0; i < MAX_PARTICLES; i++) {
			if (life[i] > 0 && Particles.layer[i] == layer) {
				sprite[i].setFrame(frame[i]);
				// Shifting right by SHIFT converts back to pixels, and subtracting half the
				// sprite's size centres it on the spark.
				sprite[i].setPosition((x[i] >> SHIFT) - (sprite[i].getWidth() >> 1), (y[i] >> SHIFT) - (sprite[i].getHeight() >> 1));
				sprite[i].paint(g);
			}
		}
	}

	public static void resetParticles() {
		for (int i = 0; i < MAX_PARTICLES; i++) {
			life[i] = 0;
			sprite[i] = null;
		}
	}
}
