package com.zenbero.android.mconnectv3.http;

/**
 * The service could not be reached in time (socket timeout).
 */
public class ConnectionException extends Exception {

	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
