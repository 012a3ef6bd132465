package com.zenbero.android.mconnectv3.http;

import java.io.IOException;

/**
 * An I/O failure of a SOAP call together with the HTTP status code the transport got (0 when none).
 */
public class HttpException extends Exception {

	public HttpException(IOException cause, int code) {
		super("HTTP status " + code + ": " + cause.getMessage(), cause);
	}
}
