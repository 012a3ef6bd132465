/*
 * Holds the boolean outcome of a logout call, set through setResult.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.securityservice;

public class LogoutResponse {

	private boolean result;

	public void setResult(boolean result) {
		this.result = result;
	}
}
