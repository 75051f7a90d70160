/*
 * Static logging helpers. Each overload formats an error code, with optional extra info and the
 * exception's class and message, into one line. writeLogMessage appends the caller's method name
 * to that line. It writes to the libGDX log under this class's name, or to standard output when no
 * libGDX application exists.
 */
package com.selvavex.braingame.manager;

import com.badlogic.gdx.Gdx;
import com.selvavex.braingame.util.WordUtil;

public class WordErrorManager {

	private WordErrorManager() {
		//PRIVATE CONSTRUCTOR
	}

	public static void logHandledException(String errorCode) {
        String name = WordErrorManager.class.getName();
        String msgToWrite = "Error - Code: " + errorCode;
		writeLogMessage(name, msgToWrite);
	}

	public static void logHandledException(String errorCode, String errorInfo) {
        String name = WordErrorManager.class.getName();
        String msgToWrite = "Error - Code: " + errorCode + "  ///  Info:  " + errorInfo;
		writeLogMessage(name, msgToWrite);
	}

	public static void logHandledException(String errorCode, Throwable e) {

		String exceptClass, exceptMessage;
		// A null Throwable is logged as (NULL) for both class and message instead of causing a
		// NullPointerException.
		if(e == null) {
			exceptClass = "(NULL)";
			exceptMessage = "(NULL)";
		} else {
			exceptClass = e.getClass().getName();
			exceptMessage = e.getMessage();
		}

        String name = WordErrorManager.class.getName();
        String msgToWrite = "Error - Code: " + errorCode + "  ///  Except: " + exceptClass + " / " + exceptMessage;
		writeLogMessage(name, msgToWrite);
	}

	public static void logHandledException(String errorCode, String errorInfo, Throwable e) {

		String exceptClass, exceptMessage;
		if(e == null) {
			exceptClass = "(NULL)";
			exceptMessage = "(NULL)";
		} else {
			exceptClass = e.getClass().getName();
			exceptMessage = e.getMessage();
		}

        String name = WordErrorManager.class.getName();
        String msgToWrite = "Error - Code: " + errorCode + "  ///  Info:  " + errorInfo + "  ///  Except: " + exceptClass + " / " + exceptMessage;
		writeLogMessage(name, msgToWrite);
	}

	public static void logDebugMessage(String debugMessage) {
		String name = WordErrorManager.class.getName();
		writeLogMessage(name, debugMessage);
	}

	private static void writeLogMessage(String tag, String text) {

		// If the caller lookup throws, its stack trace is printed and the message is still logged,
		// with an empty caller suffix.
		String callerMethod = "";
		try {
			callerMethod = WordUtil.getCallerMethodName();
		} catch(Exception e) {
			e.printStackTrace();
		}

		// Gdx.app is null when code runs outside a started libGDX application; standard output is
		// used then, with the tag joined by " : ".
		if(Gdx.app != null) {
			Gdx.app.log(tag, text + callerMethod);
		} else {
			System.out.println(tag + " : " + text + callerMethod);
		}
	}
}
