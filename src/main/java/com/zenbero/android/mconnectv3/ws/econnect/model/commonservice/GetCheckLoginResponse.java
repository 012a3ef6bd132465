/*
 * Reads a login check reply from its SOAP result into a return code and an error message, both
 * taken from ResponseStatus.
 */
package com.zenbero.android.mconnectv3.ws.econnect.model.commonservice;

import com.zenbero.android.mconnectv3.common.util.SoapHelper;

import org.ksoap2.serialization.SoapObject;

public class GetCheckLoginResponse {

	private int returnCode = -1;
	private String errorMsg;

	/**
	 * Reads ResponseStatus.ReturnCode (-1 when missing).
	 */
	public GetCheckLoginResponse(SoapObject result) {
		SoapObject status = SoapHelper.getInnerSoapObject(result, "ResponseStatus");
		if (status != null) {
			returnCode = SoapHelper.getIntegerProperty(status, "ReturnCode", -1);
			// errorMsg is assigned only here, so without a ResponseStatus it stays null while
			// returnCode stays -1.
			errorMsg = SoapHelper.getStringProperty(status, "ErrorMsg", "");
		}
	}

	public int getReturnCode() {
		return returnCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
