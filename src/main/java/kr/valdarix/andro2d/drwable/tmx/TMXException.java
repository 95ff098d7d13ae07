/*
 * Checked exception used to report TMX map loading failures. Its constructors only pass a message,
 * a cause or both on to Exception, so I/O and parser errors can all be surfaced as one type.
 */
package kr.valdarix.andro2d.drwable.tmx;

public class TMXException extends Exception {
	// ===========================================================
	// Constants
	// ===========================================================

	private static final long serialVersionUID = 4049034684706202322L;

	// ===========================================================
	// Constructors
	// ===========================================================

	public TMXException() {
	}

	public TMXException(String pDetailMessage) {
		super(pDetailMessage);
	}

	/**
	 * The loader uses this form to wrap IOException and parser exceptions. Exception then builds
	 * the message from the cause.
	 */
	public TMXException(final Throwable pThrowable) {
		super(pThrowable);
	}

	public TMXException(final String pDetailMessage, final Throwable pThrowable) {
		super(pDetailMessage, pThrowable);
	}

}
