/*
 * Holds the reply to a request that can create up to three items: an overall return code and
 * message, then a return code and message for each of items 1 to 3. Setters fill the fields from
 * the reply and getJobNos reads them, so call getJobNos only once every field is set.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice;

import java.util.ArrayList;
import java.util.List;

/**
 * The job number of created item N comes back in errorMessageN.
 */
public class GuestRequestResponse {

	private String returnCode;
	private String errorMessage;
	private String returnCode1;
	private String errorMessage1;
	private String returnCode2;
	private String errorMessage2;
	private String returnCode3;
	private String errorMessage3;
	/**
	 * Built on the first getJobNos call that sees returnCode "0", then kept; setter calls made
	 * after that do not change it.
	 */
	private List<String> jobNos;

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getReturnCode1() {
		return returnCode1;
	}

	public void setReturnCode1(String returnCode1) {
		this.returnCode1 = returnCode1;
	}

	public String getErrorMessage1() {
		return errorMessage1;
	}

	public void setErrorMessage1(String errorMessage1) {
		this.errorMessage1 = errorMessage1;
	}

	public String getReturnCode2() {
		return returnCode2;
	}

	public void setReturnCode2(String returnCode2) {
		this.returnCode2 = returnCode2;
	}

	public String getErrorMessage2() {
		return errorMessage2;
	}

	public void setErrorMessage2(String errorMessage2) {
		this.errorMessage2 = errorMessage2;
	}

	public String getReturnCode3() {
		return returnCode3;
	}

	public void setReturnCode3(String returnCode3) {
		this.returnCode3 = returnCode3;
	}

	public String getErrorMessage3() {
		return errorMessage3;
	}

	public void setErrorMessage3(String errorMessage3) {
		this.errorMessage3 = errorMessage3;
	}

	/** The job numbers of the items whose returnCodeN is "0"; null where the reply is a failure. */
	public List<String> getJobNos() {
		// A null or non-"0" overall code leaves the list null, so a later call made after the code
		// is set can still build it.
		if (jobNos == null && "0".equals(returnCode)) {
			jobNos = new ArrayList<String>();
			// For example, codes "0", "3", "0" with messages "J1", "x", "J3" give ["J1", "J3"].
			String[][] items = {{returnCode1, errorMessage1}, {returnCode2, errorMessage2}, {returnCode3, errorMessage3}};
			for (String[] item : items) {
				if ("0".equals(item[0])) {
					jobNos.add(item[1]);
				}
			}
		}
		return jobNos;
	}
}
