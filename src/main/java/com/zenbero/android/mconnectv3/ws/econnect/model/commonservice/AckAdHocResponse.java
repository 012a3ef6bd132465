/*
 * Holds the reply to acknowledging an ad hoc message: a string return code and a separate success
 * flag, each set independently.
 */
package com.zenbero.android.mconnectv3.ws.econnect.model.commonservice;

public class AckAdHocResponse {

	private String returnCode;
	private boolean success;

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
