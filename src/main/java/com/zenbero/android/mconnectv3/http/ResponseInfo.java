package com.zenbero.android.mconnectv3.http;

/**
 * A transport that can tell the HTTP status code of its latest request (0 when unknown).
 */
public interface ResponseInfo {
	int getResponseCode();
}
