/*
 * Holds the music answer as one static flag that any class can read.
 */
package sk.minotra.jewelexplosion;

public class Settings {

	/**
	 * The answer to the music question.
	 */
	public static boolean musicOn;
}
