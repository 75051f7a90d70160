package com.selvavex.braingame.util;

import com.selvavex.braingame.manager.WordErrorManager;

import java.text.Normalizer;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers for logging, ids, numbers read from fixed-width strings and the text forms of
 * words and times.
 */
public final class WordUtil {

	private WordUtil() {
		//PRIVATE CONSTRUCTOR
	}

	/**
	 * Names the method that called the method asking, e.g. " @ WordDynamicPrefsDAO.getPrefValueInt:61"
	 * for openConnection. Frames of WordErrorManager are passed over, so a log line names the place
	 * that logged it. Returns "" when the stack is too short.
	 */
	public static String getCallerMethodName() {
		final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		// 0 is getStackTrace, 1 this method, 2 the method asking, 3 its caller
		int index = 3;
		while (index < stack.length && WordErrorManager.class.getName().equals(stack[index].getClassName())) {
			index++;
		}
		if (index >= stack.length) {
			return "";
		}
		final StackTraceElement caller = stack[index];
		final String className = caller.getClassName().substring(caller.getClassName().lastIndexOf('.') + 1);
		return " @ " + className + "." + caller.getMethodName() + ":" + caller.getLineNumber();
	}

	public static String generateRandomDeviceId() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Reads the index-th number of a string of fixed-width numbers: ("000120004500007", 5, 1) gives
	 * 45.
	 */
	public static int getIntFromString(String source, int fieldSize, int index) {
		return Integer.parseInt(source.substring(index * fieldSize, (index + 1) * fieldSize));
	}

	/**
	 * Seconds as the clock shows them: 3725 gives "01:02:05".
	 */
	public static String formatTime(int totalSeconds) {
		final int hours = totalSeconds / 3600;
		final int minutes = (totalSeconds % 3600) / 60;
		final int seconds = totalSeconds % 60;
		return String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes, seconds);
	}

	/**
	 * A word as it stands in the grid: accents folded, upper case, only A to Z ("Guarda-chuva" gives
	 * "GUARDACHUVA").
	 */
	public static String formatToWorldString(String word) {
		final String folded = Normalizer.normalize(word, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return folded.toUpperCase(Locale.ROOT).replaceAll("[^A-Z]", "");
	}

	/**
	 * A word as the list of words to find shows it: first letter upper case, the rest lower case,
	 * accents kept ("AVIÃO" gives "Avião").
	 */
	public static String formatWordToFindString(String word) {
		final String lower = word.trim().toLowerCase(Locale.ROOT);
		if (lower.length() == 0) {
			return lower;
		}
		return lower.substring(0, 1).toUpperCase(Locale.ROOT) + lower.substring(1);
	}
}
