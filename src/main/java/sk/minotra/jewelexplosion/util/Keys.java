/*
 * Tracks the keys held down in a shared Vector of Integer codes. It maps each action to its three
 * possible codes, so callers can ask whether an action is held or whether a given code triggers
 * it. The soft keys are checked by code on their own.
 */
package sk.minotra.jewelexplosion.util;

import java.util.Vector;

/**
 * Keys held down, and the actions they generate: 1 up, 2 down, 3 left, 4 right, 5 fire. An action
 * comes from the device's game keys, the keypad digits 2, 8, 4, 6, 5 or the codes the screens send
 * for taps.
 */
public class Keys {

	private static final int FK_LEFT = -6;

	private static final int FK_RIGHT = -7;

	/**
	 * Key codes per action, index action - 1: device code, keypad digit, tap code.
	 */
	private static final int[][] ACTION_KEYS = { { -1, 50, 9 }, { -2, 56, 15 }, { -3, 52, 11 }, { -4, 54, 13 }, { -5, 53, 12 } };

	private static Vector pressedKeys = new Vector();

	public static void keyPressed(int keyCode) {
		// Duplicates are never stored, so a single release always clears the key.
		if (!isKeyPressed(keyCode)) {
			pressedKeys.addElement(new Integer(keyCode));
		}
	}

	public static void keyReleased(int keyCode) {
		// The Integer is matched by value, so a fresh object with the same code removes the stored
		// one.
		pressedKeys.removeElement(new Integer(keyCode));
	}

	public static boolean isKeyPressed(int keyCode) {
		return pressedKeys.contains(new Integer(keyCode));
	}

	public static boolean isActionPressed(int action) {
		// The action counts as held if any held key maps to it; for example, a held 52 counts as
		// action 3.
		for (int i = 0; i < pressedKeys.size(); i++) {
			if (isActionGeneratedByKey(action, ((Integer) pressedKeys.elementAt(i)).intValue())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isActionGeneratedByKey(int action, int keyCode) {
		// action must be from 1 to 5, because its row index is action - 1.
		int[] codes = ACTION_KEYS[action - 1];
		for (int i = 0; i < codes.length; i++) {
			if (codes[i] == keyCode) {
				return true;
			}
		}
		return false;
	}

	public static boolean isFKLeftCode(int keyCode) {
		return keyCode == FK_LEFT;
	}

	public static boolean isFKRightCode(int keyCode) {
		return keyCode == FK_RIGHT;
	}

	public static void resetAllPressedKeysAndActions() {
		// Every held key is cleared at once, with no release calls made to the screens.
		pressedKeys.removeAllElements();
	}
}
