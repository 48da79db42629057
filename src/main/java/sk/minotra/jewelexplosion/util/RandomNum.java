/*
 * Wraps one shared java.util.Random to give bounded, symmetric and signed random integers.
 */
package sk.minotra.jewelexplosion.util;

import java.util.Random;

public class RandomNum {

	private static Random random = new Random();

	/**
	 * 0 to n - 1.
	 */
	public static int getRandomUInt(int n) {
		return random.nextInt(n);
	}

	/**
	 * -n to n.
	 */
	public static int getRandomInt(int n) {
		return random.nextInt(2 * n + 1) - n;
	}

	/**
	 * A size from min to max with a random sign.
	 */
	public static int getRandomInt(int max, int min) {
		// For example, with min 2 and max 4 the size is 2 to 4 and the sign is random, so the
		// result is never 0 while min is above 0.
		int value = min + random.nextInt(max - min + 1);
		return random.nextInt(2) == 0 ? value : -value;
	}
}
