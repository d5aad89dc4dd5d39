/*
 * Static helpers that turn a throwable, or the current thread's call stack, into text, and that
 * walk a cause chain to its root. Both text methods print into a StringWriter through a
 * PrintWriter and flush it before reading the text back.
 */
package com.telriren.framework.util;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

/**
 * Exception utilities.
 */
public class ExceptionUtils implements Serializable {
	public static final transient String VERSION = "@(#) $Id: ExceptionUtils.java,v 1.1 2012/03/06 22:53:52 dev.user Exp $";
	/**
	 * Iterates through the exception causes from Throwable.getCause() until
	 * the root is reached.
	 * 
	 * @return Root exception cause or itself if cause is null.
	 */
	public static Throwable getCause(Throwable throwable) {
		// The walk starts at the throwable itself, so one with no cause is returned unchanged; a
		// null argument fails on the first getCause call.
		Throwable rootCause = throwable, possibleCause = throwable.getCause();

		while (possibleCause != null) {
			rootCause = possibleCause;

			possibleCause = rootCause.getCause();

			// The walk stops when a cause equals the throwable it came from, so a link pointing
			// back to itself ends the loop instead of repeating forever.
			if (rootCause.equals(possibleCause))
				return rootCause;
		}

		return rootCause;
	}

	/**
	 * Return stack trace as String
	 */
	public static String getStackTrace(Throwable throwable) {
		final StringWriter sWriter = new StringWriter();
		final PrintWriter pWriter = new PrintWriter(sWriter);

		throwable.printStackTrace(pWriter);

		pWriter.flush();

		return sWriter.toString();
	}

	public static String getThreadStackTrace() {
		final StringWriter sWriter = new StringWriter();
		final PrintWriter pWriter = new PrintWriter(sWriter);

		final StackTraceElement[] trace = Thread.currentThread()
				.getStackTrace();

		boolean first = true;
		// Index 2 skips the leading frames of the stack capture, and any further ExceptionUtils
		// frames are dropped. The first kept frame is printed without the "at" prefix that every
		// later frame gets.
		for (int i = 2; i < trace.length; i++) {
			if (first) {
				if (!trace[i].getClassName().equals(ExceptionUtils.class.getName())) {
					first = false;
					pWriter.println("\t" + trace[i]);
				}
			} else
				pWriter.println("\tat " + trace[i]);
		}

		pWriter.flush();

		return sWriter.toString();
	}
}
