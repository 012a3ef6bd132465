/*
 * Holds the return codes and message of a job-creation check, read once from one element in the
 * constructor and exposed through getters only.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice;

import com.zenbero.android.mconnectv3.common.util.SoapHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * Reply of ValidateCreateJobRequest: one code for the request and one per item.
 */
public class EngineeringRequestResponse {

	private String returnCode;
	private String errorMessage;
	private String returnCode1;
	private String returnCode2;
	private String returnCode3;

	/**
	 * Reads the CreateJob element.
	 */
	public EngineeringRequestResponse(SoapObject item) {
		// A missing ReturnCode reads as "1", so it never looks like the "0" success code.
		returnCode = SoapHelper.getStringProperty(item, "ReturnCode", "1");
		errorMessage = SoapHelper.getStringProperty(item, "ErrorMsg", "");
		// The three per-item codes default to "" when absent.
		returnCode1 = SoapHelper.getStringProperty(item, "ReturnCode1", "");
		returnCode2 = SoapHelper.getStringProperty(item, "ReturnCode2", "");
		returnCode3 = SoapHelper.getStringProperty(item, "ReturnCode3", "");
	}

	public String getReturnCode() {
		return returnCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getReturnCode1() {
		return returnCode1;
	}

	public String getReturnCode2() {
		return returnCode2;
	}

	public String getReturnCode3() {
		return returnCode3;
	}
}
