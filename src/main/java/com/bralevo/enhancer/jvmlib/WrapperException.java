package com.bralevo.enhancer.jvmlib;

import java.io.PrintStream;

/***
 * A WrapperException is used to wrap another exception so it can be thrown
 * by an interface defined method.
 */
public class WrapperException extends RuntimeException {

	Throwable exception;

	public WrapperException(Throwable ex) {
		// The message takes its text from the wrapped exception's message.
		super("WrapperException: " + ex.getMessage());
		exception = ex;
	}

	public Throwable getException() {
		return exception;
	}

	public void printStackTrace(PrintStream out) {
		// Prints the wrapped exception's trace rather than this wrapper's own.
		exception.printStackTrace(out);
	}
}
