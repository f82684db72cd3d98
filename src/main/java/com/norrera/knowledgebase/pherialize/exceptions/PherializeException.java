package com.norrera.knowledgebase.pherialize.exceptions;

/**
 * This is the basic Pherialize Exception and all other runtime Pherialize exceptions
 * should extend this exception.
 */
public abstract class PherializeException extends RuntimeException {

	private static final long serialVersionUID = 1479169743443565173L;

	/**
	 * Unchecked, so callers need not declare it; abstract, so only subclasses are ever thrown.
	 */
	public PherializeException() {
		super();
	}

	public PherializeException(String message) {
		super(message);
	}

	public PherializeException(String message, Throwable cause) {
		super(message, cause);
	}

	public PherializeException(Throwable cause) {
		super(cause);
	}
}
