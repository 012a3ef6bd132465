/*
 * Carries the result of creating one individual ad hoc message: a return code, a success flag, the
 * new message's id and its creation time, each filled by a setter and read back by a getter.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice;

import java.util.Date;

public class CreateIndividualMsgResponse {

	private String returnCode;
	/**
	 * Kept apart from returnCode, and nothing here derives one from the other, so whoever fills
	 * the object must set both.
	 */
	private boolean success;
	private String adHocMsgId;
	private Date created;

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

	public String getAdHocMsgId() {
		return adHocMsgId;
	}

	public void setAdHocMsgId(String adHocMsgId) {
		this.adHocMsgId = adHocMsgId;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}
}
