/*
 * Reads an app update reply from its SOAP result into an int return code and a download URL.
 */
package com.zenbero.android.mconnectv3.ws.econnect.model.commonservice;

import com.zenbero.android.mconnectv3.common.util.SoapHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * ReturnCode 1 means a newer build can be downloaded from URL.
 */
public class GetAppUpdateResponse {

	private int returnCode = -1;
	private String url;

	/**
	 * Reads ResponseStatus.ReturnCode (-1 when missing).
	 */
	public GetAppUpdateResponse(SoapObject result) {
		SoapObject status = SoapHelper.getInnerSoapObject(result, "ResponseStatus");
		if (status != null) {
			returnCode = SoapHelper.getIntegerProperty(status, "ReturnCode", -1);
		}
		// URL is read from the result itself, not from ResponseStatus, so it is filled even when
		// ResponseStatus is absent; "" is its fallback.
		url = SoapHelper.getStringProperty(result, "URL", "");
	}

	public int getReturnCode() {
		return returnCode;
	}

	public String getUrl() {
		return url;
	}
}
